/*
 * Composite primary key embedded in ConsolidacaoTelefone, made of the consolidation code, the
 * phone type code and the phone text, all declared non-null. Equality compares all three parts and
 * hashCode sums them. Together these meet the equals and hashCode rules that JPA relies on for key
 * classes.
 */
package entidades;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class ConsolidacaoTelefonePK implements Serializable {
    @Basic(optional = false)
    @Column(name = "cod_consolidacao", nullable = false)
    private int codConsolidacao;
    @Basic(optional = false)
    @Column(name = "cod_tipo_telefone", nullable = false)
    private int codTipoTelefone;
    @Basic(optional = false)
    @Column(name = "telefone", nullable = false, length = Integer.MAX_VALUE)
    private String telefone;

    /**
     * JPA needs this no-argument constructor to instantiate the key when loading rows.
     */
    public ConsolidacaoTelefonePK() {
    }

    public ConsolidacaoTelefonePK(int codConsolidacao, int codTipoTelefone, String telefone) {
        this.codConsolidacao = codConsolidacao;
        this.codTipoTelefone = codTipoTelefone;
        this.telefone = telefone;
    }

    public int getCodConsolidacao() {
        return codConsolidacao;
    }

    public void setCodConsolidacao(int codConsolidacao) {
        this.codConsolidacao = codConsolidacao;
    }

    public int getCodTipoTelefone() {
        return codTipoTelefone;
    }

    public void setCodTipoTelefone(int codTipoTelefone) {
        this.codTipoTelefone = codTipoTelefone;
    }

    public String getTelefone() {
        return telefone;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // The parts are summed, so codConsolidacao 7 with codTipoTelefone 2 and the same telefone
        // hashes like 2 with 7, though equals still tells them apart. Large values wrap around on
        // int overflow without error.
        hash += (int) codConsolidacao;
        hash += (int) codTipoTelefone;
        hash += (telefone != null ? telefone.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof ConsolidacaoTelefonePK)) {
            return false;
        }
        ConsolidacaoTelefonePK other = (ConsolidacaoTelefonePK) object;
        // The primitive parts are compared with !=; only telefone needs the null-aware check
        // below.
        if (this.codConsolidacao != other.codConsolidacao) {
            return false;
        }
        if (this.codTipoTelefone != other.codTipoTelefone) {
            return false;
        }
        if ((this.telefone == null && other.telefone != null) || (this.telefone != null && !this.telefone.equals(other.telefone))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "entidades.ConsolidacaoTelefonePK[ codConsolidacao=" + codConsolidacao + ", codTipoTelefone=" + codTipoTelefone + ", telefone=" + telefone + " ]";
    }
    
}
