package support;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

/** GreenMail as the SMTP server of icp.QuasariaEmail, on a free loopback port. */
public final class Mail
{
    private Mail()
    {
    }

    /** Starts it and points the mail.smtp.host/port properties at it; the caller stops it. */
    public static GreenMail start()
    {
        GreenMail mail = new GreenMail(ServerSetupTest.SMTP.dynamicPort())
                .withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
        mail.start();
        System.setProperty("mail.smtp.host", "127.0.0.1");
        System.setProperty("mail.smtp.port", String.valueOf(mail.getSmtp().getPort()));
        return mail;
    }
}
