// Stands in for the ESRI shapefile reader library the app links: a POLYLINE record.
package lib.gis.tools.data.esri.shape.reader.record.points;

import java.nio.ByteBuffer;

import lib.gis.tools.data.esri.shape.reader.record.ShapeType;

public class PolylineRecord extends AbstractPolyRecord {

	public PolylineRecord(ByteBuffer content) {
		super(ShapeType.POLYLINE, content, false);
	}
}
