/*
 * Provides two groups of settings. The theme name lives in the icp.configuracao table and is
 * cached in a static field after its first read; setTema updates both the cache and the table. The
 * label and sheet layout values live in config.cfg and are held as text in a static map, which
 * stays null until loadConfiguration runs, so that call must come before any layout getter.
 * saveConfiguration replaces the map and rewrites the file, and convertToPixel turns centimeters
 * into pixels for a given dpi.
 */
package icp;

import entidades.DBSession;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.HashMap;

public class Configuracao {
    /**
     * Null means not read yet; a null result from the database keeps it null, so the query then
     * repeats on every call.
     */
    private static String tema = null;
    private static HashMap<String, String> parameters = null;

    public static String getTema(){
        if(tema == null){
            tema = (String) DBSession.sqlGetOne("select valor from icp.configuracao where propriedade like 'tema'");
        }
        
        return tema;
    }

    public static void setTema(String t){
        // The cache is set before the update, so getTema returns the new value without another
        // query; a null theme goes into the SQL as the quoted text null.
        tema = t;
        // Escapa aspas simples para uso no literal SQL
        String valor = t == null ? null : t.replace("'", "''");
        DBSession.executeSql("update icp.configuracao set valor='"+valor+"' where propriedade like 'tema'");
    }

    /**
     * Each layout getter returns null when its key is absent and otherwise parses the stored text,
     * throwing NumberFormatException if it is malformed.
     */
    public static Double getMargemSuperior(){
        if(parameters.get("margemSuperior") == null)
            return null;

        return Double.parseDouble(parameters.get("margemSuperior"));
    }

    public static Double getMargemEsquerda(){
        if(parameters.get("margemEsquerda") == null)
            return null;

        return Double.parseDouble(parameters.get("margemEsquerda"));
    }

    public static Double getLarguraFolha(){
        if(parameters.get("larguraFolha") == null)
            return null;

        return Double.parseDouble(parameters.get("larguraFolha"));
    }

    public static Double getAlturaFolha(){
        if(parameters.get("alturaFolha") == null)
            return null;

        return Double.parseDouble(parameters.get("alturaFolha"));
    }

    public static Integer getOrientacao(){
        if(parameters.get("orientacao") == null)
            return null;

        return Integer.parseInt(parameters.get("orientacao"));
    }

    public static Integer getEtiquetasLinha(){
        if(parameters.get("etiquetasLinha") == null)
            return null;

        return Integer.parseInt(parameters.get("etiquetasLinha"));
    }

    public static Double getLarguraEtiqueta(){
        if(parameters.get("larguraEtiqueta") == null)
            return null;

        return Double.parseDouble(parameters.get("larguraEtiqueta"));
    }

    public static Double getAlturaEtiqueta(){
        if(parameters.get("alturaEtiqueta") == null)
            return null;

        return Double.parseDouble(parameters.get("alturaEtiqueta"));
    }

    public static Double getEspacoLinha(){
        if(parameters.get("espacoLinha") == null)
            return null;

        return Double.parseDouble(parameters.get("espacoLinha"));
    }

    public static Double getEspacoColuna(){
        if(parameters.get("espacoColuna") == null)
            return null;

        return Double.parseDouble(parameters.get("espacoColuna"));
    }

    public static void loadConfiguration(){
        // A relative name, resolved against the process working directory; saveConfiguration
        // writes the same file.
        String fileName = "config.cfg";
        File file = new File(fileName);

        try{
            if(!file.exists()){
                createConfFile(file);
            }

            readConfiguration(file);
        }catch(Exception e){
            System.out.println(e);
        }
    }

    private static void createConfFile(File file){
        PrintWriter out = null;

        try{
            out = new PrintWriter(new FileWriter(file, true));
            out.flush();
            // The defaults describe a 21.0 by 29.7 sheet holding two 9.9-wide labels per row, with
            // 0.26 between columns.
            out.println("margemSuperior=0.9");
            out.println("margemEsquerda=0.47");
            out.println("larguraFolha=21.0");
            out.println("alturaFolha=29.7");
            out.println("orientacao=0");
            out.println("etiquetasLinha=2");
            out.println("larguraEtiqueta=9.9");
            out.println("alturaEtiqueta=5.58");
            out.println("espacoLinha=0.0");
            out.println("espacoColuna=0.26");
        }catch(Exception e){
            System.out.println(e);
        }finally{
            if(out != null)
                out.close();
        }
    }

    private static void readConfiguration(File file){
        BufferedReader in = null;
        String str = "";
        // The map is replaced before reading, so a failed read leaves it empty or partly filled
        // rather than keeping earlier values.
        parameters = new HashMap<>();
        
        try{
            in = new BufferedReader(new FileReader(file));

            // Cada linha tem o formato chave=valor
            while(in.ready()){
                str = in.readLine();
                // Lines without = are skipped. The split is at the first =, so a=b=c stores key a
                // with value b=c, and a= stores an empty value.
                if(str == null || str.indexOf("=") < 0)
                    continue;
                parameters.put(str.substring(0, str.indexOf("=")),
                               str.substring(str.indexOf("=")+1, str.length()));
            }
        }catch(Exception e){
            System.out.println(e);
        }finally{
            try {
                // If opening the file failed, in is still null; this close then throws, and the
                // exception is caught and printed.
                in.close();
            } catch (Exception ex) {
                System.out.println(ex);
            }
        }
    }

    public static void saveConfiguration(HashMap<String, String> map){
        String fileName = "config.cfg";
        File file = new File(fileName);
        // The caller's map is kept as is, so later changes to it reach the getters.
        parameters = map;
        PrintWriter out = null;

        try{
            // Overwrites the file; lines come out in HashMap iteration order, not the order they
            // were read.
            out = new PrintWriter(new FileWriter(file, false));
            for(String prop : parameters.keySet()){
                out.println(prop+"="+parameters.get(prop));
            }
        }catch(Exception e){
            System.out.println(e);
        }finally{
            if(out != null)
                out.close();
        }
    }

    public static Integer convertToPixel(double centimeters, int dpi){
        // Dividing by 2.54 converts centimeters to inches, and multiplying by dpi gives dots; the
        // result is truncated toward zero. For example, 9.9 cm at 96 dpi gives 950.4 / 2.54 =
        // 374.17, so 374.
        return new Double((centimeters*dpi)/2.54).intValue();
    }
}
