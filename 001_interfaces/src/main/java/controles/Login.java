/*
 * Shows the login dialog and returns the Usuario the form holds once setVisible(true) returns.
 */
package controles;

import entidades.Usuario;

import interfaces.FormLogin;

public class Login
{
    public static Usuario realizarLogin(java.awt.Frame parent)
    {
        FormLogin form = new FormLogin(parent);
        form.setVisible(true);
        
        return form.getUsuario();
    }
}
