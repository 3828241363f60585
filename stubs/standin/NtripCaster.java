// Stand-in for an NTRIP v1 caster (the app's NTRIP clients: com.melvilor.device.ntrip, cors.client,
// app.device.link.NtripClientLink; the base upload of NtripTcpClient / NtripServerLink). GET / gives
// the source table; GET /<mount> with Basic auth gives ICY 200 OK and RTCM3 1005 (the base position
// it is given) once a second; GGA lines from the client are taken; SOURCE <password> /<mount>
// uploads a base whose bytes go to the clients of that mount.
// java standin.NtripCaster <port> <user> <password> <mount> <lat> <lon> <height>
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class NtripCaster {
	final String user;
	final String password;
	final String mount;
	final double lat;
	final double lon;
	final double height;
	/** Clients of each uploaded mount. */
	final Map<String, List<OutputStream>> uploads = new ConcurrentHashMap<>();
	/** The last GGA a logged-in client sent (its position, for a VRS). */
	public volatile String lastGga = "";
	private ServerSocket server;

	public NtripCaster(String user, String password, String mount, double lat, double lon, double height) {
		this.user = user;
		this.password = password;
		this.mount = mount;
		this.lat = lat;
		this.lon = lon;
		this.height = height;
	}

	public static void main(String[] args) throws Exception {
		NtripCaster caster = new NtripCaster(args[1], args[2], args[3], Double.parseDouble(args[4]),
				Double.parseDouble(args[5]), Double.parseDouble(args[6]));
		caster.start(Integer.parseInt(args[0]));
		System.out.println("NTRIP caster on 127.0.0.1:" + caster.getPort());
		Thread.currentThread().join();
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
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			String request = readLine(in);
			String authorization = "";
			for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
				if (line.toLowerCase(Locale.ROOT).startsWith("authorization:")) {
					authorization = line.substring(line.indexOf(':') + 1).trim();
				}
			}
			if (request == null) {
				return;
			}
			String[] parts = request.split(" ");
			if (parts[0].equals("SOURCE") && parts.length >= 3) {
				upload(parts[1], parts[2].replaceFirst("^/", ""), in, out);
			} else if (parts[0].equals("GET") && parts.length >= 2) {
				String wanted = parts[1].replaceFirst("^/", "");
				if (!wanted.equals(mount) && !uploads.containsKey(wanted)) {
					out.write(sourceTable().getBytes(StandardCharsets.ISO_8859_1));
					out.flush();
				} else if (!authorization.equals("Basic " + Base64.getEncoder().encodeToString(
						(user + ":" + password).getBytes(StandardCharsets.ISO_8859_1)))) {
					// the body too, for the client that looks for "HTTP 401 Unauthorized" (cors.client.CorsManager)
					out.write("HTTP/1.0 401 Unauthorized\r\nContent-Type: text/plain\r\n\r\nHTTP 401 Unauthorized\r\n"
							.getBytes(StandardCharsets.ISO_8859_1));
					out.flush();
				} else {
					out.write("ICY 200 OK\r\n".getBytes(StandardCharsets.ISO_8859_1));
					out.flush();
					stream(wanted, s, in, out);
				}
			} else {
				out.write("HTTP/1.0 400 Bad Request\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
			}
		} catch (IOException | InterruptedException e) {
			// the client went away
		}
	}

	String sourceTable() {
		StringBuilder body = new StringBuilder();
		body.append(String.format(Locale.ROOT, "STR;%s;%s;RTCM 3.2;1005(1);2;GPS;standin;XXX;%.2f;%.2f;1;0;standin;none;B;N;500;\r\n",
				mount, mount, lat, lon));
		for (String uploaded : uploads.keySet()) {
			body.append(String.format(Locale.ROOT, "STR;%s;%s;RTCM 3.2;;2;GPS;standin;XXX;0.00;0.00;1;0;standin;none;B;N;500;\r\n",
					uploaded, uploaded));
		}
		body.append("ENDSOURCETABLE\r\n");
		return "SOURCETABLE 200 OK\r\nServer: NTRIP standin\r\nContent-Type: text/plain\r\nContent-Length: " + body.length()
				+ "\r\n\r\n" + body;
	}

	private void upload(String sourcePassword, String uploadMount, InputStream in, OutputStream out) throws IOException {
		if (!sourcePassword.equals(password)) {
			out.write("ERROR - Bad Password\r\n".getBytes(StandardCharsets.ISO_8859_1));
			return;
		}
		out.write("ICY 200 OK\r\n".getBytes(StandardCharsets.ISO_8859_1));
		out.flush();
		List<OutputStream> clients = new CopyOnWriteArrayList<>();
		uploads.put(uploadMount, clients);
		try {
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				for (OutputStream client : clients) {
					try {
						client.write(buffer, 0, n);
						client.flush();
					} catch (IOException e) {
						clients.remove(client);
					}
				}
			}
		} finally {
			uploads.remove(uploadMount);
		}
	}

	private void stream(String wanted, Socket socket, InputStream in, OutputStream out) throws IOException, InterruptedException {
		Thread reader = new Thread(() -> {
			try {
				for (String line = readLine(in); line != null; line = readLine(in)) {
					if (line.startsWith("$") && line.contains("GGA")) {
						lastGga = line;
					}
				}
			} catch (IOException e) {
				// closed
			}
		});
		reader.setDaemon(true);
		reader.start();
		List<OutputStream> clients = uploads.get(wanted);
		if (clients != null) {
			clients.add(out);
			while (uploads.get(wanted) == clients && !socket.isClosed() && reader.isAlive()) {
				Thread.sleep(500);
			}
			return;
		}
		byte[] frame = rtcm1005(lat, lon, height, 1);
		while (reader.isAlive()) {
			out.write(frame);
			out.flush();
			Thread.sleep(1000);
		}
	}

	/** An RTCM3 1005 frame (stationary antenna reference point, ECEF) for a WGS84 position. */
	static byte[] rtcm1005(double latDeg, double lonDeg, double h, int stationId) {
		double a = 6378137.0;
		double e2 = 6.69437999014e-3;
		double b = Math.toRadians(latDeg);
		double l = Math.toRadians(lonDeg);
		double n = a / Math.sqrt(1 - e2 * Math.sin(b) * Math.sin(b));
		double x = (n + h) * Math.cos(b) * Math.cos(l);
		double y = (n + h) * Math.cos(b) * Math.sin(l);
		double z = (n * (1 - e2) + h) * Math.sin(b);
		BitWriter bits = new BitWriter();
		bits.put(1005, 12);
		bits.put(stationId, 12);
		bits.put(0, 6);
		bits.put(1, 1);
		bits.put(0, 1);
		bits.put(0, 1);
		bits.put(0, 1);
		bits.put(Math.round(x * 10000), 38);
		bits.put(0, 1);
		bits.put(0, 1);
		bits.put(Math.round(y * 10000), 38);
		bits.put(0, 2);
		bits.put(Math.round(z * 10000), 38);
		byte[] payload = bits.toBytes();
		byte[] frame = new byte[3 + payload.length + 3];
		frame[0] = (byte) 0xD3;
		frame[1] = (byte) ((payload.length >> 8) & 0x03);
		frame[2] = (byte) payload.length;
		System.arraycopy(payload, 0, frame, 3, payload.length);
		int crc = crc24q(frame, 3 + payload.length);
		frame[frame.length - 3] = (byte) (crc >> 16);
		frame[frame.length - 2] = (byte) (crc >> 8);
		frame[frame.length - 1] = (byte) crc;
		return frame;
	}

	static int crc24q(byte[] data, int length) {
		int crc = 0;
		for (int i = 0; i < length; i++) {
			crc ^= (data[i] & 0xff) << 16;
			for (int j = 0; j < 8; j++) {
				crc <<= 1;
				if ((crc & 0x1000000) != 0) {
					crc ^= 0x1864CFB;
				}
			}
		}
		return crc & 0xFFFFFF;
	}

	/** Most significant bit first. */
	static class BitWriter {
		private final ByteArrayOutputStream out = new ByteArrayOutputStream();
		private long pending;
		private int count;

		void put(long value, int width) {
			for (int i = width - 1; i >= 0; i--) {
				pending = (pending << 1) | ((value >> i) & 1);
				if (++count == 8) {
					out.write((int) pending);
					pending = 0;
					count = 0;
				}
			}
		}

		byte[] toBytes() {
			if (count > 0) {
				put(0, 8 - count);
			}
			return out.toByteArray();
		}
	}

	static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) >= 0) {
			if (c == '\n') {
				break;
			}
			if (c != '\r') {
				line.write(c);
			}
		}
		return c < 0 && line.size() == 0 ? null : line.toString("ISO-8859-1");
	}
}
