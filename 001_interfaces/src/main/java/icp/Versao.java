/*
 * Holds the program's version string and checks it against the version stored for software code 2;
 * a missing row gives false.
 */
package icp;

import entidades.DBSession;

public class Versao {

    private static String versao = "3.0.3";
    
    public static boolean checkVersion() {
        String bdVersion = (String) DBSession.sqlGetOne("select versao from software where cod_software=2");
        return versao.equals(bdVersion);
    }

    public static String getVersao() {
        return versao;
    }
    
}
