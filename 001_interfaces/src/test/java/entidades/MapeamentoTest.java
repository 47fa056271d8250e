/*
 * Checks that entities survive a round trip. Each test saves entities through DBSession's static
 * methods and reloads them by code. Lookup values and rows the forms do not save come from Db
 * queries or raw SQL. Names carry a System.nanoTime() suffix, so the rows of one run can be found
 * without clashing with earlier runs. The first test covers the Celula subclasses and their
 * computed codes; the second covers a PessoaFisica with its ministérios, a phone and a login.
 */
package entidades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;

import support.Db;
import support.Gui;

/**
 * The hbm.xml mappings against the database script, through DBSession as the forms call it. A
 * DBSession failure opens a modal FormReconectando, so each body runs in the background with a
 * time limit.
 */
public class MapeamentoTest
{
    /**
     * Every test body goes through here. The Callable returns null because only its side effects
     * and assertions matter.
     */
    private static void run(final Callable<Void> body) throws Exception
    {
        Gui.await(Gui.async(body));
    }

    private static Integer lider(String nome)
    {
        PessoaFisica p = new PessoaFisica();
        p.setNome(nome);
        p.setAtivo(true);
        p.setMembro(true);
        DBSession.save(p);
        // This reads the code after save, so it relies on DBSession.save filling the generated key
        // into the object.
        return p.getCodPessoa();
    }

    private static Celula salva(Celula c, String nome, Integer codLider, Integer codSuper) throws Exception
    {
        c.setNome(nome);
        c.setCodLider(codLider);
        c.setCodSuper(codSuper);
        // Takes the smallest weekday code in the table, so the test does not depend on any
        // particular code.
        c.setCodDiaSemana((Integer) Db.one("select min(cod_dia_semana) from filadelfia.dia_semana"));
        c.setDataCriacao(new java.util.Date());
        DBSession.save(c);
        // The cell is reloaded by code through HQL, so the assertions see what the mapping reads
        // back (the concrete subclass and the computed codes) rather than the object in memory.
        return (Celula) DBSession.getOne("from Celula where codCelula=" + c.getCodCelula());
    }

    /** A rede, a nação under it and a cell under that load back as their own classes, with the computed fields. */
    @Test
    public void celulaRedeNacao() throws Exception
    {
        run(() -> {
            String nome = "Mapeamento " + System.nanoTime();
            // The leader gets the same name as the test, so getNomeLider can be compared with nome
            // below.
            Integer codLider = lider(nome);

            Rede r = new Rede();
            r.setImagem(new byte[] { 1, 2, 3 });
            r.setEmail("rede@example.org");
            // This builds a chain three levels deep: the rede is at the top (null super), the
            // nação sits under the rede, and the cell sits under the nação.
            Celula rede = salva(r, nome + " rede", codLider, null);
            Celula nacao = salva(new Nacao(), nome + " nação", codLider, rede.getCodCelula());
            Celula celula = salva(new Celula(), nome + " célula", codLider, nacao.getCodCelula());

            assertTrue(rede instanceof Rede);
            assertTrue(nacao instanceof Nacao);
            assertFalse(celula instanceof Rede || celula instanceof Nacao);
            assertTrue(Arrays.equals(new byte[] { 1, 2, 3 }, ((Rede) rede).getImagem()));
            assertEquals("rede@example.org", ((Rede) rede).getEmail());

            for (Celula c : new Celula[] { rede, nacao, celula })
            {
                // Every level, the rede itself included, reports the rede's code as codRede.
                assertEquals(rede.getCodCelula(), c.getCodRede());
                assertEquals(nome, c.getNomeLider());
            }
            // A rede has no nação, a nação is its own codNacao, and a cell inherits the code of
            // the nação above it.
            assertNull(rede.getCodNacao());
            assertEquals(nacao.getCodCelula(), nacao.getCodNacao());
            assertEquals(nacao.getCodCelula(), celula.getCodNacao());
            return null;
        });
    }

    /** A person saved as the member form does, with phones, ministérios and a login, loads back whole. */
    @SuppressWarnings("unchecked")
    @Test
    public void pessoaTelefonesMinisteriosUsuario() throws Exception
    {
        run(() -> {
            String nome = "Pessoa Mapeamento " + System.nanoTime();
            // Needs at least two ministério rows; with fewer, get(1) throws before anything is
            // saved.
            List<Object[]> ministerios = Db.rows("select cod_ministerio from icp.ministerio order by 1 limit 2");
            Integer m1 = (Integer) ministerios.get(0)[0], m2 = (Integer) ministerios.get(1)[0];
            Integer codTipo = (Integer) Db.one("select min(cod_tipo_telefone) from filadelfia.tipo_telefone");
            Integer codPermissao = (Integer) Db.one("select min(cod_permissao) from icp.permissao");

            PessoaFisica p = new PessoaFisica();
            p.setNome(nome);
            p.setDataNascimento(java.sql.Date.valueOf("1980-05-17"));
            p.setMinisterios(new HashSet<Integer>(Arrays.asList(m1, m2)));
            p.setAtivo(true);
            p.setMembro(false);
            DBSession.save(p);
            Integer cod = p.getCodPessoa();
            // The inserts are positional. Telefone takes number, type and person. Usuario takes
            // person, permission, login, 'hash', a null cell and true; the last three are checked
            // below as getSenha, getCodCelula and getAlterarSenha.
            DBSession.executeSql("insert into filadelfia.telefone values ('(41) 1234-5678', " + codTipo + ", " + cod + ");\n"
                    + "insert into icp.usuario values (" + cod + ", " + codPermissao + ", 'login" + cod + "', 'hash', null, true);");

            // The member form reloads it and replaces the ministérios.
            p = (PessoaFisica) DBSession.getOne("from PessoaFisica where codPessoa=" + cod);
            assertEquals(new HashSet<Integer>(Arrays.asList(m1, m2)), p.getMinisterios());
            // Saving with only m2 must drop m1 from the stored set, not add to it.
            p.setMinisterios(new HashSet<Integer>(Arrays.asList(m2)));
            DBSession.save(p);

            // Loading through the base class Pessoa must still return the PessoaFisica subclass.
            Pessoa lida = (Pessoa) DBSession.getOne("from Pessoa where codPessoa=" + cod);
            assertTrue(lida instanceof PessoaFisica);
            assertEquals(nome, lida.getNome());
            // Comparing getTime() checks only the instant, whatever Date subclass the mapping
            // returns.
            assertEquals(java.sql.Date.valueOf("1980-05-17").getTime(), ((PessoaFisica) lida).getDataNascimento().getTime());
            assertEquals(Boolean.FALSE, ((PessoaFisica) lida).getMembro());
            assertEquals(new HashSet<Integer>(Arrays.asList(m2)), ((PessoaFisica) lida).getMinisterios());

            ArrayList<Telefone> telefones = (ArrayList<Telefone>) DBSession.get("from Telefone where telefonePK.codPessoa=" + cod);
            assertEquals(1, telefones.size());
            // The type name is read straight from the table, so the Telefone to TipoTelefone
            // association is checked without knowing any names.
            assertEquals(Db.one("select nome from filadelfia.tipo_telefone where cod_tipo_telefone=?", codTipo),
                    telefones.get(0).getTipoTelefone().getNome());

            // Each inner array pairs a parameter name with its value; here :u is bound to the
            // login.
            List<Usuario> usuarios = DBSession.get("from Usuario where usuarioPK.usuario=:u", new Object[][] { { "u", "login" + cod } });
            assertEquals(1, usuarios.size());
            Usuario u = usuarios.get(0);
            // The composite key must equal one built from person, permission and login.
            assertEquals(new UsuarioPK(cod, codPermissao, "login" + cod), u.getUsuarioPK());
            assertEquals("hash", u.getSenha());
            assertNull(u.getCodCelula());
            assertEquals(Boolean.TRUE, u.getAlterarSenha());
            return null;
        });
    }
}
