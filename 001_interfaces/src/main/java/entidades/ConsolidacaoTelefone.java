/*
 * Maps one row of consolidacao_telefone to a JPA entity keyed by a composite of three columns,
 * held in an embedded ConsolidacaoTelefonePK. Equality and hashing delegate entirely to that key.
 */
package entidades;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "consolidacao_telefone", catalog = "quasaria", schema = "icp")
public class ConsolidacaoTelefone implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Every mapped column lives in this key, so the entity carries no other persistent state.
     */
    @EmbeddedId
    protected ConsolidacaoTelefonePK consolidacaoTelefonePK;

    public ConsolidacaoTelefone() {
    }

    public ConsolidacaoTelefone(ConsolidacaoTelefonePK consolidacaoTelefonePK) {
        this.consolidacaoTelefonePK = consolidacaoTelefonePK;
    }

    public ConsolidacaoTelefone(int codConsolidacao, int codTipoTelefone, String telefone) {
        // Builds the key from its parts; telefone should be non-null because its key column is
        // declared nullable = false.
        this.consolidacaoTelefonePK = new ConsolidacaoTelefonePK(codConsolidacao, codTipoTelefone, telefone);
    }

    public ConsolidacaoTelefonePK getConsolidacaoTelefonePK() {
        return consolidacaoTelefonePK;
    }

    public void setConsolidacaoTelefonePK(ConsolidacaoTelefonePK consolidacaoTelefonePK) {
        this.consolidacaoTelefonePK = consolidacaoTelefonePK;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // A null key hashes to 0; otherwise the key's own sum-based hash is used.
        hash += (consolidacaoTelefonePK != null ? consolidacaoTelefonePK.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof ConsolidacaoTelefone)) {
            return false;
        }
        ConsolidacaoTelefone other = (ConsolidacaoTelefone) object;
        if ((this.consolidacaoTelefonePK == null && other.consolidacaoTelefonePK != null) || (this.consolidacaoTelefonePK != null && !this.consolidacaoTelefonePK.equals(other.consolidacaoTelefonePK))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "entidades.ConsolidacaoTelefone[ consolidacaoTelefonePK=" + consolidacaoTelefonePK + " ]";
    }

}
