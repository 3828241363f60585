// Stand-in for a GNSS RTK receiver reached over the app's TCP link (NETWORK_TCP, "host:port"): the
// ALPHA RTK model (CommandType ALPHA: com.melvilor.device.command.GnssCommandSet, replies parsed by
// GnssCommandDevice). Streams NMEA at 1 Hz (GGA, RMC, ZDA, GSA, GSV, GST, VTG) for the position it
// is given, still or moving at a speed and course, with the GGA fix quality it is set to (1 GPS,
// 2 DGPS, 4 fixed, 5 float...), and answers the text commands GETALL, GET,<key>, SET,<key>[,<value>]
// and LOG,... with "@GNSS,..." lines. A licence code (SET,DEVICE.LICENSE) is acknowledged but
// never moves DEVICE.LIC.FENCE past the activation day. GET,NETWORK.MOUNTPOINTLIST reads the
// source table of the caster set by NETWORK.ADDR / NETWORK.PORT. This model has no camera.
// java standin.GnssReceiver <port> <lat> <lon> <height> <fix quality> [speed m/s] [course deg]
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GnssReceiver {
	private static final double EARTH_RADIUS = 6378137.0;

	final Map<String, String> values = new LinkedHashMap<>();
	private double lat;
	private double lon;
	private final double height;
	private final int quality;
	private final double speed;
	private final double course;
	private ServerSocket server;

	public GnssReceiver(double lat, double lon, double height, int quality, double speed, double course) {
		this.lat = lat;
		this.lon = lon;
		this.height = height;
		this.quality = quality;
		this.speed = speed;
		this.course = course;
		values.put("DEVICE.INFO.SERIAL", String.format(Locale.ROOT, "SI%08d", Math.abs((long) (lat * 1e4 + lon * 1e2)) % 100000000));
		values.put("DEVICE.INFO.FIRMWARE_VER", "1.0.0");
		values.put("DEVICE.INFO.BOOT_VER", "1.0");
		values.put("DEVICE.INFO.OEM_VER", "1.0");
		values.put("DEVICE.POWER_LEVEL", "80");
		values.put("DEVICE.LIC.DATE", ZonedDateTime.now(ZoneOffset.UTC).format(java.time.format.DateTimeFormatter.ofPattern("yyMMdd")));
		// no registration beyond the activation day
		values.put("DEVICE.LIC.FENCE", values.get("DEVICE.LIC.DATE"));
		values.put("DEVICE.SYS_MODE", "ROVER");
		values.put("DEVICE.RECORD.POINTNAME", "0001");
		values.put("DEVICE.RECORD.CUTANGLE", "10");
		values.put("DEVICE.RECORD.INTERVAL", "1");
		values.put("DEVICE.RECORD.TIME", "120");
		values.put("DEVICE.RECORD.AUTO_REC", "NO");
		values.put("DEVICE.MEASURE.TYPE", "0");
		values.put("DEVICE.MEASURE.HEIGHT", "0");
		values.put("DEVICE.STATIC.LOGSTATUS", "STOP");
		values.put("GPS.ELE_MASK", "10");
		values.put("GPS.BASE.SITE_ID", "1");
		values.put("GPS.BASE.DIFF_TYPE", "RTCM32");
		values.put("GPS.BASE.PDOP_THRESHOLD", "3.0");
		values.put("GPS.BASE.POSITION", "SINGLE");
		values.put("GPS.BASE.DELAY_START", "0");
		values.put("GPS.BASE.AUTO_BASE", "NO");
		values.put("RADIO.MODE", "3");
		values.put("RADIO.CHANNEL_SPACING", "25.00");
		values.put("RADIO.POWER", "HIGH");
		values.put("RADIO.CHANNEL", "1");
		values.put("RADIO.FREQUENCY", "441.25");
		values.put("RADIO.AIR.BAUD", "9600");
		values.put("NETWORK.MODE", "NTRIP");
		values.put("NETWORK.ADDR", "");
		values.put("NETWORK.PORT", "2101");
		values.put("NETWORK.MOUNTPOINT", "");
		values.put("NETWORK.MOUNTPOINTUSER", "");
		values.put("NETWORK.MOUNTPOINTPASS", "");
		for (String system : new String[] {"GPS", "GLONASS", "SBAS", "BEIDOU", "GALILEO", "QZSS"}) {
			values.put("GPS." + system, "ENABLE");
		}
		values.put("DEVICE.WIFI.SCANLIST", "\"\"");
		values.put("DEVICE.BLUETOOTH.SCANLIST", "\"\"");
		// GETALL ends with this key: its line finishes the app's command
		values.put("DEVICE.CUR_DATALINK", "NETWORK");
	}

	public static void main(String[] args) throws Exception {
		GnssReceiver receiver = new GnssReceiver(Double.parseDouble(args[1]), Double.parseDouble(args[2]),
				Double.parseDouble(args[3]), Integer.parseInt(args[4]), args.length > 5 ? Double.parseDouble(args[5]) : 0,
				args.length > 6 ? Double.parseDouble(args[6]) : 0);
		receiver.start(Integer.parseInt(args[0]));
		System.out.println("GNSS receiver on 127.0.0.1:" + receiver.getPort());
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
			Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.ISO_8859_1);
			Thread commands = new Thread(() -> readCommands(s, out));
			commands.setDaemon(true);
			commands.start();
			while (commands.isAlive()) {
				String epoch = epoch(ZonedDateTime.now(ZoneOffset.UTC));
				synchronized (out) {
					out.write(epoch);
					out.flush();
				}
				Thread.sleep(1000);
			}
		} catch (IOException | InterruptedException e) {
			// the app went away
		}
	}

	private void readCommands(Socket socket, Writer out) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				line = line.trim();
				if (line.isEmpty() || line.charAt(0) == 0xD3) {
					continue;
				}
				String reply = command(line);
				synchronized (out) {
					out.write(reply);
					out.flush();
				}
			}
		} catch (IOException e) {
			// closed
		}
	}

	/** The reply lines to one command line. */
	synchronized String command(String command) {
		String[] parts = command.split(",", 3);
		StringBuilder reply = new StringBuilder();
		if (parts[0].equals("GETALL")) {
			for (Map.Entry<String, String> entry : values.entrySet()) {
				reply.append(sentence("@GNSS,GET," + entry.getKey() + ",OK," + entry.getValue()));
			}
		} else if (parts[0].equals("GET") && parts.length > 1) {
			if (parts[1].equals("NETWORK.MOUNTPOINTLIST")) {
				reply.append(sentence("@GNSS,GET,NETWORK.MOUNTPOINTLIST,OK," + String.join("|", mountPoints())));
			} else if (values.containsKey(parts[1])) {
				reply.append(sentence("@GNSS,GET," + parts[1] + ",OK," + values.get(parts[1])));
			} else {
				reply.append(sentence("@GNSS,GET," + parts[1] + ",ERROR"));
			}
		} else if (parts[0].equals("SET") && parts.length > 1) {
			String value = parts.length > 2 ? parts[2] : "";
			set(parts[1], value);
			reply.append(sentence("@GNSS," + command + ",OK"));
		} else if (parts[0].equals("LOG")) {
			reply.append(sentence("@GNSS," + command + ",OK"));
		}
		return reply.toString();
	}

	private void set(String key, String value) {
		switch (key) {
		case "DEVICE.LICENSE":
			// checked by the maker's licence service, which is not here: the fence stays
			return;
		case "DEVICE.RECORD.STARTRECORD":
			values.put("DEVICE.STATIC.LOGSTATUS", "RECORDING");
			return;
		case "DEVICE.RECORD.STOPRECORD":
			values.put("DEVICE.STATIC.LOGSTATUS", "STOP");
			return;
		default:
			if (!value.isEmpty()) {
				values.put(key, value);
			}
		}
	}

	/** The mount points in the source table of the caster set on the receiver. */
	private List<String> mountPoints() {
		List<String> names = new ArrayList<>();
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(values.get("NETWORK.ADDR"), Integer.parseInt(values.get("NETWORK.PORT"))), 5000);
			socket.setSoTimeout(5000);
			String auth = Base64.getEncoder().encodeToString((values.get("NETWORK.MOUNTPOINTUSER") + ":"
					+ values.get("NETWORK.MOUNTPOINTPASS")).getBytes(StandardCharsets.ISO_8859_1));
			OutputStream out = socket.getOutputStream();
			out.write(("GET / HTTP/1.0\r\nUser-Agent: NTRIP standin\r\nAuthorization: Basic " + auth + "\r\n\r\n")
					.getBytes(StandardCharsets.ISO_8859_1));
			InputStream in = socket.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.ISO_8859_1));
			for (String line = reader.readLine(); line != null && !line.startsWith("ENDSOURCETABLE"); line = reader.readLine()) {
				if (line.startsWith("STR;")) {
					names.add(line.split(";")[1]);
				}
			}
		} catch (IOException | RuntimeException e) {
			// no caster: an empty list
		}
		return names;
	}

	/** One second of NMEA for the time given; a moving receiver advances first. */
	synchronized String epoch(ZonedDateTime time) {
		if (speed != 0) {
			double distance = speed;
			lat += Math.toDegrees(distance * Math.cos(Math.toRadians(course)) / EARTH_RADIUS);
			lon += Math.toDegrees(distance * Math.sin(Math.toRadians(course)) / (EARTH_RADIUS * Math.cos(Math.toRadians(lat))));
		}
		String hms = String.format(Locale.ROOT, "%02d%02d%02d.00", time.getHour(), time.getMinute(), time.getSecond());
		String dmy = String.format(Locale.ROOT, "%02d%02d%02d", time.getDayOfMonth(), time.getMonthValue(), time.getYear() % 100);
		int seconds = time.getHour() * 3600 + time.getMinute() * 60 + time.getSecond();
		List<int[]> satellites = satellites(seconds);
		int used = quality > 0 ? satellites.size() : 0;
		double hdop = quality > 0 ? 0.6 + 8.0 / Math.max(used, 1) : 99.9;
		double pdop = hdop * 1.4;
		double vdop = hdop * 1.1;
		double sigma = quality == 4 ? 0.01 : quality == 5 ? 0.2 : quality == 2 ? 0.5 : 1.5;
		double knots = speed * 3600 / 1852;
		String ns = lat >= 0 ? "N" : "S";
		String ew = lon >= 0 ? "E" : "W";
		String latText = degreesMinutes(Math.abs(lat), 2);
		String lonText = degreesMinutes(Math.abs(lon), 3);
		String age = quality == 2 || quality == 4 || quality == 5 ? "1.0" : "";
		String station = age.isEmpty() ? "" : "0001";
		StringBuilder text = new StringBuilder();
		text.append(sentence(String.format(Locale.ROOT, "$GPGGA,%s,%s,%s,%s,%s,%d,%02d,%.1f,%.3f,M,0.000,M,%s,%s",
				hms, latText, ns, lonText, ew, Math.max(quality, 0), used, hdop, height, age, station)));
		text.append(sentence(String.format(Locale.ROOT, "$GPRMC,%s,%s,%s,%s,%s,%s,%.2f,%.1f,%s,,,%s",
				hms, quality > 0 ? "A" : "V", latText, ns, lonText, ew, knots, course, dmy, mode())));
		text.append(sentence(String.format(Locale.ROOT, "$GPZDA,%s,%02d,%02d,%04d,00,00", hms, time.getDayOfMonth(),
				time.getMonthValue(), time.getYear())));
		StringBuilder gsa = new StringBuilder("$GPGSA,A,").append(quality > 0 ? 3 : 1);
		for (int i = 0; i < 12; ++i) {
			gsa.append(',').append(i < used ? String.format(Locale.ROOT, "%02d", satellites.get(i)[0]) : "");
		}
		gsa.append(String.format(Locale.ROOT, ",%.1f,%.1f,%.1f", pdop, hdop, vdop));
		text.append(sentence(gsa.toString()));
		int messages = (satellites.size() + 3) / 4;
		for (int m = 0; m < messages; ++m) {
			StringBuilder gsv = new StringBuilder(String.format(Locale.ROOT, "$GPGSV,%d,%d,%02d", messages, m + 1, satellites.size()));
			for (int i = m * 4; i < Math.min(satellites.size(), m * 4 + 4); ++i) {
				int[] sat = satellites.get(i);
				gsv.append(String.format(Locale.ROOT, ",%02d,%02d,%03d,%02d", sat[0], sat[1], sat[2], sat[3]));
			}
			text.append(sentence(gsv.toString()));
		}
		text.append(sentence(String.format(Locale.ROOT, "$GPGST,%s,%.3f,%.3f,%.3f,%.1f,%.3f,%.3f,%.3f", hms, sigma * 2,
				sigma, sigma, 0.0, sigma, sigma, sigma * 1.8)));
		text.append(sentence(String.format(Locale.ROOT, "$GPVTG,%.1f,T,,M,%.2f,N,%.2f,K,%s", course, knots, speed * 3.6, mode())));
		return text.toString();
	}

	private String mode() {
		return quality == 4 ? "R" : quality == 5 ? "F" : quality == 2 ? "D" : quality > 0 ? "A" : "N";
	}

	/** Ten GPS satellites on slow tracks: prn, elevation, azimuth, snr. */
	private static List<int[]> satellites(int seconds) {
		List<int[]> satellites = new ArrayList<>();
		for (int i = 0; i < 10; ++i) {
			int prn = 2 + i * 3;
			int elevation = 15 + (i * 17 + seconds / 600) % 70;
			int azimuth = (i * 36 + seconds / 240) % 360;
			satellites.add(new int[] {prn, elevation, azimuth, 30 + elevation / 4});
		}
		return satellites;
	}

	private static String degreesMinutes(double degrees, int width) {
		int whole = (int) degrees;
		double minutes = (degrees - whole) * 60;
		return String.format(Locale.ROOT, "%0" + width + "d%010.7f", whole, minutes);
	}

	/** The text with "*hh\r\n" appended (XOR of the characters after the first). */
	static String sentence(String text) {
		int checksum = 0;
		for (int i = 1; i < text.length(); i++) {
			checksum ^= text.charAt(i);
		}
		return String.format(Locale.ROOT, "%s*%02X\r\n", text, checksum);
	}
}
