package entidades;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.Table;

/**
 * Takes its key and inherited mapping from Celula, and the constructor hands codRede to Celula.
 * This class maps the image, thumbnail and email columns of icp.rede.
 */
@Entity
@Table(name = "rede", catalog = "quasaria", schema = "icp")
public class Rede extends Celula implements Serializable {
    private static final long serialVersionUID = 1L;
    @Lob
    @Column(name = "imagem")
    private byte[] imagem;
    @Lob
    @Column(name = "miniatura")
    private byte[] miniatura;
    @Column(name = "email")
    private String email;

    public Rede() {
    }

    public Rede(Integer codRede) {
        super(codRede);
    }

    public byte[] getImagem() {
        return imagem;
    }

    public void setImagem(byte[] imagem) {
        this.imagem = imagem;
    }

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
