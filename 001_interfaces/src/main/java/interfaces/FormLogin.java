/*
 * Modal login dialog. OK runs okAction, which calls verificaDados to check that both fields are
 * filled, to query the Usuario rows that match the login and the encrypted password, and to pick
 * one row when several match. okAction then stores that user in Acesso and may require a password
 * change before it hides the dialog. Cancel clears usuario and hides the dialog. Because the
 * dialog is modal, the caller's setVisible(true) returns only after the dialog is hidden, and the
 * caller then reads the shared usuario field through getUsuario.
 */
package interfaces;

import controles.CadastroPessoa;

import entidades.DBSession;
import entidades.Permissao;
import entidades.Usuario;

import icp.Acesso;

import java.util.List;
import java.util.TreeMap;

import javax.swing.JOptionPane;

/**
 * Modal login dialog. A wrong login or password shows a message and the dialog stays open for
 * another try. getUsuario returns the user that logged in, or null when the dialog was cancelled.
 */
public class FormLogin extends javax.swing.JDialog {

    /**
     * The dialog is modal (true), so showing it blocks the caller. initComponents must run before
     * setup, because setup uses buttonOK.
     */
    public FormLogin(java.awt.Frame parent) {
        super(parent, true);
        initComponents();
        setup();
    }

    /**
     * Builds the two text fields and the two buttons. Each button is wired to a handler that
     * delegates to okAction or cancelAction.
     */
    private void initComponents() {
        panelButtons = new javax.swing.JPanel();
        buttonOK = new javax.swing.JButton();
        buttonCancelar = new javax.swing.JButton();
        labelUsuario = new javax.swing.JLabel();
        textFieldUsuario = new javax.swing.JTextField();
        labelSenha = new javax.swing.JLabel();
        passwordFieldSenha = new javax.swing.JPasswordField();

        // Closing from the title bar disposes the dialog without calling cancelAction. usuario is
        // still null at that point, because it only turns non-null on a successful login, and that
        // login hides the dialog.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Login");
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

        labelUsuario.setText("Usuário:");

        labelSenha.setText("Senha:");

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(panelButtons, javax.swing.GroupLayout.DEFAULT_SIZE, 253, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                            .addComponent(labelUsuario, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(labelSenha, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(textFieldUsuario, javax.swing.GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE)
                            .addComponent(passwordFieldSenha, javax.swing.GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE))))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelUsuario)
                    .addComponent(textFieldUsuario, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelSenha)
                    .addComponent(passwordFieldSenha, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(panelButtons, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        // Centers a 285x140 window on the screen. For example, on a 1920x1080 screen the corner is
        // at ((1920-285)/2, (1080-140)/2) = (817, 470).
        setBounds((screenSize.width-285)/2, (screenSize.height-140)/2, 285, 140);
    }

    private void buttonOKActionPerformed(java.awt.event.ActionEvent evt) {
        okAction();
    }

    private void buttonCancelarActionPerformed(java.awt.event.ActionEvent evt) {
        cancelAction();
    }

    protected javax.swing.JButton buttonCancelar;
    protected javax.swing.JButton buttonOK;
    private javax.swing.JLabel labelSenha;
    private javax.swing.JLabel labelUsuario;
    private javax.swing.JPanel panelButtons;
    private javax.swing.JPasswordField passwordFieldSenha;
    private javax.swing.JTextField textFieldUsuario;

    /**
     * The user that logged in. It stays null on Cancel, which FormPrincipal takes as the end of
     * the program.
     */
    private Usuario usuario = null;

    /**
     * Looks the login up with the MD5 of the typed password. One login may hold several
     * permissions (one icp.usuario row each); the user then picks one by its name.
     */
    private boolean verificaDados() {
        if (textFieldUsuario.getText().isEmpty()) {
            JOptionPane.showMessageDialog(getParent(), "Digite o usuário.", "Erro", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (passwordFieldSenha.getPassword().length == 0) {
            JOptionPane.showMessageDialog(getParent(), "Digite a senha.", "Erro", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // The named parameters are passed as {name, value} pairs. The typed password goes through
        // Acesso.encrypt before the comparison, so the stored senha must already be in that
        // encrypted form.
        List<Usuario> list = DBSession.get("from Usuario where usuarioPK.usuario=:u and senha=:s",
                new Object[][]{{"u", textFieldUsuario.getText()}, {"s", Acesso.encrypt(new String(passwordFieldSenha.getPassword()))}});

        if (list.isEmpty()) {
            JOptionPane.showMessageDialog(getParent(), "Usuário ou senha inválidos.", "Erro", JOptionPane.ERROR_MESSAGE);
            // Only the password is cleared. The login stays in place for the next try.
            passwordFieldSenha.setText("");
            return false;
        }

        if (list.size() == 1) {
            usuario = list.get(0);
        } else {
            // The TreeMap keys are the text of each Permissao, so the choices appear in sorted
            // order. If two permissions have the same text, the later row replaces the earlier one
            // in the map.
            TreeMap<String, Usuario> map = new TreeMap<String, Usuario>();
            for (Usuario u : list) {
                map.put(DBSession.getOne("from Permissao where codPermissao=:p", new Object[][]{{"p", u.getUsuarioPK().getCodPermissao()}}).toString(), u);
            }
            // Passing an array of options makes showInputDialog show a selection list with the
            // first key preselected. It returns the chosen key, or null if the user closes or
            // cancels it.
            Object permissao = JOptionPane.showInputDialog(getParent(), "Selecione a permissão:", "Login", JOptionPane.QUESTION_MESSAGE, null, map.keySet().toArray(), map.firstKey());
            if (permissao == null) {
                // Cancelling the permission choice keeps the login dialog open, and usuario keeps
                // its previous value.
                return false;
            }
            usuario = map.get(permissao);
        }
        return true;
    }

    public void setup() {
        // Pressing Enter anywhere in the dialog triggers OK.
        getRootPane().setDefaultButton(buttonOK);
    }

    /**
     * Acesso is set before the password change, which works on Acesso.getUsuario(). A user who
     * must change the password and cancels the change is not let in.
     */
    private void okAction() {
        if (verificaDados()) {
            Acesso.setUsuario(usuario);
            // Boolean.TRUE.equals treats a null alterarSenha the same as false. A false result
            // from CadastroPessoa.alterarSenha means the change was not completed.
            if (Boolean.TRUE.equals(usuario.getAlterarSenha()) && !CadastroPessoa.alterarSenha((java.awt.Frame) getParent())) {
                usuario = null;
                return;
            }
            // The dialog is hidden rather than disposed, so the caller's blocked setVisible(true)
            // returns and getUsuario still works.
            setVisible(false);
        }
    }

    private void cancelAction() {
        // Clearing usuario makes getUsuario report a cancel, even after a failed password change
        // attempt.
        usuario = null;
        setVisible(false);
    }

    public Usuario getUsuario() {
        return usuario;
    }
}
