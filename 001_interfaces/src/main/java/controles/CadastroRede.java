/*
 * Opens the network forms: new and edit return the form's modal result after it closes, and the
 * search runs in browse mode without returning a selection.
 */
package controles;

import interfaces.FormBuscaRede;
import interfaces.FormCadastroRede;

public class CadastroRede
{
    public static boolean cadastrarRede(java.awt.Frame parent) {
        FormCadastroRede form = new FormCadastroRede(parent);
        form.setVisible(true);
        return form.getModalResult();
    }    
    
    public static void buscarRede(java.awt.Frame parent) {
        FormBuscaRede form = new FormBuscaRede(parent);
        form.setSelecionar(false);
        form.setVisible(true);
    }
    
    /**
     * The network code is set on the form before it is shown so it opens on that record.
     */
    public static boolean editarRede(java.awt.Frame parent, Integer codRede) {
        FormCadastroRede form = new FormCadastroRede(parent);
        form.setRede(codRede);
        form.setVisible(true);
        return form.getModalResult();
    }
}
