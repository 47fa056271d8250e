/*
 * Opens the forms for people: members, non-members, the general person search, password change and
 * user access editing. Each method creates a new form, applies setup such as a person code, filter
 * text or selection mode, shows it, and reads the outcome after setVisible(true) returns: a
 * boolean modal result, a selected person code, or a set of users.
 */
package controles;

import entidades.Usuario;

import interfaces.FormAlterarSenha;
import interfaces.FormBuscaMembro;
import interfaces.FormBuscaNaoMembro;
import interfaces.FormBuscaPessoa;
import interfaces.FormCadastroMembro;
import interfaces.FormCadastroNaoMembro;
import interfaces.FormEditarAcesso;

import java.util.HashSet;

public class CadastroPessoa
{
    public static boolean cadastrarMembro(java.awt.Frame parent) {
        FormCadastroMembro form = new FormCadastroMembro(parent);
        form.setVisible(true);
        return form.getModalResult();
    }
    
    public static boolean cadastrarNaoMembro(java.awt.Frame parent) {
        FormCadastroNaoMembro form = new FormCadastroNaoMembro(parent);
        form.setVisible(true);
        return form.getModalResult();
    }
    
    public static void buscarMembro(java.awt.Frame parent) {
        FormBuscaMembro form = new FormBuscaMembro(parent);
        form.setSelecionar(false);
        form.setVisible(true);
    }
    
    public static void buscarNaoMembro(java.awt.Frame parent) {
        FormBuscaNaoMembro form = new FormBuscaNaoMembro(parent);
        form.setSelecionar(false);
        form.setVisible(true);
    }
    
    public static boolean editarMembro(java.awt.Frame parent, Integer codPessoa) {
        FormCadastroMembro form = new FormCadastroMembro(parent);
        form.setPessoa(codPessoa);
        form.setVisible(true);
        return form.getModalResult();
    }
    
    public static boolean editarNaoMembro(java.awt.Frame parent, Integer codPessoa) {
        FormCadastroNaoMembro form = new FormCadastroNaoMembro(parent);
        form.setPessoa(codPessoa);
        form.setVisible(true);
        return form.getModalResult();
    }    
    
    /**
     * Selection mode lets the member search hand back the chosen person's code through getPessoa.
     */
    public static Integer getMembro(java.awt.Frame parent){
        FormBuscaMembro form = new FormBuscaMembro(parent);
        form.setSelecionar(true);
        form.setVisible(true);
        return form.getPessoa();
    }
    
    /**
     * Same as the one-argument getMembro, but the search filter is pre-filled with the given text
     * before the form opens.
     */
    public static Integer getMembro(java.awt.Frame parent, String filtro){
        FormBuscaMembro form = new FormBuscaMembro(parent);
        form.setSelecionar(true);
        form.setFiltro(filtro);
        form.setVisible(true);
        return form.getPessoa();
    }
    
    /**
     * Searches all people, not only members, starting from the given filter text, and returns the
     * selected code.
     */
    public static Integer getPessoa(java.awt.Frame parent, String filtro) {
        FormBuscaPessoa form = new FormBuscaPessoa(parent);
        form.setSelecionar(true);
        form.setFiltro(filtro);
        form.setVisible(true);
        return form.getPessoa();
    }
    
    public static boolean alterarSenha(java.awt.Frame parent) {
        FormAlterarSenha form = new FormAlterarSenha(parent);
        form.setVisible(true);
        return form.getModalResult();
    }
    
    /**
     * Returns the form's user set only when its modal result is true; otherwise it returns null,
     * so callers must treat null as no change rather than as an empty set.
     */
    public static HashSet<Usuario> editarAcesso(java.awt.Frame parent) {
        FormEditarAcesso form = new FormEditarAcesso(parent);
        form.setVisible(true);
        if(form.getModalResult())
            return form.getUsuarios();
        return null;
    }
    
    /**
     * Hands the existing set to the form before showing it; the returned set comes from
     * getUsuarios, and null again means the modal result was false.
     */
    public static HashSet<Usuario> editarAcesso(java.awt.Frame parent, HashSet<Usuario> usuarios){
        FormEditarAcesso form = new FormEditarAcesso(parent);
        form.setUsuarios(usuarios);
        form.setVisible(true);
        if(form.getModalResult())
            return form.getUsuarios();
        return null;
    }
}
