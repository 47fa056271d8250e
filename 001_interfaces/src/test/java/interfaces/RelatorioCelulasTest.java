package interfaces;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.Future;

import javax.swing.JComboBox;
import javax.swing.JRadioButton;

import org.junit.BeforeClass;
import org.junit.Test;

import controles.Relatorio;
import icp.QuasariaHQLComboBox;
import support.Db;
import support.Gui;

/**
 * Menu Relatório: leaders, ranking, monthly meetings, charts and tree reports, filled from the test
 * database through their forms. One rede holds a nação with cells A (two meetings in March 2019),
 * B under A (one in February and one in March) and C (closed in 2020).
 */
public class RelatorioCelulasTest
{
    static String id;
    static Integer rede;

    private static Integer pessoa(String nome) throws Exception
    {
        return (Integer) Db.exec("insert into filadelfia.pessoa (nome, membro) values (?, true) returning cod_pessoa", nome);
    }

    private static Integer celula(String nome, Integer codSuper, Integer vila) throws Exception
    {
        Integer cod = (Integer) Db.exec("insert into icp.celula (nome, cod_lider, cod_super, cod_vila, cod_logradouro, cod_dia_semana, "
                + "endereco, hora) values (?, ?, ?, ?, 1, 4, 'Brasil', '20:00') returning cod_celula", nome, pessoa("Líder " + nome), codSuper, vila);
        Db.exec("insert into icp.celula_historico values (?, '2018-01-01', true, 'Criação')", cod);
        return cod;
    }

    private static void reuniao(Integer celula, String data, int presentes, int visitantes, Double oferta) throws Exception
    {
        Db.exec("insert into icp.reuniao values (?, cast(? as date), ?, 2, ?, '20:00', '21:30')", celula, data, presentes, visitantes);
        if (oferta != null)
            Db.exec("insert into icp.oferta values (?, cast(? as date), ?)", celula, data, oferta);
    }

    @BeforeClass
    public static void dados() throws Exception
    {
        Db.loginAdmin();
        id = "Rel" + System.nanoTime();
        Integer vila = (Integer) Db.exec("insert into icp.vila (nome, cod_bairro) values (?, 1) returning cod_vila", "Vila " + id);
        rede = celula(id + " Rede", null, vila);
        Db.exec("insert into icp.rede (cod_rede) values (?)", rede);
        Integer nacao = celula(id + " Nação", rede, vila);
        Db.exec("insert into icp.nacao (cod_nacao) values (?)", nacao);
        Integer a = celula(id + " A", nacao, vila);
        Integer b = celula(id + " B", a, vila);
        Integer c = celula(id + " C", nacao, null);
        Db.exec("insert into icp.celula_historico values (?, '2020-06-01', false, 'Fechou')", c);
        reuniao(a, "2019-03-06", 10, 3, 50.5);
        reuniao(a, "2019-03-13", 12, 1, null);
        Db.exec("insert into icp.oferta values (?, '2019-03-20', 20)", a);
        reuniao(b, "2019-02-14", 5, 0, null);
        reuniao(b, "2019-03-21", 7, 2, 30.0);
    }

    /** Presses OK on the form and gives the text of the report its viewer shows. */
    static String relatorio(Object form) throws Exception
    {
        Future<Object> ok = Gui.asyncCall(form, "okAction");
        String text = Gui.text(Gui.report());
        Gui.await(ok);
        return text;
    }

    static void rede(Object form) throws Exception
    {
        ((QuasariaHQLComboBox) Gui.get(form, "comboBoxRede")).setSelectedItemKey(rede);
    }

    /** Every grouping filtered by the rede: situation "Inativa" keeps only C; "Não agrupar" resets it to all five cells. */
    @Test
    public void lideres() throws Exception
    {
        FormRelatorioLideres form = new FormRelatorioLideres(Gui.frame());
        rede(form);
        String[][] agrupamentos = { { "radioButtonDiscipulador", "Discipulador: Líder " + id + " Nação (célula " + id + " Nação)" },
                { "radioButtonVila", "Sem vila" }, { "radioButtonDiaSemana", "Quarta-feira" } };
        for (String[] agrupar : agrupamentos)
        {
            ((JRadioButton) Gui.get(form, agrupar[0])).setSelected(true);
            ((JComboBox) Gui.get(form, "comboBoxSituacao")).setSelectedIndex(2);
            String text = relatorio(form);
            assertTrue(text, text.contains(agrupar[1] + "\n" + id + " C\nLíder " + id + " C\n"));
            assertTrue(text, text.contains("Total de células: 1\n"));
        }
        ((JRadioButton) Gui.get(form, "radioButtonNaoAgrupar")).setSelected(true);
        String text = relatorio(form);
        assertTrue(text, text.startsWith("Relatório de Líderes\n" + id + " Rede\n"));
        assertTrue(text, text.contains("Total de células: 5\n"));
    }

    /** Each ranking of the rede for the 2nd week of March 2019; in meetings only A's of the 13th counts. */
    @Test
    public void ranking() throws Exception
    {
        FormRelatorioRanking form = new FormRelatorioRanking(Gui.frame());
        rede(form);
        ((JComboBox) Gui.get(form, "comboBoxAno")).setSelectedItem(2019);
        ((JComboBox) Gui.get(form, "comboBoxMes")).setSelectedIndex(3);
        ((JComboBox) Gui.get(form, "comboBoxSemana")).setSelectedIndex(2);
        String[][] rankings = { { "radioButtonPresenca", "Presença" }, { "radioButtonGeral", "Geral" }, { "radioButtonOfertas", "Ofertas" },
                { "radioButtonVisitas", "Visitantes" }, { "radioButtonReunioes", "Reuniões" } };
        String text = null;
        for (String[] ranking : rankings)
        {
            ((JRadioButton) Gui.get(form, ranking[0])).setSelected(true);
            text = relatorio(form);
            assertTrue(text, text.startsWith("Ranking " + (ranking[1].equals("Geral") ? "" : "de ") + ranking[1] + "\n"
                    + id + " Rede - Ano 2019 - Março - 2ª semana\n"));
            assertTrue(text, text.contains("Células: 5\n"));
        }
        assertTrue(text, text.contains("1º\n" + id + " A\nLíder " + id + " A\n" + id + " Nação\n1\n"));
        assertTrue(text, text.contains("Total:\n1\n"));
    }

    /** March 2019 in the rede: A's two meetings and its offering-only day, apart from B's one meeting. */
    @Test
    public void reunioesMensal() throws Exception
    {
        FormRelatorioReunioesMensal form = new FormRelatorioReunioesMensal(Gui.frame());
        rede(form);
        ((JComboBox) Gui.get(form, "comboBoxMes")).setSelectedIndex(2);
        ((JComboBox) Gui.get(form, "comboBoxAno")).setSelectedItem(2019);
        String text = relatorio(form);
        assertTrue(text, text.startsWith("Relatório Mensal de Reuniões\nMarço/2019 - " + id + " Rede\n"));
        assertTrue(text, text.contains(id + " A - Líder: Líder " + id + " A - Nação: " + id + " Nação\n06/03/2019\n"));
        assertTrue(text, text.contains("Reuniões: 2\n"));
        assertTrue(text, text.contains("Total: 3 reuniões, 2 células\n"));
        // January: no meetings, an empty report that keeps the rede's name.
        ((JComboBox) Gui.get(form, "comboBoxMes")).setSelectedIndex(0);
        text = relatorio(form);
        assertTrue(text, text.startsWith("Relatório Mensal de Reuniões\nJaneiro/2019 - " + id + " Rede\n"));
        assertTrue(text, text.contains("Total: 0 reuniões, 0 células\n") && !text.contains("null"));
    }

    /** Gráficos of B, picked in the cell search: twelve months up to March 2019, one meeting in each of the last two. */
    @Test
    public void graficos() throws Exception
    {
        // FormBuscaCelula.dispose sets the status label of the main window, which is not open here.
        if (Gui.get(FormPrincipal.class, "labelCarregando") == null)
            Gui.set(FormPrincipal.class, "labelCarregando", new javax.swing.JLabel());
        Future<Object> graficos = Gui.async(() -> {
            new Relatorio().vizualizarGraficos(Gui.frame());
            return null;
        });
        FormBuscaCelula busca = Gui.window(FormBuscaCelula.class);
        ((javax.swing.JTextField) Gui.get(busca, "textFieldNome")).setText(id + " B");
        Gui.call(busca, "updateTable");
        Gui.selectOnly(busca, id + " B");
        Gui.call(busca, "okAction");
        String text = Gui.text(Gui.report());
        Gui.await(graficos);
        assertTrue(text, text.startsWith("Gráficos\n" + id + " B - Líder: Líder " + id + " B\n"));
        assertTrue(text, text.contains("Mês\nReuniões\nPresentes (média)\nAusentes (média)\nVisitantes\nOfertas\n04/2018\n0\n"));
        assertTrue(text, text.contains("02/2019\n1\n"));
        assertTrue(text, text.contains("03/2019\n1\n"));
        assertTrue(text, text.contains("Total\n2\n"));
    }

    /** The rede's tree for 2019, indented by level; C was still open then. */
    @Test
    public void arvore() throws Exception
    {
        FormRelatorioArvore form = new FormRelatorioArvore(Gui.frame());
        rede(form);
        ((JComboBox) Gui.get(form, "comboBoxAno")).setSelectedItem(2019);
        String text = relatorio(form);
        assertTrue(text, text.startsWith("Relatório Árvore\n" + id + " Rede - Ano 2019\n"));
        assertTrue(text, text.contains("\n    " + id + " Nação\n"));
        assertTrue(text, text.contains("\n            " + id + " B\nLíder " + id + " B\n2\n"));
        assertTrue(text, text.contains("Total: 5 células\n4\n"));
    }
}
