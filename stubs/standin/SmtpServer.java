// Stand-in for the mail server app.mail.MailSender sends to (crash reports, user feedback): SMTP
// with EHLO, AUTH LOGIN/PLAIN, MAIL, RCPT, DATA, RSET, NOOP, QUIT; each message is kept as a .eml
// file in the folder. With a PKCS12 key store it listens with implicit TLS (SMTPS), as MailSender
// connects when ssl is on.
// java standin.SmtpServer <port> <folder> [key store .p12] [key store password]
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SmtpServer {
	private final File folder;
	private final AtomicInteger count = new AtomicInteger();
	private ServerSocket server;

	public SmtpServer(File folder) {
		this.folder = folder;
	}

	public static void main(String[] args) throws Exception {
		SmtpServer smtp = new SmtpServer(new File(args[1]));
		smtp.start(Integer.parseInt(args[0]), args.length > 3 ? new File(args[2]) : null, args.length > 3 ? args[3].toCharArray() : null);
		System.out.println("SMTP on 127.0.0.1:" + smtp.getPort());
		Thread.currentThread().join();
	}

	public void start(int port, File keyStore, char[] password) throws Exception {
		folder.mkdirs();
		if (keyStore == null) {
			server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		} else {
			KeyStore store = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(keyStore)) {
				store.load(in, password);
			}
			KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keys.init(store, password);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(keys.getKeyManagers(), null, null);
			server = context.getServerSocketFactory().createServerSocket(port, 50, InetAddress.getLoopbackAddress());
		}
		Thread acceptor = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Socket socket = server.accept();
					new Thread(() -> serve(socket)).start();
				} catch (IOException e) {
					return;
				}
			}
		});
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public void stop() throws IOException {
		server.close();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	private void serve(Socket socket) {
		try (Socket s = socket) {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			OutputStream out = s.getOutputStream();
			reply(out, "220 127.0.0.1 ESMTP standin");
			StringBuilder envelope = new StringBuilder();
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				String verb = line.length() < 4 ? line.toUpperCase() : line.substring(0, 4).toUpperCase();
				switch (verb) {
				case "EHLO":
					reply(out, "250-127.0.0.1\r\n250-AUTH LOGIN PLAIN\r\n250 8BITMIME");
					break;
				case "HELO":
					reply(out, "250 127.0.0.1");
					break;
				case "AUTH":
					if (line.toUpperCase().startsWith("AUTH LOGIN")) {
						if (line.trim().length() <= "AUTH LOGIN".length()) {
							reply(out, "334 VXNlcm5hbWU6");
							in.readLine();
						}
						reply(out, "334 UGFzc3dvcmQ6");
						in.readLine();
					} else if (line.trim().equalsIgnoreCase("AUTH PLAIN")) {
						reply(out, "334 ");
						in.readLine();
					}
					reply(out, "235 2.7.0 Authentication successful");
					break;
				case "MAIL":
					envelope.setLength(0);
					envelope.append("X-Envelope-From: ").append(line.substring(line.indexOf(':') + 1).trim()).append("\r\n");
					reply(out, "250 OK");
					break;
				case "RCPT":
					envelope.append("X-Envelope-To: ").append(line.substring(line.indexOf(':') + 1).trim()).append("\r\n");
					reply(out, "250 OK");
					break;
				case "DATA": {
					reply(out, "354 End data with <CR><LF>.<CR><LF>");
					StringBuilder message = new StringBuilder(envelope);
					for (String data = in.readLine(); data != null && !data.equals("."); data = in.readLine()) {
						message.append(data.startsWith(".") ? data.substring(1) : data).append("\r\n");
					}
					File file = new File(folder, String.format("%d-%03d.eml", System.currentTimeMillis(), count.incrementAndGet()));
					Files.write(file.toPath(), message.toString().getBytes(StandardCharsets.UTF_8));
					reply(out, "250 OK queued as " + file.getName());
					break;
				}
				case "RSET":
					envelope.setLength(0);
					reply(out, "250 OK");
					break;
				case "NOOP":
					reply(out, "250 OK");
					break;
				case "QUIT":
					reply(out, "221 Bye");
					return;
				default:
					reply(out, "502 Command not implemented");
				}
			}
		} catch (IOException e) {
			// the client went away
		}
	}

	private static void reply(OutputStream out, String text) throws IOException {
		out.write((text + "\r\n").getBytes(StandardCharsets.UTF_8));
		out.flush();
	}
}
