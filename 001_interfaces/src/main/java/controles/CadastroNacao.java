/*
 * Opens the nation register, edit and search forms, narrowing the search to the user's network
 * when the access cell is one.
 */
package controles;

import entidades.Celula;
import entidades.DBSession;
import entidades.Rede;

import icp.Acesso;

import interfaces.FormBuscaNacao;
import interfaces.FormCadastroNacao;

public class CadastroNacao
{
    public static boolean cadastrarNacao(java.awt.Frame parent) {
        FormCadastroNacao form = new FormCadastroNacao(parent);
        form.setVisible(true);
        return form.getModalResult();
    }    
    
    public static void buscarNacao(java.awt.Frame parent) {
        FormBuscaNacao form = new FormBuscaNacao(parent);
        
        // The access cell is reloaded from the database by its code, and only if the loaded entity
        // is a Rede is it set as the filter; a null access cell or any other kind of Celula leaves
        // the search unfiltered.
        Celula c = Acesso.getCelulaAcesso();
        if(c != null)
        {
            Celula celula = (Celula) DBSession.getOne("from Celula where codCelula="+c.getCodCelula());
            if(celula instanceof Rede)
                form.setFiltro((Rede)celula);
        }   
        
        form.setSelecionar(false);
        form.setVisible(true);
    }
    
    /**
     * Passes the nation code to the form before it is shown and returns its modal result.
     */
    public static boolean editarNacao(java.awt.Frame parent, Integer codNacao) {
        FormCadastroNacao form = new FormCadastroNacao(parent);
        form.setNacao(codNacao);
        form.setVisible(true);
        return form.getModalResult();
    }
}
