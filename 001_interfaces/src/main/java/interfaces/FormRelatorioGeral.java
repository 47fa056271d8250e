/*
 * Shows a modal dialog where the user picks a year, an optional month and a scope of Rede, Nação
 * or Célula, then fills and displays a JasperReports summary for that choice. The constructor
 * builds the widgets first and then calls setup, which loads the years and may lock the scope and
 * combos to the cell returned by Acesso.getCelulaAcesso. The three HQL combos cascade. A selected
 * rede key becomes the $cod_rede$ parameter of the nação combo, and a selected nação key becomes
 * the $cod_nacao$ parameter of the célula combo. OK validates with verificaDados, then okAction
 * builds a parameter map, runs one of three compiled reports over a Hibernate session's JDBC
 * connection and shows it in a modal viewer.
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

import java.awt.Frame;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JDialog;
import javax.swing.JFrame;

import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.view.JasperViewer;

import org.hibernate.Session;

public class FormRelatorioGeral extends javax.swing.JDialog {

    /**
     * Modal (super with true), so a caller's setVisible(true) blocks until the dialog is hidden.
     * initComponents must run before setup, because setup reads and changes the combos and radio
     * buttons that initComponents creates.
     */
    public FormRelatorioGeral (java.awt.Frame parent) {
        super(parent, true);
        initComponents();
        setup();
        modalResult = false;
    }

    /**
     * Builds every widget, its listeners and the GroupLayout. The nação and célula combos start
     * with a null placeholder value, which the rede and nação item listeners replace once a parent
     * is selected.
     */
    private void initComponents () {
        buttonGroup = new javax.swing.ButtonGroup();
        panelButtons = new javax.swing.JPanel();
        buttonOK = new javax.swing.JButton();
        buttonCancelar = new javax.swing.JButton();
        panelFiltro = new javax.swing.JPanel();
        radioButtonRede = new javax.swing.JRadioButton();
        radioButtonNacao = new javax.swing.JRadioButton();
        radioButtonCelula = new javax.swing.JRadioButton();
        labelRede = new javax.swing.JLabel();
        labelAno = new javax.swing.JLabel();
        comboBoxAno = new QuasariaComboBox();
        // Lists rede rows (cod_rede with the cell name) that pass icp.is_ativa, ordered by
        // raw_text of the name. okAction later casts this combo's getSelectedEntity to Rede.
        comboBoxRede = new QuasariaHQLComboBox("select r.cod_rede, c.nome " +
                "from icp.rede r " +
                "join icp.celula c on (c.cod_celula=r.cod_rede) " +
                "where icp.is_ativa(c.cod_celula) " +
                "order by raw_text(c.nome) ", "Rede", "codCelula");
        // Each nação is shown as leader name, " - ", then cell name. The list is filtered by the
        // $cod_rede$ placeholder, which comboBoxRedeItemStateChanged sets from the selected rede
        // key.
        comboBoxNacao = new QuasariaHQLComboBox("select n.cod_nacao, l.nome || ' - ' || c.nome as nome " +
                "from icp.nacao n " +
                "join icp.celula c on (c.cod_celula=n.cod_nacao) " +
                "join filadelfia.pessoa l on (l.cod_pessoa=c.cod_lider) " +
                "where cod_super=$cod_rede$ and icp.is_ativa(c.cod_celula) " +
                "order by raw_text(l.nome || ' - ' || c.nome) ", new Object[][]{{"$cod_rede$", null}}, "Nacao", "codCelula");
        labelRede1 = new javax.swing.JLabel();
        labelMes = new javax.swing.JLabel();
        comboBoxMes = new QuasariaComboBox();
        labelCelula = new javax.swing.JLabel();
        // Lists cells of the nação held in the $cod_nacao$ placeholder, which
        // comboBoxNacaoItemStateChanged sets. The items show only the cell name, and setup selects
        // a cell by that name.
        comboBoxCelula = new QuasariaHQLComboBox("select c.cod_celula, c.nome as nome " +
                "from icp.celula c " +
                "join filadelfia.pessoa l on (l.cod_pessoa=c.cod_lider) " +
                "join icp.celula_nacao_rede cnr on (cnr.cod_celula=c.cod_celula)" +
                "where cnr.cod_nacao=$cod_nacao$ and icp.is_ativa(c.cod_celula) " +
                "order by raw_text(l.nome || ' - ' || c.nome) ", new Object[][]{{"$cod_nacao$", null}}, "Celula", "codCelula");
        // Closing the window disposes the dialog, while Cancelar only hides it through
        // cancelAction.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Resumo Geral");
        setResizable(false);
        panelButtons.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 20, 0));
        // buttonOK
        buttonOK.setFont(new java.awt.Font("Tahoma", 1, 11));
        buttonOK.setIcon(new javax.swing.ImageIcon(getClass().getResource("/interfaces/resources/ok-icon.png")));
        buttonOK.setText("OK");
        buttonOK.setPreferredSize(new java.awt.Dimension(95, 23));
        buttonOK.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed (java.awt.event.ActionEvent evt) {
                buttonOKActionPerformed(evt);
            }
        });
        panelButtons.add(buttonOK);
        // buttonCancelar
        buttonCancelar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/interfaces/resources/fechar-icon.png")));
        buttonCancelar.setText("Cancelar");
        buttonCancelar.setPreferredSize(new java.awt.Dimension(115, 23));
        buttonCancelar.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed (java.awt.event.ActionEvent evt) {
                buttonCancelarActionPerformed(evt);
            }
        });
        panelButtons.add(buttonCancelar);
        panelFiltro.setBorder(javax.swing.BorderFactory.createTitledBorder("Filtro"));
        buttonGroup.add(radioButtonRede);
        // Rede is the default scope, which matches the three combos starting disabled further
        // down. setup may move the selection to Nação or Célula.
        radioButtonRede.setSelected(true);
        radioButtonRede.setText("Rede");
        radioButtonRede.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed (java.awt.event.ActionEvent evt) {
                radioButtonRedeActionPerformed(evt);
            }
        });
        buttonGroup.add(radioButtonNacao);
        radioButtonNacao.setText("Nação");
        radioButtonNacao.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed (java.awt.event.ActionEvent evt) {
                radioButtonNacaoActionPerformed(evt);
            }
        });
        buttonGroup.add(radioButtonCelula);
        radioButtonCelula.setText("Célula");
        radioButtonCelula.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed (java.awt.event.ActionEvent evt) {
                radioButtonCelulaActionPerformed(evt);
            }
        });
        javax.swing.GroupLayout panelFiltroLayout = new javax.swing.GroupLayout(panelFiltro);
        panelFiltro.setLayout(panelFiltroLayout);
        panelFiltroLayout.setHorizontalGroup(
                panelFiltroLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(panelFiltroLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(panelFiltroLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(radioButtonRede)
                .addComponent(radioButtonNacao)
                .addComponent(radioButtonCelula))
                .addContainerGap(16, Short.MAX_VALUE))
                );
        panelFiltroLayout.setVerticalGroup(
                panelFiltroLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(panelFiltroLayout.createSequentialGroup()
                .addComponent(radioButtonRede)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(radioButtonNacao)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(radioButtonCelula)
                .addContainerGap(16, Short.MAX_VALUE))
                );
        labelRede.setText("Rede:");
        labelAno.setText("Ano:");
        // All three scope combos start disabled. Only the radio handlers, setup and the nação
        // listener enable them.
        comboBoxRede.setEnabled(false);
        comboBoxRede.addItemListener(new java.awt.event.ItemListener() {

            public void itemStateChanged (java.awt.event.ItemEvent evt) {
                comboBoxRedeItemStateChanged(evt);
            }
        });
        comboBoxNacao.setEnabled(false);
        comboBoxNacao.addItemListener(new java.awt.event.ItemListener() {

            public void itemStateChanged (java.awt.event.ItemEvent evt) {
                comboBoxNacaoItemStateChanged(evt);
            }
        });
        labelRede1.setText("Nação:");
        labelMes.setText("Mês:");
        comboBoxMes.setModel(new javax.swing.DefaultComboBoxModel(new String[]{"Todos", "Janeiro", "Fevereiro", "Março", "Abril", "Maio", "Junho", "Julho", "Agosto", "Setembro", "Outubro", "Novembro", "Dezembro"}));
        labelCelula.setText("Célula:");
        comboBoxCelula.setEnabled(false);
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addComponent(panelFiltro, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(labelCelula, javax.swing.GroupLayout.DEFAULT_SIZE, 57, Short.MAX_VALUE)
                .addGroup(layout.createSequentialGroup()
                .addComponent(labelRede1)
                .addGap(2, 2, 2))
                .addComponent(labelRede, javax.swing.GroupLayout.DEFAULT_SIZE, 57, Short.MAX_VALUE)
                .addComponent(labelAno, javax.swing.GroupLayout.PREFERRED_SIZE, 41, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(comboBoxCelula, javax.swing.GroupLayout.DEFAULT_SIZE, 288, Short.MAX_VALUE)
                .addComponent(comboBoxNacao, javax.swing.GroupLayout.DEFAULT_SIZE, 288, Short.MAX_VALUE)
                .addComponent(comboBoxRede, javax.swing.GroupLayout.DEFAULT_SIZE, 288, Short.MAX_VALUE)
                .addGroup(layout.createSequentialGroup()
                .addComponent(comboBoxAno, javax.swing.GroupLayout.PREFERRED_SIZE, 127, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(labelMes, javax.swing.GroupLayout.PREFERRED_SIZE, 38, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(comboBoxMes, javax.swing.GroupLayout.DEFAULT_SIZE, 115, Short.MAX_VALUE))))
                .addComponent(panelButtons, javax.swing.GroupLayout.DEFAULT_SIZE, 446, Short.MAX_VALUE))
                .addContainerGap())
                );
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                .addComponent(labelRede1)
                .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(comboBoxAno, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addComponent(labelAno)
                .addComponent(comboBoxMes, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addComponent(labelMes))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(comboBoxRede, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addComponent(labelRede))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(comboBoxNacao, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                .addComponent(comboBoxCelula, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addComponent(labelCelula)))
                .addComponent(panelFiltro, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(panelButtons, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(18, Short.MAX_VALUE))
                );
        // Centers the fixed 474x201 dialog on screen. For example, on a 1920x1080 screen
        // x=(1920-474)/2=723 and y=(1080-201)/2=439.
        java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        setBounds((screenSize.width-474)/2, (screenSize.height-201)/2, 474, 201);
    }

    private void buttonOKActionPerformed (java.awt.event.ActionEvent evt) {
        okAction();
    }

    private void buttonCancelarActionPerformed (java.awt.event.ActionEvent evt) {
        cancelAction();
    }

    /**
     * The Rede scope needs no filter, so every combo is disabled and cleared. Clearing nação fires
     * its listener with index -1, which also clears and disables célula.
     */
    private void radioButtonRedeActionPerformed (java.awt.event.ActionEvent evt) {
        comboBoxRede.setEnabled(false);
        comboBoxNacao.setEnabled(false);
        comboBoxCelula.setEnabled(false);
        comboBoxRede.setSelectedIndex(-1);
        comboBoxNacao.setSelectedIndex(-1);
        comboBoxCelula.setSelectedIndex(-1);
    }

    /**
     * The Nação scope needs only a rede. Without an access cell the user picks the rede freely.
     * Otherwise the rede is forced to the access cell's rede and every combo stays locked.
     */
    private void radioButtonNacaoActionPerformed (java.awt.event.ActionEvent evt) {
        comboBoxRede.setSelectedIndex(-1);
        comboBoxNacao.setSelectedIndex(-1);
        comboBoxCelula.setSelectedIndex(-1);
        Celula celula = Acesso.getCelulaAcesso();

        if (celula == null) {
            comboBoxRede.setEnabled(true);
            comboBoxNacao.setEnabled(false);
            comboBoxCelula.setEnabled(false);
        } else {
            // Selecting the rede key fires comboBoxRedeItemStateChanged, so the nação list is
            // filtered by that rede even though the nação combo stays disabled.
            if (celula.getCodRede() != null) {
                ((QuasariaHQLComboBox)(comboBoxRede)).setSelectedItemKey(celula.getCodRede());
            }
            comboBoxRede.setEnabled(false);
            comboBoxNacao.setEnabled(false);
            comboBoxCelula.setEnabled(false);
        }
    }

    /**
     * The Célula scope needs a rede and a nação. Without an access cell all three combos open for
     * free choice. With one, its rede and nação are forced and locked where known, and the célula
     * combo stays open.
     */
    private void radioButtonCelulaActionPerformed (java.awt.event.ActionEvent evt) {
        comboBoxRede.setSelectedIndex(-1);
        comboBoxNacao.setSelectedIndex(-1);
        comboBoxCelula.setSelectedIndex(-1);
        Celula celula = Acesso.getCelulaAcesso();

        if (celula == null) {
            comboBoxRede.setEnabled(true);
            comboBoxNacao.setEnabled(true);
            comboBoxCelula.setEnabled(true);
        } else {
            if (celula.getCodRede() != null) {
                ((QuasariaHQLComboBox)(comboBoxRede)).setSelectedItemKey(celula.getCodRede());
                comboBoxRede.setEnabled(false);
            }
            // When the access cell has no nação, the user may choose among the nações of the
            // forced rede.
            if (celula.getCodNacao() != null) {
                ((QuasariaHQLComboBox)(comboBoxNacao)).setSelectedItemKey(celula.getCodNacao());
                comboBoxNacao.setEnabled(false);
            } else {
                comboBoxNacao.setEnabled(true);
            }
            comboBoxCelula.setEnabled(true);
        }
    }

    /**
     * Runs only on SELECTED and outside the year load in setup. It pushes the new rede key into
     * the nação query and clears the nação choice, so a nação from the previous rede cannot remain
     * selected. That clearing in turn makes the nação listener clear and disable célula.
     */
    private void comboBoxRedeItemStateChanged (java.awt.event.ItemEvent evt) {
        if (evt.getStateChange() == java.awt.event.ItemEvent.SELECTED && !inserting) {
            ((QuasariaHQLComboBox)(comboBoxNacao)).setParameter("$cod_rede$", ((QuasariaHQLComboBox)(comboBoxRede)).getSelectedItemKey());
            comboBoxNacao.setSelectedIndex(-1);
        }
    }

    /**
     * On a new nação selection the célula query gets the nação key. "Todas" is then added and
     * selected, so the célula combo defaults to that entry rather than to a specific cell.
     */
    private void comboBoxNacaoItemStateChanged (java.awt.event.ItemEvent evt) {
        if (evt.getStateChange() == java.awt.event.ItemEvent.SELECTED && !inserting) {
            ((QuasariaHQLComboBox)(comboBoxCelula)).setParameter("$cod_nacao$", ((QuasariaHQLComboBox)(comboBoxNacao)).getSelectedItemKey());
            comboBoxCelula.addItem("Todas");
            comboBoxCelula.setSelectedItem("Todas");
        }
        // Runs on every event, including DESELECTED, so célula is emptied and disabled whenever
        // nação has no selection. It is re-enabled as soon as one exists.
        if (comboBoxNacao.getSelectedIndex() == -1) {
            comboBoxCelula.setSelectedIndex(-1);
            comboBoxCelula.setEnabled(false);
        } else {
            comboBoxCelula.setEnabled(true);
        }
    }

    /**
     * Stops at the first failed check, shows its message and returns false. Célula scope requires
     * only a nação, since "Todas" may stand in for a specific cell. The year is null only when
     * setup found no years, because setup preselects the last one.
     */
    private boolean verificaDados () {
        if (radioButtonNacao.isSelected() && comboBoxRede.getSelectedItem() == null) {
            javax.swing.JOptionPane.showMessageDialog(this.getParent(), "Selecione uma rede.", "Erro", javax.swing.JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (radioButtonCelula.isSelected() && comboBoxNacao.getSelectedItem() == null) {
            javax.swing.JOptionPane.showMessageDialog(this.getParent(), "Selecione uma nação.", "Erro", javax.swing.JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (comboBoxAno.getSelectedItem() == null) {
            javax.swing.JOptionPane.showMessageDialog(this.getParent(), "Selecione um ano.", "Erro", javax.swing.JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * False until okAction has shown at least one report. Cancelar and closing the window leave it
     * unchanged, so a caller can read it after the modal dialog returns.
     */
    public boolean getModalResult () {
        return modalResult;
    }

    /**
     * Loads the distinct years of icp.reuniao.data in ascending order and preselects the last,
     * newest one. For example, [2019, 2020, 2021] gives count 3 and index 2, so 2021. With no rows
     * the index is -1 and nothing is selected.
     */
    public void setup () {
        ArrayList listAno = (ArrayList) DBSession.sqlGet("select distinct cast(extract(year from data) as integer) as ano from icp.reuniao order by ano;");
        comboBoxRede.setSelectedIndex(-1);
        comboBoxNacao.setSelectedIndex(-1);
        // inserting is true only while the years are added. The rede and nação listeners skip
        // their cascade while it is set.
        inserting = true;
        ((QuasariaComboBox)(comboBoxAno)).addElements(listAno);
        comboBoxAno.setSelectedIndex(comboBoxAno.getItemCount()-1);
        inserting = false;
        // setSelected on a radio button does not fire its ActionListener, so the radio handlers
        // never run here. Each branch sets the combos itself.
        Celula celula = Acesso.getCelulaAcesso();
        if (celula != null) {
            // An access cell with a rede drops the Rede scope and fixes the rede. Selecting its
            // key fires the rede listener, which filters the nação list.
            if (celula.getCodRede() != null) {
                radioButtonRede.setEnabled(false);
                radioButtonNacao.setSelected(true);
                ((QuasariaHQLComboBox)(comboBoxRede)).setSelectedItemKey(celula.getCodRede());
                comboBoxRede.setEnabled(false);
            }
            // An access cell with a nação leaves only the Célula scope. Selecting its nação fires
            // the nação listener, which fills the célula list and selects "Todas".
            if (celula.getCodNacao() != null) {
                radioButtonRede.setEnabled(false);
                radioButtonNacao.setEnabled(false);
                radioButtonCelula.setSelected(true);
                ((QuasariaHQLComboBox)(comboBoxNacao)).setSelectedItemKey(celula.getCodNacao());
                comboBoxNacao.setEnabled(false);
            }
            // With both rede and nação known, the célula combo is pinned to the access cell by
            // display name and locked. This replaces the "Todas" default.
            if (celula.getCodRede() != null && celula.getCodNacao() != null) {
                radioButtonRede.setEnabled(false);
                radioButtonNacao.setEnabled(false);
                radioButtonCelula.setSelected(true);
                comboBoxCelula.setSelectedItem(celula.getNome());
                comboBoxCelula.setEnabled(false);
            }
        }
    }

    /**
     * Does nothing unless verificaDados passes. Rede and nação keys and images go into the map
     * only when those combos have an entity selected. The report runs on the session's connection
     * through REPORT_CONNECTION, and the finally block closes the session after the modal viewer
     * returns or the fill fails.
     */
    private void okAction () {
        HashMap parameters = new HashMap();
        Rede rede = null;
        Nacao nacao = null;
        Celula celula = null;
        Integer ano = null;
        if (verificaDados()) {
            rede = (Rede) ((QuasariaHQLComboBox)(comboBoxRede)).getSelectedEntity();
            nacao = (Nacao) ((QuasariaHQLComboBox)(comboBoxNacao)).getSelectedEntity();
            celula = Acesso.getCelulaAcesso();
            ano = (Integer) comboBoxAno.getSelectedItem();
            if (rede != null) {
                parameters.put("rede_image", rede.getImagem());
                parameters.put("cod_rede", rede.getCodCelula());
            }
            if (nacao != null) {
                parameters.put("nacao_image", nacao.getImagem());
                parameters.put("cod_nacao", nacao.getCodCelula());
            }
            // ano is never null here, because verificaDados rejects a missing year.
            parameters.put("ano", ano);
            if (comboBoxMes.getSelectedIndex() == 0) {
                parameters.put("mes", null);
            } else {
                parameters.put("mes", comboBoxMes.getSelectedIndex());
            }
            // Passes whatever key the célula combo holds, including with no selection or with
            // "Todas" chosen.
            parameters.put("cod_celula", ((QuasariaHQLComboBox)(comboBoxCelula)).getSelectedItemKey());
            Session s = null;
            Connection c = null;
            try {
                s = HibernateUtil.getSessionFactory().openSession();
                c = s.connection();
                parameters.put("REPORT_CONNECTION", c);
                parameters.put("tema", Configuracao.getTema());
                JasperPrint jasperPrint = null;
                // The selected radio button picks ReportGeralRede, ReportGeralNacao or
                // ReportGeralCelula. The ButtonGroup keeps exactly one selected, and all three
                // receive the same map.
                if (radioButtonRede.isSelected()) {
                    jasperPrint = JasperFillManager.fillReport(getClass().getClassLoader().getResourceAsStream("relatorios/ReportGeralRede.jasper"), parameters);
                } else if (radioButtonNacao.isSelected()) {
                    jasperPrint = JasperFillManager.fillReport(getClass().getClassLoader().getResourceAsStream("relatorios/ReportGeralNacao.jasper"), parameters);
                } else if (radioButtonCelula.isSelected()) {
                    jasperPrint = JasperFillManager.fillReport(getClass().getClassLoader().getResourceAsStream("relatorios/ReportGeralCelula.jasper"), parameters);
                }
                // The viewer dialog is owned by a new, never-shown JFrame. That frame is disposed
                // once the dialog closes.
                JDialog viewer = new JDialog(new JFrame(), "Resumo Geral", true);
                viewer.setLocationRelativeTo(null);
                // The JasperViewer frame is not shown itself. Its content pane is moved into the
                // modal dialog, sized to this dialog's parent and placed at the top-left corner.
                JasperViewer jrViewer = new JasperViewer(jasperPrint, true);
                jrViewer.setExtendedState(Frame.MAXIMIZED_BOTH);
                jrViewer.toFront();
                jrViewer.setZoomRatio((float)0.8);
                viewer.setSize(this.getParent().getSize());
                viewer.getContentPane().add(jrViewer.getContentPane());
                viewer.setLocation(0, 0);
                // Blocks until the user closes the report, so the disposals below and the session
                // close in finally run only afterwards.
                viewer.setVisible(true);
                viewer.getOwner().dispose();
                jrViewer.dispose();
            } catch (Exception e) {
                System.out.println(e.getMessage());
                javax.swing.JOptionPane.showMessageDialog(this.getParent(), "Erro ao gerar o relatório.", "Erro", javax.swing.JOptionPane.ERROR_MESSAGE);
                return;
            } finally {
                if (s != null) {
                    s.close();
                }
            }
            // Set once the data checks pass and the report is shown. okAction never hides the
            // dialog, so it stays open for another report.
            modalResult = true;
        }
    }

    /**
     * Only hides the dialog. It is not disposed and modalResult keeps its value, so the caller can
     * still read it.
     */
    private void cancelAction () {
        setVisible(false);
    }
    private javax.swing.ButtonGroup buttonGroup;
    protected javax.swing.JButton buttonCancelar;
    protected javax.swing.JButton buttonOK;
    private javax.swing.JComboBox comboBoxAno;
    private javax.swing.JComboBox comboBoxCelula;
    private javax.swing.JComboBox comboBoxMes;
    private javax.swing.JComboBox comboBoxNacao;
    private javax.swing.JComboBox comboBoxRede;
    private javax.swing.JLabel labelAno;
    private javax.swing.JLabel labelCelula;
    private javax.swing.JLabel labelMes;
    private javax.swing.JLabel labelRede;
    private javax.swing.JLabel labelRede1;
    private javax.swing.JPanel panelButtons;
    private javax.swing.JPanel panelFiltro;
    private javax.swing.JRadioButton radioButtonCelula;
    private javax.swing.JRadioButton radioButtonNacao;
    private javax.swing.JRadioButton radioButtonRede;
    /**
     * modalResult defaults to false and is set again in the constructor. inserting is raised only
     * during setup's year load.
     */
    private boolean modalResult, inserting = false;
}
