// Stand-in for the vendor's HTTP services: register info (app.cors.net.RegisterService,
// /Service/UploadRegisterInfo), permission codes (MainNavigationActivity, /Service/GetPermissionCode),
// device registration (com.melvilor.device.ntrip.DeviceRegistrar, /api/reginster), CORS accounts
// (cors.client.CorsManager, /Service/AccountAssignment and /Service/GetRadioInfo), CORS redeem codes
// (DeviceCorsRegisterActivity, /v1/cors/redeem_device) and CORS trials (DeviceCorsLoginActivity,
// /api/public/{select,update}/cors_trial). What is a licence is refused: no register or permission
// code, no registration, no redeem, no trial left. A CORS account points at the caster it is given
// and expires the moment it is handed out.
// java standin.VendorHttp <port> <caster host> <caster port> <mount> <user> <password>
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

public class VendorHttp {
	private final String casterHost;
	private final int casterPort;
	private final String mount;
	private final String user;
	private final String password;
	private HttpServer server;

	public VendorHttp(String casterHost, int casterPort, String mount, String user, String password) {
		this.casterHost = casterHost;
		this.casterPort = casterPort;
		this.mount = mount;
		this.user = user;
		this.password = password;
	}

	public static void main(String[] args) throws Exception {
		VendorHttp http = new VendorHttp(args[1], Integer.parseInt(args[2]), args[3], args[4], args[5]);
		http.start(Integer.parseInt(args[0]));
		System.out.println("vendor HTTP services on 127.0.0.1:" + http.getPort());
	}

	public void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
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
		Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
		String body;
		try (InputStream in = exchange.getRequestBody()) {
			body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
		int status = 200;
		String reply;
		switch (path) {
		case "/Service/UploadRegisterInfo":
			reply = "{\"Result\":0,\"RegisterCode\":\"\",\"Flag_Autoregi\":0,\"Msg\":\"terminal " + json(query.get("terminal"))
					+ " is not registered\"}";
			break;
		case "/Service/GetPermissionCode":
			reply = "{\"code\":403,\"data\":\"\",\"msg\":\"no permission code for " + json(query.get("pid")) + "\"}";
			break;
		case "/api/reginster":
			status = 403;
			reply = "{\"code\":403,\"msg\":\"device " + json(parse(body).get("sn")) + " is not registered\"}";
			break;
		case "/Service/AccountAssignment":
			if (query.get("TerminalID") == null || query.get("TerminalID").isEmpty()) {
				reply = "{\"ErrorCode\":1,\"Result\":\"RequestFailed\",\"Msg\":\"no terminal id\",\"AccountInfo\":{}}";
			} else {
				reply = "{\"ErrorCode\":0,\"Result\":\"RequestSuccess\",\"Msg\":\"" + json(query.get("Process"))
						+ "\",\"AccountInfo\":{\"Type\":0,\"IP\":\"" + json(casterHost) + "\",\"Port\":" + casterPort
						+ ",\"AccessPoint\":\"" + json(mount) + "\",\"UseName\":\"" + json(user) + "\",\"Password\":\""
						+ json(password) + "\",\"ExpiredTime\":\"" + now + "\"}}";
			}
			break;
		case "/Service/GetRadioInfo":
			reply = "{\"ExpiredTime\":\"" + now + "\"}";
			break;
		case "/v1/cors/redeem_device":
			reply = "{\"code\":1,\"msg\":\"redeem code " + json(parse(body).get("redeemCode")) + " is not valid\"}";
			break;
		case "/api/public/select/cors_trial":
			reply = "{\"times\":0}";
			break;
		case "/api/public/update/cors_trial":
			reply = "{\"status\":false,\"Error\":\"no trial left for " + json(field(body, "serial_number")) + "\"}";
			break;
		default:
			status = 404;
			reply = "{}";
		}
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** a=b&c=d, URL-decoded. */
	static Map<String, String> parse(String query) {
		Map<String, String> map = new HashMap<>();
		if (query == null) {
			return map;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	/** The string value of a key in a flat JSON object. */
	static String field(String json, String key) {
		int at = json.indexOf("\"" + key + "\"");
		if (at < 0) {
			return "";
		}
		int start = json.indexOf('"', json.indexOf(':', at) + 1);
		int end = start < 0 ? -1 : json.indexOf('"', start + 1);
		return end < 0 ? "" : json.substring(start + 1, end);
	}

	static String json(String text) {
		return text == null ? "" : text.replace("\\", "\\\\").replace("\"", "\\\"");
	}
}
