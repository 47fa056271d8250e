/*
 * Exercises registering, searching, editing and removing a consolidation, and the e-mail sent to
 * the nação leader when one is saved. A class setup starts GreenMail and a local HTTP server from
 * ServicoCep, which the form's CEP look-up reaches through icp.cep.url, then logs in as
 * administrator. Each test builds its own rede, nação and cell tree and its own vila under a
 * nanoTime id. It fills the form through preencher and answers the dialogs raised by okAction in
 * their order, then checks the stored rows or the received mail.
 */
package interfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.concurrent.Future;

import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MimeMessage;
import javax.swing.JTable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.sun.net.httpserver.HttpServer;

import controles.CadastroConsolidacao;
import entidades.Consolidacao;
import entidades.DBSession;
import icp.QuasariaEmail;
import icp.QuasariaHQLComboBox;
import stubs.cep.ServicoCep;
import support.Db;
import support.Gui;
import support.Mail;

/**
 * Menu Cadastro → Consolidação: FormBuscaConsolidacao and FormCadastroConsolidacao against the test
 * database, with the CEP service stand-in and GreenMail as the SMTP server.
 */
public class ConsolidacaoTest
{
    /**
     * Shared by both tests; emailParaOLider reads its inbox.
     */
    private static GreenMail mail;
    private static HttpServer cep;

    @BeforeClass
    public static void servidores() throws Exception
    {
        mail = Mail.start();
        // Port 0 picks a free port, and the actual one is read back to build the URL.
        cep = ServicoCep.start(0);
        System.setProperty("icp.cep.url", "http://127.0.0.1:" + cep.getAddress().getPort() + "/cep");
        Db.loginAdmin();
    }

    @AfterClass
    public static void parar()
    {
        mail.stop();
        // stop(0) closes the HTTP server without waiting for exchanges still in progress.
        cep.stop(0);
    }

    private static Integer pessoa(String nome, String email) throws Exception
    {
        return (Integer) Db.exec("insert into filadelfia.pessoa (nome, email, membro) values (?, ?, true) returning cod_pessoa",
                nome, email);
    }

    private static Integer celula(String nome, Integer lider, Integer codSuper) throws Exception
    {
        return (Integer) Db.exec("insert into icp.celula (nome, cod_lider, cod_super) values (?, ?, ?) returning cod_celula",
                nome, lider, codSuper);
    }

    /** A rede (with a sender e-mail), a nação led by a leader with liderEmail, and a cell in it; gives the cell. */
    private static Integer arvore(String id, String liderEmail) throws Exception
    {
        Integer rede = celula("Rede " + id, pessoa("Pastor " + id, null), null);
        // The rede's row carries the sender address offered when the mail is sent.
        Db.exec("insert into icp.rede (cod_rede, email) values (?, ?)", rede, "rede" + id + "@igreja.example");
        // Only the nação's leader gets liderEmail; emailParaOLider expects the mail at that
        // address, and null gives the leader without e-mail.
        Integer nacao = celula("Nação " + id, pessoa("Líder " + id, liderEmail), rede);
        Db.exec("insert into icp.nacao (cod_nacao) values (?)", nacao);
        // The cell itself gets no type row; its responsible is a separate person with no e-mail.
        return celula("Célula " + id, pessoa("Responsável " + id, null), nacao);
    }

    /** Fills a new consolidation as the user does: CEP look-up, vila, phone and the cell picked on the map page. */
    private static FormCadastroConsolidacao preencher(String id, Integer celula) throws Exception
    {
        FormCadastroConsolidacao form = Gui.window(FormCadastroConsolidacao.class);
        Gui.<javax.swing.JTextField> get(form, "textFieldNome").setText("Visitante " + id);
        // nanoTime modulo 10^9 always fits an int: e.g. 1234567890123 % 1000000000 = 567890123.
        Gui.<javax.swing.JFormattedTextField> get(form, "formattedTextFieldCodigo").setValue((int) (System.nanoTime() % 1000000000));
        Gui.<com.toedter.calendar.JDateChooser> get(form, "dateChooserVisita").setDate(new Date());
        Gui.<javax.swing.JFormattedTextField> get(form, "formattedTextFieldCEP").setValue("80.020-310");
        // buscaDadosCep fills the address from the local CEP server; the stored endereco "XV de
        // Novembro" confirms it later.
        Gui.call(form, "buscaDadosCep");
        ((QuasariaHQLComboBox) Gui.get(form, "comboBoxVila")).setSelectedItem("Vila " + id);
        Gui.<javax.swing.JFormattedTextField> get(form, "formattedTextFieldNumero").setValue(120);
        ((QuasariaHQLComboBox) Gui.get(form, "comboBoxTipoTelefone")).setSelectedItemKey(2);
        // The phone type chosen above goes with this number; adicionarTelefone puts it in the
        // form's list, later saved in icp.consolidacao_telefone.
        Gui.<javax.swing.JFormattedTextField> get(form, "formattedTextFieldTelefone").setText("(41) 9999-0000");
        Gui.call(form, "adicionarTelefone");
        // The map page (GMaps) answers through icp.maps with the chosen cell.
        Gui.set(form, "codAcessoResponsavel", "cons" + id);
        // The icp.maps row keyed by the access code carries the cell code in latlong;
        // getResponsavel reads it back to set the cell and its people.
        Db.exec("insert into icp.maps (cod_acesso, latlong) values (?, ?)", "cons" + id, String.valueOf(celula));
        Gui.call(form, "getResponsavel");
        return form;
    }

    private static String novoId() throws Exception
    {
        String id = String.valueOf(System.nanoTime());
        // Joining cidade places the vila under the Centro bairro of Curitiba in particular;
        // preencher selects it by this name.
        Db.exec("insert into icp.vila (nome, cod_bairro) select ?, cod_bairro from filadelfia.bairro b "
                + "join filadelfia.cidade c using (cod_cidade) where b.nome='Centro' and c.nome='Curitiba'", "Vila " + id);
        return id;
    }

    /** Add with phone, CEP address and leader; edit; deliver with a situation; search; remove. No name, no save. */
    @Test
    public void cadastroBuscaEdicaoRemocao() throws Exception
    {
        String id = novoId();
        Integer cel = arvore(id, null);
        FormBuscaConsolidacao busca = new FormBuscaConsolidacao(Gui.frame());

        // cadastrar opens the modal form, so it runs on a future and preencher waits for the
        // window.
        Future<Object> add = Gui.asyncCall(busca, "cadastrar");
        FormCadastroConsolidacao form = preencher(id, cel);
        Gui.asyncCall(form, "okAction");
        // Option 1 declines sending, so no sender choice follows, unlike emailParaOLider, which
        // answers 0.
        assertEquals("Deseja enviar esta consolidação por e-mail para o líder?", Gui.answer(1));
        Gui.await(add);
        // Joins the responsible, the cell's nação through icp.celula_nacao_rede, the leader and
        // the vila; row[0] is the key used by later checks.
        Object[] row = Db.rows("select c.cod_consolidacao, c.endereco, c.cod_lider, r.nome, cnr.cod_nacao, l.nome, v.nome, c.numero "
                + "from icp.consolidacao c join filadelfia.pessoa r on r.cod_pessoa=c.cod_responsavel "
                + "join icp.celula_nacao_rede cnr on cnr.cod_celula=c.cod_celula join filadelfia.pessoa l on l.cod_pessoa=c.cod_lider "
                + "join icp.vila v on v.cod_vila=c.cod_vila where c.nome=?", "Visitante " + id).get(0);
        assertEquals("XV de Novembro", row[1]);
        assertEquals("Responsável " + id, row[3]);
        // The leader stored is the nação's, not the cell's own responsible.
        assertEquals("Líder " + id, row[5]);
        assertEquals("Vila " + id, row[6]);
        assertEquals(120, row[7]);
        assertEquals("(41) 9999-0000", Db.one("select telefone from icp.consolidacao_telefone where cod_consolidacao=?", row[0]));

        // Search by the responsável's name, then edit: delivered, with a situation.
        Gui.<javax.swing.JTextField> get(busca, "textFieldResponsavel").setText("Responsável " + id);
        Gui.call(busca, "updateTable");
        JTable table = Gui.get(busca, "table");
        // The responsible's name carries the id, so the search finds just this consolidation.
        assertEquals(1, table.getRowCount());
        table.setRowSelectionInterval(0, 0);
        Future<Object> edit = Gui.asyncCall(busca, "editar");
        form = Gui.window(FormCadastroConsolidacao.class);
        assertEquals("Visitante " + id, Gui.<javax.swing.JTextField> get(form, "textFieldNome").getText());
        // Delivered with a date and situation key 1; the check below then needs data_devolucao to
        // be filled.
        Gui.<javax.swing.JCheckBox> get(form, "checkBoxEntregue").setSelected(true);
        Gui.<com.toedter.calendar.JDateChooser> get(form, "dateChooserEntregueEm").setDate(new Date());
        ((QuasariaHQLComboBox) Gui.get(form, "comboBoxSituacao")).setSelectedItemKey(1);
        Gui.call(form, "okAction");
        Gui.await(edit);
        assertEquals(1, Db.one("select cod_situacao_cons from icp.consolidacao where cod_consolidacao=? and data_devolucao is not null", row[0]));

        // The status filter: Aguardando entrega hides it now, Entregue shows it, and column 7 ends
        // with the situation text for key 1.
        Gui.<javax.swing.JComboBox> get(busca, "comboBoxSituacao").setSelectedItem("Aguardando entrega");
        Gui.call(busca, "updateTable");
        assertEquals(0, table.getRowCount());
        Gui.<javax.swing.JComboBox> get(busca, "comboBoxSituacao").setSelectedItem("Entregue");
        Gui.call(busca, "updateTable");
        assertEquals(1, table.getRowCount());
        assertTrue(String.valueOf(table.getValueAt(0, 7)).endsWith("Integrado à célula"));

        table.setRowSelectionInterval(0, 0);
        Future<Object> remove = Gui.asyncCall(busca, "remover");
        // Option 0 confirms the removal.
        assertEquals("Tem certeza que deseja excluir esta consolidação?", Gui.answer(0));
        Gui.await(remove);
        assertNull(Db.one("select 1 from icp.consolidacao where cod_consolidacao=?", row[0]));

        // An empty name is refused and nothing is saved.
        Future<Object> empty = Gui.async(() -> CadastroConsolidacao.cadastrarConsolidacao(Gui.frame()));
        form = Gui.window(FormCadastroConsolidacao.class);
        Gui.<com.toedter.calendar.JDateChooser> get(form, "dateChooserVisita").setDate(new Date());
        Gui.asyncCall(form, "okAction");
        assertEquals("Digite o nome da pessoa.", Gui.message());
        // After the message the form stays open; cancelling closes it, and cadastrarConsolidacao
        // then returns false.
        Gui.call(form, "cancelAction");
        assertEquals(false, Gui.await(empty));
    }

    /** The text parts of a received message, decoded. */
    private static String texto(Part part) throws Exception
    {
        // Recurses into nested multiparts and concatenates every leaf's content; a leaf that isn't
        // text adds its toString.
        if (part.getContent() instanceof Multipart)
        {
            StringBuilder sb = new StringBuilder();
            Multipart mp = (Multipart) part.getContent();
            for (int i = 0; i < mp.getCount(); i++)
                sb.append(texto(mp.getBodyPart(i)));
            return sb.toString();
        }
        return String.valueOf(part.getContent());
    }

    /** Saving sends the consolidation to the nação leader; a leader without e-mail gets the form's message. */
    @Test
    public void emailParaOLider() throws Exception
    {
        String id = novoId();
        Integer cel = arvore(id, "lider" + id + "@igreja.example");
        Future<Boolean> add = Gui.async(() -> CadastroConsolidacao.cadastrarConsolidacao(Gui.frame()));
        Gui.asyncCall(preencher(id, cel), "okAction");
        // Option 0 accepts sending, so the sender question follows and is answered with the rede's
        // address.
        assertEquals("Deseja enviar esta consolidação por e-mail para o líder?", Gui.answer(0));
        // The sender is picked among the redes' e-mails.
        assertEquals("Selecione o e-mail de origem:", Gui.answer("rede" + id + "@igreja.example"));
        assertTrue(Gui.await(add));

        // Waits up to 5000 ms for at least one message; the inbox may hold earlier ones, hence the
        // search by first recipient, where the last match wins.
        assertTrue(mail.waitForIncomingEmail(5000, 1));
        MimeMessage sent = null;
        for (MimeMessage m : mail.getReceivedMessages())
            if (m.getAllRecipients()[0].toString().equals("lider" + id + "@igreja.example"))
                sent = m;
        assertNotNull(sent);
        assertEquals("Consolidação: Visitante " + id, sent.getSubject());
        assertTrue(sent.getFrom()[0].toString().contains("rede" + id + "@igreja.example"));
        Consolidacao cons = (Consolidacao) DBSession.getOne("from Consolidacao where nome=:n", new Object[][] { { "n", "Visitante " + id } });
        // The body must contain the same HTML that QuasariaEmail.criaHTMLConsolidacao builds from
        // the stored entity.
        assertTrue(texto(sent).contains(QuasariaEmail.criaHTMLConsolidacao(cons)));

        String semEmail = novoId();
        Integer cel2 = arvore(semEmail, null);
        // Counted before the second save and compared after it.
        int recebidas = mail.getReceivedMessages().length;
        add = Gui.async(() -> CadastroConsolidacao.cadastrarConsolidacao(Gui.frame()));
        Gui.asyncCall(preencher(semEmail, cel2), "okAction");
        assertEquals("Deseja enviar esta consolidação por e-mail para o líder?", Gui.answer(0));
        // Accepting still ends in this message, because this tree's leader has no address.
        assertEquals("Este líder não possui um endereço de e-mail válido cadastrado.", Gui.message());
        assertTrue(Gui.await(add));
        // No message was added for the leader without e-mail.
        assertEquals(recebidas, mail.getReceivedMessages().length);
    }
}
