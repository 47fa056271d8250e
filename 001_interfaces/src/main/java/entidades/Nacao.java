/*
 * Maps the nacao table as a subclass of Celula and adds two large-object byte-array columns, an
 * email of up to 1024 characters and a telefone of up to 15. Nacao declares no key, equals or
 * hashCode of its own, and its code-taking constructor hands the code to the Celula constructor.
 */
package entidades;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.Table;

@Entity
@Table(name = "nacao", catalog = "quasaria", schema = "icp")
public class Nacao extends Celula implements Serializable {
    @Lob
    @Column(name="imagem")
    private byte[] imagem;
    @Lob
    @Column(name="miniatura")
    private byte[] miniatura;
    @Column(name = "email", length = 1024)
    private String email;
    @Column(name = "telefone", length = 15)
    private String telefone;
    public Nacao() {
    }

    public Nacao(Integer codNacao) {
        super(codNacao);
    }

    /**
     * Returns the held array itself rather than a copy, so any change a caller makes to its bytes
     * changes this entity's state.
     */
    public byte[] getImagem() {
        return imagem;
    }

    public void setImagem(byte[] imagem) {
        this.imagem = imagem;
    }

    /**
     * Same as getImagem: the caller gets the stored array, and writes to it alter the entity.
     */
    public byte[] getMiniatura() {
        return miniatura;
    }

    public void setMiniatura(byte[] miniatura) {
        this.miniatura = miniatura;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
