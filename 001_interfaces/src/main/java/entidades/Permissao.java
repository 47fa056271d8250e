/*
 * Maps the permissao table: a database-generated integer key, an optional nome of up to 64
 * characters and a long list of nullable Boolean columns, each with a plain getter and setter.
 * Nothing in the class combines or checks the flags, so callers read them one by one. Equality and
 * hashing use only codPermissao. toString yields the nome rather than a key description.
 */
package entidades;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "permissao", catalog = "quasaria", schema = "icp")
public class Permissao implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * GenerationType.IDENTITY leaves the value to the database's identity column. On a new
     * instance codPermissao therefore stays null until the provider inserts the row and reads the
     * generated value back.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "cod_permissao", nullable = false)
    private Integer codPermissao;
    /**
     * The length of 64 only shapes the column definition; nothing in this class checks the length
     * of a name passed to setNome.
     */
    @Column(name = "nome", length = 64)
    private String nome;
    /**
     * Every flag below is a Boolean wrapper over a column without nullable=false, so each can hold
     * true, false or null. A freshly constructed Permissao has every flag null.
     */
    @Column(name = "relatorio_lideres")
    private Boolean relatorioLideres;
    @Column(name = "ranking")
    private Boolean ranking;
    @Column(name = "relatorio_reunioes")
    private Boolean relatorioReunioes;
    /**
     * cadastro_rede and remocao_rede are separate columns, so holding one flag implies nothing
     * about the other.
     */
    @Column(name = "cadastro_rede")
    private Boolean cadastroRede;
    @Column(name = "remocao_rede")
    private Boolean remocaoRede;
    @Column(name = "cadastro_nacao")
    private Boolean cadastroNacao;
    @Column(name = "remocao_nacao")
    private Boolean remocaoNacao;
    @Column(name = "cadastro_celula")
    private Boolean cadastroCelula;
    @Column(name = "remocao_celula")
    private Boolean remocaoCelula;
    @Column(name = "relatorio_abertura_celula")
    private Boolean relatorioAberturaCelula;
    @Column(name = "cadastro_usuario")
    private Boolean cadastroUsuario;
    @Column(name = "remocao_usuario")
    private Boolean remocaoUsuario;
    @Column(name="editar_tema")
    private Boolean editarTema;
    
    
    @Column(name = "cadastro_membro")
    private Boolean cadastroMembro;
    @Column(name = "remocao_membro")
    private Boolean remocaoMembro;
    @Column(name = "cadastro_reuniao")
    private Boolean cadastroReuniao;
    @Column(name = "cadastro_consolidacao")
    private Boolean cadastroConsolidacao;
    
    /**
     * The ranking, relatorio and cadastro flags from here on are independent columns too. Each
     * setter assigns only its own field, so granting one never sets another.
     */
    @Column(name = "ranking_abertura")
    private Boolean rankingAbertura;
    @Column(name = "cadastro_vila")
    private Boolean cadastroVila;
    @Column(name = "graficos")
    private Boolean graficos;
    @Column(name="relatorio_arvore")
    private Boolean relatorioArvore;
    @Column(name = "resumo_geral")
    private Boolean resumoGeral;
    @Column(name = "relatorio_consolidacao")
    private Boolean relatorioConsolidacao;
    @Column(name = "relatorio_sem_reuniao")
    private Boolean relatorioSemReuniao;
    /**
     * Encontro has separate cadastro, remocao and relatorio flags, and each can be set without the
     * others.
     */
    @Column(name="cadastro_encontro")
    private Boolean cadastroEncontro;
    @Column(name="remocao_encontro")
    private Boolean remocaoEncontro;
    @Column(name="relatorio_encontro")
    private Boolean relatorioEncontro;
    @Column(name="campanha")
    private Boolean campanha;
    @Column(name="relatorio_ministerio")
    private Boolean relatorioMinisterio;
    @Column(name="cadastro_nao_membro")
    private Boolean cadastroNaoMembro;
    @Column(name="ranking_consolidacoes")
    private Boolean rankingConsolidacoes;
    /**
     * This is the last mapped flag. Adding a column means declaring another annotated Boolean
     * field with its own getter and setter, since equals, hashCode and toString never enumerate
     * the flags.
     */
    @Column(name="relatorio_aluno")
    private Boolean relatorioAluno;

    /**
     * No-argument constructor used by JPA to instantiate rows. It leaves the key, the name and
     * every flag null.
     */
    public Permissao() {
    }

    /**
     * Sets only the key; the name and all flags stay null.
     */
    public Permissao(Integer codPermissao) {
        this.codPermissao = codPermissao;
    }

    public Integer getCodPermissao() {
        return codPermissao;
    }

    /**
     * equals and hashCode read codPermissao directly, so after this call the instance compares and
     * hashes by the new value.
     */
    public void setCodPermissao(Integer codPermissao) {
        this.codPermissao = codPermissao;
    }

    public String getNome() {
        return nome;
    }

    /**
     * This also changes what toString returns, because toString gives nome directly.
     */
    public void setNome(String nome) {
        this.nome = nome;
    }

    /**
     * Returns the wrapper as stored. Writing if (permissao.getRelatorioLideres()) unboxes it and
     * throws NullPointerException when the column held null, whereas Boolean.TRUE.equals(...)
     * treats null as not granted.
     */
    public Boolean getRelatorioLideres() {
        return relatorioLideres;
    }

    public void setRelatorioLideres(Boolean relatorioLideres) {
        this.relatorioLideres = relatorioLideres;
    }

    public Boolean getRanking() {
        return ranking;
    }

    public void setRanking(Boolean ranking) {
        this.ranking = ranking;
    }

    public Boolean getRelatorioReunioes() {
        return relatorioReunioes;
    }

    public void setRelatorioReunioes(Boolean relatorioReunioes) {
        this.relatorioReunioes = relatorioReunioes;
    }

    public Boolean getCadastroRede() {
        return cadastroRede;
    }

    public void setCadastroRede(Boolean cadastroRede) {
        this.cadastroRede = cadastroRede;
    }

    public Boolean getRemocaoRede() {
        return remocaoRede;
    }

    public void setRemocaoRede(Boolean remocaoRede) {
        this.remocaoRede = remocaoRede;
    }

    public Boolean getCadastroNacao() {
        return cadastroNacao;
    }

    public void setCadastroNacao(Boolean cadastroNacao) {
        this.cadastroNacao = cadastroNacao;
    }

    public Boolean getRemocaoNacao() {
        return remocaoNacao;
    }

    public void setRemocaoNacao(Boolean remocaoNacao) {
        this.remocaoNacao = remocaoNacao;
    }

    public Boolean getCadastroCelula() {
        return cadastroCelula;
    }

    public void setCadastroCelula(Boolean cadastroCelula) {
        this.cadastroCelula = cadastroCelula;
    }

    public Boolean getRemocaoCelula() {
        return remocaoCelula;
    }

    public void setRemocaoCelula(Boolean remocaoCelula) {
        this.remocaoCelula = remocaoCelula;
    }

    public Boolean getRelatorioAberturaCelula() {
        return relatorioAberturaCelula;
    }

    public void setRelatorioAberturaCelula(Boolean relatorioAberturaCelula) {
        this.relatorioAberturaCelula = relatorioAberturaCelula;
    }

    public Boolean getCadastroUsuario() {
        return cadastroUsuario;
    }

    public void setCadastroUsuario(Boolean cadastroUsuario) {
        this.cadastroUsuario = cadastroUsuario;
    }

    public Boolean getRemocaoUsuario() {
        return remocaoUsuario;
    }

    public void setRemocaoUsuario(Boolean remocaoUsuario) {
        this.remocaoUsuario = remocaoUsuario;
    }
    
    /**
     * The getter and setter for editarTema are split by the graficos pair; the setter comes just
     * after it.
     */
    public Boolean getEditarTema() {
        return editarTema;
    }

    public Boolean getGraficos() {
        return graficos;
    }

    public void setGraficos(Boolean graficos) {
        this.graficos = graficos;
    }

    public void setEditarTema(Boolean editarTema) {
        this.editarTema = editarTema;
    }
    
    public Boolean getCadastroMembro() {
        return cadastroMembro;
    }

    public void setCadastroMembro(Boolean cadastroMembro) {
        this.cadastroMembro = cadastroMembro;
    }

    public Boolean getRemocaoMembro() {
        return remocaoMembro;
    }

    public void setRemocaoMembro(Boolean remocaoMembro) {
        this.remocaoMembro = remocaoMembro;
    }

    public Boolean getCadastroReuniao() {
        return cadastroReuniao;
    }

    public void setCadastroReuniao(Boolean cadastroReuniao) {
        this.cadastroReuniao = cadastroReuniao;
    }

    public Boolean getCadastroConsolidacao() {
        return cadastroConsolidacao;
    }

    public void setCadastroConsolidacao(Boolean cadastroConsolidacao) {
        this.cadastroConsolidacao = cadastroConsolidacao;
    }

    public Boolean getRankingAbertura() {
        return rankingAbertura;
    }

    public void setRankingAbertura(Boolean rankingAbertura) {
        this.rankingAbertura = rankingAbertura;
    }

    public Boolean getCadastroVila() {
        return cadastroVila;
    }

    public void setCadastroVila(Boolean cadastroVila) {
        this.cadastroVila = cadastroVila;
    }

    public Boolean getRelatorioArvore() {
        return relatorioArvore;
    }

    public void setRelatorioArvore(Boolean relatorioArvore) {
        this.relatorioArvore = relatorioArvore;
    }

    public Boolean getResumoGeral() {
        return resumoGeral;
    }

    public void setResumoGeral(Boolean resumoGeral) {
        this.resumoGeral = resumoGeral;
    }

    public Boolean getRelatorioConsolidacao() {
        return relatorioConsolidacao;
    }

    public void setRelatorioConsolidacao(Boolean relatorioConsolidacao) {
        this.relatorioConsolidacao = relatorioConsolidacao;
    }

    public Boolean getRelatorioSemReuniao() {
        return relatorioSemReuniao;
    }

    /**
     * The parameter name differs from the field, but the value is stored in relatorioSemReuniao,
     * which is what getRelatorioSemReuniao returns.
     */
    public void setRelatorioSemReuniao(Boolean relatorioSemRelatorio) {
        this.relatorioSemReuniao = relatorioSemRelatorio;
    }

    public Boolean getCadastroEncontro() {
        return cadastroEncontro;
    }

    public void setCadastroEncontro(Boolean cadastroEncontro) {
        this.cadastroEncontro = cadastroEncontro;
    }

    public Boolean getRemocaoEncontro() {
        return remocaoEncontro;
    }

    public void setRemocaoEncontro(Boolean remocaoEncontro) {
        this.remocaoEncontro = remocaoEncontro;
    }

    public Boolean getCampanha() {
        return campanha;
    }

    public void setCampanha(Boolean campanha) {
        this.campanha = campanha;
    }

    public Boolean getRelatorioEncontro() {
        return relatorioEncontro;
    }

    public void setRelatorioEncontro(Boolean relatorioEncontro) {
        this.relatorioEncontro = relatorioEncontro;
    }

    public Boolean getRelatorioMinisterio() {
        return relatorioMinisterio;
    }

    public void setRelatorioMinisterio(Boolean relatorioMinisterio) {
        this.relatorioMinisterio = relatorioMinisterio;
    }

    public Boolean getCadastroNaoMembro() {
        return cadastroNaoMembro;
    }

    public void setCadastroNaoMembro(Boolean cadastroNaoMembro) {
        this.cadastroNaoMembro = cadastroNaoMembro;
    }

    public Boolean getRankingConsolidacoes() {
        return rankingConsolidacoes;
    }

    public void setRankingConsolidacoes(Boolean rankingConsolidacoes) {
        this.rankingConsolidacoes = rankingConsolidacoes;
    }

    public Boolean getRelatorioAluno() {
        return relatorioAluno;
    }

    public void setRelatorioAluno(Boolean relatorioAluno) {
        this.relatorioAluno = relatorioAluno;
    }
    

    /**
     * An Integer's hash is its int value, so permission 42 hashes to 42, and an unsaved instance
     * with a null key hashes to 0.
     */
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (codPermissao != null ? codPermissao.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        
        // instanceof also rejects null, so equals(null) returns false without a separate check.
        // Subclasses of Permissao pass this test as well.
        if (!(object instanceof Permissao)) {
            return false;
        }
        Permissao other = (Permissao) object;
        // A null key equals only another null key, so two instances that both lack a key compare
        // equal. Otherwise Integer.equals compares the values.
        if ((this.codPermissao == null && other.codPermissao != null) || (this.codPermissao != null && !this.codPermissao.equals(other.codPermissao))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Returns the stored name as the text form, or null while nome is unset. Ministerio,
        // Oferta and PessoaEncontro print their key instead.
        return this.nome;
    }
    
}
