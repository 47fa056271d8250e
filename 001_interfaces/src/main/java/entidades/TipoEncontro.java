/*
 * Entity for tipo_encontro rows: a manually assigned code, an optional name of up to 128
 * characters, and the set of Encontro rows that reference this type. The Encontro side owns the
 * link through its codTipoEncontro field, so adding an item to encontroSet alone does not set the
 * foreign key. equals and hashCode use only the code.
 */
package entidades;

import java.io.Serializable;
import java.util.Set;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

@Entity
@Table(name = "tipo_encontro", catalog = "quasaria", schema = "icp")
public class TipoEncontro implements Serializable {
    private static final long serialVersionUID = 1L;
    @Id
    @Basic(optional = false)
    @Column(name = "cod_tipo_encontro", nullable = false)
    private Integer codTipoEncontro;
    @Column(name = "nome", length = 128)
    private String nome;
    /**
     * CascadeType.ALL passes persist, merge, remove, refresh and detach on this type to every
     * Encontro in the set, so removing a TipoEncontro also removes its Encontro rows.
     */
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "codTipoEncontro")
    private Set<Encontro> encontroSet;

    public TipoEncontro() {
    }

    public TipoEncontro(Integer codTipoEncontro) {
        this.codTipoEncontro = codTipoEncontro;
    }

    public Integer getCodTipoEncontro() {
        return codTipoEncontro;
    }

    public void setCodTipoEncontro(Integer codTipoEncontro) {
        this.codTipoEncontro = codTipoEncontro;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    /**
     * Returns the field itself rather than a copy. On a new instance it is null until
     * setEncontroSet is called.
     */
    public Set<Encontro> getEncontroSet() {
        return encontroSet;
    }

    public void setEncontroSet(Set<Encontro> encontroSet) {
        this.encontroSet = encontroSet;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        hash += (codTipoEncontro != null ? codTipoEncontro.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof TipoEncontro)) {
            return false;
        }
        TipoEncontro other = (TipoEncontro) object;
        if ((this.codTipoEncontro == null && other.codTipoEncontro != null) || (this.codTipoEncontro != null && !this.codTipoEncontro.equals(other.codTipoEncontro))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "entidades.TipoEncontro[codTipoEncontro=" + codTipoEncontro + "]";
    }
    
}
