/*
 * Maps one row of the celula table to a JPA entity keyed by a database-generated codCelula. It
 * holds the cell's address, meeting time, creation date and latlong text, and keeps several
 * foreign codes as plain integers. Identity for equals and hashCode rests only on that key, while
 * the ordering from compareTo rests only on the name. Sorted collections and hash collections
 * therefore group cells differently.
 */
package entidades;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "celula", catalog = "quasaria", schema = "icp")
public class Celula implements Serializable, Comparable<Celula> {
    private static final long serialVersionUID = 1L;
    /**
     * The database assigns the value on insert (IDENTITY), so it is null on an instance that has
     * not been persisted yet.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "cod_celula", nullable = false)
    private Integer codCelula;
    @Column(name = "nome", length = 64)
    private String nome;
    @Column(name = "endereco", length = 128)
    private String endereco;
    @Column(name = "numero")
    private Integer numero;
    @Column(name = "complemento", length = 128)
    private String complemento;
    @Column(name = "referencia", length = 128)
    private String referencia;
    @Column(name = "cep", length = 10)
    private String cep;
    /**
     * Stored as TemporalType.TIME, so only the time of day reaches the column and the date part of
     * this Date is not kept.
     */
    @Column(name = "hora")
    @Temporal(TemporalType.TIME)
    private Date hora;
    /**
     * TemporalType.DATE keeps only the calendar day, so any time part set on this Date is lost in
     * the column.
     */
    @Column(name = "data_criacao")
    @Temporal(TemporalType.DATE)
    private Date dataCriacao;
    @Column(name = "cod_lider")
    private Integer codLider;
    @Column(name = "cod_dia_semana")
    private Integer codDiaSemana;
    @Column(name = "cod_logradouro")
    private Integer codLogradouro;
    @Column(name = "cod_vila")
    private Integer codVila;
    @Column(name = "cod_super")
    private Integer codSuper;
    @Column(name = "latlong")
    private String latlong;
    private Integer codRede;
    private Integer codNacao;
    private String nomeLider;

    public Celula() {
    }

    public Celula(Integer codCelula) {
        this.codCelula = codCelula;
    }

    public Integer getCodCelula() {
        return codCelula;
    }

    public void setCodCelula(Integer codCelula) {
        this.codCelula = codCelula;
    }

    public String getEndereco() {
        return endereco;
    }

    public void setEndereco(String endereco) {
        this.endereco = endereco;
    }

    public Date getHora() {
        return hora;
    }

    public void setHora(Date hora) {
        this.hora = hora;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public Integer getCodSuper() {
        return codSuper;
    }

    public void setCodSuper(Integer codSuper) {
        this.codSuper = codSuper;
    }

    public Date getDataCriacao() {
        return dataCriacao;
    }

    public void setDataCriacao(Date dataCriacao) {
        this.dataCriacao = dataCriacao;
    }

    public String getComplemento() {
        return complemento;
    }

    public void setComplemento(String complemento) {
        this.complemento = complemento;
    }

    public Integer getNumero() {
        return numero;
    }

    public void setNumero(Integer numero) {
        this.numero = numero;
    }

    public String getReferencia() {
        return referencia;
    }

    public void setReferencia(String referencia) {
        this.referencia = referencia;
    }

    public String getCep() {
        return cep;
    }

    public void setCep(String cep) {
        this.cep = cep;
    }

    public Integer getCodDiaSemana() {
        return codDiaSemana;
    }

    public void setCodDiaSemana(Integer codDiaSemana) {
        this.codDiaSemana = codDiaSemana;
    }

    public Integer getCodLider() {
        return codLider;
    }

    public void setCodLider(Integer codLider) {
        this.codLider = codLider;
    }

    public Integer getCodLogradouro() {
        return codLogradouro;
    }

    public void setCodLogradouro(Integer codLogradouro) {
        this.codLogradouro = codLogradouro;
    }

    public Integer getCodNacao() {
        return codNacao;
    }

    public void setCodNacao(Integer codNacao) {
        this.codNacao = codNacao;
    }

    public Integer getCodRede() {
        return codRede;
    }

    public void setCodRede(Integer codRede) {
        this.codRede = codRede;
    }

    public Integer getCodVila() {
        return codVila;
    }

    public void setCodVila(Integer codVila) {
        this.codVila = codVila;
    }

    public String getLatlong() {
        return latlong;
    }

    public void setLatlong(String latlong) {
        this.latlong = latlong;
    }

    public String getNomeLider() {
        return nomeLider;
    }

    public void setNomeLider(String nomeLider) {
        this.nomeLider = nomeLider;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // A null key hashes to 0, and two unsaved cells with null keys are equal under equals, so
        // they also collide here as the hash contract requires.
        hash += (codCelula != null ? codCelula.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof Celula)) {
            return false;
        }
        Celula other = (Celula) object;
        // Mismatch when exactly one key is null, or when both are set and differ. For example,
        // codCelula 3 against 3 falls through to true, while 3 against 4 returns false.
        if ((this.codCelula == null && other.codCelula != null) || (this.codCelula != null && !this.codCelula.equals(other.codCelula))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Gives the name, which compareTo relies on; a cell without a name yields null here.
        return nome;
    }

    @Override
    public int compareTo(Celula o) {
        // Orders cells by name ignoring case, so a cell named alpha sorts before one named Beta.
        // Both cells need a non-null name, since the call is made on the string toString returns.
        // Two cells with the same name but different codCelula compare as 0 while equals reports
        // them unequal, so a TreeSet keeps only one of them.
        return this.toString().compareToIgnoreCase(o.toString());
    }

}
