package icp;

import entidades.Etiqueta;

import java.awt.Frame;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.swing.JOptionPane;

/**
 * Builds the JRXML of a sheet of labels from the measures (cm) of an Etiqueta: one label per
 * detail band, etiquetaLinha columns filled row by row. The result goes to
 * JasperCompileManager.compileReport.
 */
public class CriaJRXML {

    /**
     * Postal labels. The rows come from the JRResultSetDataSource that Relatorio.etiquetas fills
     * with, so there is no query here.
     */
    public static InputStream criaEtiquetasJRXML(Frame parent, Etiqueta etiqueta) throws Exception {
        String campos = "<field name=\"nome\" class=\"java.lang.String\"/>\n"
                + "<field name=\"logradouro\" class=\"java.lang.String\"/>\n"
                + "<field name=\"endereco\" class=\"java.lang.String\"/>\n"
                + "<field name=\"numero\" class=\"java.lang.Integer\"/>\n"
                + "<field name=\"complemento\" class=\"java.lang.String\"/>\n"
                + "<field name=\"bairro\" class=\"java.lang.String\"/>\n"
                + "<field name=\"cidade\" class=\"java.lang.String\"/>\n"
                + "<field name=\"cep\" class=\"java.lang.String\"/>\n";
        // nome / logradouro endereco, numero - complemento / bairro / cep cidade
        String texto = "$F{nome} + \"\\n\" + "
                + "($F{logradouro} == null ? \"\" : $F{logradouro} + \" \") + ($F{endereco} == null ? \"\" : $F{endereco}) "
                + "+ ($F{numero} == null ? \"\" : \", \" + $F{numero}) "
                + "+ ($F{complemento} == null || $F{complemento}.isEmpty() ? \"\" : \" - \" + $F{complemento}) + \"\\n\" + "
                + "($F{bairro} == null ? \"\" : $F{bairro}) + \"\\n\" + "
                + "($F{cep} == null ? \"\" : $F{cep} + \" \") + ($F{cidade} == null ? \"\" : $F{cidade})";
        return criaJRXML(parent, etiqueta, "EtiquetasPostais", "", campos, texto, 10, "Top");
    }

    /**
     * Envelope labels with the name of each encontrista of cod_encontro, in the given font size.
     * cod_rede and cod_nacao filter by the célula of the inscription: null is any, -1 is none.
     * Filled with a data source of "nome" values instead, the query is not run (FormListaEtiqueta).
     */
    public static InputStream criaEtiquetasEncontroJRXML(Frame parent, int fonte, Etiqueta etiqueta) throws Exception {
        String query = "<parameter name=\"cod_encontro\" class=\"java.lang.Integer\"/>\n"
                + "<parameter name=\"cod_rede\" class=\"java.lang.Integer\"/>\n"
                + "<parameter name=\"cod_nacao\" class=\"java.lang.Integer\"/>\n"
                + "<queryString><![CDATA[select p.nome "
                + "from icp.pessoa_encontro pe "
                + "join filadelfia.pessoa p on (p.cod_pessoa=pe.cod_pessoa) "
                + "left outer join icp.celula_nacao_rede cnr on (cnr.cod_celula=pe.cod_celula) "
                + "where pe.cod_encontro=$P{cod_encontro} "
                + "and (cast($P{cod_rede} as integer) is null or (cast($P{cod_rede} as integer)=-1 and cnr.cod_rede is null) or cnr.cod_rede=$P{cod_rede}) "
                + "and (cast($P{cod_nacao} as integer) is null or (cast($P{cod_nacao} as integer)=-1 and cnr.cod_nacao is null) or cnr.cod_nacao=$P{cod_nacao}) "
                + "order by raw_text(p.nome)]]></queryString>\n";
        String campos = "<field name=\"nome\" class=\"java.lang.String\"/>\n";
        return criaJRXML(parent, etiqueta, "EtiquetasEncontro", query, campos, "$F{nome}", fonte, "Middle");
    }

    /**
     * The page layout both sheets share. pageWidth/Height = folha, margins = margemEsquerda and
     * margemSuperior, columnCount = etiquetaLinha of larguraEtiqueta spaced by espacoColuna; the
     * band is alturaEtiqueta plus espacoLinha below it. Shows an error and throws when the
     * measures are missing or the labels don't fit the sheet.
     */
    private static InputStream criaJRXML(Frame parent, Etiqueta etiqueta, String nome, String query, String campos,
            String texto, int fonte, String alinhamento) throws Exception {
        if (etiqueta == null || etiqueta.getLarguraFolha() == null || etiqueta.getAlturaFolha() == null
                || etiqueta.getLarguraEtiqueta() == null || etiqueta.getAlturaEtiqueta() == null
                || etiqueta.getEspacoColuna() == null || etiqueta.getEspacoLinha() == null
                || etiqueta.getMargemSuperior() == null || etiqueta.getMargemEsquerda() == null
                || etiqueta.getEtiquetaLinha() == null || etiqueta.getEtiquetaLinha() < 1) {
            return erro(parent, "A etiqueta selecionada não possui todas as medidas cadastradas.");
        }
        int colunas = etiqueta.getEtiquetaLinha();
        int largura = Configuracao.convertToPixel(etiqueta.getLarguraFolha(), 72);
        int altura = Configuracao.convertToPixel(etiqueta.getAlturaFolha(), 72);
        int esquerda = Configuracao.convertToPixel(etiqueta.getMargemEsquerda(), 72);
        int superior = Configuracao.convertToPixel(etiqueta.getMargemSuperior(), 72);
        int coluna = Configuracao.convertToPixel(etiqueta.getLarguraEtiqueta(), 72);
        int espacoColuna = Configuracao.convertToPixel(etiqueta.getEspacoColuna(), 72);
        int alturaEtiqueta = Configuracao.convertToPixel(etiqueta.getAlturaEtiqueta(), 72);
        int banda = alturaEtiqueta + Configuracao.convertToPixel(etiqueta.getEspacoLinha(), 72);
        int direita = largura - esquerda - colunas * coluna - (colunas - 1) * espacoColuna;
        if (coluna < 1 || alturaEtiqueta < 1 || direita < 0 || superior + alturaEtiqueta > altura) {
            return erro(parent, "As etiquetas não cabem na folha com as medidas cadastradas.");
        }
        // The last row of a page may leave out its espacoLinha.
        banda = Math.min(banda, altura - superior);

        String jrxml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<jasperReport xmlns=\"http://jasperreports.sourceforge.net/jasperreports\" "
                + "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "
                + "xsi:schemaLocation=\"http://jasperreports.sourceforge.net/jasperreports http://jasperreports.sourceforge.net/xsd/jasperreport.xsd\" "
                + "name=\"" + nome + "\" columnCount=\"" + colunas + "\" printOrder=\"Horizontal\" "
                + "pageWidth=\"" + largura + "\" pageHeight=\"" + altura + "\" "
                + "orientation=\"" + (largura > altura ? "Landscape" : "Portrait") + "\" "
                + "columnWidth=\"" + coluna + "\" columnSpacing=\"" + espacoColuna + "\" "
                + "leftMargin=\"" + esquerda + "\" rightMargin=\"" + direita + "\" "
                + "topMargin=\"" + superior + "\" bottomMargin=\"0\">\n"
                + query
                + campos
                + "<detail><band height=\"" + banda + "\" splitType=\"Prevent\">\n"
                + "<textField isBlankWhenNull=\"true\">\n"
                + "<reportElement x=\"0\" y=\"0\" width=\"" + coluna + "\" height=\"" + alturaEtiqueta + "\"/>\n"
                + "<box leftPadding=\"6\" rightPadding=\"6\" topPadding=\"6\" bottomPadding=\"6\"/>\n"
                + "<textElement verticalAlignment=\"" + alinhamento + "\"><font size=\"" + fonte + "\"/></textElement>\n"
                + "<textFieldExpression><![CDATA[" + texto + "]]></textFieldExpression>\n"
                + "</textField>\n"
                + "</band></detail>\n"
                + "</jasperReport>\n";
        return new ByteArrayInputStream(jrxml.getBytes(StandardCharsets.UTF_8));
    }

    private static InputStream erro(Frame parent, String mensagem) throws Exception {
        JOptionPane.showMessageDialog(parent, mensagem, "Erro", JOptionPane.ERROR_MESSAGE);
        throw new Exception(mensagem);
    }
}
