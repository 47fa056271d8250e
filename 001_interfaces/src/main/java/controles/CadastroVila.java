/*
 * Opens the village forms: new and edit return the form's modal result after it closes, and the
 * search runs in browse mode with no selection read back.
 */
package controles;

import interfaces.FormBuscaVila;
import interfaces.FormCadastroVila;

public class CadastroVila
{
    public static boolean cadastrarVila(java.awt.Frame parent) {
        FormCadastroVila form = new FormCadastroVila(parent);
        form.setVisible(true);
        return form.getModalResult();
    }    
    
    public static void buscarVila(java.awt.Frame parent) {
        FormBuscaVila form = new FormBuscaVila(parent);
        form.setSelecionar(false);
        form.setVisible(true);
    }
    
    public static boolean editarVila(java.awt.Frame parent, Integer codVila) {
        FormCadastroVila form = new FormCadastroVila(parent);
        // The village code is handed to the form before it is shown so it opens on that record.
        form.setVila(codVila);
        form.setVisible(true);
        return form.getModalResult();
    }
}
