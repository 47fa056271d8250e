/*
 * Opens the label forms: cadastrar and editar return the form's modal result, buscar browses
 * without selection, and selecionar returns the chosen label. editar takes and selecionar returns
 * an Etiqueta object rather than a numeric code.
 */
package controles;

import entidades.Etiqueta;

import interfaces.FormBuscaEtiqueta;
import interfaces.FormCadastroEtiqueta;

public class CadastroEtiqueta
{
    public static boolean cadastrar(java.awt.Frame parent) {
        FormCadastroEtiqueta form = new FormCadastroEtiqueta(parent);
        form.setVisible(true);
        return form.getModalResult();
    }    
    
    public static void buscar(java.awt.Frame parent) {
        FormBuscaEtiqueta form = new FormBuscaEtiqueta(parent);
        form.setSelecionar(false);
        form.setVisible(true);
    }
    
    public static boolean editar(java.awt.Frame parent, Etiqueta etiqueta) {
        FormCadastroEtiqueta form = new FormCadastroEtiqueta(parent);
        form.setEtiqueta(etiqueta);
        form.setVisible(true);
        return form.getModalResult();
    }
    
    /**
     * Returns whatever getEtiqueta holds after the form closes.
     */
    public static Etiqueta selecionar(java.awt.Frame parent) {
        FormBuscaEtiqueta form = new FormBuscaEtiqueta(parent);
        form.setSelecionar(true);
        form.setVisible(true);
        return form.getEtiqueta();
    }
}
