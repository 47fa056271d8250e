/*
 * Opens pages of an external map web application in the desktop browser. getLatLong and
 * getCelulaConsolidacao first insert a row into icp.maps keyed by the access code, with status
 * 'cancelado' and the default value, then open a page carrying that code; showMap only opens the
 * map page. Any failure shows an error dialog that includes the address to open by hand.
 */
package controles;

import entidades.DBSession;

import java.awt.Desktop;
import java.net.URI;

import javax.swing.JOptionPane;

public class GMaps {
    /**
     * Base address, overridable with the icp.maps.url system property; page names are appended
     * directly, so the value must end with a slash.
     */
    private static String link = System.getProperty("icp.maps.url", "http://www.maps-host.example/ICPGoogleMaps/");
    
    public static void getLatLong(String codAcesso, String defaultValue)
    {
        String endereco = link+"selecionar_ref.jsp?id="+codAcesso;
        try
        {
            // getDesktop runs before the insert, so if desktop integration is unavailable the
            // exception skips both the row and the browser.
            Desktop desktop = Desktop.getDesktop();
            // A null default value is stored as an empty string, and apostrophes are replaced with
            // the HTML entity &#39; so they do not close the SQL string literal.
            DBSession.executeSql("insert into icp.maps values('"+codAcesso+"', 'cancelado', '"+(defaultValue==null?"":defaultValue.replace("'","&#39;"))+"')");
            
            URI uri = new URI(endereco);
            desktop.browse(uri);

        }
        catch(Exception e)
        {
            // The dialog shows the exception text and the full address; if the insert succeeded
            // but browsing failed, the row stays in place.
            JOptionPane.showMessageDialog(null, e+"\nAbra no navegador o endereço:\n"+endereco, "Erro", JOptionPane.ERROR_MESSAGE);
        }
    }
    
    public static void showMap()
    {
        String endereco = link+"mostrar.jsp";
        try
        {
            Desktop desktop = Desktop.getDesktop();

            URI uri = new URI(endereco);
            desktop.browse(uri);
        }
        catch(Exception e)
        {
            JOptionPane.showMessageDialog(null, e+"\nAbra no navegador o endereço:\n"+endereco, "Erro", JOptionPane.ERROR_MESSAGE);
        }
    }
    
    public static void getCelulaConsolidacao(String codAcesso, String defaultValue)
    {
        // Same sequence as getLatLong, only pointing to the consolidation page.
        String endereco = link+"consolidacao.jsp?id="+codAcesso;
        try
        {
            Desktop desktop = Desktop.getDesktop();
            
            DBSession.executeSql("insert into icp.maps values('"+codAcesso+"', 'cancelado', '"+(defaultValue==null?"":defaultValue.replace("'","&#39;"))+"')");
            
            URI uri = new URI(endereco);
            desktop.browse(uri);
        }
        catch(Exception e)
        {
            JOptionPane.showMessageDialog(null, e+"\nAbra no navegador o endereço:\n"+endereco, "Erro", JOptionPane.ERROR_MESSAGE);
        }
    }
}
