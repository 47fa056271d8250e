/*
 * Composite key made of a person code, a permission code and a user name string, all required
 * columns. equals and hashCode use all three, so the same person with two permissions gives two
 * distinct keys.
 */
package entidades;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class UsuarioPK implements Serializable {
    @Basic(optional = false)
    @Column(name = "cod_pessoa", nullable = false)
    private int codPessoa;
    @Basic(optional = false)
    @Column(name = "cod_permissao", nullable = false)
    private int codPermissao;
    @Basic(optional = false)
    @Column(name = "usuario", nullable = false)
    private String usuario;

    public UsuarioPK() {
    }

    public UsuarioPK(int codPessoa, int codPermissao, String usuario) {
        this.codPessoa = codPessoa;
        this.codPermissao = codPermissao;
        this.usuario = usuario;
    }

    public int getCodPessoa() {
        return codPessoa;
    }

    public void setCodPessoa(int codPessoa) {
        this.codPessoa = codPessoa;
    }

    public int getCodPermissao() {
        return codPermissao;
    }

    public void setCodPermissao(int codPermissao) {
        this.codPermissao = codPermissao;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        hash += codPessoa;
        hash += codPermissao;
        // usuario must not be null here. On a key built by the no-argument constructor it is null,
        // and this call throws NullPointerException. For example, codPessoa 4, codPermissao 2 and
        // a name hashing to 10 give 16.
        hash += usuario.hashCode();
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof UsuarioPK)) {
            return false;
        }
        UsuarioPK other = (UsuarioPK) object;
        if (this.codPessoa != other.codPessoa) {
            return false;
        }
        if (this.codPermissao != other.codPermissao) {
            return false;
        }
        // Same precondition as hashCode: this.usuario must not be null, though a null
        // other.usuario simply returns false.
        if (!this.usuario.equals(other.usuario)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "entidades.UsuarioPK[codPessoa=" + codPessoa + ", codPermissao=" + codPermissao + "]";
    }
    
}
