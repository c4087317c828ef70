package nl.solvotra.wisensys.sensorgraph.alert.email;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import nl.solvotra.wisensys.sensorgraph.SensorGraph;
import nl.solvotra.wisensys.sensorgraph.SensorGraphFlags;
import nl.solvotra.wisensys.sensorgraph.Settings;
import nl.solvotra.wisensys.sensorgraph.TestProgram;

/**
 * Settings > E-mail > send test e-mail, to an SMTP server on 127.0.0.1 that takes a login.
 */
class EmailSenderTest {

    @Test
    void testEmailReachesTheServerWithItsSubjectAndBody() throws Exception {
        GreenMail server = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        server.start();
        // A login made for this run; the settings hold its password encrypted, as the settings
        // dialog stores it.
        String password = UUID.randomUUID().toString();
        server.setUser("sender@example.org", "alerts", password);
        TestProgram.set("applicationSettings", new Settings());
        try {
            Settings settings = SensorGraph.getApplicationSettings();
            settings.setStringProp(Settings.Application.EMAIL, "sender@example.org");
            settings.setStringProp(Settings.Application.EMAILSERVER, "127.0.0.1");
            settings.setStringProp(Settings.Application.EMAILPORT, String.valueOf(server.getSmtp().getPort()));
            settings.setIntProp(Settings.Application.EMAILSECURITY, EmailSecurity.NONE.security);
            settings.setBooleanProp(Settings.Application.SMTPNEEDSAUTH, true);
            settings.setStringProp(Settings.Application.SMTPUSER, "alerts");
            settings.setStringProp(Settings.Application.SMTPPASSWORD, EmailSender.encryptPassword(password));

            // What the test button sends
            String text = SensorGraphFlags.BRANDING.title + " " + SensorGraphFlags.SOFTWARE_VERSION;
            assertTrue(EmailSender.sendAndWait("user@example.org", text, text, false));

            MimeMessage[] received = server.getReceivedMessages();
            assertEquals(1, received.length);
            assertEquals(text, received[0].getSubject());
            assertEquals(text, ((MimeMultipart) received[0].getContent()).getBodyPart(0).getContent());

            // The server turns a wrong password away, so the login above was used.
            settings.setStringProp(Settings.Application.SMTPPASSWORD, EmailSender.encryptPassword(password + "?"));
            assertFalse(EmailSender.sendAndWait("user@example.org", text, text, false));

            // An alarm's list with one address that is not one still reaches the others, and the
            // failure is reported.
            settings.setStringProp(Settings.Application.SMTPPASSWORD, EmailSender.encryptPassword(password));
            assertFalse(EmailSender.sendAndWait("nobody;user@example.org", text, text, false));
            assertEquals(2, server.getReceivedMessages().length);
        } finally {
            server.stop();
            TestProgram.set("applicationSettings", null);
        }
    }
}
