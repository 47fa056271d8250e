/*
 * Maps the oferta table, whose rows are identified by the composite OfertaPK of a cod_celula and a
 * date, and adds one nullable Double valor. An instance can be built from a ready key or from the
 * two key parts, which the second constructor wraps in a new OfertaPK. Equality and hashing
 * delegate to the key, so two offers with the same codCelula and data are equal whatever their
 * valor.
 */
package entidades;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "oferta", catalog = "quasaria", schema = "icp")
public class Oferta implements Serializable {
    private static final long serialVersionUID = 1L;
    @EmbeddedId
    protected OfertaPK ofertaPK;
    @Column(name = "valor", precision = 17, scale = 17)
    private Double valor;

    public Oferta() {
    }

    public Oferta(OfertaPK ofertaPK) {
        this.ofertaPK = ofertaPK;
    }

    public Oferta(int codCelula, Date data) {
        this.ofertaPK = new OfertaPK(codCelula, data);
    }

    public OfertaPK getOfertaPK() {
        return ofertaPK;
    }

    public void setOfertaPK(OfertaPK ofertaPK) {
        this.ofertaPK = ofertaPK;
    }

    public Double getValor() {
        return valor;
    }

    public void setValor(Double valor) {
        this.valor = valor;
    }

    /**
     * The hash is the key's hash, or 0 when there is no key. OfertaPK builds its hash from both
     * parts, so instances that are equal here always hash alike.
     */
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (ofertaPK != null ? ofertaPK.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof Oferta)) {
            return false;
        }
        Oferta other = (Oferta) object;
        // A null key equals only another null key. Otherwise the comparison is left to
        // OfertaPK.equals, which checks codCelula and then data.
        if ((this.ofertaPK == null && other.ofertaPK != null) || (this.ofertaPK != null && !this.ofertaPK.equals(other.ofertaPK))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "entidades.Oferta[ofertaPK=" + ofertaPK + "]";
    }
    
}
