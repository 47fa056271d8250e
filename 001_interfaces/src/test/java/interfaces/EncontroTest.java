/*
 * Tests the encounter screens against the test database, reached from the search window, the
 * registration form and FormGerenciaEncontro. Static helpers insert people, cells, rooms,
 * encounters and enrolments straight through Db.exec, and each name or description carries a
 * System.nanoTime id so it cannot collide with rows left by earlier runs. Modal dialogs block
 * their caller, so each test starts the opening call with Gui.async or Gui.asyncCall, fetches the
 * new window with Gui.window, and sets its fields by their field names. It then invokes the form's
 * actions, takes any JasperPrint the action produces with Gui.report, and only then awaits the
 * future. The results are checked against database rows or the report's text.
 */
package interfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Date;
import java.text.DecimalFormat;
import java.util.concurrent.Future;

import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

import controles.CadastroEncontro;
import icp.QuasariaHQLComboBox;
import icp.QuasariaSQLComboBox;
import net.sf.jasperreports.engine.JasperPrint;
import support.Db;
import support.Gui;

/**
 * Menu Cadastro → Encontro: FormBuscaEncontro, FormCadastroEncontro, FormGerenciaEncontro and what
 * it opens (encontristas, participants, labels, receipts and reports) against the test database.
 */
public class EncontroTest
{
    /**
     * Runs once for the whole class, so every test works under the same admin login.
     */
    @BeforeClass
    public static void login()
    {
        Db.loginAdmin();
    }

    /**
     * Inserts a member and returns the generated cod_pessoa; celula may be null, which is how
     * Bruno ends up with no cell.
     */
    private static Integer pessoa(String nome, Integer celula) throws Exception
    {
        return (Integer) Db.exec("insert into filadelfia.pessoa (nome, cod_celula, membro) values (?, ?, true) returning cod_pessoa",
                nome, celula);
    }

    /** A rede and a cell in it, led by "Líder id"; gives {rede, cell}. */
    private static Integer[] celula(String id) throws Exception
    {
        // The rede is itself a celula row, led by a new "Pastor id" who has no cell; only the
        // insert into icp.rede that follows makes that code a rede.
        Integer rede = (Integer) Db.exec("insert into icp.celula (nome, cod_lider) values (?, ?) returning cod_celula",
                "Rede " + id, pessoa("Pastor " + id, null));
        Db.exec("insert into icp.rede (cod_rede) values (?)", rede);
        // The cell's cod_super points at the rede, and its leader "Líder id" is what receipts and
        // reports show as "Célula id - Líder id".
        Integer cel = (Integer) Db.exec("insert into icp.celula (nome, cod_lider, cod_super) values (?, ?, ?) returning cod_celula",
                "Célula " + id, pessoa("Líder " + id, null), rede);
        return new Integer[] { rede, cel };
    }

    /** A Pré-Encontro (not limited by beds) of value 150 in 2030. */
    private static Integer encontro(String id) throws Exception
    {
        // The fixed value 150 drives the saldo (150 - 100 - 40 = 10) in pagamentoAnterior and the
        // totals in relatorios.
        return (Integer) Db.exec("insert into icp.encontro (data_inicio, data_fim, valor, descricao, cod_tipo_encontro) "
                + "values ('2030-05-10', '2030-05-12', 150.0, ?, 2) returning cod_encontro", "Encontro " + id);
    }

    /** A room with one bed; gives {quarto, cama}. */
    private static Integer[] quartoCama(String id) throws Exception
    {
        // The key is supplied as max+1 inside the same insert, and coalesce makes it 1 on an empty
        // table. The name keeps the id's last six digits, so id 1234567890123 gives "Q890123", the
        // string the receipt check looks for.
        Integer quarto = (Integer) Db.exec("insert into icp.quarto (cod_quarto, nome) select coalesce(max(cod_quarto),0)+1, ? "
                + "from icp.quarto returning cod_quarto", "Q" + id.substring(id.length() - 6));
        Integer cama = (Integer) Db.exec("insert into icp.cama (cod_cama, nome, cod_quarto) select coalesce(max(cod_cama),0)+1, ?, ? "
                + "from icp.cama returning cod_cama", "C" + id.substring(id.length() - 6), quarto);
        return new Integer[] { quarto, cama };
    }

    /**
     * Every argument except pago may be null, so an enrolment can have no cell, no earlier
     * payment, an unset participation, or no room or bed.
     */
    private static void inscrever(Integer enc, Integer pessoa, Integer cel, double pago, Double anterior, Boolean participou,
            Integer quarto, Integer cama) throws Exception
    {
        Db.exec("insert into icp.pessoa_encontro (cod_encontro, cod_pessoa, cod_celula, valor_pago, valor_pago_encontro_anterior, "
                + "participou, cod_quarto, cod_cama) values (?, ?, ?, ?, ?, ?, ?, ?)", enc, pessoa, cel, pago, anterior, participou, quarto, cama);
    }

    /** Ana (in a cell of a rede, paid 100 + 20 before, took part, room and bed) and Bruno (no cell, paid 50). */
    private static FormGerenciaEncontro gerencia(String id) throws Exception
    {
        // Shared setup for the label and report tests: Ana (cell, room, bed, paid 100 + 20 before,
        // took part) and Bruno (no cell, paid 50, did not take part).
        Integer[] cel = celula(id);
        Integer[] qc = quartoCama(id);
        Integer enc = encontro(id);
        inscrever(enc, pessoa("Ana " + id, cel[1]), cel[1], 100.0, 20.0, true, qc[0], qc[1]);
        inscrever(enc, pessoa("Bruno " + id, null), null, 50.0, null, false, null, null);
        return new FormGerenciaEncontro(Gui.frame(), enc);
    }

    /** Add an encounter of a type with dates and value; edit; search; remove. */
    @Test
    public void cadastroBuscaEdicaoRemocao() throws Exception
    {
        // A unique suffix, so lookups by description find only this run's encounter.
        String id = String.valueOf(System.nanoTime());
        // buscarEncontro shows the search window modally and returns only when it closes, which is
        // why it runs on its own thread. This future finishes after cancelAction at the end of the
        // test.
        Future<Object> aberta = Gui.async(() -> {
            CadastroEncontro.buscarEncontro(Gui.frame());
            return null;
        });
        FormBuscaEncontro busca = Gui.window(FormBuscaEncontro.class);

        // cadastrar opens FormCadastroEncontro modally and saves on OK; the future ends only after
        // okAction closes the form.
        Future<Object> add = Gui.asyncCall(busca, "cadastrar");
        FormCadastroEncontro form = Gui.window(FormCadastroEncontro.class);
        Gui.<JFormattedTextField> get(form, "formattedTextFieldDataInicio").setValue(Date.valueOf("2031-03-07"));
        Gui.<JFormattedTextField> get(form, "formattedTextFieldDataFim").setValue(Date.valueOf("2031-03-09"));
        ((QuasariaHQLComboBox) Gui.get(form, "comboBoxTipo")).setSelectedItemKey(1);
        Gui.<JFormattedTextField> get(form, "formattedTextFieldValor").setValue(150.0);
        Gui.<javax.swing.JTextArea> get(form, "textAreaDescricao").setText("Encontro " + id);
        Gui.call(form, "okAction");
        Gui.await(add);
        // get(0) relies on the unique description matching exactly one row; row[0] is then used
        // for the edit and removal checks.
        Object[] row = Db.rows("select cod_encontro, cod_tipo_encontro, valor, data_fim, cod_rede from icp.encontro where descricao=?",
                "Encontro " + id).get(0);
        assertEquals(1, row[1]);
        assertEquals(150.0, row[2]);
        assertEquals(Date.valueOf("2031-03-09"), row[3]);
        // The form sets no rede, so cod_rede stays null.
        assertNull(row[4]);

        // The list reloads after the add; then search by type and period.
        JTable table = Gui.get(busca, "table");
        // The search table reloads on its own thread after the add, so the test polls instead of
        // reading it at once.
        Gui.until(() -> linha(table, "Encontro " + id) >= 0);
        ((javax.swing.table.DefaultTableModel) table.getModel()).setRowCount(0);
        ((QuasariaSQLComboBox) Gui.get(busca, "comboBoxTipo")).setSelectedItemKey(1);
        Gui.<JFormattedTextField> get(busca, "formattedTextFieldInicio").setValue(Date.valueOf("2031-03-07"));
        // Both bounds fall on the start day 07/03/2031, and the encounter, which runs to 09/03,
        // must still be listed.
        Gui.<JFormattedTextField> get(busca, "formattedTextFieldFim").setValue(Date.valueOf("2031-03-07"));
        Gui.call(busca, "updateTable");
        Gui.until(() -> table.getRowCount() > 0);
        // linha matches on column 4, the description column.
        int linha = linha(table, "Encontro " + id);
        assertEquals("Encontro com Deus", table.getValueAt(linha, 0));
        assertEquals("07/03/2031", table.getValueAt(linha, 1));

        table.setRowSelectionInterval(linha, linha);
        Future<Object> edit = Gui.asyncCall(busca, "editar");
        form = Gui.window(FormCadastroEncontro.class);
        // While editing, the start date is locked; only value and description change here.
        assertFalse(Gui.<JFormattedTextField> get(form, "formattedTextFieldDataInicio").isEnabled());
        Gui.<JFormattedTextField> get(form, "formattedTextFieldValor").setValue(180.0);
        Gui.<javax.swing.JTextArea> get(form, "textAreaDescricao").setText("Editado " + id);
        Gui.call(form, "okAction");
        Gui.await(edit);
        assertEquals(180.0, Db.one("select valor from icp.encontro where cod_encontro=?", row[0]));

        Gui.until(() -> linha(table, "Editado " + id) >= 0);
        // The row is looked up again by its new description, because the reload may have moved it.
        table.setRowSelectionInterval(linha(table, "Editado " + id), linha(table, "Editado " + id));
        Future<Object> remove = Gui.asyncCall(busca, "remover");
        // Gui.answer(0) picks the first option of the confirmation dialog and returns the dialog's
        // message.
        assertEquals("Tem certeza que deseja excluir este encontro?", Gui.answer(0));
        Gui.await(remove);
        assertNull(Db.one("select 1 from icp.encontro where cod_encontro=?", row[0]));
        // Closing the search window lets the buscarEncontro future from the start of the test
        // finish.
        Gui.call(busca, "cancelAction");
        Gui.await(aberta);
    }

    /** The row of the search table with this description, or -1 (read under the lock QuasariaSQLTable fills it with). */
    private static int linha(JTable table, String descricao)
    {
        // Locks the same monitor QuasariaSQLTable holds while filling the table. Without it the
        // row count could change between getRowCount and getValueAt and throw an index error.
        synchronized (table)
        {
            for (int i = 0; i < table.getRowCount(); i++)
                if (descricao.equals(table.getValueAt(i, 4)))
                    return i;
            // -1 lets the Gui.until callers keep polling until the row appears.
            return -1;
        }
    }

    /** Picks the person in FormBuscaPessoa, as the "..." button of FormCadastroEncontrista does. */
    private static void escolher(FormCadastroEncontrista form, String nome) throws Exception
    {
        // buscarEncontrista opens FormBuscaPessoa modally and fills the encontrista once a person
        // is confirmed.
        Future<Object> busca = Gui.asyncCall(form, "buscarEncontrista");
        FormBuscaPessoa pessoas = Gui.window(FormBuscaPessoa.class);
        Gui.<JTextField> get(pessoas, "textFieldNome").setText(nome);
        Gui.call(pessoas, "updateTable");
        JTable table = Gui.get(pessoas, "table");
        // The unique name must yield exactly one row, and waiting for that also waits out the
        // table's asynchronous fill.
        Gui.until(() -> table.getRowCount() == 1);
        table.setRowSelectionInterval(0, 0);
        Gui.call(pessoas, "okAction");
        Gui.await(busca);
    }

    /** Register encontristas with payment, room and bed; the receipt opens for one and for all. */
    @Test
    public void encontristasEComprovantes() throws Exception
    {
        String id = String.valueOf(System.nanoTime());
        Integer[] cel = celula(id);
        Integer[] qc = quartoCama(id);
        Integer enc = encontro(id);
        Integer ana = pessoa("Ana " + id, cel[1]);
        // Bruno exists as a person but is not enrolled until the form registers him.
        pessoa("Bruno " + id, null);
        FormGerenciaEncontro gerencia = new FormGerenciaEncontro(Gui.frame(), enc);

        Future<Object> add = Gui.asyncCall(gerencia, "adicionar");
        FormCadastroEncontrista form = Gui.window(FormCadastroEncontrista.class);
        escolher(form, "Ana " + id);
        ((QuasariaSQLComboBox) Gui.get(form, "comboBoxQuarto")).setSelectedItemKey(qc[0]);
        ((QuasariaSQLComboBox) Gui.get(form, "comboBoxCama")).setSelectedItemKey(qc[1]);
        Gui.<JFormattedTextField> get(form, "formattedTextFieldValorPago").setValue(100.0);
        // OK opens the receipt, so it is left running; Gui.report takes the print before the add
        // future is awaited.
        Gui.asyncCall(form, "okAction");
        String recibo = Gui.text(Gui.report());
        Gui.await(add);
        // The receipt is expected to carry the name, the cell label "Célula id - Líder id", the
        // room name and the "Pré-Encontro" type.
        assertTrue(recibo, recibo.contains("Ana " + id) && recibo.contains("Célula " + id + " - Líder " + id)
                && recibo.contains("Q" + id.substring(id.length() - 6)) && recibo.contains("Pré-Encontro"));
        // A single person's receipt must not include the other enrolled person.
        assertFalse(recibo.contains("Bruno"));
        // Checks that the row saved the cell from Ana's person record along with payment, room and
        // bed.
        assertEquals(1, Db.rows("select 1 from icp.pessoa_encontro where cod_encontro=? and cod_pessoa=? and cod_celula=? "
                + "and valor_pago=100 and cod_quarto=? and cod_cama=?", enc, ana, cel[1], qc[0], qc[1]).size());

        add = Gui.asyncCall(gerencia, "adicionar");
        form = Gui.window(FormCadastroEncontrista.class);
        escolher(form, "Bruno " + id);
        // A zero payment still saves and still opens a receipt, which must be taken for the add
        // future to end.
        Gui.<JFormattedTextField> get(form, "formattedTextFieldValorPago").setValue(0.0);
        Gui.asyncCall(form, "okAction");
        Gui.report();
        Gui.await(add);

        // The cast passes one null ActionEvent argument instead of a null varargs array.
        Future<Object> todas = Gui.asyncCall(gerencia, "buttonImprimirInscricoesActionPerformed", (Object) null);
        String recibos = Gui.text(Gui.report());
        Gui.await(todas);
        // The combined receipts hold both people, with Ana's receipt before Bruno's.
        assertTrue(recibos, recibos.indexOf("Ana " + id) >= 0 && recibos.indexOf("Ana " + id) < recibos.indexOf("Bruno " + id));
    }

    /** An earlier payment taken for one person counts in the saldo and is not saved for the next one chosen. */
    @Test
    public void pagamentoAnterior() throws Exception
    {
        String id = String.valueOf(System.nanoTime());
        Integer enc = encontro(id);
        // An earlier encounter of the same type, in 2029, where Ana paid 40 and did not take part.
        Integer antes = (Integer) Db.exec("insert into icp.encontro (data_inicio, data_fim, valor, descricao, cod_tipo_encontro) "
                + "values ('2029-05-10', '2029-05-12', 150.0, ?, 2) returning cod_encontro", "Antes " + id);
        inscrever(antes, pessoa("Ana " + id, null), null, 40.0, null, false, null, null);
        Integer bruno = pessoa("Bruno " + id, null);
        FormGerenciaEncontro gerencia = new FormGerenciaEncontro(Gui.frame(), enc);

        Future<Object> add = Gui.asyncCall(gerencia, "adicionar");
        FormCadastroEncontrista form = Gui.window(FormCadastroEncontrista.class);
        // Choosing Ana raises a question dialog that blocks, so the choice runs on another thread
        // while this one answers it.
        Future<Object> ana = Gui.async(() -> {
            escolher(form, "Ana " + id);
            return null;
        });
        Gui.answer(0); // use the payment of the encounter she missed
        Gui.await(ana);
        Gui.<JFormattedTextField> get(form, "formattedTextFieldValorPago").setValue(100.0);
        // Saldo = 150 value - 100 paid - 40 from the missed encounter = 10.
        assertEquals(10.0, (Double) Gui.<JFormattedTextField> get(form, "formattedTextFieldSaldo").getValue(), 0.001);
        // Choosing Bruno in the same form must drop Ana's earlier 40, which the check at the end
        // confirms.
        escolher(form, "Bruno " + id);
        Gui.<JFormattedTextField> get(form, "formattedTextFieldValorPago").setValue(0.0);
        Gui.asyncCall(form, "okAction");
        Gui.report();
        Gui.await(add);
        assertNull(Db.one("select valor_pago_encontro_anterior from icp.pessoa_encontro where cod_encontro=? and cod_pessoa=?", enc, bruno));
    }

    /** FormParticipantes marks who took part; Cancel changes nothing. */
    @Test
    public void participantes() throws Exception
    {
        String id = String.valueOf(System.nanoTime());
        Integer enc = encontro(id);
        Integer ana = pessoa("Ana " + id, null);
        Integer bruno = pessoa("Bruno " + id, null);
        // Ana's participou is null and Bruno's is false; FormParticipantes shows null as false.
        inscrever(enc, ana, null, 0, null, null, null, null);
        inscrever(enc, bruno, null, 0, null, false, null, null);
        FormGerenciaEncontro gerencia = new FormGerenciaEncontro(Gui.frame(), enc);
        JTable lista = Gui.get(gerencia, "table");
        Gui.until(() -> lista.getRowCount() == 2);

        Future<Object> edit = Gui.asyncCall(gerencia, "editarParticipantes");
        FormParticipantes form = Gui.window(FormParticipantes.class);
        JTable table = Gui.get(form, "table");
        assertEquals("Ana " + id, table.getValueAt(0, 0));
        assertEquals(false, table.getValueAt(0, 1));
        // Bruno is marked and the dialog is cancelled; his row must stay false.
        table.setValueAt(true, 1, 1);
        Gui.call(form, "cancelAction");
        Gui.await(edit);
        assertEquals(false, Db.one("select participou from icp.pessoa_encontro where cod_pessoa=?", bruno));

        edit = Gui.asyncCall(gerencia, "editarParticipantes");
        form = Gui.window(FormParticipantes.class);
        // This time only Ana is marked and confirmed.
        Gui.<JTable> get(form, "table").setValueAt(true, 0, 1);
        Gui.call(form, "okAction");
        Gui.await(edit);
        assertEquals(true, Db.one("select participou from icp.pessoa_encontro where cod_pessoa=?", ana));
        assertEquals(false, Db.one("select participou from icp.pessoa_encontro where cod_pessoa=?", bruno));

        // Once the list shows her participation, Editar on Ana to pay the rest keeps it.
        Gui.until(() -> {
            // Checking the row and selecting it under the table's lock keeps a reload from
            // replacing the rows between the check and the selection; column 6 shows "Sim" for a
            // participant.
            synchronized (lista)
            {
                if (lista.getRowCount() != 2 || !("Ana " + id).equals(lista.getValueAt(0, 0)) || !"Sim".equals(lista.getValueAt(0, 6)))
                    return false;
                lista.setRowSelectionInterval(0, 0);
                return true;
            }
        });
        edit = Gui.asyncCall(gerencia, "editar");
        FormCadastroEncontrista pagamento = Gui.window(FormCadastroEncontrista.class);
        Gui.<JFormattedTextField> get(pagamento, "formattedTextFieldValorPago").setValue(150.0);
        Gui.asyncCall(pagamento, "okAction");
        Gui.report();
        Gui.await(edit);
        // Saving the payment through Editar must keep participou true.
        assertEquals(1, Db.rows("select 1 from icp.pessoa_encontro where cod_pessoa=? and valor_pago=150 and participou", ana).size());
    }

    /** Two encontristas of the same name each get a row in FormParticipantes and their own participation. */
    @Test
    public void participantesDeMesmoNome() throws Exception
    {
        String id = String.valueOf(System.nanoTime());
        Integer enc = encontro(id);
        inscrever(enc, pessoa("Ana " + id, null), null, 0, null, false, null, null);
        // Two distinct people with the same name; each needs its own row and its own flag.
        inscrever(enc, pessoa("Ana " + id, null), null, 0, null, false, null, null);
        FormGerenciaEncontro gerencia = new FormGerenciaEncontro(Gui.frame(), enc);
        JTable lista = Gui.get(gerencia, "table");
        Gui.until(() -> lista.getRowCount() == 2);

        Future<Object> edit = Gui.asyncCall(gerencia, "editarParticipantes");
        FormParticipantes form = Gui.window(FormParticipantes.class);
        JTable table = Gui.get(form, "table");
        assertEquals(2, table.getRowCount());
        table.setValueAt(true, 0, 1);
        table.setValueAt(true, 1, 1);
        Gui.call(form, "okAction");
        Gui.await(edit);
        // Both enrolments are saved as participants, not one row twice.
        assertEquals(2, Db.rows("select 1 from icp.pessoa_encontro where cod_encontro=? and participou", enc).size());
    }

    /** Opens "Imprimir Etiquetas" with the label and rede chosen in FormConfigurarEtiqueta; gives the sheet. */
    private static JasperPrint etiquetas(FormGerenciaEncontro gerencia, Integer etiqueta, String rede) throws Exception
    {
        // The handler opens FormConfigurarEtiqueta modally; the sheet is taken with Gui.report
        // before the future is awaited.
        Future<Object> f = Gui.asyncCall(gerencia, "buttonImprimirEtiquetasActionPerformed", (Object) null);
        FormConfigurarEtiqueta form = Gui.window(FormConfigurarEtiqueta.class);
        ((QuasariaSQLComboBox) Gui.get(form, "comboBoxEtiqueta")).setSelectedItemKey(etiqueta);
        // The rede combo is chosen by its displayed text, such as "Todas" or "Nenhuma".
        Gui.<JComboBox> get(form, "comboBoxRede").setSelectedItem(rede);
        Gui.call(form, "okAction");
        JasperPrint print = Gui.report();
        Gui.await(f);
        return print;
    }

    /** The encounter's label sheet (all, and without rede) and the support team's labels from FormListaEtiqueta. */
    @Test
    public void etiquetas() throws Exception
    {
        String id = String.valueOf(System.nanoTime());
        // The A4 sheet of config.cfg's defaults: 2 labels of 9.9 x 5.58 cm per row.
        Integer etiqueta = (Integer) Db.exec("insert into icp.etiqueta (largura_folha, altura_folha, largura_etiqueta, altura_etiqueta, "
                + "espaco_coluna, espaco_linha, margem_superior, margem_esquerda, etiqueta_linha, descricao) "
                + "values (21.0, 29.7, 9.9, 5.58, 0.26, 0.0, 0.9, 0.47, 2, ?) returning cod_etiqueta", "A4 " + id);
        FormGerenciaEncontro gerencia = gerencia(id);

        JasperPrint todas = etiquetas(gerencia, etiqueta, "Todas");
        // A 21 cm sheet is 21 / 2.54 × 72 ≈ 595.3 points, reported as 595.
        assertEquals(595, todas.getPageWidth());
        assertEquals("Ana " + id + "\nBruno " + id + "\n", Gui.text(todas));
        // "Nenhuma" leaves only enrolments without a rede, which here is Bruno.
        assertEquals("Bruno " + id + "\n", Gui.text(etiquetas(gerencia, etiqueta, "Nenhuma")));

        Future<Object> f = Gui.asyncCall(gerencia, "buttonImprimirEtiquetasApoioActionPerformed", (Object) null);
        FormListaEtiqueta lista = Gui.window(FormListaEtiqueta.class);
        // Dora is added before Carlos, yet the sheet lists Carlos first.
        for (String nome : new String[] { "Dora Apoio", "Carlos Apoio" })
        {
            Gui.<JTextField> get(lista, "textFieldNome").setText(nome);
            Gui.call(lista, "adicionar");
        }
        ((QuasariaSQLComboBox) Gui.get(lista, "comboBoxEtiqueta")).setSelectedItemKey(etiqueta);
        Future<Object> ok = Gui.asyncCall(lista, "okAction");
        assertEquals("Carlos Apoio\nDora Apoio\n", Gui.text(Gui.report()));
        Gui.await(ok);
        // Closing the list dialog ends the handler started above.
        Gui.call(lista, "cancelAction");
        Gui.await(f);
    }

    /** Opens a FormRelatorioEncontristas button with the rede chosen; gives the report text. */
    private static String encontristas(FormGerenciaEncontro gerencia, String botao, String rede) throws Exception
    {
        // botao names the handler method; each one opens FormRelatorioEncontristas, and its OK
        // produces the report.
        Future<Object> f = Gui.asyncCall(gerencia, botao, (Object) null);
        FormRelatorioEncontristas form = Gui.window(FormRelatorioEncontristas.class);
        Gui.<JComboBox> get(form, "comboBoxRede").setSelectedItem(rede);
        Future<Object> ok = Gui.asyncCall(form, "okAction");
        String text = Gui.text(Gui.report());
        Gui.await(ok);
        Gui.call(form, "cancelAction");
        Gui.await(f);
        return text;
    }

    /** The encontristas report (all, without rede, participants only) and the financial report. */
    @Test
    public void relatorios() throws Exception
    {
        String id = String.valueOf(System.nanoTime());
        FormGerenciaEncontro gerencia = gerencia(id);

        String todos = encontristas(gerencia, "buttonImprimirEncontristasActionPerformed", "Todas");
        assertTrue(todos, todos.contains("Ana " + id) && todos.contains("Célula " + id + " - Líder " + id) && todos.contains("Bruno " + id));
        // "Sem Rede" keeps Bruno, who has no cell, and drops Ana.
        String semRede = encontristas(gerencia, "buttonImprimirEncontristasActionPerformed", "Sem Rede");
        assertTrue(semRede, semRede.contains("Bruno " + id) && !semRede.contains("Ana " + id));
        // The participants report keeps only Ana, the one marked as having taken part.
        String participantes = encontristas(gerencia, "buttonImprimirEncontristasParticipantesActionPerformed", "Todas");
        assertTrue(participantes, participantes.contains("Ana " + id) && !participantes.contains("Bruno " + id));

        Future<Object> f = Gui.asyncCall(gerencia, "buttonRelatorioFinanceiroActionPerformed", (Object) null);
        String financeiro = Gui.text(Gui.report());
        Gui.await(f);
        // Uses the JVM's default number symbols. The four totals must appear as consecutive lines
        // of the report text.
        DecimalFormat money = new DecimalFormat("#,##0.00");
        // Totals: value 2 x 150, paid 100 + 50, paid before 20, left 30 + 100.
        assertTrue(financeiro, financeiro.contains("Ana " + id) && financeiro.contains("Bruno " + id)
                && financeiro.contains(money.format(300) + "\n" + money.format(150) + "\n" + money.format(20) + "\n" + money.format(130)));
    }
}
