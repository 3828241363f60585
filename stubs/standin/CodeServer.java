// Stand-in for the vendor's code server (app.advert.PacketClient and its subclasses: VersionChecker,
// ActivationManager, AdvertManager, RegisterRequester, RegisterTransOut, CodeServerClient, TpsClient,
// CompanyUploadTask). A licence server: software activation, register-code applications, transfer
// out and device activation are always refused. The version check answers from a version file
// (properties: version, size, url, log, file = path under the folder), the advert from an advert
// file (properties: keyId, timeCount, startTime, endTime, advertUrl, image, qrCode; none: no
// advert); files are served from the folder. The company card uploaded for a serial prefix and
// app code is kept (company/) and handed back to both upload and download as "result|card".
// A set code server takes the place of every built-in packet server in the app (PacketClient), so
// the cloud share messages sent to it while no cloud share address is set are served as
// CloudShareServer serves them. Without a version file the version check answers "no new version".
// java standin.CodeServer <port> <folder> [version file] [advert file]
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

public class CodeServer extends CloudShareServer {
	static final int CHECK = 0x00, APP_REG_UPLOAD = 0xA0, APP_REG_GET_CODE = 0xA2, APP_REG_ACTIVATE = 0xA4,
			APP_REG_TRANS_OUT = 0xA6, APP_REG_APPLY = 0xA8, DEVICE_GET_ACTIVATE = 0xAA, VERSION_GET = 0xB0,
			VERSION_DOWNLOAD = 0xB2, COMPANY_UPLOAD = 0xB4, COMPANY_DOWNLOAD = 0xB6, ADVERT_DOWNLOAD = 0xBE, SERVER_LOGIN = 0xD0, SERVER_PACKAGE = 0xD2;
	static final int ERROR_AUTH_CODE_INVALID = 9, ERROR_NO_CODE = 10, ERROR_NO_ALLOW = 16, ERROR_EXECUTE_FAILED = 17,
			ERROR_MESS_NO_EXIST = 18, ERROR_APPLY_FAILED = 21, ERROR_NO_NEW_VERSION = 42, ERROR_EXIST_NEW_VERSION_1 = 43;

	private final File versionFile;
	private final File advertFile;
	private int logins = 0;

	public CodeServer(File folder, File versionFile, File advertFile) {
		super(folder);
		this.versionFile = versionFile;
		this.advertFile = advertFile;
	}

	public static void main(String[] args) throws Exception {
		CodeServer server = new CodeServer(new File(args[1]), args.length > 2 ? new File(args[2]) : null,
				args.length > 3 ? new File(args[3]) : null);
		server.start(Integer.parseInt(args[0]));
		System.out.println("code server on 127.0.0.1:" + server.getPort());
		Thread.currentThread().join();
	}

	@Override
	void handle(Session session, int code, String text) throws IOException {
		String[] fields = text.split("\\|", -1);
		switch (code) {
		case APP_REG_ACTIVATE:
			// machineCode|code|productCode|serialPrefix: no code is ever valid here
			session.sendText(code + 1, String.valueOf(field(fields, 1).isEmpty() ? ERROR_NO_CODE : ERROR_AUTH_CODE_INVALID));
			return;
		case APP_REG_APPLY:
			session.sendText(code + 1, String.valueOf(ERROR_APPLY_FAILED));
			return;
		case APP_REG_TRANS_OUT:
		case APP_REG_UPLOAD:
		case APP_REG_GET_CODE:
			session.sendText(code + 1, String.valueOf(ERROR_NO_ALLOW));
			return;
		case DEVICE_GET_ACTIVATE:
			session.sendText(code + 1, ERROR_NO_ALLOW + "|-1|-1");
			return;
		case VERSION_GET: {
			// licenseType|infoType|angleFormat|versionName|language|serialPrefix|silent|
			Properties version = load(versionFile);
			if (version == null) {
				// nothing newer than the version the pad runs
				version = new Properties();
				version.setProperty("version", field(fields, 3));
			}
			String latest = version.getProperty("version", "");
			int result = compareVersions(latest, field(fields, 3)) > 0 ? ERROR_EXIST_NEW_VERSION_1 : ERROR_NO_NEW_VERSION;
			session.sendText(code + 1, String.join("|", String.valueOf(result), latest, version.getProperty("size", "0"),
					escape(version.getProperty("url", "")), escape(version.getProperty("log", ""))));
			return;
		}
		case VERSION_DOWNLOAD: {
			Properties version = load(versionFile);
			String file = version == null ? "" : version.getProperty("file", "");
			File target = file.isEmpty() ? null : resolve(file);
			if (target == null || !target.isFile()) {
				session.sendText(code + 1, String.valueOf(ERROR_FILE_NO_EXIST));
				return;
			}
			session.sendText(code + 1, SUCCESS + "||" + file);
			return;
		}
		case ADVERT_DOWNLOAD: {
			Properties advert = load(advertFile);
			if (advert == null) {
				session.sendText(code + 1, String.valueOf(ERROR_EXECUTE_FAILED));
				return;
			}
			session.sendText(code + 1, String.join("|", String.valueOf(SUCCESS), advert.getProperty("keyId", "1"),
					advert.getProperty("timeCount", "3"), advert.getProperty("startTime", ""), advert.getProperty("endTime", ""),
					escape(advert.getProperty("advertUrl", "")), "", advert.getProperty("image", ""), advert.getProperty("qrCode", "")));
			return;
		}
		case COMPANY_UPLOAD:
		case COMPANY_DOWNLOAD: {
			// serialPrefix|appCode|card (upload), serialPrefix|appCode (download)
			File card = new File(new File(folder, "company"),
					(field(fields, 0) + "_" + field(fields, 1)).replaceAll("[^\\w.-]", "_") + ".txt");
			if (code == COMPANY_UPLOAD) {
				card.getParentFile().mkdirs();
				try (FileOutputStream out = new FileOutputStream(card)) {
					out.write(text.getBytes(StandardCharsets.UTF_8));
				}
			} else if (!card.isFile()) {
				session.sendText(code + 1, String.valueOf(ERROR_MESS_NO_EXIST));
				return;
			}
			String[] kept = new String(Files.readAllBytes(card.toPath()), StandardCharsets.UTF_8).split("\\|", 3);
			session.sendText(code + 1, SUCCESS + "|" + field(kept, 2));
			return;
		}
		case SERVER_LOGIN:
			session.sendText(code + 1, SUCCESS + "|" + (++logins));
			return;
		case CHECK:
			session.sendText(code + 1, String.valueOf(SUCCESS));
			return;
		case SERVER_PACKAGE:
			// the mirrored receiver data needs no answer
			return;
		default:
			super.handle(session, code, text);
		}
	}

	static String field(String[] fields, int index) {
		return index < fields.length ? fields[index] : "";
	}

	/** '|' inside a field travels as "\t\t" (backslash t backslash t). */
	static String escape(String text) {
		return text.replace("|", "\\t\\t");
	}

	/** Dotted versions compared number by number. */
	static int compareVersions(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); ++i) {
			int d = Integer.compare(number(x, i), number(y, i));
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static int number(String[] parts, int index) {
		try {
			return index < parts.length ? Integer.parseInt(parts[index].replaceAll("\\D", "")) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static Properties load(File file) throws IOException {
		if (file == null || !file.isFile()) {
			return null;
		}
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			properties.load(in);
		}
		return properties;
	}
}
