/*
 * Entity for a phone row in the filadelfia schema, identified by an embedded TelefonePK that holds
 * the number, a type code and a person code. The same two codes are also mapped as read-only
 * ManyToOne links to TipoTelefone and Pessoa. The join columns are neither inserted nor updated
 * from these links, so changing tipoTelefone or pessoa alone does not change what is stored; set
 * the matching codes in the key instead.
 */
package entidades;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "telefone", catalog = "quasaria", schema = "filadelfia")
public class Telefone implements Serializable {
	private static final long serialVersionUID = 1L;
	@EmbeddedId
	protected TelefonePK telefonePK;
	@JoinColumn(name = "cod_tipo_telefone", referencedColumnName = "cod_tipo_telefone", nullable = false, insertable = false, updatable = false)
	@ManyToOne(optional = false)
	private TipoTelefone tipoTelefone;
	@JoinColumn(name = "cod_pessoa", referencedColumnName = "cod_pessoa", nullable = false, insertable = false, updatable = false)
	@ManyToOne(optional = false)
	private Pessoa pessoa;

	public Telefone() {
	}

	public Telefone(TelefonePK telefonePK) {
		this.telefonePK = telefonePK;
	}

	/**
	 * Builds the key from its three parts, in the same order as the TelefonePK constructor.
	 */
	public Telefone(String telefone, int codTipoTelefone, int codPessoa) {
		this.telefonePK = new TelefonePK(telefone, codTipoTelefone, codPessoa);
	}

	public TelefonePK getTelefonePK() {
		return telefonePK;
	}

	public void setTelefonePK(TelefonePK telefonePK) {
		this.telefonePK = telefonePK;
	}

	public TipoTelefone getTipoTelefone() {
		return tipoTelefone;
	}

	public void setTipoTelefone(TipoTelefone tipoTelefone) {
		this.tipoTelefone = tipoTelefone;
	}

	public Pessoa getPessoa() {
		return pessoa;
	}

	public void setPessoa(Pessoa pessoa) {
		this.pessoa = pessoa;
	}

	@Override
	public int hashCode() {
		int hash = 0;
		hash += (telefonePK != null ? telefonePK.hashCode() : 0);
		return hash;
	}

	@Override
	public boolean equals(Object object) {
		// TODO: Warning - this method won't work in the case the id fields are not set
		if (!(object instanceof Telefone)) {
			return false;
		}
		Telefone other = (Telefone) object;
		if ((this.telefonePK == null && other.telefonePK != null) || (this.telefonePK != null && !this.telefonePK.equals(other.telefonePK))) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Shows only the number from the key. telefonePK must be set, because a null key makes
		// this throw NullPointerException.
		return telefonePK.getTelefone();
	}
}
