// Stand-in base of the vendor's packet servers (the code server and the cloud share server): the
// frames app.advert.PacketClient speaks (01 '#' '!', encryption, compression, message code, 0,
// body length hi/lo, body, checksum hi/lo) and the file list, download and upload exchanges of
// app.advert.FileTransfer, served from a folder. Listens on 127.0.0.1 only.
package standin;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.MessageDigest;

abstract class PacketServer {
	static final Charset GB18030 = Charset.forName("GB18030");
	static final int FILE_LIST = 0xF0, FILE_DOWNLOAD = 0xF2, FILE_UPLOAD = 0xF4, FILE_PACKAGE = 0xFE, FILE_PACKAGE_BACK = 0xFF;
	static final int SUCCESS = 0, ERROR_FILE_NO_EXIST = 32, ERROR_FILE_EXIST = 34;
	static final int CHUNK = 16352;

	final File folder;
	ServerSocket server;

	PacketServer(File folder) {
		this.folder = folder;
	}

	/** One client connection and the file it is sending or receiving. */
	class Session {
		final OutputStream out;
		File download;
		File upload;
		String uploadMd5 = "";

		Session(OutputStream out) {
			this.out = out;
		}

		void sendText(int code, String text) throws IOException {
			byte[] body = text.getBytes(GB18030);
			for (int i = 0; i < body.length; ++i) {
				int p = i % 11 % 6 + 1;
				int c = body[i] & 0xff;
				body[i] = (byte) ((c >> p) | ((c << (8 - p)) & 0xff));
			}
			send(0x9, code, body);
		}

		void sendBinary(int code, byte[] body) throws IOException {
			send(0x1, code, body);
		}

		private synchronized void send(int encryption, int code, byte[] body) throws IOException {
			byte[] frame = new byte[9 + body.length + 2];
			frame[0] = 1;
			frame[1] = '#';
			frame[2] = '!';
			frame[3] = (byte) encryption;
			frame[4] = 3;
			frame[5] = (byte) code;
			frame[7] = (byte) (body.length >> 8);
			frame[8] = (byte) body.length;
			System.arraycopy(body, 0, frame, 9, body.length);
			frame[frame.length - 2] = checksum(frame, frame.length - 2);
			out.write(frame);
			out.flush();
		}
	}

	static byte checksum(byte[] frame, int size) {
		int sum = 0;
		for (int i = 0; i < size; ++i) {
			sum ^= frame[i];
		}
		return (byte) sum;
	}

	public void start(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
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
			DataInputStream in = new DataInputStream(s.getInputStream());
			Session session = new Session(s.getOutputStream());
			byte[] header = new byte[9];
			while (true) {
				in.readFully(header, 0, 1);
				if (header[0] != 1) {
					continue;
				}
				in.readFully(header, 1, 8);
				if (header[1] != '#' || header[2] != '!') {
					continue;
				}
				int size = ((header[7] & 0xff) << 8) | (header[8] & 0xff);
				byte[] frame = new byte[9 + size + 2];
				System.arraycopy(header, 0, frame, 0, 9);
				in.readFully(frame, 9, size + 2);
				int encryption = header[3] & 0xff;
				if ((encryption & 0x7) == 1 && frame[frame.length - 2] != checksum(frame, frame.length - 2)) {
					continue;
				}
				byte[] body = new byte[size];
				System.arraycopy(frame, 9, body, 0, size);
				if (((encryption & 0x38) >> 3) == 1) {
					for (int i = 0; i < body.length; ++i) {
						int p = i % 11 % 6 + 1;
						int c = body[i] & 0xff;
						body[i] = (byte) (((c << p) & 0xff) | (c >> (8 - p)));
					}
				}
				int code = header[5] & 0xff;
				if (code == FILE_PACKAGE || code == FILE_PACKAGE_BACK) {
					handleFileBinary(session, code, body);
				} else {
					handle(session, code, new String(body, GB18030));
				}
			}
		} catch (IOException e) {
			// the client went away
		}
	}

	/** Answers one text message; the file messages are answered here. */
	void handle(Session session, int code, String text) throws IOException {
		String[] fields = text.split("\\|", -1);
		switch (code) {
		case FILE_LIST: {
			File dir = resolve(fields.length > 1 ? fields[1] : "");
			File[] files = dir == null ? null : dir.listFiles();
			if (files == null) {
				session.sendText(code + 1, String.valueOf(ERROR_FILE_NO_EXIST));
				return;
			}
			StringBuilder reply = new StringBuilder().append(SUCCESS).append('|').append(files.length).append("|2");
			for (int i = 0; i < files.length; ++i) {
				reply.append('|').append(i + 1).append('|').append(files[i].getName()).append('|').append(files[i].length());
			}
			session.sendText(code + 1, reply.toString());
			return;
		}
		case FILE_DOWNLOAD: {
			File file = resolve(fields[0]);
			if (file == null || !file.isFile()) {
				session.sendText(code + 1, String.valueOf(ERROR_FILE_NO_EXIST));
				return;
			}
			session.download = file;
			session.sendText(code + 1, SUCCESS + "|" + file.getName() + "|" + md5(file));
			sendChunk(session, 0);
			return;
		}
		case FILE_UPLOAD: {
			File dir = resolve(fields.length > 1 ? fields[1] : "");
			File file = dir == null ? null : resolve(fields[1] + "/" + new File(fields[0]).getName());
			if (file == null) {
				session.sendText(code + 1, String.valueOf(ERROR_FILE_NO_EXIST));
				return;
			}
			dir.mkdirs();
			Files.deleteIfExists(file.toPath());
			session.upload = file;
			session.uploadMd5 = fields.length > 2 ? fields[2] : "";
			session.sendText(code + 1, String.valueOf(SUCCESS));
			return;
		}
		default:
			session.sendText(code + 1, String.valueOf(SUCCESS));
		}
	}

	private void handleFileBinary(Session session, int code, byte[] body) throws IOException {
		if (code == FILE_PACKAGE_BACK && session.download != null && body.length >= 16) {
			int status = readInt(body, 0);
			if (status == 0) {
				sendChunk(session, readLong(body, 8));
			} else if (status == 2) {
				sendChunk(session, 0);
			} else {
				session.download = null;
			}
		} else if (code == FILE_PACKAGE && session.upload != null && body.length >= 16) {
			long total = readLong(body, 0);
			long offset = readLong(body, 8);
			File file = session.upload;
			if (file.length() == offset) {
				try (FileOutputStream out = new FileOutputStream(file, true)) {
					out.write(body, 16, body.length - 16);
				}
			}
			int status = 0;
			if (file.length() >= total) {
				status = md5(file).equals(session.uploadMd5) ? 1 : 2;
				if (status == 2) {
					Files.deleteIfExists(file.toPath());
				} else {
					onUploaded(file);
					session.upload = null;
				}
			}
			byte[] reply = new byte[16];
			writeInt(status, reply, 0);
			writeInt(64, reply, 4);
			writeLong(status == 2 ? 0 : file.length(), reply, 8);
			session.sendBinary(FILE_PACKAGE_BACK, reply);
		}
	}

	/** Called when a file has come in whole. */
	void onUploaded(File file) {
	}

	private void sendChunk(Session session, long offset) throws IOException {
		File file = session.download;
		long total = file.length();
		int length = (int) Math.max(0, Math.min(CHUNK, total - offset));
		if (offset >= total && total > 0) {
			return;
		}
		byte[] chunk = new byte[16 + length];
		try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
			in.seek(offset);
			in.readFully(chunk, 16, length);
		}
		writeLong(total, chunk, 0);
		writeLong(offset, chunk, 8);
		session.sendBinary(FILE_PACKAGE, chunk);
	}

	/** A path under the folder, or null when it would leave it. */
	File resolve(String path) throws IOException {
		File base = folder.getCanonicalFile();
		File file = new File(base, path).getCanonicalFile();
		return file.toPath().startsWith(base.toPath()) ? file : null;
	}

	static String md5(File file) throws IOException {
		try (FileInputStream in = new FileInputStream(file)) {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				digest.update(buffer, 0, n);
			}
			String md5 = new BigInteger(1, digest.digest()).toString(16);
			return md5.length() == 31 ? "0" + md5 : md5;
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}

	static int readInt(byte[] data, int offset) {
		int value = 0;
		for (int i = 3; i >= 0; i--) {
			value = (value << 8) | (data[offset + i] & 0xff);
		}
		return value;
	}

	static long readLong(byte[] data, int offset) {
		long value = 0;
		for (int i = 7; i >= 0; i--) {
			value = (value << 8) | (data[offset + i] & 0xff);
		}
		return value;
	}

	static void writeInt(int value, byte[] data, int offset) {
		for (int i = 0; i < 4; i++) {
			data[offset + i] = (byte) (value >> (8 * i));
		}
	}

	static void writeLong(long value, byte[] data, int offset) {
		for (int i = 0; i < 8; i++) {
			data[offset + i] = (byte) (value >> (8 * i));
		}
	}
}
