/*
 * Launches the forms for encounters and their participants over a parent frame. Register, edit and
 * participant methods return the form's modal result once setVisible(true) returns, getEncontro
 * returns the picked code, and search and management return nothing. Participant forms are always
 * built for a given Encontro, and editing also loads a PessoaEncontro into the form first.
 */
package controles;

import entidades.Encontro;
import entidades.PessoaEncontro;

import interfaces.FormBuscaEncontro;
import interfaces.FormCadastroEncontrista;
import interfaces.FormCadastroEncontro;
import interfaces.FormGerenciaEncontro;

public class CadastroEncontro
{
    public static boolean cadastrarEncontro(java.awt.Frame parent) {
        FormCadastroEncontro form = new FormCadastroEncontro(parent);
        form.setVisible(true);
        return form.getModalResult();
    }
    
    public static void buscarEncontro(java.awt.Frame parent) {
        FormBuscaEncontro form = new FormBuscaEncontro(parent);
        form.setSelecionar(false);
        form.setVisible(true);
    }
    
    public static boolean editarEncontro(java.awt.Frame parent, Integer codEncontro) {
        FormCadastroEncontro form = new FormCadastroEncontro(parent);
        form.setEncontro(codEncontro);
        form.setVisible(true);
        return form.getModalResult();
    }
    
    /**
     * Opens the search in selection mode and returns the encounter code the form holds after it
     * closes.
     */
    public static Integer getEncontro(java.awt.Frame parent) {
        FormBuscaEncontro form = new FormBuscaEncontro(parent);
        form.setSelecionar(true);
        form.setVisible(true);
        return form.getEncontro();
    }
    
    /**
     * The management form receives the encounter code in its constructor rather than through a
     * setter.
     */
    public static void gerenciarEncontro(java.awt.Frame parent, Integer codEncontro) {
        FormGerenciaEncontro form = new FormGerenciaEncontro(parent, codEncontro);
        form.setVisible(true);
    }
    
    public static boolean adicionarEncontrista(java.awt.Frame parent, Encontro encontro) {
        FormCadastroEncontrista form = new FormCadastroEncontrista(parent, encontro);
        form.setVisible(true);
        
        return form.getModalResult();
    }
    
    /**
     * Same form as adicionarEncontrista; calling setPessoaEncontro before showing makes it edit
     * that participant instead of adding one.
     */
    public static boolean editarEncontrista(java.awt.Frame parent, Encontro encontro, PessoaEncontro pessoaEncontro) {
        FormCadastroEncontrista form = new FormCadastroEncontrista(parent, encontro);
        form.setPessoaEncontro(pessoaEncontro);
        form.setVisible(true);
        
        return form.getModalResult();
    }
}
