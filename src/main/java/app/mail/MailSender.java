/*
 * Sends mail over SMTP through JavaMail. The constructor builds one Session from host, port and
 * SSL settings, letting SystemConfig values take precedence, and registers the sender itself as
 * the Authenticator. sendPlain sends a UTF-8 text body; sendWithAttachments sends a mixed
 * multipart with the existing files followed by the text as escaped HTML. A static block adds
 * MailSecurityProvider to the security providers when the class loads.
 */
package app.mail;

import com.melvilor.base.TextUtil;
import com.melvilor.software.settings.SystemConfig;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.Security;
import java.util.ArrayList;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class MailSender extends Authenticator {
	private String user;
	private String password;
	private Session session;

	static {
		Security.addProvider(new MailSecurityProvider());
	}

	/**
	 * hostAndPort is used only when the configured mail server host is empty. SSL selects port 465
	 * with an SSL socket factory; otherwise port 25 is used.
	 */
	public MailSender(String hostAndPort, String user, String password, boolean ssl) {
		this.user = user;
		this.password = password;

		Properties props = new Properties();
		props.setProperty("mail.transport.protocol", "smtp");
		if (!SystemConfig.getInstance().getMailServerHost().isEmpty()) {
			hostAndPort = SystemConfig.getInstance().getMailServerHost();
		}
		props.setProperty("mail.host", hostAndPort);
		props.put("mail.smtp.auth", "true");

		if (ssl) {
			final String SSL_FACTORY = "javax.net.ssl.SSLSocketFactory";

			props.put("mail.smtp.port", "465");
			props.put("mail.smtp.socketFactory.port", "465");
			props.put("mail.smtp.socketFactory.class", SSL_FACTORY);
			// With fallback off, a failed SSL connection is not retried on a plain socket.
			props.put("mail.smtp.socketFactory.fallback", "false");
		} else {
			props.put("mail.smtp.port", "25");
		}

		// A positive configured port replaces both the default port and the socket factory port;
		// for example, 587 overrides 465 or 25.
		if (SystemConfig.getInstance().getMailServerPort() > 0) {
			props.put("mail.smtp.port", String.valueOf(SystemConfig.getInstance().getMailServerPort()));
			props.put("mail.smtp.socketFactory.port", String.valueOf(SystemConfig.getInstance().getMailServerPort()));
		}

		// The connection is closed right after QUIT is sent, without waiting for the server's
		// reply.
		props.setProperty("mail.smtp.quitwait", "false");

		// Each sender gets its own session, so these properties and this authenticator apply to
		// this sender only.
		this.session = Session.getInstance(props, this);
	}

	/**
	 * Sends a text/plain body; the text is encoded as UTF-8. Sender and
	 * From are both set to fromEmail.
	 */
	public synchronized void sendPlain(String subject, String text, String fromEmail, String recipientEmail)
			throws MessagingException {
		// Calls on one sender run one at a time. The whole body comes from a byte-array data
		// source holding the UTF-8 text.
		MimeMessage message = new MimeMessage(session);
		DataHandler handler = new DataHandler(
				new ByteArrayDataSource(text.getBytes(StandardCharsets.UTF_8), "text/plain;charset=utf-8"));

		message.setSender(new InternetAddress(fromEmail));
		message.setSubject(subject);
		message.setDataHandler(handler);

		message.setFrom(new InternetAddress(fromEmail));

		// A comma after the first character means a list, which is parsed into several TO
		// addresses, so two addresses joined by a comma become two recipients. Otherwise the whole
		// string is one address.
		if (recipientEmail.indexOf(',') > 0) {
			message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipientEmail));
		} else {
			message.setRecipient(Message.RecipientType.TO, new InternetAddress(recipientEmail));
		}

		// Transport.send connects with the session settings; because mail.smtp.auth is true, the
		// session asks this authenticator for credentials.
		Transport.send(message);
	}

	// 发送邮件（包括附件）
	public void sendWithAttachments(String subject, String text, ArrayList<String> sourceFiles, String fromEmail,
			String recipientEmail) throws MessagingException {
		MimeMessage message = new MimeMessage(session);

		message.setSender(new InternetAddress(fromEmail));
		message.setSubject(subject);

		message.setFrom(new InternetAddress(fromEmail));
		if (recipientEmail.indexOf(',') > 0) {
			message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipientEmail));
		} else {
			message.setRecipient(Message.RecipientType.TO, new InternetAddress(recipientEmail));
		}
		MimeMultipart multipart = new MimeMultipart("mixed");
		message.setContent(multipart);
		// Paths whose files do not exist are skipped silently. Each remaining file becomes a part
		// named after the file, in list order.
		if (null != sourceFiles && sourceFiles.size() > 0) {
			for (String filePath: sourceFiles) {
				MimeBodyPart attch = new MimeBodyPart();

				File fileAttachment = new File(filePath);
				if (!fileAttachment.exists()) {
					continue;
				}
				multipart.addBodyPart(attch);

				FileDataSource source = new FileDataSource(fileAttachment);
				attch.setDataHandler(new DataHandler(source));
				attch.setFileName(fileAttachment.getName());
			}
		}
		// 内容
		MimeBodyPart contentBodyPart = new MimeBodyPart();
		// The text follows the attachments as a related multipart holding one HTML part, and the
		// pre element keeps its line breaks and spaces.
		multipart.addBodyPart(contentBodyPart);
		MimeMultipart contentMulti = new MimeMultipart("related");
		contentBodyPart.setContent(contentMulti);
		MimeBodyPart msghtml = new MimeBodyPart();
		contentMulti.addBodyPart(msghtml);
		msghtml.setContent(TextUtil.format2("<pre>%s</pre>", escapeHtml(text)), "text/html;charset=utf-8");
		// saveChanges updates the headers from the finished content before sending.
		message.saveChanges();

		// 发送邮件
		Transport.send(message);
	}

	/**
	 * Supplies the user and password given to the constructor whenever the session asks this
	 * authenticator.
	 */
	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(user, password);
	}

	/**
	 * Escapes & first, so the entities added for < and > are not escaped again: "a<b & c" becomes
	 * "a&lt;b &amp; c". A null input is returned as null.
	 */
	private static String escapeHtml(String s) {
		if (s == null) {
			return s;
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * Inner data source over a byte array; a null type falls back to application/octet-stream.
	 */
	public class ByteArrayDataSource implements DataSource {
		private byte[] data;
		private String type;

		public ByteArrayDataSource(byte[] data, String type) {
			super();
			this.data = data;
			this.type = type;
		}

		@Override
		public String getContentType() {
			if (type == null)
				return "application/octet-stream";
			else
				return type;
		}

		/**
		 * Each call returns a fresh stream positioned at the start, so the body can be read more
		 * than once.
		 */
		@Override
		public InputStream getInputStream() {
			return new ByteArrayInputStream(data);
		}

		@Override
		public String getName() {
			return "ByteArrayDataSource";
		}

		/**
		 * Writing is not supported; any attempt throws IOException.
		 */
		@Override
		public OutputStream getOutputStream() throws IOException {
			throw new IOException("Not Supported");
		}
	}
}
