/*
 * JPA-annotated entity for the encontro table in the icp schema. It holds start and end dates, a
 * value, a description, and the integer columns cod_tipo_encontro and cod_rede kept as plain
 * numbers. The key has no generation strategy, so it must be assigned before saving. Equality and
 * hashing depend only on that key.
 */
package entidades;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "encontro", catalog = "quasaria", schema = "icp")

public class Encontro implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @Basic(optional = false)
    @Column(name = "cod_encontro", nullable = false)
    private Integer codEncontro;
    /**
     * TemporalType.DATE keeps only the calendar day, so any time of day in the Date is not stored.
     */
    @Column(name = "data_inicio")
    @Temporal(TemporalType.DATE)
    private Date dataInicio;
    @Column(name = "data_fim")
    @Temporal(TemporalType.DATE)
    private Date dataFim;
    @Column(name = "valor", precision = 17, scale = 17)
    private Double valor;
    @Column(name = "descricao")
    private String descricao;
    /**
     * Held as a bare integer rather than a mapped relation, so nothing here loads or checks the
     * row it refers to.
     */
    @Column(name = "cod_tipo_encontro")
    private Integer codTipoEncontro;
    @Column(name = "cod_rede")
    private Integer codRede;

    public Encontro() {
    }

    public Encontro(Integer codEncontro) {
        this.codEncontro = codEncontro;
    }

    public Integer getCodEncontro() {
        return codEncontro;
    }

    public void setCodEncontro(Integer codEncontro) {
        this.codEncontro = codEncontro;
    }

    public Date getDataInicio() {
        return dataInicio;
    }

    public void setDataInicio(Date dataInicio) {
        this.dataInicio = dataInicio;
    }

    public Date getDataFim() {
        return dataFim;
    }

    public void setDataFim(Date dataFim) {
        this.dataFim = dataFim;
    }

    public Double getValor() {
        return valor;
    }

    public void setValor(Double valor) {
        this.valor = valor;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public Integer getCodTipoEncontro() {
        return codTipoEncontro;
    }

    public void setCodTipoEncontro(Integer codTipoEncontro) {
        this.codTipoEncontro = codTipoEncontro;
    }

    public Integer getCodRede() {
        return codRede;
    }

    public void setCodRede(Integer codRede) {
        this.codRede = codRede;
    }

    /**
     * Returns the key's hash, or 0 while the key is unset, so all unsaved instances share one hash
     * value.
     */
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (codEncontro != null ? codEncontro.hashCode() : 0);
        return hash;
    }

    /**
     * Equal when both keys are null or both keys are equal. Two objects with key 7 are equal even
     * if their dates and values differ.
     */
    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof Encontro)) {
            return false;
        }
        Encontro other = (Encontro) object;
        if ((this.codEncontro == null && other.codEncontro != null) || (this.codEncontro != null && !this.codEncontro.equals(other.codEncontro))) {
            return false;
        }
        return true;
    }

    /**
     * Shows only the class name and key, for example entidades.Encontro[codEncontro=7].
     */
    @Override
    public String toString() {
        return "entidades.Encontro[codEncontro=" + codEncontro + "]";
    }
    
}
