package interfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.EventObject;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.jdesktop.application.Application;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.quasaria.formattedtextfield.datefield.QuasariaDate;

import icp.Acesso;
import icp.Configuracao;
import icp.Main;
import support.Db;
import support.Gui;

/**
 * The program as icp.Main starts it: the main window (FormPrincipal), its login, menus, cell tree,
 * meeting summary and rankings, and the dialogs of Sistema, Ferramentas and Ajuda.
 */
public class FormPrincipalTest
{
    private static final String SENHA = "senha";
    private FormPrincipal principal;

    /** A login left open by a failed test ends as a cancelled one, whose exit must not end the tests. */
    @BeforeClass
    public static void semSaida()
    {
        Main.getApplication().addExitListener(new Application.ExitListener()
        {
            public boolean canExit(EventObject event)
            {
                return false;
            }

            public void willExit(EventObject event)
            {
            }
        });
    }

    @After
    public void fechar()
    {
        if (principal != null)
            principal.getFrame().dispose();
    }

    private static String nome(String prefixo)
    {
        return prefixo + " " + System.nanoTime();
    }

    private static Integer pessoa(String nome) throws Exception
    {
        return (Integer) Db.exec("insert into filadelfia.pessoa (nome, membro, ativo) values (?, true, true) returning cod_pessoa", nome);
    }

    /** A login of its own (password SENHA) holding these permissions, as the seed writes one. */
    private static String usuario(boolean alterarSenha, String... permissoes) throws Exception
    {
        String login = "u" + System.nanoTime();
        Integer p = pessoa(login);
        for (String permissao : permissoes)
            Db.exec("insert into icp.usuario select ?, cod_permissao, ?, md5(?), null, ? from icp.permissao where nome=?",
                    p, login, SENHA, alterarSenha, permissao);
        return login;
    }

    /** An active cell (a Rede when it has no parent), led on Wednesdays at 20:30 by a new person. */
    private static Integer celula(Integer codSuper) throws Exception
    {
        Integer cod = (Integer) Db.exec("insert into icp.celula (nome, cod_lider, cod_super, cod_dia_semana, hora) "
                + "values (?, ?, ?, 4, time '20:30') returning cod_celula", nome("Célula"), pessoa(nome("Líder")), codSuper);
        if (codSuper == null)
            Db.exec("insert into icp.rede (cod_rede) values (?)", cod);
        Db.exec("insert into icp.celula_historico values (?, current_timestamp, true, 'Criação')", cod);
        return cod;
    }

    /** The cell as the tree shows it: "name - leader". */
    private static String rotulo(Integer cod) throws Exception
    {
        return (String) Db.one("select c.nome || ' - ' || l.nome from icp.celula c join filadelfia.pessoa l on (l.cod_pessoa=c.cod_lider) "
                + "where c.cod_celula=?", cod);
    }

    private static void esperar(Callable<Boolean> condicao) throws Exception
    {
        for (long end = System.currentTimeMillis() + 20000; !condicao.call(); Thread.sleep(50))
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timeout");
    }

    /** Waits until the event thread has done what it was doing (a menu action, the login). */
    private static void esperarEdt() throws Exception
    {
        SwingUtilities.invokeAndWait(() -> { });
    }

    /** Opens the main window as icp.Main does; the version check passes and the login dialog appears. */
    private void abrir()
    {
        principal = new FormPrincipal(Main.getApplication());
        principal.getFrame().setVisible(true);
    }

    /** Types the login into the dialog and presses OK. */
    private static void digitar(String login, String senha) throws Exception
    {
        FormLogin form = Gui.window(FormLogin.class);
        Gui.<JTextField>get(form, "textFieldUsuario").setText(login);
        Gui.<JPasswordField>get(form, "passwordFieldSenha").setText(senha);
        pressionar(form, "buttonOK");
    }

    /** Waits until the main window shows the menus of the user that logged in. */
    private void logado() throws Exception
    {
        esperar(() -> Gui.<javax.swing.JMenuBar>get(principal, "menuBar").isVisible());
        esperarEdt();
    }

    private void entrar(String login) throws Exception
    {
        digitar(login, SENHA);
        logado();
    }

    /** Presses a button on the event thread, as a user does; a message or dialog it opens waits there. */
    private static void pressionar(Object form, String botao) throws Exception
    {
        JButton button = Gui.get(form, botao);
        SwingUtilities.invokeLater(button::doClick);
    }

    /** Chooses a menu item, on the event thread as a user does. */
    private void clicar(String item) throws Exception
    {
        JMenuItem menuItem = Gui.get(principal, item);
        SwingUtilities.invokeLater(menuItem::doClick);
    }

    private boolean visivel(String item) throws Exception
    {
        return Gui.<java.awt.Component>get(principal, item).isVisible();
    }

    /** Selects the node reached through these labels from the tree's root. */
    private void selecionar(String... rotulos) throws Exception
    {
        JTree arvore = Gui.get(principal, "arvore");
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) arvore.getModel().getRoot();
        TreePath path = new TreePath(node);
        for (String rotulo : rotulos)
        {
            DefaultMutableTreeNode filho = null;
            for (int i = 0; i < node.getChildCount(); i++)
                if (rotulo.equals(((DefaultMutableTreeNode) node.getChildAt(i)).getUserObject()))
                    filho = (DefaultMutableTreeNode) node.getChildAt(i);
            assertTrue("no node " + rotulo, filho != null);
            node = filho;
            path = path.pathByAddingChild(node);
        }
        final TreePath selecao = path;
        SwingUtilities.invokeLater(() -> arvore.setSelectionPath(selecao));
    }

    private JTable resumo(int linhas) throws Exception
    {
        JTable table = Gui.get(principal, "tableResumo");
        esperar(() -> table.getRowCount() == linhas);
        esperarEdt(); // the totals are filled on the event thread after the table's own thread is started
        return table;
    }

    /** Wrong password refused, forced password change, menus of the permission, tree of cells. */
    @Test
    public void inicio() throws Exception
    {
        Integer rede = celula(null);
        Integer cel = celula(rede);
        String login = usuario(true, "Administrador");
        abrir();

        digitar(login, "errada");
        assertEquals("Usuário ou senha inválidos.", Gui.message());
        esperarEdt();
        assertTrue(Gui.<FormLogin>window(FormLogin.class).isShowing());

        digitar(login, SENHA);
        FormAlterarSenha senha = Gui.window(FormAlterarSenha.class);
        Gui.<JPasswordField>get(senha, "passwordFieldSenhaAtual").setText(SENHA);
        Gui.<JPasswordField>get(senha, "passwordFieldNovaSenha").setText("nova");
        Gui.<JPasswordField>get(senha, "passwordFieldConfirmacao").setText("nova");
        pressionar(senha, "buttonOK");
        logado();

        assertEquals(login, Acesso.getLogin());
        assertEquals(Boolean.FALSE, Db.one("select alterar_senha from icp.usuario where usuario=?", login));
        assertTrue(visivel("menuItemRede") && visivel("menuItemReuniao") && visivel("menuIgreja") && visivel("menuItemOpcoes"));
        assertEquals(Db.one("select valor from icp.configuracao where propriedade='tema'"), Gui.<JLabel>get(principal, "labelTema").getText());
        selecionar(rotulo(rede), rotulo(cel));
        esperar(() -> Gui.<JTextField>get(principal, "textFieldCelula").getText().equals(Db.one("select nome from icp.celula where cod_celula=?", cel)));
    }

    /** Sistema → Logoff, then a login holding two permissions picks one, and the menus follow it. */
    @Test
    public void logoff() throws Exception
    {
        String outro = usuario(false, "Secretário de Consolidação", "Líder de Nação");
        Integer rede = celula(null);
        abrir();
        entrar(usuario(false, "Administrador"));
        selecionar(rotulo(rede));
        esperar(() -> !Gui.<JTextField>get(principal, "textFieldCelula").getText().isEmpty());

        clicar("menuItemLogoff");
        digitar(outro, SENHA);
        assertEquals("Selecione a permissão:", Gui.answer("Líder de Nação"));
        logado();

        assertEquals(outro, Acesso.getLogin());
        assertEquals("Líder de Nação", Acesso.getPermissao());
        assertTrue(visivel("menuItemReuniao") && visivel("panelLider"));
        assertFalse(visivel("menuItemRede") || visivel("menuIgreja") || visivel("menuItemOpcoes"));
        assertNull("the previous user's cell is not kept", Gui.get(principal, "codCelula"));
    }

    /** Ferramentas → Alterar senha refuses a confirmation that differs, then saves the new hash. */
    @Test
    public void alterarSenha() throws Exception
    {
        String login = usuario(false, "Líder de Nação");
        abrir();
        entrar(login);

        clicar("menuItemAlterarSenha");
        FormAlterarSenha form = Gui.window(FormAlterarSenha.class);
        assertEquals(login, Gui.<JTextField>get(form, "textFieldUsuario").getText());
        Gui.<JPasswordField>get(form, "passwordFieldSenhaAtual").setText(SENHA);
        Gui.<JPasswordField>get(form, "passwordFieldNovaSenha").setText("nova1");
        Gui.<JPasswordField>get(form, "passwordFieldConfirmacao").setText("nova2");
        pressionar(form, "buttonOK");
        assertEquals("A confirmação não confere com a nova senha.", Gui.message());
        esperarEdt();
        Gui.<JPasswordField>get(form, "passwordFieldConfirmacao").setText("nova1");
        pressionar(form, "buttonOK");
        esperar(() -> !form.isShowing());
        esperarEdt();
        assertEquals(Db.one("select md5('nova1')"), Db.one("select senha from icp.usuario where usuario=?", login));
    }

    /** Ferramentas → Opções saves the theme, and the main window shows it. */
    @Test
    public void opcoes() throws Exception
    {
        String antigo = Configuracao.getTema();
        abrir();
        entrar(usuario(false, "Administrador"));
        try
        {
            clicar("menuItemOpcoes");
            FormOpcoes form = Gui.window(FormOpcoes.class);
            assertEquals(antigo, Gui.<JTextField>get(form, "textFieldTema").getText());
            String tema = nome("Tema");
            Gui.<JTextField>get(form, "textFieldTema").setText(tema);
            pressionar(form, "buttonOK");
            esperar(() -> !form.isShowing());
            esperarEdt();

            assertEquals(tema, Db.one("select valor from icp.configuracao where propriedade='tema'"));
            assertEquals(tema, Gui.<JLabel>get(principal, "labelTema").getText());
        }
        finally
        {
            Configuracao.setTema(antigo);
        }
    }

    /** Ajuda → Sobre. */
    @Test
    public void sobre() throws Exception
    {
        abrir();
        entrar(usuario(false, "Encontro"));

        clicar("menuItemSobre");
        FormSobre form = Gui.window(FormSobre.class);
        assertEquals("Versão 3.0.3", Gui.<JLabel>get(form, "labelVersao").getText());
        pressionar(form, "buttonFechar");
        esperar(() -> !form.isShowing());
    }

    /** A meeting with its offering added from the main screen, edited, then removed. */
    @Test
    public void reuniao() throws Exception
    {
        Integer rede = celula(null);
        Integer cel = celula(rede);
        // Adicionar lets only a leader in good standing at the Escola Ministerial register meetings.
        Db.exec("insert into filadelfia.escola values (1, 'Escola Ministerial'), (2, 'Outra') on conflict do nothing");
        Db.exec("insert into filadelfia.aluno_escola_situacao select cod_lider, 2, 2 from icp.celula where cod_celula=?", cel);
        abrir();
        entrar(usuario(false, "Administrador"));
        Gui.<JComboBox<?>>get(principal, "comboBoxAno").setSelectedIndex(0);
        selecionar(rotulo(rede), rotulo(cel));
        resumo(0);
        // Good standing at another school does not count.
        pressionar(principal, "buttonAdicionar");
        assertEquals("Este líder não pode registrar reuniões pois apresenta irregulariedades na Escola Ministerial.", Gui.answer(0));
        Db.exec("insert into filadelfia.aluno_escola_situacao select cod_lider, 1, 2 from icp.celula where cod_celula=?", cel);

        pressionar(principal, "buttonAdicionar");
        FormReuniao form = Gui.window(FormReuniao.class);
        assertFalse(Gui.<JComboBox<?>>get(form, "comboBoxCelula").isEnabled());
        Gui.<JFormattedTextField>get(form, "formattedTextFieldData").setValue(new QuasariaDate("05/03/2024"));
        Gui.<JFormattedTextField>get(form, "formattedTextFieldPresentes").setValue(10);
        Gui.<JFormattedTextField>get(form, "formattedTextFieldAusentes").setValue(2);
        Gui.<JFormattedTextField>get(form, "formattedTextFieldVisitantes").setValue(3);
        Gui.<JFormattedTextField>get(form, "formattedTextFieldOferta").setValue(25.5);
        pressionar(form, "buttonOK");
        JTable table = resumo(1);
        assertEquals("05/03/2024", table.getValueAt(0, 0));
        assertEquals(10, table.getValueAt(0, 1));
        assertEquals(25.5, Db.one("select valor from icp.oferta where cod_celula=?", cel));

        table.setRowSelectionInterval(0, 0);
        pressionar(principal, "buttonEditar");
        form = Gui.window(FormReuniao.class);
        assertEquals(10, Gui.<JFormattedTextField>get(form, "formattedTextFieldPresentes").getValue());
        Gui.<JFormattedTextField>get(form, "formattedTextFieldData").setValue(new QuasariaDate("12/03/2024"));
        Gui.<JFormattedTextField>get(form, "formattedTextFieldPresentes").setValue(12);
        pressionar(form, "buttonOK");
        esperar(() -> "12/03/2024".equals(table.getValueAt(0, 0)) && table.getRowCount() == 1);
        assertEquals(12, table.getValueAt(0, 1));
        assertEquals(1L, Db.one("select count(*) from icp.reuniao where cod_celula=?", cel));

        table.setRowSelectionInterval(0, 0);
        pressionar(principal, "buttonRemover");
        assertEquals("Tem certeza que deseja remover a reunião do dia 12/03/2024?", Gui.answer(0));
        resumo(0);
        assertEquals(0L, Db.one("select count(*) from icp.oferta where cod_celula=?", cel));
    }

    /** A cell's summary by meeting and by month, the year filter, and the rankings (Buscar). */
    @Test
    public void resumoERanking() throws Exception
    {
        Integer rede = celula(null);
        Integer cel = celula(rede);
        for (String data : new String[] { "2020-05-06", "2021-03-03", "2021-03-10", "2021-04-07" })
        {
            Db.exec("insert into icp.reuniao values (?, cast(? as date), 10, 2, 3, null, null)", cel, data);
            Db.exec("insert into icp.oferta values (?, cast(? as date), 20)", cel, data);
        }
        abrir();
        entrar(usuario(false, "Administrador"));
        JComboBox<?> ano = Gui.get(principal, "comboBoxAno");
        SwingUtilities.invokeAndWait(() -> ano.setSelectedItem(2021));
        selecionar(rotulo(rede), rotulo(cel));

        JTable table = resumo(3);
        assertEquals("03/03/2021", table.getValueAt(0, 0));
        assertEquals("Quarta-feira - 20:30", Gui.<JTextField>get(principal, "textFieldHorario").getText());
        assertEquals("3", Gui.<JTextField>get(principal, "textFieldReunioes").getText());
        assertEquals("9", Gui.<JTextField>get(principal, "textFieldVisitantes").getText());

        SwingUtilities.invokeAndWait(() -> ano.setSelectedItem("Todos"));
        resumo(4);
        assertEquals("4", Gui.<JTextField>get(principal, "textFieldReunioes").getText());

        // Each change of the radio button reloads the summary, so the last reload (monthly) wins.
        SwingUtilities.invokeAndWait(Gui.<javax.swing.JRadioButton>get(principal, "radioButtonMediaMensal")::doClick);
        esperar(() -> table.getRowCount() == 3 && table.getColumnName(0).equals("Mês"));
        assertEquals("março/2021", table.getValueAt(1, 0));

        SwingUtilities.invokeAndWait(Gui.<JButton>get(principal, "buttonBuscarRanking")::doClick);
        JTable ranking = Gui.get(principal, "tableReuniao");
        esperar(() -> ranking.getRowCount() == 1);
        assertEquals(Db.one("select nome from icp.celula where cod_celula=?", cel), ranking.getValueAt(0, 0));
        assertEquals("4", ranking.getValueAt(0, 1));
    }

    /** The database connections are lost; FormReconectando reconnects, and the call goes on. */
    @Test
    public void reconectar() throws Exception
    {
        Integer rede = celula(null);
        abrir();
        entrar(usuario(false, "Administrador"));

        String rotulo = rotulo(rede);
        // The database is lost: no new connection is let in, and the program's open ones end.
        Db.exec("do $$ begin execute format('alter database %I connection limit 0', current_database()); end $$");
        Db.one("select count(pg_terminate_backend(pid)) from pg_stat_activity where usename=current_user and pid<>pg_backend_pid()");
        selecionar(rotulo);
        FormReconectando form = Gui.window(FormReconectando.class);
        Db.exec("do $$ begin execute format('alter database %I connection limit -1', current_database()); end $$");
        esperar(() -> Gui.<JButton>get(form, "buttonOK").isEnabled());
        // Each call that failed meanwhile has its own dialog; each reconnects and is confirmed.
        esperar(() -> {
            for (java.awt.Window w : java.awt.Window.getWindows())
                if (w instanceof FormReconectando && w.isShowing() && Gui.<JButton>get(w, "buttonOK").isEnabled())
                    pressionar(w, "buttonOK");
            return Gui.<JTextField>get(principal, "textFieldCelula").getText().equals(Db.one("select nome from icp.celula where cod_celula=?", rede));
        });
    }
}
