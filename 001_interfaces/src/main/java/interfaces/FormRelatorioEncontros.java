/*
 * Shows a modal dialog where the user picks a year, and a month unless the annual option is
 * chosen, then has Relatorio build a monthly or annual report of encontro records. The constructor
 * builds the widgets first, then setup fills the year combo from the database and preselects the
 * latest year. The two radio buttons turn the month combo on and off, and clear it when the annual
 * report is chosen. OK runs verificaDados before calling the matching Relatorio method, while
 * Cancel only hides the dialog.
 */
package interfaces;

import com.quasaria.combobox.QuasariaComboBox;

import controles.Relatorio;

import entidades.DBSession;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class FormRelatorioEncontros extends JDialog {
    
    protected JButton buttonCancelar;
    private ButtonGroup buttonGroup;
    protected JButton buttonOK;
    /**
     * Holds the Integer years loaded by setup; okAction casts the selected item straight to
     * Integer, so only Integer values may be added here.
     */
    private JComboBox comboBoxAno;
    /**
     * Months are listed in calendar order because okAction turns the selected position, not the
     * text, into the month number.
     */
    private JComboBox comboBoxMes;
    private JLabel labelAno;
    private JLabel labelMes;
    private JPanel panelButtons;
    private JRadioButton radioButtonAnual;
    private JRadioButton radioButtonMensal;

    /**
     * The true argument makes the dialog modal. setup must run after initComponents because it
     * fills comboBoxAno, which initComponents creates.
     */
    public FormRelatorioEncontros(Frame parent) {
        super(parent, true);
        initComponents();
        this.setup();
        this.modalResult = false;
    }

    private boolean modalResult;

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        buttonGroup = new ButtonGroup();
        panelButtons = new JPanel();
        buttonOK = new JButton();
        buttonCancelar = new JButton();
        labelMes = new JLabel();
        labelAno = new JLabel();
        // The year combo must be a QuasariaComboBox because setup casts it to call addElements.
        comboBoxMes = new QuasariaComboBox();
        // Created as a QuasariaComboBox so that setup can cast it and call addElements.
        comboBoxAno = new QuasariaComboBox();
        radioButtonAnual = new JRadioButton();
        radioButtonMensal = new JRadioButton();

        // Closing the window disposes the dialog, whereas Cancel only hides it.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Relatório Mensal");
        setResizable(false);
        panelButtons.setLayout(new FlowLayout(FlowLayout.CENTER, 20, 0));

        buttonOK.setFont(new Font("Tahoma", Font.BOLD, 11));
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

        comboBoxMes.setModel(new DefaultComboBoxModel<String>(new String[] { "Janeiro", "Fevereiro", "Março", "Abril", "Maio", "Junho", "Julho", "Agosto", "Setembro", "Outubro", "Novembro", "Dezembro" }));

        buttonGroup.add(radioButtonAnual);
        radioButtonAnual.setText("Relatório Anual");
        // A ChangeListener fires on every change to the button model, such as arming or rollover,
        // not only on selection. The handler reads isSelected each time, so repeated calls leave
        // the combo in the same state.
        radioButtonAnual.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                radioButtonAnualStateChanged(evt);
            }
        });

        buttonGroup.add(radioButtonMensal);
        // Monthly is the default, so the month combo starts enabled and a month must be picked
        // before OK passes validation.
        radioButtonMensal.setSelected(true);
        radioButtonMensal.setText("Relatório Mensal");
        radioButtonMensal.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                radioButtonMensalStateChanged(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(Alignment.LEADING)
                        .addComponent(panelButtons, GroupLayout.DEFAULT_SIZE, 331, Short.MAX_VALUE)
                        .addGroup(layout.createSequentialGroup()
                            .addGroup(layout.createParallelGroup(Alignment.TRAILING, false)
                                .addComponent(radioButtonAnual, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addGroup(Alignment.LEADING, layout.createSequentialGroup()
                                    .addComponent(labelAno)
                                    .addPreferredGap(ComponentPlacement.UNRELATED)
                                    .addComponent(comboBoxAno, GroupLayout.PREFERRED_SIZE, 98, GroupLayout.PREFERRED_SIZE)))
                            .addPreferredGap(ComponentPlacement.UNRELATED)
                            .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                .addGroup(layout.createSequentialGroup()
                                    .addComponent(labelMes, GroupLayout.PREFERRED_SIZE, 34, GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(ComponentPlacement.RELATED)
                                    .addComponent(comboBoxMes, 0, 126, Short.MAX_VALUE))
                                .addComponent(radioButtonMensal, GroupLayout.DEFAULT_SIZE, 172, Short.MAX_VALUE))))
                    .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                            .addComponent(comboBoxAno, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(labelAno))
                        .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                            .addComponent(labelMes)
                            .addComponent(comboBoxMes, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(radioButtonAnual)
                        .addComponent(radioButtonMensal))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(panelButtons, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Centers the fixed 363 by 133 window. On a 1920 by 1080 screen, x = (1920 - 363) / 2 =
        // 778 and y = (1080 - 133) / 2 = 473.
        setBounds((screenSize.width-363)/2, (screenSize.height-133)/2, 363, 133);
    }//GEN-END:initComponents

    private void buttonOKActionPerformed(ActionEvent evt) {//GEN-FIRST:event_buttonOKActionPerformed
        okAction();
    }//GEN-LAST:event_buttonOKActionPerformed

    private void buttonCancelarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_buttonCancelarActionPerformed
        cancelAction();
    }//GEN-LAST:event_buttonCancelarActionPerformed

    private void radioButtonAnualStateChanged(ChangeEvent evt) {//GEN-FIRST:event_radioButtonAnualStateChanged
        if (radioButtonAnual.isSelected()) {
            comboBoxMes.setEnabled(false);
            // Clearing the selection leaves the month index at -1. If the user switches back to
            // monthly, a month has to be chosen again or verificaDados rejects the form.
            comboBoxMes.setSelectedItem(null);
        } else {
            comboBoxMes.setEnabled(true);
        }
    }//GEN-LAST:event_radioButtonAnualStateChanged

    private void radioButtonMensalStateChanged(ChangeEvent evt) {//GEN-FIRST:event_radioButtonMensalStateChanged
        if (radioButtonMensal.isSelected()) {
            comboBoxMes.setEnabled(true);
        } else {
            comboBoxMes.setEnabled(false);
            comboBoxMes.setSelectedItem(null);
        }
    }//GEN-LAST:event_radioButtonMensalStateChanged

    private boolean verificaDados() {
        // The month is checked before the year, so at most one error message is shown per OK
        // press. The month check applies only in monthly mode, because annual mode leaves the
        // month combo empty on purpose.
        if (this.radioButtonMensal.isSelected() && this.comboBoxMes.getSelectedItem() == null) {
            JOptionPane.showMessageDialog(this.getParent(), "Selecione um mês.", "Erro", JOptionPane.ERROR_MESSAGE);
            return false;
        } else if (this.comboBoxAno.getSelectedIndex() < 0) {
            JOptionPane.showMessageDialog(this.getParent(), "Selecione um ano.", "Erro", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    public boolean getModalResult() {
        return this.modalResult;
    }

    /**
     * Public, so it can be called again to reload the years, since removeAllItems drops the old
     * entries before the new ones are added.
     */
    public void setup() {
        ArrayList<Integer> anoList = null;
        this.inserting = true;
                    // Combo de Anos.
            anoList = (ArrayList<Integer>)DBSession.sqlGet("select distinct cast(extract(year from data_inicio) as integer) as ano from icp.encontro order by ano;");
            comboBoxAno.removeAllItems();
            ((QuasariaComboBox)comboBoxAno).addElements(anoList);
            // Because the list is ascending, the last index is the most recent year. For years
            // 2019, 2020 and 2021, the index is 3 - 1 = 2, which selects 2021. With no rows the
            // index is -1, which leaves the combo with no selection.
            comboBoxAno.setSelectedIndex(comboBoxAno.getItemCount() - 1);
        }

    private void okAction() {
        if (verificaDados()) {
            Integer ano = (Integer) comboBoxAno.getSelectedItem();
            // Converts the zero-based position to a month number: Janeiro at index 0 gives 1 and
            // Dezembro at index 11 gives 12. In annual mode the index is -1, giving 0, but that
            // value is never passed on.
            Integer mes = comboBoxMes.getSelectedIndex() + 1;
            if (radioButtonMensal.isSelected()) {
                // The owner is the Frame given to the constructor. The dialog stays open after the
                // report call, so several reports can be requested in a row.
                Relatorio.relatorioEncontroMensal((Frame) this.getOwner(), mes, ano);
            } else {
                Relatorio.relatorioEncontroAnual((Frame) this.getOwner(), ano);
            }
        }
    }

    private void cancelAction() {
        // Hiding a modal dialog makes its setVisible(true) call return to the caller, and the
        // dialog stays available to be shown again.
        this.setVisible(false);
    }

   private boolean inserting = false;
}
