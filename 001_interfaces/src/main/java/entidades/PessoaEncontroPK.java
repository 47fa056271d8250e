/*
 * Embeddable composite key made of two required int codes, cod_pessoa and cod_encontro, that
 * identifies one PessoaEncontro row. Because both parts are primitives, they default to 0 after
 * the no-argument constructor, which JPA calls before filling them from the row.
 */
package entidades;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class PessoaEncontroPK implements Serializable {
    @Basic(optional = false)
    @Column(name = "cod_pessoa", nullable = false)
    private int codPessoa;
    @Basic(optional = false)
    @Column(name = "cod_encontro", nullable = false)
    private int codEncontro;

    public PessoaEncontroPK() {
    }

    public PessoaEncontroPK(int codPessoa, int codEncontro) {
        this.codPessoa = codPessoa;
        this.codEncontro = codEncontro;
    }

    public int getCodPessoa() {
        return codPessoa;
    }

    public void setCodPessoa(int codPessoa) {
        this.codPessoa = codPessoa;
    }

    public int getCodEncontro() {
        return codEncontro;
    }

    public void setCodEncontro(int codEncontro) {
        this.codEncontro = codEncontro;
    }

    @Override
    public int hashCode() {
        // Adds the two codes, so swapped pairs collide: (3, 4) and (4, 3) both hash to 7. equals
        // still tells them apart, because it compares each field in turn.
        int hash = 0;
        hash += (int) codPessoa;
        hash += (int) codEncontro;
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof PessoaEncontroPK)) {
            return false;
        }
        PessoaEncontroPK other = (PessoaEncontroPK) object;
        // The parts are compared as primitives, so no null case arises. For example, key (5, 9)
        // against (5, 8) passes this first test and fails on codEncontro.
        if (this.codPessoa != other.codPessoa) {
            return false;
        }
        if (this.codEncontro != other.codEncontro) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "entidades.PessoaEncontroPK[codPessoa=" + codPessoa + ", codEncontro=" + codEncontro + "]";
    }
    
}
