package icp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import entidades.DBSession;
import support.Db;
import support.Gui;

/**
 * The database script (001_interfaces/sql/quasaria.sql): the version row the program checks at
 * start, and the SQL functions and triggers the program's queries rely on.
 */
public class BancoTest
{
    /** Inserts a cell under codSuper (null: top) and returns its code. */
    private static Integer celula(String nome, Integer codSuper) throws Exception
    {
        return (Integer) Db.exec("insert into icp.celula (nome, cod_super) values (?, ?) returning cod_celula",
                nome + " " + System.nanoTime(), codSuper);
    }

    private static boolean ativa(Integer cod, Integer ano, Integer mes, Integer semana) throws Exception
    {
        return (Boolean) Db.one("select icp.is_ativa(?, ?, ?, ?)", cod, ano, mes, semana);
    }

    /** Runs SQL the way the forms do; a failure would open a modal dialog, so it runs in the background. */
    private static void sql(final String sql) throws Exception
    {
        Gui.await(Gui.async(() -> {
            DBSession.executeSql(sql);
            return null;
        }));
    }

    /** cod_celula → valor of icp.get_rank_<nome>(cod, ano, mes, semana). */
    private static Map<Integer, Double> rank(String nome, Integer cod, Integer ano, Integer mes, Integer semana) throws Exception
    {
        Map<Integer, Double> map = new HashMap<Integer, Double>();
        for (Object[] row : Db.rows("select cod_celula, valor from icp.get_rank_" + nome + "(?, ?, ?, ?)", cod, ano, mes, semana))
            map.put((Integer) row[0], (Double) row[1]);
        return map;
    }

    private static HashSet<Object> column(List<Object[]> rows)
    {
        HashSet<Object> set = new HashSet<Object>();
        for (Object[] row : rows)
            set.add(row[0]);
        return set;
    }

    /** The program reaches the database through DBSession and accepts its version; another version is refused. */
    @Test
    public void versao() throws Exception
    {
        assertTrue(Gui.await(Gui.async(Versao::checkVersion)));
        Db.exec("update software set versao='0.0.0' where cod_software=2");
        try
        {
            assertFalse(Gui.await(Gui.async(Versao::checkVersion)));
        } finally
        {
            Db.exec("update software set versao='3.0.3' where cod_software=2");
        }
    }

    /** Deactivation and restoring as the search forms write them, read back per year, month and week. */
    @Test
    public void isAtiva() throws Exception
    {
        Integer cod = celula("Ativa", null);
        Integer semHistorico = celula("Sem histórico", null);
        Db.exec("insert into icp.celula_historico values (?, '2012-03-01 00:00', true, 'Criação')", cod);
        Db.exec("insert into icp.celula_historico values (?, '2013-06-10 09:00', false, 'Fechou')", cod);

        assertFalse(ativa(cod, null, null, null));
        assertFalse(ativa(cod, 2011, null, null));
        assertTrue(ativa(cod, 2012, null, null));
        assertTrue(ativa(cod, 2013, null, null));
        assertTrue(ativa(cod, 2013, 6, 2));
        assertFalse(ativa(cod, 2013, 6, 3));
        assertFalse(ativa(cod, 2013, 7, null));
        assertTrue(ativa(semHistorico, 2013, null, null));
        // The bare name, as FormBuscaNacao calls it, through the database's search_path.
        assertEquals(Boolean.TRUE, Gui.await(Gui.async(() -> DBSession.sqlGetOne("select is_ativa(" + semHistorico + ")"))));
        assertEquals(Arrays.asList(false, "Fechou"), Arrays.asList(Db.rows(
                "select ativa, motivo_desativado from icp.celula where cod_celula=?", cod).get(0)));

        Db.exec("insert into icp.celula_historico values (?, current_timestamp, true, 'Restaurado')", cod);
        assertTrue(ativa(cod, null, null, null));
        assertEquals("Restaurado", Db.one("select motivo from icp.get_last_situation(?)", cod));
        assertEquals(true, Db.one("select ativa from icp.celula where cod_celula=?", cod));
    }

    /** A cell's whole subtree, and the Rede a cell becomes a Nação under. */
    @Test
    public void subCelulas() throws Exception
    {
        Integer rede = celula("Rede", null);
        Db.exec("insert into icp.rede (cod_rede) values (?)", rede);
        Integer a = celula("A", rede);
        Integer b = celula("B", a);
        Integer c = celula("C", b);
        celula("Fora", rede);

        assertEquals(new HashSet<Object>(Arrays.asList(a, b, c)),
                column(Db.rows("select * from icp.get_sub_celulas(?)", a)));
        assertEquals(rede, Db.one("select icp.get_rede(?)", b));
    }

    /** Meetings, present, absent, visitors, offerings and the general score of the cells under a cell, per year, month and week. */
    @Test
    public void rankings() throws Exception
    {
        Integer raiz = celula("Raiz", null);
        Integer a = celula("A", raiz);
        Integer b = celula("B", raiz);
        Integer fora = celula("Fora", null);
        String reuniao = "insert into icp.reuniao (cod_celula, data, discipulos_presentes, discipulos_ausentes, visitantes) values (?, cast(? as date), ?, ?, ?)";
        Db.exec(reuniao, a, "2013-05-02", 10, 2, 3);
        Db.exec(reuniao, a, "2013-05-09", 8, 4, 1);
        Db.exec(reuniao, a, "2014-01-05", 20, 0, 9);
        Db.exec(reuniao, b, "2013-05-02", 5, 1, 0);
        Db.exec(reuniao, fora, "2013-05-02", 50, 0, 50);
        String oferta = "insert into icp.oferta values (?, cast(? as date), ?)";
        Db.exec(oferta, a, "2013-05-02", 10.5);
        Db.exec(oferta, b, "2013-05-02", 30.0);

        Map<Integer, Double> reunioes = rank("reunioes", raiz, 2013, null, null);
        assertEquals(new HashSet<Integer>(Arrays.asList(raiz, a, b)), reunioes.keySet());
        assertEquals(Arrays.asList(0.0, 2.0, 1.0), Arrays.asList(reunioes.get(raiz), reunioes.get(a), reunioes.get(b)));
        assertEquals(3.0, rank("reunioes", raiz, null, null, null).get(a), 0);
        assertEquals(1.0, rank("reunioes", raiz, 2013, 5, 2).get(a), 0);
        assertEquals(0.0, rank("reunioes", raiz, 2013, 5, 2).get(b), 0);
        assertEquals(9.0, rank("presentes", raiz, 2013, 5, null).get(a), 0);
        assertEquals(3.0, rank("ausentes", raiz, 2013, null, null).get(a), 0);
        assertEquals(4.0, rank("visitantes", raiz, 2013, null, null).get(a), 0);
        assertEquals(30.0, rank("ofertas", raiz, 2013, null, null).get(b), 0);
        // Each of meetings, present, visitors and offerings over the best of the ranked cells, averaged.
        Map<Integer, Double> geral = rank("geral", raiz, 2013, null, null);
        assertEquals((1 + 1 + 1 + 10.5 / 30) / 4, geral.get(a), 1e-9);
        assertEquals((0.5 + 5.0 / 9 + 0 + 1) / 4, geral.get(b), 1e-9);
        assertNull(geral.get(fora));
        assertTrue(rank("geral", null, 2013, null, null).containsKey(fora));
    }

    /** Each cell's Rede and Nação follow the cells, as the program turns a cell into a Nação and back. */
    @Test
    public void celulaNacaoRede() throws Exception
    {
        Integer rede = celula("Rede", null);
        Db.exec("insert into icp.rede (cod_rede) values (?)", rede);
        Integer mae = celula("Mãe", rede);
        Integer filha = celula("Filha", mae);
        Integer neta = celula("Neta", filha);
        String cnr = "select cod_rede, cod_nacao from icp.celula_nacao_rede where cod_celula=?";
        assertEquals(Arrays.asList(rede, null), Arrays.asList(Db.rows(cnr, neta).get(0)));

        // FormBuscaCelula: the cell becomes a Nação and moves under its Rede.
        sql("insert into icp.nacao values(" + filha + ", null, null);\n"
                + "update icp.celula set cod_super=icp.get_rede(" + filha + ") where cod_celula=" + filha + ";");
        assertEquals(rede, Db.one("select cod_super from icp.celula where cod_celula=?", filha));
        assertEquals(Arrays.asList(rede, filha), Arrays.asList(Db.rows(cnr, filha).get(0)));
        assertEquals(Arrays.asList(rede, filha), Arrays.asList(Db.rows(cnr, neta).get(0)));
        assertEquals(Arrays.asList(rede, null), Arrays.asList(Db.rows(cnr, mae).get(0)));

        // FormBuscaNacao: the Nação is removed again.
        sql("delete from icp.nacao_telefone where cod_nacao=" + filha + ";\n"
                + "delete from icp.nacao where cod_nacao=" + filha + ";\n"
                + "update icp.celula_nacao_rede set cod_nacao=null where cod_celula=" + filha + ";");
        assertEquals(Arrays.asList(rede, null), Arrays.asList(Db.rows(cnr, neta).get(0)));
    }
}
