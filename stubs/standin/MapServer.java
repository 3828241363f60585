// Stand-in for the WMS and WFS servers and the tile maps' hosts the app reads (com.melvilor.layer.wms.WmsService,
// com.melvilor.layer.wfs.WfsService / WfsLayer). Serves a folder: each image <name>.png/.jpg with a
// <name>.bbox file ("minLon minLat maxLon maxLat", WGS84) is a WMS layer, drawn into GetMap tiles
// (SRS EPSG:4326 or EPSG:3857, BBOX, WIDTH, HEIGHT, FORMAT) and into the web-mercator tiles the tile
// maps ask for (x, y, z in the query or the last path segment, as the Google and AutoNavi tile
// addresses carry them; the app's [TileServerHost]/[TileServerPort]); each <name>.gml is a WFS feature type,
// its feature members given by GetFeature (TYPENAME, MAXFEATURES). GetCapabilities of both list them.
// java standin.MapServer <port> <folder>
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class MapServer {
	private static final Pattern MEMBER = Pattern.compile("<((?:\\w+:)?featureMember)\\b.*?</\\1>", Pattern.DOTALL);
	private static final Pattern NAMESPACE = Pattern.compile("xmlns:(\\w+)=\"[^\"]*\"");

	private final File folder;
	private HttpServer server;

	public MapServer(File folder) {
		this.folder = folder;
	}

	public static void main(String[] args) throws Exception {
		MapServer server = new MapServer(new File(args[1]));
		server.start(Integer.parseInt(args[0]));
		System.out.println("WMS/WFS server on 127.0.0.1:" + server.getPort());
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
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(pair.substring(0, eq).toUpperCase(Locale.ROOT), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		// the tile maps' addresses carry x, y and z in the query or in the last path segment
		String path = exchange.getRequestURI().getRawPath();
		for (String pair : path.substring(path.lastIndexOf('/') + 1).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.putIfAbsent(pair.substring(0, eq).toUpperCase(Locale.ROOT), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		String service = query.getOrDefault("SERVICE", "WMS").toUpperCase(Locale.ROOT);
		String request = query.getOrDefault("REQUEST", "");
		String self = "http://" + exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI().getPath();
		try {
			if (request.equalsIgnoreCase("GetCapabilities")) {
				send(exchange, 200, "text/xml", (service.equals("WFS") ? wfsCapabilities() : wmsCapabilities(self)).getBytes(StandardCharsets.UTF_8));
			} else if (request.equalsIgnoreCase("GetMap")) {
				String format = query.getOrDefault("FORMAT", "image/png");
				send(exchange, 200, format, getMap(query, format));
			} else if (request.isEmpty() && query.containsKey("X") && query.containsKey("Y") && query.containsKey("Z")) {
				send(exchange, 200, "image/png", getMap(tile(Integer.parseInt(query.get("X")), Integer.parseInt(query.get("Y")), Integer.parseInt(query.get("Z"))), "image/png"));
			} else if (request.equalsIgnoreCase("GetFeature")) {
				send(exchange, 200, "text/xml", getFeature(query.getOrDefault("TYPENAME", query.getOrDefault("TYPENAMES", "")),
						Integer.parseInt(query.getOrDefault("MAXFEATURES", query.getOrDefault("COUNT", "0")))).getBytes(StandardCharsets.UTF_8));
			} else {
				send(exchange, 400, "text/xml", exception("unknown request " + request));
			}
		} catch (IOException | RuntimeException e) {
			send(exchange, 400, "text/xml", exception(String.valueOf(e.getMessage())));
		}
	}

	private static byte[] exception(String text) {
		return ("<?xml version=\"1.0\"?><ServiceExceptionReport><ServiceException>" + xml(text)
				+ "</ServiceException></ServiceExceptionReport>").getBytes(StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private List<String> names(String extension) {
		List<String> names = new ArrayList<>();
		String[] files = folder.list();
		if (files != null) {
			Arrays.sort(files);
			for (String file : files) {
				if (file.toLowerCase(Locale.ROOT).endsWith(extension)) {
					names.add(file.substring(0, file.length() - extension.length()));
				}
			}
		}
		return names;
	}

	/** The bbox of a layer: minLon, minLat, maxLon, maxLat. */
	private double[] bbox(String name) throws IOException {
		String[] parts = new String(Files.readAllBytes(new File(folder, name + ".bbox").toPath()), StandardCharsets.UTF_8).trim().split("[\\s,]+");
		double[] box = new double[4];
		for (int i = 0; i < 4; ++i) {
			box[i] = Double.parseDouble(parts[i]);
		}
		return box;
	}

	private File image(String name) {
		for (String extension : new String[] {".png", ".jpg", ".jpeg"}) {
			File file = new File(folder, name + extension);
			if (file.isFile()) {
				return file;
			}
		}
		return null;
	}

	private String wmsCapabilities(String self) throws IOException {
		String resource = "<DCPType><HTTP><Get><OnlineResource xmlns:xlink=\"http://www.w3.org/1999/xlink\" xlink:type=\"simple\" xlink:href=\""
				+ xml(self) + "?\"/></Get></HTTP></DCPType>";
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<WMT_MS_Capabilities version=\"1.1.1\">")
				.append("<Service><Name>OGC:WMS</Name><Title>standin</Title></Service><Capability><Request>")
				.append("<GetCapabilities><Format>application/vnd.ogc.wms_xml</Format>").append(resource).append("</GetCapabilities>")
				.append("<GetMap><Format>image/png</Format><Format>image/jpeg</Format>").append(resource).append("</GetMap>")
				.append("</Request><Layer><Title>standin</Title><SRS>EPSG:4326</SRS><SRS>EPSG:3857</SRS>");
		for (String name : names(".bbox")) {
			if (image(name) == null) {
				continue;
			}
			double[] b = bbox(name);
			xml.append(String.format(Locale.ROOT, "<Layer queryable=\"0\"><Name>%s</Name><Title>%s</Title><SRS>EPSG:4326</SRS>"
					+ "<LatLonBoundingBox minx=\"%s\" miny=\"%s\" maxx=\"%s\" maxy=\"%s\"/>"
					+ "<BoundingBox SRS=\"EPSG:4326\" minx=\"%s\" miny=\"%s\" maxx=\"%s\" maxy=\"%s\"/></Layer>",
					xml(name), xml(name), b[0], b[1], b[2], b[3], b[0], b[1], b[2], b[3]));
		}
		return xml.append("</Layer></Capability></WMT_MS_Capabilities>").toString();
	}

	private byte[] getMap(Map<String, String> query, String format) throws IOException {
		int width = Integer.parseInt(query.getOrDefault("WIDTH", "256"));
		int height = Integer.parseInt(query.getOrDefault("HEIGHT", "256"));
		String[] box = query.getOrDefault("BBOX", "").split(",");
		String srs = query.getOrDefault("SRS", query.getOrDefault("CRS", "EPSG:4326")).toUpperCase(Locale.ROOT);
		// WMS 1.3.0 gives EPSG:4326 boxes latitude first
		int lonFirst = "1.3.0".equals(query.get("VERSION")) && srs.endsWith(":4326") ? 1 : 0;
		double minX = Double.parseDouble(box[lonFirst]);
		double minY = Double.parseDouble(box[1 - lonFirst]);
		double maxX = Double.parseDouble(box[2 + lonFirst]);
		double maxY = Double.parseDouble(box[3 - lonFirst]);
		boolean mercator = srs.endsWith(":3857") || srs.endsWith(":900913");
		boolean png = !format.contains("jpeg") && !format.contains("jpg");
		BufferedImage tile = new BufferedImage(width, height, png ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
		for (String name : query.getOrDefault("LAYERS", "").split(",")) {
			File file = image(name);
			if (name.isEmpty() || file == null) {
				continue;
			}
			double[] b = bbox(name);
			BufferedImage source = ImageIO.read(file);
			for (int row = 0; row < height; ++row) {
				for (int col = 0; col < width; ++col) {
					double x = minX + (col + 0.5) * (maxX - minX) / width;
					double y = maxY - (row + 0.5) * (maxY - minY) / height;
					double lon = mercator ? Math.toDegrees(x / 6378137.0) : x;
					double lat = mercator ? Math.toDegrees(2 * Math.atan(Math.exp(y / 6378137.0)) - Math.PI / 2) : y;
					if (lon < b[0] || lon >= b[2] || lat <= b[1] || lat > b[3]) {
						continue;
					}
					int sx = (int) ((lon - b[0]) / (b[2] - b[0]) * source.getWidth());
					int sy = (int) ((b[3] - lat) / (b[3] - b[1]) * source.getHeight());
					tile.setRGB(col, row, source.getRGB(Math.min(sx, source.getWidth() - 1), Math.min(sy, source.getHeight() - 1)));
				}
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(tile, png ? "png" : "jpeg", out);
		return out.toByteArray();
	}

	/** The GetMap request of a web-mercator tile (x, y at zoom z) of all the folder's layers. */
	private Map<String, String> tile(int x, int y, int z) {
		double half = Math.PI * 6378137.0;
		double size = 2 * half / (1 << z);
		Map<String, String> query = new HashMap<>();
		query.put("SRS", "EPSG:3857");
		query.put("BBOX", String.format(Locale.ROOT, "%s,%s,%s,%s", x * size - half, half - (y + 1) * size, (x + 1) * size - half, half - y * size));
		query.put("LAYERS", String.join(",", names(".bbox")));
		return query;
	}

	private String wfsCapabilities() {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<wfs:WFS_Capabilities version=\"1.1.0\" ")
				.append("xmlns:wfs=\"http://www.opengis.net/wfs\"><wfs:FeatureTypeList>");
		for (String name : names(".gml")) {
			xml.append("<wfs:FeatureType><wfs:Name>").append(xml(name)).append("</wfs:Name><wfs:Title>").append(xml(name))
					.append("</wfs:Title><wfs:DefaultSRS>urn:ogc:def:crs:EPSG::4326</wfs:DefaultSRS></wfs:FeatureType>");
		}
		return xml.append("</wfs:FeatureTypeList></wfs:WFS_Capabilities>").toString();
	}

	/** The feature members of the named types in one collection, at most max when above 0. */
	private String getFeature(String typeNames, int max) throws IOException {
		StringBuilder namespaces = new StringBuilder();
		StringBuilder members = new StringBuilder();
		int count = 0;
		for (String name : typeNames.split(",")) {
			File file = new File(folder, name + ".gml");
			if (name.isEmpty() || !names(".gml").contains(name)) {
				throw new IOException("unknown type " + name);
			}
			String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
			Matcher ns = NAMESPACE.matcher(text);
			while (ns.find()) {
				if (!ns.group(1).equals("wfs") && !ns.group(1).equals("gml") && namespaces.indexOf("xmlns:" + ns.group(1) + "=") < 0) {
					namespaces.append(' ').append(ns.group());
				}
			}
			Matcher member = MEMBER.matcher(text);
			while (member.find() && (max <= 0 || count < max)) {
				members.append(member.group().replaceFirst("^<(\\w+:)?featureMember", "<gml:featureMember")
						.replaceFirst("</(\\w+:)?featureMember>$", "</gml:featureMember>")).append('\n');
				++count;
			}
		}
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<wfs:FeatureCollection xmlns:wfs=\"http://www.opengis.net/wfs\" "
				+ "xmlns:gml=\"http://www.opengis.net/gml\"" + namespaces + " numberOfFeatures=\"" + count + "\">\n" + members
				+ "</wfs:FeatureCollection>\n";
	}

	private static String xml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
