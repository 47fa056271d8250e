/*
 * Opens the consolidation forms. New entry and edit return the form's modal result after it
 * closes, while the search returns nothing; settings such as the consolidation to edit or the
 * selecionar flag are applied before setVisible(true).
 */
package controles;

import entidades.Consolidacao;

import interfaces.FormBuscaConsolidacao;
import interfaces.FormCadastroConsolidacao;

public class CadastroConsolidacao
{
    public static boolean cadastrarConsolidacao(java.awt.Frame parent) {
        FormCadastroConsolidacao form = new FormCadastroConsolidacao(parent);
        form.setVisible(true);
        return form.getModalResult();
    }    
    
    public static void buscarConsolidacao(java.awt.Frame parent) {
        FormBuscaConsolidacao form = new FormBuscaConsolidacao(parent);
        // selecionar is off because this search is only browsed; no selection is read back from
        // it.
        form.setSelecionar(false);
        form.setVisible(true);
    }
    
    public static boolean editarConsolidacao(java.awt.Frame parent, Consolidacao consolidacao) {
        FormCadastroConsolidacao form = new FormCadastroConsolidacao(parent);
        form.setConsolidacao(consolidacao);
        form.setVisible(true);
        return form.getModalResult();
    }
    
    public static Consolidacao getConsolidacao(java.awt.Frame parent) {
        // TODO fazer o formulário de seleção de consolidações
        return null;
    }
}
