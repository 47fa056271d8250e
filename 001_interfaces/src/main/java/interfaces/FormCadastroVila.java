/*
 * Runs a modal dialog that creates or edits a Vila record: a name plus a bairro chosen from a list
 * that is filtered by the selected cidade of PR. The constructor builds the widgets and then runs
 * setup, which points the bairro query at the current cidade. Later cidade selections do the same
 * through the item listener. A caller may call setVila to load an existing record, then shows the
 * dialog and reads getModalResult afterwards. Salvar validates the input, writes through DBSession
 * and hides the dialog, while Cancelar only hides it.
 */
package interfaces;

import entidades.DBSession;
import entidades.Vila;

import icp.QuasariaHQLComboBox;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

public class FormCadastroVila extends JDialog {
	protected JButton buttonCancelar;
	private ButtonGroup buttonGroupAgrupar;
	protected JButton buttonSalvar;
	private JComboBox comboBoxBairro;
	private JComboBox comboBoxCidade;
	private JLabel labeBairro;
	private JLabel labelCidade;
	private JLabel labelNome;
	private JPanel panelButtons;
	private JTextField textFieldNome;
	
	/**
	 * Becomes true only after a save succeeds. It stays false on Cancelar or on closing the
	 * window, so the caller can tell whether a record was written.
	 */
	private boolean modalResult;
	/**
	 * While true, cidade selection events are ignored. setup holds it true around its own call to
	 * updateBairros.
	 */
	private boolean inserting;

	/**
	 * Key of the vila being edited, set by setVila. Null means a new record, and salvar branches
	 * on it.
	 */
	private Integer codVila;

	public FormCadastroVila(Frame parent) {
		super(parent, true);
		initComponents();
		setup();
		modalResult = false;
	}

	private void initComponents() {
		buttonGroupAgrupar = new ButtonGroup();
		panelButtons = new JPanel();
		buttonSalvar = new JButton();
		buttonCancelar = new JButton();
		labelCidade = new JLabel();
		// Lists only cities with uf 'PR', ordered by name. The key of the selected row feeds the
		// bairro query.
		comboBoxCidade = new QuasariaHQLComboBox(
				"select cod_cidade, nome from filadelfia.cidade "
				+"where uf='PR' "
				+"order by raw_text(nome)",
				"Cidade",
				"codCidade"
		);
		// The bairro query depends on $cod_cidade$, which starts as null and is set by
		// updateBairros from the key of the selected cidade.
		comboBoxBairro = new QuasariaHQLComboBox(
				"select cod_bairro, nome from filadelfia.bairro "
				+"where cod_cidade=$cod_cidade$ "
				+"order by raw_text(nome)",
				new Object[][] {
						{"$cod_cidade$", null}
				},
				"Bairro",
				"codBairro"
		);
		labeBairro = new JLabel();
		labelNome = new JLabel();
		textFieldNome = new JTextField();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Cadastro de Vilas");
		setResizable(false);

		panelButtons.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 0));

		buttonSalvar.setFont(new Font("Tahoma", Font.BOLD, 11));
		buttonSalvar.setIcon(new ImageIcon(getClass().getResource("/interfaces/resources/ok-icon.png"))); // NOI18N
		buttonSalvar.setText("Salvar");
		buttonSalvar.setPreferredSize(new Dimension(95, 23));
		buttonSalvar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				buttonSalvarActionPerformed(evt);
			}
		});
		panelButtons.add(buttonSalvar);

		buttonCancelar.setIcon(new ImageIcon(getClass().getResource("/interfaces/resources/fechar-icon.png"))); // NOI18N
		buttonCancelar.setText("Cancelar");
		buttonCancelar.setPreferredSize(new Dimension(115, 23));
		buttonCancelar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				buttonCancelarActionPerformed(evt);
			}
		});
		panelButtons.add(buttonCancelar);

		labelCidade.setText("Cidade:");

		comboBoxCidade.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent evt) {
				comboBoxCidadeItemStateChanged(evt);
			}
		});

		labeBairro.setText("Bairro:");

		labelNome.setText("Nome:");

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addComponent(panelButtons, GroupLayout.DEFAULT_SIZE, 293, Short.MAX_VALUE)
					.addGroup(layout.createSequentialGroup()
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
							.addComponent(labelNome, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
							.addComponent(labelCidade, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
							.addComponent(labeBairro, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
						.addGap(8, 8, 8)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
							.addComponent(comboBoxCidade, 0, 243, Short.MAX_VALUE)
							.addComponent(comboBoxBairro, 0, 243, Short.MAX_VALUE)
							.addComponent(textFieldNome, GroupLayout.DEFAULT_SIZE, 243, Short.MAX_VALUE))))
				.addContainerGap())
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(labelCidade)
					.addComponent(comboBoxCidade, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(labeBairro)
					.addComponent(comboBoxBairro, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(labelNome)
					.addComponent(textFieldNome, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(panelButtons, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);

		Dimension screenSize =
			    Toolkit.getDefaultToolkit().getScreenSize();
		// Centres a fixed 325x169 window on the screen; for example, a 1920x1080 screen gives
		// x=(1920-325)/2=797 and y=(1080-169)/2=455.
		setBounds((screenSize.width - 325) / 2, (screenSize.height - 169) / 2, 325, 169);
	}

	private void buttonSalvarActionPerformed(ActionEvent evt) {
		// The save happens only if validation passes, and modalResult is set only after salvar
		// returns. If validation fails, the dialog stays open for correction.
		if (verificaDados()) {
			salvar();
			modalResult = true;
			// Hiding the dialog ends the modal wait in the caller, which can then read
			// getModalResult.
			setVisible(false);
		}
		
	}

	private void buttonCancelarActionPerformed(ActionEvent evt) {
		cancelAction();
	}

	private void comboBoxCidadeItemStateChanged(ItemEvent evt) {
		// Only the SELECTED half of a selection change reloads bairros, so the DESELECTED event
		// for the old cidade does no work.
		if (evt.getStateChange() == ItemEvent.SELECTED) {
			if (!inserting) {
				updateBairros();
			}
		}
	}

	private boolean verificaDados() {
		// Checks the name first and the bairro second. It stops at the first failure after showing
		// a single error message.
		if (textFieldNome.getText().isEmpty()) {
			JOptionPane.showMessageDialog(getParent(), "Digite o nome da vila.", "Erro", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if (comboBoxBairro.getSelectedItem() == null) {
			JOptionPane.showMessageDialog(
					getParent(), 
					"Selecione o bairro da vila.", 
					"Erro", 
					JOptionPane.ERROR_MESSAGE
			);
			return false;
		}
		return true;
	}
	
	public boolean getModalResult() {
		return modalResult;
	}

	/**
	 * Called from the constructor after initComponents, so both combo boxes already exist when the
	 * bairro parameter is taken from the cidade combo.
	 */
	public void setup() {
		inserting = true;
		updateBairros();
		inserting = false;
	}

	private void salvar() {
		Vila vila = null;
		// A null key builds a new entity. Otherwise the stored row is reloaded so that saving
		// updates the record instead of adding another.
		if (codVila == null) {
			vila = new Vila();
		}
		else { 
			vila = (Vila) DBSession.getOne(
					"from Vila where codVila="+codVila
			);
		}
		
		vila.setNome(textFieldNome.getText());
		// The bairro is stored by key, taken from the selected combo row, not by its displayed
		// name.
		vila.setCodBairro((Integer)((QuasariaHQLComboBox) comboBoxBairro).getSelectedItemKey());
				
		DBSession.save(vila);
	}

	private void cancelAction() {
		setVisible(false);
	}

	private void updateBairros() {
		((QuasariaHQLComboBox) comboBoxBairro).setParameter(
				"$cod_cidade$", 
				((QuasariaHQLComboBox) comboBoxCidade).getSelectedItemKey()
		);
		
	}

	/**
	 * Stores the key for salvar and, for a non-null key, fills the fields from the stored vila.
	 * Passing null leaves the fields untouched and makes the next save create a new record.
	 */
	public void setVila(Integer codVila) {
		this.codVila = codVila;
		
		if (codVila != null) {
			Vila vila = (Vila) DBSession.getOne(
					"from Vila where codVila="+codVila
			);
			
			// Vila holds only its bairro, so the cidade is found by reading cod_cidade of that
			// bairro.
			Integer codCidade = (Integer)DBSession.sqlGetOne(
				"select cod_cidade "
				+"from filadelfia.bairro "
				+"where cod_bairro="+vila.getCodBairro()
			);
			
			// The cidade is selected before the bairro because the bairro list depends on the
			// cidade parameter. If that selection fires the item listener, the list is re-pointed
			// before the bairro key is chosen.
			textFieldNome.setText(vila.getNome());
			((QuasariaHQLComboBox) comboBoxCidade).setSelectedItemKey(codCidade); 
			((QuasariaHQLComboBox) comboBoxBairro).setSelectedItemKey(vila.getCodBairro());
		}
	}
}
