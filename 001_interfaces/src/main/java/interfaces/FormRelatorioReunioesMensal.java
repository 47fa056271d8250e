/*
 * Shows a modal dialog where the user picks a month, a year and a rede, nação and célula scope,
 * then fills the ReportReunioesMensal Jasper report with those choices and shows it in a modal
 * viewer. The constructor builds the widgets and then runs setup, which chains the three HQL
 * combos so that choosing a rede narrows the nações and células, and choosing a nação narrows the
 * células. The flag inserting is shared by updateNacoes, updateCelulas, setup and the two item
 * listeners; it stops changes made by code from starting the cascade again. okAction validates
 * through verificaDados, opens a Hibernate session for the report connection and sets modalResult
 * only after the viewer has been closed.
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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.LayoutStyle.ComponentPlacement;

import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.view.JasperViewer;

import org.hibernate.Session;

/**
 * Modal filter dialog for the monthly meetings report; callers check getModalResult after it
 * closes to learn whether a report was shown.
 */
public class FormRelatorioReunioesMensal extends JDialog {

    // Variables declaration
    protected JButton buttonCancelar;
    protected JButton buttonOK;
    private JComboBox comboBoxAno;
    private JComboBox comboBoxCelula;
    private JComboBox comboBoxMes;
    private JComboBox comboBoxNacao;
    private JComboBox comboBoxRede;
    private JLabel labelAno;
    private JLabel labelCelula;
    private JLabel labelMes;
    private JLabel labelNacao;
    private JLabel labelRede;
    private JPanel panelButtons;
    /**
     * False until okAction finishes showing a report; a failed fill or Cancelar leaves it false.
     */
    private boolean modalResult;

    // End of variables declaration

    public FormRelatorioReunioesMensal(java.awt.Frame parent) {
        super(parent, true);
        initComponents();
        // setup runs after initComponents because it selects items in combos that only exist once
        // initComponents has created them.
        setup();
        modalResult = false;
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        panelButtons = new JPanel();
        buttonOK = new JButton();
        buttonCancelar = new JButton();
        labelMes = new JLabel();
        labelAno = new JLabel();
        comboBoxMes = new QuasariaComboBox();
        comboBoxAno = new QuasariaComboBox();
        labelRede = new JLabel();
        // Lists active redes by code and name; the rede code is the value that updateNacoes passes
        // on as $cod_rede$ to the two combos below.
        comboBoxRede = new QuasariaHQLComboBox("select r.cod_rede, c.nome from icp.rede r join icp.celula c on (c.cod_celula=r.cod_rede) where icp.is_ativa(c.cod_celula) order by raw_text(c.nome) ", "Rede", "codCelula");
        labelNacao = new JLabel();
        // The $cod_rede$ placeholder starts as null and is set in updateNacoes, so nações only
        // list children (cod_super) of the chosen rede.
        comboBoxNacao = new QuasariaHQLComboBox("select n.cod_nacao, l.nome || ' - ' || c.nome as nome from icp.nacao n join icp.celula c on (c.cod_celula=n.cod_nacao) join filadelfia.pessoa l on (l.cod_pessoa=c.cod_lider) where cod_super=$cod_rede$ and icp.is_ativa(c.cod_celula) order by raw_text(l.nome || ' - ' || c.nome) ", new Object[][] {{"$cod_rede$", null}}, "Nacao", "codCelula");
        labelCelula = new JLabel();
        // With $cod_nacao$ null the "is null" branch matches, so every active célula of the rede
        // is listed; once a nação key is set, only that nação's células remain.
        comboBoxCelula = new QuasariaHQLComboBox("select c.cod_celula, c.nome from icp.celula c join icp.celula_nacao_rede cnr on (cnr.cod_celula=c.cod_celula) where ($cod_nacao$ is null or cnr.cod_nacao=$cod_nacao$) and cnr.cod_rede=$cod_rede$ and icp.is_ativa(c.cod_celula) order by raw_text(c.nome) ", new Object[][] {{"$cod_rede$", null}, {"$cod_nacao$", null}}, "Celula", "codCelula");

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Relatório Mensal");
        setResizable(false);

        panelButtons.setLayout(new FlowLayout(FlowLayout.CENTER, 20, 0));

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

        labelMes.setText("Mês:");
        labelMes.setToolTipText("");

        labelAno.setText("Ano:");

        comboBoxMes.setModel(new DefaultComboBoxModel(new String[] { "Janeiro", "Fevereiro", "Março", "Abril", "Maio", "Junho", "Julho", "Agosto", "Setembro", "Outubro", "Novembro", "Dezembro" }));

        labelRede.setText("Rede:");

        comboBoxRede.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                comboBoxRedeItemStateChanged(evt);
            }
        });

        labelNacao.setText("Nação:");

        comboBoxNacao.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                comboBoxNacaoItemStateChanged(evt);
            }
        });

        labelCelula.setText("Célula:");

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                            .addComponent(labelMes, GroupLayout.PREFERRED_SIZE, 34, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(comboBoxMes, 0, 147, Short.MAX_VALUE)
                            .addPreferredGap(ComponentPlacement.UNRELATED)
                            .addComponent(labelAno)
                            .addPreferredGap(ComponentPlacement.UNRELATED)
                            .addComponent(comboBoxAno, GroupLayout.PREFERRED_SIZE, 98, GroupLayout.PREFERRED_SIZE))
                        .addComponent(panelButtons, GroupLayout.DEFAULT_SIZE, 326, Short.MAX_VALUE)
                        .addGroup(layout.createSequentialGroup()
                            .addGroup(layout.createParallelGroup(Alignment.LEADING, false)
                                .addComponent(labelCelula)
                                .addComponent(labelNacao)
                                .addComponent(labelRede))
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                .addComponent(comboBoxNacao, 0, 288, Short.MAX_VALUE)
                                .addComponent(comboBoxRede, 0, 288, Short.MAX_VALUE)
                                .addComponent(comboBoxCelula, 0, 288, Short.MAX_VALUE))))
                    .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(comboBoxAno, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(labelMes)
                        .addComponent(comboBoxMes, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(labelAno))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(labelRede)
                        .addComponent(comboBoxRede, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(labelNacao)
                        .addComponent(comboBoxNacao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(labelCelula)
                        .addComponent(comboBoxCelula, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(ComponentPlacement.RELATED, 30, Short.MAX_VALUE)
                    .addComponent(panelButtons, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap())
        );
        java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        // Centres the fixed 354x207 dialog on screen; on a 1920x1080 screen the origin is
        // ((1920-354)/2, (1080-207)/2) = (783, 436).
        setBounds((screenSize.width-354)/2, (screenSize.height-207)/2, 354, 207);
    }//GEN-END:initComponents

    private void buttonOKActionPerformed(ActionEvent evt) {//GEN-FIRST:event_buttonOKActionPerformed
        okAction();
}//GEN-LAST:event_buttonOKActionPerformed

    private void buttonCancelarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_buttonCancelarActionPerformed
        cancelAction();
    }//GEN-LAST:event_buttonCancelarActionPerformed

    private void comboBoxRedeItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_comboBoxRedeItemStateChanged
        // Only SELECTED events count, since each change also fires a DESELECTED event for the old
        // item; inserting blocks the events that updateNacoes itself causes.
        if (evt.getStateChange() == ItemEvent.SELECTED && !inserting) {
            updateNacoes();
        }
    }//GEN-LAST:event_comboBoxRedeItemStateChanged

    private void comboBoxNacaoItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_comboBoxNacaoItemStateChanged
        // Same guard as the rede listener, so the "Todas" that updateNacoes selects on this combo
        // does not call updateCelulas again.
        if (evt.getStateChange() == ItemEvent.SELECTED && !inserting) {
            updateCelulas();
        }
    }//GEN-LAST:event_comboBoxNacaoItemStateChanged

    /**
     * Shows an error over the parent window and returns false when month or year has no selection,
     * for example when icp.reuniao held no years for setup to load.
     */
    private boolean verificaDados() {
        if (this.comboBoxMes.getSelectedIndex() < 0) {
            JOptionPane.showMessageDialog(this.getParent(), "Selecione um mês.", "Erro", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (this.comboBoxAno.getSelectedIndex() < 0) {
            JOptionPane.showMessageDialog(this.getParent(), "Selecione um ano.", "Erro", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }
    /** Getter for property modalResult.
     * @return Value of property modalResult.
     */
    public boolean getModalResult() {
        return modalResult;
    }

    /**
     * Order matters here: the first rede is chosen and the dependent combos are filled before the
     * year list and the access lock are applied.
     */
    public void setup() {
        ArrayList<Integer> anoList = null;
        // Seta redes, nações, celulas
        this.comboBoxRede.setSelectedIndex(0);
        updateNacoes();
        updateCelulas();
        // Seta anos
        inserting = true;
        anoList = (ArrayList<Integer>) DBSession.sqlGet("select distinct cast(extract(year from data) as integer) as ano from icp.reuniao order by ano;");
        comboBoxAno.removeAllItems();
        ((QuasariaComboBox) comboBoxAno).addElements(anoList);
        // Years come back in ascending order, so the last index is the most recent year; with no
        // rows this index is -1, which clears the selection of a JComboBox.
        comboBoxAno.setSelectedIndex(this.comboBoxAno.getItemCount() - 1);
        inserting = false;
        // Do acesso
        Celula celula = Acesso.getCelulaAcesso();
        if (celula != null) {
            if (celula.getCodRede() != null) {
                ((QuasariaHQLComboBox) this.comboBoxRede).setSelectedItemKey(celula.getCodRede());
                this.comboBoxRede.setEnabled(false);
            }
            if (celula.getCodNacao() != null) {
                ((QuasariaHQLComboBox) this.comboBoxNacao).setSelectedItemKey(celula.getCodNacao());
                this.comboBoxNacao.setEnabled(false);
            }
            // A plain célula is neither a Rede nor a Nacao, so only then is the célula combo fixed
            // to the user's own célula.
            if (!(celula instanceof Rede) && !(celula instanceof Nacao)) {
                this.comboBoxCelula.setSelectedItem(celula);
                this.comboBoxCelula.setEnabled(false);
            }
        }
    }

    private void okAction() {
        // The keys are read before validation; a null key is passed to the report as it is and
        // leaves out that filter level.
        HashMap<String, Object> parameters = new HashMap();
        Integer codRede = (Integer) ((QuasariaHQLComboBox) this.comboBoxRede).getSelectedItemKey();
        Integer codNacao = (Integer) ((QuasariaHQLComboBox) this.comboBoxNacao).getSelectedItemKey();
        Integer codCelula = (Integer) ((QuasariaHQLComboBox) this.comboBoxCelula).getSelectedItemKey();

        // Verifica se esta bem preenchido
        if (verificaDados()) {

            // Parametros
            Session s = null;
            Connection c = null;
            try {
                s = HibernateUtil.getSessionFactory().openSession();
                // The session's JDBC connection feeds the report's SQL through the
                // REPORT_CONNECTION parameter that JasperReports reads; it stays open until the
                // finally block.
                c = s.connection();

                parameters.put("REPORT_CONNECTION", c);
                parameters.put("cod_rede", codRede);
                parameters.put("cod_nacao", codNacao);
                parameters.put("cod_celula", codCelula);
                if (codRede != null) {
                    // The image is looked up only when a rede is chosen, so without one the report
                    // gets no rede_image at all.
                    parameters.put("rede_image", DBSession.sqlGetOne("select imagem from icp.rede where cod_rede=" + codRede));
                }
                if (codNacao != null) {
                    parameters.put("nacao_image", DBSession.sqlGetOne("select imagem from icp.nacao where cod_nacao=" + codNacao));
                }
                // Months are stored by position, so the index is shifted to 1 to 12; for example
                // "Março" at index 2 is sent as mes = 3.
                parameters.put("mes", this.comboBoxMes.getSelectedIndex() + 1);
                parameters.put("ano", this.comboBoxAno.getSelectedItem());
                parameters.put("tema", Configuracao.getTema());

                // Gera jasper
                JasperPrint jasperPrint = JasperFillManager.fillReport(getClass().getClassLoader().getResourceAsStream("relatorios/ReportReunioesMensal.jasper"), parameters);

                // Visualiza
                JDialog viewer = new JDialog(new JFrame(), "Relatório Mensal de Reuniões", true);
                viewer.setLocationRelativeTo(null);
                JasperViewer jrViewer = new JasperViewer(jasperPrint, true);
                jrViewer.setExtendedState(jrViewer.MAXIMIZED_BOTH);
                jrViewer.toFront();
                jrViewer.setZoomRatio((float) 0.8);
                viewer.setSize(this.getParent().getSize());
                // Only the JasperViewer's content pane is moved into the modal dialog; the
                // JasperViewer frame itself is never shown and is only disposed afterwards.
                viewer.getContentPane().add(jrViewer.getContentPane());
                // This replaces the earlier setLocationRelativeTo call; the dialog sits at the
                // screen origin at the same size as the parent window.
                viewer.setLocation(0, 0);
                viewer.setVisible(true);
                viewer.dispose();
                jrViewer.dispose();
                // Also disposes the hidden owner frame created above, so no blank window stays
                // behind after each report.
                viewer.getOwner().dispose();

            } catch (Exception e) {
                System.out.println(e.getMessage());
                JOptionPane.showMessageDialog(getParent(), "Erro ao gerar o relatório: " + e.getMessage(), "Erro", JOptionPane.ERROR_MESSAGE);
                // Returning here skips the modalResult assignment, so a failed fill reads as not
                // done.
                return;
            } finally {
                if (s != null) {
                    // Runs on success and on error, and after the blocking viewer has closed.
                    s.close();
                }
            }

            // Set once the report has been shown.
            modalResult = true;
        }
    }

    private void cancelAction() {
        // Only hides the dialog; modalResult keeps its value and the dialog is not disposed.
        this.setVisible(false);
    }

    /**
     * Passes the chosen rede key to both dependent combos as $cod_rede$, then selects "Todas" in
     * each while inserting is set, so the nação listener does not start updateCelulas.
     */
    private void updateNacoes() {
        inserting = true;
        ((QuasariaHQLComboBox) this.comboBoxNacao).setParameter("$cod_rede$", ((QuasariaHQLComboBox) this.comboBoxRede).getSelectedItemKey());
        ((QuasariaHQLComboBox) this.comboBoxCelula).setParameter("$cod_rede$", ((QuasariaHQLComboBox) this.comboBoxRede).getSelectedItemKey());
        comboBoxNacao.addItem("Todas");
        comboBoxNacao.setSelectedItem("Todas");
        comboBoxCelula.addItem("Todas");
        comboBoxCelula.setSelectedItem("Todas");
        inserting = false;
    }

    /**
     * Passes the chosen nação key as $cod_nacao$ to the célula combo; a null key keeps every
     * célula of the rede, following the null check in that combo's query.
     */
    private void updateCelulas() {
        inserting = true;
        ((QuasariaHQLComboBox) this.comboBoxCelula).setParameter("$cod_nacao$", ((QuasariaHQLComboBox) this.comboBoxNacao).getSelectedItemKey());
        comboBoxCelula.addItem("Todas");
        comboBoxCelula.setSelectedItem("Todas");
        inserting = false;
    }
    /**
     * The initializer runs before the constructor body, so the flag is already false when setup
     * calls the update methods.
     */
    private boolean inserting = false;
}
