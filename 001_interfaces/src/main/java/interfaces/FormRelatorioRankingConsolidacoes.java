package interfaces;

import com.quasaria.combobox.QuasariaComboBox;

import entidades.Celula;
import entidades.DBSession;
import entidades.HibernateUtil;

import icp.Acesso;
import icp.Configuracao;
import icp.QuasariaHQLComboBox;

import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.view.JasperViewer;

import org.hibernate.Session;

/**
 * Modal filter dialog for the ranking of consolidations by leader. Rede and nação narrow the
 * consolidations, the year and month (of data_visita) give the period.
 */
public class FormRelatorioRankingConsolidacoes extends javax.swing.JDialog {

    /**
     * Modal dialog. setup runs after the combos exist, and modalResult starts false.
     */
    public FormRelatorioRankingConsolidacoes(java.awt.Frame parent) {
        super(parent, true);
        initComponents();
        setup();
        modalResult = false;
    }

    private void initComponents() {
        panelButtons = new javax.swing.JPanel();
        buttonOK = new javax.swing.JButton();
        buttonCancelar = new javax.swing.JButton();
        panelFiltro = new javax.swing.JPanel();
        labelRede = new javax.swing.JLabel();
        labelNacao = new javax.swing.JLabel();
        // Lists the active redes, sorted by raw_text of the name. Its selected key is later read
        // as the Integer cod_rede.
        comboBoxRede = new QuasariaHQLComboBox("select r.cod_rede, c.nome from icp.rede r join icp.celula c on (c.cod_celula=r.cod_rede) where icp.is_ativa(c.cod_celula) order by raw_text(c.nome) ", "Rede", "codCelula");
        // The nação query has a $cod_rede$ placeholder that starts as null. updateNacoes replaces
        // it with the selected rede's key.
        comboBoxNacao = new QuasariaHQLComboBox("select n.cod_nacao, l.nome || ' - ' || c.nome as nome from icp.nacao n join icp.celula c on (c.cod_celula=n.cod_nacao) join filadelfia.pessoa l on (l.cod_pessoa=c.cod_lider) where cod_super=$cod_rede$ and icp.is_ativa(c.cod_celula) order by raw_text(l.nome || ' - ' || c.nome) ", new Object[][]{{"$cod_rede$", null}}, "Nacao", "codCelula");
        labelAno = new javax.swing.JLabel();
        comboBoxAno = new QuasariaComboBox();
        labelMes = new javax.swing.JLabel();
        comboBoxMes = new QuasariaComboBox();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Ranking de Consolida\u00e7\u00f5es");
        setResizable(false);

        panelButtons.setLayout(new java.awt.FlowLayout(FlowLayout.CENTER, 20, 0));

        buttonOK.setFont(new java.awt.Font("Tahoma", 1, 11));
        buttonOK.setIcon(new javax.swing.ImageIcon(getClass().getResource("/interfaces/resources/ok-icon.png")));
        buttonOK.setText("OK");
        buttonOK.setPreferredSize(new java.awt.Dimension(95, 23));
        buttonOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonOKActionPerformed(evt);
            }
        });
        panelButtons.add(buttonOK);

        buttonCancelar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/interfaces/resources/fechar-icon.png")));
        buttonCancelar.setText("Cancelar");
        buttonCancelar.setPreferredSize(new java.awt.Dimension(115, 23));
        buttonCancelar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonCancelarActionPerformed(evt);
            }
        });
        panelButtons.add(buttonCancelar);

        panelFiltro.setBorder(javax.swing.BorderFactory.createTitledBorder("Filtro"));

        labelRede.setText("Rede:");

        labelNacao.setText("Na\u00e7\u00e3o:");

        // Reacts to a rede change by reloading the nação choices, unless inserting is set.
        comboBoxRede.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                comboBoxRedeItemStateChanged(evt);
            }
        });

        labelAno.setText("Ano:");

        // Reacts to a year change by turning the month list on or off.
        comboBoxAno.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                comboBoxAnoItemStateChanged(evt);
            }
        });

        labelMes.setText("M\u00eas:");

        // The index is sent as the month number, so the order must be the calendar's.
        comboBoxMes.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] { "Todos", "Janeiro", "Fevereiro", "Mar\u00e7o", "Abril", "Maio", "Junho", "Julho", "Agosto", "Setembro", "Outubro", "Novembro", "Dezembro" }));

        javax.swing.GroupLayout panelFiltroLayout = new javax.swing.GroupLayout(panelFiltro);
        panelFiltro.setLayout(panelFiltroLayout);
        panelFiltroLayout.setHorizontalGroup(
            panelFiltroLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelFiltroLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(panelFiltroLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(labelRede, javax.swing.GroupLayout.PREFERRED_SIZE, 50, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(labelNacao, javax.swing.GroupLayout.PREFERRED_SIZE, 50, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(labelAno, javax.swing.GroupLayout.PREFERRED_SIZE, 50, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(labelMes, javax.swing.GroupLayout.PREFERRED_SIZE, 50, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelFiltroLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(comboBoxRede, 0, 266, Short.MAX_VALUE)
                    .addComponent(comboBoxNacao, 0, 266, Short.MAX_VALUE)
                    .addComponent(comboBoxAno, 0, 266, Short.MAX_VALUE)
                    .addComponent(comboBoxMes, 0, 266, Short.MAX_VALUE))
                .addContainerGap())
        );
        panelFiltroLayout.setVerticalGroup(
            panelFiltroLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelFiltroLayout.createSequentialGroup()
                .addGroup(panelFiltroLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelRede)
                    .addComponent(comboBoxRede, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelFiltroLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelNacao)
                    .addComponent(comboBoxNacao, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelFiltroLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelAno)
                    .addComponent(comboBoxAno, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelFiltroLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelMes)
                    .addComponent(comboBoxMes, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(panelFiltro, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(panelButtons, javax.swing.GroupLayout.DEFAULT_SIZE, 348, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(panelFiltro, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(panelButtons, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        // Centers a 380x215 window on the screen.
        setBounds((screenSize.width - 380) / 2, (screenSize.height - 215) / 2, 380, 215);
    }

    private void buttonOKActionPerformed(java.awt.event.ActionEvent evt) {
        okAction();
    }

    private void buttonCancelarActionPerformed(java.awt.event.ActionEvent evt) {
        cancelAction();
    }

    private void comboBoxRedeItemStateChanged(java.awt.event.ItemEvent evt) {
        // JComboBox fires a DESELECTED event and then a SELECTED one for each change. Reacting
        // only to SELECTED avoids reloading twice, and inserting skips changes made by setup and
        // updateNacoes.
        if (evt.getStateChange() == ItemEvent.SELECTED && !inserting) {
            updateNacoes();
        }
    }

    private void comboBoxAnoItemStateChanged(java.awt.event.ItemEvent evt) {
        if (evt.getStateChange() == ItemEvent.SELECTED && !inserting) {
            // A month is only chosen inside a year; "Todos" anos puts the month back to "Todos".
            if (comboBoxAno.getSelectedIndex() > 0) {
                comboBoxMes.setEnabled(true);
            } else {
                comboBoxMes.setSelectedIndex(0);
                comboBoxMes.setEnabled(false);
            }
        }
    }

    private boolean verificaDados() {
        // The "Todas" entry added in setup counts as a selection, so this check fails only when
        // nothing is selected at all.
        if (comboBoxRede.getSelectedItem() == null) {
            JOptionPane.showMessageDialog(getParent(), "Selecione uma rede.", "Erro", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (comboBoxAno.getSelectedItem() == null) {
            JOptionPane.showMessageDialog(getParent(), "Selecione um ano.", "Erro", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    public boolean getModalResult() {
        return modalResult;
    }

    public void setup() {
        ArrayList listAno = (ArrayList) DBSession.sqlGet("select distinct cast(extract(year from c.data_visita) as integer) as ano from icp.consolidacao c where c.data_visita is not null order by ano;");

        // With inserting set, filling the combos below does not trigger updateNacoes or the month
        // logic.
        inserting = true;
        comboBoxRede.addItem("Todas");
        comboBoxRede.setSelectedItem("Todas");
        comboBoxAno.addItem("Todos");
        ((QuasariaComboBox) comboBoxAno).addElements(listAno);
        // Starts with all years and all months selected. The month list stays disabled until a
        // specific year is picked.
        comboBoxAno.setSelectedIndex(0);
        comboBoxMes.setSelectedIndex(0);
        comboBoxMes.setEnabled(false);
        inserting = false;
        // Called directly because the rede listener was suppressed while "Todas" was being
        // selected.
        updateNacoes();

        // A user bound to a rede or nação is locked to it; rede first, because it reloads the
        // nações.
        Celula celula = Acesso.getCelulaAcesso();
        // A null celula means the user has no restriction, so both lists stay editable.
        if (celula != null) {
            if (celula.getCodRede() != null) {
                ((QuasariaHQLComboBox) comboBoxRede).setSelectedItemKey(celula.getCodRede());
                // Disabling the combo keeps the user on the rede chosen above.
                comboBoxRede.setEnabled(false);
            }
            if (celula.getCodNacao() != null) {
                ((QuasariaHQLComboBox) comboBoxNacao).setSelectedItemKey(celula.getCodNacao());
                // The nação is likewise fixed, so the report covers only that nação.
                comboBoxNacao.setEnabled(false);
            }
        }
    }

    private void okAction() {
        HashMap parameters = new HashMap();
        // The keys are read before validation and cast to Integer. A null key ends up as a null
        // report parameter.
        Integer codRede = (Integer) ((QuasariaHQLComboBox) comboBoxRede).getSelectedItemKey();
        Integer codNacao = (Integer) ((QuasariaHQLComboBox) comboBoxNacao).getSelectedItemKey();

        if (verificaDados()) {
            parameters.put("cod_rede", codRede);
            parameters.put("cod_nacao", codNacao);
            // The image is looked up only for a specific rede. The Integer key is concatenated
            // straight into the SQL text.
            if (codRede != null) {
                parameters.put("rede_image", DBSession.sqlGetOne("select imagem from icp.rede where cod_rede=" + codRede));
            }
            if (codNacao != null) {
                parameters.put("nacao_image", DBSession.sqlGetOne("select imagem from icp.nacao where cod_nacao=" + codNacao));
            }
            // Index 0 is "Todos" for both, and sends null.
            parameters.put("ano", comboBoxAno.getSelectedIndex() > 0 ? (Integer) comboBoxAno.getSelectedItem() : null);
            parameters.put("mes", comboBoxMes.getSelectedIndex() > 0 ? comboBoxMes.getSelectedIndex() : null);

            Session s = null;
            Connection c = null;
            try {
                // A new session is opened for each report. Its JDBC connection is passed as
                // REPORT_CONNECTION, so the report runs its own queries on that connection.
                s = HibernateUtil.getSessionFactory().openSession();
                c = s.connection();
                parameters.put("REPORT_CONNECTION", c);
                parameters.put("tema", Configuracao.getTema());

                // The compiled report is read from the classpath as a stream and filled with every
                // parameter collected above.
                JasperPrint jasperPrint = JasperFillManager.fillReport(getClass().getClassLoader().getResourceAsStream("relatorios/ReportRankingConsolidacoes.jasper"), parameters);

                // The viewer dialog is owned by a new, never-shown JFrame, and being modal it
                // blocks here until closed.
                JDialog viewer = new JDialog(new JFrame(), "Ranking de Consolida\u00e7\u00f5es", true);
                viewer.setLocationRelativeTo(null);
                // Only the JasperViewer's content pane is used, moved into the dialog below. The
                // JasperViewer frame itself is never shown.
                JasperViewer jrViewer = new JasperViewer(jasperPrint, true);
                jrViewer.setExtendedState(JFrame.MAXIMIZED_BOTH);
                jrViewer.toFront();
                jrViewer.setZoomRatio(0.8F);
                // The viewer takes the size of the parent window and is placed at the top-left
                // corner of the screen.
                viewer.setSize(getParent().getSize());
                viewer.getContentPane().add(jrViewer.getContentPane());
                viewer.setLocation(0, 0);
                // Modal: the session stays open until the viewer is closed.
                viewer.setVisible(true);
                // After the viewer closes, both the temporary owner frame and the JasperViewer
                // frame are disposed.
                viewer.getOwner().dispose();
                jrViewer.dispose();
            } catch (Exception e) {
                System.out.println(e.getMessage());
                JOptionPane.showMessageDialog(getParent(), e.getMessage(), "Erro", JOptionPane.ERROR_MESSAGE);
                return;
            } finally {
                // s is still null if openSession itself threw, so there is nothing to close in
                // that case.
                if (s != null) {
                    s.close();
                }
            }
            // OK does not hide this dialog, so the user can run the report again with other
            // filters. Only Cancel or the title bar closes it.
            modalResult = true;
        }
    }

    private void cancelAction() {
        // Hides the dialog. modalResult stays as it was, which is true only if a report was shown
        // earlier.
        setVisible(false);
    }

    /**
     * Points the nação query at the current rede and adds "Todas" as the default.
     */
    private void updateNacoes() {
        // inserting stays set while the nação combo is repopulated, so no listener reacts to these
        // changes.
        inserting = true;
        ((QuasariaHQLComboBox) comboBoxNacao).setParameter("$cod_rede$", ((QuasariaHQLComboBox) comboBoxRede).getSelectedItemKey());
        // Adding and selecting "Todas" gives the nação an unrestricted default after each rede
        // change.
        comboBoxNacao.addItem("Todas");
        comboBoxNacao.setSelectedItem("Todas");
        inserting = false;
    }

    protected javax.swing.JButton buttonCancelar;
    protected javax.swing.JButton buttonOK;
    private javax.swing.JComboBox comboBoxAno;
    private javax.swing.JComboBox comboBoxMes;
    private javax.swing.JComboBox comboBoxNacao;
    private javax.swing.JComboBox comboBoxRede;
    private javax.swing.JLabel labelAno;
    private javax.swing.JLabel labelMes;
    private javax.swing.JLabel labelNacao;
    private javax.swing.JLabel labelRede;
    private javax.swing.JPanel panelButtons;
    private javax.swing.JPanel panelFiltro;
    private boolean modalResult;
    /**
     * Shared guard between setup, updateNacoes and the item listeners. It is true only during
     * changes the code makes itself.
     */
    private boolean inserting = false;
}
