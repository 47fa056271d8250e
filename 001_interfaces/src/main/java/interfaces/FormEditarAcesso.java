/*
 * Edits the set of login rows that belong to one person, inside a modal dialog. setUsuarios copies
 * the caller's set and fills the list. mapUsuarios links each line of list text back to its
 * Usuario. Adicionar checks the form, partly against the database, then adds a row or replaces an
 * existing one; Remover drops the selected row. Salvar and Cancelar both only hide the dialog, and
 * getModalResult tells which one was pressed. setUsuarios should run before Adicionar, because new
 * rows take their person code from it.
 */
package interfaces;

import entidades.DBSession;
import entidades.Usuario;
import entidades.UsuarioPK;

import icp.Acesso;
import icp.QuasariaSQLComboBox;

import java.util.HashMap;
import java.util.HashSet;

import javax.swing.DefaultListModel;
import javax.swing.JOptionPane;

/**
 * The logins (icp.usuario rows) of the person being edited. It works on a copy of the set it is
 * given; FormCadastroMembro writes what getUsuarios returns when the member is saved.
 */
public class FormEditarAcesso extends javax.swing.JDialog {

    public FormEditarAcesso(java.awt.Frame parent) {
        // The true flag makes the dialog modal, so the caller's setVisible(true) blocks until
        // okAction or cancelAction hides the dialog.
        super(parent, true);
        initComponents();
        setup();

        // Only okAction sets this flag to true, so closing the window or pressing Cancelar leaves
        // it false.
        modalResult = false;
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        scrollPaneUsuarios = new javax.swing.JScrollPane();
        listUsuarios = new javax.swing.JList();
        panelButtonsUsuario = new javax.swing.JPanel();
        buttonAdicionar = new javax.swing.JButton();
        buttonRemover = new javax.swing.JButton();
        labelLogin = new javax.swing.JLabel();
        textFieldLogin = new javax.swing.JTextField();
        labelPermissao = new javax.swing.JLabel();
        // getSelectedItemKey on this combo later supplies the codPermissao of the new UsuarioPK.
        comboBoxPermissao = new QuasariaSQLComboBox("select cod_permissao, nome from icp.permissao order by raw_text(nome)");
        labelCelula = new javax.swing.JLabel();
        // Only cells for which icp.is_ativa holds can be chosen; setup appends a "Todas" entry
        // after these rows.
        comboBoxCelula = new QuasariaSQLComboBox("select cod_celula, nome from icp.celula where icp.is_ativa(cod_celula) order by raw_text(nome)");
        labelSenha = new javax.swing.JLabel();
        passwordFieldSenha = new javax.swing.JPasswordField();
        labelConfirmacao = new javax.swing.JLabel();
        passwordFieldConfirmacao = new javax.swing.JPasswordField();
        checkBoxAlterarSenha = new javax.swing.JCheckBox();
        panelButtons = new javax.swing.JPanel();
        buttonSalvar = new javax.swing.JButton();
        buttonCancelar = new javax.swing.JButton();

        // Closing through the window frame neither calls okAction nor sets modalResult, so the
        // caller sees false, the same as for Cancelar.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Editar Acesso");
        setResizable(false);

        listUsuarios.setToolTipText("Logins desta pessoa (login - permissão).");
        scrollPaneUsuarios.setViewportView(listUsuarios);

        panelButtonsUsuario.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 0, 10));

        buttonAdicionar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/interfaces/resources/adicionar-icon.png")));
        buttonAdicionar.setText("Adicionar");
        buttonAdicionar.setPreferredSize(new java.awt.Dimension(120, 23));
        buttonAdicionar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonAdicionarActionPerformed(evt);
            }
        });
        panelButtonsUsuario.add(buttonAdicionar);

        buttonRemover.setIcon(new javax.swing.ImageIcon(getClass().getResource("/interfaces/resources/remover-icon.png")));
        buttonRemover.setText("Remover");
        buttonRemover.setToolTipText("Remove o login selecionado na lista.");
        buttonRemover.setPreferredSize(new java.awt.Dimension(120, 23));
        buttonRemover.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonRemoverActionPerformed(evt);
            }
        });
        panelButtonsUsuario.add(buttonRemover);

        labelLogin.setText("Login:");

        labelPermissao.setText("Permissão:");

        labelCelula.setText("Célula:");

        comboBoxCelula.setToolTipText("Célula a que o acesso fica restrito (Todas: sem restrição).");

        labelSenha.setText("Senha:");

        labelConfirmacao.setText("Confirmação:");

        checkBoxAlterarSenha.setText("Trocar a senha no próximo acesso");

        panelButtons.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 20, 0));

        buttonSalvar.setFont(new java.awt.Font("Tahoma", 1, 11));
        buttonSalvar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/interfaces/resources/ok-icon.png")));
        buttonSalvar.setText("Salvar");
        buttonSalvar.setPreferredSize(new java.awt.Dimension(95, 23));
        buttonSalvar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonSalvarActionPerformed(evt);
            }
        });
        panelButtons.add(buttonSalvar);

        buttonCancelar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/interfaces/resources/fechar-icon.png")));
        buttonCancelar.setText("Cancelar");
        buttonCancelar.setPreferredSize(new java.awt.Dimension(115, 23));
        buttonCancelar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonCancelarActionPerformed(evt);
            }
        });
        panelButtons.add(buttonCancelar);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(scrollPaneUsuarios, javax.swing.GroupLayout.DEFAULT_SIZE, 230, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(panelButtonsUsuario, javax.swing.GroupLayout.PREFERRED_SIZE, 125, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                            .addComponent(labelLogin, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(labelPermissao, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(labelCelula, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(labelSenha, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(labelConfirmacao, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(textFieldLogin, javax.swing.GroupLayout.DEFAULT_SIZE, 280, Short.MAX_VALUE)
                            .addComponent(comboBoxPermissao, 0, 280, Short.MAX_VALUE)
                            .addComponent(comboBoxCelula, 0, 280, Short.MAX_VALUE)
                            .addComponent(passwordFieldSenha, javax.swing.GroupLayout.DEFAULT_SIZE, 280, Short.MAX_VALUE)
                            .addComponent(passwordFieldConfirmacao, javax.swing.GroupLayout.DEFAULT_SIZE, 280, Short.MAX_VALUE)
                            .addComponent(checkBoxAlterarSenha)))
                    .addComponent(panelButtons, javax.swing.GroupLayout.DEFAULT_SIZE, 361, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(scrollPaneUsuarios, javax.swing.GroupLayout.DEFAULT_SIZE, 90, Short.MAX_VALUE)
                    .addComponent(panelButtonsUsuario, javax.swing.GroupLayout.DEFAULT_SIZE, 90, Short.MAX_VALUE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelLogin)
                    .addComponent(textFieldLogin, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelPermissao)
                    .addComponent(comboBoxPermissao, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelCelula)
                    .addComponent(comboBoxCelula, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelSenha)
                    .addComponent(passwordFieldSenha, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelConfirmacao)
                    .addComponent(passwordFieldConfirmacao, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(checkBoxAlterarSenha)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(panelButtons, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        // Centres a 400x370 dialog on the screen. On a 1280x1024 screen, x = (1280-400)/2 = 440
        // and y = (1024-370)/2 = 327.
        setBounds((screenSize.width-400)/2, (screenSize.height-370)/2, 400, 370);
    }// </editor-fold>

    private void buttonSalvarActionPerformed(java.awt.event.ActionEvent evt) {
        okAction();
    }

    private void buttonCancelarActionPerformed(java.awt.event.ActionEvent evt) {
        cancelAction();
    }

    private void buttonAdicionarActionPerformed(java.awt.event.ActionEvent evt) {
        adicionarUsuario();
    }

    private void buttonRemoverActionPerformed(java.awt.event.ActionEvent evt) {
        removerUsuario();
    }

    /**
     * Read this after the blocking setVisible(true) returns. It is true only if Salvar was the
     * last button used.
     */
    public boolean getModalResult() {
        return modalResult;
    }

    private void setup() {
        // A null selection sets the index to -1, which verificaDados reports as no permission
        // chosen.
        comboBoxPermissao.setSelectedItem(null);
        // "Todas" has no key: the login is not restricted to a cell.
        comboBoxCelula.addItem("Todas");
        comboBoxCelula.setSelectedItem("Todas");
        // listar, adicionarUsuario and removerUsuario all cast the model to DefaultListModel, so
        // it must be that type.
        listUsuarios.setModel(new DefaultListModel());
    }

    private void okAction() {
        // The flag is set before hiding, because hiding the dialog is what lets the caller's
        // blocked setVisible call return and read it.
        modalResult = true;
        setVisible(false);
    }

    private void cancelAction() {
        setVisible(false);
    }

    /**
     * Copies the set, so Cancelar leaves the caller's logins untouched.
     */
    public void setUsuarios(HashSet<Usuario> usuarios) {
        this.usuarios = new HashSet<Usuario>(usuarios);
        // The list is filled only by appending, so it shows the given logins in the set's
        // iteration order.
        for(Usuario u : this.usuarios) {
            // Every row of one person shares this code, so the last row seen decides it. If the
            // set is empty, codPessoa keeps its earlier value, which is 0 for a new dialog.
            codPessoa = u.getUsuarioPK().getCodPessoa();
            listar(u);
        }
    }

    /**
     * Returns the dialog's working set, not a copy. It holds any additions and removals made even
     * when the dialog was cancelled, so the caller should check getModalResult first.
     */
    public HashSet<Usuario> getUsuarios() {
        return usuarios;
    }

    private String texto(Usuario u) {
        // The text is the login, " - ", and the string form of the Permissao entity fetched by
        // code. For example, login "ana" with a permission that prints as "Admin" gives "ana -
        // Admin". The same login and permission always give the same text, which adicionarUsuario
        // relies on to find the old list entry.
        return u.getUsuarioPK().getUsuario() + " - " + DBSession.getOne("from Permissao where codPermissao=:p", new Object[][]{{"p", u.getUsuarioPK().getCodPermissao()}});
    }

    private void listar(Usuario u) {
        String str = texto(u);
        // The key is the display text, so removerUsuario can turn the selected list string back
        // into its Usuario. Two rows with the same text would share one key.
        mapUsuarios.put(str, u);
        ((DefaultListModel)listUsuarios.getModel()).addElement(str);
    }

    private boolean verificaDados() {
        // The login is trimmed here and again in adicionarUsuario, so surrounding spaces are
        // neither checked nor stored.
        String login = textFieldLogin.getText().trim();
        // The checks run in a fixed order, and the first one that fails shows its message and
        // stops. The database query runs only after all the local checks have passed.
        if(login.isEmpty()) {
            JOptionPane.showMessageDialog(getParent(), "Digite o login do usuário.", "Erro", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        if(comboBoxPermissao.getSelectedIndex()<0) {
            JOptionPane.showMessageDialog(getParent(), "Selecione a permissão do usuário.", "Erro", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        if(passwordFieldSenha.getPassword().length==0) {
            JOptionPane.showMessageDialog(getParent(), "Digite a senha do usuário.", "Erro", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // The two fields are compared as whole strings, so a confirmation that is empty or differs
        // by one character is rejected.
        if(!new String(passwordFieldSenha.getPassword()).equals(new String(passwordFieldConfirmacao.getPassword()))) {
            JOptionPane.showMessageDialog(getParent(), "A senha e a confirmação não conferem.", "Erro", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // a login belongs to one person only
        if(!DBSession.get("from Usuario where usuarioPK.usuario=:u and usuarioPK.codPessoa<>:p", new Object[][]{{"u", login}, {"p", codPessoa}}).isEmpty()) {
            JOptionPane.showMessageDialog(getParent(), "Este login já é usado por outra pessoa.", "Erro", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        return true;
    }

    private void adicionarUsuario() {
        // Nothing is built or changed unless every check in verificaDados passes.
        if(!verificaDados()) {
            return;
        }

        // the login is set before the set hashes the key
        Usuario u = new Usuario(new UsuarioPK(codPessoa, (Integer)((QuasariaSQLComboBox)comboBoxPermissao).getSelectedItemKey(), textFieldLogin.getText().trim()));
        // setSenha receives the result of Acesso.encrypt, not the text as typed.
        u.setSenha(Acesso.encrypt(new String(passwordFieldSenha.getPassword())));
        // The key of the selected cell is stored, and "Todas" stands for no restriction.
        u.setCodCelula((Integer)((QuasariaSQLComboBox)comboBoxCelula).getSelectedItemKey());
        u.setAlterarSenha(checkBoxAlterarSenha.isSelected());

        // the same login and permission again replaces that row (e.g. a new password)
        if(usuarios.remove(u)) {
            ((DefaultListModel)listUsuarios.getModel()).removeElement(texto(u));
        }
        usuarios.add(u);
        listar(u);

        // The form is cleared and the combos are reset to their setup defaults, so the next login
        // starts from a blank form.
        textFieldLogin.setText("");
        passwordFieldSenha.setText("");
        passwordFieldConfirmacao.setText("");
        comboBoxPermissao.setSelectedItem(null);
        comboBoxCelula.setSelectedItem("Todas");
        checkBoxAlterarSenha.setSelected(false);
    }

    private void removerUsuario() {
        // Without a selection there is nothing to look up, so the method returns without changes.
        if(listUsuarios.getSelectedIndex()<0) {
            return;
        }
        String str = listUsuarios.getSelectedValue().toString();
        // The map entry is removed together with the set row, so a later login with the same text
        // gets a fresh mapping.
        usuarios.remove(mapUsuarios.remove(str));
        ((DefaultListModel)listUsuarios.getModel()).removeElement(str);
    }

    private javax.swing.JButton buttonAdicionar;
    private javax.swing.JButton buttonCancelar;
    private javax.swing.JButton buttonRemover;
    private javax.swing.JButton buttonSalvar;
    private javax.swing.JCheckBox checkBoxAlterarSenha;
    private javax.swing.JComboBox comboBoxCelula;
    private javax.swing.JComboBox comboBoxPermissao;
    private javax.swing.JLabel labelCelula;
    private javax.swing.JLabel labelConfirmacao;
    private javax.swing.JLabel labelLogin;
    private javax.swing.JLabel labelPermissao;
    private javax.swing.JLabel labelSenha;
    private javax.swing.JList listUsuarios;
    private javax.swing.JPanel panelButtons;
    private javax.swing.JPanel panelButtonsUsuario;
    private javax.swing.JPasswordField passwordFieldConfirmacao;
    private javax.swing.JPasswordField passwordFieldSenha;
    private javax.swing.JScrollPane scrollPaneUsuarios;
    private javax.swing.JTextField textFieldLogin;
    // End of variables declaration

    private boolean modalResult;
    /**
     * The person that new rows are built for, and whose own rows the uniqueness check in
     * verificaDados excludes. It is set by setUsuarios.
     */
    private int codPessoa;
    /**
     * The dialog's own copy of the logins. Adicionar and Remover change only this set, and
     * getUsuarios returns it.
     */
    private HashSet<Usuario> usuarios = new HashSet<Usuario>();
    /**
     * Maps each display string in listUsuarios to its Usuario. Entries are added in listar and
     * removed in removerUsuario.
     */
    private HashMap<String, Usuario> mapUsuarios = new HashMap<String, Usuario>();
}
