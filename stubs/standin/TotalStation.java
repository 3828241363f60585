// Stand-in for a total station: the South NS10 (com.melvilor.device.tps.command.TpsSouthNs10Command)
// and the South model the connect screen offers over Bluetooth or USB (SouthCommand requests, replies
// parsed by TpsSouthCommand). It listens on TCP; the Bluetooth link reaches it through the host's
// socket bridged to this port (the test side's TpsBluetoothBridge).
// NS10, GeoCOM-style ASCII requests "%R1Q,<code>[,<id>]:<params>" answered "%R1P,0,<id>:<rc>[,fields]":
// 2107 gives Hz and V, 2167 also the slope distance, 2113 sets the Hz orientation; the instrument
// settings (2020 laser, 2022/2024 prism constant, 2023 read it, 1004 target/reflector mode) are kept
// and acknowledged.
// South, byte requests ending in CR LF: "Z20..." + ETX (angle output) is acknowledged ACK ETX;
// "Z34..." + ETX (the distance mode every survey mode sends) measures and answers a '?' sentence
// (slope distance and horizontal distance in mm, V and Hz as dddmmss, ETX); NAK ETX asks for the
// data of the mode in force: the '?' sentence in distance mode, otherwise a '<' sentence (V and Hz as
// dddmmsss, tenths of seconds); "J+dddmmssd" + checksum sets the Hz reading and is acknowledged.
// Angles and distances come from the station and target coordinates it is given (east, north, height).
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
	/** South: distances are measured (after Z34) until angle output is asked again (Z20). */
	private boolean distanceMode = false;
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
				String reply = start < 0 ? answerSouth(line) : answer(line.substring(start).trim()) + "\r\n";
				if (reply == null) {
					continue;
				}
				out.write(reply.getBytes(StandardCharsets.ISO_8859_1));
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

	/** The reply to one South request (its bytes up to CR LF), or null for none. */
	synchronized String answerSouth(String request) {
		final String ack = "\u0006\u0003";
		int begin = 0;
		while (begin < request.length() && request.charAt(begin) != 'Z' && request.charAt(begin) != 'J'
				&& request.charAt(begin) != '\u0015') {
			++begin;
		}
		if (begin >= request.length()) {
			return null;
		}
		char code = request.charAt(begin);
		if (code == 'Z') {
			distanceMode = request.startsWith("Z34", begin);
			return distanceMode ? distanceSentence() : ack;
		}
		if (code == 'J' && request.length() >= begin + 9) {
			String dms = request.substring(begin + 2, begin + 9);
			double degrees = Integer.parseInt(dms.substring(0, 3)) + Integer.parseInt(dms.substring(3, 5)) / 60.0
					+ Integer.parseInt(dms.substring(5, 7)) / 3600.0;
			if (request.charAt(begin + 1) == '-') {
				degrees = -degrees;
			}
			orientation = normalize(Math.toRadians(degrees) - azimuth());
			return ack;
		}
		if (code == '\u0015') {
			return distanceMode ? distanceSentence() : String.format(Locale.ROOT, "<%s+%s\u0003",
					dms(zenith(), 36000, "%03d%02d%03d"), dms(normalize(azimuth() + orientation), 36000, "%03d%02d%03d"));
		}
		return null;
	}

	/** '?': slope distance (mm), V, Hz (dddmmss), horizontal distance (mm), quality, target, temperature. */
	private String distanceSentence() {
		double dx = target[0] - station[0];
		double dy = target[1] - station[1];
		double dz = target[2] - station[2];
		double horizontal = Math.hypot(dx, dy);
		return String.format(Locale.ROOT, "?+%08dm%s+%sd%09d%d00%03d%03d\u0003",
				Math.round(Math.sqrt(horizontal * horizontal + dz * dz) * 1000), dms(zenith(), 3600, "%03d%02d%02d"),
				dms(normalize(azimuth() + orientation), 3600, "%03d%02d%02d"), Math.round(horizontal * 1000), 0, reflector, 20);
	}

	private double azimuth() {
		return Math.atan2(target[0] - station[0], target[1] - station[1]);
	}

	private double zenith() {
		return Math.atan2(Math.hypot(target[0] - station[0], target[1] - station[1]), target[2] - station[2]);
	}

	/** An angle (radians) as degrees, minutes and the given parts of a minute, rounded. */
	private static String dms(double radians, int partsPerDegree, String format) {
		long parts = Math.round(Math.toDegrees(radians) * partsPerDegree) % (360L * partsPerDegree);
		int perMinute = partsPerDegree / 60;
		return String.format(Locale.ROOT, format, parts / partsPerDegree, (parts / perMinute) % 60, parts % perMinute);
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
