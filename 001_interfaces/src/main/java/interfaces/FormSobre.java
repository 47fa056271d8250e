/*
 * Shows a fixed-size modal dialog with the logo from the classpath, a bold title, a version line
 * and one close button. The constructor builds everything in initComponents, which stacks the four
 * components in one column with a group layout and centres the window on screen. The close button
 * and the window's close box both end with the dialog disposed, and nothing is read back from it
 * afterwards.
 */
package interfaces;

import icp.Versao;

/**
 * Modal "about" dialog: the logo, the program's title and its version.
 */
public class FormSobre extends javax.swing.JDialog {

    public FormSobre(java.awt.Frame parent) {
        // Passing true makes the dialog modal, so setVisible(true) blocks the caller until the
        // dialog is disposed.
        super(parent, true);
        initComponents();
    }

    private void initComponents() {
        labelLogo = new javax.swing.JLabel();
        labelTitulo = new javax.swing.JLabel();
        labelVersao = new javax.swing.JLabel();
        panelButtons = new javax.swing.JPanel();
        buttonFechar = new javax.swing.JButton();

        // DISPOSE_ON_CLOSE makes the window's close box release the dialog, the same as the Fechar
        // button does.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Sobre");
        setResizable(false);

        labelLogo.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        // If the image is not on the classpath, getResource returns null and the ImageIcon URL
        // constructor throws, so the dialog cannot be built without it.
        labelLogo.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icp/resources/icp-logo.png"))); // NOI18N

        labelTitulo.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        labelTitulo.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        labelTitulo.setText("Sistema de Gerenciamento de Células - Igreja Exemplo");

        labelVersao.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        // The version text is read once, when the dialog is built, and is not refreshed while it
        // is open.
        labelVersao.setText("Versão " + Versao.getVersao());

        // The centred FlowLayout, with a 20-pixel horizontal gap and no vertical gap, keeps the
        // single button in the middle of its row.
        panelButtons.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 20, 0));

        buttonFechar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/interfaces/resources/fechar-icon.png"))); // NOI18N
        buttonFechar.setText("Fechar");
        buttonFechar.setPreferredSize(new java.awt.Dimension(115, 23));
        buttonFechar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonFecharActionPerformed(evt);
            }
        });
        panelButtons.add(buttonFechar);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // All four components share one column that is 353 pixels wide by preference and may
        // stretch, inside the container gaps.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(labelLogo, javax.swing.GroupLayout.DEFAULT_SIZE, 353, Short.MAX_VALUE)
                    .addComponent(labelTitulo, javax.swing.GroupLayout.DEFAULT_SIZE, 353, Short.MAX_VALUE)
                    .addComponent(labelVersao, javax.swing.GroupLayout.DEFAULT_SIZE, 353, Short.MAX_VALUE)
                    .addComponent(panelButtons, javax.swing.GroupLayout.DEFAULT_SIZE, 353, Short.MAX_VALUE))
                .addContainerGap())
        );
        // Top to bottom: the logo (80 pixels by preference, able to grow), the title, the version,
        // a wider gap, then the button panel held at its preferred height.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(labelLogo, javax.swing.GroupLayout.DEFAULT_SIZE, 80, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(labelTitulo)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(labelVersao)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(panelButtons, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        // This centres a 385x200 window, which stays fixed because the dialog is not resizable.
        // For a 1920x1080 screen it gives x = (1920-385)/2 = 767 and y = (1080-200)/2 = 440.
        setBounds((screenSize.width-385)/2, (screenSize.height-200)/2, 385, 200);
    }

    private void buttonFecharActionPerformed(java.awt.event.ActionEvent evt) {
        close();
    }

    /**
     * Both the button handler and any other close path end here, so dispose is the only way the
     * dialog leaves.
     */
    private void close() {
        dispose();
    }

    private javax.swing.JButton buttonFechar;
    private javax.swing.JLabel labelLogo;
    private javax.swing.JLabel labelTitulo;
    private javax.swing.JLabel labelVersao;
    private javax.swing.JPanel panelButtons;
}
