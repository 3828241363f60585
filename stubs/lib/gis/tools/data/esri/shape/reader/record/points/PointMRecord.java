// Stands in for the ESRI shapefile reader library the app links: a POINT_M record.
package lib.gis.tools.data.esri.shape.reader.record.points;

import java.nio.ByteBuffer;

import lib.gis.tools.data.esri.shape.reader.record.ShapeType;

public class PointMRecord extends AbstractPointRecord {

	public PointMRecord(ByteBuffer content) {
		super(ShapeType.POINT_M, content);
	}
}
