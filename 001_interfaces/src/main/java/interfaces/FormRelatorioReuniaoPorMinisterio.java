/*
 * Collects a ministério, a month and a year, fills a compiled JasperReports report with them and
 * shows the result in a modal viewer. The constructor builds the widgets, then setup loads the
 * years that have meetings into the year box. Pressing OK runs okAction, which checks the three
 * selections with verificaDados and opens a Hibernate session whose JDBC connection the report
 * queries through. It then blocks in the viewer until the report is closed, and only after that
 * closes the session. The form stays open after a report, so several can be produced in one visit;
 * only Cancel hides it.
 */
package interfaces;

import com.quasaria.combobox.QuasariaComboBox;

import entidades.Celula;
import entidades.DBSession;
import entidades.HibernateUtil;

import icp.Acesso;
import icp.Configuracao;
import icp.QuasariaSQLComboBox;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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
 * Modal dialog that collects a ministério, a month and a year, then fills and shows the report of
 * the meetings of the cells whose leaders serve in that ministério (icp.pessoa_ministerio).
 */
public class FormRelatorioReuniaoPorMinisterio extends JDialog {

    // Variables declaration
    protected JButton buttonCancelar;
    protected JButton buttonOK;
    private JComboBox comboBoxAno;
    private JComboBox comboBoxMes;
    private JComboBox comboBoxMinisterio;
    private JLabel labelAno;
    private JLabel labelMes;
    private JLabel labelMinisterio;
    private JPanel panelButtons;
    /**
     * Set to true by okAction after a report has been shown, and nothing sets it back. Cancel or
     * the close box leave it false when no report was made.
     */
    private boolean modalResult;

    // End of variables declaration

    public FormRelatorioReuniaoPorMinisterio(java.awt.Frame parent) {
        // Modal, so the caller's setVisible(true) blocks until Cancel hides the dialog or it is
        // closed.
        super(parent, true);
        initComponents();
        setup();
        modalResult = false;
    }

    private void initComponents() {
        panelButtons = new JPanel();
        buttonOK = new JButton();
        buttonCancelar = new JButton();
        labelMes = new JLabel();
        labelAno = new JLabel();
        comboBoxMes = new QuasariaComboBox();
        comboBoxAno = new QuasariaComboBox();
        labelMinisterio = new JLabel();
        // The query returns cod_ministerio and nome, ordered by name; okAction passes this box's
        // getSelectedItemKey as the cod_ministerio report parameter.
        comboBoxMinisterio = new QuasariaSQLComboBox("select cod_ministerio,nome from icp.ministerio order by nome");

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Reuniões por Ministério");
        setResizable(false);

        // Centers the buttons with 20 pixels between them and no vertical gap.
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

        labelAno.setText("Ano:");

        // Month names in calendar order, so the selected index plus one is the month number that
        // okAction sends (Janeiro at index 0 gives 1, Dezembro at index 11 gives 12).
        comboBoxMes.setModel(new DefaultComboBoxModel(new String[] { "Janeiro", "Fevereiro", "Março", "Abril", "Maio", "Junho", "Julho", "Agosto", "Setembro", "Outubro", "Novembro", "Dezembro" }));

        labelMinisterio.setText("Ministério:");

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                            .addComponent(labelMinisterio)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(comboBoxMinisterio, 0, 260, Short.MAX_VALUE))
                        .addGroup(layout.createSequentialGroup()
                            .addComponent(labelMes, GroupLayout.PREFERRED_SIZE, 34, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(comboBoxMes, 0, 147, Short.MAX_VALUE)
                            .addPreferredGap(ComponentPlacement.UNRELATED)
                            .addComponent(labelAno)
                            .addPreferredGap(ComponentPlacement.UNRELATED)
                            .addComponent(comboBoxAno, GroupLayout.PREFERRED_SIZE, 98, GroupLayout.PREFERRED_SIZE))
                        .addComponent(panelButtons, GroupLayout.DEFAULT_SIZE, 326, Short.MAX_VALUE))
                    .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(labelMinisterio)
                        .addComponent(comboBoxMinisterio, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(comboBoxAno, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(labelMes)
                        .addComponent(comboBoxMes, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(labelAno))
                    .addPreferredGap(ComponentPlacement.RELATED, 20, Short.MAX_VALUE)
                    .addComponent(panelButtons, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap())
        );
        java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        // Centers a fixed 354 by 150 window. On a 1366 by 768 screen it lands at x = (1366-354)/2
        // = 506 and y = (768-150)/2 = 309.
        setBounds((screenSize.width-354)/2, (screenSize.height-150)/2, 354, 150);
    }

    private void buttonOKActionPerformed(ActionEvent evt) {
        okAction();
    }

    private void buttonCancelarActionPerformed(ActionEvent evt) {
        cancelAction();
    }

    private boolean verificaDados() {
        // An index below zero means nothing is selected. The checks run in screen order and stop
        // at the first empty box, so one click shows at most one message.
        if (this.comboBoxMinisterio.getSelectedIndex() < 0) {
            JOptionPane.showMessageDialog(this.getParent(), "Selecione um ministério.", "Erro", JOptionPane.ERROR_MESSAGE);
            return false;
        }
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

    public boolean getModalResult() {
        return modalResult;
    }

    public void setup() {
        // Years with meetings, ascending; the most recent one is selected. With none, OK stops at
        // "Selecione um ano.".
        ArrayList<Integer> anoList = (ArrayList<Integer>) DBSession.sqlGet("select distinct cast(extract(year from data) as integer) as ano from icp.reuniao order by ano;");
        ((QuasariaComboBox) comboBoxAno).addElements(anoList);
        // Index count-1 picks the last, newest year. With an empty list this is -1, which leaves
        // no year selected.
        comboBoxAno.setSelectedIndex(this.comboBoxAno.getItemCount() - 1);
    }

    /**
     * Validates, builds the report parameters, fills the compiled report and shows it in a modal
     * viewer. Any exception is printed and reported to the user.
     */
    private void okAction() {
        // A fresh map on each click; the keys put below are the parameter names the report reads.
        HashMap<String, Object> parameters = new HashMap();
        // Read before validation. It is null when the user is not tied to a cell, and cod_celula
        // is then left out of the map.
        Celula celula = Acesso.getCelulaAcesso();

        if (verificaDados()) {
            Session s = null;
            Connection c = null;
            try {
                // The session is closed in the finally block whether filling succeeds or fails,
                // and only after the viewer has been dismissed.
                s = HibernateUtil.getSessionFactory().openSession();
                c = s.connection();

                // REPORT_CONNECTION is Jasper's built-in parameter, so the report runs its own
                // queries over this session's connection.
                parameters.put("REPORT_CONNECTION", c);
                parameters.put("cod_ministerio", ((QuasariaSQLComboBox) this.comboBoxMinisterio).getSelectedItemKey());
                // A user tied to a cell sees only the meetings of the cells under it.
                if (celula != null) {
                    parameters.put("cod_celula", celula.getCodCelula());
                }
                parameters.put("mes", this.comboBoxMes.getSelectedIndex() + 1);
                // The year goes in as the Integer loaded in setup, not as its index.
                parameters.put("ano", this.comboBoxAno.getSelectedItem());
                parameters.put("tema", Configuracao.getTema());

                // Loads the compiled report from the class path. A missing resource or a failed
                // fill ends in the catch below.
                JasperPrint jasperPrint = JasperFillManager.fillReport(getClass().getClassLoader().getResourceAsStream("relatorios/ReportReunioesPorMinisterio.jasper"), parameters);

                // A modal dialog owned by a new, never-shown JFrame, so setVisible below blocks
                // until the user closes the report.
                JDialog viewer = new JDialog(new JFrame(), "Reuniões por Ministério", true);
                viewer.setLocationRelativeTo(null);
                JasperViewer jrViewer = new JasperViewer(jasperPrint, true);
                jrViewer.setExtendedState(jrViewer.MAXIMIZED_BOTH);
                jrViewer.toFront();
                jrViewer.setZoomRatio((float) 0.8);
                // Takes the size of the frame that owns this form; setLocation below then moves it
                // to the screen's top-left corner, replacing the centering done above.
                viewer.setSize(this.getParent().getSize());
                // Only the viewer frame's content pane is reused, inside the modal dialog; the
                // JasperViewer frame itself is never made visible.
                viewer.getContentPane().add(jrViewer.getContentPane());
                viewer.setLocation(0, 0);
                viewer.setVisible(true);
                // Runs once the user has closed the report: the viewer frame, the dialog and its
                // throwaway owner frame are all disposed.
                jrViewer.dispose();
                viewer.dispose();
                viewer.getOwner().dispose();

            } catch (Exception e) {
                // Only the message is printed, so an exception without one prints null.
                System.out.println(e.getMessage());
                JOptionPane.showMessageDialog(this.getParent(), "Erro ao gerar o relatório.", "Erro", JOptionPane.ERROR_MESSAGE);
                // Leaves before modalResult is set, so a failed report does not change it.
                return;
            } finally {
                if (s != null) {
                    s.close();
                }
            }

            // Reached only when the report was filled and shown without an exception.
            modalResult = true;
        }
    }

    private void cancelAction() {
        // Hides without disposing, so the caller can still read getModalResult.
        this.setVisible(false);
    }
}
