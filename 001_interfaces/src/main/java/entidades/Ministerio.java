/*
 * Maps one row of the ministerio table in schema icp to an object identified by the integer
 * cod_ministerio, with a required nome column. No generation strategy is declared, so the caller
 * supplies the key, either on its own or together with nome through the constructors. Equality and
 * hashing look only at the key, so two instances with the same codMinisterio match whatever their
 * nome.
 */
package entidades;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "ministerio", catalog = "quasaria", schema = "icp")
public class Ministerio implements Serializable {
    private static final long serialVersionUID = 1L;
    @Id
    @Basic(optional = false)
    @Column(name = "cod_ministerio", nullable = false)
    private Integer codMinisterio;
    @Basic(optional = false)
    @Column(name = "nome", nullable = false, length = 2147483647)
    private String nome;

    public Ministerio() {
    }

    /**
     * Builds a key-only instance and leaves nome null, even though the mapping declares that
     * column non-null, so nome has to be set before the row is written.
     */
    public Ministerio(Integer codMinisterio) {
        this.codMinisterio = codMinisterio;
    }

    public Ministerio(Integer codMinisterio, String nome) {
        this.codMinisterio = codMinisterio;
        this.nome = nome;
    }

    public Integer getCodMinisterio() {
        return codMinisterio;
    }

    public void setCodMinisterio(Integer codMinisterio) {
        this.codMinisterio = codMinisterio;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    /**
     * Returns the key's hash, or 0 when codMinisterio is null. This matches equals, which also
     * compares only the key.
     */
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (codMinisterio != null ? codMinisterio.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof Ministerio)) {
            return false;
        }
        Ministerio other = (Ministerio) object;
        if ((this.codMinisterio == null && other.codMinisterio != null) || (this.codMinisterio != null && !this.codMinisterio.equals(other.codMinisterio))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "entidades.Ministerio[ codMinisterio=" + codMinisterio + " ]";
    }
    
}
