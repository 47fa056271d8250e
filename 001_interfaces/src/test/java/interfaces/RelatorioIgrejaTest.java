/*
 * Builds a small rede → nação → célula tree and its consolidation, encounter, school and meeting
 * rows directly in the database, then drives each report form through Gui and checks the text of
 * the filled report. The @BeforeClass method seeds the shared tree once and keeps its keys in
 * static fields, and the encounter, student and meeting tests add their own rows on top. Each form
 * is filled by reflection on its private combos and fields. Its action runs in the background
 * while relatorio or abrirControleGeral catch the viewer it opens. Seeded names carry a per-run
 * id, so rows left by earlier runs don't match the assertions.
 */
package interfaces;

import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.concurrent.Future;

import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JRadioButton;

import org.junit.BeforeClass;
import org.junit.Test;

import com.toedter.calendar.JDateChooser;

import controles.Relatorio;
import icp.QuasariaHQLComboBox;
import support.Db;
import support.Gui;

/**
 * Menus Relatório → Consolidações, Ranking de Consolidações, Encontros, Alunos and Igreja →
 * Consolidações, Controle Geral, filled from the test database. One rede holds a nação and a cell;
 * its consolidations are of 1901 (the earliest year of any) and one of 1902. Encounters and
 * meetings use a year no other test uses.
 */
public class RelatorioIgrejaTest
{
    /**
     * Per-run suffix put on every seeded name, so the text assertions match only this run's rows.
     */
    private static String id;
    /**
     * Keys of the three seeded cells: rede at the top, nacao under it and celula under the nação.
     */
    private static Integer rede, nacao, celula;
    /**
     * Year of the encounters; controleGeral puts its meetings in ano + 1.
     */
    private static int ano;

    /**
     * Inserts a member and gives the generated cod_pessoa, which Db.exec returns because the
     * statement contains returning.
     */
    private static Integer pessoa(String nome, Integer celula) throws Exception
    {
        return (Integer) Db.exec("insert into filadelfia.pessoa (nome, membro, cod_celula) values (?, true, ?) returning cod_pessoa", nome, celula);
    }

    /**
     * Inserts a cell under codSuper (null for the rede) and returns its key. Its leader is a new
     * person named "Líder " plus the cell name, who belongs to no cell.
     */
    private static Integer celula(String nome, Integer codSuper) throws Exception
    {
        return (Integer) Db.exec("insert into icp.celula (nome, cod_lider, cod_super, cod_dia_semana) values (?, ?, ?, 4) returning cod_celula",
                nome, pessoa("Líder " + nome, null), codSuper);
    }

    /**
     * Every consolidation is filed under the nação cell, while its leader is the leader of the
     * cell named lider. data_consolidacao is the visit date plus one day, and the situation is 1
     * only when a return date is given, otherwise null.
     */
    private static void consolidacao(String nome, String lider, String visita, String limite, String devolucao) throws Exception
    {
        Db.exec("insert into icp.consolidacao (nome, codigo, cod_celula, cod_lider, data_visita, data_consolidacao, data_limite, data_devolucao, "
                + "cod_situacao_cons) values (?, 1, ?, (select cod_lider from icp.celula where nome=?), cast(? as date), cast(? as date) + 1, "
                + "cast(? as date), cast(? as date), ?)", nome + " " + id, nacao, lider, visita, visita, limite, devolucao,
                devolucao == null ? null : 1);
    }

    /**
     * Next free key of a filadelfia table, whose inserts here supply keys themselves: a maximum of
     * 41 gives 42, and an empty table gives 1.
     */
    private static Integer codigo(String tabela) throws Exception
    {
        return (Integer) Db.one("select coalesce(max(cod_" + tabela + "), 0) + 1 from filadelfia." + tabela);
    }

    /**
     * Runs once before the tests and logs in first, so the forms find a user in Acesso.
     */
    @BeforeClass
    public static void dados() throws Exception
    {
        Db.loginAdmin();
        id = "Ig" + System.nanoTime();
        // For a non-negative nanoTime this is 2200 plus the remainder modulo 700, so at most 2899,
        // far from any real data.
        ano = 2200 + (int) (System.nanoTime() % 700);
        // The rede and nação are cells that also get a row with the same key in icp.rede or
        // icp.nacao.
        rede = celula(id + " Rede", null);
        Db.exec("insert into icp.rede (cod_rede) values (?)", rede);
        nacao = celula(id + " Nação", rede);
        Db.exec("insert into icp.nacao (cod_nacao) values (?)", nacao);
        celula = celula(id + " Célula", nacao);
        // Together the four rows give one of each situation in March-April 1901. Entregue was
        // returned on 15/03, before its 20/03 limit. Atrasada is unreturned past its 10/03 limit.
        // Aguardando is unreturned with a 2999 limit. A fourth row is delivered in 1902.
        consolidacao("Entregue", id + " Nação", "1901-03-05", "1901-03-20", "1901-03-15");
        consolidacao("Atrasada", id + " Nação", "1901-03-05", "1901-03-10", null);
        consolidacao("Aguardando", id + " Célula", "1901-04-02", "2999-01-01", null);
        consolidacao("Outro ano", id + " Célula", "1902-06-01", "1902-06-20", "1902-06-10");
    }

    /** Presses the button on the form and gives the text of the report its viewer shows. */
    private static String relatorio(Object form, String acao, Object... args) throws Exception
    {
        // The action blocks while the modal viewer shows, so it runs in the background. report()
        // closes the viewer, and only then does await collect the action's end, rethrowing what it
        // threw. Awaiting first would sit out the 20 s timeout.
        Future<Object> ok = Gui.asyncCall(form, acao, args);
        String text = Gui.text(Gui.report());
        Gui.await(ok);
        return text;
    }

    /** Each situation in March-April 1901 in the rede; the 1902 delivery is out of the period. */
    @Test
    public void consolidacao() throws Exception
    {
        FormRelatorioConsolidacao form = new FormRelatorioConsolidacao(Gui.frame());
        ((QuasariaHQLComboBox) Gui.get(form, "comboBoxRede")).setSelectedItemKey(rede);
        SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy");
        Gui.<JDateChooser> get(form, "dateChooserInicio").setDate(f.parse("01/03/1901"));
        Gui.<JDateChooser> get(form, "dateChooserFim").setDate(f.parse("30/04/1901"));
        String[][] situacoes = { { "Aguardando entrega", "Aguardando entrega: 1    Atrasados: 0    Entregues: 0    Total: 1" },
                { "Atrasado", "Aguardando entrega: 0    Atrasados: 1    Entregues: 0    Total: 1" },
                { "Entregue", "Aguardando entrega: 0    Atrasados: 0    Entregues: 1    Total: 1" } };
        // Each pass picks one situation filter, and the expected summary line shows only that
        // situation, at 1.
        for (String[] s : situacoes)
        {
            Gui.<JComboBox> get(form, "comboBoxSituacao").setSelectedItem(s[0]);
            String text = relatorio(form, "okAction");
            assertTrue(text, text.startsWith("Relatório de Consolidações\n" + s[0] + "  -  de 01/03/1901  até 30/04/1901\n"));
            assertTrue(text, text.contains("\n" + s[1] + "\n"));
        }
    }

    /** The rede per year, per month of 1901 (the first year in the list) and per day of March 1901. */
    @Test
    public void consolidacoesAnoMesDia() throws Exception
    {
        FormRelatorioConsolidacoes form = new FormRelatorioConsolidacoes(Gui.frame());
        ((QuasariaHQLComboBox) Gui.get(form, "comboBoxRede")).setSelectedItemKey(rede);
        String text = relatorio(form, "okAction");
        assertTrue(text, text.startsWith("Consolidações\nPor ano  -  Rede: " + id + " Rede\n"));
        // Per-year rows read total, then entregues, atrasados and aguardando. 1902 holds only the
        // delivered row, which gives 1, 1, 0, 0.
        assertTrue(text, text.contains("\n1901\n3\n1\n1\n1\n1902\n1\n1\n0\n0\nTotal\n4\n"));

        // Index 0 is 1901, the earliest seeded year; choosing a year switches the report to
        // months.
        Gui.<JComboBox> get(form, "comboBoxAno").setSelectedIndex(0);
        text = relatorio(form, "okAction");
        assertTrue(text, text.startsWith("Consolidações\nPor mês - 1901  -  Rede: " + id + " Rede\n"));
        // March holds Entregue and Atrasada (2: 1, 1, 0), and April holds Aguardando (1: 0, 0, 1).
        assertTrue(text, text.contains("\nMarço\n2\n1\n1\n0\nAbril\n1\n0\n0\n1\n"));
        assertTrue(text, text.contains("\nTotal\n3\n"));

        // Index 3 selects Março, as the expected header shows, and the report turns to days.
        Gui.<JComboBox> get(form, "comboBoxMes").setSelectedIndex(3);
        text = relatorio(form, "okAction");
        assertTrue(text, text.startsWith("Consolidações\nPor dia - Março de 1901  -  Rede: " + id + " Rede\n"));
        // Both March rows appear under 05/03, their visit date, not under data_consolidacao, which
        // is a day later.
        assertTrue(text, text.contains("\n05/03/1901\n2\n1\n1\n0\nTotal\n2\n"));
    }

    /** In 1901 the nação's leader has two consolidations, the cell's leader one. */
    @Test
    public void rankingConsolidacoes() throws Exception
    {
        FormRelatorioRankingConsolidacoes form = new FormRelatorioRankingConsolidacoes(Gui.frame());
        ((QuasariaHQLComboBox) Gui.get(form, "comboBoxRede")).setSelectedItemKey(rede);
        Gui.<JComboBox> get(form, "comboBoxAno").setSelectedItem(1901);
        String text = relatorio(form, "okAction");
        assertTrue(text, text.startsWith("Ranking de Consolidações\nPor líder  -  Rede: " + id + " Rede  -  1901\n"));
        // Rows are per leader, though all three consolidations sit under the nação cell. The
        // nação's leader has Entregue and Atrasada (2: 1, 1, 0), and the cell's leader has
        // Aguardando (1: 0, 0, 1).
        assertTrue(text, text.contains("\n1º\nLíder " + id + " Nação\n" + id + " Nação\n2\n1\n1\n0\n2º\nLíder " + id + " Célula\n"
                + id + " Célula\n1\n0\n0\n1\nTotal\n3\n"));
    }

    /** Two encounters of the year, in May (two inscribed, one took part, the beds less two free) and September. */
    @Test
    public void encontros() throws Exception
    {
        // Only the May encounter is tied to the rede. It is of type 1, which the report names
        // Encontro com Deus; September's is type 2 with no rede.
        Integer maio = (Integer) Db.exec("insert into icp.encontro (data_inicio, data_fim, valor, descricao, cod_tipo_encontro, cod_rede) "
                + "values (make_date(?, 5, 8), make_date(?, 5, 10), 150, ?, 1, ?) returning cod_encontro", ano, ano, "Maio " + id, rede);
        Db.exec("insert into icp.encontro (data_inicio, data_fim, valor, descricao, cod_tipo_encontro) "
                + "values (make_date(?, 9, 11), make_date(?, 9, 13), 150, ?, 2)", ano, ano, "Setembro " + id);
        // Two people are inscribed in May: A paid 100 and took part, B paid 50 and did not, which
        // gives the 2 and 1 columns.
        Db.exec("insert into icp.pessoa_encontro (cod_pessoa, cod_encontro, valor_pago, participou) values (?, ?, 100, true), (?, ?, 50, false)",
                pessoa("Encontrista A " + id, celula), maio, pessoa("Encontrista B " + id, celula), maio);
        // Free beds come from the live cama count less the two inscribed, so the test doesn't
        // depend on how many beds are seeded.
        long vagas = (Long) Db.one("select count(*) from icp.cama") - 2;
        FormRelatorioEncontros form = new FormRelatorioEncontros(Gui.frame());
        Gui.<JComboBox> get(form, "comboBoxAno").setSelectedItem(ano);
        Gui.<JRadioButton> get(form, "radioButtonMensal").setSelected(true);
        // Index 4 selects Maio, as the expected header shows.
        Gui.<JComboBox> get(form, "comboBoxMes").setSelectedIndex(4);
        String text = relatorio(form, "okAction");
        assertTrue(text, text.startsWith("Relatório de Encontros Mensal\nMaio de " + ano + "\n"));
        assertTrue(text, text.contains("\nEncontro com Deus\n08/05/" + ano + "\n10/05/" + ano + "\n" + id + " Rede\nMaio " + id + "\n2\n1\n" + vagas + "\n"));
        assertTrue(text, text.contains("\nTotal: 1 encontro\n2\n1\n"));

        Gui.<JRadioButton> get(form, "radioButtonAnual").setSelected(true);
        text = relatorio(form, "okAction");
        assertTrue(text, text.startsWith("Relatório de Encontros Anual\n" + ano + "\n"));
        assertTrue(text, text.contains("\nMaio " + id + "\n2\n1\n" + vagas + "\n"));
        // The annual report subtotals each month, and September's encounter, with nobody
        // inscribed, still counts toward the year's 2 encounters.
        assertTrue(text, text.contains("\nTotal de Maio: 1 encontro\n2\n1\nSetembro\n"));
        assertTrue(text, text.contains("\nTotal do ano: 2 encontros\n2\n1\n"));
    }

    /** The escola's Cursando students of one turma of the rede, then only those with at least 3 presences. */
    @Test
    public void alunos() throws Exception
    {
        // Each key is read from its own table before any of the inserts below.
        Integer escola = codigo("escola"), nivel = codigo("nivel"), periodo = codigo("periodo"), turma = codigo("turma");
        Db.exec("insert into filadelfia.escola values (?, ?)", escola, "Escola " + id);
        Db.exec("insert into filadelfia.nivel values (?, ?, ?)", nivel, "Nível " + id, escola);
        Db.exec("insert into filadelfia.periodo values (?, ?)", periodo, "Noite " + id);
        Db.exec("insert into filadelfia.turma values (?, '1', ?, 4, ?, true)", turma, nivel, periodo);
        // Each entry is {situation, presences}. Students 0 and 1 are in situation 1, with 3 and 1
        // presences, and student 2 is in situation 4 with none; the Cursando filter keeps the two
        // in situation 1.
        int[][] alunos = { { 1, 3 }, { 1, 1 }, { 4, 0 } };
        for (int i = 0; i < alunos.length; i++)
        {
            Integer aluno = pessoa("Aluno " + i + " " + id, celula);
            Db.exec("insert into filadelfia.aluno_escola_situacao values (?, ?, ?)", aluno, escola, alunos[i][0]);
            Db.exec("insert into filadelfia.aluno_turma values (?, ?)", aluno, turma);
            // Presences fall on consecutive days from 1 March 2020, one for each p.
            for (int p = 0; p < alunos[i][1]; p++)
                Db.exec("insert into filadelfia.presenca values (?, ?, make_date(2020, 3, ?))", aluno, turma, p + 1);
        }
        FormRelatorioAluno form = new FormRelatorioAluno(Gui.frame());
        ((QuasariaHQLComboBox) Gui.get(form, "comboBoxRede")).setSelectedItemKey(rede);
        Gui.<JComboBox> get(form, "comboBoxSituacao").setSelectedItem("Cursando");
        Gui.<JComboBox> get(form, "comboBoxEscola").setSelectedItem("Escola " + id);
        Gui.<JComboBox> get(form, "comboBoxNivel").setSelectedItem("Nível " + id);
        Gui.<JComboBox> get(form, "comboBoxTurma").setSelectedItem("Quarta-feira - Noite " + id + " - Turma 1");
        // The cast makes args a one-element array holding null, which matches the one-parameter
        // handler. A bare null would make args itself null, and Gui.call would fail on its length.
        String text = relatorio(form, "buttonGerarRelatorioActionPerformed", (Object) null);
        assertTrue(text, text.startsWith("Relatório de Alunos\nAluno\n"));
        // Aluno 0's line ends with 3, its presence count.
        assertTrue(text, text.contains("\nEscola " + id + "\nAluno 0 " + id + "\nCursando\nNível " + id + "\nQuarta-feira - Noite " + id
                + " - Turma 1\n" + id + " Rede\n" + id + " Nação\n3\n"));
        assertTrue(text, text.contains("\n2 alunos\nTotal: 2 alunos\n"));

        // With a minimum of 3 only Aluno 0 remains, since Aluno 1 has one presence.
        Gui.<JFormattedTextField> get(form, "formattedTextFieldPresenca").setValue(3);
        text = relatorio(form, "buttonGerarRelatorioActionPerformed", (Object) null);
        assertTrue(text, text.startsWith("Relatório de Alunos\nMínimo de 3 presenças\n"));
        assertTrue(text, text.contains("\n1 aluno\nTotal: 1 aluno\n"));
    }

    /** Igreja → Controle Geral, answering the year prompt (null: Cancel); gives the report's text, or null when none opens. */
    private static String abrirControleGeral(String resposta) throws Exception
    {
        // The menu action asks for the year in a modal prompt and then shows the viewer, so it
        // runs in the background while this thread answers.
        Future<Object> cg = Gui.async(() -> {
            Relatorio.relatorioControleGeral(Gui.frame());
            return null;
        });
        Gui.answer(resposta);
        // After Cancel no viewer opens, so report() isn't called; it would fail once the timeout
        // ran out.
        String text = resposta == null ? null : Gui.text(Gui.report());
        // Waiting here makes sure the action ended, whether or not a report was shown.
        Gui.await(cg);
        return text;
    }

    /**
     * The year typed at the prompt; the rede's cell met twice in February and the nação once
     * in March. A year without data names no rede. Cancel opens nothing.
     */
    @Test
    public void controleGeral() throws Exception
    {
        // Meetings go in ano + 1, apart from the encounters' year: two for the cell in February
        // and one for the nação in March.
        Db.exec("insert into icp.reuniao values (?, make_date(?, 2, 3), 10, 2, 3, '20:00', '21:30'), (?, make_date(?, 2, 10), 12, 0, 1, '20:00', '21:30'), "
                + "(?, make_date(?, 3, 3), 8, 1, 0, '20:00', '21:30')", celula, ano + 1, celula, ano + 1, nacao, ano + 1);
        String text = abrirControleGeral(String.valueOf(ano + 1));
        assertTrue(text, text.startsWith("Controle Geral\nAno de " + (ano + 1) + "\n"));
        assertTrue(text, text.contains("\nRede: " + id + " Rede\nJaneiro\n3\n0\n"));
        assertTrue(text, text.contains("\nTotal " + (ano + 1) + "\n3\n3\n"));

        // A year before every rede: an empty report. Redes without a history row count as active
        // in every year, so for this check they get one after that year.
        Db.exec("insert into icp.celula_historico select cod_rede, '1200-01-01', true, 'Criação' from icp.rede r "
                + "where not exists (select 1 from icp.celula_historico h where h.cod_celula = r.cod_rede)");
        try
        {
            // 1100 comes before the 1200 history rows just added, so no such rede counts. The
            // totals read 0 and no null is printed.
            text = abrirControleGeral("1100");
            assertTrue(text, text.contains("\nOfertas\nTotal da igreja\n0\n") && !text.contains("null"));
        }
        finally
        {
            // The marker date picks out the rows added above, so this restores the earlier history
            // even when the assertion fails.
            Db.exec("delete from icp.celula_historico where data = '1200-01-01'");
        }

        // Cancel only checks that the action ends within await's timeout.
        abrirControleGeral(null);
    }
}
