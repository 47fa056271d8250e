/*
 * Opens the meeting form for a new entry, for a new entry tied to a given cell, or to edit an
 * existing meeting along with its offering, returning the form's modal result each time.
 */
package controles;

import entidades.OfertaPK;
import entidades.ReuniaoPK;

import interfaces.FormReuniao;

public class CadastroReuniao {

    public static boolean cadastrarReuniao(java.awt.Frame parent) {
        FormReuniao form = new FormReuniao(parent);
        form.setVisible(true);
        return form.getModalResult();
    }
    
    public static boolean cadastrarReuniao(java.awt.Frame parent, Integer codCelula) {
        FormReuniao form = new FormReuniao(parent);
        form.setCelula(codCelula);
        form.setVisible(true);
        return form.getModalResult();
    }
    
    /**
     * Both composite keys, the meeting's and the offering's, are passed to the form before
     * setVisible(true).
     */
    public static boolean editarReuniao(java.awt.Frame parent, ReuniaoPK reuniaoPK, OfertaPK ofertaPK) {
        FormReuniao form = new FormReuniao(parent);
        form.setReuniao(reuniaoPK);
        form.setOferta(ofertaPK);
        form.setVisible(true);
        return form.getModalResult();
    }
}
