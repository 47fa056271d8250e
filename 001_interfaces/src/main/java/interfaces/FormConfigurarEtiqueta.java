/*
 * Runs a modal dialog in which the user picks an etiqueta, a font size and optional rede and nação
 * filters, which the caller then reads back through getters. The rede and nação lists come from
 * SQL. The nação query takes the selected rede as a parameter, and choosing a rede reloads the
 * nações through updateNacoes. Both lists also get the extra entries "Todas" and "Nenhuma", and
 * the rede and nação getters turn "Nenhuma" into -1. OK, by button or ENTER, validates and hides
 * the dialog with modalResult set, while Cancelar disposes it, and getEtiqueta returns an entity
 * only after OK.
 */
package interfaces;

import com.quasaria.formattedtextfield.QuasariaNumberField;

import entidades.DBSession;
import entidades.Etiqueta;

import icp.QuasariaSQLComboBox;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;

public class FormConfigurarEtiqueta extends JDialog {
	protected JButton buttonCancelar;
	protected JButton buttonOK;
	private JComboBox comboBoxEtiqueta;
	private JComboBox comboBoxNacao;
	private JComboBox comboBoxRede;
	private JFormattedTextField formattedTextFieldFonte;
	private JLabel labelEtiqueta;
	private JLabel labelFonte;
	private JLabel labelNacao;
	private JLabel labelRede;
	private JPanel panelButtons;
	
	/**
	 * Set only by okAction after validation passes. While it is false, getEtiqueta returns null.
	 */
	private boolean modalResult;

	public FormConfigurarEtiqueta(Frame parent) {
		super(parent, true);
		initComponents();
		setup();
		modalResult = false;
	}

	private void initComponents() {
		panelButtons = new JPanel();
		buttonOK = new JButton();
		buttonCancelar = new JButton();
		labelEtiqueta = new JLabel();
		labelFonte = new JLabel();
		// Lists every etiqueta by description. Its selected key is later used by getEtiqueta to
		// load the entity.
		comboBoxEtiqueta = new QuasariaSQLComboBox(
				"select cod_etiqueta, descricao from icp.etiqueta order by raw_text(descricao)"
		);
		formattedTextFieldFonte = new QuasariaNumberField();
		labelRede = new JLabel();
		labelNacao = new JLabel();
		// Lists redes whose cell is active according to icp.is_ativa. The rede key equals its cell
		// key.
		comboBoxRede = new QuasariaSQLComboBox(
				"select "
				+"r.cod_rede, "
				+"c.nome "
				+"from icp.rede r "
				+"join icp.celula c on (c.cod_celula=r.cod_rede) "
				+"where icp.is_ativa(c.cod_celula) "
				+"order by raw_text(c.nome) "
		);
		// Each nação shows the leader name and the cell name joined by ' - '. The list is limited
		// to cells whose cod_super equals $cod_rede$, which starts as null until updateNacoes sets
		// it.
		comboBoxNacao = new QuasariaSQLComboBox(
				"select "
				+"n.cod_nacao, "
				+"l.nome || ' - ' || c.nome as nome "
				+"from icp.nacao n "
				+"join icp.celula c on (c.cod_celula=n.cod_nacao) "
				+"join filadelfia.pessoa l on (l.cod_pessoa=c.cod_lider) "
				+"where cod_super=$cod_rede$ "
				+"and icp.is_ativa(c.cod_celula) "
				+"order by raw_text(l.nome || ' - ' || c.nome) ",
				new Object[][] {
						{"$cod_rede$", null}
				}
		);

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Configurar Etiquetas");
		setResizable(false);

		panelButtons.setLayout(new FlowLayout(FlowLayout.CENTER, 20, 0));

		buttonOK.setFont(new Font("Tahoma", Font.BOLD, 11));
		buttonOK.setIcon(new ImageIcon(getClass().getResource("/interfaces/resources/ok-icon.png")));
		buttonOK.setText("OK");
		buttonOK.setPreferredSize(new Dimension(95, 23));
		buttonOK.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				buttonOKActionPerformed(evt);
			}
		});
		panelButtons.add(buttonOK);

		buttonCancelar.setIcon(new ImageIcon(getClass().getResource("/interfaces/resources/fechar-icon.png")));
		buttonCancelar.setText("Cancelar");
		buttonCancelar.setPreferredSize(new Dimension(110, 23));
		buttonCancelar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				buttonCancelarActionPerformed(evt);
			}
		});
		panelButtons.add(buttonCancelar);

		labelEtiqueta.setText("Etiqueta:");

		labelFonte.setText("Tamanho da Fonte:");

		// The default of 18 lies inside the 8 to 36 range that verificaDados accepts.
		formattedTextFieldFonte.setValue(18);

		labelRede.setText("Rede:");

		labelNacao.setText("Nação:");

		comboBoxRede.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent evt) {
				comboBoxRedeItemStateChanged(evt);
			}
		});

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addGroup(layout.createSequentialGroup()
						.addComponent(labelFonte)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(formattedTextFieldFonte, GroupLayout.PREFERRED_SIZE, 42, GroupLayout.PREFERRED_SIZE))
					.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
							.addComponent(labelNacao, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 49, Short.MAX_VALUE)
							.addComponent(labelRede, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 49, Short.MAX_VALUE)
							.addComponent(labelEtiqueta, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
							.addComponent(comboBoxNacao, 0, 309, Short.MAX_VALUE)
							.addComponent(comboBoxRede, 0, 309, Short.MAX_VALUE)
							.addComponent(comboBoxEtiqueta, GroupLayout.PREFERRED_SIZE, 309, GroupLayout.PREFERRED_SIZE)))
					.addComponent(panelButtons, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 370, Short.MAX_VALUE))
				.addContainerGap())
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(labelRede)
					.addComponent(comboBoxRede, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(labelNacao)
					.addComponent(comboBoxNacao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(labelEtiqueta)
					.addComponent(comboBoxEtiqueta, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(labelFonte)
					.addComponent(formattedTextFieldFonte, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(panelButtons, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);

		Dimension screenSize =
			    Toolkit.getDefaultToolkit().getScreenSize();
		// Centres a fixed 402x200 window; on a 1920x1080 screen this gives x=(1920-402)/2=759 and
		// y=(1080-200)/2=440.
		setBounds((screenSize.width - 402) / 2, (screenSize.height - 200) / 2, 402, 200);
	}

	private void buttonOKActionPerformed(ActionEvent evt) {
		okAction();
	}

	private void buttonCancelarActionPerformed(ActionEvent evt) {
		cancelAction();
	}
	
	private void comboBoxRedeItemStateChanged(ItemEvent evt) {
		// Reacts only to the newly selected rede, and only outside the guarded blocks in setup and
		// updateNacoes.
		if (evt.getStateChange() == ItemEvent.SELECTED) {
			if (!inserting) {
				updateNacoes();
			}
		}
	}
	
	private boolean verificaDados() {
		// The checks run in this order: etiqueta, then a present font size, then the range. Each
		// failure shows one message and returns false.
		if (comboBoxEtiqueta.getSelectedItem() == null) {
			JOptionPane.showMessageDialog(
					getParent(), 
					"Selecione uma etiqueta.", 
					"Erro", 
					JOptionPane.ERROR_MESSAGE
			);
			return false;
		}
		// An empty field leaves the value null, which is reported as a missing size instead of
		// reaching the range check.
		Integer fonte = (Integer)formattedTextFieldFonte.getValue();
		if (fonte == null) {
			JOptionPane.showMessageDialog(
					getParent(), 
					"Digite o tamanho da fonte.", 
					"Erro", 
					JOptionPane.ERROR_MESSAGE
			);
			return false;
		}
		// Both bounds are inclusive: 8 and 36 pass, while 7 and 37 are rejected.
		if (fonte < 8 || fonte > 36) {
			JOptionPane.showMessageDialog(
					getParent(), 
					"O tamanho da fonte deve estar entre 8 e 36.", 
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

	public void setup() {
		// Starts with no etiqueta selected, so OK is refused until the user picks one.
		comboBoxEtiqueta.setSelectedItem(null);
		// Adding the extra rede entries and selecting "Todas" may fire SELECTED events. The flag
		// keeps those events from running updateNacoes during setup.
		inserting = true;
		comboBoxRede.addItem("Todas");
		comboBoxRede.addItem("Nenhuma");
		comboBoxRede.setSelectedItem("Todas");
		inserting = false;
		// The nação entries are added without the flag because the nação combo has no item
		// listener.
		comboBoxNacao.addItem("Todas");
		comboBoxNacao.addItem("Nenhuma");
		comboBoxNacao.setSelectedItem("Todas");
		
		// WHEN_IN_FOCUSED_WINDOW makes ENTER run okAction while focus is anywhere in the dialog,
		// unless the focused component handles ENTER itself.
		InputMap inputMap = getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		ActionMap actionMap = getRootPane().getActionMap();
		
		if ((inputMap != null) && (actionMap != null)) {
			inputMap.put(KeyStroke.getKeyStroke("ENTER"), "okAction");
			actionMap.put("okAction", new AbstractAction() {
						@Override
						public void actionPerformed(ActionEvent e) {
							okAction();
						}                                  
					}	
				);
		}	
	}
	
	private void okAction() {
		if (verificaDados()) {
			modalResult = true;
			setVisible(false);
		}		
	}
	
	/**
	 * Unlike okAction, this disposes the dialog and leaves modalResult false.
	 */
	private void cancelAction() {
		dispose();
	}

	/**
	 * Loads the chosen etiqueta by key only after a confirmed OK; a cancelled or closed dialog
	 * yields null.
	 */
	public Etiqueta getEtiqueta() {
		if (modalResult) {
			return (Etiqueta)DBSession.getOne(
					"from Etiqueta "
					+"where codEtiqueta="+((QuasariaSQLComboBox) comboBoxEtiqueta).getSelectedItemKey()
			);
		}
		return null;
	}

	/**
	 * Returns whatever the field holds, whether or not OK was pressed.
	 */
	public Integer getFonte() {
		return (Integer)formattedTextFieldFonte.getValue();
	}

	public Integer getRede() {
		// "Nenhuma" is reported as -1. Any other entry, including "Todas", returns the key that
		// the combo keeps for that selection.
		if (comboBoxRede.getSelectedItem().equals("Nenhuma")) {
			return -1;
		}
		return (Integer)((QuasariaSQLComboBox) comboBoxRede).getSelectedItemKey();
	}

	public Integer getNacao() {
		// Uses the same -1 marker for "Nenhuma" as getRede.
		if (comboBoxNacao.getSelectedItem().equals("Nenhuma")) {
			return -1;
		}
		return (Integer)((QuasariaSQLComboBox) comboBoxNacao).getSelectedItemKey();
	}
	
	private void updateNacoes() {
		// The flag stays true for the whole refill and is reset at the end.
		inserting = true;
		((QuasariaSQLComboBox) comboBoxNacao).setParameter(
				"$cod_rede$", 
				((QuasariaSQLComboBox) comboBoxRede).getSelectedItemKey()
		);
		// When the rede is "Nenhuma", the nação list offers only "Nenhuma". Otherwise it gets
		// "Todas" and "Nenhuma" with "Todas" selected, which matches the defaults set in setup.
		if (comboBoxRede.getSelectedItem().equals("Nenhuma")) {
			comboBoxNacao.addItem("Nenhuma");
			comboBoxNacao.setSelectedItem("Nenhuma");
		}
		else {
			comboBoxNacao.addItem("Todas");
			comboBoxNacao.addItem("Nenhuma");
			comboBoxNacao.setSelectedItem("Todas");
		}
		inserting = false;
	}
	
	/**
	 * Field initializers run before the constructor body, so this is false throughout
	 * initComponents; setup sets it only while adding the rede entries.
	 */
	private boolean inserting = false;
}
