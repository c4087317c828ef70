package nl.solvotra.wisensys.sensorgraph.alert.email;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;
import javax.swing.SwingUtilities;

import nl.solvotra.translation.Translation;
import nl.solvotra.wisensys.sensorgraph.Debug;
import nl.solvotra.wisensys.sensorgraph.EventMessage;
import nl.solvotra.wisensys.sensorgraph.EventMessageSender;
import nl.solvotra.wisensys.sensorgraph.EventMessageType;
import nl.solvotra.wisensys.sensorgraph.PanelSystem;
import nl.solvotra.wisensys.sensorgraph.SensorGraph;
import nl.solvotra.wisensys.sensorgraph.Settings;

import org.apache.commons.mail.DefaultAuthenticator;
import org.apache.commons.mail.EmailAttachment;
import org.apache.commons.mail.HtmlEmail;
import org.apache.commons.mail.MultiPartEmail;

import java.util.Base64;

/**
 * Sends emails.
 */
public class EmailSender implements EventMessageSender {
	// application name, also used as the key for password encryption
	private static final String SMTP_NAME = "WiSensys SensorGraph";
	
	
	// executor service to execute our emails in single threaded mode
	private static final ExecutorService EXECUTOR_SERVICE_SINGLE = Executors.newSingleThreadExecutor();
	private static final EmailSender INSTANCE = new EmailSender();

	
	/**
	 * Sends an email to a semicolon separated list of addresses, reporting failures as an event message.
	 * @param addresses
	 * @param title
	 * @param text
	 */
	private boolean sendEmail(String addresses, String title, String text, boolean html, File ... attachments) {
		// result variable
		boolean sent = false;
		
		try {
			sent = sendEmail(addresses.split(";"), title, text, html, attachments);
		} catch (final Exception e) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					PanelSystem.addEventMessage(EventMessage.createEventMessage(EmailSender.this, EventMessageType.ERROR, Translation.get("email"), Translation.format("emailsender_error", new String [] { e.getLocalizedMessage() })));
				}
			});
		}
		
		// return result
		return sent;
	}
	
	
	/**
	 * Send an email using the specified email settings.
	 * @param addresses
	 * @param title
	 * @param text
	 * @param attachments
	 */
	private boolean sendEmail(String [] addresses, String title, String text, boolean html, File ... attachments) throws Exception {
		// Get all global email settings
		String sender = SensorGraph.getApplicationSettings().getStringProp(Settings.Application.EMAIL);
		String server = SensorGraph.getApplicationSettings().getStringProp(Settings.Application.EMAILSERVER);
		EmailSecurity security = EmailSecurity.getSecurity(SensorGraph.getApplicationSettings().getIntProp(Settings.Application.EMAILSECURITY));
		String portStr = SensorGraph.getApplicationSettings().getStringProp(Settings.Application.EMAILPORT);

	
		// result boolean
		boolean result = true;
		
		// first failure, reported after all recipients were tried
		Exception failure = null;
		
		// port number
		int port = 25;
		
		// mail object
		MultiPartEmail email = null;
	
		// parse port
		if(portStr.isEmpty()) {
			portStr = "25";
		}
		try {
			port = Integer.parseInt(portStr);
		} catch (Exception e) {
			port = 25;
		}
		
		// send an email to all recipients
		for(String address : addresses) {
			// create a new mail object
			try {
				email = html ? new HtmlEmail() : new MultiPartEmail();
				email.setDebug(Debug.isDebugEnabled());
				email.setHostName(server);
				email.setSmtpPort(port);
				email.setFrom(sender);
				email.setSubject(title);
				if(html) {
					((HtmlEmail) email).setHtmlMsg(text);
				} else {
					email.setMsg(text);
				}
				email.addTo(address);
				
				// set security
				switch(security) {
					case SSL:
						email.setSSL(true);
						break;
					case SSL_TLS:
						email.setSSL(true);
						email.setTLS(true);
						break;
					case TLS:
						email.setTLS(true);
						break;
					case NONE:
						// no security
					default:
						// by default, do nothing security related
						break;
				}
				
				// use the application SMTP credentials, and decrypt password
				if(SensorGraph.getApplicationSettings().getBooleanProp(Settings.Application.SMTPNEEDSAUTH)) {
					email.setAuthenticator(new DefaultAuthenticator(SensorGraph.getApplicationSettings().getStringProp(Settings.Application.SMTPUSER), decryptPassword(SensorGraph.getApplicationSettings().getStringProp(Settings.Application.SMTPPASSWORD))));
				}
				
				// add all attachments
				for(File file : attachments) {
					// create a new attachment
					EmailAttachment attachment = new EmailAttachment();
					attachment.setPath(file.getAbsolutePath());
					attachment.setDisposition(EmailAttachment.ATTACHMENT);
					attachment.setDescription(file.getName());
					attachment.setName(file.getName());
					
					// add to email message
					email.attach(attachment);
				}

				// finally, send the mail
				email.send();
			} catch (Exception ex) {
				ex.printStackTrace();
				if(failure == null) {
					failure = ex; // propagate exception after the loop
				}
			}
		}
		
		if(failure != null) {
			throw failure;
		}
		
		// return result
		return result;
	}
	
	
	/**
	 * Sends an email in the background.
	 * @param addresses
	 * @param title
	 * @param text
	 */
	public static void send(final String addresses, final String title, final String text, final boolean html, final File ... attachments) {
		EXECUTOR_SERVICE_SINGLE.execute(new Runnable() {
			@Override
			public void run() {
				INSTANCE.sendEmail(addresses, title, text, html, attachments);
			}
		});
	}
	
	
	/**
	 * Sends an email and gets his return boolean.
	 * 
	 * @param addresses the receivers
	 * @param title the title for the email
	 * @param text the text to send
	 * @param attachments the attachments
	 */
	public static boolean sendAndWait(String addresses, String title, String text, boolean html, File ... attachments) {
		return INSTANCE.sendEmail(addresses, title, text, html, attachments);
	}
	
	
	/**
	 * Check if an email address is valid. (Text on both sides of an @)
	 * @param address the email address to check
	 * @return true is valid, otherwise false
	 */
	public static boolean isValidEmailAddress(String address) {
		Pattern pattern = Pattern.compile("^(.)+@(.)+$");
		Matcher matcher = pattern.matcher(address);
		
		return matcher.matches();
	}


	@Override
	public String getSenderName() {
		return Translation.get("email");
	}
	
	
	/**
	 * Encrypt a string.
	 */
	public synchronized static String encryptPassword(String password) throws Exception {
		// base 64 encoder
		
		// encrypted method
		String encrypted = null;
		
		// try to crypt
		try {
			// key spec
			DESKeySpec keySpec = new DESKeySpec(SMTP_NAME.getBytes("UTF8"));
			
			// key factory
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			
			// key
			SecretKey key = keyFactory.generateSecret(keySpec);
			
			// unencrypted
			byte[] unencrypted = password.getBytes("UTF8");
			
			// ciper
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			encrypted = Base64.getEncoder().encodeToString(cipher.doFinal(unencrypted));
		} catch (Exception e) {
			e.printStackTrace();
			throw e; // rethrow
		}

		return encrypted;

	}


	/**
	 * Decrypt a string.
	 * @param password String to decrypt
	 * @return decrypted string
	 */
	public synchronized static String decryptPassword(String password) throws Exception {
		// base 64 decoder

		// decrypted
		String decrypted = null;

		try {
			// key spec
			DESKeySpec keySpec = new DESKeySpec(SMTP_NAME.getBytes("UTF8"));

			// key factory
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");

			// key
			SecretKey key = keyFactory.generateSecret(keySpec);

			// encrypted
			byte[] cryptedPass = Base64.getMimeDecoder().decode(password);

			// ciper
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.DECRYPT_MODE, key);
			byte[] unencrypted = cipher.doFinal(cryptedPass);

			// create a new string
			decrypted = new String(unencrypted, "UTF8");
		} catch (Exception e) {
			e.printStackTrace();
			throw e; // rethrow
		}

		// return decrypted string
		return decrypted;
	}

	
	
	static class SensorGraphAuthenticator extends Authenticator {
		public PasswordAuthentication getPasswordAuthentication() {
			PasswordAuthentication authentication = null;
			
			try {
				authentication = new PasswordAuthentication(SensorGraph.getApplicationSettings().getStringProp(Settings.Application.SMTPUSER), SensorGraph.getApplicationSettings().getStringProp(Settings.Application.SMTPPASSWORD));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return authentication;
		}
	}
	

}
