/*
 * Sends HTML e-mail through Apache Commons Email and builds the HTML body for a consolidation
 * record. The two senders differ in the account they log in with and the system property that
 * supplies its password; only campaign mail gets a reply-to address. Host and port come from
 * system properties with built-in defaults. Address checking is syntactic only, through JavaMail's
 * InternetAddress. The sheet merges the entity's own fields with names from one joined SQL query
 * and phone numbers from a second query.
 */
package icp;

import entidades.Consolidacao;
import entidades.DBSession;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import org.apache.commons.mail.DefaultAuthenticator;
import org.apache.commons.mail.Email;
import org.apache.commons.mail.HtmlEmail;

public class QuasariaEmail {

    /**
     * Any failure while building or sending, such as an invalid address or an SMTP error,
     * propagates to the caller.
     */
    public static void send(String from, String fromName, String to, String subject, String msg) throws Exception{
        //Create the email message
        Email email = new HtmlEmail();

        //Set the SMTP server
        email.setHostName(System.getProperty("mail.smtp.host", "mail.mailhost.example"));
        // Integer.getInteger reads the mail.smtp.port system property and uses 587 when it is
        // absent or not a number.
        email.setSmtpPort(Integer.getInteger("mail.smtp.port", 587));
        // The login account is fixed in code; only its password is read from a system property.
        email.setAuthenticator(new DefaultAuthenticator("consolidacao@mailhost.example", System.getProperty("mail.smtp.consolidacao.password", "<SMTP_PASSWORD>")));
        // With TLS off, the session starts unencrypted on the configured port.
        email.setTLS(false);
        
        email.setFrom(from, fromName);

        //Set the subject
        email.setSubject(subject);

        //Set the message
        email.setMsg(msg);

        //Set destiny
        email.addTo(to);

        //Set encoding
        email.setCharset("UTF8");

        //send the message
        email.send();
    }

    public static void sendCampanha(String from, String fromName, String to, String subject, String msg) throws Exception{
        //Create the email message
        Email email = new HtmlEmail();

        //Set the SMTP server
        email.setHostName(System.getProperty("mail.smtp.host", "mail.mailhost.example"));
        email.setSmtpPort(Integer.getInteger("mail.smtp.port", 587));
        // Same setup as send, but with the campaign account and its own password property.
        email.setAuthenticator(new DefaultAuthenticator("campanha@mailhost.example", System.getProperty("mail.smtp.campanha.password", "<SMTP_PASSWORD>")));
        email.setTLS(false);

        email.setFrom(from, fromName);

        //Set the subject
        email.setSubject(subject);

        //Set the message
        email.setMsg(msg);

        //Set destiny
        email.addTo(to);

        //Add reply
        email.addReplyTo("faleconosco@mailhost.example", "Fale Conosco");
        
        //Set encoding
        email.setCharset("UTF8");

        //send the message
        email.send();
    }

    public static boolean isValidEmailAddress(String email){
       // Null is rejected up front; otherwise an AddressException from parsing or validation gives
       // false. Only the syntax is checked, not whether the mailbox exists.
       if (email == null) return false;
       boolean result = true;
       try {
          InternetAddress emailAddr = new InternetAddress(email);
          emailAddr.validate();
       } catch (AddressException ex) {
          result = false;
       }
       return result;
    }

    public static String criaHTMLConsolidacao(Consolidacao consolidacao){
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        // Columns come back in select order: 0 logradouro, 1 vila, 2 bairro, 3 cidade, 4
        // responsavel, 5 estado_civil. The first four come from inner joins; responsavel and
        // estado_civil come from outer joins and may be null.
        Object[] dados = (Object[]) DBSession.sqlGetOne("select l.nome as logradouro, v.nome as vila, b.nome as bairro, c.nome as cidade, " +
                                                        "r.nome as responsavel, ec.nome as estado_civil from icp.consolidacao cons " +
                                                        "join icp.logradouro l on (l.cod_logradouro=cons.cod_logradouro) " +
                                                        "join icp.vila v on (v.cod_vila=cons.cod_vila) " +
                                                        "join filadelfia.bairro b on (b.cod_bairro=v.cod_bairro) " +
                                                        "join filadelfia.cidade c on (c.cod_cidade=b.cod_cidade) " +
                                                        "left outer join filadelfia.pessoa r on (r.cod_pessoa=cons.cod_responsavel) " +
                                                        "left outer join filadelfia.estado_civil ec on (ec.cod_estado_civil=cons.cod_estado_civil) " +
                                                        "where cons.cod_consolidacao="+consolidacao.getCodConsolidacao());

        // A null responsavel prints as empty and a null birth date drops its whole line. A null
        // estado_civil is concatenated as the text null. The visit date has no null check and must
        // be set.
        String msg = "<html>" +
                     "<h1 style=\"font-family:arial;text-align:center;\"><b>Ficha de Consolidação ICP</b></h1><br/>" +
                     "<p style=\"font-family:arial;font-size:12px;\">" +
                     "<b>Número: </b>"+consolidacao.getCodigo()+"<br>" +
                     "<b>Data da Visita: </b>"+format.format(consolidacao.getDataVisita())+"<br>" +
                     "<b>Responsável: </b>"+(dados[4] != null ? dados[4] : "")+"<br>" +
                     "<b>Nome: </b>"+consolidacao.getNome()+"<br>" +
                     (consolidacao.getDataNascimento() != null ? 
                      "<b>Data de Nascimento: </b>"+format.format(consolidacao.getDataNascimento())+"<br>" : "") +
                     "<b>Estado Civil: </b>"+dados[5]+"<br>";
        
        msg += "<b>Endereço: </b>"+dados[0]+" "+consolidacao.getEndereco();
        // The house number appears only when positive: 120 adds , 120, while null or 0 adds
        // nothing.
        msg += (consolidacao.getNumero() != null && consolidacao.getNumero() > 0 ? ", "+consolidacao.getNumero() : "");
        // The complement is added only when it is non-null and non-empty.
        msg += consolidacao.getComplemento() != null && !consolidacao.getComplemento().isEmpty() ? ", "+consolidacao.getComplemento() : "";
        msg += "<br>";

        msg += "<b>Vila: </b>"+dados[1]+"<br>" +
               "<b>Bairro: </b>"+dados[2]+"<br>" +
               "<b>Cidade: </b>"+dados[3]+"<br>" +
               "<b>CEP: </b>"+consolidacao.getCep()+"<br>" +
               "<b>E-mail: </b>"+consolidacao.getEmail()+"<br>";

        msg += "<b>Telefone: </b>";
        int i = 0;
        ArrayList<String> telefones = (ArrayList)
                                      DBSession.sqlGet("select telefone from icp.consolidacao_telefone " +
                                                       "where cod_consolidacao="+consolidacao.getCodConsolidacao());
        // Numbers are joined with / and no trailing slash, since i is compared with the size after
        // incrementing. Two numbers a and b give a/b; an empty list leaves the label blank.
        for(String s : telefones){
            msg += s;
            if(++i != telefones.size())
                msg += "/";
        }
        
        msg += "<br>";

        // Both dates are formatted without null checks, so they must be set.
        msg += "<b>Data: </b>"+format.format(consolidacao.getDataConsolidacao())+" " +
               "<b>Entrega: </b>"+format.format(consolidacao.getDataLimite())+"<br><br>";
        
        // Line breaks become <br> so the text keeps its lines in HTML; descricao must be non-null.
        msg += "<b>Observações: </b><br/>"+consolidacao.getDescricao().replace("\n", "<br>");
        
        msg += "</p><html/>";

        return msg;
    }
}
