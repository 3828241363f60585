// Stand-in for the ionosphere TEC map web server of com.melvilor.tools.ToolsTecMapActivity: HTTP GET
// of the hourly map image (/TEC/TECmapData/TECMAPHOUR.jpg) answers the image file it is given.
// java standin.TecMapServer <port> <image file>
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class TecMapServer {
	static final String MAP_PATH = "/TEC/TECmapData/TECMAPHOUR.jpg";

	private final File image;
	private HttpServer http;

	public TecMapServer(File image) {
		this.image = image;
	}

	public static void main(String[] args) throws Exception {
		TecMapServer server = new TecMapServer(new File(args[1]));
		server.start(Integer.parseInt(args[0]));
		System.out.println("TEC map on http://127.0.0.1:" + server.getPort() + MAP_PATH);
		Thread.currentThread().join();
	}

	public void start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::serve);
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	private void serve(HttpExchange exchange) throws IOException {
		byte[] body = MAP_PATH.equals(exchange.getRequestURI().getPath()) && image.isFile() ? Files.readAllBytes(image.toPath()) : null;
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
