// Stands in for the ESRI shapefile reader library the app links: a point record (Point, PointZ, PointM).
package lib.gis.tools.data.esri.shape.reader.record.points;

import java.nio.ByteBuffer;

import lib.gis.tools.data.esri.shape.reader.record.ShapeRecordSet;
import lib.gis.tools.data.esri.shape.reader.record.ShapeType;

public abstract class AbstractPointRecord extends ShapeRecordSet {

	private final double x;
	private final double y;

	protected AbstractPointRecord(ShapeType type, ByteBuffer content) {
		super(type);
		x = content.getDouble();
		y = content.getDouble();
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}
}
