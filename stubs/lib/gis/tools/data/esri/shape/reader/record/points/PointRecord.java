// Stands in for the ESRI shapefile reader library the app links: a POINT record.
package lib.gis.tools.data.esri.shape.reader.record.points;

import java.nio.ByteBuffer;

import lib.gis.tools.data.esri.shape.reader.record.ShapeType;

public class PointRecord extends AbstractPointRecord {

	public PointRecord(ByteBuffer content) {
		super(ShapeType.POINT, content);
	}
}
