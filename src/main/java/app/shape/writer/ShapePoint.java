package app.shape.writer;

/**
 * One vertex of a shape: x is the easting or longitude, y the northing or latitude.
 */
public class ShapePoint {

	public double x;
	public double y;
	public double z;

	public ShapePoint(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
