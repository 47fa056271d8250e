/*
 * Modal Swing dialog that collects a label-sheet layout (sheet size, label size, row and column
 * spacing, top and left margins, labels per row, description), checks it, and passes it as an
 * Etiqueta to DBSession.save. A caller can prefill the form with setEtiqueta and then show the
 * dialog. Being modal, setVisible(true) blocks until OK or Cancel hides it, and getModalResult
 * then reports whether a save happened. OK runs verificaDados, then salvar, then sets the result
 * and hides; Cancel only hides. The etiqueta field links setEtiqueta to salvar, so a passed-in
 * entity is updated in place and null creates a new one.
 */
package interfaces;

import com.quasaria.formattedtextfield.QuasariaNumberField;

import entidades.DBSession;
import entidades.Etiqueta;

import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.GroupLayout;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;

/**
 * The dialog is hidden rather than disposed by its own buttons, so the caller can read
 * getModalResult after setVisible(true) returns.
 */
public class FormCadastroEtiqueta extends JDialog{

    /**
     * True only after OK passed validation and salvar returned without throwing; it stays false
     * for Cancel, for closing the window, and for failed validation.
     */
    private boolean modalResult;
    /**
     * The entity being edited: whatever setEtiqueta last received, or a new instance made by
     * salvar on the first save when none was given.
     */
    private Etiqueta etiqueta;

        
    public FormCadastroEtiqueta(Frame parent){
        // The true argument makes the dialog modal, which is what lets callers block on
        // setVisible(true) and then inspect the outcome.
        super(parent, true);
        // Components must exist before setup runs, since an override of setup may touch them.
        initComponents();  
        // Public overridable hook called during construction; an override runs before any field
        // initializers of a subclass have executed.
        setup();
        this.modalResult = false;
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        buttonGroup1 = new javax.swing.ButtonGroup();
        panelButtons = new javax.swing.JPanel();
        buttonOK = new javax.swing.JButton();
        buttonCancelar = new javax.swing.JButton();
        labelLarguraFolha = new javax.swing.JLabel();
        // Fields built with the argument 2 are the ones whose values are later cast to Double in
        // verificaDados and salvar.
        formattedTextFieldLarguraFolha = new QuasariaNumberField(2);
        formattedTextFieldAlturaFolha = new QuasariaNumberField(2);
        labelAlturaFolha = new javax.swing.JLabel();
        formattedTextFieldLarguraEtiqueta = new QuasariaNumberField(2);
        labelLarguraEtiqueta = new javax.swing.JLabel();
        labelAlturaEtiqueta = new javax.swing.JLabel();
        formattedTextFieldAlturaEtiqueta = new QuasariaNumberField(2);
        formattedTextFieldEspacoLinha = new QuasariaNumberField(2);
        labelEspacoColuna = new javax.swing.JLabel();
        labelEspacoLinha = new javax.swing.JLabel();
        formattedTextFieldEspacoColunas = new QuasariaNumberField(2);
        labelMargemSuperior = new javax.swing.JLabel();
        formattedTextFieldMargemSuperior = new QuasariaNumberField(2);
        labelMargemEsqerda = new javax.swing.JLabel();
        formattedTextFieldMargemEsquerda = new QuasariaNumberField(2);
        labelEtiquetasLinha = new javax.swing.JLabel();
        // Built without an argument, unlike the measurement fields; its value is cast to Integer
        // wherever it is read.
        formattedTextFieldEtiquetasLinha = new QuasariaNumberField();
        labelDescricao = new javax.swing.JLabel();
        textFieldDescricao = new javax.swing.JTextField();

        // Closing with the window control disposes the dialog, while Cancel only hides it; in both
        // cases modalResult stays false.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Cadastrar Etiqueta");
        setResizable(false);

        // Buttons are centred with a 20-pixel horizontal gap between them and no vertical gap.
        panelButtons.setLayout(new java.awt.FlowLayout(FlowLayout.CENTER, 20, 0));

        buttonOK.setFont(new java.awt.Font("Tahoma", 1, 11));
        buttonOK.setIcon(new javax.swing.ImageIcon(getClass().getResource("/interfaces/resources/ok-icon.png")));
        buttonOK.setText("OK");
        buttonOK.setPreferredSize(new java.awt.Dimension(75, 23));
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

        labelLarguraFolha.setText("Largura da Folha (cm):");
        labelLarguraFolha.setPreferredSize(new java.awt.Dimension(132, 14));

        labelAlturaFolha.setText("Altura da Folha (cm):");
        labelAlturaFolha.setPreferredSize(new java.awt.Dimension(132, 14));

        labelLarguraEtiqueta.setText("Largura da Etiqueta (cm):");
        labelLarguraEtiqueta.setPreferredSize(new java.awt.Dimension(132, 14));

        labelAlturaEtiqueta.setText("Altura da Etiqueta (cm):");
        labelAlturaEtiqueta.setPreferredSize(new java.awt.Dimension(132, 14));

        labelEspacoColuna.setText("Espaço entre Colunas (cm):");

        labelEspacoLinha.setText("Espaço entre Linhas (cm):");
        labelEspacoLinha.setPreferredSize(new java.awt.Dimension(132, 14));

        labelMargemSuperior.setText("Margem Superior (cm):");

        labelMargemEsqerda.setText("Margem Esquerda (cm):");
        labelMargemEsqerda.setPreferredSize(new java.awt.Dimension(132, 14));

        labelEtiquetasLinha.setText("Etiquetas por Linha:");

        labelDescricao.setText("Descrição:");

        // GroupLayout places the description row across the top, then two columns of label/field
        // pairs: sheet width, label width, column spacing and top margin on the left; sheet
        // height, label height, line spacing and left margin on the right. Labels-per-row and the
        // button panel sit below them.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The number fields have a fixed width of 56 pixels. The right-hand labels share a
        // 148-pixel preferred width, so their fields line up vertically.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(labelDescricao)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(textFieldDescricao, GroupLayout.DEFAULT_SIZE, 385, Short.MAX_VALUE)
                        .addGap(26, 26, 26))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(panelButtons, GroupLayout.DEFAULT_SIZE, 472, Short.MAX_VALUE)
                            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                                    .addComponent(labelEtiquetasLinha, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(labelMargemSuperior, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(labelLarguraFolha, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(labelLarguraEtiqueta, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(labelEspacoColuna))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(layout.createSequentialGroup()
                                            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addComponent(formattedTextFieldLarguraFolha, GroupLayout.PREFERRED_SIZE, 56, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(formattedTextFieldLarguraEtiqueta, GroupLayout.PREFERRED_SIZE, 56, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(formattedTextFieldEspacoColunas, GroupLayout.PREFERRED_SIZE, 56, GroupLayout.PREFERRED_SIZE))
                                            .addGap(18, 18, 18)
                                            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addGroup(layout.createSequentialGroup()
                                                    .addComponent(labelEspacoLinha, GroupLayout.DEFAULT_SIZE, 148, Short.MAX_VALUE)
                                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                    .addComponent(formattedTextFieldEspacoLinha, GroupLayout.PREFERRED_SIZE, 56, GroupLayout.PREFERRED_SIZE))
                                                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                                        .addComponent(labelAlturaEtiqueta, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 148, Short.MAX_VALUE)
                                                        .addComponent(labelAlturaFolha, GroupLayout.DEFAULT_SIZE, 148, Short.MAX_VALUE))
                                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(formattedTextFieldAlturaFolha, GroupLayout.PREFERRED_SIZE, 56, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(formattedTextFieldAlturaEtiqueta, GroupLayout.PREFERRED_SIZE, 56, GroupLayout.PREFERRED_SIZE)))))
                                        .addGroup(layout.createSequentialGroup()
                                            .addComponent(formattedTextFieldMargemSuperior, GroupLayout.PREFERRED_SIZE, 56, GroupLayout.PREFERRED_SIZE)
                                            .addGap(18, 18, 18)
                                            .addComponent(labelMargemEsqerda, GroupLayout.DEFAULT_SIZE, 148, Short.MAX_VALUE)
                                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                            .addComponent(formattedTextFieldMargemEsquerda, GroupLayout.PREFERRED_SIZE, 56, GroupLayout.PREFERRED_SIZE)))
                                    .addComponent(formattedTextFieldEtiquetasLinha, GroupLayout.PREFERRED_SIZE, 56, GroupLayout.PREFERRED_SIZE))
                                .addGap(14, 14, 14)))
                        .addContainerGap())))
        );
        // Each row is a BASELINE parallel group, so label text and field text share a baseline.
        // The left and right column stacks run side by side before the margin row.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(labelDescricao)
                    .addComponent(textFieldDescricao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(labelLarguraFolha, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(formattedTextFieldLarguraFolha, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(labelLarguraEtiqueta, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(formattedTextFieldLarguraEtiqueta, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(labelEspacoColuna)
                            .addComponent(formattedTextFieldEspacoColunas, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(labelAlturaFolha, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(formattedTextFieldAlturaFolha, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(labelAlturaEtiqueta, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(formattedTextFieldAlturaEtiqueta, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(labelEspacoLinha, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(formattedTextFieldEspacoLinha, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(labelMargemSuperior)
                    .addComponent(formattedTextFieldMargemSuperior, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(labelMargemEsqerda, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(formattedTextFieldMargemEsquerda, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(labelEtiquetasLinha)
                    .addComponent(formattedTextFieldEtiquetasLinha, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(panelButtons, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        // Centres a fixed 504x237 window on the primary screen; on a 1920x1080 screen x =
        // (1920-504)/2 = 708 and y = (1080-237)/2 = 421 with integer division.
        setBounds((screenSize.width-504)/2, (screenSize.height-237)/2, 504, 237);
    }// </editor-fold>//GEN-END:initComponents

    private void buttonOKActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonOKActionPerformed
        // All OK handling lives in okAction so the generated listener stays a one-line delegate.
        okAction();
        
    }//GEN-LAST:event_buttonOKActionPerformed

    private void buttonCancelarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonCancelarActionPerformed
        // Hides without saving or touching modalResult.
        cancelAction();
    }//GEN-LAST:event_buttonCancelarActionPerformed

    /**
     * Returns true only when every numeric field has a value and the labels of one row fit across
     * the sheet. The first failing check shows an error dialog over the parent and stops there, so
     * the user sees one message at a time. The text description is never checked and may be empty.
     */
    private boolean verificaDados(){
        // A null value means the field holds no committed number; each field is tested in this
        // fixed order before any unboxing below.
        if (formattedTextFieldLarguraFolha.getValue() == null){
            JOptionPane.showMessageDialog(getParent(), "Digite a largura da folha.", "Erro", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        else if (formattedTextFieldAlturaFolha.getValue() == null){
            JOptionPane.showMessageDialog(getParent(), "Digite a altura da folha.", "Erro", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        else if (formattedTextFieldLarguraEtiqueta.getValue() == null){
            JOptionPane.showMessageDialog(getParent(), "Digite a largura da etiqueta.", "Erro", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        else if (formattedTextFieldAlturaEtiqueta.getValue() == null){
            JOptionPane.showMessageDialog(getParent(), "Digite a altura da etiqueta.", "Erro", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        else if (formattedTextFieldEspacoLinha.getValue() == null){
            JOptionPane.showMessageDialog(getParent(), "Digite o espaço entre as linhas.", "Erro", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        else if (formattedTextFieldEspacoColunas.getValue() == null){
            JOptionPane.showMessageDialog(getParent(), "Digite o espaço entre as colunas.", "Erro", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        else if (formattedTextFieldMargemSuperior.getValue() == null){
            JOptionPane.showMessageDialog(getParent(), "Digite a margem superior.", "Erro", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        else if (formattedTextFieldMargemEsquerda.getValue() == null){
            JOptionPane.showMessageDialog(getParent(), "Digite a margem esquerda.", "Erro", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        else if (formattedTextFieldEtiquetasLinha.getValue() == null){
            JOptionPane.showMessageDialog(getParent(), "Digite o número de etiquetas por linha.", "Erro", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        
        // Verifica se as configurações inseridas são compativeis com o layout da folha
        
        Double margemEsquerda = (Double) formattedTextFieldMargemEsquerda.getValue();
        // Unboxing these values in the arithmetic below is only reached after all the null checks
        // above, which is what keeps it from throwing.
        Double larguraEtiqueta = (Double) formattedTextFieldLarguraEtiqueta.getValue();
        Double espacoColuna = (Double) formattedTextFieldEspacoColunas.getValue();
        Integer nEtiquetas = (Integer) formattedTextFieldEtiquetasLinha.getValue();
        Double larguraFolha = (Double) formattedTextFieldLarguraFolha.getValue();
        
        // Row width is the left margin, plus n label widths, plus n-1 gaps. For example, margin
        // 1.0, width 6.0, gap 0.5, 3 per row: 1 + 18 + 1.0 = 20.0, which fits a 21.0 sheet. With 4
        // per row it is 1 + 24 + 1.5 = 26.5 and is rejected. With 0 per row the sum is margin
        // minus one gap. Only the horizontal direction is compared; heights, line spacing and top
        // margin are just required to be present.
        if (margemEsquerda + (nEtiquetas * larguraEtiqueta) + ((nEtiquetas-1) * espacoColuna)>
                larguraFolha){
            JOptionPane.showMessageDialog(getParent(),"Não existe espaço suficiente na folha para estas dimensões de etiqueta.\n" +
                    "Por favor, verifique os dados inseridos.", "Erro", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        
        // Reaching here means every required field is non-null, which salvar relies on when it
        // casts and stores the values.
        return true;
        
    }
    
    /**
     * Meaningful after the modal setVisible(true) call returns; before OK succeeds it is false.
     */
    public boolean getModalResult(){
        return modalResult;
    }

    // Variables declaration//GEN-BEGIN:variables
    protected javax.swing.JButton buttonCancelar;
    /**
     * Created with the other components; no buttons are added to it in this class.
     */
    private javax.swing.ButtonGroup buttonGroup1;
    /**
     * The two buttons are protected while the other components are private, so subclasses can
     * reach them, for example from an override of setup.
     */
    protected javax.swing.JButton buttonOK;
    private javax.swing.JFormattedTextField formattedTextFieldAlturaEtiqueta;
    private javax.swing.JFormattedTextField formattedTextFieldAlturaFolha;
    private javax.swing.JFormattedTextField formattedTextFieldEspacoColunas;
    private javax.swing.JFormattedTextField formattedTextFieldEspacoLinha;
    /**
     * Read as an Integer, while the other eight formatted fields are read as Double.
     */
    private javax.swing.JFormattedTextField formattedTextFieldEtiquetasLinha;
    private javax.swing.JFormattedTextField formattedTextFieldLarguraEtiqueta;
    private javax.swing.JFormattedTextField formattedTextFieldLarguraFolha;
    private javax.swing.JFormattedTextField formattedTextFieldMargemEsquerda;
    private javax.swing.JFormattedTextField formattedTextFieldMargemSuperior;
    private javax.swing.JLabel labelAlturaEtiqueta;
    private javax.swing.JLabel labelAlturaFolha;
    private javax.swing.JLabel labelDescricao;
    private javax.swing.JLabel labelEspacoColuna;
    private javax.swing.JLabel labelEspacoLinha;
    private javax.swing.JLabel labelEtiquetasLinha;
    private javax.swing.JLabel labelLarguraEtiqueta;
    private javax.swing.JLabel labelLarguraFolha;
    private javax.swing.JLabel labelMargemEsqerda;
    private javax.swing.JLabel labelMargemSuperior;
    private javax.swing.JPanel panelButtons;
    /**
     * Plain text field; its text goes to the entity as typed, with no validation.
     */
    private javax.swing.JTextField textFieldDescricao;
    // End of variables declaration//GEN-END:variables

    public void setup() {}

    /**
     * The order matters: modalResult is set only after salvar returns, so if saving throws, the
     * result stays false and the dialog stays open.
     */
    private void okAction() {
        if (verificaDados()) {
            // Validation has already guaranteed non-null values for every cast in salvar.
            salvar();
            modalResult = true;
            // Hiding instead of disposing lets the blocked setVisible(true) in the caller return
            // while the dialog object stays usable.
            setVisible(false);
        }
    }

    private void cancelAction() {
        // Leaves the form contents and the etiqueta field as they are, so reshowing the same
        // dialog shows the last input.
        setVisible(false);
    }

    /**
     * Copies every form value onto the entity and hands it to DBSession.save. When no entity was
     * supplied through setEtiqueta, a new one is created and kept in the field, so a second OK on
     * the same dialog reuses that instance instead of creating another.
     */
    private void salvar() {
        // A null etiqueta means create mode: either setEtiqueta was never called or it was called
        // with null.
        if (etiqueta == null) {
            etiqueta = new Etiqueta();
        }
        etiqueta.setDescricao(textFieldDescricao.getText());
        etiqueta.setAlturaFolha((Double)formattedTextFieldAlturaFolha.getValue());
        etiqueta.setLarguraFolha((Double)formattedTextFieldLarguraFolha.getValue());
        etiqueta.setAlturaEtiqueta((Double)formattedTextFieldAlturaEtiqueta.getValue());
        etiqueta.setLarguraEtiqueta((Double)formattedTextFieldLarguraEtiqueta.getValue());
        etiqueta.setEspacoColuna((Double)formattedTextFieldEspacoColunas.getValue());
        etiqueta.setEspacoLinha((Double)formattedTextFieldEspacoLinha.getValue());
        etiqueta.setMargemSuperior((Double)formattedTextFieldMargemSuperior.getValue());
        etiqueta.setMargemEsquerda((Double)formattedTextFieldMargemEsquerda.getValue());
        // The labels-per-row value is the only Integer written; the other measurements are Double
        // values in centimetres, as the field labels state.
        etiqueta.setEtiquetaLinha((Integer) formattedTextFieldEtiquetasLinha.getValue());
        // Runs only after all setters, so the entity handed over already carries the full form
        // state.
        DBSession.save(etiqueta);
    }

    /**
     * Call before showing the dialog, since setVisible(true) blocks until the dialog closes. A
     * non-null entity fills every field and is later updated in place by salvar. Null switches to
     * create mode but leaves the current field contents untouched.
     */
    public void setEtiqueta(Etiqueta e) {
        this.etiqueta = e;
        // Skipping the copy for null avoids dereferencing it; any values already typed stay in the
        // form.
        if (e != null) {
            textFieldDescricao.setText(e.getDescricao());
            // Values go in through setValue, so the same objects the getters return are what
            // verificaDados later reads and casts back to Double or Integer.
            formattedTextFieldAlturaFolha.setValue(e.getAlturaFolha());
            formattedTextFieldLarguraFolha.setValue(e.getLarguraFolha());
            formattedTextFieldAlturaEtiqueta.setValue(e.getAlturaEtiqueta());
            formattedTextFieldLarguraEtiqueta.setValue(e.getLarguraEtiqueta());
            formattedTextFieldEspacoColunas.setValue(e.getEspacoColuna());
            formattedTextFieldEspacoLinha.setValue(e.getEspacoLinha());
            formattedTextFieldMargemSuperior.setValue(e.getMargemSuperior());
            formattedTextFieldMargemEsquerda.setValue(e.getMargemEsquerda());
            formattedTextFieldEtiquetasLinha.setValue(e.getEtiquetaLinha());
        }
    }
}
