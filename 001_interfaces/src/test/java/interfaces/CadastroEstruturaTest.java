/*
 * Drives the Rede, Nação, Célula and Vila forms from tests. The tests build each dialog, fill its
 * private fields with Gui.get and Gui.set, run its private actions with Gui.call or Gui.asyncCall,
 * and then check the rows with Db queries. setUp starts the CEP and map HTTP servers and points
 * the program at them through system properties before any form exists, logs in as admin, and
 * creates one shared vila that every fill selects. An action that opens a modal prompt runs
 * through Gui.asyncCall; the test answers it with Gui.answer or reads it with Gui.message and only
 * then calls Gui.await, because the prompt blocks the action until it is answered. Names get a
 * System.nanoTime() suffix, so each search finds only this run's row.
 */
package interfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Desktop;
import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.concurrent.Future;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import controles.GMaps;
import icp.ImageManipulation;
import icp.QuasariaHQLComboBox;
import stubs.cep.ServicoCep;
import stubs.maps.ServicoMapas;
import support.Db;
import support.Gui;

/**
 * Cadastro → Rede, Nação, Célula and Vila through their forms, with the CEP look-up and the map
 * pick answered by the stand-ins in stubs/ (started here on free loopback ports).
 */
public class CadastroEstruturaTest
{
    /**
     * rede() compares the stored cep column with this exact text, punctuation included.
     */
    private static final String CEP = "80.020-310"; // Rua XV de Novembro, Centro, Curitiba in the stub's data file
    /**
     * The servers are kept so their ports can be read for the URLs and they can be stopped in
     * tearDown.
     */
    private static HttpServer cep;
    private static HttpServer mapas;
    private static JFrame frame;
    /**
     * The cod_vila created in setUp; preencher selects it in every form and celula() writes it
     * into each cell row.
     */
    private static Integer vila;

    @BeforeClass
    public static void setUp() throws Exception
    {
        // Port 0 lets the system choose a free port; the real port is read back from getAddress()
        // below.
        cep = ServicoCep.start(0);
        mapas = ServicoMapas.start(0);
        // Set before any form is built, so every CEP look-up reaches the local server.
        System.setProperty("icp.cep.url", "http://127.0.0.1:" + cep.getAddress().getPort() + "/cep");
        System.setProperty("icp.maps.url", "http://127.0.0.1:" + mapas.getAddress().getPort() + "/ICPGoogleMaps/");
        Db.loginAdmin();
        frame = Gui.frame();
        // The vila belongs to the bairro named Centro, the same bairro the CEP look-up fills in,
        // as cep() checks.
        vila = (Integer) Db.exec("insert into icp.vila (nome, cod_bairro) select ?, cod_bairro from filadelfia.bairro "
                + "where nome='Centro' returning cod_vila", nome("Vila"));
    }

    @AfterClass
    public static void tearDown()
    {
        cep.stop(0);
        mapas.stop(0);
        System.clearProperty("icp.cep.url"); // icp.maps.url stays: GMaps reads it once per JVM
    }

    private static String nome(String prefixo)
    {
        return prefixo + " " + System.nanoTime();
    }

    private static Integer pessoa(Integer codLider) throws Exception
    {
        // cod_lider links the new person to their discipulador; tests build leader chains by
        // nesting calls, for example pessoa(pessoa(null)).
        return (Integer) Db.exec("insert into filadelfia.pessoa (nome, cod_lider, membro) values (?, ?, true) returning cod_pessoa",
                nome("Líder"), codLider);
    }

    /** A cell written as the forms write one (with its 'Criação' row); rede or nacao adds that row too. */
    private static Integer celula(String tipo, Integer lider, Integer codSuper) throws Exception
    {
        // Fixed codes 1 are used for weekday and logradouro, and the shared vila is used, so the
        // row has every column the forms fill.
        Integer cod = (Integer) Db.exec("insert into icp.celula (nome, cod_lider, cod_super, cod_vila, cod_dia_semana, cod_logradouro, data_criacao) "
                + "values (?, ?, ?, ?, 1, 1, current_date) returning cod_celula", nome("Cel"), lider, codSuper, vila);
        // tipo is spliced into the table and column names, so only "rede", "nacao" or null fit;
        // "rede" gives insert into icp.rede (cod_rede).
        if (tipo != null)
            Db.exec("insert into icp." + tipo + " (cod_" + tipo + ") values (?)", cod);
        Db.exec("insert into icp.celula_historico values (?, current_timestamp, true, 'Criação')", cod);
        return cod;
    }

    /** Fills what FormCadastroRede, FormCadastroNacao and FormCadastroCelula share; the address comes from the CEP. */
    private static void preencher(JDialog f, String nome, Integer lider) throws Exception
    {
        // Fields are reached by their private names. The leader's code goes straight into
        // codPessoa, which skips the leader search dialog.
        Gui.<JTextField>get(f, "textFieldNome").setText(nome);
        Gui.set(f, "codPessoa", lider);
        Gui.<JTextField>get(f, "textFieldLider").setText("líder");
        // Index 3 is the weekday that celula() later reads back as "Quarta-feira".
        Gui.<JComboBox<?>>get(f, "comboBoxDiaSemana").setSelectedIndex(3);
        Gui.<JFormattedTextField>get(f, "formattedTextFieldDataCriacao").setValue(new Date());
        JFormattedTextField campoCep = Gui.get(f, "formattedTextFieldCEP");
        campoCep.setText(CEP);
        // commitEdit throws ParseException if the text does not fit the field's mask, which fails
        // the test at this step.
        campoCep.commitEdit(); // as leaving the field does
        // Runs the form's private look-up on this thread; it fills logradouro, endereço, cidade
        // and bairro from the CEP server.
        Gui.call(f, "buscaDadosCep");
        Gui.<QuasariaHQLComboBox>get(f, "comboBoxVila").setSelectedItemKey(vila);
    }

    /** Searches a Busca form by name and selects the one row found. */
    private static void buscar(JDialog f, String nome) throws Exception
    {
        Gui.<JTextField>get(f, "textFieldNome").setText(nome);
        // updateTable reruns the search with that name; because names are unique, selectOnly has
        // exactly one row to pick.
        Gui.call(f, "updateTable");
        Gui.selectOnly(f, nome);
    }

    /** Desativar with a reason, then Restaurar picking the cell by the label the form lists. */
    private static void desativarRestaurar(JDialog busca, Integer cod, String rotulo) throws Exception
    {
        // Desativar first asks for confirmation, answered with option 0, and then asks for a
        // reason.
        Future<Object> f = Gui.asyncCall(busca, "remover");
        Gui.answer(0);
        Gui.answer("Mudou de cidade");
        Gui.await(f);
        // With only the code given, is_ativa reports the cell's current state.
        assertEquals(Boolean.FALSE, Db.one("select icp.is_ativa(?)", cod));
        f = Gui.asyncCall(busca, "restaurar");
        // Restaurar lists inactive cells as "nome - label", and rotulo is the SQL that rebuilds
        // the label each form shows. FormBuscaRede uses the motivo_desativado column, and the
        // others use the last situation's motivo, which gives for example "Cel 123 - Mudou de
        // cidade".
        Gui.answer(Db.one("select nome || ' - ' || " + rotulo + " from icp.celula c where cod_celula=?", cod));
        Gui.await(f);
        assertEquals(Boolean.TRUE, Db.one("select icp.is_ativa(?)", cod));
        // Exactly one history row for each step shows that deactivating and restoring each wrote
        // once.
        assertEquals(1L, Db.one("select count(*) from icp.celula_historico where cod_celula=? and not ativa and motivo='Mudou de cidade'", cod));
        assertEquals(1L, Db.one("select count(*) from icp.celula_historico where cod_celula=? and ativa and motivo='Restaurado'", cod));
    }

    private static BufferedImage imagem()
    {
        // A blank 400x100 image; its 4:1 shape is what the expected logo and miniatura sizes below
        // are derived from.
        return new BufferedImage(400, 100, BufferedImage.TYPE_INT_ARGB);
    }

    @Test
    public void rede() throws Exception
    {
        String nome = nome("Rede");
        FormCadastroRede f = new FormCadastroRede(frame);
        Integer lider = pessoa(null);
        preencher(f, nome, lider);
        // A leader search closed without a choice keeps the leader.
        Future<Object> busca = Gui.asyncCall(f, "buttonBuscarLiderActionPerformed", (Object) null);
        // Closing the leader search through cancelAction makes no choice, so codPessoa must keep
        // lider.
        Gui.call(Gui.window(FormBuscaMembro.class), "cancelAction");
        Gui.await(busca);
        Gui.call(Gui.get(f, "panelImagem"), "setImage", imagem());
        Gui.<JTextField>get(f, "textFieldEmail").setText("rede@example.org");
        Gui.call(f, "okAction");
        assertTrue(f.getModalResult());
        // The join on icp.rede returns a row only if both the celula row and the rede row were
        // written.
        Object[] r = Db.rows("select c.cod_celula, c.endereco, c.cep, r.email, r.imagem, r.miniatura, c.cod_lider from icp.celula c "
                + "join icp.rede r on (r.cod_rede=c.cod_celula) where c.nome=?", nome).get(0);
        assertEquals(lider, r[6]);
        // The address was never typed; it came from the CEP look-up.
        assertEquals("XV de Novembro", r[1]);
        assertEquals(CEP, r[2]);
        assertEquals("rede@example.org", r[3]);
        // The stored logo is 200 pixels wide, half the 400-pixel source.
        assertEquals(200, ImageManipulation.byteToImage((byte[]) r[4]).getWidth());
        // The tree's icon is the miniatura: 16x4 for a 400x100 logo.
        BufferedImage mini = ImageManipulation.byteToImage((byte[]) r[5]);
        assertEquals(16, mini.getWidth());
        assertEquals(4, mini.getHeight());

        Integer cod = (Integer) r[0];
        FormCadastroRede e = new FormCadastroRede(frame);
        // The edit loads the saved rede and changes only the name; a non-null imagem afterwards
        // shows the stored logo is kept.
        e.setRede(cod);
        Gui.<JTextField>get(e, "textFieldNome").setText(nome + "b");
        Gui.call(e, "okAction");
        assertNotNull(Db.one("select imagem from icp.rede r join icp.celula c on (c.cod_celula=r.cod_rede) where c.nome=?", nome + "b"));

        FormBuscaRede b = new FormBuscaRede(frame);
        buscar(b, nome + "b");
        desativarRestaurar(b, cod, "coalesce(c.motivo_desativado,'')");
    }

    /** A nação under a rede, with logo; then a cell made a nação by FormBuscaCelula and a cell again by FormBuscaNacao. */
    @Test
    public void nacao() throws Exception
    {
        Integer liderRede = pessoa(null);
        // The nação's leader is made a disciple of liderRede, the rede's leader.
        Integer rede = celula("rede", liderRede, null);
        String nome = nome("Nação");
        FormCadastroNacao f = new FormCadastroNacao(frame);
        preencher(f, nome, pessoa(liderRede));
        // As buscaLider does: the redes offered are those its leader's discipulador leads.
        QuasariaHQLComboBox redes = Gui.get(f, "comboBoxRede");
        // Fills the $cod_lider$ placeholder in the combo's query, so the rede led by liderRede is
        // offered and can be selected.
        redes.setParameter("$cod_lider$", liderRede);
        redes.setSelectedItemKey(rede);
        Gui.call(Gui.get(f, "panelImagem"), "setImage", imagem());
        Gui.call(f, "okAction");
        // All three conditions must hold or Db.one gives null: the name, the rede as parent and a
        // stored miniatura.
        Integer cod = (Integer) Db.one("select c.cod_celula from icp.celula c join icp.nacao n on (n.cod_nacao=c.cod_celula) "
                + "where c.nome=? and c.cod_super=? and n.miniatura is not null", nome, rede);
        assertNotNull(cod);

        FormCadastroNacao e = new FormCadastroNacao(frame);
        e.setNacao(cod);
        Gui.<JTextField>get(e, "textFieldNome").setText(nome + "b");
        Gui.call(e, "okAction");
        // Editing the name must leave the nação under the same rede.
        assertEquals(rede, Db.one("select cod_super from icp.celula where nome=?", nome + "b"));
        FormBuscaNacao b = new FormBuscaNacao(frame);
        buscar(b, nome + "b");
        desativarRestaurar(b, cod, "coalesce((select motivo from icp.get_last_situation(c.cod_celula)),'')");

        // A plain cell with no tipo, placed under the nação, for the conversion round trip.
        Integer cel = celula(null, pessoa(null), cod);
        String nomeCel = (String) Db.one("select nome from icp.celula where cod_celula=?", cel);
        FormBuscaCelula bc = new FormBuscaCelula(frame);
        buscar(bc, nomeCel);
        Future<Object> t = Gui.asyncCall(bc, "tornarNacao");
        Gui.answer(0);
        Gui.await(t);
        // After conversion the cell is its own nação, and its cod_super has moved from the nação
        // to the rede.
        assertEquals(cel, Db.one("select cod_nacao from icp.celula_nacao_rede where cod_celula=?", cel));
        assertEquals(rede, Db.one("select cod_super from icp.celula where cod_celula=?", cel));
        FormBuscaNacao bn = new FormBuscaNacao(frame);
        buscar(bn, nomeCel);
        t = Gui.asyncCall(bn, "tornarCelula");
        Gui.answer(0);
        Gui.await(t);
        // Turning it back removes the nacao row and clears cod_nacao in celula_nacao_rede.
        assertNull(Db.one("select cod_nacao from icp.nacao where cod_nacao=?", cel));
        assertNull(Db.one("select cod_nacao from icp.celula_nacao_rede where cod_celula=?", cel));
    }

    @Test
    public void celula() throws Exception
    {
        // Builds a leader chain: a top person, then liderNacao, then lider as a disciple of
        // liderNacao.
        Integer liderNacao = pessoa(pessoa(null));
        Integer nacao = celula("nacao", liderNacao, null);
        Integer lider = pessoa(liderNacao);
        String nome = nome("Célula");
        FormCadastroCelula f = new FormCadastroCelula(frame);
        preencher(f, nome, lider);
        // As buscaLider does: the parent cells offered are those of the leader and of its discipulador.
        QuasariaHQLComboBox mae = Gui.get(f, "comboBoxCelulaMae");
        mae.setParameter("$cod_lider$", lider);
        // With both placeholders set, the parent list includes the nação that liderNacao, the
        // discipulador, leads.
        mae.setParameter("$cod_discipulador$", liderNacao);
        mae.setSelectedItemKey(nacao);
        // The time is stored in the hora column and read back through to_char 'HH24:MI', giving
        // "20:00".
        Gui.<JFormattedTextField>get(f, "formattedTextFieldHorario").setValue(java.sql.Time.valueOf("20:00:00"));
        Gui.call(f, "okAction");
        Object[] r = Db.rows("select c.cod_celula, c.cod_super, c.cod_vila, to_char(c.hora, 'HH24:MI'), ds.nome, l.nome, c.cod_lider "
                + "from icp.celula c join filadelfia.dia_semana ds on (ds.cod_dia_semana=c.cod_dia_semana) "
                + "join icp.logradouro l on (l.cod_logradouro=c.cod_logradouro) where c.nome=?", nome).get(0);
        assertEquals(nacao, r[1]);
        assertEquals(vila, r[2]);
        assertEquals("20:00", r[3]);
        assertEquals("Quarta-feira", r[4]);
        // "Rua" comes from the CEP look-up, not from the fixed code 1 used by celula().
        assertEquals("Rua", r[5]);
        assertEquals(lider, r[6]);

        Integer cod = (Integer) r[0];
        FormCadastroCelula e = new FormCadastroCelula(frame);
        e.setCelula(cod);
        Gui.<JTextField>get(e, "textFieldNome").setText(nome + "b");
        Gui.call(e, "okAction");
        assertEquals(nacao, Db.one("select cod_super from icp.celula where nome=?", nome + "b"));
        // Editing must not add a second 'Criação' history row; the count stays 1.
        assertEquals(1L, Db.one("select count(*) from icp.celula_historico where cod_celula=? and ativa and motivo='Criação'", cod));
        FormBuscaCelula b = new FormBuscaCelula(frame);
        buscar(b, nome + "b");
        desativarRestaurar(b, cod, "coalesce((select motivo from icp.get_last_situation(c.cod_celula)),'')");
    }

    /** Add (an empty name refused), edit, remove; a vila a person lives in is not removed. */
    @Test
    public void vila() throws Exception
    {
        String nome = nome("Vila");
        FormBuscaVila b = new FormBuscaVila(frame);
        Gui.<JTextField>get(b, "textFieldNome").setText(nome); // the list refreshed after each save shows just this vila
        // cadastrar opens a modal FormCadastroVila, which Gui.window finds while the action waits
        // for it.
        Future<Object> add = Gui.asyncCall(b, "cadastrar");
        FormCadastroVila v = Gui.window(FormCadastroVila.class);
        // With the name still empty, the save is refused with this message.
        assertEquals("Digite o nome da vila.", salvar(v));
        Gui.<JTextField>get(v, "textFieldNome").setText(nome);
        Gui.<JComboBox<?>>get(v, "comboBoxCidade").setSelectedItem("Curitiba");
        Gui.<JComboBox<?>>get(v, "comboBoxBairro").setSelectedItem("Portão");
        // This save succeeds and closes the dialog, so the click is made directly and add can
        // finish.
        Gui.<JButton>get(v, "buttonSalvar").doClick();
        Gui.await(add);
        assertEquals("Portão", Db.one("select b.nome from icp.vila v join filadelfia.bairro b on (b.cod_bairro=v.cod_bairro) where v.nome=?", nome));

        Gui.selectOnly(b, nome);
        Future<Object> edit = Gui.asyncCall(b, "editar");
        v = Gui.window(FormCadastroVila.class);
        // The edit dialog must load the bairro that was saved.
        assertEquals("Portão", Gui.<JComboBox<?>>get(v, "comboBoxBairro").getSelectedItem());
        Gui.<JTextField>get(v, "textFieldNome").setText(nome + "b");
        Gui.<JButton>get(v, "buttonSalvar").doClick();
        Gui.await(edit);
        Gui.selectOnly(b, nome + "b");
        Integer cod = (Integer) Db.one("select cod_vila from icp.vila where nome=?", nome + "b");

        Integer morador = pessoa(null);
        // A person who lives in the vila must block its removal.
        Db.exec("update filadelfia.pessoa set cod_vila=? where cod_pessoa=?", cod, morador);
        Future<Object> rem = Gui.asyncCall(b, "remover");
        // The refusal is a modal message, so it is read before awaiting remover.
        assertTrue(Gui.message().startsWith("Esta vila não pode ser removida"));
        Gui.await(rem);
        Db.exec("update filadelfia.pessoa set cod_vila=null where cod_pessoa=?", morador);
        rem = Gui.asyncCall(b, "remover");
        // Gui.answer returns the prompt's text, which is checked against the confirmation wording.
        assertEquals("Tem certeza que deseja remover esta vila?", Gui.answer(0));
        Gui.await(rem);
        assertNull(Db.one("select cod_vila from icp.vila where cod_vila=?", cod));
    }

    /** Clicks Salvar on a FormCadastroVila that refuses, and gives the message shown. */
    private static String salvar(final FormCadastroVila v) throws Exception
    {
        // The click runs in the background because a refused save opens a modal message, which
        // would otherwise block this thread.
        Future<Object> click = Gui.async(() -> {
            Gui.<JButton>get(v, "buttonSalvar").doClick();
            return null;
        });
        // The message is read before awaiting; the click cannot finish while the message is open.
        String message = Gui.message();
        Gui.await(click);
        return message;
    }

    @Test
    public void cep() throws Exception
    {
        // A fresh form without preencher, so only the look-up can have filled these fields.
        FormCadastroNacao f = new FormCadastroNacao(frame);
        Gui.<JFormattedTextField>get(f, "formattedTextFieldCEP").setText(CEP);
        Gui.call(f, "buscaDadosCep");
        assertEquals("Rua", Gui.<JComboBox<?>>get(f, "comboBoxLogradouro").getSelectedItem());
        assertEquals("XV de Novembro", Gui.<JTextField>get(f, "textFieldEndereco").getText());
        assertEquals("Curitiba", Gui.<JComboBox<?>>get(f, "comboBoxCidade").getSelectedItem());
        assertEquals("Centro", Gui.<JComboBox<?>>get(f, "comboBoxBairro").getSelectedItem());

        // For an unknown CEP the form shows a message and keeps the address it already had.
        Gui.<JFormattedTextField>get(f, "formattedTextFieldCEP").setText("99.999-999");
        Future<Object> c = Gui.asyncCall(f, "buscaDadosCep");
        assertEquals("CEP não encontrado.", Gui.message());
        Gui.await(c);
        assertEquals("XV de Novembro", Gui.<JTextField>get(f, "textFieldEndereco").getText());
    }

    /** "Buscar lat/long" writes the request row; the stand-in page answers it; regaining focus shows the point. */
    @Test
    public void mapa() throws Exception
    {
        FormCadastroCelula f = new FormCadastroCelula(frame);
        Gui.<JTextField>get(f, "textFieldEndereco").setText("XV de Novembro");
        // Runs in the background because GMaps may show a message after it writes the request row.
        Future<Object> b = Gui.asyncCall(f, "buscarLatLong");
        // No browser here: GMaps says so after writing the row, and gives the page's address.
        String aviso = Desktop.getDesktop().isSupported(Desktop.Action.BROWSE) ? null : Gui.message();
        Gui.await(b);
        // codAcesso is the form's request id and keys the request's row in icp.maps.
        String id = Gui.get(f, "codAcesso");
        if (aviso != null)
            assertTrue(aviso, aviso.endsWith("\n" + Gui.get(GMaps.class, "link") + "selecionar_ref.jsp?id=" + id));
        // The request row starts as "cancelado" until the page saves a point.
        assertEquals("cancelado", Db.one("select latlong from icp.maps where cod_acesso=? and endereco like '%XV de Novembro%'", id));
        // The button stays disabled while a request is pending.
        assertFalse(Gui.<JButton>get(f, "buttonBuscarLatLong").isEnabled());

        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + mapas.getAddress().getPort()
                + "/ICPGoogleMaps/selecionar_ref.jsp").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // Posts what the page's form would send; try-with-resources closes the body before the
        // response code is read.
        try (OutputStream out = c.getOutputStream())
        {
            out.write(("id=" + URLEncoder.encode(id, "UTF-8") + "&lat=-25.4284&lng=-49.2733&acao=salvar").getBytes("UTF-8"));
        }
        assertEquals(200, c.getResponseCode());
        Gui.call(f, "getLatLong"); // what the window runs when it regains focus
        // The point is shown as "lat,lng" joined by a comma.
        assertEquals("-25.4284,-49.2733", Gui.<JTextField>get(f, "textFieldLatLong").getText());
        // After getLatLong reads the point, the row no longer gives a latlong, and the button is
        // enabled again.
        assertNull(Db.one("select latlong from icp.maps where cod_acesso=?", id));
        assertTrue(Gui.<JButton>get(f, "buttonBuscarLatLong").isEnabled());
    }
}
