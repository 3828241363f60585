// Stand-in for the firmware server of the TX receivers' update library
// (com.prirara.rtk.firmwareupdate.net.ApiClient, reached from Device information, New version). It
// serves the firmware files of the folder it is given, named <product>_<version>.bin (e.g.
// TX00_YC_1.2.0.bin), with the release notes of <product>_<version>.txt beside them.
// GET /firmware/check?product=&type=&version= answers the newest file of the product as
// {"code":200,"url":..,"version":..,"md5":..,"info":..}: the version is the digits of its version
// text, as the library numbers versions ("1.2.0" gives 120), the md5 that of the file; a product
// with no file gets {"code":404,"msg":..}. GET /firmware/<file> downloads the file.
// java standin.FirmwareServer <port> <folder>
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class FirmwareServer {
	private final File folder;
	private HttpServer server;

	public FirmwareServer(File folder) {
		this.folder = folder;
	}

	public static void main(String[] args) throws Exception {
		FirmwareServer firmware = new FirmwareServer(new File(args[1]));
		firmware.start(Integer.parseInt(args[0]));
		System.out.println("firmware server on http://127.0.0.1:" + firmware.getPort());
	}

	public void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/firmware/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.equals("/firmware/check")) {
			Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
			send(exchange, 200, "application/json", check(query.getOrDefault("product", "")).getBytes(StandardCharsets.UTF_8));
			return;
		}
		File file = new File(folder, path.substring("/firmware/".length()));
		if (!file.isFile() || !file.getParentFile().equals(folder)) {
			send(exchange, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
	}

	/** The newest firmware of the product. */
	private String check(String product) throws IOException {
		File newest = null;
		int newestVersion = -1;
		File[] files = folder.listFiles();
		for (File file : files == null ? new File[0] : files) {
			String name = file.getName();
			if (!name.startsWith(product + "_") || !name.endsWith(".bin")) {
				continue;
			}
			int version = number(name.substring(product.length() + 1, name.length() - 4));
			if (version > newestVersion) {
				newest = file;
				newestVersion = version;
			}
		}
		if (newest == null) {
			return "{\"code\":404,\"msg\":\"no firmware for " + json(product) + "\"}";
		}
		File notes = new File(folder, newest.getName().replaceAll("\\.bin$", ".txt"));
		String info = notes.isFile() ? new String(Files.readAllBytes(notes.toPath()), StandardCharsets.UTF_8).trim() : "";
		return "{\"code\":200,\"url\":\"http://127.0.0.1:" + getPort() + "/firmware/" + json(newest.getName()) + "\",\"version\":"
				+ newestVersion + ",\"md5\":\"" + md5(Files.readAllBytes(newest.toPath())) + "\",\"info\":\"" + json(info) + "\"}";
	}

	/** The digits of a version text as one number, 0 without digits. */
	private static int number(String version) {
		String digits = version.replaceAll("[^0-9]", "");
		return digits.isEmpty() ? 0 : Integer.parseInt(digits);
	}

	private static String md5(byte[] data) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> parse(String query) {
		Map<String, String> values = new HashMap<>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int equals = pair.indexOf('=');
				if (equals > 0) {
					values.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return values;
	}

	private static String json(String text) {
		StringBuilder out = new StringBuilder();
		for (char c : text.toCharArray()) {
			if (c == '"' || c == '\\') {
				out.append('\\').append(c);
			} else if (c == '\n') {
				out.append("\\n");
			} else if (c < 0x20) {
				out.append(String.format("\\u%04x", (int) c));
			} else {
				out.append(c);
			}
		}
		return out.toString();
	}
}
