/*
 * Maps one city row to a JPA entity keyed by codCidade, carrying its name and two-letter state
 * code. Identity and display each rest on a single field: equals and hashCode read only the key,
 * and toString returns the name.
 */
package entidades;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Maps table cidade in schema filadelfia. Only the city combos use it, by entity name and codCidade.
 */
@Entity
@Table(name = "cidade", catalog = "quasaria", schema = "filadelfia")
public class Cidade implements Serializable {
    private static final long serialVersionUID = 1L;
    @Id
    @Basic(optional = false)
    @Column(name = "cod_cidade", nullable = false)
    private Integer codCidade;
    @Column(name = "nome")
    private String nome;
    @Column(name = "uf", length = 2)
    private String uf;

    public Cidade() {
    }

    public Cidade(Integer codCidade) {
        this.codCidade = codCidade;
    }

    public Integer getCodCidade() {
        return codCidade;
    }

    public void setCodCidade(Integer codCidade) {
        this.codCidade = codCidade;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getUf() {
        return uf;
    }

    public void setUf(String uf) {
        this.uf = uf;
    }

    /**
     * Integer's hash is its own value, so a city with codCidade 42 hashes to 42, and a null key
     * hashes to 0.
     */
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (codCidade != null ? codCidade.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // The instanceof test also rejects null; two cities whose keys are both null count as
        // equal.
        if (!(object instanceof Cidade)) {
            return false;
        }
        Cidade other = (Cidade) object;
        if ((this.codCidade == null && other.codCidade != null) || (this.codCidade != null && !this.codCidade.equals(other.codCidade))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Returns nome as it is, so a Swing list or combo holding the object shows the name; it is
        // null until the name is set.
        return nome;
    }

}
