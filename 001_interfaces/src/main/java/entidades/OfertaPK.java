/*
 * Embeddable composite key that pairs an int cod_celula with a date and serves as the identifier
 * of Oferta. Both columns are declared non-null, and equals requires the same code and an equal
 * Date.
 */
package entidades;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Embeddable
public class OfertaPK implements Serializable {
    @Basic(optional = false)
    @Column(name = "cod_celula", nullable = false)
    private int codCelula;
    @Basic(optional = false)
    @Column(name = "data", nullable = false)
    @Temporal(TemporalType.DATE)
    private Date data;

    public OfertaPK() {
    }

    public OfertaPK(int codCelula, Date data) {
        this.codCelula = codCelula;
        this.data = data;
    }

    public int getCodCelula() {
        return codCelula;
    }

    public void setCodCelula(int codCelula) {
        this.codCelula = codCelula;
    }

    public Date getData() {
        return data;
    }

    public void setData(Date data) {
        this.data = data;
    }

    @Override
    public int hashCode() {
        // Adds the code to the date's hash, using 0 for a null date. For codCelula 12 and a null
        // data, the result is 12. The int addition wraps on overflow, which only changes the
        // bucket, not equality.
        int hash = 0;
        hash += (int) codCelula;
        hash += (data != null ? data.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof OfertaPK)) {
            return false;
        }
        OfertaPK other = (OfertaPK) object;
        // The cheap primitive comparison runs first. The Date comparison below uses Date.equals,
        // which compares the millisecond instant.
        if (this.codCelula != other.codCelula) {
            return false;
        }
        if ((this.data == null && other.data != null) || (this.data != null && !this.data.equals(other.data))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "entidades.OfertaPK[codCelula=" + codCelula + ", data=" + data + "]";
    }
    
}
