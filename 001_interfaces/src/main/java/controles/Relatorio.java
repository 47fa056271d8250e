/*
 * Opens report screens and renders JasperReports output inside a Swing desktop app. Some methods
 * only construct and show a report form for the given parent. The rest gather any input first (a
 * cell, a label layout, a label configuration form or a year) and return early on cancel, before a
 * database session exists. Next they open a Hibernate session and pass its JDBC connection as
 * REPORT_CONNECTION. They then fill either a precompiled .jasper from the classpath or a report
 * compiled from generated JRXML, and show the result in a modal dialog. The session is closed in
 * finally only after that dialog has been closed, and any exception is printed and shown in an
 * error box.
 */
package controles;

import entidades.Celula;
import entidades.DBSession;
import entidades.Etiqueta;
import entidades.HibernateUtil;

import icp.Configuracao;
import icp.CriaJRXML;

import interfaces.FormConfigurarEtiqueta;
import interfaces.FormRelatorioAbertura;
import interfaces.FormRelatorioArvore;
import interfaces.FormRelatorioConsolidacao;
import interfaces.FormRelatorioEncontristas;
import interfaces.FormRelatorioLideres;
import interfaces.FormRelatorioRanking;
import interfaces.FormRelatorioRankingConsolidacoes;
import interfaces.FormRelatorioReuniaoPorMinisterio;
import interfaces.FormRelatorioReunioesMensal;
import interfaces.FormRelatorioSemOferta;
import interfaces.FormRelatorioSemReuniao;

import java.awt.Frame;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JRResultSetDataSource;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.view.JasperViewer;

import org.hibernate.Session;

/**
 * Every method here is static except vizualizarGraficos, which needs an instance because it
 * resolves its report through getClass().getClassLoader() rather than the system class loader.
 */
public class Relatorio {

    /**
     * Only builds the form with the given parent and shows it; whether this call blocks until the
     * form closes depends on the form's own modality, not on this code.
     */
    public static void visualizarLideres(java.awt.Frame parent) {
        FormRelatorioLideres form = new FormRelatorioLideres(parent);
        form.setVisible(true);
    }

    public static void visualizarRanking(Frame parent) {
        FormRelatorioRanking form = new FormRelatorioRanking(parent);
        form.setVisible(true);
    }


    public static void visualizarReunioesMensal(Frame parent) {
        FormRelatorioReunioesMensal form = new FormRelatorioReunioesMensal(parent);
        form.setVisible(true);
    }
    public static void visualizarArvore(Frame parent) {
        FormRelatorioArvore form = new FormRelatorioArvore(parent);
        form.setVisible(true);
    }

    /*
     * vizualizarGraficos
     * Este método vizualiza o relatório de gráficos
     * recebe o pai
     * não possui retorno
     */
    public void vizualizarGraficos(Frame parent) {
        // Variaveis
        HashMap parameters; // Parâmetros do relatório
        Session s; // Sessão com banco de dados
        Connection c; // Conexão com banco de dados
        Celula celula;

        // Começo
        celula = (Celula)DBSession.getOne("from Celula where codCelula="+CadastroCelula.getCelula(parent));
        // The cell code from CadastroCelula.getCelula(parent) is placed directly into the HQL text
        // on the line above, and the lookup result decides whether there is anything to report.
        parameters = new HashMap();

        // Returning here happens before any session is opened, so the finally block below is never
        // entered and there is nothing to close.
        if (celula == null) {
            return;
        }
        // Pega a imagem da instituicao
        if (celula.getCodRede()!=null) {
            // Each image is fetched only when the cell carries the matching code; otherwise the
            // key is simply absent from the map and the report falls back to whatever its own
            // parameter definition supplies.
            parameters.put("rede_image", DBSession.sqlGetOne("select imagem from icp.rede where cod_rede="+celula.getCodRede()));
        }
        if (celula.getCodNacao()!=null) {
            parameters.put("nacao_image", DBSession.sqlGetOne("select imagem from icp.nacao where cod_nacao="+celula.getCodNacao()));
        }

        // cod_celula is the value the compiled report uses to restrict its data to the selected
        // cell.
        parameters.put("cod_celula", celula.getCodCelula());

        JasperPrint jasperPrint;
        JasperViewer jrViewer;

        s = null;
        c = null;
        try {
            // The session comes from the shared factory; its JDBC connection is handed to the
            // report so the report's queries run on it, which is why the session must stay open
            // until filling is done.
            s = HibernateUtil.getSessionFactory().openSession();
            c = s.connection();
            parameters.put("REPORT_CONNECTION", c);
            parameters.put("tema", Configuracao.getTema());
            
            // If the resource is not on the classpath, getResourceAsStream gives null and
            // fillReport fails; that lands in the catch below and shows the error box.
            jasperPrint = JasperFillManager.fillReport(getClass().getClassLoader().getResourceAsStream("relatorios/ReportGraficos.jasper"),parameters);

            // A fresh, never-shown JFrame acts as owner; the third argument makes the dialog
            // modal, so setVisible(true) below blocks until the user closes it.
            JDialog viewer = new JDialog(new JFrame(),"Gráficos",true);
            viewer.setLocationRelativeTo(null);
            // The second argument is the viewer's exit-on-close flag, but the viewer frame is
            // never made visible here; only its content pane is moved into the dialog, so the
            // dialog's own close governs the window.
            jrViewer = new JasperViewer(jasperPrint, true);
            jrViewer.setExtendedState(JFrame.MAXIMIZED_BOTH);
            jrViewer.toFront();
            // 0.8 opens the pages at 80% zoom.
            jrViewer.setZoomRatio((float) 0.8);
            // The dialog takes the parent's current size; the setLocation(0, 0) call below then
            // overrides the earlier centring and pins it to the top-left corner of the screen.
            viewer.setSize(parent.getSize());
            viewer.getContentPane().add(jrViewer.getContentPane());
            viewer.setLocation(0, 0);
            viewer.setVisible(true);
            // Runs only after the modal dialog has been closed; disposing the throwaway owner
            // frame also disposes the dialog it owns, and the viewer frame is released because
            // only its content pane was used.
            viewer.getOwner().dispose();
            jrViewer.dispose();
        }
       catch (Exception e ) {
           // Any failure in opening the session, filling or showing the report is printed to
           // standard output and shown to the user.
           System.out.println(e.getMessage());
           JOptionPane.showMessageDialog(parent, "Erro ao gerar o relatório: " + e.getMessage(), "Erro", JOptionPane.ERROR_MESSAGE);
           // Even with this return, the finally block still closes the session if it was opened.
           return;
       }
       finally {
           // Closing here covers success and failure alike; s stays null when openSession itself
           // threw, hence the check.
           if (s != null) {
               s.close();
           }
       }
    }

    /*
     * visualizarRankingAbertura
     * Este método visualiza o form de ranking de aberturas
     * recebe o pai
     * não possui retorno
     */
    public static void visualizarRankingAbertura(Frame parent) {
        FormRelatorioAbertura form = new FormRelatorioAbertura(parent);
        form.setVisible(true);
    }

    public static void visualizarConsolidacao(Frame parent) {
        FormRelatorioConsolidacao form = new FormRelatorioConsolidacao(parent);
        form.setVisible(true);
    }

    public static void vizualizarCelulasSemReuniao(Frame parent) {
        FormRelatorioSemReuniao form = new FormRelatorioSemReuniao(parent);
        form.setVisible(true);
    }

    public static void vizualizarCelulasSemOferta(Frame parent) {
        FormRelatorioSemOferta form = new FormRelatorioSemOferta(parent);
        form.setVisible(true);
    }

    /*
     * comprovanteEncontro
     * Este método preenche o comprovante de encontro
     * recebe o pai, o codigo do encontro e a pessoa
     * não possui retorno
     */
    public static void comprovanteEncontro (Frame parent, Integer codEncontro, Integer codPessoa) {
        // Unlike most reports here, no tema parameter is supplied; the report receives only the
        // meeting code, the person code and the connection.
        HashMap parameters = new HashMap();
        parameters.put("cod_encontro", codEncontro);
        parameters.put("cod_pessoa", codPessoa);
        JasperPrint jasperPrint; // Cria o relatório
        JasperViewer jrViewer; // Cria o visualizador interno

        // Criando a sessão com o banco de dados
        Session s = null;
        Connection c = null;
        try {
            s = HibernateUtil.getSessionFactory().openSession();
            c = s.connection();
            parameters.put("REPORT_CONNECTION", c);
            // Preenche o relatório
            jasperPrint = JasperFillManager.fillReport(ClassLoader.getSystemClassLoader().getResourceAsStream("relatorios/ReportComprovanteEncontro.jasper"),parameters);
            // Same viewer pattern as in vizualizarGraficos: modal dialog on a throwaway frame,
            // viewer content moved in, and both frames disposed once the dialog closes.
            JDialog viewer = new JDialog(new JFrame(),"Comprovante de Inscrição do Encontro",true);
            viewer.setLocationRelativeTo(null);
            jrViewer = new JasperViewer(jasperPrint, true);
            jrViewer.setExtendedState(JFrame.MAXIMIZED_BOTH);
            jrViewer.toFront();
            jrViewer.setZoomRatio((float) 0.8);
            viewer.setSize(parent.getSize());
            viewer.getContentPane().add(jrViewer.getContentPane());
            viewer.setLocation(0, 0);
            viewer.setVisible(true);
            viewer.getOwner().dispose();
            jrViewer.dispose();
        }
        catch (Exception e ) {
            System.out.println(e.getMessage());
            JOptionPane.showMessageDialog(parent, "Erro ao gerar o relatório: " + e.getMessage(), "Erro", JOptionPane.ERROR_MESSAGE);
        }
        finally {
            if (s != null) {
                s.close();
            }
        }
    }

    /*
     * visualizarEncontristas
     * Este método vizualiza o menu de encontristas
     * recebe o pai, o codigo do encontro e booleano para saber se é apenas participantes
     * não possui retorno
     */
    public static void visualizarEncontristas(Frame parent, Integer codEncontro, Boolean participantes){
        FormRelatorioEncontristas form = new FormRelatorioEncontristas(parent,codEncontro, participantes);
        form.setVisible(true);
    }

    /*
     * visualizarEncontristasFinanceiro
     * Este método vizualiza o relatório financeiro de encontristas
     * recebe o pai e o codigo do encontro
     * não possui retorno
     */
    public static void visualizarEncontristasFinanceiro(Frame parent, Integer codEncontro) {
        // Both codes are passed through unchecked; a null codEncontro goes into the map as null
        // and the report decides what that yields.
        HashMap parameters = new HashMap();
        parameters.put("cod_encontro", codEncontro);
        parameters.put("tema", Configuracao.getTema());
        JasperPrint jasperPrint;
        JasperViewer jrViewer;

        Session s = null;
        Connection c = null;
        try {
            s = HibernateUtil.getSessionFactory().openSession();
            c = s.connection();
            parameters.put("REPORT_CONNECTION", c);
            // Preenche o relatório
            jasperPrint = JasperFillManager.fillReport(ClassLoader.getSystemClassLoader().getResourceAsStream("relatorios/ReportEncontristasFinanceiro.jasper"),parameters);
            JDialog viewer = new JDialog(new JFrame(),"Relatório Financeiro de Encontristas",true);
            viewer.setLocationRelativeTo(null);
            jrViewer = new JasperViewer(jasperPrint, true);
            jrViewer.setExtendedState(JFrame.MAXIMIZED_BOTH);
            jrViewer.toFront();
            jrViewer.setZoomRatio((float) 0.8);
            viewer.setSize(parent.getSize());
            viewer.getContentPane().add(jrViewer.getContentPane());
            viewer.setLocation(0, 0);
            viewer.setVisible(true);
            viewer.getOwner().dispose();
            jrViewer.dispose();
        }
        catch (Exception e ) {
            System.out.println(e.getMessage());
            JOptionPane.showMessageDialog(parent, "Erro ao gerar o relatório: " + e.getMessage(), "Erro", JOptionPane.ERROR_MESSAGE);
        }
        finally {
            if (s != null) {
                s.close();
            }
        }
    }

    /*
     * relatorioEncontroMensal
     * Este método vizualiza o relatorio de encontros mensal
     * recebe o pai e o mes e ano
     * não possui retorno
     */
    public static void relatorioEncontroMensal(Frame parent, Integer mes, Integer ano) {
        // mes and ano are not validated here; the caller is responsible for giving values the
        // report's query accepts.
        HashMap parameters = new HashMap();
        parameters.put("mes", mes);
        parameters.put("ano", ano);
        parameters.put("tema", Configuracao.getTema());
        JasperPrint jasperPrint;
        JasperViewer jrViewer;

        Session s = null;
        Connection c = null;
        try {
            s = HibernateUtil.getSessionFactory().openSession();
            c = s.connection();
            parameters.put("REPORT_CONNECTION", c);
            // Preenche o relatório
            jasperPrint = JasperFillManager.fillReport(ClassLoader.getSystemClassLoader().getResourceAsStream("relatorios/ReportEncontrosMensal.jasper"),parameters);

            JDialog viewer = new JDialog(new JFrame(),"Relatório de Encontros Mensal",true);
            viewer.setLocationRelativeTo(null);
            jrViewer = new JasperViewer(jasperPrint, true);
            jrViewer.setExtendedState(JFrame.MAXIMIZED_BOTH);
            jrViewer.toFront();
            jrViewer.setZoomRatio((float) 0.8);
            viewer.setSize(parent.getSize());
            viewer.getContentPane().add(jrViewer.getContentPane());
            viewer.setLocation(0, 0);
            viewer.setVisible(true);
            viewer.getOwner().dispose();
            jrViewer.dispose();
        }
        catch (Exception e ) {
            System.out.println(e.getMessage());
            JOptionPane.showMessageDialog(parent, "Erro ao gerar o relatório: " + e.getMessage(), "Erro", JOptionPane.ERROR_MESSAGE);
        }
        finally {
            if (s != null) {
                s.close();
            }
        }
    }

    /*
     * relatorioEncontroAnual
     * Este método vizualiza o relatorio de encontros anual
     * recebe o pai e o ano
     * não possui retorno
     */
    public static void relatorioEncontroAnual(Frame parent, Integer ano) {
        // Only the year and theme drive this report; the report file itself does the per-year
        // grouping.
        HashMap parameters = new HashMap();
        parameters.put("ano", ano);
        parameters.put("tema", Configuracao.getTema());
        JasperPrint jasperPrint;
        JasperViewer jrViewer;

        Session s = null;
        Connection c = null;
        try {
            s = HibernateUtil.getSessionFactory().openSession();
            c = s.connection();
            parameters.put("REPORT_CONNECTION", c);
            // Preenche o relatório
            jasperPrint = JasperFillManager.fillReport(ClassLoader.getSystemClassLoader().getResourceAsStream("relatorios/ReportEncontrosAnual.jasper"),parameters);

            JDialog viewer = new JDialog(new JFrame(),"Relatório de Encontros Anual",true);
            viewer.setLocationRelativeTo(null);
            jrViewer = new JasperViewer(jasperPrint, true);
            jrViewer.setExtendedState(JFrame.MAXIMIZED_BOTH);
            jrViewer.toFront();
            jrViewer.setZoomRatio((float) 0.8);
            viewer.setSize(parent.getSize());
            viewer.getContentPane().add(jrViewer.getContentPane());
            viewer.setLocation(0, 0);
            viewer.setVisible(true);
            viewer.getOwner().dispose();
            jrViewer.dispose();
        }
        catch (Exception e ) {
            System.out.println(e.getMessage());
            JOptionPane.showMessageDialog(parent, "Erro ao gerar o relatório: " + e.getMessage(), "Erro", JOptionPane.ERROR_MESSAGE);
        }
        finally {
            if (s != null) {
                s.close();
            }
        }
    }

    /*
     * etiquetas
     * Este método gera as etiquetas para envio postal
     * recebe o pai e a string de nomes separados por vírgula
     * não possui retorno
     */
    public static void etiquetas(Frame parent, String nomes) {
        // Unlike the precompiled reports, this one compiles a layout generated at runtime and
        // feeds it rows from its own query.
        JRResultSetDataSource jrRS;
        JasperReport jr;
        HashMap parameters = new HashMap();
        JasperPrint jasperPrint;
        JasperViewer jrViewer;
        ResultSet rs;
        PreparedStatement stm;
        String sql;

        Session s = null;
        Connection c = null;

        // Pega a etiqueta
        Etiqueta etiqueta = CadastroEtiqueta.selecionar(parent);

        // No label chosen means nothing to print, and returning before the session opens leaves
        // nothing to clean up.
        if (etiqueta==null) {
            return;
        }

        // The where clause wraps the person's name in a one-element array and tests that it is
        // contained in the array made by splitting the parameter on commas, so a row matches only
        // when its name equals one of the pieces exactly: for "X,Y" a person named X matches,
        // while one named "X Z" does not. A space after a comma stays part of the piece, so "X, Y"
        // yields " Y" and never matches Y. The inner joins also drop anyone lacking a street type,
        // vila, bairro or cidade.
        sql="select p.nome, l.nome as logradouro, p.logradouro as endereco, p.numero, " +
            "p.complemento, b.nome as bairro, c.nome as cidade, p.cep " +
            "from filadelfia.pessoa p " +
            "inner join icp.logradouro l on (l.cod_logradouro=p.cod_logradouro) " +
            "inner join icp.vila v on (v.cod_vila=p.cod_vila) " +
            "inner join filadelfia.bairro b on (b.cod_bairro=v.cod_bairro) " +
            "inner join filadelfia.cidade c on (c.cod_cidade=b.cod_cidade) " +
            "where array(select cast(p.nome as text))<@string_to_array(?,',') "+
            "order by raw_text(p.nome)";

        try {
            s = HibernateUtil.getSessionFactory().openSession();
            c = s.connection();
            parameters.put("REPORT_CONNECTION", c);
           
            jr = null;
            // CriaJRXML builds the JRXML from the chosen label layout, and it is compiled on every
            // call rather than loaded from a .jasper file.
            jr = JasperCompileManager.compileReport(CriaJRXML.criaEtiquetasJRXML(parent, etiqueta));
            stm = c.prepareStatement(sql);
            // The whole comma-separated string is bound as one parameter; the splitting happens in
            // the database, not in Java.
            stm.setString(1, nomes);
            rs = stm.executeQuery();
            // The result set becomes the report's data source, so rows come from this query in its
            // order and not from any query inside the generated layout.
            jrRS = new JRResultSetDataSource(rs);
            jasperPrint = JasperFillManager.fillReport(jr, parameters, jrRS);

            JDialog viewer = new JDialog(new JFrame(),"Etiquetas para Envio Postal",true);
            viewer.setLocationRelativeTo(null);
            jrViewer = new JasperViewer(jasperPrint, true);
            jrViewer.setExtendedState(JFrame.MAXIMIZED_BOTH);
            jrViewer.toFront();
            jrViewer.setZoomRatio((float) 0.8);
            viewer.setSize(parent.getSize());
            viewer.getContentPane().add(jrViewer.getContentPane());
            viewer.setLocation(0, 0);
            viewer.setVisible(true);
            viewer.getOwner().dispose();
            jrViewer.dispose();

        }
        catch (Exception e ) {
            System.out.println(e.getMessage());
            JOptionPane.showMessageDialog(parent, "Erro ao gerar as etiquetas: " + e.getMessage(), "Erro", JOptionPane.ERROR_MESSAGE);
            // As in vizualizarGraficos, the finally block still closes the session after this
            // return.
            return;
        }
        finally {
            if (s != null) {
                s.close();
            }
        }
    }

    /*
     * etiquetasEncontro
     * Este método gera as etiquetas para envelopes do encontro
     * recebe o pai e o codigo do encontro
     * não possui retorno
     */
    public static void etiquetasEncontro(Frame parent, Integer codEncontro) {
        HashMap parameters = new HashMap();
        Integer fontSize = null;
        Etiqueta etiqueta=null;
        Integer codRede = null;
        Integer codNacao = null;

        FormConfigurarEtiqueta form;
        form = new FormConfigurarEtiqueta(parent);
        // Reading the form's results right after setVisible only makes sense once the form has
        // closed, so this relies on the configuration form blocking until the user confirms or
        // cancels.
        form.setVisible(true);

        // A false modal result is treated as cancel, and the method leaves before opening a
        // session.
        if (!form.getModalResult()) {
            return;
        }

        // The font is unboxed with intValue() when the layout is generated below; a null here
        // would throw inside the try and be reported through the error box.
        fontSize = form.getFonte();
        etiqueta = form.getEtiqueta();
        codRede = form.getRede();
        codNacao = form.getNacao();

        Session s = null;
        Connection c = null;
        try {
            s = HibernateUtil.getSessionFactory().openSession();
            c = s.connection();
            parameters.put("REPORT_CONNECTION", c);
            parameters.put("cod_encontro", codEncontro);
            // Rede and nação codes may be null and are passed as they are, leaving it to the
            // report how a missing value filters the envelopes.
            parameters.put("cod_rede", codRede);
            parameters.put("cod_nacao", codNacao);
           
            JasperReport jr;
            jr = null;
            jr = JasperCompileManager.compileReport(CriaJRXML.criaEtiquetasEncontroJRXML(parent, fontSize.intValue(), etiqueta));
            // No data source is passed, so the compiled layout must carry its own query, which
            // runs on REPORT_CONNECTION with the parameters above.
            JasperPrint jasperPrint = JasperFillManager.fillReport(jr, parameters);

            JDialog viewer = new JDialog(new JFrame(),"Etiquetas para Encontro",true);
            viewer.setLocationRelativeTo(null);
            JasperViewer jrViewer = new JasperViewer(jasperPrint, true);
            jrViewer.setExtendedState(JFrame.MAXIMIZED_BOTH);
            jrViewer.toFront();
            jrViewer.setZoomRatio((float) 0.8);
            viewer.setSize(parent.getSize());
            viewer.getContentPane().add(jrViewer.getContentPane());
            viewer.setLocation(0, 0);
            viewer.setVisible(true);
            viewer.getOwner().dispose();
            jrViewer.dispose();
        }
        catch (Exception e ) {
            System.out.println(e.getMessage());
            JOptionPane.showMessageDialog(parent, "Erro ao gerar as etiquetas: " + e.getMessage(), "Erro", JOptionPane.ERROR_MESSAGE);
        }
        finally {
            if (s != null) {
                s.close();
            }
        }
    }

    /*
     * relatorioControleGeral
     * Este método pede o ano e vizualiza o relatório de controle geral
     * recebe o pai
     * não possui retorno
     */
    public static void relatorioControleGeral(Frame parent){
        HashMap parameters = new HashMap();
        String inputString = null;
        Integer ano = null;

        // The dialog has no parent component and is prefilled with the current year from a new
        // GregorianCalendar; cancelling returns null.
        inputString = JOptionPane.showInputDialog("Digite o ano do Relatório de Controle Geral:", new GregorianCalendar().get(Calendar.YEAR));

        if (inputString == null) {
            return;
        }
        
        try {
            // parseInt accepts only an optional sign and digits, so an empty entry, letters or
            // surrounding spaces such as " 12" throw and lead to the error box without touching
            // the database.
            ano = Integer.parseInt(inputString);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(parent, "Erro no ano digitado.","Erro", JOptionPane.ERROR_MESSAGE);
            return;
        }

        JasperPrint jasperPrint;
        JasperViewer jrViewer;

        Session s = null;
        Connection c = null;
        try {
            s = HibernateUtil.getSessionFactory().openSession();
            c = s.connection();
            parameters.put("REPORT_CONNECTION", c);
            // The parsed year and the configured theme are the only inputs; the report itself
            // decides the range it covers.
            parameters.put("ano", ano);
            parameters.put("tema", Configuracao.getTema());

            // Preenche o relatório
            jasperPrint = JasperFillManager.fillReport(ClassLoader.getSystemClassLoader().getResourceAsStream("relatorios/ReportControleGeral.jasper"),parameters);
            JDialog viewer = new JDialog(new JFrame(),"Controle Geral",true);
            viewer.setLocationRelativeTo(null);
            jrViewer = new JasperViewer(jasperPrint, true);
            jrViewer.setExtendedState(JFrame.MAXIMIZED_BOTH);
            jrViewer.toFront();
            jrViewer.setZoomRatio((float) 0.8);
            viewer.setSize(parent.getSize());
            viewer.getContentPane().add(jrViewer.getContentPane());
            viewer.setLocation(0, 0);
            viewer.setVisible(true);
            viewer.getOwner().dispose();
            jrViewer.dispose();
        }
        catch (Exception e ) {
            System.out.println(e.getMessage());
            JOptionPane.showMessageDialog(parent, "Erro ao gerar o relatório: " + e.getMessage(), "Erro", JOptionPane.ERROR_MESSAGE);
        }
        finally {
            if (s != null) {
                s.close();
            }
        }
    }

    /*
     * visualizarReunioesMinisterio
     * Este método vizualiza o menu para fazer o relatório de reuniões por ministério
     * recebe o pai
     * não possui retorno
     */
    public static void visualizarReunioesMinisterio(Frame parent) {
        // Only shows the filter form; any report generation for meetings per ministry is driven
        // from that form.
        FormRelatorioReuniaoPorMinisterio form = new FormRelatorioReuniaoPorMinisterio(parent);
        form.setVisible(true);
    }

    /**
     * Same pattern as the other form launchers: construct with the parent frame and show.
     */
    public static void visualizarRankingConsolidacoes(Frame parent) {
        FormRelatorioRankingConsolidacoes form = new FormRelatorioRankingConsolidacoes(parent);
        form.setVisible(true);
    }
}
