/*
 * Composite key for Telefone, made of the number string of at most 14 characters and two integer
 * codes, all required columns. equals compares all three and hashCode sums their parts, so two
 * keys are the same only when number, type code and person code all match.
 */
package entidades;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class TelefonePK implements Serializable {
    @Basic(optional = false)
    @Column(name = "telefone", nullable = false, length = 14)
    private String telefone;
    @Basic(optional = false)
    @Column(name = "cod_tipo_telefone", nullable = false)
    private int codTipoTelefone;
    @Basic(optional = false)
    @Column(name = "cod_pessoa", nullable = false)
    private int codPessoa;

	public TelefonePK() {
	}

	/**
	 * super() only reaches Object's constructor and has no other effect.
	 */
	public TelefonePK(String telefone, int codTipoTelefone, int codPessoa) {
		super();
		this.telefone = telefone;
		this.codTipoTelefone = codTipoTelefone;
		this.codPessoa = codPessoa;
	}

	public String getTelefone() {
		return telefone;
	}

	public void setTelefone(String telefone) {
		this.telefone = telefone;
	}

	public int getCodTipoTelefone() {
		return codTipoTelefone;
	}

	public void setCodTipoTelefone(int codTipoTelefone) {
		this.codTipoTelefone = codTipoTelefone;
	}

	public int getCodPessoa() {
		return codPessoa;
	}

	public void setCodPessoa(int codPessoa) {
		this.codPessoa = codPessoa;
	}

	@Override
	public int hashCode() {
		int hash = 0;
		// A null number adds 0, so a key with no number hashes to the sum of its two codes.
		hash += (telefone != null ? telefone.hashCode() : 0);
                // Summing lets different keys collide: type 1 with person 2 gives the same hash as
                // type 2 with person 1 for the same number, and equals then tells them apart.
                hash += codTipoTelefone;
		hash += codPessoa;
		return hash;
	}

	@Override
	public boolean equals(Object object) {
		// TODO: Warning - this method won't work in the case the id fields are not set
		if (!(object instanceof TelefonePK)) {
			return false;
		}
		TelefonePK other = (TelefonePK) object;
		// Null numbers on both sides count as equal; a null on only one side does not.
		if ((this.telefone == null && other.telefone != null) || (this.telefone != null && !this.telefone.equals(other.telefone))) {
			return false;
		}
                if (this.codTipoTelefone != other.codTipoTelefone) {
			return false;
		}
		if (this.codPessoa != other.codPessoa) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return "entidades.TelefonePK[telefone=" + telefone + ", codTipoTelefone=" + codTipoTelefone + ", codPessoa="
				+ codPessoa + "]";
	}
}
