// Stand-in for a GNSS RTK receiver reached over the app's TCP link (NETWORK_TCP, "host:port"): the
// TX RTK model of the default brand's factory (CommandType TX: com.melvilor.device.command
// .ReceiverCommands; replies parsed by DeviceSettingCommand). Streams NMEA at 1 Hz (GGA, RMC, ZDA,
// GSA, GSV, GST, VTG) for the position it is given, still or moving at a speed and course, with the
// GGA fix quality it is set to (1 GPS, 2 DGPS, 4 fixed, 5 float...), and answers the text commands
// GET,ALL, GET,<key>[,...] ("#GET,<key>,<value>") and SET,<key>,<value> ("#SET,...,OK"): work modes,
// base, static, radio, network, satellite systems, information; SET,FRESET,GNSS resets them.
// SET,RADIO (channel, protocol, power) and SET,RADIO_CHANNEL (the frequency table) change the radio
// record; with DATALINK NETWORK its own NTRIP client logs in to the caster NETWORK names
// (NTRIP,host,port,mount point,user,password) and sends its GGA there.
// LOG,<sentence>,ONTIME,<seconds or nHZ> ("#LOG,...,OK") sets a sentence's output period (GLL too; 0 off).
// Register and function codes (SET,REGISTER / SET,FUNCTION / SET,FEATURE_CODE) are refused with ERROR
// and EXPIREDATE is the day it is asked. GET,MOUNTPOINTLIST reads the source table of the caster it
// names. With a camera port it serves the camera's MJPEG stream (/stream.mjpeg) and snapshot
// (/snapshot.jpeg) on its own address (the app asks [TcpIp]:8080).
// Given a tilt sensor's pitch, roll and heading (degrees) it sends them (@GEPOSE) with the pole tip
// below the antenna by the pole it is set to (SET,INS.ANTHEIGHT) and the sensor ready ($INS.NAVI,
// status 2); given a laser target it answers $laser,5 (and shoots each epoch after SET,LASER,SHOT,AUTO)
// with the distance from the antenna to the target in mm ($LASER,5,<mm>,0; code 10 with no target)
// and acknowledges $laser,1/2 ($LASER,1,OK / $LASER,2,OK), its laser lines plain (the TX parser reads
// the last field as it is); given a base station it reports it each epoch (@GEREF,lat,lon,h,id).
// java standin.GnssReceiver <port> <lat> <lon> <height> <fix quality> [speed m/s] [course deg] [camera port]
//     [--attitude pitch,roll,heading] [--laser lat,lon,h] [--base id,lat,lon,h]
package standin;

import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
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
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

public class GnssReceiver {
	private static final double EARTH_RADIUS = 6378137.0;
	private static final double WGS84_F = 1 / 298.257223563;
	private static final int FRAME_WIDTH = 640;
	private static final int FRAME_HEIGHT = 480;

	/** The receiver's settings, "#GET,<key>,<value>"; MODE last, as GET,ALL ends on it. */
	final Map<String, String> values = new LinkedHashMap<>();
	/** Output period of each sentence in seconds (LOG,<sentence>,ONTIME,<period>); 0 is off. */
	final Map<String, Double> rates = new LinkedHashMap<>();
	private double lat;
	private double lon;
	private final double height;
	private final int quality;
	private final double speed;
	private final double course;
	private ServerSocket server;
	private HttpServer camera;
	/** The NETWORK setting the receiver's NTRIP client is logged in with ("" when none). */
	private volatile String ntripTarget = "";
	/** The tilt sensor's pitch, roll and heading in degrees; null without a tilt sensor. */
	private double[] attitude;
	/** The point the laser is aimed at (lat, lon, height); null with nothing in range. */
	private double[] laserTarget;
	/** The base station the corrections come from (lat, lon, height) and its id; null for none. */
	private double[] base;
	private String baseId = "";

	public GnssReceiver(double lat, double lon, double height, int quality, double speed, double course) {
		this.lat = lat;
		this.lon = lon;
		this.height = height;
		this.quality = quality;
		this.speed = speed;
		this.course = course;
		reset();
	}

	public static void main(String[] arguments) throws Exception {
		List<String> options = new ArrayList<>();
		String[] args = positional(arguments, options);
		GnssReceiver receiver = new GnssReceiver(Double.parseDouble(args[1]), Double.parseDouble(args[2]),
				Double.parseDouble(args[3]), Integer.parseInt(args[4]), args.length > 5 ? Double.parseDouble(args[5]) : 0,
				args.length > 6 ? Double.parseDouble(args[6]) : 0);
		receiver.apply(options);
		receiver.start(Integer.parseInt(args[0]));
		System.out.println("GNSS receiver on 127.0.0.1:" + receiver.getPort());
		if (args.length > 7) {
			receiver.startCamera(Integer.parseInt(args[7]));
			System.out.println("camera on http://127.0.0.1:" + receiver.camera.getAddress().getPort() + "/stream.mjpeg");
		}
		Thread.currentThread().join();
	}

	/** The factory settings. */
	private synchronized void reset() {
		String serial = String.format(Locale.ROOT, "TX%08d", Math.abs((long) (lat * 1e4 + lon * 1e2)) % 100000000);
		values.clear();
		values.put("SERIAL", serial);
		values.put("PID", "PID" + serial);
		values.put("IMEI", String.format(Locale.ROOT, "86%013d", Math.abs((long) (lat * 1e6)) % 10000000000000L));
		values.put("VERSION", "TX-STANDIN,1.0.0,v1.0,,,,");
		values.put("FEATURES", "BLUETOOTH|EXSERIAL|MOBILE|RADIO|STORAGE");
		values.put("EXPIREDATE", "");
		values.put("REGISTER", "");
		values.put("FUNCTION", "NULL");
		values.put("POWER.SOURCE", "BATTERY");
		values.put("POWER.BATTERYLEVEL", "80%");
		values.put("ANTENNA", "STANDIN,77.5,65.9,29.7,23.8");
		values.put("DATALINK", "BLUETOOTH");
		values.put("CUTOFF", "10");
		values.put("ROVER", "10,30");
		values.put("STATIC", "10,3.0000,1000," + serial + ",VERTICAL,2.0000");
		values.put("BASE", String.format(Locale.ROOT, "20,10,2.0000,%.10f|%.10f|%.4f,RTCM32,SINGLE,RTCM32", lon, lat, height));
		values.put("RADIO", "9,3,LOW,,,441.000|442.000|443.000|444.000,3|4|9|10");
		values.put("RADIO_CHANNEL", "441.000|442.000|443.000|444.000");
		values.put("NETWORK", "ntrip,,2101,,,,,,");
		values.put("NETWORK.CONNECTTYPE", "NTRIP");
		values.put("EXTEND", "38400");
		values.put("SATELLITESYSTEM", "ENABLE,ENABLE,ENABLE,ENABLE,ENABLE,ENABLE,ENABLE");
		values.put("RECORD_INTERVAL", "1");
		values.put("MARKER_NAME", "0001");
		values.put("PPK", "DISABLE");
		values.put("PPP", "DISABLE");
		values.put("PPP.TYPE", "BDS");
		values.put("DEVICE,LINKCODE", Integer.toHexString(serial.hashCode()).toUpperCase(Locale.ROOT));
		values.put("CAMERA,STAKEOUT,INTRINSICPARA", camera == null ? "NULL"
				: String.format(Locale.ROOT, "%d|%d|%d|%d", FRAME_WIDTH, FRAME_WIDTH, FRAME_WIDTH / 2, FRAME_HEIGHT / 2));
		values.put("CAMERA,AIM,CORRECTION", "0|0");
		values.put("LASER,EXTRINSICPARA", "NULL");
		values.put("MODE", "ROVER");
		rates.clear();
		for (String type : new String[] {"GGA", "RMC", "ZDA", "GSA", "GSV", "GST", "VTG"}) {
			rates.put(type, 1.0);
		}
		rates.put("GLL", 0.0);
		for (String type : new String[] {"GEPOSE", "INS.NAVI", "GEREF", "LASER"}) {
			rates.put(type, 1.0);
		}
	}

	public void start(int port) throws IOException {
		start(InetAddress.getLoopbackAddress(), port);
	}

	/** On a loopback address of its own (127.x.y.z), where its camera can take the camera's port. */
	public void start(InetAddress address, int port) throws IOException {
		server = new ServerSocket(port, 50, address);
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
		if (camera != null) {
			camera.stop(0);
		}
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
			Map<String, Long> sent = new HashMap<>();
			long last = System.currentTimeMillis() - 1000;
			while (commands.isAlive()) {
				long now = System.currentTimeMillis();
				String epoch = due(epoch(ZonedDateTime.now(ZoneOffset.UTC), (now - last) / 1000.0), sent, now);
				last = now;
				synchronized (out) {
					out.write(epoch);
					out.flush();
				}
				Thread.sleep(tick());
			}
		} catch (IOException | InterruptedException e) {
			// the app went away
		}
	}

	private void readCommands(Socket socket, Writer out) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				String reply = command(line.trim());
				synchronized (out) {
					out.write(reply);
					out.flush();
				}
			}
		} catch (IOException e) {
			// closed
		}
	}

	/** The reply lines to one command line ("" for what is not a command, e.g. corrections). */
	synchronized String command(String command) {
		if (command.equals("GET,ALL")) {
			StringBuilder reply = new StringBuilder();
			for (String key : values.keySet()) {
				reply.append(sentence("#GET," + key + "," + value(key)));
			}
			return reply.toString();
		}
		if (command.startsWith("GET,MOUNTPOINTLIST,")) {
			String[] p = command.split(",", -1);
			if (p.length < 6) {
				return sentence("#" + command + ",ERROR");
			}
			List<String> names = mountPoints(p[2], p[3], p[4], p[5]);
			return sentence("#" + command + "," + String.join("|", names) + "," + (names.isEmpty() ? "ERROR" : "OK"));
		}
		if (command.startsWith("GET,")) {
			String key = command.substring(4);
			return sentence("#" + command + "," + (values.containsKey(key) ? value(key) : "NULL"));
		}
		if (command.startsWith("LOG,")) {
			String[] p = command.split(",");
			String period = p.length < 4 ? "" : p[3].toUpperCase(Locale.ROOT);
			try {
				if (!p[2].equals("ONTIME")) {
					return sentence("#" + command + ",ERROR");
				}
				rates.put(p[1].toUpperCase(Locale.ROOT), period.endsWith("HZ") ? 1 / Double.parseDouble(period.substring(0, period.length() - 2))
						: Double.parseDouble(period.replace("S", "")));
			} catch (RuntimeException e) {
				return sentence("#" + command + ",ERROR");
			}
			return sentence("#" + command + ",OK");
		}
		if (command.startsWith("SET,")) {
			String[] p = command.split(",", 3);
			if (p.length < 2) {
				return sentence("#" + command + ",ERROR");
			}
			switch (p[1]) {
			case "REGISTER":
			case "FUNCTION":
			case "FEATURE_CODE":
				// checked by the maker's licence service, which is not here
				return sentence("#" + command + ",ERROR");
			case "FRESET":
				reset();
				break;
			case "RADIO":
				// channel, protocol[, power]: the radio record keeps its other fields
				values.put("RADIO", radio(values.get("RADIO"), 0, p.length > 2 ? p[2] : ""));
				break;
			case "RADIO_CHANNEL":
				// the frequency table, also the radio record's sixth field
				values.put("RADIO_CHANNEL", p.length > 2 ? p[2] : "");
				values.put("RADIO", radio(values.get("RADIO"), 5, values.get("RADIO_CHANNEL")));
				break;
			default:
				// a key of several parts (CAMERA,AIM,CORRECTION) is kept under the whole key
				String key = p[1];
				for (String known : values.keySet()) {
					if (known.length() > key.length() && command.startsWith("SET," + known + ",")) {
						key = known;
					}
				}
				if (command.length() >= 5 + key.length()) {
					values.put(key, command.substring(5 + key.length()));
				}
			}
			updateNetwork();
			return sentence("#" + command + ",OK");
		}
		if (command.startsWith("$laser,")) {
			return laser(command);
		}
		return "";
	}

	/** The comma fields of a record with those from the index on replaced by the fields given. */
	private static String radio(String record, int index, String fields) {
		String[] r = record.split(",", -1);
		String[] f = fields.split(",", -1);
		for (int i = 0; i < f.length && index + i < r.length; i++) {
			r[index + i] = f[i];
		}
		return String.join(",", r);
	}

	/**
	 * The receiver's own NTRIP client: with DATALINK NETWORK it logs in to the caster NETWORK names
	 * ("NTRIP,host,port,mount,user,password,..."), sends its GGA once a second and takes the
	 * corrections; a new NETWORK or another DATALINK ends that login.
	 */
	private void updateNetwork() {
		String target = "NETWORK".equals(values.get("DATALINK")) ? values.get("NETWORK") : "";
		if (target.equals(ntripTarget)) {
			return;
		}
		ntripTarget = target;
		if (target.startsWith("NTRIP,")) {
			Thread client = new Thread(() -> ntripClient(target));
			client.setDaemon(true);
			client.start();
		}
	}

	private void ntripClient(String target) {
		String[] p = target.split(",", -1);
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(p[1], Integer.parseInt(p[2])), 5000);
			socket.setSoTimeout(1000);
			String auth = Base64.getEncoder().encodeToString((p[4] + ":" + p[5]).getBytes(StandardCharsets.ISO_8859_1));
			OutputStream out = socket.getOutputStream();
			out.write(("GET /" + p[3] + " HTTP/1.0\r\nUser-Agent: NTRIP standin\r\nAuthorization: Basic " + auth + "\r\n\r\n")
					.getBytes(StandardCharsets.ISO_8859_1));
			InputStream in = socket.getInputStream();
			String status = NtripCaster.readLine(in);
			if (status == null || !status.contains("200")) {
				return;
			}
			byte[] corrections = new byte[4096];
			while (target.equals(ntripTarget)) {
				out.write(epoch(ZonedDateTime.now(ZoneOffset.UTC), 0).split("(?<=\n)")[0].getBytes(StandardCharsets.ISO_8859_1));
				out.flush();
				try {
					if (in.read(corrections) < 0) {
						return;
					}
				} catch (SocketTimeoutException e) {
					// none this second
				}
			}
		} catch (IOException | RuntimeException e) {
			// no caster: no corrections
		}
	}

	private String value(String key) {
		if (key.equals("EXPIREDATE")) {
			return ZonedDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ISO_LOCAL_DATE);
		}
		return values.get(key);
	}

	/** The mount points in the source table of a caster. */
	private static List<String> mountPoints(String host, String port, String user, String password) {
		List<String> names = new ArrayList<>();
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(host, Integer.parseInt(port)), 5000);
			socket.setSoTimeout(5000);
			String auth = Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.ISO_8859_1));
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

	/** The camera: an MJPEG stream of frames drawn from the receiver's state, and single snapshots. */
	public void startCamera(int port) throws IOException {
		camera = HttpServer.create(new InetSocketAddress(server == null ? InetAddress.getLoopbackAddress() : server.getInetAddress(), port), 0);
		camera.createContext("/snapshot.jpeg", exchange -> {
			byte[] jpeg = frame();
			exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
			exchange.sendResponseHeaders(200, jpeg.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(jpeg);
			}
		});
		camera.createContext("/stream.mjpeg", exchange -> {
			exchange.getResponseHeaders().set("Content-Type", "multipart/x-mixed-replace; boundary=frame");
			exchange.sendResponseHeaders(200, 0);
			try (OutputStream out = exchange.getResponseBody()) {
				while (true) {
					byte[] jpeg = frame();
					out.write(("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.length + "\r\n\r\n")
							.getBytes(StandardCharsets.ISO_8859_1));
					out.write(jpeg);
					out.write("\r\n".getBytes(StandardCharsets.ISO_8859_1));
					out.flush();
					Thread.sleep(200);
				}
			} catch (IOException | InterruptedException e) {
				// the viewer went away
			}
		});
		camera.start();
		synchronized (this) {
			values.put("CAMERA,STAKEOUT,INTRINSICPARA",
					String.format(Locale.ROOT, "%d|%d|%d|%d", FRAME_WIDTH, FRAME_WIDTH, FRAME_WIDTH / 2, FRAME_HEIGHT / 2));
		}
	}

	private byte[] frame() throws IOException {
		BufferedImage image = new BufferedImage(FRAME_WIDTH, FRAME_HEIGHT, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(60, 90, 60));
		g.fillRect(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
		g.setColor(Color.RED);
		g.drawLine(FRAME_WIDTH / 2 - 20, FRAME_HEIGHT / 2, FRAME_WIDTH / 2 + 20, FRAME_HEIGHT / 2);
		g.drawLine(FRAME_WIDTH / 2, FRAME_HEIGHT / 2 - 20, FRAME_WIDTH / 2, FRAME_HEIGHT / 2 + 20);
		g.setColor(Color.WHITE);
		synchronized (this) {
			g.drawString(String.format(Locale.ROOT, "%s  %.8f %.8f %.3f", ZonedDateTime.now(ZoneOffset.UTC).toLocalTime(), lat, lon, height), 10, 20);
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpeg", out);
		return out.toByteArray();
	}

	/** The wait between epochs: the shortest output period, at most a second. */
	private synchronized long tick() {
		double period = 1;
		for (double rate : rates.values()) {
			if (rate > 0) {
				period = Math.min(period, rate);
			}
		}
		return Math.max(20, (long) (period * 1000));
	}

	/** The lines of an epoch whose sentence's output period has come round since it was last sent. */
	private synchronized String due(String epoch, Map<String, Long> sent, long now) {
		Map<String, Boolean> due = new HashMap<>();
		StringBuilder text = new StringBuilder();
		for (String line : epoch.split("(?<=\n)")) {
			String type = type(line);
			Double period = rates.get(type);
			Long last = sent.get(type);
			if (due.computeIfAbsent(type, t -> period != null && period > 0 && (last == null || now - last >= period * 1000 - tick() / 2))) {
				text.append(line);
			}
		}
		due.forEach((type, yes) -> {
			if (yes) {
				sent.put(type, now);
			}
		});
		return text.toString();
	}

	/** NMEA for the time given, every sentence; a moving receiver first advances the seconds given. */
	synchronized String epoch(ZonedDateTime time, double elapsed) {
		if (speed != 0) {
			double distance = speed * elapsed;
			lat += Math.toDegrees(distance * Math.cos(Math.toRadians(course)) / EARTH_RADIUS);
			lon += Math.toDegrees(distance * Math.sin(Math.toRadians(course)) / (EARTH_RADIUS * Math.cos(Math.toRadians(lat))));
		}
		String hms = String.format(Locale.ROOT, "%02d%02d%02d.%02d", time.getHour(), time.getMinute(), time.getSecond(), time.getNano() / 10000000);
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
		StringBuilder text = new StringBuilder(attitude(hms));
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
		text.append(sentence(String.format(Locale.ROOT, "$GPGLL,%s,%s,%s,%s,%s,%s,%s", latText, ns, lonText, ew, hms,
				quality > 0 ? "A" : "V", mode())));
		text.append(sentence(String.format(Locale.ROOT, "$GPVTG,%.1f,T,,M,%.2f,N,%.2f,K,%s", course, knots, speed * 3.6, mode())));
		text.append(station());
		if ("SHOT,AUTO".equals(values.get("LASER"))) {
			text.append(shot());
		}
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

	/** The options of the command line (--attitude, --laser, --base); the other arguments in order. */
	private static String[] positional(String[] args, List<String> options) {
		List<String> rest = new ArrayList<>();
		for (int i = 0; i < args.length; ++i) {
			if (args[i].startsWith("--") && i + 1 < args.length) {
				options.add(args[i]);
				options.add(args[++i]);
			} else {
				rest.add(args[i]);
			}
		}
		return rest.toArray(new String[0]);
	}

	private void apply(List<String> options) {
		for (int i = 0; i + 1 < options.size(); i += 2) {
			String[] v = options.get(i + 1).split(",");
			switch (options.get(i)) {
			case "--attitude":
				setAttitude(Double.parseDouble(v[0]), Double.parseDouble(v[1]), Double.parseDouble(v[2]));
				break;
			case "--laser":
				setLaserTarget(Double.parseDouble(v[0]), Double.parseDouble(v[1]), Double.parseDouble(v[2]));
				break;
			case "--base":
				setBase(v[0], Double.parseDouble(v[1]), Double.parseDouble(v[2]), Double.parseDouble(v[3]));
				break;
			default:
				throw new IllegalArgumentException(options.get(i));
			}
		}
	}

	/** The tilt sensor's angles in degrees: pitch up, roll right side down, heading clockwise from north. */
	public synchronized void setAttitude(double pitch, double roll, double heading) {
		attitude = new double[] {pitch, roll, heading};
	}

	public synchronized void setLaserTarget(double latitude, double longitude, double targetHeight) {
		laserTarget = new double[] {latitude, longitude, targetHeight};
	}

	public synchronized void setBase(String id, double latitude, double longitude, double baseHeight) {
		baseId = id;
		base = new double[] {latitude, longitude, baseHeight};
	}

	/** The name a line's output period is kept under (LOG,<name>,ONTIME): GGA for $GPGGA, INS.NAVI, GEPOSE. */
	private static String type(String line) {
		String address = line.substring(1, Math.max(1, line.indexOf(',')));
		return line.startsWith("$G") && address.length() == 5 ? address.substring(2) : address;
	}

	/** The tilt sensor's lines of an epoch: its angles and the pole tip's position, ready. */
	private String attitude(String hms) {
		if (attitude == null) {
			return "";
		}
		String pole = values.get("INS.ANTHEIGHT");
		double length = pole == null || pole.isEmpty() ? 0 : Double.parseDouble(pole);
		double[] tip = move(new double[] {lat, lon, height}, body(0, 0, -length));
		return sentence(String.format(Locale.ROOT, "@GEPOSE,%s,%.6f,%.6f,%.6f", hms, attitude[0], attitude[1], attitude[2]))
				+ sentence(String.format(Locale.ROOT, "$INS.NAVI,%s,%.9f,%.9f,%.4f,0,0,0,0,0,0,0,0,0,0,0,0,0,0,2", hms, tip[0], tip[1], tip[2]));
	}

	/** A vector of the receiver's body (right, forward, up) in east, north, up for its attitude. */
	private double[] body(double right, double forward, double up) {
		double p = Math.toRadians(attitude[0]);
		double r = Math.toRadians(attitude[1]);
		double h = Math.toRadians(attitude[2]);
		double x = right * Math.cos(r) + up * Math.sin(r);
		double z = -right * Math.sin(r) + up * Math.cos(r);
		double y = forward * Math.cos(p) - z * Math.sin(p);
		z = forward * Math.sin(p) + z * Math.cos(p);
		return new double[] {x * Math.cos(h) + y * Math.sin(h), -x * Math.sin(h) + y * Math.cos(h), z};
	}

	/** The base station's line of an epoch. */
	private String station() {
		return base == null ? "" : sentence(String.format(Locale.ROOT, "@GEREF,%.10f,%.10f,%.4f,%s", base[0], base[1], base[2], baseId));
	}

	/** The laser's answer to $laser,<n>: 5 measures, 1 and 2 (on, off) are acknowledged. */
	private String laser(String command) {
		String n = command.split("[,*]")[1];
		return n.equals("5") ? shot() : "$LASER," + n + ",OK\r\n";
	}

	/** One laser shot: the distance from the antenna to the target in mm; code 10 with no target. */
	private String shot() {
		if (laserTarget == null) {
			return "$LASER,5,0,10\r\n";
		}
		double[] a = ecef(lat, lon, height);
		double[] t = ecef(laserTarget[0], laserTarget[1], laserTarget[2]);
		long mm = Math.round(Math.sqrt(Math.pow(t[0] - a[0], 2) + Math.pow(t[1] - a[1], 2) + Math.pow(t[2] - a[2], 2)) * 1000);
		return String.format(Locale.ROOT, "$LASER,5,%d,0\r\n", mm);
	}

	/** WGS84 earth-centred coordinates of a position. */
	private static double[] ecef(double latitude, double longitude, double h) {
		double e2 = WGS84_F * (2 - WGS84_F);
		double b = Math.toRadians(latitude);
		double l = Math.toRadians(longitude);
		double n = EARTH_RADIUS / Math.sqrt(1 - e2 * Math.sin(b) * Math.sin(b));
		return new double[] {(n + h) * Math.cos(b) * Math.cos(l), (n + h) * Math.cos(b) * Math.sin(l), (n * (1 - e2) + h) * Math.sin(b)};
	}

	/** The position moved by an east, north, up vector. */
	private static double[] move(double[] position, double[] enu) {
		double b = Math.toRadians(position[0]);
		double l = Math.toRadians(position[1]);
		double[] x = ecef(position[0], position[1], position[2]);
		x[0] += -Math.sin(l) * enu[0] - Math.sin(b) * Math.cos(l) * enu[1] + Math.cos(b) * Math.cos(l) * enu[2];
		x[1] += Math.cos(l) * enu[0] - Math.sin(b) * Math.sin(l) * enu[1] + Math.cos(b) * Math.sin(l) * enu[2];
		x[2] += Math.cos(b) * enu[1] + Math.sin(b) * enu[2];
		double e2 = WGS84_F * (2 - WGS84_F);
		double p = Math.hypot(x[0], x[1]);
		double latitude = Math.atan2(x[2], p * (1 - e2));
		double h = 0;
		for (int i = 0; i < 10; i++) {
			double n = EARTH_RADIUS / Math.sqrt(1 - e2 * Math.sin(latitude) * Math.sin(latitude));
			h = p / Math.cos(latitude) - n;
			latitude = Math.atan2(x[2], p * (1 - e2 * n / (n + h)));
		}
		return new double[] {Math.toDegrees(latitude), Math.toDegrees(Math.atan2(x[1], x[0])), h};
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
