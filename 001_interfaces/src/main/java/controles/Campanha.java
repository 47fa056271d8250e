/*
 * Starts the campaign actions: sending email, configuring labels, and a two-step label print that
 * chains two dialogs and passes the chosen names to Relatorio.etiquetas.
 */
package controles;

import interfaces.FormBuscarDestinatarios;
import interfaces.FormConfigurarEtiquetas;
import interfaces.FormEmail;
import interfaces.FormSelecionarDestinatarios;

import java.util.ArrayList;
import java.util.TreeMap;

public class Campanha
{
    public static void enviarEmail(java.awt.Frame parent) {
        FormEmail form = new FormEmail(parent);
        form.setVisible(true);
    }
    
    public static void configurarEtiquetas(java.awt.Frame parent){
        FormConfigurarEtiquetas form = new FormConfigurarEtiquetas(parent);
        form.setVisible(true);
    }
    
    public static void imprimirEtiquetas(java.awt.Frame parent){
        FormBuscarDestinatarios form = new FormBuscarDestinatarios(parent);
        form.setVisible(true);
        
        if(form.getModalResult()){
            // Takes the first column of each selected row as a name and marks it true; the TreeMap
            // keeps names sorted and collapses duplicates into one entry.
            TreeMap<String, Boolean> mapNomeSelected = new TreeMap<String, Boolean>();
            ArrayList<Object[]> list = form.getSelecao();
            for(Object[] array : list)
                mapNomeSelected.put((String)array[0], true);
            
            // The second dialog receives the map so the user can adjust it; printing happens only
            // if both dialogs end with a true modal result.
            FormSelecionarDestinatarios formDest = new FormSelecionarDestinatarios(parent, mapNomeSelected);
            formDest.setVisible(true);
            
            if(formDest.getModalResult()){
                mapNomeSelected = formDest.getMap();
                // Joins the names still mapped to true, each followed by a comma: {Ana=true,
                // Bia=false, Caio=true} gives "Ana,Caio,", and with none true the empty string is
                // passed on.
                String nomes = "";
                for(String nome : mapNomeSelected.keySet())
                    if(mapNomeSelected.get(nome)==true)
                        nomes += nome+",";
                Relatorio.etiquetas(parent, nomes);
            }
        }
    }
}
