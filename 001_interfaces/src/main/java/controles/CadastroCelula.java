/*
 * Static entry points that open the cell registration and search forms as dialogs over a parent
 * frame and report what the user did. Each method builds a fresh form, configures it before
 * setVisible(true), then reads the form's result once that call returns.
 */
package controles;

import entidades.Celula;

import icp.Acesso;

import interfaces.FormBuscaCelula;
import interfaces.FormCadastroCelula;

public class CadastroCelula
{   
    public static boolean cadastrarCelula(java.awt.Frame parent) {
        FormCadastroCelula form = new FormCadastroCelula(parent);
        form.setVisible(true);
        return form.getModalResult();
    }
    
    public static void buscarCelula(java.awt.Frame parent) {
        FormBuscaCelula form = new FormBuscaCelula(parent);
        
        // When a cell is tied to the current access, its code pre-fills the search filter; with no
        // such cell the filter is left untouched.
        Celula c = Acesso.getCelulaAcesso();
        if (c!=null)
            form.setFiltro(c.getCodCelula());
        
        form.setSelecionar(false);
        form.setMostraTodas(false);
        form.setVisible(true);
    }
    
    public static boolean editarCelula(java.awt.Frame parent, Integer celula){
        FormCadastroCelula form = new FormCadastroCelula(parent);
        form.setCelula(celula);
        form.setVisible(true);
        return form.getModalResult();
    }
    
    /**
     * Unlike buscarCelula, this turns on both mostraTodas and selecionar and returns the cell code
     * the form holds after it closes.
     */
    public static Integer getCelula(java.awt.Frame parent){
        FormBuscaCelula form = new FormBuscaCelula(parent);
        form.setMostraTodas(true);
        form.setSelecionar(true);
        form.setVisible(true);
        return form.getCelula();
    }
}
