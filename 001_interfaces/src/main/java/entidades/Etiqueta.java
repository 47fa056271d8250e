/*
 * JPA-annotated entity for the etiqueta table in the icp schema. It has eight floating-point
 * columns, the integer column etiqueta_linha and an effectively unbounded text description, keyed
 * by an integer the caller assigns. No values are computed here; the getters and setters only
 * carry the stored numbers. Equality and hashing depend solely on codEtiqueta.
 */
package entidades;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "etiqueta", catalog = "quasaria", schema = "icp")

public class Etiqueta implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * The key has no generation strategy, so codEtiqueta must be set before the object is saved.
     */
    @Id
    @Basic(optional = false)
    @Column(name = "cod_etiqueta", nullable = false)
    private Integer codEtiqueta;
    /**
     * All eight Double columns share precision 17 and scale 17. They are boxed, so an empty column
     * reads back as null, and unboxing that into a double throws NullPointerException.
     */
    @Column(name = "largura_folha", precision = 17, scale = 17)
    private Double larguraFolha;
    @Column(name = "altura_folha", precision = 17, scale = 17)
    private Double alturaFolha;
    @Column(name = "largura_etiqueta", precision = 17, scale = 17)
    private Double larguraEtiqueta;
    @Column(name = "altura_etiqueta", precision = 17, scale = 17)
    private Double alturaEtiqueta;
    @Column(name = "espaco_coluna", precision = 17, scale = 17)
    private Double espacoColuna;
    @Column(name = "espaco_linha", precision = 17, scale = 17)
    private Double espacoLinha;
    @Column(name = "margem_superior", precision = 17, scale = 17)
    private Double margemSuperior;
    @Column(name = "margem_esquerda", precision = 17, scale = 17)
    private Double margemEsquerda;
    /**
     * Also a nullable boxed Integer, and nothing in this class checks its range.
     */
    @Column(name = "etiqueta_linha")
    private Integer etiquetaLinha;
    /**
     * 2147483647 is Integer.MAX_VALUE, the largest length the annotation can hold, so the
     * description is effectively unbounded text.
     */
    @Column(name = "descricao", length = 2147483647)
    private String descricao;

    public Etiqueta() {
    }

    /**
     * Builds an instance that holds only the key, with every measurement null. This is enough for
     * equals and hashCode, which read nothing else.
     */
    public Etiqueta(Integer codEtiqueta) {
        this.codEtiqueta = codEtiqueta;
    }

    public Integer getCodEtiqueta() {
        return codEtiqueta;
    }

    public void setCodEtiqueta(Integer codEtiqueta) {
        this.codEtiqueta = codEtiqueta;
    }

    public Double getLarguraFolha() {
        return larguraFolha;
    }

    public void setLarguraFolha(Double larguraFolha) {
        this.larguraFolha = larguraFolha;
    }

    public Double getAlturaFolha() {
        return alturaFolha;
    }

    public void setAlturaFolha(Double alturaFolha) {
        this.alturaFolha = alturaFolha;
    }

    public Double getLarguraEtiqueta() {
        return larguraEtiqueta;
    }

    public void setLarguraEtiqueta(Double larguraEtiqueta) {
        this.larguraEtiqueta = larguraEtiqueta;
    }

    public Double getAlturaEtiqueta() {
        return alturaEtiqueta;
    }

    public void setAlturaEtiqueta(Double alturaEtiqueta) {
        this.alturaEtiqueta = alturaEtiqueta;
    }

    public Double getEspacoColuna() {
        return espacoColuna;
    }

    public void setEspacoColuna(Double espacoColuna) {
        this.espacoColuna = espacoColuna;
    }

    public Double getEspacoLinha() {
        return espacoLinha;
    }

    public void setEspacoLinha(Double espacoLinha) {
        this.espacoLinha = espacoLinha;
    }

    public Double getMargemSuperior() {
        return margemSuperior;
    }

    public void setMargemSuperior(Double margemSuperior) {
        this.margemSuperior = margemSuperior;
    }

    public Double getMargemEsquerda() {
        return margemEsquerda;
    }

    public void setMargemEsquerda(Double margemEsquerda) {
        this.margemEsquerda = margemEsquerda;
    }

    public Integer getEtiquetaLinha() {
        return etiquetaLinha;
    }

    public void setEtiquetaLinha(Integer etiquetaLinha) {
        this.etiquetaLinha = etiquetaLinha;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    /**
     * Returns the key's hash, or 0 while it is unset, so all unsaved instances collide on one hash
     * value.
     */
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (codEtiqueta != null ? codEtiqueta.hashCode() : 0);
        return hash;
    }

    /**
     * Equal when both keys are null or both keys are equal. For example, two objects with key 4
     * but different widths compare equal.
     */
    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof Etiqueta)) {
            return false;
        }
        Etiqueta other = (Etiqueta) object;
        if ((this.codEtiqueta == null && other.codEtiqueta != null) || (this.codEtiqueta != null && !this.codEtiqueta.equals(other.codEtiqueta))) {
            return false;
        }
        return true;
    }

    /**
     * Shows the class name and key only, for example entidades.Etiqueta[codEtiqueta=4].
     */
    @Override
    public String toString() {
        return "entidades.Etiqueta[codEtiqueta=" + codEtiqueta + "]";
    }
    
}
