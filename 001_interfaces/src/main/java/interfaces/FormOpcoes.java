/*
 * Modal dialog that edits one setting. setup loads the current value from Configuracao.getTema
 * into the text field. OK rejects an empty field, then saves the value with Configuracao.setTema,
 * sets modalResult and hides the dialog. Cancel hides the dialog without saving. The caller reads
 * getModalResult after its setVisible(true) returns.
 */
package interfaces;

import icp.Configuracao;

import javax.swing.JOptionPane;

/**
 * Modal dialog that edits the church theme (icp.configuracao 'tema'), shown on the main window.
 */
public class FormOpcoes extends javax.swing.JDialog {

    /**
     * Modal, so the caller blocks until the dialog is hidden. modalResult starts false and becomes
     * true only in okAction.
     */
    public FormOpcoes(java.awt.Frame parent) {
        super(parent, true);
        initComponents();
        setup();
        modalResult = false;
    }

    private void initComponents() {
        panelButtons = new javax.swing.JPanel();
        buttonOK = new javax.swing.JButton();
        buttonCancelar = new javax.swing.JButton();
        labelTema = new javax.swing.JLabel();
        textFieldTema = new javax.swing.JTextField();

        // Closing from the title bar leaves modalResult false, just as Cancel does.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Opções");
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

        labelTema.setText("Tema:");

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(panelButtons, javax.swing.GroupLayout.DEFAULT_SIZE, 373, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(labelTema)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(textFieldTema, javax.swing.GroupLayout.DEFAULT_SIZE, 330, Short.MAX_VALUE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelTema)
                    .addComponent(textFieldTema, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(panelButtons, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        // Centers a 405x115 window. On a 1280-wide screen the left edge is at (1280-405)/2 = 437.
        setBounds((screenSize.width-405)/2, (screenSize.height-115)/2, 405, 115);
    }

    private void buttonOKActionPerformed(java.awt.event.ActionEvent evt) {
        okAction();
    }

    private void buttonCancelarActionPerformed(java.awt.event.ActionEvent evt) {
        cancelAction();
    }

    protected javax.swing.JButton buttonCancelar;
    protected javax.swing.JButton buttonOK;
    private javax.swing.JLabel labelTema;
    private javax.swing.JPanel panelButtons;
    private javax.swing.JTextField textFieldTema;

    /**
     * True only after the theme was saved; the caller then shows the new theme.
     */
    private boolean modalResult;

    private boolean verificaDados() {
        // Only a completely empty field is rejected. Text made only of spaces passes and is saved
        // as typed.
        if (textFieldTema.getText().isEmpty()) {
            JOptionPane.showMessageDialog(getParent(), "Digite o tema.", "Erro", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    public boolean getModalResult() {
        return modalResult;
    }

    public void setup() {
        // The field is prefilled with the current theme, so pressing OK without editing saves the
        // same value again.
        textFieldTema.setText(Configuracao.getTema());
        getRootPane().setDefaultButton(buttonOK);
    }

    private void okAction() {
        if (verificaDados()) {
            // The theme is saved before modalResult is set, so modalResult is true only once
            // setTema has returned.
            Configuracao.setTema(textFieldTema.getText());
            modalResult = true;
            setVisible(false);
        }
    }

    private void cancelAction() {
        // Nothing is saved and modalResult stays false.
        setVisible(false);
    }
}
