// Stand-in for the vendor's cloud share server: the framed TCP of app.advert.ShareCodeSender /
// ShareCodeReceiver / FileTransfer (a new share code per upload, the text or file kept under it and
// handed back by code; file lists and downloads of the folder, e.g. geoid/, grid/, coord_system/)
// and the HTTP download-code API of com.melvilor.cloud.InputDownloadCodeActivity and
// DownloadShareDataActivity (/api/cloud/info/get_by_id/<code>, /api/files/<name>).
// java standin.CloudShareServer <tcp port> <http port> <folder>
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CloudShareServer extends PacketServer {
	static final int MAKE_CODE = 0x40, DATA_UPLOAD = 0x42, CANCEL = 0x44, GET_CODE = 0x46, DATA_DOWNLOAD = 0x48;
	static final int ERROR_DATA_NO_EXIST = 20;
	static final String SHARE_FOLDER = "share";

	/** What was shared under one code. */
	static class Share {
		int type;
		int access;
		String content = "";
		String fileName = "";
		String remotePath = "";
		String time = "";
	}

	final Map<Integer, Share> shares = new ConcurrentHashMap<>();
	private final SecureRandom random = new SecureRandom();
	private HttpServer http;

	public CloudShareServer(File folder) {
		super(folder);
	}

	public static void main(String[] args) throws Exception {
		CloudShareServer server = new CloudShareServer(new File(args[2]));
		server.start(Integer.parseInt(args[0]));
		server.startHttp(Integer.parseInt(args[1]));
		System.out.println("cloud share server on 127.0.0.1:" + server.getPort() + ", http " + server.http.getAddress().getPort());
		Thread.currentThread().join();
	}

	public void startHttp(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/api/cloud/info/get_by_id/", this::info);
		http.createContext("/api/files/", this::file);
		http.start();
	}

	@Override
	public void stop() throws IOException {
		super.stop();
		if (http != null) {
			http.stop(0);
		}
	}

	private void info(HttpExchange exchange) throws IOException {
		String id = exchange.getRequestURI().getPath().substring("/api/cloud/info/get_by_id/".length());
		Share share = null;
		try {
			share = shares.get(Integer.parseInt(id, 16));
		} catch (NumberFormatException e) {
			// unknown code
		}
		String json;
		if (share == null || share.remotePath.isEmpty()) {
			json = "{\"realname\":null,\"name\":null,\"suffix\":null}";
		} else {
			String name = share.remotePath.substring(share.remotePath.lastIndexOf('/') + 1);
			int dot = share.fileName.lastIndexOf('.');
			json = "{\"realname\":\"" + json(share.fileName) + "\",\"name\":\"" + json(name) + "\",\"suffix\":\""
					+ json(dot < 0 ? "" : share.fileName.substring(dot + 1)) + "\",\"time\":\"" + json(share.time) + "\"}";
		}
		reply(exchange, 200, json.getBytes(StandardCharsets.UTF_8));
	}

	private void file(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/api/files/".length());
		File file = resolve(SHARE_FOLDER + "/" + name);
		if (file == null || !file.isFile()) {
			reply(exchange, 404, new byte[0]);
			return;
		}
		reply(exchange, 200, Files.readAllBytes(file.toPath()));
	}

	private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static String json(String text) {
		return text.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	/** The code after "encrypted+" in a field. */
	private static int code(String field) {
		try {
			return Integer.parseInt(field.substring(field.lastIndexOf('+') + 1).trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	@Override
	void handle(Session session, int code, String text) throws IOException {
		String[] fields = text.split("\\|", -1);
		switch (code) {
		case MAKE_CODE: {
			// licenseType|clientCode|serialPrefix|functionCode
			Share share = new Share();
			share.type = fields.length > 3 ? parse(fields[3]) : 0;
			int shareCode;
			do {
				shareCode = 0x100000 + random.nextInt(0xF00000);
			} while (shares.putIfAbsent(shareCode, share) != null);
			session.sendText(code + 1, SUCCESS + "|" + shareCode + "||" + SHARE_FOLDER);
			return;
		}
		case DATA_UPLOAD: {
			// encrypted+code|access|content|fileName|remotePath|effectiveTime
			Share share = shares.get(code(fields[0]));
			if (share == null || fields.length < 6) {
				session.sendText(code + 1, String.valueOf(ERROR_DATA_NO_EXIST));
				return;
			}
			share.access = parse(fields[1]);
			share.content = fields[2];
			share.fileName = fields[3];
			share.remotePath = fields[4];
			share.time = fields[5];
			// result|share code|seconds it stays
			session.sendText(code + 1, SUCCESS + "|" + code(fields[0]) + "|" + parse(fields[5]));
			return;
		}
		case CANCEL:
			shares.remove(parse(fields[0]));
			session.sendText(code + 1, String.valueOf(SUCCESS));
			return;
		case GET_CODE: {
			// licenseType|clientCode|encrypted+code
			int shareCode = code(fields[fields.length - 1]);
			Share share = shares.get(shareCode);
			if (share == null) {
				session.sendText(code + 1, String.valueOf(ERROR_DATA_NO_EXIST));
				return;
			}
			session.sendText(code + 1, SUCCESS + "|" + share.type + "||" + shareCode);
			return;
		}
		case DATA_DOWNLOAD: {
			Share share = shares.get(code(fields[fields.length - 1]));
			if (share == null) {
				session.sendText(code + 1, String.valueOf(ERROR_DATA_NO_EXIST));
				return;
			}
			File file = share.remotePath.isEmpty() ? null : resolve(share.remotePath);
			session.sendText(code + 1, String.join("|", String.valueOf(SUCCESS), String.valueOf(share.access), share.content,
					share.fileName, "", share.remotePath, String.valueOf(file == null ? 0 : file.length())));
			return;
		}
		default:
			super.handle(session, code, text);
		}
	}

	private static int parse(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
