/*
 * Shows a modal filter dialog for the consolidation report and, on OK, fills the compiled Jasper
 * file ReportConsolidacao and displays it. The Rede, Nação and Líder combos cascade: choosing a
 * Rede re-parameterises the Nação query, and a Rede or Nação change rebuilds the Líder query. The
 * inserting flag mutes those listeners while items are added from code. setup runs after
 * initComponents to add the "Todas" entries and, when Acesso reports an access cell, to select and
 * lock that cell's Rede and Nação. okAction turns the selections into a report parameter map and
 * fills the report on a connection taken from a Hibernate session.
 */
package interfaces;

import com.quasaria.combobox.QuasariaComboBox;
import com.toedter.calendar.JDateChooser;

import entidades.Celula;
import entidades.DBSession;
import entidades.HibernateUtil;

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
import java.text.SimpleDateFormat;
import java.util.Date;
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
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.view.JasperViewer;

import org.hibernate.Session;

public class FormRelatorioConsolidacao extends JDialog {
    protected JButton buttonCancelar;
    private ButtonGroup buttonGroupAgrupar;
    protected JButton buttonOK;
    private JComboBox comboBoxEntregue;
    private JComboBox comboBoxLider;
    private JComboBox comboBoxNacao;
    private JComboBox comboBoxRede;
    private JComboBox comboBoxSituacao;
    private JDateChooser dateChooserFim;
    private JDateChooser dateChooserInicio;
    private JLabel labelE;
    private JLabel labelEntre;
    private JLabel labelEntrega;
    private JLabel labelLider;
    private JLabel labelNacao;
    private JLabel labelRede;
    private JLabel labelSituacao;
    private JPanel panelButtons;
    private JPanel panelFiltrar;
    /**
     * Starts false in the constructor and is set to true by okAction only after the report fill
     * and the viewer dialog both finish without an exception; getModalResult exposes it to the
     * caller.
     */
    private boolean modalResult;
    /**
     * Guard read by all three item listeners: while true, SELECTED events are ignored. This lets
     * setup, updateNacoes and updateLideres add or select items without the listeners re-entering
     * the cascade.
     */
    private boolean inserting;

    /**
     * setup must run after initComponents because it adds items to, and selects keys in, combos
     * that initComponents creates. The dialog is modal because of the true passed to the JDialog
     * constructor.
     */
    @SuppressWarnings("OverridableMethodCallInConstructor")
    public FormRelatorioConsolidacao(java.awt.Frame parent) {
        super(parent, true);
        initComponents();
        setup();
        modalResult = false;
    }

    /**
     * Builds every widget, wires the listeners and lays out the filter panel and button row. The
     * three cascading combos are given SQL text plus what look like entity and key names; the
     * Líder query set here is later replaced by updateLideres.
     */
    private void initComponents() {
        buttonGroupAgrupar = new ButtonGroup();
        panelButtons = new JPanel();
        buttonOK = new JButton();
        buttonCancelar = new JButton();
        panelFiltrar = new JPanel();
        labelRede = new JLabel();
        labelNacao = new JLabel();
        // Lists only redes whose cell passes icp.is_ativa. Each rede row is joined to the celula
        // with the same code so the cell name can serve as the label.
        comboBoxRede = new QuasariaHQLComboBox("select r.cod_rede, c.nome from icp.rede r join icp.celula c on (c.cod_celula=r.cod_rede) "
                                            + "where icp.is_ativa(c.cod_celula) order by raw_text(c.nome) ", "Rede", "codCelula");
        // $cod_rede$ is a placeholder that updateNacoes fills with the selected Rede key through
        // setParameter. Labels read "leader name - cell name", and the ordering uses that same
        // combined text.
        comboBoxNacao = new QuasariaHQLComboBox("select n.cod_nacao, l.nome || ' - ' || c.nome as nome from icp.nacao n join icp.celula c on (c.cod_celula=n.cod_nacao) "
                                             + "join filadelfia.pessoa l on (l.cod_pessoa=c.cod_lider) where cod_super=$cod_rede$ and icp.is_ativa(c.cod_celula) "
                                             + "order by raw_text(l.nome || ' - ' || c.nome) ", new Object [][] {{"$cod_rede$", null}}, "Nacao", "codCelula");
        labelSituacao = new JLabel();
        comboBoxSituacao = new QuasariaComboBox();
        labelLider = new JLabel();
        // Initial leader list, unfiltered by rede or nação; setup's call to updateLideres swaps it
        // for a query built from the current selections.
        comboBoxLider = new QuasariaHQLComboBox("select p.cod_pessoa, p.nome from filadelfia.pessoa p join icp.celula c on " +
                "(c.cod_lider=p.cod_pessoa and icp.is_ativa(c.cod_celula)) "
                + "join icp.celula_nacao_rede cnr on (cnr.cod_celula=c.cod_celula) order by raw_text(p.nome)", "Pessoa", "codPessoa");
        labelEntrega = new JLabel();
        // Delivery-situation choices; the combo stays disabled until the Situação combo selects
        // "Entregue".
        comboBoxEntregue = new QuasariaHQLComboBox("select cod_situacao_cons, nome from icp.situacao_cons order by raw_text(nome) ", "SituacaoCons", "codSituacaoCons");
        labelEntre = new JLabel();
        // Both date pickers use a dd/MM/yyyy pattern with an input mask whose blanks show as
        // underscores; okAction formats the picked dates back with the same pattern.
        dateChooserInicio = new JDateChooser("dd/MM/yyyy", "##/##/####", '_');
        labelE = new JLabel();
        dateChooserFim = new JDateChooser("dd/MM/yyyy", "##/##/####", '_');

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Relatório de Consolidações");
        setResizable(false);

        panelButtons.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 0));

        buttonOK.setFont(new Font("Tahoma", 1, 11));
        buttonOK.setIcon(new ImageIcon(getClass().getResource("/interfaces/resources/ok-icon.png")));
        buttonOK.setText("OK");
        buttonOK.setPreferredSize(new Dimension(95, 23));
        buttonOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                buttonOKActionPerformed(evt);
            }
        });
        panelButtons.add(buttonOK);

        buttonCancelar.setIcon(new ImageIcon(getClass().getResource("/interfaces/resources/fechar-icon.png")));
        buttonCancelar.setText("Cancelar");
        buttonCancelar.setPreferredSize(new Dimension(115, 23));
        buttonCancelar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                buttonCancelarActionPerformed(evt);
            }
        });
        panelButtons.add(buttonCancelar);

        panelFiltrar.setBorder(BorderFactory.createTitledBorder("Filtro"));

        labelRede.setText("Rede:");

        labelNacao.setText("Nação:");

        comboBoxRede.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                comboBoxRedeItemStateChanged(evt);
            }
        });

        comboBoxNacao.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                comboBoxNacaoItemStateChanged(evt);
            }
        });

        labelSituacao.setText("Situação:");

        // Index 0, "Todas", means no filter: okAction sends a null situacao for it and the
        // selected text for any other entry.
        comboBoxSituacao.setModel(new DefaultComboBoxModel<String>(new String[] { "Todas", "Aguardando entrega", "Atrasado", "Entregue" }));
        comboBoxSituacao.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                comboBoxSituacaoItemStateChanged(evt);
            }
        });

        labelLider.setText("Líder:");

        labelEntrega.setText("Entrega:");
        labelEntrega.setToolTipText("");

        // Disabled at start because "Todas" is the first Situação entry;
        // comboBoxSituacaoItemStateChanged re-enables it only for "Entregue".
        comboBoxEntregue.setEnabled(false);

        labelEntre.setText("Entre:");

        labelE.setText("e");

        GroupLayout panelFiltrarLayout = new GroupLayout(panelFiltrar);
        panelFiltrar.setLayout(panelFiltrarLayout);
        panelFiltrarLayout.setHorizontalGroup(
            panelFiltrarLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(panelFiltrarLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(panelFiltrarLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                    .addComponent(labelEntre, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(labelLider, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(labelEntrega, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(labelSituacao, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(labelNacao, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(labelRede, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelFiltrarLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(comboBoxRede, GroupLayout.Alignment.TRAILING, 0, 299, Short.MAX_VALUE)
                    .addComponent(comboBoxEntregue, 0, 299, Short.MAX_VALUE)
                    .addComponent(comboBoxLider, GroupLayout.Alignment.TRAILING, 0, 299, Short.MAX_VALUE)
                    .addComponent(comboBoxNacao, 0, 299, Short.MAX_VALUE)
                    .addComponent(comboBoxSituacao, GroupLayout.Alignment.TRAILING, 0, 299, Short.MAX_VALUE)
                    .addGroup(panelFiltrarLayout.createSequentialGroup()
                        .addComponent(dateChooserInicio, GroupLayout.PREFERRED_SIZE, 95, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(labelE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(dateChooserFim, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        panelFiltrarLayout.setVerticalGroup(
            panelFiltrarLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(panelFiltrarLayout.createSequentialGroup()
                .addGroup(panelFiltrarLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(labelRede)
                    .addComponent(comboBoxRede, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelFiltrarLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(labelNacao)
                    .addComponent(comboBoxNacao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelFiltrarLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(labelLider)
                    .addComponent(comboBoxLider, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelFiltrarLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(labelSituacao)
                    .addComponent(comboBoxSituacao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelFiltrarLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(labelEntrega)
                    .addComponent(comboBoxEntregue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelFiltrarLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(labelEntre)
                    .addComponent(dateChooserInicio, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(labelE)
                    .addComponent(dateChooserFim, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
        );

        GroupLayout layout = new GroupLayout(this.getContentPane());
        this.getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(panelFiltrar, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(panelButtons, GroupLayout.DEFAULT_SIZE, 398, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(panelFiltrar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(panelButtons, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Centres the fixed 430x287 dialog on the screen. For a 1366x768 screen, x = (1366-430)/2
        // = 468 and y = (768-287)/2 = 240, since integer division drops the half pixel.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        setBounds((screenSize.width-430)/2, (screenSize.height-287)/2, 430, 287);
    }

    private void buttonOKActionPerformed(ActionEvent evt) {
        okAction();
    }

    private void buttonCancelarActionPerformed(ActionEvent evt) {
        cancelAction();
    }

    /**
     * A combo fires DESELECTED for the old item and SELECTED for the new one; reacting only to
     * SELECTED runs updateNacoes once per change.
     */
    private void comboBoxRedeItemStateChanged(java.awt.event.ItemEvent evt) {
        if ((evt.getStateChange() == java.awt.event.ItemEvent.SELECTED) && (!inserting)) {
            updateNacoes();
        }
    }

    /**
     * Any Nação change narrows the leader list, so updateLideres rebuilds its query.
     */
    private void comboBoxNacaoItemStateChanged(java.awt.event.ItemEvent evt) {
        if ((evt.getStateChange() == java.awt.event.ItemEvent.SELECTED) && (!inserting)) {
            updateLideres();
        }
    }

    /**
     * Both branches reset the delivery combo to "Todas", so a hidden earlier choice does not
     * linger when Situação moves away from "Entregue" and back.
     */
    private void comboBoxSituacaoItemStateChanged(java.awt.event.ItemEvent evt) {
        if ((evt.getStateChange() == java.awt.event.ItemEvent.SELECTED) && (!inserting)) {
            if (evt.getItem().toString().equals("Entregue")) {
                comboBoxEntregue.setEnabled(true);
                comboBoxEntregue.setSelectedItem("Todas");
            } else {
                comboBoxEntregue.setEnabled(false);
                comboBoxEntregue.setSelectedItem("Todas");
            }
        }
    }
    
    private boolean verificaDados() {
        boolean result;
        
        result = true;
        
        return result;
    }

    public boolean getModalResult() {
        return modalResult;
    }

    /**
     * Public and called from the constructor. The "Todas" entries are added with inserting set, so
     * selecting them does not trigger the cascade; updateLideres is then called once by hand to
     * build the leader query.
     */
    public void setup() {
        inserting = true;
        comboBoxRede.addItem("Todas");
        comboBoxRede.setSelectedItem("Todas");
        comboBoxNacao.addItem("Todas");
        comboBoxRede.setSelectedItem("Todas");
        comboBoxEntregue.addItem("Todas");
        comboBoxEntregue.setSelectedItem("Todas");
        inserting = false;
        updateLideres();

        // inserting is already false here, so any item event raised by these key selections
        // reaches the listeners and refreshes the dependent combos. Disabling each combo
        // afterwards keeps a user tied to an access cell from changing its Rede or Nação.
        if (Acesso.getCelulaAcesso() != null) {
            Celula celula = Acesso.getCelulaAcesso();
            if (celula.getCodRede() != null) {
                ((QuasariaHQLComboBox) comboBoxRede).setSelectedItemKey(celula.getCodRede());
                comboBoxRede.setEnabled(false);
            }
            if (celula.getCodNacao() != null) {
                ((QuasariaHQLComboBox) comboBoxNacao).setSelectedItemKey(celula.getCodNacao());
                comboBoxNacao.setEnabled(false);
            }
        }
    }

    @SuppressWarnings("ConvertToStringSwitch")
    private void okAction() {
        // Reads every filter first and then builds the parameter map inside a session that the
        // finally block closes on every path. Any exception shows an error dialog and returns
        // early, which leaves modalResult unchanged.
        JasperPrint jasperPrint;
        // Raw HashMap passed as the report parameters; a key left absent and a key mapped to null
        // both reach the report as no value.
        HashMap parameters = new HashMap();
        Integer codRede = (Integer) ((QuasariaHQLComboBox) comboBoxRede).getSelectedItemKey();
        Integer codNacao = (Integer) ((QuasariaHQLComboBox) comboBoxNacao).getSelectedItemKey();
        Integer codLider = (Integer) ((QuasariaHQLComboBox) comboBoxLider).getSelectedItemKey();
        Integer codSituacaoCons = (Integer) ((QuasariaHQLComboBox) comboBoxEntregue).getSelectedItemKey();
        Date inicio = dateChooserInicio.getDate();
        Date fim = dateChooserFim.getDate();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

        if (verificaDados()) {
            Session s = null;
            Connection c = null;
            try {
                s = HibernateUtil.getSessionFactory().openSession();
                c = s.connection();
                // REPORT_CONNECTION is the JasperReports built-in parameter through which the
                // report's own queries obtain their JDBC connection.
                parameters.put("REPORT_CONNECTION", c);
                // Images for the access cell's rede and nação are set first; the explicit
                // selections below overwrite the same keys. For example, an access cell in rede 3
                // with rede 7 selected in the combo ends with the rede 7 image.
                if (Acesso.getCelulaAcesso() != null) {
                    Celula celula = Acesso.getCelulaAcesso();
                    if (celula.getCodRede() != null) {
                        parameters.put("rede_image", DBSession.sqlGetOne(
                                "select imagem from icp.rede where cod_rede=" + celula.getCodRede()));
                    }
                    if (celula.getCodNacao() != null) {
                        parameters.put("nacao_image", DBSession.sqlGetOne(
                                "select imagem from icp.nacao where cod_nacao=" + celula.getCodNacao()));
                    }
                }
                if (codRede != null) {
                    parameters.put("cod_rede", codRede);
                    parameters.put("rede_image", DBSession.sqlGetOne(
                            "select imagem from icp.rede where cod_rede=" + codRede));
                }
                if (codNacao != null) {
                    parameters.put("cod_nacao", codNacao);
                    parameters.put("nacao_image", DBSession.sqlGetOne(
                            "select imagem from icp.nacao where cod_nacao=" + codNacao));
                }
                if (codLider != null) {
                    parameters.put("cod_lider", codLider);
                }
                // getSelectedIndex is 0 for "Todas", so only a real choice such as "Atrasado" is
                // passed on as its display text.
                if (comboBoxSituacao.getSelectedIndex() > 0) {
                    parameters.put("situacao", comboBoxSituacao.getSelectedItem());
                } else {
                    parameters.put("situacao", null);
                }
                // Dates go to the report as dd/MM/yyyy strings rather than Date objects; an empty
                // picker sends null.
                if (inicio != null) {
                    parameters.put("inicio", dateFormat.format(inicio));
                } else {
                    parameters.put("inicio", null);
                }
                if (fim != null) {
                    parameters.put("fim", dateFormat.format(fim));
                } else {
                    parameters.put("fim", null);
                }
                parameters.put("tema", Configuracao.getTema());
                // Put even when the delivery combo is disabled; it then carries the key of its
                // current selection, which the Situação listener resets to "Todas".
                parameters.put("cod_situacao_cons", codSituacaoCons);
                // Lets the report limit itself to the user's access cell when one is set; without
                // an access cell the key is simply absent.
                if (Acesso.getCelulaAcesso() != null) {
                    parameters.put("cod_celula_acesso", Acesso.getCelulaAcesso().getCodCelula());
                }
                // The compiled report is loaded from the classpath at
                // relatorios/ReportConsolidacao.jasper.
                jasperPrint = JasperFillManager.fillReport(
                    this.getClass().getClassLoader().getResourceAsStream("relatorios/ReportConsolidacao.jasper"), parameters);
                // The modal dialog gets a fresh, never-shown JFrame as its owner, so it does not
                // depend on this dialog's window.
                final JDialog viewer = new JDialog(new JFrame(), "Relatório de Consolidações", true);
                viewer.setLocationRelativeTo(null);
                JasperViewer jrViewer = new JasperViewer(jasperPrint, true);
                jrViewer.setExtendedState(JFrame.MAXIMIZED_BOTH);
                jrViewer.toFront();
                jrViewer.setZoomRatio(0.8f);
                // The viewer takes the parent frame's size and is placed at the screen origin
                // rather than centred.
                viewer.setSize(getParent().getSize());
                // the viewer's content is shown inside a modal dialog
                viewer.getContentPane().add(jrViewer.getContentPane());
                viewer.setLocation(0, 0);
                // Because the dialog is modal, this call blocks until the user closes the report.
                // Only then are the throwaway owner frame and the JasperViewer disposed.
                viewer.setVisible(true);
                viewer.getOwner().dispose();
                jrViewer.dispose();
            } catch (Exception e) {
                // The exception goes to standard output and its message is shown to the user over
                // the parent window.
                System.out.println(e);
                javax.swing.JOptionPane.showMessageDialog(getParent(), "Erro ao gerar o relatório: " + e.getMessage(), "Erro", javax.swing.JOptionPane.ERROR_MESSAGE);
                return;
            } finally {
                // s stays null when openSession itself fails, and the check skips close in that
                // case.
                if (s != null) {
                    s.close();
                }
            }
            // modalResult becomes true once the report has been shown.
            modalResult = true;
        }
    }

    private void cancelAction() {
        setVisible(false);
    }
    
    /**
     * Sets the Rede key as the $cod_rede$ value of the Nação query, adds and selects "Todas" while
     * muted, then rebuilds leaders. A null Rede key is passed through unchanged.
     */
    private void updateNacoes() {
        inserting = true;
        ((QuasariaHQLComboBox) comboBoxNacao).setParameter("$cod_rede$", ((QuasariaHQLComboBox) comboBoxRede).getSelectedItemKey());
        comboBoxNacao.addItem("Todas");
        comboBoxNacao.setSelectedItem("Todas");
        // inserting is cleared before updateLideres, which sets and clears it again itself.
        inserting = false;
        updateLideres();
    }
    
    private void updateLideres() {
        inserting = true;
        Integer codNacao = ((Integer) ((QuasariaHQLComboBox) comboBoxNacao).getSelectedItemKey());
        Integer codRede = ((Integer) ((QuasariaHQLComboBox) comboBoxRede).getSelectedItemKey());
        // When both a Rede key and an access cell are present, the sub-cell condition is joined
        // with "and". When only an access cell is present, it opens the where clause itself.
        Celula acesso = Acesso.getCelulaAcesso();
        ((QuasariaHQLComboBox) comboBoxLider).setSqlBusca("select p.cod_pessoa, p.nome from filadelfia.pessoa p join icp.celula c on "
                + "(c.cod_lider=p.cod_pessoa and icp.is_ativa(c.cod_celula)) join icp.celula_nacao_rede cnr "
                + "on (cnr.cod_celula=c.cod_celula) " + ((codRede != null) ? "where cnr.cod_rede=" + codRede + " " : "")
                + ((codNacao != null) ? "and cnr.cod_nacao=" + codNacao + " " : "")
                + ((codRede != null && acesso != null) ? "and c.cod_celula in " + "(select * from icp.get_sub_celulas(" + acesso.getCodCelula() + ")) "
                : (acesso != null) ? "where c.cod_celula in "
                + "(select * from icp.get_sub_celulas(" + acesso.getCodCelula() + ")) " : "") + "order by raw_text(p.nome)");
        ((QuasariaHQLComboBox) comboBoxLider).updateItems();
        comboBoxLider.addItem("Todos");
        comboBoxLider.setSelectedItem("Todos");
        inserting = false;
    }
}
