// Stand-in for a total station reached over TCP: the South NS10 (the model the connect picker offers
// on NETWORK_TCP; com.melvilor.device.tps.command.TpsSouthNs10Command), GeoCOM-style ASCII requests
// "%R1Q,<code>[,<id>]:<params>" answered "%R1P,0,<id>:<rc>[,fields]". Angles and distances come
// from the station and target coordinates it is given (east, north, height): 2107 gives Hz and V,
// 2167 also the slope distance, 2113 sets the Hz orientation; the instrument settings (2020 laser,
// 2022/2024 prism constant, 2023 read it, 1004 target/reflector mode) are kept and acknowledged.
// java standin.TotalStation <port> <station E> <station N> <station H> <target E> <target N> <target H>
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class TotalStation {
	private final double[] station;
	private final double[] target;
	/** Added to the azimuth to give the Hz reading (radians). */
	private double orientation = 0;
	private double prismConstant = 0;
	private int laser = 0;
	private int reflector = 0;
	private ServerSocket server;

	public TotalStation(double[] station, double[] target) {
		this.station = station;
		this.target = target;
	}

	public static void main(String[] args) throws Exception {
		double[] v = new double[6];
		for (int i = 0; i < 6; ++i) {
			v[i] = Double.parseDouble(args[i + 1]);
		}
		TotalStation tps = new TotalStation(new double[] {v[0], v[1], v[2]}, new double[] {v[3], v[4], v[5]});
		tps.start(Integer.parseInt(args[0]));
		System.out.println("total station on 127.0.0.1:" + tps.getPort());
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
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
			OutputStream out = s.getOutputStream();
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				int start = line.indexOf("%R1Q,");
				if (start < 0) {
					continue;
				}
				out.write((answer(line.substring(start).trim()) + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
				out.flush();
			}
		} catch (IOException e) {
			// the app went away
		}
	}

	/** The reply to one request. */
	synchronized String answer(String request) {
		int colon = request.indexOf(':');
		String head = colon < 0 ? request : request.substring(0, colon);
		String params = colon < 0 ? "" : request.substring(colon + 1);
		String[] codes = head.substring(5).split(",");
		String id = codes.length > 1 ? codes[1] : "0";
		String prefix = "%R1P,0," + id + ":";
		int code;
		try {
			code = Integer.parseInt(codes[0].trim());
		} catch (NumberFormatException e) {
			return prefix + "1";
		}
		double dx = target[0] - station[0];
		double dy = target[1] - station[1];
		double dz = target[2] - station[2];
		double horizontal = Math.hypot(dx, dy);
		double azimuth = Math.atan2(dx, dy);
		double hz = normalize(azimuth + orientation);
		double v = Math.atan2(horizontal, dz);
		double slope = Math.sqrt(horizontal * horizontal + dz * dz);
		String[] p = params.split(",");
		switch (code) {
		case 2107:
			return prefix + String.format(Locale.ROOT, "0,%.8f,%.8f", hz, v);
		case 2167:
			return prefix + String.format(Locale.ROOT, "0,%.8f,%.8f,0.00000485,0.00000000,0.00000000,0.00000485,%.4f,%d",
					hz, v, slope, System.currentTimeMillis() % 100000);
		case 2113:
			orientation = normalize(number(p[0]) - azimuth);
			return prefix + "0";
		case 2020:
			laser = (int) number(p[0]);
			return prefix + "0";
		case 2022:
		case 2024:
			prismConstant = number(p[0]);
			return prefix + "0";
		case 2023:
			return prefix + String.format(Locale.ROOT, "0,%.4f", prismConstant);
		case 1004:
			reflector = (int) number(p[0]);
			return prefix + "0";
		default:
			return prefix + "0";
		}
	}

	private static double number(String text) {
		try {
			return Double.parseDouble(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static double normalize(double angle) {
		double twoPi = 2 * Math.PI;
		return ((angle % twoPi) + twoPi) % twoPi;
	}
}
