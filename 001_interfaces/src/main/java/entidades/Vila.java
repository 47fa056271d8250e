/*
 * Entity for vila rows, holding a name of up to 64 characters and a bairro code kept as a plain
 * Integer column rather than a relationship. The database assigns cod_vila on insert, and equals
 * and hashCode use only that id.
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
@Table(name = "vila", catalog = "quasaria", schema = "icp")
public class Vila implements Serializable {
    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "cod_vila", nullable = false)
    private Integer codVila;
    @Column(name = "nome", length = 64)
    private String nome;
    @Column(name = "cod_bairro")
    private Integer codBairro;

    public Vila() {
    }

    public Vila(Integer codVila) {
        this.codVila = codVila;
    }

    public Integer getCodVila() {
        return codVila;
    }

    public void setCodVila(Integer codVila) {
        this.codVila = codVila;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public Integer getCodBairro() {
        return codBairro;
    }

    public void setCodBairro(Integer codBairro) {
        this.codBairro = codBairro;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        hash += (codVila != null ? codVila.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Vila)) {
            return false;
        }
        Vila other = (Vila) object;
        if ((this.codVila == null && other.codVila != null) || (this.codVila != null && !this.codVila.equals(other.codVila))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Returns only the name, which is null when it was never set.
        return nome;
    }
    
}
