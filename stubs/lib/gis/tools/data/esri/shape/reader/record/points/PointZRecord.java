// Stands in for the ESRI shapefile reader library the app links: a POINT_Z record.
package lib.gis.tools.data.esri.shape.reader.record.points;

import java.nio.ByteBuffer;

import lib.gis.tools.data.esri.shape.reader.record.ShapeType;

public class PointZRecord extends AbstractPointRecord {

	private final double z;

	public PointZRecord(ByteBuffer content) {
		super(ShapeType.POINT_Z, content);
		z = content.getDouble();
	}

	public double getZ() {
		return z;
	}
}
