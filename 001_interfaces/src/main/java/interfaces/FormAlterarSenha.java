/*
 * Shows a modal dialog where the logged-in user types the current password, the new one and its
 * confirmation. OK runs verificaDados, then salvar, then sets modalResult and hides the dialog;
 * Cancel and the window close only hide or dispose it, leaving modalResult false. Because the
 * dialog is modal, the caller's setVisible(true) blocks until then, and getModalResult tells
 * whether the password changed. Both the database rows and the Usuario held by Acesso are updated.
 */
package interfaces;

import entidades.DBSession;
import entidades.Usuario;

import icp.Acesso;

import java.util.List;

import javax.swing.JOptionPane;

/**
 * Modal dialog that changes the password of the logged-in user (Acesso.getUsuario()). The new
 * hash is written to every icp.usuario row of that login, one per permission.
 */
public class FormAlterarSenha extends javax.swing.JDialog {

    public FormAlterarSenha(java.awt.Frame parent) {
        // Passing true makes the dialog modal, so showing it blocks the caller until the dialog is
        // hidden.
        super(parent, true);
        initComponents();
        // setup runs after initComponents because it fills textFieldUsuario and sets the default
        // button, both of which are created there.
        setup();
        // Starts false and stays so until okAction has saved.
        modalResult = false;
    }

    private void initComponents() {
        panelButtons = new javax.swing.JPanel();
        buttonOK = new javax.swing.JButton();
        buttonCancelar = new javax.swing.JButton();
        labelUsuario = new javax.swing.JLabel();
        textFieldUsuario = new javax.swing.JTextField();
        labelSenhaAtual = new javax.swing.JLabel();
        passwordFieldSenhaAtual = new javax.swing.JPasswordField();
        labelNovaSenha = new javax.swing.JLabel();
        passwordFieldNovaSenha = new javax.swing.JPasswordField();
        labelConfirmacao = new javax.swing.JLabel();
        passwordFieldConfirmacao = new javax.swing.JPasswordField();

        // Closing through the window frame disposes the dialog without passing through okAction,
        // so modalResult stays false.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Alterar Senha");
        setResizable(false);

        // Centres the two buttons with a 20-pixel gap between them and no vertical gap.
        panelButtons.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 20, 0));

        // Style 1 is Font.BOLD, so OK stands out as the default action.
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

        labelUsuario.setText("Usuário:");

        // Read-only because the login is shown, not chosen: salvar always changes the logged-in
        // user.
        textFieldUsuario.setEditable(false);

        labelSenhaAtual.setText("Senha atual:");

        labelNovaSenha.setText("Nova senha:");

        labelConfirmacao.setText("Confirmação:");

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Lays out two columns: the labels share one width, and each field starts at 190 pixels
        // and grows with the dialog. The button panel spans both columns.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(panelButtons, javax.swing.GroupLayout.DEFAULT_SIZE, 273, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                            .addComponent(labelUsuario, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(labelSenhaAtual, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(labelNovaSenha, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(labelConfirmacao, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(textFieldUsuario, javax.swing.GroupLayout.DEFAULT_SIZE, 190, Short.MAX_VALUE)
                            .addComponent(passwordFieldSenhaAtual, javax.swing.GroupLayout.DEFAULT_SIZE, 190, Short.MAX_VALUE)
                            .addComponent(passwordFieldNovaSenha, javax.swing.GroupLayout.DEFAULT_SIZE, 190, Short.MAX_VALUE)
                            .addComponent(passwordFieldConfirmacao, javax.swing.GroupLayout.DEFAULT_SIZE, 190, Short.MAX_VALUE))))
                .addContainerGap())
        );
        // Each label sits on the baseline of its field, with the rows stacked top to bottom and
        // the buttons last.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelUsuario)
                    .addComponent(textFieldUsuario, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelSenhaAtual)
                    .addComponent(passwordFieldSenhaAtual, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelNovaSenha)
                    .addComponent(passwordFieldNovaSenha, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelConfirmacao)
                    .addComponent(passwordFieldConfirmacao, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(panelButtons, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        // Centres a fixed 305x200 dialog; on a 1366x768 screen it lands at x=(1366-305)/2=530 and
        // y=(768-200)/2=284.
        setBounds((screenSize.width-305)/2, (screenSize.height-200)/2, 305, 200);
    }

    private void buttonOKActionPerformed(java.awt.event.ActionEvent evt) {
        okAction();
    }

    private void buttonCancelarActionPerformed(java.awt.event.ActionEvent evt) {
        cancelAction();
    }

    protected javax.swing.JButton buttonCancelar;
    protected javax.swing.JButton buttonOK;
    private javax.swing.JLabel labelConfirmacao;
    private javax.swing.JLabel labelNovaSenha;
    private javax.swing.JLabel labelSenhaAtual;
    private javax.swing.JLabel labelUsuario;
    private javax.swing.JPanel panelButtons;
    private javax.swing.JPasswordField passwordFieldConfirmacao;
    private javax.swing.JPasswordField passwordFieldNovaSenha;
    private javax.swing.JPasswordField passwordFieldSenhaAtual;
    private javax.swing.JTextField textFieldUsuario;

    /**
     * True only after the new password was saved.
     */
    private boolean modalResult;

    /**
     * Checks in a fixed order and stops at the first failure with an error dialog, so only one
     * message shows at a time.
     */
    private boolean verificaDados() {
        // Compares hashes: the typed current password goes through Acesso.encrypt and must match
        // the hash held by the logged-in Usuario, not one freshly read from the database.
        if (!Acesso.encrypt(new String(passwordFieldSenhaAtual.getPassword())).equals(Acesso.getUsuario().getSenha())) {
            JOptionPane.showMessageDialog(getParent(), "A senha atual não confere.", "Erro", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // Only length zero is refused, so a new password made of spaces passes.
        if (passwordFieldNovaSenha.getPassword().length == 0) {
            JOptionPane.showMessageDialog(getParent(), "Digite a nova senha.", "Erro", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // getPassword returns char arrays, so both are turned into Strings to compare their
        // contents.
        if (!new String(passwordFieldNovaSenha.getPassword()).equals(new String(passwordFieldConfirmacao.getPassword()))) {
            JOptionPane.showMessageDialog(getParent(), "A confirmação não confere com a nova senha.", "Erro", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    public boolean getModalResult() {
        return modalResult;
    }

    /**
     * Puts the current login in the read-only field and registers OK as the root pane's default
     * button, so pressing Enter in any field runs okAction.
     */
    public void setup() {
        textFieldUsuario.setText(Acesso.getLogin());
        getRootPane().setDefaultButton(buttonOK);
    }

    /**
     * When verificaDados fails, nothing changes and the dialog stays open; modalResult is set only
     * after salvar returns.
     */
    private void okAction() {
        if (verificaDados()) {
            salvar();
            modalResult = true;
            setVisible(false);
        }
    }

    /**
     * Hides without saving, and modalResult keeps its false value.
     */
    private void cancelAction() {
        setVisible(false);
    }

    /**
     * Every row of the login (one per permission) gets the new hash, and the forced change is
     * cleared. The logged-in user is updated too, so the new password checks at once.
     */
    private void salvar() {
        // Hashes the new password once and reuses that value for every row and for the in-memory
        // user.
        String senha = Acesso.encrypt(new String(passwordFieldNovaSenha.getPassword()));
        Usuario usuario = Acesso.getUsuario();

        // Binds only p and u, leaving codPermissao free; if nothing matches, only the in-memory
        // user is updated.
        List<Usuario> list = DBSession.get("from Usuario where usuarioPK.codPessoa=:p and usuarioPK.usuario=:u",
                new Object[][]{{"p", usuario.getUsuarioPK().getCodPessoa()}, {"u", usuario.getUsuarioPK().getUsuario()}});
        for (Usuario u : list) {
            u.setSenha(senha);
            u.setAlterarSenha(false);
            // Each row is saved through its own DBSession.save call.
            DBSession.save(u);
        }

        // Runs after the loop, so if a DBSession.save call throws, the in-memory hash keeps the
        // old value.
        usuario.setSenha(senha);
        usuario.setAlterarSenha(false);
    }
}
