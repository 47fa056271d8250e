/*
 * Maps one row of the bairro table to a JPA entity whose identity is the database-generated
 * codBairro. The other columns are plain values, and codCidade is held as a bare integer rather
 * than a mapped relation. Instances compare and hash by the key alone.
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
@Table(name = "bairro", catalog = "quasaria", schema = "filadelfia")
public class Bairro implements Serializable {
    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "cod_bairro", nullable = false)
    private Integer codBairro;
    @Column(name = "nome", length = 64)
    private String nome;
    @Column(name = "cod_cidade")
    private Integer codCidade;

    public Bairro() {
    }

    public Bairro(Integer codBairro) {
        this.codBairro = codBairro;
    }

    public Integer getCodBairro() {
        return codBairro;
    }

    public void setCodBairro(Integer codBairro) {
        this.codBairro = codBairro;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public Integer getCodCidade() {
        return codCidade;
    }

    public void setCodCidade(Integer codCidade) {
        this.codCidade = codCidade;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // A null key hashes to 0, which matches equals, where two instances that both have a null
        // key count as equal.
        hash += (codBairro != null ? codBairro.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof Bairro)) {
            return false;
        }
        Bairro other = (Bairro) object;
        if ((this.codBairro == null && other.codBairro != null) || (this.codBairro != null && !this.codBairro.equals(other.codBairro))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Returns the bare name so the entity renders directly as a label; the result is null when
        // nome is unset.
        return nome;
    }

}
