/*
 * JPA-annotated entity for the logradouro table in the icp schema. It holds a database-generated
 * integer key and a name of up to 64 characters, is compared and hashed by key only, and is
 * displayed by its name.
 */
package entidades;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "logradouro", catalog = "quasaria", schema = "icp")

public class Logradouro implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * IDENTITY generation means the database assigns the key when the row is inserted, so a new
     * object has a null key until it is saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "cod_logradouro", nullable = false)
    private Integer codLogradouro;
    @Column(name = "nome", length = 64)
    private String nome;

    public Logradouro() {
    }

    public Logradouro(Integer codLogradouro) {
        this.codLogradouro = codLogradouro;
    }

    public Integer getCodLogradouro() {
        return codLogradouro;
    }

    public void setCodLogradouro(Integer codLogradouro) {
        this.codLogradouro = codLogradouro;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    /**
     * Returns the key's hash, or 0 while the key is null, matching equals.
     */
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (codLogradouro != null ? codLogradouro.hashCode() : 0);
        return hash;
    }

    /**
     * Equal when both keys are null or both keys are equal, so two unsaved objects match each
     * other.
     */
    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof Logradouro)) {
            return false;
        }
        Logradouro other = (Logradouro) object;
        if ((this.codLogradouro == null && other.codLogradouro != null) || (this.codLogradouro != null && !this.codLogradouro.equals(other.codLogradouro))) {
            return false;
        }
        return true;
    }

    /**
     * Returns nome as the display text, which is null while no name is set.
     */
    @Override
    public String toString() {
        return nome;
    }
    
}
