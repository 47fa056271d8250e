/*
 * Maps a phone-type lookup row, a key and a name, as a JPA entity. equals and hashCode read only
 * codTipoTelefone, and toString returns the name for display.
 */
package entidades;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Lookup entity with a caller-assigned key; no value is generated.
 */
@Entity
@Table(name = "tipo_telefone", catalog = "quasaria", schema = "filadelfia")
public class TipoTelefone implements Serializable {
    private static final long serialVersionUID = 1L;
    @Id
    @Basic(optional = false)
    @Column(name = "cod_tipo_telefone", nullable = false)
    private Integer codTipoTelefone;
    @Column(name = "nome")
    private String nome;

    public TipoTelefone() {
    }

    public TipoTelefone(Integer codTipoTelefone) {
        this.codTipoTelefone = codTipoTelefone;
    }

    public Integer getCodTipoTelefone() {
        return codTipoTelefone;
    }

    public void setCodTipoTelefone(Integer codTipoTelefone) {
        this.codTipoTelefone = codTipoTelefone;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    /**
     * A key of 3 hashes to 3; a null key hashes to 0, the same as any other type without a key.
     */
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (codTipoTelefone != null ? codTipoTelefone.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // Null fails the instanceof test and returns false. Two types with null keys are equal, so
        // a set of unsaved types collapses to one.
        if (!(object instanceof TipoTelefone)) {
            return false;
        }
        TipoTelefone other = (TipoTelefone) object;
        if ((this.codTipoTelefone == null && other.codTipoTelefone != null) || (this.codTipoTelefone != null && !this.codTipoTelefone.equals(other.codTipoTelefone))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // This is the text that list renderers show; it is null until nome is set.
        return nome;
    }

}
