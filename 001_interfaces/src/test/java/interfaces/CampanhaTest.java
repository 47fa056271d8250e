/*
 * Drives the campaign, label-sheet, history, map and FTP image features end to end. A class setup
 * starts a GreenMail server, logs in as administrator, creates a parent frame and inserts one vila
 * that every postal address below points at. Helpers seed the database directly with cells, their
 * history rows and members. Each test then runs a feature on a background future while the test
 * thread finds its windows through Gui, fills fields, calls private actions by name and answers
 * the dialogs in the order the feature raises them. Results are checked in the database, the
 * GreenMail inbox, the produced JasperPrint or the fake FTP file system.
 */
package interfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Desktop;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import javax.imageio.ImageIO;
import javax.mail.Address;
import javax.mail.internet.MimeMessage;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;

import controles.CadastroEtiqueta;
import controles.Campanha;
import controles.GMaps;
import icp.QuasariaFTP;
import icp.QuasariaHQLComboBox;
import net.atlanticbb.tantlinger.shef.HTMLEditorPane;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperPrint;
import support.Db;
import support.Gui;
import support.Mail;

/**
 * Igreja → Campanha (e-mail and postal labels), Ferramentas → Configurar Etiquetas, Igreja →
 * Histórico and Mapa, and the image upload of QuasariaFTP, against GreenMail and MockFtpServer.
 */
public class CampanhaTest
{
    /**
     * Created once before all tests and read by rececebidas-style lookups through recebidas; every
     * test in the class shares its inbox.
     */
    private static GreenMail mail;
    /**
     * Parent frame handed to each menu action and to the history form.
     */
    private static JFrame frame;
    /**
     * Key of the vila created in setUp under the bairro named Centro; membro gives every member
     * this vila, which is why the label text expects Centro.
     */
    private static Integer vila;

    @BeforeClass
    public static void setUp() throws Exception
    {
        mail = Mail.start();
        Db.loginAdmin();
        frame = Gui.frame();
        // The insert ... select takes the code of the existing Centro bairro, and returning
        // cod_vila hands the new key back through Db.exec.
        vila = (Integer) Db.exec("insert into icp.vila (nome, cod_bairro) select ?, cod_bairro from filadelfia.bairro "
                + "where nome='Centro' returning cod_vila", nome("Vila"));
    }

    @AfterClass
    public static void tearDown()
    {
        mail.stop();
    }

    private static String nome(String prefixo)
    {
        // The nanosecond suffix keeps names apart across calls and runs, e.g. nome("Vila") gives
        // "Vila 123456789", so lookups by name find only this test's rows.
        return prefixo + " " + System.nanoTime();
    }

    /** An active cell created on that date (a Rede when it has no parent, else a Nação under it when tipo says so). */
    private static Integer celula(String tipo, Integer codSuper, String criacao) throws Exception
    {
        // Each cell gets its own freshly inserted leader, flagged as a member.
        Integer lider = (Integer) Db.exec("insert into filadelfia.pessoa (nome, membro) values (?, true) returning cod_pessoa", nome("Líder"));
        Integer cod = (Integer) Db.exec("insert into icp.celula (nome, cod_lider, cod_super) values (?, ?, ?) returning cod_celula",
                nome("Célula"), lider, codSuper);
        // tipo forms both the table and the key column, so "rede" writes icp.rede (cod_rede); null
        // leaves a plain cell with no such row, as historico uses for the lowest level.
        if (tipo != null)
            Db.exec("insert into icp." + tipo + " (cod_" + tipo + ") values (?)", cod);
        // The Criação row marks the cell active from the given date; the history form lists these
        // rows.
        historico(cod, criacao, true, "Criação");
        return cod;
    }

    private static void historico(Integer cod, String data, boolean ativa, String motivo) throws Exception
    {
        // Relies on the column order of icp.celula_historico: cell, date, active flag, reason; the
        // database casts text such as "2020-06-15 19:30" to a timestamp.
        Db.exec("insert into icp.celula_historico values (?, cast(? as timestamp), ?, ?)", cod, data, ativa, motivo);
    }

    /** A member of the rede, with a discipulador and a postal address. */
    private static String membro(Integer rede, String email) throws Exception
    {
        String nome = nome("Membro");
        // The member is attached to the rede itself, and its cod_lider is copied from the rede's
        // leader by the subquery. Street, number, vila and CEP are fixed, so every member's label
        // carries the same address.
        Db.exec("insert into filadelfia.pessoa (nome, email, membro, cod_celula, cod_lider, cod_logradouro, logradouro, numero, cod_vila, cep) "
                + "values (?, ?, true, ?, (select cod_lider from icp.celula where cod_celula=?), 1, 'XV de Novembro', 100, ?, '80020-310')",
                nome, email, rede, rede, vila);
        return nome;
    }

    /** FormBuscarDestinatarios: the members of the rede, all of them chosen. */
    private static void buscar(Integer rede) throws Exception
    {
        // Gui.window picks up the dialog opened by the feature running on the other thread.
        FormBuscarDestinatarios f = Gui.window(FormBuscarDestinatarios.class);
        Gui.<JComboBox<?>>get(f, "comboBoxTipo").setSelectedItem("Membros");
        Gui.<QuasariaHQLComboBox>get(f, "comboBoxRede").setSelectedItemKey(rede);
        Gui.call(f, "updateTable");
        JTable table = Gui.get(f, "table");
        // Both tests that use this give the rede three members, so the wait ends once all of them
        // have loaded.
        Gui.until(() -> table.getRowCount() == 3);
        Gui.call(f, "okAction");
    }

    /** FormSelecionarDestinatarios: every name comes ticked; this one is unticked, then OK. */
    private static void desmarcar(String nome) throws Exception
    {
        FormSelecionarDestinatarios f = Gui.window(FormSelecionarDestinatarios.class);
        JTable table = Gui.get(f, "table");
        assertEquals(3, table.getRowCount());
        // Column 0 holds the name and column 1 the tick; every row must arrive ticked before the
        // chosen one is cleared.
        for (int i = 0; i < table.getRowCount(); i++)
        {
            assertEquals(Boolean.TRUE, table.getValueAt(i, 1));
            if (nome.equals(table.getValueAt(i, 0)))
                table.setValueAt(false, i, 1);
        }
        Gui.call(f, "okAction");
    }

    private static List<MimeMessage> recebidas(String email) throws Exception
    {
        List<MimeMessage> list = new ArrayList<MimeMessage>();
        // A message is added once for each recipient that equals the address exactly, so a message
        // listing it twice would count twice.
        for (MimeMessage m : mail.getReceivedMessages())
            for (Address a : m.getAllRecipients())
                if (a.toString().equals(email))
                    list.add(m);
        return list;
    }

    /** E-mail campaign to the members of a rede, one unticked, one without a valid address. */
    @Test
    public void email() throws Exception
    {
        // Three members: ana gets mail, bia is unticked, and the third has an address without @.
        Integer rede = celula("rede", null, "2020-01-01");
        String ana = "ana" + System.nanoTime() + "@campanha.test";
        String bia = "bia" + System.nanoTime() + "@campanha.test";
        membro(rede, ana);
        String naoMarcada = membro(rede, bia);
        String semEmail = membro(rede, "sem-arroba");
        Db.exec("update filadelfia.pessoa set cod_lider=null where nome=?", semEmail); // found without a discipulador too

        // The menu action blocks on modal dialogs, so it runs on a future while the test thread
        // drives them.
        Future<Object> menu = Gui.async(() -> { Campanha.enviarEmail(frame); return null; });
        FormEmail form = Gui.window(FormEmail.class);
        Gui.<JTextField>get(form, "textFieldAssunto").setText("Convite");
        Gui.<HTMLEditorPane>get(form, "editor").setText("<b>Culto</b> no domingo");
        // okAction opens the recipient search and then the send window; buscar, desmarcar and the
        // lines below handle them in that order.
        Future<Object> ok = Gui.asyncCall(form, "okAction");
        buscar(rede);
        desmarcar(naoMarcada);

        FormEnviandoEmail envio = Gui.window(FormEnviandoEmail.class);
        JButton botao = Gui.get(envio, "buttonCancelar");
        // The cancel button turning into Fechar marks the end of sending, after which the log is
        // complete.
        Gui.until(() -> botao.getText().equals("Fechar"));
        String log = Gui.<JTextArea>get(envio, "textArea").getText();
        Gui.call(envio, "cancelAction");
        // Only the start of the question is checked, so the rest of its wording may change.
        assertTrue(Gui.answer(1).startsWith("Deseja criar etiquetas")); // Não
        Gui.await(ok);
        // okAction returns to the e-mail form, which stays open until cancelled; only then does
        // the menu future finish.
        Gui.call(form, "cancelAction");
        Gui.await(menu);

        // ana received exactly one message, bia none; the unticked name also never appears in the
        // log, while the address without @ shows up with its error line.
        assertEquals(1, recebidas(ana).size());
        assertEquals(0, recebidas(bia).size());
        MimeMessage m = recebidas(ana).get(0);
        assertEquals("Convite", m.getSubject());
        // The body keeps the HTML as typed in the editor, tags included.
        assertTrue(GreenMailUtil.getBody(m).contains("<b>Culto</b> no domingo"));
        assertTrue(log, log.contains("Erro ao enviar para " + semEmail + "<sem-arroba>: E-mail inválido."));
        assertFalse(log, log.contains(naoMarcada));
    }

    /** Postal labels for the members of a rede, one unticked, on a chosen label sheet. */
    @Test
    public void etiquetas() throws Exception
    {
        Integer rede = celula("rede", null, "2020-01-01");
        String ana = membro(rede, null);
        String bia = membro(rede, null);
        String caio = membro(rede, null);
        String folha = nome("A4 2 colunas");
        // Sheet 21 x 29.7 with labels 9.9 x 5.58 and two labels per row, the same measures medidas
        // types into the form.
        Db.exec("insert into icp.etiqueta (largura_folha, altura_folha, largura_etiqueta, altura_etiqueta, espaco_coluna, espaco_linha, "
                + "margem_superior, margem_esquerda, etiqueta_linha, descricao) values (21, 29.7, 9.9, 5.58, 0.26, 0, 0.9, 0.47, 2, ?)", folha);

        Future<Object> menu = Gui.async(() -> { Campanha.imprimirEtiquetas(frame); return null; });
        // For labels the recipient dialogs come first and the sheet choice after them.
        buscar(rede);
        desmarcar(bia);
        FormBuscaEtiqueta busca = Gui.window(FormBuscaEtiqueta.class);
        Gui.<JTextField>get(busca, "textFieldDescricao").setText(folha);
        Gui.call(busca, "updateTable");
        JTable table = Gui.get(busca, "table");
        Gui.until(() -> table.getRowCount() == 1);
        synchronized (table) // QuasariaSQLTable's loading thread is done with it
        {
            table.setRowSelectionInterval(0, 0);
        }
        Gui.call(busca, "selecionar");
        // Gui.report gives the filled report the feature produced.
        JasperPrint print = Gui.report();
        Gui.await(menu);

        String text = Gui.text(print);
        // ana's label reads name, then street with Rua in front and the number, then Centro, then
        // CEP and city, one per line.
        assertTrue(text, text.contains(ana + "\nRua XV de Novembro, 100\nCentro\n80020-310 Curitiba"));
        assertTrue(text, text.contains(caio));
        assertFalse(text, text.contains(bia));
        List<JRPrintText> labels = new ArrayList<JRPrintText>();
        // Every element on every page is cast to JRPrintText; the two elements match the two
        // ticked members, ana and caio.
        print.getPages().forEach(p -> p.getElements().forEach(e -> labels.add((JRPrintText) e)));
        assertEquals(2, labels.size());
    }

    private static void medidas(FormCadastroEtiqueta f, String descricao, int porLinha) throws Exception
    {
        Gui.<JTextField>get(f, "textFieldDescricao").setText(descricao);
        // Values pair with campos by index: sheet 21 x 29.7, label 9.9 x 5.58, row gap 0, column
        // gap 0.26, top margin 0.9, left margin 0.47. Three labels of 9.9 already take 29.7, past
        // the 21 width; two take 19.8 plus 0.26 and 0.47, 20.53, which fits the refusal for 3 and
        // acceptance for 2 in cadastroEtiqueta.
        String[] campos = { "LarguraFolha", "AlturaFolha", "LarguraEtiqueta", "AlturaEtiqueta", "EspacoLinha", "EspacoColunas",
                "MargemSuperior", "MargemEsquerda" };
        double[] valores = { 21, 29.7, 9.9, 5.58, 0, 0.26, 0.9, 0.47 };
        for (int i = 0; i < campos.length; i++)
            Gui.<JFormattedTextField>get(f, "formattedTextField" + campos[i]).setValue(valores[i]);
        Gui.<JFormattedTextField>get(f, "formattedTextFieldEtiquetasLinha").setValue(porLinha);
    }

    /** Selects the one sheet the list shows once it has reloaded. */
    private static void selecionar(FormBuscaEtiqueta busca, String descricao) throws Exception
    {
        JTable table = Gui.get(busca, "table");
        // Waits for both the count and the description, since the list may still show earlier
        // content while it reloads.
        Gui.until(() -> table.getRowCount() == 1 && descricao.equals(table.getValueAt(0, 0)));
        synchronized (table) // QuasariaSQLTable's loading thread is done with it
        {
            table.setRowSelectionInterval(0, 0);
        }
    }

    /** Configurar Etiquetas adds a sheet (refusing one whose labels don't fit), edits and removes it. */
    @Test
    public void cadastroEtiqueta() throws Exception
    {
        String descricao = nome("Pimaco");
        Future<Object> menu = Gui.async(() -> { CadastroEtiqueta.buscar(frame); return null; });
        FormBuscaEtiqueta busca = Gui.window(FormBuscaEtiqueta.class);
        // the list reloads after Adicionar and Editar, and then shows only this sheet
        Gui.<JTextField>get(busca, "textFieldDescricao").setText(descricao);

        // cadastrar opens the modal form, so it runs on a future.
        Future<Object> adicionar = Gui.asyncCall(busca, "cadastrar");
        FormCadastroEtiqueta f = Gui.window(FormCadastroEtiqueta.class);
        medidas(f, descricao, 3);
        Future<Object> ok = Gui.asyncCall(f, "okAction");
        // The first OK with three per row raises the no-room message; nothing is stored and the
        // same form stays open for the second try below.
        assertTrue(Gui.message().startsWith("Não existe espaço suficiente na folha"));
        Gui.await(ok);
        assertNull(Db.one("select cod_etiqueta from icp.etiqueta where descricao=?", descricao));
        medidas(f, descricao, 2);
        Gui.call(f, "okAction");
        Gui.await(adicionar);
        // Matching on largura_etiqueta as well confirms the measures were saved along with the two
        // per row.
        assertEquals(2, Db.one("select etiqueta_linha from icp.etiqueta where descricao=? and largura_etiqueta=9.9", descricao));

        selecionar(busca, descricao);
        Future<Object> editar = Gui.asyncCall(busca, "editar");
        f = Gui.window(FormCadastroEtiqueta.class);
        Gui.<JTextField>get(f, "textFieldDescricao").setText(descricao + " nova");
        Gui.call(f, "okAction");
        Gui.await(editar);
        // count(*) comes back as a Long, hence 1L; the rename kept the two per row.
        assertEquals(1L, Db.one("select count(*) from icp.etiqueta where descricao=? and etiqueta_linha=2", descricao + " nova"));

        selecionar(busca, descricao + " nova");
        Future<Object> remover = Gui.asyncCall(busca, "remover");
        // Option 0 confirms the removal.
        assertTrue(Gui.answer(0).startsWith("Tem certeza que deseja remover"));
        Gui.await(remover);
        // The like pattern with % covers both the original and the renamed description.
        assertNull(Db.one("select cod_etiqueta from icp.etiqueta where descricao like ?", descricao + "%"));
        Gui.call(busca, "cancelAction");
        Gui.await(menu);
    }

    private static List<String> linhas(JTable table)
    {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < table.getRowCount(); i++)
            list.add(table.getValueAt(i, 0) + " " + table.getValueAt(i, 1) + " " + table.getValueAt(i, 4) + " " + table.getValueAt(i, 5));
        return list;
    }

    /** Histórico lists the openings, deactivations and restorations of a rede's cells, by year and month. */
    @Test
    public void historico() throws Exception
    {
        // A rede, a nação under it and a plain cell under the nação give one opening per level;
        // the cell then gets a deactivation and a restoration.
        Integer rede = celula("rede", null, "2019-03-10 10:00");
        Integer nacao = celula("nacao", rede, "2019-04-01 09:00");
        Integer cel = celula(null, nacao, "2020-02-01 20:00");
        historico(cel, "2020-06-15 19:30", false, "Mudou de cidade");
        historico(cel, "2021-01-10 08:00", true, "Restaurado");
        celula("rede", null, "2020-03-03 10:00"); // another rede's opening in 2020

        // The constructor returns without blocking, so the test reads the table directly and
        // disposes the form at the end.
        FormHistoricoIgreja f = new FormHistoricoIgreja(frame);
        JTable table = Gui.get(f, "table");
        Gui.<QuasariaHQLComboBox>get(f, "comboBoxRede").setSelectedItemKey(rede);
        // Rows are in date order across the three levels, dates shown as dd/MM/yyyy HH:mm; the
        // other rede's 2020 opening is absent because only the chosen rede is listed.
        assertEquals(java.util.Arrays.asList("10/03/2019 10:00 Rede Aberta Criação", "01/04/2019 09:00 Nação Aberta Criação",
                "01/02/2020 20:00 Célula Aberta Criação", "15/06/2020 19:30 Célula Desativada Mudou de cidade",
                "10/01/2021 08:00 Célula Restaurada Restaurado"), linhas(table));
        // Year 2020 and month Junho leave only the deactivation; the cell's February 2020 opening
        // drops out by month.
        Gui.<JComboBox<?>>get(f, "comboBoxAno").setSelectedItem(2020);
        Gui.<JComboBox<?>>get(f, "comboBoxMes").setSelectedItem("Junho");
        assertEquals(java.util.Arrays.asList("15/06/2020 19:30 Célula Desativada Mudou de cidade"), linhas(table));
        f.dispose();
    }

    /** Igreja → Mapa opens the map page at the address the icp.maps.url property gives, not the built-in host. */
    @Test
    public void mapa() throws Exception
    {
        // GMaps reads the property when first used, which may have been in another test class
        System.setProperty("icp.maps.url", "http://127.0.0.1:8091/ICPGoogleMaps/");
        Future<Object> menu = Gui.async(() -> { GMaps.showMap(); return null; });
        if (!Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
            Gui.message(); // no browser here: GMaps says so
        Gui.await(menu);
        // link is read from a static field of GMaps; the pattern accepts any port, so only host
        // and path are checked against the property.
        String link = Gui.get(GMaps.class, "link");
        assertTrue(link, link.matches("http://127\\.0\\.0\\.1:[0-9]+/ICPGoogleMaps/"));
        // Cleared so later tests in this JVM don't see the address.
        System.clearProperty("icp.maps.url");
    }

    /** An image goes to the FTP server and is removed from it; a refused store or delete gives false. */
    @Test
    public void imagemFtp() throws Exception
    {
        UnixFakeFileSystem files = new UnixFakeFileSystem();
        // The fake file system holds only the root directory, which is also the account's home.
        files.add(new DirectoryEntry("/"));
        FakeFtpServer ftp = new FakeFtpServer();
        // Port 0 lets the server choose a free port, read back below through getServerControlPort.
        ftp.setServerControlPort(0);
        ftp.addUserAccount(new UserAccount("ftpuser", "<FTP_PASSWORD>", "/"));
        ftp.setFileSystem(files);
        ftp.start();
        try
        {
            // The test waits until the server reports it has started before the client connects.
            Gui.until(ftp::isStarted);
            // QuasariaFTP reaches the fake server through these two properties.
            System.setProperty("icp.ftp.host", "127.0.0.1");
            System.setProperty("icp.ftp.port", String.valueOf(ftp.getServerControlPort()));

            // A 40 x 30 image is stored and then read back from the fake file to check its size.
            assertTrue(QuasariaFTP.enviaImagemFTP(new BufferedImage(40, 30, BufferedImage.TYPE_INT_ARGB), "logo.png"));
            FileEntry file = (FileEntry) files.getEntry("/logo.png");
            assertNotNull(file);
            BufferedImage image = ImageIO.read(file.createInputStream());
            assertEquals(40, image.getWidth());
            assertEquals(30, image.getHeight());

            assertTrue(QuasariaFTP.removeImagemFTP("logo.png"));
            assertFalse(files.exists("/logo.png"));

            // A store or delete the server refuses is reported to the caller.
            assertFalse(QuasariaFTP.enviaImagemFTP(new BufferedImage(40, 30, BufferedImage.TYPE_INT_ARGB), "fotos/logo.png"));
            // The file was already deleted above, so this second delete is refused and gives
            // false.
            assertFalse(QuasariaFTP.removeImagemFTP("logo.png"));
        }
        finally
        {
            // Stopping in finally frees the port even when an assertion fails.
            ftp.stop();
        }
    }
}
