/*
 * Holds NTRIP source-table mount points parsed from server text; parse replaces the contents, and
 * get gives null for any index outside the list.
 */
package cors.client;

import java.util.ArrayList;
import java.util.List;

public class AccessPointList {
	/**
	 * Static, so every AccessPointList instance reads and clears the same shared list.
	 */
	private static List<AccessPoint> accessPoints = new ArrayList<AccessPoint>();

	public AccessPointList() {

	}

	public void clear() {
		if (!accessPoints.isEmpty()) {
			accessPoints.clear();
		}
	}

	public void add(AccessPoint accessPoint) {
		if (accessPoint == null) {
			return;
		}
		accessPoints.add(accessPoint);
	}

	public int size() {
		return accessPoints.size();
	}

	public AccessPoint get(int index) {
		if (index >= 0 && index < accessPoints.size()) {
			return accessPoints.get(index);
		}
		return null;
	}

	public void parse(String message) {
		clear();

		// Text before the first "STR;" lands in element 0, which the loop skips; e.g.
		// "xSTR;A;bSTR;C" splits into "x", "A;b", "C", giving names A and C.
		String[] points = message.split("STR;");

		for (int i = 1; i < points.length; i++) {
			String point = points[i];
			AccessPoint accessPoint = new AccessPoint();
			// Limit -1 keeps trailing empty fields so the 17-field check counts them; shorter
			// records keep only the name.
			String[] div = point.split(";", -1);
			accessPoint.name = div[0];
			if (div.length < 17) {
				add(accessPoint);
				continue;
			}
			String identifier = div[1];
			String format = div[2];
			String formatDetails = div[3];
			String carrier = div[4];
			String navSystem = div[5];
			String network = div[6];
			String country = div[7];
			String latitude = div[8];
			String longitude = div[9];
			String nmea = div[10];
			String solution = div[11];
			String generator = div[12];
			String comprEncrypt = div[13];
			String authentication = div[14];
			String fee = div[15];
			String bitrate = div[16];

			add(accessPoint);
		}
	}
}
