// Stands in for the ESRI shapefile reader library the app links: one vertex of a multi-part shape.
package lib.gis.tools.data.esri.shape.reader.record;

public class PointData {

	private final double x;
	private final double y;

	public PointData(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}
}
