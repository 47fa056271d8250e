/*
 * Extends the person entity with a birth date, a member flag and a set of ministry codes held in a
 * separate table joined by cod_pessoa. The key, equality and display all come from Pessoa
 * unchanged.
 */
package entidades;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Same row of filadelfia.pessoa as Pessoa, with the date of birth, the member flag and the
 * ministérios. Saving replaces the rows of icp.pessoa_ministerio with the codes in ministerios.
 */
@Entity
public class PessoaFisica extends Pessoa implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * TemporalType.DATE keeps only the day, so any time of day carried in the Date is not stored.
     */
    @Column(name = "data_nascimento")
    @Temporal(TemporalType.DATE)
    private Date dataNascimento;
    @Column(name = "membro")
    private Boolean membro;
    /**
     * A Set of Integer codes, so the same ministry can appear only once for each person.
     */
    @ElementCollection
    @CollectionTable(name = "pessoa_ministerio", schema = "icp", joinColumns = @JoinColumn(name = "cod_pessoa"))
    @Column(name = "cod_ministerio")
    private Set<Integer> ministerios;

    public PessoaFisica() {
    }

    /**
     * Hands the key to Pessoa, for example to build a reference to an existing person.
     */
    public PessoaFisica(Integer codPessoa) {
        super(codPessoa);
    }

    public Date getDataNascimento() {
        return dataNascimento;
    }

    public void setDataNascimento(Date dataNascimento) {
        this.dataNascimento = dataNascimento;
    }

    public Boolean getMembro() {
        return membro;
    }

    public void setMembro(Boolean membro) {
        this.membro = membro;
    }

    public Set<Integer> getMinisterios() {
        return ministerios;
    }

    public void setMinisterios(Set<Integer> ministerios) {
        this.ministerios = ministerios;
    }
}
