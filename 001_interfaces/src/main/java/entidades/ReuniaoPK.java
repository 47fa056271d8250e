/*
 * Composite key for Reuniao that pairs a numeric code with a DATE column. Both are required
 * columns, and together they decide identity through equals and hashCode.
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
public class ReuniaoPK implements Serializable {
    @Basic(optional = false)
    @Column(name = "cod_celula", nullable = false)
    private int codCelula;
    @Basic(optional = false)
    @Column(name = "data", nullable = false)
    @Temporal(TemporalType.DATE)
    private Date data;

    public ReuniaoPK() {
    }

    public ReuniaoPK(int codCelula, Date data) {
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
        int hash = 0;
        // The hash is a plain sum: codCelula 3 with a date hashing to 100 gives 103.
        hash += codCelula;
        hash += (data != null ? data.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof ReuniaoPK)) {
            return false;
        }
        ReuniaoPK other = (ReuniaoPK) object;
        if (this.codCelula != other.codCelula) {
            return false;
        }
        // Null dates on both sides count as equal.
        if ((this.data == null && other.data != null) || (this.data != null && !this.data.equals(other.data))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "entidades.ReuniaoPK[codCelula=" + codCelula + ", data=" + data + "]";
    }
    
}
