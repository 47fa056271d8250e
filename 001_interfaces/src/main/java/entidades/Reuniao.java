/*
 * Maps one row of the reuniao table to a JPA entity whose identity is the embedded ReuniaoPK,
 * which pairs codCelula with a calendar date, so there is at most one row per code and date.
 * Attendance counts and the start and end times are plain columns. equals and hashCode rely
 * entirely on the key, so two instances with equal keys act as the same element in sets and maps,
 * whatever their counts.
 */
package entidades;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "reuniao", catalog = "quasaria", schema = "icp")
public class Reuniao implements Serializable {
    private static final long serialVersionUID = 1L;
    @EmbeddedId
    protected ReuniaoPK reuniaoPK;
    /**
     * Counts are Integer rather than int, so an unrecorded value stays null instead of becoming 0.
     */
    @Column(name = "discipulos_presentes")
    private Integer discipulosPresentes;
    @Column(name = "discipulos_ausentes")
    private Integer discipulosAusentes;
    @Column(name = "visitantes")
    private Integer visitantes;
    /**
     * TIME keeps only the time of day, so any date part of the Date passed in is not stored; the
     * day lives in the key.
     */
    @Column(name = "inicio")
    @Temporal(TemporalType.TIME)
    private Date inicio;
    @Column(name = "termino")
    @Temporal(TemporalType.TIME)
    private Date termino;

    public Reuniao() {
    }

    public Reuniao(ReuniaoPK reuniaoPK) {
        this.reuniaoPK = reuniaoPK;
    }

    /**
     * Builds the key here, so new Reuniao(5, d) gets the same identity as new Reuniao(new
     * ReuniaoPK(5, d)).
     */
    public Reuniao(int codCelula, Date data) {
        this.reuniaoPK = new ReuniaoPK(codCelula, data);
    }

    public ReuniaoPK getReuniaoPK() {
        return reuniaoPK;
    }

    public void setReuniaoPK(ReuniaoPK reuniaoPK) {
        this.reuniaoPK = reuniaoPK;
    }

    public Integer getDiscipulosPresentes() {
        return discipulosPresentes;
    }

    public void setDiscipulosPresentes(Integer discipulosPresentes) {
        this.discipulosPresentes = discipulosPresentes;
    }

    public Integer getDiscipulosAusentes() {
        return discipulosAusentes;
    }

    public void setDiscipulosAusentes(Integer discipulosAusentes) {
        this.discipulosAusentes = discipulosAusentes;
    }

    public Integer getVisitantes() {
        return visitantes;
    }

    public void setVisitantes(Integer visitantes) {
        this.visitantes = visitantes;
    }

    public Date getInicio() {
        return inicio;
    }

    public void setInicio(Date inicio) {
        this.inicio = inicio;
    }

    public Date getTermino() {
        return termino;
    }

    public void setTermino(Date termino) {
        this.termino = termino;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        hash += (reuniaoPK != null ? reuniaoPK.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Reuniao)) {
            return false;
        }
        Reuniao other = (Reuniao) object;
        // Two instances whose keys are both null pass this check and compare equal.
        if ((this.reuniaoPK == null && other.reuniaoPK != null) || (this.reuniaoPK != null && !this.reuniaoPK.equals(other.reuniaoPK))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "entidades.Reuniao[reuniaoPK=" + reuniaoPK + "]";
    }
    
}
