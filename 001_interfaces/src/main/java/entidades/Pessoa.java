/*
 * Holds a person row as a JPA entity whose key comes from the database identity column on insert,
 * so codPessoa stays null until the entity is persisted. The cod_celula, cod_lider, cod_logradouro
 * and cod_vila columns are plain Integer codes, not associations: reading them loads nothing, and
 * setting them checks nothing here. Equality and hashing use only codPessoa, and toString gives
 * the name; PessoaFisica inherits all three unchanged.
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

/**
 * Maps filadelfia.pessoa. Every row loads as a PessoaFisica (see Pessoa.hbm.xml), so members and
 * non-members alike can be opened in the member editor. codPessoa is assigned by the database on
 * insert.
 */
@Entity
@Table(name = "pessoa", catalog = "quasaria", schema = "filadelfia")
public class Pessoa implements Serializable {
    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "cod_pessoa", nullable = false)
    private Integer codPessoa;
    @Column(name = "nome")
    private String nome;
    @Column(name = "email")
    private String email;
    /**
     * The member's cell.
     */
    @Column(name = "cod_celula")
    private Integer codCelula;
    /**
     * The discipulador, another person.
     */
    @Column(name = "cod_lider")
    private Integer codLider;
    /**
     * Street text typed or found by CEP; not a key.
     */
    @Column(name = "logradouro")
    private String logradouro;
    @Column(name = "cod_logradouro")
    private Integer codLogradouro;
    /**
     * An Integer rather than an int, so an address without a number is stored as null instead of
     * 0.
     */
    @Column(name = "numero")
    private Integer numero;
    @Column(name = "complemento")
    private String complemento;
    /**
     * Ten characters fit the masked form, since "80.010-000" is exactly 10 long, as well as the
     * bare 8 digits.
     */
    @Column(name = "cep", length = 10)
    private String cep;
    @Column(name = "cod_vila")
    private Integer codVila;
    /**
     * A Boolean, so ativo may be null as well as true or false, and callers that unbox it must
     * handle null.
     */
    @Column(name = "ativo")
    private Boolean ativo;
    @Column(name = "motivo_desativado")
    private String motivoDesativado;

    public Pessoa() {
    }

    /**
     * Builds a person that carries only its key, which is enough for equals, hashCode and lookups
     * by id.
     */
    public Pessoa(Integer codPessoa) {
        this.codPessoa = codPessoa;
    }

    public Integer getCodPessoa() {
        return codPessoa;
    }

    public void setCodPessoa(Integer codPessoa) {
        this.codPessoa = codPessoa;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Integer getCodCelula() {
        return codCelula;
    }

    public void setCodCelula(Integer codCelula) {
        this.codCelula = codCelula;
    }

    public Integer getCodLider() {
        return codLider;
    }

    public void setCodLider(Integer codLider) {
        this.codLider = codLider;
    }

    public String getLogradouro() {
        return logradouro;
    }

    public void setLogradouro(String logradouro) {
        this.logradouro = logradouro;
    }

    public Integer getCodLogradouro() {
        return codLogradouro;
    }

    public void setCodLogradouro(Integer codLogradouro) {
        this.codLogradouro = codLogradouro;
    }

    public Integer getNumero() {
        return numero;
    }

    public void setNumero(Integer numero) {
        this.numero = numero;
    }

    public String getComplemento() {
        return complemento;
    }

    public void setComplemento(String complemento) {
        this.complemento = complemento;
    }

    public String getCep() {
        return cep;
    }

    public void setCep(String cep) {
        this.cep = cep;
    }

    public Integer getCodVila() {
        return codVila;
    }

    public void setCodVila(Integer codVila) {
        this.codVila = codVila;
    }

    public Boolean getAtivo() {
        return ativo;
    }

    public void setAtivo(Boolean ativo) {
        this.ativo = ativo;
    }

    public String getMotivoDesativado() {
        return motivoDesativado;
    }

    public void setMotivoDesativado(String motivoDesativado) {
        this.motivoDesativado = motivoDesativado;
    }

    /**
     * A person not yet persisted has a null key and hashes to 0; otherwise Integer's own hash
     * applies, so codPessoa 7 hashes to 7.
     */
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (codPessoa != null ? codPessoa.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // Because the test is instanceof Pessoa, a Pessoa and a PessoaFisica with the same
        // codPessoa are equal. Any two unsaved people, both with null keys, are equal too, so a
        // HashSet keeps only one of them.
        if (!(object instanceof Pessoa)) {
            return false;
        }
        Pessoa other = (Pessoa) object;
        if ((this.codPessoa == null && other.codPessoa != null) || (this.codPessoa != null && !this.codPessoa.equals(other.codPessoa))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Returns the name, which is null until set.
        return nome;
    }

}
