/*
 * JPA-annotated entity for the dia_semana table in the filadelfia schema. It holds a
 * database-generated integer key and a name of up to 32 characters, and uses only the key for
 * equality and hashing.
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
@Table(name = "dia_semana", catalog = "quasaria", schema = "filadelfia")

public class DiaSemana implements Serializable
{

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "cod_dia_semana", nullable = false)
    private Integer codDiaSemana;
    @Column(name = "nome", length = 32)
    private String nome;

    public DiaSemana()
    {
    }

    public DiaSemana(Integer codDiaSemana)
    {
        this.codDiaSemana = codDiaSemana;
    }

    public Integer getCodDiaSemana()
    {
        return codDiaSemana;
    }

    public void setCodDiaSemana(Integer codDiaSemana)
    {
        this.codDiaSemana = codDiaSemana;
    }

    public String getNome()
    {
        return nome;
    }

    public void setNome(String nome)
    {
        this.nome = nome;
    }

    /**
     * Returns the key's hash, or 0 while the key is null, which keeps it consistent with equals
     * for hashed collections.
     */
    @Override
    public int hashCode()
    {
        int hash = 0;
        hash += (codDiaSemana != null ? codDiaSemana.hashCode() : 0);
        return hash;
    }

    /**
     * Two instances are equal when both keys are null or both keys are equal. For example, two new
     * unsaved objects compare equal, while keys 2 and 3 do not.
     */
    @Override
    public boolean equals(Object object)
    {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof DiaSemana))
        {
            return false;
        }
        DiaSemana other = (DiaSemana) object;
        if ((this.codDiaSemana == null && other.codDiaSemana != null) || (this.codDiaSemana != null && !this.codDiaSemana.equals(other.codDiaSemana)))
        {
            return false;
        }
        return true;
    }

    /**
     * Returns only nome, so the text is null when no name is set.
     */
    @Override
    public String toString()
    {
        return nome;
    }
    
}
