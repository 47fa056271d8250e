/*
 * Keeps the logged-in user for the whole application in static fields. setUsuario stores the user
 * and loads, through DBSession, two rows: the Permissao matching the permission code in the user's
 * key, and the Celula matching the user's cell code. Every permission getter reads from that
 * loaded Permissao, so setUsuario must run first or those getters throw NullPointerException.
 * encrypt stands apart and turns a password into the hex text of its MD5 digest.
 */
package icp;

import entidades.Celula;
import entidades.DBSession;
import entidades.Permissao;
import entidades.Usuario;

import java.security.MessageDigest;

public class Acesso {
    /**
     * Shared by every caller; each completed setUsuario call replaces all three, so they then
     * describe the same login.
     */
    private static Usuario usuario;
    private static Permissao permissao;
    private static Celula celula;

    public static void setUsuario(Usuario user){
        usuario = user;
        // Must run after usuario is assigned because the lookup reads the permission code from
        // that field; the code is concatenated straight into the HQL text.
        permissao = (Permissao) DBSession.getOne("from Permissao where codPermissao=" + usuario.getUsuarioPK().getCodPermissao());
        celula = (Celula) DBSession.getOne("from Celula where codCelula=" + usuario.getCodCelula());
    }

    public static boolean getCadastroRede(){
        return permissao.getCadastroRede();
    }

    public static boolean getRemocaoRede(){
        return permissao.getRemocaoRede();
    }

    public static boolean getCadastroNacao(){
        return permissao.getCadastroNacao();
    }

    public static boolean getRemocaoNacao(){
        return permissao.getRemocaoNacao();
    }

    public static boolean getCadastroCelula(){
        return permissao.getCadastroCelula();
    }

    public static boolean getRemocaoCelula(){
        return permissao.getRemocaoCelula();
    }

    public static boolean getCadastroMembro(){
        return permissao.getCadastroMembro();
    }

    public static boolean getRemocaoMembro(){
        return permissao.getRemocaoMembro();
    }

    public static boolean getCadastroUsuario(){
        return permissao.getCadastroUsuario();
    }

    public static boolean getCadastroReuniao(){
        return permissao.getCadastroReuniao();
    }

    public static boolean getCadastroConsolidacao(){
        return permissao.getCadastroConsolidacao();
    }
    
    public static boolean getCadastroVila(){
        return permissao.getCadastroVila();
    }

    public static boolean getRelatorioLideres(){
        return permissao.getRelatorioLideres();
    }

    /**
     * Maps to Permissao.getRanking rather than a getter named after this method;
     * getRelatorioGraficos below likewise reads getGraficos.
     */
    public static boolean getRelatorioRanking(){
        return permissao.getRanking();
    }

    public static boolean getRelatorioReunioes(){
        return permissao.getRelatorioReunioes();
    }

    public static boolean getRelatorioGraficos(){
        return permissao.getGraficos();
    }

    public static boolean getRelatorioArvore(){
        return permissao.getRelatorioArvore();
    }

    public static boolean getRankingAbertura(){
        return permissao.getRankingAbertura();
    }

    public static boolean getEditarTema() {
        return permissao.getEditarTema();
    }

    public static boolean getResumoGeral(){
        return permissao.getResumoGeral();
    }

    public static boolean getRelatorioConsolidacao(){
        return permissao.getRelatorioConsolidacao();
    }

    public static boolean getRelatorioSemReuniao(){
        return permissao.getRelatorioSemReuniao();
    }

    public static boolean getCadastroEncontro(){
        return permissao.getCadastroEncontro();
    }

    public static boolean getRemocaoEncontro(){
        return permissao.getRemocaoEncontro();
    }

    public static boolean getRelatorioEncontro(){
        return permissao.getRelatorioEncontro();
    }

    public static boolean getCampanha(){
        return permissao.getCampanha();
    }

    public static boolean getRelatorioMinisterio(){
        return permissao.getRelatorioMinisterio();
    }

    public static boolean getCadastroNaoMembro(){
        return permissao.getCadastroNaoMembro();
    }

    public static boolean getRankingConsolidacoes(){
        return permissao.getRankingConsolidacoes();
    }

    public static boolean getRelatorioAluno(){
        return permissao.getRelatorioAluno();
    }

    /**
     * Returns the cell loaded at login, or null before setUsuario has run.
     */
    public static Celula getCelulaAcesso(){
        return celula;
    }

    public static String getLogin(){
        return usuario.getUsuarioPK().getUsuario();
    }

    public static Usuario getUsuario(){
        return usuario;
    }

    /**
     * The returned text depends entirely on Permissao.toString.
     */
    public static String getPermissao(){
        return permissao.toString();
    }

    public static String encrypt(String password){
        // Starts as the plain password, so if hashing fails the input comes back unchanged.
        String sign = password;
        try{
            MessageDigest m = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the digest of a non-ASCII password
            // depends on that setting.
            m.update(sign.getBytes());

            byte[] hash = m.digest();

            String hexString=new String();

            for(int i=0;i<hash.length;i++){
                // Masking with 0xFF turns the signed byte into 0 to 255 (byte -1 becomes 255,
                // written ff). Values below 0x10 get a leading zero so each byte yields two
                // digits, e.g. 0x0A gives 0a, and the 16-byte digest always gives 32 characters.
                if(( 0xFF & hash[i]) < 0x10){
                    hexString= hexString+"0"+Integer.toHexString( 0xFF & hash[i]);
                }
                else{
                    hexString=hexString+Integer.toHexString( 0xFF & hash[i]);
                }
            }
            sign = hexString.toString();
        }catch(Exception e){
            System.out.println(e);
        }
        
        return sign;
    }
}
