/*
 * A modal Swing dialog where the user picks a rede, a nação and a period, then fills a compiled
 * JasperReports report that lists cells with no records in one table, offers by default. The
 * constructor stores the table, report and title, builds the widgets, and calls setup. Setup loads
 * the years from the database and applies the user's access cell, which can lock the rede and
 * nação choices. Changing the rede reloads the nação list through a query placeholder, and the
 * shared inserting flag keeps setup's own selections from starting that reload. OK checks the
 * period, gathers the report parameters, borrows a Hibernate session's JDBC connection for the
 * report, shows the result in a modal viewer, and closes the session afterwards.
 */
package interfaces;

import com.quasaria.combobox.QuasariaComboBox;

import entidades.Celula;
import entidades.DBSession;
import entidades.HibernateUtil;
import entidades.Nacao;
import entidades.Rede;

import icp.Acesso;
import icp.Configuracao;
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
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.LayoutStyle;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.view.JasperViewer;

import org.hibernate.Session;

public class FormRelatorioSemOferta extends JDialog
{
	protected JButton buttonCancelar;
	private ButtonGroup buttonGroup;
	protected JButton buttonOK;
	private JComboBox comboBoxAno;
	private JComboBox comboBoxMes;
	private JComboBox comboBoxNacao;
	private JComboBox comboBoxRede;
	private JLabel labelAno;
	private JLabel labelMes;
	private JLabel labelRede;
	private JLabel labelRede1;
	private JPanel panelButtons;
	private JPanel panelData;
	private JRadioButton radioButtonHoje;
	private JRadioButton radioButtonOutro;
	/**
	 * Becomes true only when okAction has filled and shown a report, and nothing resets it
	 * afterwards. Cancelling, failing the period check or a report error leaves it false.
	 */
	private boolean modalResult;
	/**
	 * What the cells are listed without: the table (icp.oferta, or icp.reuniao for
	 * FormRelatorioSemReuniao), the report that lists them and the title.
	 */
	private final String tabela, relatorio, titulo;

	/**
	 * Uses the offers table together with its report and title.
	 */
	public FormRelatorioSemOferta(Frame parent)
	{
		this(parent, "oferta", "ReportCelulasSemOferta", "C\u00e9lulas Sem Ofertas");
	}

	/**
	 * The fields must be assigned before initComponents and setup run, because initComponents uses
	 * titulo as the window title and setup builds its year query from tabela. Setup runs a
	 * database query, so building the dialog needs a working database.
	 */
	protected FormRelatorioSemOferta(Frame parent, String tabela, String relatorio, String titulo)
	{
		super(parent, true);
		this.tabela = tabela;
		this.relatorio = relatorio;
		this.titulo = titulo;
		initComponents();
		setup();
		modalResult = false;
	}

	private void initComponents()//GEN-BEGIN:initComponents
	{
		buttonGroup = new ButtonGroup();
		panelButtons = new JPanel();
		buttonOK = new JButton();
		buttonCancelar = new JButton();
		labelRede = new JLabel();
		// Both queries list only cells for which icp.is_ativa holds, and sort them by raw_text of
		// the displayed name.
		comboBoxRede = new QuasariaHQLComboBox("select r.cod_rede, c.nome from icp.rede r join icp.celula c on (c.cod_celula=r.cod_rede) where icp.is_ativa(c.cod_celula) order by raw_text(c.nome) ", "Rede", "codCelula");
		// The $cod_rede$ placeholder starts with no value; comboBoxRedeItemStateChanged fills it
		// with the chosen rede's key.
		comboBoxNacao = new QuasariaHQLComboBox("select n.cod_nacao, l.nome || ' - ' || c.nome as nome from icp.nacao n join icp.celula c on (c.cod_celula=n.cod_nacao) join filadelfia.pessoa l on (l.cod_pessoa=c.cod_lider) where cod_super=$cod_rede$ and icp.is_ativa(c.cod_celula) order by raw_text(l.nome || ' - ' || c.nome) ", new Object[][] {{"$cod_rede$", null}}, "Nacao", "codCelula");
		labelRede1 = new JLabel();
		panelData = new JPanel();
		radioButtonHoje = new JRadioButton();
		radioButtonOutro = new JRadioButton();
		labelAno = new JLabel();
		comboBoxAno = new QuasariaComboBox();
		labelMes = new JLabel();
		comboBoxMes = new QuasariaComboBox();

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setTitle(titulo);
		setResizable(false);
		panelButtons.setLayout(new FlowLayout(FlowLayout.CENTER, 20, 0));

		buttonOK.setFont(new Font("Tahoma", 1, 11));
		// The icons are read from the classpath. If a file is absent, getResource returns null,
		// the ImageIcon constructor throws, and the dialog cannot be built.
		buttonOK.setIcon(new ImageIcon(getClass().getResource("/interfaces/resources/ok-icon.png")));
		buttonOK.setText("OK");
		buttonOK.setPreferredSize(new Dimension(95, 23));
		buttonOK.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				buttonOKActionPerformed(evt);
			}
		});

		panelButtons.add(buttonOK);

		buttonCancelar.setIcon(new ImageIcon(getClass().getResource("/interfaces/resources/fechar-icon.png")));
		buttonCancelar.setText("Cancelar");
		buttonCancelar.setPreferredSize(new Dimension(115, 23));
		buttonCancelar.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				buttonCancelarActionPerformed(evt);
			}
		});

		panelButtons.add(buttonCancelar);

		labelRede.setText("Rede:");

		comboBoxRede.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent evt)
			{
				comboBoxRedeItemStateChanged(evt);
			}
		});

		labelRede1.setText("Na\u00e7\u00e3o:");

		panelData.setBorder(BorderFactory.createTitledBorder("Data"));

		buttonGroup.add(radioButtonHoje);
		// "Hoje" starts selected, which matches the year and month boxes starting disabled below.
		radioButtonHoje.setSelected(true);
		radioButtonHoje.setText("Hoje");

		buttonGroup.add(radioButtonOutro);
		radioButtonOutro.setText("Outro");
		// A ChangeListener also fires on rollover and press. The handler only reads isSelected, so
		// these extra events simply apply the same state again.
		radioButtonOutro.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent evt)
			{
				radioButtonOutroStateChanged(evt);
			}
		});

		labelAno.setText("Ano:");

		comboBoxAno.setEnabled(false);

		labelMes.setText("M\u00eas:");
		
		// The list order is the month number minus one; okAction adds one to the index, so Janeiro
		// at index 0 becomes 1 and Dezembro at 11 becomes 12.
		comboBoxMes.setModel(new DefaultComboBoxModel<>(new String[] { "Janeiro", "Fevereiro", "Março", "Abril", "Maio", "Junho", "Julho", "Agosto", "Setembro", "Outubro", "Novembro", "Dezembro" }));
		comboBoxMes.setEnabled(false);

		GroupLayout panelDataLayout = new GroupLayout(panelData);
		panelData.setLayout(panelDataLayout);
		panelDataLayout.setHorizontalGroup(panelDataLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
		.addGroup(panelDataLayout.createSequentialGroup().addContainerGap().addGroup(panelDataLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(radioButtonHoje).addComponent(radioButtonOutro)).addGap(12, 12, 12).addGroup(panelDataLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false).addComponent(labelMes, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(labelAno, GroupLayout.DEFAULT_SIZE, 33, Short.MAX_VALUE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(panelDataLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(comboBoxMes, 0, 200, Short.MAX_VALUE).addComponent(comboBoxAno, 0, 200, Short.MAX_VALUE)).addContainerGap()));
		panelDataLayout.setVerticalGroup(panelDataLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
		.addGroup(panelDataLayout.createSequentialGroup().addGroup(panelDataLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(radioButtonHoje).addComponent(labelAno).addComponent(comboBoxAno, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(panelDataLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(radioButtonOutro).addComponent(labelMes, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE).addComponent(comboBoxMes, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
		.addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(panelData, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addGroup(layout.createSequentialGroup().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addComponent(labelRede1).addGap(2, 2, 2)).addComponent(labelRede, GroupLayout.DEFAULT_SIZE, 53, Short.MAX_VALUE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false).addComponent(comboBoxNacao, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(comboBoxRede, 0, 277, Short.MAX_VALUE))).addComponent(panelButtons, GroupLayout.DEFAULT_SIZE, 334, Short.MAX_VALUE)).addContainerGap()));
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
		.addGroup(layout.createSequentialGroup().addContainerGap().addComponent(panelData, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(labelRede1).addGroup(layout.createSequentialGroup().addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(comboBoxRede, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(labelRede)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(comboBoxNacao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(panelButtons, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

		java.awt.Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Centres the fixed 362×219 window. On a 1366×768 screen, x = (1366−362)/2 = 502 and y =
		// (768−219)/2 = 274.
		this.setBounds((screenSize.width-362)/2, (screenSize.height-219)/2, 362, 219);
	}//GEN-END:initComponents

	private void buttonOKActionPerformed(ActionEvent evt)
	{
		okAction();
	}

	private void buttonCancelarActionPerformed(ActionEvent evt)
	{
		cancelAction();
	}

	private void comboBoxRedeItemStateChanged(ItemEvent evt)
	{
		// Only SELECTED events act, so deselecting the previous rede does not reload twice. While
		// inserting is true the change is ignored; setup sets it around its initial "Todas"
		// selections and filling the year list. After the rede key is passed as $cod_rede$,
		// "Todas" is added and selected, so the nação choice resets to "Todas" on every rede
		// change.
		if (evt.getStateChange() == ItemEvent.SELECTED && !inserting)
		{
			((QuasariaHQLComboBox) comboBoxNacao).setParameter("$cod_rede$", ((QuasariaHQLComboBox) comboBoxRede).getSelectedItemKey());
			comboBoxNacao.addItem("Todas");
			comboBoxNacao.setSelectedItem("Todas");
		}
	}

	private void radioButtonOutroStateChanged(ChangeEvent evt)
	{
		// The year and month boxes can be used only while "Outro" is selected; choosing "Hoje"
		// disables them again.
		if (radioButtonOutro.isSelected())
		{
			comboBoxAno.setEnabled(true);
			comboBoxMes.setEnabled(true);
		}
		else
		{
			comboBoxAno.setEnabled(false);
			comboBoxMes.setEnabled(false);
		}
	}

	private boolean verificaDados()
	{
		// A period is required only for "Outro"; with "Hoje" nothing is checked and okAction sends
		// no ano or mes.
		if (radioButtonOutro.isSelected())
			if (comboBoxAno.getSelectedItem() == null || comboBoxMes.getSelectedItem() == null)
			{
				JOptionPane.showMessageDialog(getParent(), "Selecione o ano e o mês.", "Erro", JOptionPane.ERROR_MESSAGE);
				return false;
			}

		return true;
	}

	/**
	 * Read by the caller after the modal dialog returns, to learn whether a report was produced.
	 */
	public boolean getModalResult()
	{
		return modalResult;
	}

	public void setup()
	{
		// These are the distinct years that have offers (or meetings), in ascending order, as
		// Integers; okAction casts the selected year to Integer.
		ArrayList listAno = (ArrayList) DBSession.sqlGet("select distinct cast(extract(year from data) as integer) as ano from icp." + tabela + " order by ano;");
		
		inserting = true;
		comboBoxRede.addItem("Todas");
		comboBoxRede.setSelectedItem("Todas");
		
		comboBoxNacao.addItem("Todas");
		comboBoxNacao.setSelectedItem("Todas");
		
		((QuasariaComboBox) comboBoxAno).addElements(listAno);
		// The years come in ascending order, so the last index preselects the most recent year.
		comboBoxAno.setSelectedIndex(comboBoxAno.getItemCount() - 1);
		inserting = false;
		
		// Done after inserting is cleared. The rede is selected first so that any nação reload it
		// causes runs before the nação key is set, which would otherwise be reset to "Todas".
		Celula celula = Acesso.getCelulaAcesso();
		if (celula != null)
		{
			if (celula.getCodRede() != null)
			{
				((QuasariaHQLComboBox) comboBoxRede).setSelectedItemKey(celula.getCodRede());
				comboBoxRede.setEnabled(false);
			}
			
			if (celula.getCodNacao() != null)
			{
				((QuasariaHQLComboBox) comboBoxNacao).setSelectedItemKey(celula.getCodNacao());
				comboBoxNacao.setEnabled(false);
			}
		}
	}

	private void okAction()
	{
		// Each key here must match a parameter name that the compiled report declares. Keys are
		// put only when their value is known, so the report sees an absent filter as unset.
		HashMap parameters = new HashMap();
		Rede rede = null;
		Nacao nacao = null;
		Celula celula = null;
		Integer ano = null;
		
		if (verificaDados())
		{
			rede = (Rede) ((QuasariaHQLComboBox) comboBoxRede).getSelectedEntity();
			nacao = (Nacao) ((QuasariaHQLComboBox) comboBoxNacao).getSelectedEntity();
			celula = Acesso.getCelulaAcesso();
			ano = (Integer) comboBoxAno.getSelectedItem();
			
			// With no rede entity selected, neither rede parameter is put and the report is not
			// limited to one rede.
			if (rede != null)
			{
				parameters.put("rede_image", rede.getImagem());
				parameters.put("cod_rede", rede.getCodCelula());
			}
			
			if (nacao != null)
			{
				parameters.put("nacao_image", nacao.getImagem());
				parameters.put("cod_nacao", nacao.getCodCelula());
			}
			
			// ano and mes are sent only for "Outro"; mes is the 1-based month derived from the
			// list index.
			if (radioButtonOutro.isSelected())
			{
				parameters.put("ano", ano);
				parameters.put("mes", (comboBoxMes.getSelectedIndex() + 1));
			}
			
			// Users whose access cell is an ordinary cell, neither a Rede nor a Nacao, are limited
			// to that cell. Rede and nação users are already limited by the locked combo boxes.
			if (celula != null && !(celula instanceof Rede) && !(celula instanceof Nacao))
				parameters.put("cod_celula", celula.getCodCelula());

			Session s = null;
			Connection c = null;
			
			try
			{
		        // The session is opened only to lend its JDBC connection to the report, and it
		        // must stay open until filling and viewing are finished.
		        s = HibernateUtil.getSessionFactory().openSession();
		        c = s.connection();
		        
				// REPORT_CONNECTION is the JasperReports built-in parameter that supplies the
				// connection the report's own query runs on.
				parameters.put("REPORT_CONNECTION", c);
				parameters.put("tema", Configuracao.getTema());

				JasperPrint jasperPrint;
				// The .jasper file is loaded by name from the relatorios folder on the classpath,
				// so relatorio must match a compiled report's file name.
				jasperPrint = JasperFillManager.fillReport(getClass().getClassLoader().getResourceAsStream("relatorios/" + relatorio + ".jasper"), parameters);
				
				// A modal dialog with a new, invisible frame as its owner is used to show the
				// report on top of the application.
				JDialog viewer = new JDialog(new JFrame(), titulo, true);
				viewer.setLocationRelativeTo(null);

				// Only the JasperViewer's content pane is moved into the modal dialog; the
				// JasperViewer window itself is never made visible.
				JasperViewer jrViewer = new JasperViewer(jasperPrint, true);
				jrViewer.setExtendedState(JasperViewer.MAXIMIZED_BOTH);
				jrViewer.toFront();
				jrViewer.setZoomRatio(0.80f);

				viewer.setSize(getParent().getSize());
				viewer.getContentPane().add(jrViewer.getContentPane());
				viewer.setLocation(0, 0);
				// Because the dialog is modal, this call blocks until the user closes the viewer.
				// Only then are the windows disposed and the session closed in finally.
				viewer.setVisible(true);
				viewer.dispose();
				jrViewer.dispose();
				viewer.getOwner().dispose();
			}
			catch (Exception e)
			{
				// Errors are printed and shown to the user; the form stays open.
				System.out.println(e.getMessage());
				JOptionPane.showMessageDialog(getParent(), "Erro ao gerar o relatório: " + e.getMessage(), "Erro", JOptionPane.ERROR_MESSAGE);
				return;
			}
			finally
			{
				// The session is closed whether the report succeeded or failed. s stays null if
				// openSession threw.
				if (s != null)
					s.close();
			}
			
			// Reached only after the report was shown.
			modalResult = true;
		}
	}

	private void cancelAction()
	{
		// Only hides the dialog and leaves modalResult as it is.
		setVisible(false);
	}
	
	/**
	 * Set by setup while the initial selections and the year list are filled; read by the rede listener.
	 */
	private boolean inserting = false;
}
