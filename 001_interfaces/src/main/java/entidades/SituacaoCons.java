/*
 * Entity for rows of situacao_cons: a code with an optional name of up to 64 characters. The key
 * has no generator, so the caller must set codSituacaoCons before persisting. Identity in equals
 * and hashCode rests on that code alone.
 */
package entidades;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "situacao_cons", catalog = "quasaria", schema = "icp")
public class SituacaoCons implements Serializable {
    
    private static final long serialVersionUID = 1L;
    @Id
    @Basic(optional = false)
    @Column(name = "cod_situacao_cons", nullable = false)
    private Integer codSituacaoCons;
    @Column(name = "nome", length = 64)
    private String nome;

    public SituacaoCons() {
    }

    public SituacaoCons(Integer codSituacaoCons) {
        this.codSituacaoCons = codSituacaoCons;
    }

    public Integer getCodSituacaoCons() {
        return codSituacaoCons;
    }

    public void setCodSituacaoCons(Integer codSituacaoCons) {
        this.codSituacaoCons = codSituacaoCons;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // For example, code 7 hashes to 7, since Integer.hashCode returns the value itself.
        hash += (codSituacaoCons != null ? codSituacaoCons.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof SituacaoCons)) {
            return false;
        }
        SituacaoCons other = (SituacaoCons) object;
        if ((this.codSituacaoCons == null && other.codSituacaoCons != null) || (this.codSituacaoCons != null && !this.codSituacaoCons.equals(other.codSituacaoCons))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Returns only the name, so the result is null when nome was never set, and two different
        // codes with the same name print alike.
        return nome;
    }
    
}
