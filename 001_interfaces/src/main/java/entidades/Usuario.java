/*
 * Maps a login row as a JPA entity whose key is an embedded UsuarioPK of person code, permission
 * code and login name, so one login has one row for each permission. Each row carries the password
 * hash, the cell code and a flag that forces a password change, which FormAlterarSenha clears.
 * Equality and hashing delegate to UsuarioPK.
 */
package entidades;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Maps icp.usuario. senha holds the MD5 hex of Acesso.encrypt, and a null codCelula means the
 * user sees every cell. Equality uses usuarioPK, so set its login before adding to a HashSet.
 */
@Entity
@Table(name = "usuario", catalog = "quasaria", schema = "icp")
public class Usuario implements Serializable {
    private static final long serialVersionUID = 1L;
    @EmbeddedId
    protected UsuarioPK usuarioPK;
    @Column(name = "senha")
    private String senha;
    @Column(name = "cod_celula")
    private Integer codCelula;
    /**
     * A Boolean, so it can be null as well as true or false; FormAlterarSenha sets it to false
     * after a successful change.
     */
    @Column(name = "alterar_senha")
    private Boolean alterarSenha;

    public Usuario() {
    }

    public Usuario(UsuarioPK usuarioPK) {
        this.usuarioPK = usuarioPK;
    }

    /**
     * Wraps the three key parts in a new UsuarioPK in the order codPessoa, codPermissao, usuario.
     */
    public Usuario(int codPessoa, int codPermissao, String usuario) {
        this.usuarioPK = new UsuarioPK(codPessoa, codPermissao, usuario);
    }

    public UsuarioPK getUsuarioPK() {
        return usuarioPK;
    }

    public void setUsuarioPK(UsuarioPK usuarioPK) {
        this.usuarioPK = usuarioPK;
    }

    public String getSenha() {
        return senha;
    }

    public void setSenha(String senha) {
        this.senha = senha;
    }

    public Integer getCodCelula() {
        return codCelula;
    }

    public void setCodCelula(Integer codCelula) {
        this.codCelula = codCelula;
    }

    public Boolean getAlterarSenha() {
        return alterarSenha;
    }

    public void setAlterarSenha(Boolean alterarSenha) {
        this.alterarSenha = alterarSenha;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // A user with no key hashes to 0; otherwise the result is whatever UsuarioPK.hashCode
        // returns.
        hash += (usuarioPK != null ? usuarioPK.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Usuario)) {
            return false;
        }
        Usuario other = (Usuario) object;
        if ((this.usuarioPK == null && other.usuarioPK != null) || (this.usuarioPK != null && !this.usuarioPK.equals(other.usuarioPK))) {
            return false;
        }
        return true;
    }

    /**
     * Shows only the key, so the password hash never appears in this text.
     */
    @Override
    public String toString() {
        return "entidades.Usuario[usuarioPK=" + usuarioPK + "]";
    }

}
