/*
 * Maps the pessoa_encontro table, with each row keyed by the pair of cod_pessoa and cod_encontro
 * held in an embedded PessoaEncontroPK. The other columns are nullable wrappers with no relation
 * mapping, so they hold plain values rather than loaded entities: the quarto and cama codes, the
 * amounts in valor_pago and valor_pago_encontro_anterior, the participou flag and cod_celula.
 * Identity, equality and hashing depend only on the key, so changing any other field never alters
 * whether two instances are equal.
 */
package entidades;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "pessoa_encontro", catalog = "quasaria", schema = "icp")
public class PessoaEncontro implements Serializable {
    private static final long serialVersionUID = 1L;
    @EmbeddedId
    protected PessoaEncontroPK pessoaEncontroPK;
    /**
     * A plain Integer column with no foreign-key mapping here, so setting it neither loads nor
     * checks any related row.
     */
    @Column(name = "cod_quarto")
    private Integer codQuarto;
    @Column(name = "cod_cama")
    private Integer codCama;
    /**
     * Nullable amount; null and 0.0 are distinct values for callers that read it.
     */
    @Column(name = "valor_pago", precision = 17, scale = 17)
    private Double valorPago;
    /**
     * Nullable Boolean: unboxing it in a condition throws NullPointerException while no value has
     * been stored.
     */
    @Column(name = "participou")
    private Boolean participou;
    @Column(name = "cod_celula")
    private Integer codCelula;
    @Column(name = "valor_pago_encontro_anterior")
    private Double valorPagoEncontroAnterior;

    public PessoaEncontro() {
    }

    public PessoaEncontro(PessoaEncontroPK pessoaEncontroPK) {
        this.pessoaEncontroPK = pessoaEncontroPK;
    }

    /**
     * Builds the composite key from the two codes. The same pair can also be passed in as a ready
     * PessoaEncontroPK through the other constructor.
     */
    public PessoaEncontro(int codPessoa, int codEncontro) {
        this.pessoaEncontroPK = new PessoaEncontroPK(codPessoa, codEncontro);
    }

    public PessoaEncontroPK getPessoaEncontroPK() {
        return pessoaEncontroPK;
    }

    public void setPessoaEncontroPK(PessoaEncontroPK pessoaEncontroPK) {
        this.pessoaEncontroPK = pessoaEncontroPK;
    }

    public Integer getCodQuarto() {
        return codQuarto;
    }

    public void setCodQuarto(Integer codQuarto) {
        this.codQuarto = codQuarto;
    }

    public Integer getCodCama() {
        return codCama;
    }

    public void setCodCama(Integer codCama) {
        this.codCama = codCama;
    }

    public Double getValorPago() {
        return valorPago;
    }

    public void setValorPago(Double valorPago) {
        this.valorPago = valorPago;
    }

    public Boolean getParticipou() {
        return participou;
    }

    public void setParticipou(Boolean participou) {
        this.participou = participou;
    }

    public Integer getCodCelula() {
        return codCelula;
    }

    public void setCodCelula(Integer codCelula) {
        this.codCelula = codCelula;
    }

    public Double getValorPagoEncontroAnterior() {
        return valorPagoEncontroAnterior;
    }

    public void setValorPagoEncontroAnterior(Double valorPagoEncontroAnterior) {
        this.valorPagoEncontroAnterior = valorPagoEncontroAnterior;
    }

    

    @Override
    public int hashCode() {
        int hash = 0;
        // Uses the key's hash, or 0 without a key, so the hash follows the same fields as equals.
        hash += (pessoaEncontroPK != null ? pessoaEncontroPK.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof PessoaEncontro)) {
            return false;
        }
        PessoaEncontro other = (PessoaEncontro) object;
        // A null key on both sides counts as equal, but a null key against a set key does not.
        // Otherwise the comparison is left to PessoaEncontroPK.equals.
        if ((this.pessoaEncontroPK == null && other.pessoaEncontroPK != null) || (this.pessoaEncontroPK != null && !this.pessoaEncontroPK.equals(other.pessoaEncontroPK))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "entidades.PessoaEncontro[pessoaEncontroPK=" + pessoaEncontroPK + "]";
    }
    
}
