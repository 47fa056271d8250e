/*
 * Drives the member, non-member, login and people-search forms through their own methods and
 * widgets, then checks the rows they leave in the database. setUp opens an admin session, points
 * the CEP look-up at a local HTTP server and creates one vila that every test's addresses use.
 * Modal forms are opened with Gui's asynchronous calls, found with Gui.window, filled and
 * confirmed, and each pending call is awaited before the rows are queried. Names and logins get a
 * System.nanoTime suffix, so queries by name only match rows from this run.
 */
package interfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.concurrent.Future;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import entidades.Usuario;
import icp.Acesso;
import icp.QuasariaHQLComboBox;
import stubs.cep.ServicoCep;
import support.Db;
import support.Gui;

/**
 * Cadastro → Membro and Não Membro, the logins of FormEditarAcesso and the people search, through
 * the forms, with the CEP look-up answered by the stand-in in stubs/.
 */
public class PessoaTest
{
    /**
     * Kept in its masked form, because the tests expect the person's cep column to hold exactly
     * this text.
     */
    private static final String CEP = "80.020-310"; // Rua XV de Novembro, Centro, Curitiba in the stub's data file
    private static HttpServer cep;
    private static JFrame frame;
    /**
     * Key of the vila created in setUp under the bairro Centro; naoMembro later expects that
     * bairro to be shown when the person is edited.
     */
    private static Integer vila;

    @BeforeClass
    public static void setUp() throws Exception
    {
        cep = ServicoCep.start(0);
        // Set in setUp, before any test builds a form, so every CEP look-up reaches the local
        // server on the port it actually bound.
        System.setProperty("icp.cep.url", "http://127.0.0.1:" + cep.getAddress().getPort() + "/cep");
        Db.loginAdmin();
        frame = Gui.frame();
        // The vila is tied to the bairro named Centro, so the bairro a form derives from it
        // matches the address the CEP look-up returns.
        vila = (Integer) Db.exec("insert into icp.vila (nome, cod_bairro) select ?, cod_bairro from filadelfia.bairro "
                + "where nome='Centro' returning cod_vila", nome("Vila"));
    }

    @AfterClass
    public static void tearDown()
    {
        // A delay of zero stops the HTTP server at once, without waiting for open exchanges.
        cep.stop(0);
    }

    private static String nome(String prefixo)
    {
        // Two calls give different suffixes, so a query on the full name only finds rows from this
        // run, even though the tests never delete rows.
        return prefixo + " " + System.nanoTime();
    }

    /** What both person forms need: the name, the address from the CEP, a vila and a phone. */
    private static void preencher(JDialog f, String nome) throws Exception
    {
        Gui.<JTextField>get(f, "textFieldNome").setText(nome);
        Gui.<JFormattedTextField>get(f, "formattedTextFieldCEP").setValue(CEP);
        // Fills the address from CEP, the value set just before; the saved logradouro in membro
        // comes from this look-up.
        Gui.call(f, "buscaDadosCep");
        Gui.<QuasariaHQLComboBox>get(f, "comboBoxVila").setSelectedItemKey(vila);
        Gui.<JFormattedTextField>get(f, "formattedTextFieldTelefone").setText("(41) 3222-0000");
        // The "Celular" type is stored as cod_tipo_telefone 2, which is what the query in membro
        // joins on.
        Gui.<JComboBox<?>>get(f, "comboBoxTipoTelefone").setSelectedItem("Celular");
        // Moves the typed phone into listTelefone; the edit checks later expect exactly one entry
        // there.
        Gui.call(f, "adicionarTelefone");
    }

    /** Calls a method of the form that refuses with a message, and gives the message. */
    private static String recusa(JDialog f, String metodo) throws Exception
    {
        // The method stays inside its message until that message is answered, so it runs
        // asynchronously. The message is read before awaiting, or the await would wait on a dialog
        // that is still open.
        Future<Object> c = Gui.asyncCall(f, metodo);
        String message = Gui.message();
        Gui.await(c);
        return message;
    }

    /** Desativar with a reason, then Restaurar picking the person by "name - reason". */
    private static void desativarRestaurar(JDialog busca, String nome) throws Exception
    {
        Future<Object> f = Gui.asyncCall(busca, "remover");
        // The first option confirms the removal; the next prompt asks for the reason, which is
        // then stored in motivo_desativado.
        Gui.answer(0);
        Gui.answer("Mudou de cidade");
        Gui.await(f);
        assertEquals(false, Db.one("select ativo from filadelfia.pessoa where nome=? and motivo_desativado='Mudou de cidade'", nome));
        JTable table = Gui.get(busca, "table");
        Gui.until(() -> table.getRowCount() == 0); // the list refreshed leaves it out
        // The restore dialog lists inactive people as "name - reason", so the answer must match
        // the reason given above exactly.
        f = Gui.asyncCall(Gui.get(busca, "buttonRestaurar"), "doClick");
        Gui.answer(nome + " - Mudou de cidade");
        Gui.await(f);
        assertEquals(true, Db.one("select ativo from filadelfia.pessoa where nome=?", nome));
    }

    @Test
    public void membro() throws Exception
    {
        String nome = nome("Membro");
        FormBuscaMembro b = new FormBuscaMembro(frame);
        Gui.<JTextField>get(b, "textFieldNome").setText(nome); // the list refreshed after each save shows just this person
        // cadastrar opens the modal member form and returns only after it closes, so it runs
        // asynchronously while the test fills the form.
        Future<Object> add = Gui.asyncCall(b, "cadastrar");
        FormCadastroMembro f = Gui.window(FormCadastroMembro.class);
        // An empty name is the first check, made before anything else is filled in.
        assertEquals("Por favor, digite o nome do membro.", recusa(f, "okAction"));
        preencher(f, nome);
        Gui.<JComboBox<?>>get(f, "comboBoxMinisterios").setSelectedItem("Louvor");
        Gui.call(f, "adicionarMinisterio");
        Gui.call(f, "okAction");
        Gui.await(add);
        // Every join is an inner join, so get(0) only finds a row if the logradouro, the Celular
        // phone and the ministry were all saved with the person.
        Object[] r = Db.rows("select p.cod_pessoa, p.membro, p.cep, p.cod_vila, l.nome, p.logradouro, t.telefone, m.nome "
                + "from filadelfia.pessoa p join icp.logradouro l on (l.cod_logradouro=p.cod_logradouro) "
                + "join filadelfia.telefone t on (t.cod_pessoa=p.cod_pessoa and t.cod_tipo_telefone=2) "
                + "join icp.pessoa_ministerio pm on (pm.cod_pessoa=p.cod_pessoa) join icp.ministerio m on (m.cod_ministerio=pm.cod_ministerio) "
                + "where p.nome=?", nome).get(0);
        assertEquals(true, r[1]);
        assertEquals(CEP, r[2]);
        assertEquals(vila, r[3]);
        // The street comes back split between icp.logradouro's name and the person's logradouro
        // column; joined with a space they must give the full street name.
        assertEquals("Rua XV de Novembro", r[4] + " " + r[5]);
        assertEquals("(41) 3222-0000", r[6]);
        assertEquals("Louvor", r[7]);

        Gui.selectOnly(b, nome);
        Future<Object> edit = Gui.asyncCall(b, "editar");
        f = Gui.window(FormCadastroMembro.class);
        // Reopening the member must reload the stored phone and ministry into their lists.
        assertEquals(1, Gui.<JList<?>>get(f, "listTelefone").getModel().getSize());
        assertEquals("Louvor", Gui.<JList<?>>get(f, "listMinisterios").getModel().getElementAt(0));
        Gui.<JTextField>get(f, "textFieldNome").setText(nome + "b");
        Gui.call(f, "okAction");
        Gui.await(edit);
        // The join yields one row per phone per ministry, so a count of 1 after the rename shows
        // the edit did not duplicate either one.
        assertEquals(1L, Db.one("select count(*) from filadelfia.telefone t join filadelfia.pessoa p using (cod_pessoa) "
                + "join icp.pessoa_ministerio pm using (cod_pessoa) where p.nome=? and p.cod_vila=?", nome + "b", vila));
        Gui.selectOnly(b, nome + "b");
        // Cancelling the reason leaves the member active.
        Future<Object> cancela = Gui.asyncCall(b, "remover");
        Gui.answer(0);
        // A null answer is the cancelled reason prompt.
        Gui.answer(null);
        Gui.await(cancela);
        assertEquals(true, Db.one("select ativo from filadelfia.pessoa where nome=?", nome + "b"));
        desativarRestaurar(b, nome + "b");
    }

    @Test
    public void naoMembro() throws Exception
    {
        String nome = nome("Visitante");
        FormBuscaNaoMembro b = new FormBuscaNaoMembro(frame);
        Gui.<JTextField>get(b, "textFieldNome").setText(nome);
        Future<Object> add = Gui.asyncCall(b, "cadastrar");
        FormCadastroNaoMembro f = Gui.window(FormCadastroNaoMembro.class);
        preencher(f, nome);
        Gui.<JTextField>get(f, "textFieldEmail").setText("visitante@example.org");
        Gui.call(f, "okAction");
        Gui.await(add);
        // The count requires the person's flags, CEP, vila, email and a phone all in one row; a
        // missing phone makes it 0.
        assertEquals(1L, Db.one("select count(*) from filadelfia.pessoa p join filadelfia.telefone t using (cod_pessoa) "
                + "where p.nome=? and not p.membro and p.ativo and p.cep=? and p.cod_vila=? and p.email='visitante@example.org'", nome, CEP, vila));

        Gui.selectOnly(b, nome);
        Future<Object> edit = Gui.asyncCall(b, "editar");
        f = Gui.window(FormCadastroNaoMembro.class);
        // The bairro is derived from the stored vila, which setUp placed in Centro.
        assertEquals("Centro", Gui.<JComboBox<?>>get(f, "comboBoxBairro").getSelectedItem());
        assertEquals(1, Gui.<JList<?>>get(f, "listTelefone").getModel().getSize());
        Gui.<JTextField>get(f, "textFieldNome").setText(nome + "b");
        Gui.call(f, "okAction");
        Gui.await(edit);
        assertEquals(1L, Db.one("select count(*) from filadelfia.pessoa p join filadelfia.telefone t using (cod_pessoa) "
                + "where p.nome=? and not p.membro", nome + "b"));
        Gui.selectOnly(b, nome + "b");
        desativarRestaurar(b, nome + "b");
        Gui.selectOnly(b, nome + "b");
        // Called with a null event, like a button press; it opens the member form filled in from
        // the selected non-member.
        Future<Object> tornar = Gui.asyncCall(b, "buttonTornarMembroActionPerformed", (Object) null);
        FormCadastroMembro m = Gui.window(FormCadastroMembro.class);
        assertEquals(nome + "b", Gui.<JTextField>get(m, "textFieldNome").getText());
        Gui.call(m, "okAction");
        Gui.await(tornar);
        // The same row, found by name, is now marked as a member.
        assertEquals(true, Db.one("select membro from filadelfia.pessoa where nome=?", nome + "b"));
    }

    /** A login given in FormEditarAcesso, saved with the member, logs in with its permission. */
    @Test
    public void acesso() throws Exception
    {
        String login = "login" + System.nanoTime();
        FormCadastroMembro f = new FormCadastroMembro(frame);
        preencher(f, nome("Membro"));
        // The access editor is modal inside the member form, so it is opened asynchronously and
        // awaited after Salvar.
        Future<Object> editar = Gui.asyncCall(f, "buttonEditarAcessoActionPerformed", (Object) null);
        FormEditarAcesso e = Gui.window(FormEditarAcesso.class);
        acesso(e, login, "Encontro", "segredo", "segredo");
        Gui.call(e, "adicionarUsuario");
        Gui.<JButton>get(e, "buttonSalvar").doClick();
        Gui.await(editar);
        // The login is written only when the member itself is saved, so the query comes after
        // okAction.
        Gui.call(f, "okAction");
        // The stored password is the output of Acesso.encrypt, not the plain text; a login given
        // here belongs to no cell and does not force a password change.
        assertEquals(Acesso.encrypt("segredo"), Db.one("select senha from icp.usuario where usuario=? and cod_celula is null and not alterar_senha", login));

        try
        {
            // Logging in replaces the admin session, so the finally block restores it for the
            // tests that follow.
            FormLogin l = new FormLogin(frame);
            Gui.<JTextField>get(l, "textFieldUsuario").setText(login);
            Gui.<JPasswordField>get(l, "passwordFieldSenha").setText("segredo");
            Gui.call(l, "okAction");
            assertEquals(login, l.getUsuario().getUsuarioPK().getUsuario());
            assertEquals("Encontro", Acesso.getPermissao());
            FormBuscaPessoa b = new FormBuscaPessoa(frame);
            // Under the Encontro permission the search form offers adding non-members but hides
            // adding members.
            assertTrue(Gui.<JButton>get(b, "buttonAdicionarNaoMembro").isVisible());
            assertFalse(Gui.<JButton>get(b, "buttonAdicionarMembro").isVisible());
        }
        finally
        {
            Db.loginAdmin();
        }
    }

    private static void acesso(FormEditarAcesso e, String login, String permissao, String senha, String confirmacao) throws Exception
    {
        Gui.<JTextField>get(e, "textFieldLogin").setText(login);
        Gui.<JComboBox<?>>get(e, "comboBoxPermissao").setSelectedItem(permissao);
        Gui.<JPasswordField>get(e, "passwordFieldSenha").setText(senha);
        Gui.<JPasswordField>get(e, "passwordFieldConfirmacao").setText(confirmacao);
    }

    @Test
    public void buscaPessoa() throws Exception
    {
        String nome = nome("Busca");
        // Inserted directly, with only a name and the member flag set.
        Integer membro = (Integer) Db.exec("insert into filadelfia.pessoa (nome, membro) values (?, true) returning cod_pessoa", nome + " membro");
        Db.exec("insert into filadelfia.pessoa (nome, membro) values (?, false)", nome + " visitante");
        FormBuscaPessoa b = new FormBuscaPessoa(frame);
        // Selection mode, in which okAction sets the modal result and the chosen person's key,
        // both checked at the end.
        b.setSelecionar(true);
        Gui.<JTextField>get(b, "textFieldNome").setText(nome);
        JTable table = Gui.get(b, "table");
        Gui.call(b, "updateTable");
        // Both rows share the name prefix, so the name filter alone matches 2 before the type
        // filter narrows it.
        Gui.until(() -> table.getRowCount() == 2);
        Gui.<JComboBox<?>>get(b, "comboBoxTipo").setSelectedItem("Não-Membros");
        Gui.call(b, "updateTable");
        Gui.selectOnly(b, nome + " visitante");
        // a member with no discipulador is found too
        Gui.<JComboBox<?>>get(b, "comboBoxTipo").setSelectedItem("Membros");
        Gui.call(b, "updateTable");
        Gui.selectOnly(b, nome + " membro");
        Gui.call(b, "okAction");
        assertTrue(b.getModalResult());
        assertEquals(membro, b.getPessoa());
    }

    /** FormEditarAcesso refuses what can't log in, keeps a login to one person, and leaves the caller's set on Cancelar. */
    @Test
    public void acessoRegras() throws Exception
    {
        Integer pessoa = (Integer) Db.exec("insert into filadelfia.pessoa (nome, membro) values (?, true) returning cod_pessoa", nome("Membro"));
        String login = "login" + System.nanoTime();
        // Permission 1 is listed as "Administrador" in listUsuarios, as the check below expects.
        Usuario antigo = new Usuario(pessoa, 1, login);
        antigo.setSenha(Acesso.encrypt("antiga"));
        HashSet<Usuario> usuarios = new HashSet<Usuario>();
        usuarios.add(antigo);
        FormEditarAcesso e = new FormEditarAcesso(frame);
        e.setUsuarios(usuarios);
        // setVisible blocks on a modal dialog, so it runs asynchronously and is awaited after
        // Cancelar.
        Future<Object> aberto = Gui.async(() -> {
            e.setVisible(true);
            return null;
        });
        Gui.window(FormEditarAcesso.class);
        assertEquals(login + " - Administrador", Gui.<JList<?>>get(e, "listUsuarios").getModel().getElementAt(0));

        // The checks run in this order: login, permission, password, confirmation, then whether
        // another person owns the login.
        assertEquals("Digite o login do usuário.", recusa(e, "adicionarUsuario"));
        acesso(e, login, null, "", "");
        assertEquals("Selecione a permissão do usuário.", recusa(e, "adicionarUsuario"));
        acesso(e, login, "Encontro", "", "");
        assertEquals("Digite a senha do usuário.", recusa(e, "adicionarUsuario"));
        acesso(e, login, "Encontro", "nova", "outra");
        assertEquals("A senha e a confirmação não conferem.", recusa(e, "adicionarUsuario"));
        // "admin" is already the login of another person, so it is refused even with valid fields.
        acesso(e, "admin", "Encontro", "nova", "nova");
        assertEquals("Este login já é usado por outra pessoa.", recusa(e, "adicionarUsuario"));

        // the person's own login is accepted, with another permission
        acesso(e, login, "Encontro", "nova", "nova");
        // Re-adding the person's own login is accepted; removing index 0 then leaves a single
        // entry, with the new password and permission.
        Gui.call(e, "adicionarUsuario");
        Gui.<JList<?>>get(e, "listUsuarios").setSelectedIndex(0);
        Gui.call(e, "removerUsuario");
        assertEquals(1, e.getUsuarios().size());
        Usuario novo = e.getUsuarios().iterator().next();
        assertEquals(Acesso.encrypt("nova"), novo.getSenha());
        assertEquals(Boolean.FALSE, novo.getAlterarSenha());
        assertEquals(login + " - Encontro", Gui.<JList<?>>get(e, "listUsuarios").getModel().getElementAt(0));

        // Cancelar leaves the set passed to setUsuarios as it was, with only the old entry,
        // despite the edits above.
        Gui.<JButton>get(e, "buttonCancelar").doClick();
        Gui.await(aberto);
        assertFalse(e.getModalResult());
        assertEquals(1, usuarios.size());
        assertTrue(usuarios.contains(antigo));
    }

    /** FormCadastroNaoMembro's checks, in the member form's order; a person kept under its own name saves. */
    @Test
    public void naoMembroRegras() throws Exception
    {
        String nome = nome("Visitante");
        FormCadastroNaoMembro f = new FormCadastroNaoMembro(frame);
        assertEquals("Digite o nome da pessoa.", recusa(f, "okAction"));
        // "Administrador" is already a person's name, so the duplicate check refuses it; only the
        // start of the message is compared.
        Gui.<JTextField>get(f, "textFieldNome").setText("Administrador");
        assertTrue(recusa(f, "okAction").startsWith("Já existe uma pessoa cadastrada com este nome."));
        Gui.<JTextField>get(f, "textFieldNome").setText(nome);
        // A name alone is not enough; the address must come from the CEP look-up before the vila
        // is asked for.
        assertEquals("Busque o endereço da pessoa pelo CEP.", recusa(f, "okAction"));
        Gui.<JFormattedTextField>get(f, "formattedTextFieldCEP").setValue(CEP);
        Gui.call(f, "buscaDadosCep");
        assertEquals("Selecione a vila do endereço da pessoa.", recusa(f, "okAction"));
        Gui.<QuasariaHQLComboBox>get(f, "comboBoxVila").setSelectedItemKey(vila);
        // Name, CEP address and vila are all this form needs to save; phones are optional here.
        Gui.call(f, "okAction");
        assertTrue(f.getModalResult());

        FormCadastroNaoMembro e = new FormCadastroNaoMembro(frame);
        // Editing the saved person under its own name does not count as a duplicate, so okAction
        // succeeds.
        e.setPessoa((Integer) Db.one("select cod_pessoa from filadelfia.pessoa where nome=?", nome));
        Gui.call(e, "okAction");
        assertTrue(e.getModalResult());
    }
}
