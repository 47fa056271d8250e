/*
 * Maps one row of the consolidacao table to a JPA entity whose key, codConsolidacao, is not
 * generated. It also holds personal, address, date and status columns, and keeps every reference
 * to another table as a bare integer code. Equality and hashing use only the key, and toString
 * prints just the key. getDados turns the codes into readable names through one native SQL query
 * and builds a single-line text summary of the record together with its phone numbers.
 */
package entidades;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "consolidacao", catalog = "quasaria", schema = "icp")
public class Consolidacao implements Serializable {
    private static final long serialVersionUID = 1L;
    @Id
    @Basic(optional = false)
    @Column(name = "cod_consolidacao", nullable = false)
    private Integer codConsolidacao;
    @Column(name = "nome", length = 128)
    private String nome;
    @Column(name = "endereco", length = 128)
    private String endereco;
    @Column(name = "numero")
    private Integer numero;
    @Column(name = "complemento", length = 128)
    private String complemento;
    @Column(name = "cep", length = 10)
    private String cep;
    /**
     * This field and the other TemporalType.DATE fields store only the calendar day, so a time
     * part set on the Date is not kept.
     */
    @Column(name = "data_consolidacao")
    @Temporal(TemporalType.DATE)
    private Date dataConsolidacao;
    @Column(name = "data_limite")
    @Temporal(TemporalType.DATE)
    private Date dataLimite;
    @Column(name = "data_devolucao")
    @Temporal(TemporalType.DATE)
    private Date dataDevolucao;
    /**
     * A length of Integer.MAX_VALUE replaces JPA's default declared size of 255 for this column,
     * as it does for email below.
     */
    @Column(name = "descricao", length = Integer.MAX_VALUE)
    private String descricao;
    @Column(name = "email", length = Integer.MAX_VALUE)
    private String email;
    @Column(name = "cod_vila")
    private Integer codVila;
    @Column(name = "cod_logradouro")
    private Integer codLogradouro;
    /**
     * The field name drops the _cons suffix of its column, cod_situacao_cons; getDados joins
     * situacao_cons on that column.
     */
    @Column(name = "cod_situacao_cons")
    private Integer codSituacao;
    @Column(name = "cod_lider")
    private Integer codLider;
    /**
     * Separate from the key; getDados prints it as numero next to codConsolidacao.
     */
    @Column(name = "codigo")
    private Integer codigo;
    @Column(name = "cod_responsavel")
    private Integer codResponsavel;
    @Column(name = "data_nascimento")
    @Temporal(TemporalType.DATE)
    private Date dataNascimento;
    @Column(name = "data_visita")
    @Temporal(TemporalType.DATE)
    private Date dataVisita;
    @Column(name = "cod_estado_civil")
    private Integer codEstadoCivil;
    /**
     * getDados reports this referenced cell as celula; the separate codCelula below is not part of
     * that summary.
     */
    @Column(name = "cod_celula_encaminhado")
    private Integer codCelulaEncaminhado;
    @Column(name = "cod_celula")
    private Integer codCelula;
    @Column(name = "latlong")
    private String latlong;

    public Consolidacao() {
    }

    public Consolidacao(Integer codConsolidacao) {
        this.codConsolidacao = codConsolidacao;
    }

    public Integer getCodConsolidacao() {
        return codConsolidacao;
    }

    public void setCodConsolidacao(Integer codConsolidacao) {
        this.codConsolidacao = codConsolidacao;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getEndereco() {
        return endereco;
    }

    public void setEndereco(String endereco) {
        this.endereco = endereco;
    }

    public Integer getNumero() {
        return numero;
    }

    public void setNumero(Integer numero) {
        this.numero = numero;
    }

    public String getComplemento() {
        return complemento;
    }

    public void setComplemento(String complemento) {
        this.complemento = complemento;
    }

    public String getCep() {
        return cep;
    }

    public void setCep(String cep) {
        this.cep = cep;
    }

    public Date getDataConsolidacao() {
        return dataConsolidacao;
    }

    public void setDataConsolidacao(Date dataConsolidacao) {
        this.dataConsolidacao = dataConsolidacao;
    }

    public Date getDataLimite() {
        return dataLimite;
    }

    public void setDataLimite(Date dataLimite) {
        this.dataLimite = dataLimite;
    }

    public Date getDataDevolucao() {
        return dataDevolucao;
    }

    public void setDataDevolucao(Date dataDevolucao) {
        this.dataDevolucao = dataDevolucao;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public Integer getCodLogradouro() {
        return codLogradouro;
    }

    public void setCodLogradouro(Integer codLogradouro) {
        this.codLogradouro = codLogradouro;
    }

    public Integer getCodSituacao() {
        return codSituacao;
    }

    public void setCodSituacao(Integer codSituacao) {
        this.codSituacao = codSituacao;
    }

    public Integer getCodVila() {
        return codVila;
    }

    public void setCodVila(Integer codVila) {
        this.codVila = codVila;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Integer getCodLider() {
        return codLider;
    }

    public void setCodLider(Integer codLider) {
        this.codLider = codLider;
    }

    public Integer getCodResponsavel() {
        return codResponsavel;
    }

    public void setCodResponsavel(Integer codResponsavel) {
        this.codResponsavel = codResponsavel;
    }

    public Integer getCodigo() {
        return codigo;
    }

    public void setCodigo(Integer codigo) {
        this.codigo = codigo;
    }

    public Date getDataNascimento() {
        return dataNascimento;
    }

    public void setDataNascimento(Date dataNascimento) {
        this.dataNascimento = dataNascimento;
    }

    public Date getDataVisita() {
        return dataVisita;
    }

    public void setDataVisita(Date dataVisita) {
        this.dataVisita = dataVisita;
    }

    public Integer getCodCelulaEncaminhado() {
        return codCelulaEncaminhado;
    }

    public void setCodCelulaEncaminhado(Integer codCelulaEncaminhado) {
        this.codCelulaEncaminhado = codCelulaEncaminhado;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // A null key hashes to 0, consistent with equals treating two null keys as equal.
        hash += (codConsolidacao != null ? codConsolidacao.hashCode() : 0);
        return hash;
    }

    public Integer getCodEstadoCivil() {
        return codEstadoCivil;
    }

    public void setCodEstadoCivil(Integer codEstadoCivil) {
        this.codEstadoCivil = codEstadoCivil;
    }

    public Integer getCodCelula() {
        return codCelula;
    }

    public void setCodCelula(Integer codCelula) {
        this.codCelula = codCelula;
    }

    public String getLatlong() {
        return latlong;
    }

    public void setLatlong(String latlong) {
        this.latlong = latlong;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof Consolidacao)) {
            return false;
        }
        Consolidacao other = (Consolidacao) object;
        // Returns false when exactly one key is null, or when both are set but differ; two
        // instances with null keys fall through to true.
        if ((this.codConsolidacao == null && other.codConsolidacao != null) || (this.codConsolidacao != null && !this.codConsolidacao.equals(other.codConsolidacao))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Shows only the key, so codConsolidacao 12 renders as
        // entidades.Consolidacao[codConsolidacao=12].
        return "entidades.Consolidacao[codConsolidacao=" + codConsolidacao + "]";
    }

    /**
     * Builds a one-line summary by running one SQL query through DBSession.sqlGetOne and reading
     * the returned row as an Object array. The query selects this record by key and
     * left-outer-joins the logradouro, the vila, the bairro via the vila, the cidade via the
     * bairro, person rows for lider and responsavel, the situation, the marital status and the
     * referenced cell. An absent reference therefore yields a null name instead of dropping the
     * row. A PostgreSQL subquery gathers the telefones and joins them with a slash, so 1111 and
     * 2222 become 1111/2222.
     */
    public String getDados() {
        // Dates below print as day/month/four-digit year. Each date is checked first, so a null
        // prints the word null instead of being passed to format.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        // descriptive names of the referenced records, in the order of the select columns
        Object[] dados = (Object[]) DBSession.sqlGetOne("select lg.nome as logradouro, v.nome as vila, b.nome as bairro, cid.nome as cidade, l.nome as lider, r.nome as responsavel, s.nome as situacao, array_to_string(array(select telefone from icp.consolidacao_telefone where cod_consolidacao=c.cod_consolidacao ), '/') as telefones, ec.nome as estado_civil, cel.nome as celula from icp.consolidacao c left outer join icp.logradouro lg on (lg.cod_logradouro=c.cod_logradouro) left outer join icp.vila v on (v.cod_vila=c.cod_vila) left outer join filadelfia.bairro b on (b.cod_bairro=v.cod_bairro) left outer join filadelfia.cidade cid on (cid.cod_cidade=b.cod_cidade) left outer join filadelfia.pessoa l on (l.cod_pessoa=c.cod_lider) left outer join filadelfia.pessoa r on (r.cod_pessoa=c.cod_responsavel) left outer join icp.situacao_cons s on (s.cod_situacao_cons=c.cod_situacao_cons) left outer join filadelfia.estado_civil ec on (ec.cod_estado_civil=c.cod_estado_civil) left outer join icp.celula cel on (cel.cod_celula=c.cod_celula_encaminhado) where c.cod_consolidacao=" + codConsolidacao);
        // The indexes follow the select list: 0 logradouro, 1 vila, 2 bairro, 3 cidade, 4 lider, 5
        // responsavel, 6 situacao, 7 telefones, 8 estado_civil, 9 celula. Reordering the query
        // columns shifts these indexes. Null names and null fields are concatenated as the text
        // null. The address reads logradouro and endereco, then numero, complemento and cep, then
        // vila - bairro - cidade.
        return "Consolidação: "
                + "codConsolidacao=" + codConsolidacao + " numero="+codigo+" "
                + "dataVisita=" + ((dataVisita!=null)?dateFormat.format(dataVisita):"null") + " "
                + "nome=" + nome + " dataNascimento=" + ((dataNascimento!=null)?dateFormat.format(dataNascimento):"null") + " estadoCivil=" + dados[8] + " "
                + "endereco=" + dados[0] + " " + endereco + ", " + numero + ", " + complemento + ", " + cep + ", " + dados[1] + " - " + dados[2] + " - " + dados[3] + " "
                + "email=" + email + " lider=" + dados[4] + " responsavel=" + dados[5] + " "
                + "data=" + ((dataConsolidacao!=null)?dateFormat.format(dataConsolidacao):"null") + " "
                + "dataLimite=" + ((dataLimite!=null)?dateFormat.format(dataLimite):"null") + " "
                + "dataDevolucao=" + ((dataDevolucao!=null)?dateFormat.format(dataDevolucao):"null") + " "
                + "situacao=" + dados[6] + " celula=" + dados[9] + " "
                + "descricao=" + descricao + " telefones=" + dados[7];

    }

}
