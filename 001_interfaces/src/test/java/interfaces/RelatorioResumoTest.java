/*
 * Reuses the cells and meetings that RelatorioCelulasTest.dados seeds, adds creation dates and a
 * ministério, then fills each report form and checks its text through
 * RelatorioCelulasTest.relatorio. The @BeforeClass method must run that seeding first, since id
 * and rede are fields of that class, and nacao is looked up by name afterwards. Expected numbers
 * are written as the reports print them, with comma decimals and R$.
 */
package interfaces;

import static interfaces.RelatorioCelulasTest.id;
import static interfaces.RelatorioCelulasTest.rede;
import static interfaces.RelatorioCelulasTest.relatorio;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;

import org.junit.BeforeClass;
import org.junit.Test;

import icp.QuasariaHQLComboBox;
import icp.QuasariaSQLComboBox;
import support.Db;
import support.Gui;

/**
 * Menu Relatório: cell-opening ranking, general summary, cells without offering or meeting and
 * meetings by ministério, on the data of {@link RelatorioCelulasTest}. The rede and nação were
 * opened in 1900, A, B and C in 2018; A's leader serves in a ministério.
 */
public class RelatorioResumoTest
{
    /**
     * Key of the seeded nação cell, chosen for the cell-scope summary.
     */
    private static Integer nacao;

    @BeforeClass
    public static void dados() throws Exception
    {
        // Seeds the shared rows first, because the statements below match on their names and on
        // the rede key.
        RelatorioCelulasTest.dados();
        // Within the rede, the rede and nação cells get 1900-06-01 and every other cell gets
        // 2018-04-01, which gives the three openings counted in 2018.
        Db.exec("update icp.celula set data_criacao = case when nome in (?, ?) then date '1900-06-01' else date '2018-04-01' end "
                + "where cod_celula in (select cod_celula from icp.celula_nacao_rede where cod_rede = ?)", id + " Rede", id + " Nação", rede);
        nacao = (Integer) Db.one("select cod_celula from icp.celula where nome = ?", id + " Nação");
        // The next ministério key is the maximum plus one (1 on an empty table), computed inside
        // the insert.
        Integer ministerio = (Integer) Db.exec("insert into icp.ministerio values ((select coalesce(max(cod_ministerio), 0) + 1 from icp.ministerio), ?) "
                + "returning cod_ministerio", "Min " + id);
        // Links the leader of cell A to the new ministério, so that ministério's report lists A's
        // meetings but not B's.
        Db.exec("insert into icp.pessoa_ministerio select cod_lider, ? from icp.celula where nome = ?", ministerio, id + " A");
    }

    /**
     * Picks a combo entry by its key rather than by its text.
     */
    private static void select(Object form, String combo, Object key) throws Exception
    {
        ((QuasariaHQLComboBox) Gui.get(form, combo)).setSelectedItemKey(key);
    }

    /** Cells opened in 2018: three in the rede and in its nação; the nação's leader opened A and C, A's leader B. */
    @Test
    public void rankingAbertura() throws Exception
    {
        FormRelatorioAbertura form = new FormRelatorioAbertura(Gui.frame());
        ((JComboBox) Gui.get(form, "comboBoxAno")).setSelectedItem(2018);
        String text = relatorio(form);
        assertTrue(text, text.startsWith("Ranking - Abertura de Células por Rede\nTodas as redes - Ano 2018\n"));
        // Across all redes, this rede's row shows its leader and the 3 cells opened in 2018.
        assertTrue(text, text.contains("\n" + id + " Rede\nLíder " + id + " Rede\n3\n"));
        // The earliest year, first in the list, is sent as well.
        JComboBox ano = Gui.get(form, "comboBoxAno");
        ano.setSelectedIndex(0);
        text = relatorio(form);
        assertTrue(text, text.startsWith("Ranking - Abertura de Células por Rede\nTodas as redes - Ano " + ano.getItemAt(0) + "\n"));
        // The year goes back to 2018 before the choice is narrowed to the rede, whose nações are
        // then ranked.
        ano.setSelectedItem(2018);
        select(form, "comboBoxRede", rede);
        text = relatorio(form);
        assertTrue(text, text.contains("1º\n" + id + " Nação\nLíder " + id + " Nação\n" + id + " Rede\n3\nNações: 1\n"));
        ((JCheckBox) Gui.get(form, "checkBoxLider")).setSelected(true);
        // With checkBoxLider set, the ranking groups by leader instead of by nação.
        text = relatorio(form);
        assertTrue(text, text.startsWith("Ranking - Abertura de Células por Líder\n" + id + " Rede - Ano 2018\n"));
        assertTrue(text, text.contains("1º\nLíder " + id + " Nação\n" + id + " Nação\n2\n2º\nLíder " + id + " A\n" + id + " A\n1\n"));
        assertTrue(text, text.contains("Total:\n3\n"));
    }

    /** 2019 in each scope: four meetings (8.5 present on average, 6 visitors, R$ 100.50), two of them A's. */
    @Test
    public void resumoGeral() throws Exception
    {
        FormRelatorioGeral form = new FormRelatorioGeral(Gui.frame());
        ((JComboBox) Gui.get(form, "comboBoxAno")).setSelectedItem(2019);
        String text = relatorio(form);
        assertTrue(text, text.startsWith("Resumo Geral por Rede\nAno 2019\n"));
        assertTrue(text, text.contains(id + " Rede\nLíder " + id + " Rede\n5\n4\n8,5\n2,0\n6\nR$ 100,50\n"));
        ((JRadioButton) Gui.get(form, "radioButtonNacao")).setSelected(true);
        // The nação scope needs a rede chosen, and the cell scope below needs a nação.
        select(form, "comboBoxRede", rede);
        text = relatorio(form);
        assertTrue(text, text.contains(id + " Nação\nLíder " + id + " Nação\n4\n4\n8,5\n"));
        ((JRadioButton) Gui.get(form, "radioButtonCelula")).setSelected(true);
        select(form, "comboBoxNacao", nacao);
        text = relatorio(form);
        assertTrue(text, text.startsWith("Resumo Geral por Célula\nAno 2019 - " + id + " Nação\n"));
        // A alone has 2 meetings averaging 11,0 present, 4 visitors and R$ 70,50 of the year's R$
        // 100,50.
        assertTrue(text, text.contains(id + " A\nLíder " + id + " A\n2\n11,0\n2,0\n4\nR$ 70,50\n"));
        assertTrue(text, text.contains("Total: 4 células\n4\n8,5\n2,0\n6\nR$ 100,50\n"));
    }

    /**
     * This month none of the four open cells met or gave; C closed in 2020. In March 2019 A and B
     * gave, in February 2019 B met.
     */
    @Test
    public void semOfertaSemReuniao() throws Exception
    {
        // Calendar.MONTH counts from 0, so in March it is 2, which gives "Março/" plus the current
        // year.
        String mes = new String[] { "Janeiro", "Fevereiro", "Março", "Abril", "Maio", "Junho", "Julho", "Agosto", "Setembro", "Outubro",
                "Novembro", "Dezembro" }[Calendar.getInstance().get(Calendar.MONTH)] + "/" + Calendar.getInstance().get(Calendar.YEAR);
        // Each case holds the form, its title, a month index, the expected month name and the
        // expected cell count; here index 2 is Março and 1 is Fevereiro.
        Object[][] casos = { { new FormRelatorioSemOferta(Gui.frame()), "Células Sem Ofertas", 2, "Março", "3" },
                { new FormRelatorioSemReuniao(Gui.frame()), "Células Sem Reuniões", 1, "Fevereiro", "4" } };
        for (Object[] caso : casos)
        {
            RelatorioCelulasTest.rede(caso[0]);
            String text = relatorio(caso[0]);
            assertTrue(text, text.startsWith(caso[1] + "\n" + mes + " - " + id + " Rede\n"));
            // The rede's five cells less C, closed in 2020, leave 4 for the current month.
            assertTrue(text, text.contains("Total: 4 células\n"));
            assertFalse(text, text.contains(id + " C\n"));
            ((JRadioButton) Gui.get(caso[0], "radioButtonOutro")).setSelected(true);
            ((JComboBox) Gui.get(caso[0], "comboBoxAno")).setSelectedItem(2019);
            ((JComboBox) Gui.get(caso[0], "comboBoxMes")).setSelectedIndex((Integer) caso[2]);
            text = relatorio(caso[0]);
            assertTrue(text, text.startsWith(caso[1] + "\n" + caso[3] + "/2019 - " + id + " Rede\n"));
            // C was still open in 2019, so it is listed.
            assertTrue(text, text.contains(id + " C\nLíder " + id + " C\n" + id + " Nação\n" + id + " Rede\n"));
            // In March 2019, 5 cells less A and B, which gave, leaves 3. In February 2019, 5 less
            // B, which met, leaves 4.
            assertTrue(text, text.contains("Total: " + caso[4] + " células\n"));
        }
    }

    /** March 2019 for the ministério of A's leader: A's two meetings, not B's. */
    @Test
    public void reunioesPorMinisterio() throws Exception
    {
        FormRelatorioReuniaoPorMinisterio form = new FormRelatorioReuniaoPorMinisterio(Gui.frame());
        ((QuasariaSQLComboBox) Gui.get(form, "comboBoxMinisterio")).setSelectedItem("Min " + id);
        ((JComboBox) Gui.get(form, "comboBoxMes")).setSelectedIndex(2);
        ((JComboBox) Gui.get(form, "comboBoxAno")).setSelectedItem(2019);
        String text = relatorio(form);
        assertTrue(text, text.startsWith("Reuniões por Ministério\nMin " + id + " - Março/2019\n"));
        assertTrue(text, text.contains("06/03/2019\n" + id + " A\nLíder " + id + " A\n10\n2\n3\nR$ 50,50\n"));
        assertTrue(text, text.contains("Total: 2 reuniões, 1 células\n11,0\n2,0\n4\nR$ 50,50\n"));
        ((JComboBox) Gui.get(form, "comboBoxMes")).setSelectedIndex(0);
        // Index 0 is January 2019, which has no meetings for this ministério, so the totals read 0
        // and no null is printed.
        text = relatorio(form);
        assertTrue(text, text.contains("Total: 0 reuniões, 0 células\n") && !text.contains("null"));
    }
}
