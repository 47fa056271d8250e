/*
 * Callers construct the dialog and may pass existing keys through setReuniao and setOferta, or fix
 * the cell with setCelula, before showing it. After it hides, they read getModalResult to learn
 * whether anything was saved. The constructor runs initComponents, then setup narrows the cell
 * list to the user's access scope. OK runs verificaDados, then salvar, which compares the typed
 * cell and date with the keys held in reuniaoPK and ofertaPK to decide what to delete before it
 * writes both rows through DBSession. A failed check shows one message and keeps the dialog open
 * with its fields intact.
 */
package interfaces;

import com.quasaria.formattedtextfield.QuasariaDateField;
import com.quasaria.formattedtextfield.QuasariaMoneyField;
import com.quasaria.formattedtextfield.QuasariaNumberField;
import com.quasaria.formattedtextfield.QuasariaTimeField;

import entidades.DBSession;
import entidades.Oferta;
import entidades.OfertaPK;
import entidades.Reuniao;
import entidades.ReuniaoPK;

import icp.Acesso;
import icp.QuasariaSQLComboBox;

import java.util.Date;

import javax.swing.JOptionPane;

/**
 * Modal dialog that registers or edits the meeting of a cell on a date (icp.reuniao) and its
 * offering (icp.oferta). Both share the key cell + date. The offering is always saved, with 0 when
 * none was typed, because the main screen lists only dates that have an offering.
 */
public class FormReuniao extends javax.swing.JDialog {

    public FormReuniao(java.awt.Frame parent) {
        // Modal, so the caller's setVisible(true) blocks until OK saves or the dialog is cancelled
        // or closed.
        super(parent, true);
        initComponents();
        // Must follow initComponents, which creates the cell box that setup configures.
        setup();
        modalResult = false;
    }

    private void initComponents() {
        panelButtons = new javax.swing.JPanel();
        buttonOK = new javax.swing.JButton();
        buttonCancelar = new javax.swing.JButton();
        labelCelula = new javax.swing.JLabel();
        // Active cells shown as in the main screen's tree. $cod_acesso$ limits them to the user's
        // access cell, its nação or its rede; null lists them all.
        comboBoxCelula = new QuasariaSQLComboBox("select c.cod_celula, c.nome || ' - ' || l.nome as nome from icp.celula c "
                + "join filadelfia.pessoa l on (l.cod_pessoa=c.cod_lider) "
                + "join icp.celula_nacao_rede cnr on (cnr.cod_celula=c.cod_celula) "
                + "where icp.is_ativa(c.cod_celula) "
                + "and ($cod_acesso$ is null or $cod_acesso$ in (c.cod_celula, cnr.cod_rede, cnr.cod_nacao)) "
                + "order by raw_text(c.nome)", new Object[][]{{"$cod_acesso$", null}});
        labelData = new javax.swing.JLabel();
        // Date field with '/' separators; verificaDados and salvar read its value as a
        // java.util.Date.
        formattedTextFieldData = new QuasariaDateField('/');
        labelInicio = new javax.swing.JLabel();
        // verificaDados never checks the start and end times; salvar copies whatever value these
        // fields hold.
        formattedTextFieldInicio = new QuasariaTimeField(':');
        labelTermino = new javax.swing.JLabel();
        formattedTextFieldTermino = new QuasariaTimeField(':');
        labelPresentes = new javax.swing.JLabel();
        // Number fields whose values are cast to Integer; verificaDados requires each of the three
        // counts to be present and not negative.
        formattedTextFieldPresentes = new QuasariaNumberField();
        labelAusentes = new javax.swing.JLabel();
        formattedTextFieldAusentes = new QuasariaNumberField();
        labelVisitantes = new javax.swing.JLabel();
        formattedTextFieldVisitantes = new QuasariaNumberField();
        labelOferta = new javax.swing.JLabel();
        // Money field whose value is cast to Double. It may stay empty, and salvar then stores
        // 0.0.
        formattedTextFieldOferta = new QuasariaMoneyField();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Cadastro de Reunião");
        setResizable(false);

        panelButtons.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 20, 0));

        buttonOK.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        buttonOK.setIcon(new javax.swing.ImageIcon(getClass().getResource("/interfaces/resources/ok-icon.png"))); // NOI18N
        buttonOK.setText("OK");
        buttonOK.setPreferredSize(new java.awt.Dimension(95, 23));
        buttonOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonOKActionPerformed(evt);
            }
        });
        panelButtons.add(buttonOK);

        buttonCancelar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/interfaces/resources/fechar-icon.png"))); // NOI18N
        buttonCancelar.setText("Cancelar");
        buttonCancelar.setPreferredSize(new java.awt.Dimension(115, 23));
        buttonCancelar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonCancelarActionPerformed(evt);
            }
        });
        panelButtons.add(buttonCancelar);

        labelCelula.setText("Célula:");

        labelData.setText("Data:");

        // The mask's separators with spaces in place of digits show an empty date.
        formattedTextFieldData.setText("  /  /    ");

        labelInicio.setText("Início:");

        formattedTextFieldInicio.setText("  :  ");

        labelTermino.setText("Término:");

        formattedTextFieldTermino.setText("  :  ");

        labelPresentes.setText("Presentes:");

        labelAusentes.setText("Ausentes:");

        labelVisitantes.setText("Visitantes:");

        labelOferta.setText("Oferta:");

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(panelButtons, javax.swing.GroupLayout.DEFAULT_SIZE, 313, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                            .addComponent(labelCelula, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(labelData, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(labelInicio, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(labelPresentes, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(labelVisitantes, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(comboBoxCelula, 0, 250, Short.MAX_VALUE)
                            .addComponent(formattedTextFieldData, javax.swing.GroupLayout.PREFERRED_SIZE, 78, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addGroup(layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(formattedTextFieldInicio, javax.swing.GroupLayout.DEFAULT_SIZE, 78, Short.MAX_VALUE)
                                    .addComponent(formattedTextFieldPresentes, javax.swing.GroupLayout.DEFAULT_SIZE, 78, Short.MAX_VALUE)
                                    .addComponent(formattedTextFieldVisitantes, javax.swing.GroupLayout.DEFAULT_SIZE, 78, Short.MAX_VALUE))
                                .addGap(18, 18, 18)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                    .addComponent(labelTermino, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(labelAusentes, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(labelOferta, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(formattedTextFieldTermino, javax.swing.GroupLayout.DEFAULT_SIZE, 78, Short.MAX_VALUE)
                                    .addComponent(formattedTextFieldAusentes, javax.swing.GroupLayout.DEFAULT_SIZE, 78, Short.MAX_VALUE)
                                    .addComponent(formattedTextFieldOferta, javax.swing.GroupLayout.DEFAULT_SIZE, 78, Short.MAX_VALUE))))))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelCelula)
                    .addComponent(comboBoxCelula, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelData)
                    .addComponent(formattedTextFieldData, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelInicio)
                    .addComponent(formattedTextFieldInicio, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(labelTermino)
                    .addComponent(formattedTextFieldTermino, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelPresentes)
                    .addComponent(formattedTextFieldPresentes, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(labelAusentes)
                    .addComponent(formattedTextFieldAusentes, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelVisitantes)
                    .addComponent(formattedTextFieldVisitantes, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(labelOferta)
                    .addComponent(formattedTextFieldOferta, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(panelButtons, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        // Centers a fixed 345 by 245 window. On a 1280 by 1024 screen it lands at x = 935/2 = 467
        // and y = 779/2 = 389 (integer division).
        setBounds((screenSize.width-345)/2, (screenSize.height-245)/2, 345, 245);
    }

    private void buttonOKActionPerformed(java.awt.event.ActionEvent evt) {
        okAction();
    }

    private void buttonCancelarActionPerformed(java.awt.event.ActionEvent evt) {
        cancelAction();
    }

    protected javax.swing.JButton buttonCancelar;
    protected javax.swing.JButton buttonOK;
    private javax.swing.JComboBox comboBoxCelula;
    private javax.swing.JFormattedTextField formattedTextFieldAusentes;
    private javax.swing.JFormattedTextField formattedTextFieldData;
    private javax.swing.JFormattedTextField formattedTextFieldInicio;
    private javax.swing.JFormattedTextField formattedTextFieldOferta;
    private javax.swing.JFormattedTextField formattedTextFieldPresentes;
    private javax.swing.JFormattedTextField formattedTextFieldTermino;
    private javax.swing.JFormattedTextField formattedTextFieldVisitantes;
    private javax.swing.JLabel labelAusentes;
    private javax.swing.JLabel labelCelula;
    private javax.swing.JLabel labelData;
    private javax.swing.JLabel labelInicio;
    private javax.swing.JLabel labelOferta;
    private javax.swing.JLabel labelPresentes;
    private javax.swing.JLabel labelTermino;
    private javax.swing.JLabel labelVisitantes;
    private javax.swing.JPanel panelButtons;

    /**
     * Set only by okAction after salvar. Cancel and the close box leave it false, telling the
     * caller that nothing was written.
     */
    private boolean modalResult;
    /**
     * Keys of the meeting and offering being edited; null for a new one. Either may be null alone
     * (a date with an offering and no meeting).
     */
    private ReuniaoPK reuniaoPK = null;
    private OfertaPK ofertaPK = null;

    private boolean verificaDados() {
        // Null when no cell is selected, which the first check catches before the key is used.
        Integer codCelula = (Integer) ((QuasariaSQLComboBox) comboBoxCelula).getSelectedItemKey();
        Date data = (Date) formattedTextFieldData.getValue();

        if (codCelula == null) {
            JOptionPane.showMessageDialog(getParent(), "Selecione a célula.", "Erro", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (data == null) {
            JOptionPane.showMessageDialog(getParent(), "Digite a data da reunião.", "Erro", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // Zero passes for each count; only a missing or negative value stops the save.
        if (formattedTextFieldPresentes.getValue() == null || (Integer) formattedTextFieldPresentes.getValue() < 0) {
            JOptionPane.showMessageDialog(getParent(), "Digite o número de discípulos presentes.", "Erro", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (formattedTextFieldAusentes.getValue() == null || (Integer) formattedTextFieldAusentes.getValue() < 0) {
            JOptionPane.showMessageDialog(getParent(), "Digite o número de discípulos ausentes.", "Erro", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (formattedTextFieldVisitantes.getValue() == null || (Integer) formattedTextFieldVisitantes.getValue() < 0) {
            JOptionPane.showMessageDialog(getParent(), "Digite o número de visitantes.", "Erro", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // Unlike the counts, an empty offering passes; only a negative amount is refused, and 0 is
        // allowed.
        if (formattedTextFieldOferta.getValue() != null && (Double) formattedTextFieldOferta.getValue() < 0) {
            JOptionPane.showMessageDialog(getParent(), "O valor da oferta deve ser um valor positivo.", "Erro", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // A new key (a new meeting, or a changed date) must not hit another meeting of the cell.
        if (!new OfertaPK(codCelula, data).equals(ofertaPK) && !new ReuniaoPK(codCelula, data).equals(reuniaoPK)
                && (!DBSession.get("from Oferta where ofertaPK.codCelula=:c and ofertaPK.data=:d", new Object[][]{{"c", codCelula}, {"d", data}}).isEmpty()
                || !DBSession.get("from Reuniao where reuniaoPK.codCelula=:c and reuniaoPK.data=:d", new Object[][]{{"c", codCelula}, {"d", data}}).isEmpty())) {
            // Example: while editing cell 5's meeting of day 3 (both original keys are cell 5, day
            // 3), moving it to day 10 makes both comparisons differ, so the two queries run. If
            // cell 5 already has a meeting or an offering on day 10, this message shows. Keeping
            // day 3 matches the original key and skips the queries, so the row being edited never
            // counts as a clash.
            JOptionPane.showMessageDialog(getParent(), "Já existe uma reunião desta célula nesta data.", "Erro", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    public boolean getModalResult() {
        return modalResult;
    }

    public void setup() {
        // A user tied to a cell gets its code here; other users keep the null given at
        // construction.
        if (Acesso.getCelulaAcesso() != null) {
            ((QuasariaSQLComboBox) comboBoxCelula).setParameter("$cod_acesso$", Acesso.getCelulaAcesso().getCodCelula());
        }
    }

    private void okAction() {
        // When a check fails, the dialog stays open with the user's input so it can be corrected.
        if (verificaDados()) {
            salvar();
            // Set only after salvar returns, so an exception thrown while saving skips both this
            // and the hide.
            modalResult = true;
            setVisible(false);
        }
    }

    private void cancelAction() {
        // Hides without saving; modalResult keeps its value, which is false unless OK has already
        // saved.
        setVisible(false);
    }

    /**
     * The key is the id, so a changed date deletes the old rows before the new ones are saved.
     */
    private void salvar() {
        // The same cell and date that verificaDados has just accepted, read again from the
        // widgets.
        Integer codCelula = (Integer) ((QuasariaSQLComboBox) comboBoxCelula).getSelectedItemKey();
        Date data = (Date) formattedTextFieldData.getValue();

        // Example: with an original key of cell 5, day 3 and the date now day 10, the day-3
        // meeting is fetched and deleted before the day-10 one is saved. With an unchanged key,
        // nothing is deleted here.
        if (reuniaoPK != null && !reuniaoPK.equals(new ReuniaoPK(codCelula, data))) {
            DBSession.delete(DBSession.getOne("from Reuniao where reuniaoPK=:reuniaoPK", new Object[][]{{"reuniaoPK", reuniaoPK}}));
        }
        // Checked apart from the meeting because either original key may be null; a null key means
        // there is no old offering to remove.
        if (ofertaPK != null && !ofertaPK.equals(new OfertaPK(codCelula, data))) {
            DBSession.delete(DBSession.getOne("from Oferta where ofertaPK=:ofertaPK", new Object[][]{{"ofertaPK", ofertaPK}}));
        }

        // Built fresh from the form, so every column comes from the fields, including start and
        // end times that may be empty.
        Reuniao reuniao = new Reuniao(codCelula, data);
        reuniao.setInicio((Date) formattedTextFieldInicio.getValue());
        reuniao.setTermino((Date) formattedTextFieldTermino.getValue());
        reuniao.setDiscipulosPresentes((Integer) formattedTextFieldPresentes.getValue());
        reuniao.setDiscipulosAusentes((Integer) formattedTextFieldAusentes.getValue());
        reuniao.setVisitantes((Integer) formattedTextFieldVisitantes.getValue());
        // Both rows are written on each OK, even when only one existed before, so saving a date
        // that had only an offering also creates its meeting.
        DBSession.save(reuniao);

        Oferta oferta = new Oferta(codCelula, data);
        oferta.setValor(formattedTextFieldOferta.getValue() == null ? 0.0 : (Double) formattedTextFieldOferta.getValue());
        DBSession.save(oferta);
    }

    /**
     * Call before showing the dialog: the meeting is registered for this cell, which can no longer
     * be changed.
     */
    public void setCelula(Integer codCelula) {
        ((QuasariaSQLComboBox) comboBoxCelula).setSelectedItemKey(codCelula);
        // Disabled so the cell stays as given, while the date and the other fields remain
        // editable.
        comboBoxCelula.setEnabled(false);
    }

    /**
     * Call before showing the dialog. A null key leaves the meeting fields empty.
     */
    public void setReuniao(ReuniaoPK reuniaoPK) {
        // Kept even when null; verificaDados and salvar then treat the meeting as new and delete
        // nothing.
        this.reuniaoPK = reuniaoPK;

        if (reuniaoPK != null) {
            Reuniao reuniao = (Reuniao) DBSession.getOne("from Reuniao where reuniaoPK=:reuniaoPK", new Object[][]{{"reuniaoPK", reuniaoPK}});
            // Loading an existing meeting also locks its cell through setCelula.
            setCelula(reuniaoPK.getCodCelula());
            // The date comes from the key. If it is later changed in the field, salvar deletes the
            // row under the old key and writes one under the new key.
            formattedTextFieldData.setValue(reuniaoPK.getData());
            formattedTextFieldInicio.setValue(reuniao.getInicio());
            formattedTextFieldTermino.setValue(reuniao.getTermino());
            formattedTextFieldPresentes.setValue(reuniao.getDiscipulosPresentes());
            formattedTextFieldAusentes.setValue(reuniao.getDiscipulosAusentes());
            formattedTextFieldVisitantes.setValue(reuniao.getVisitantes());
        }
    }

    /**
     * Call before showing the dialog. A null key leaves the offering empty.
     */
    public void setOferta(OfertaPK ofertaPK) {
        // Kept even when null, so salvar has no old offering to delete.
        this.ofertaPK = ofertaPK;

        if (ofertaPK != null) {
            Oferta oferta = (Oferta) DBSession.getOne("from Oferta where ofertaPK=:ofertaPK", new Object[][]{{"ofertaPK", ofertaPK}});
            setCelula(ofertaPK.getCodCelula());
            // Sets the same date field as setReuniao; when both are called, the one called last
            // decides what the field shows.
            formattedTextFieldData.setValue(ofertaPK.getData());
            // A stored 0 shows as 0, since the row is written even when no offering was typed.
            formattedTextFieldOferta.setValue(oferta.getValor());
        }
    }
}
