// Stands in for the ESRI shapefile reader library the app links: a POLYGON record.
package lib.gis.tools.data.esri.shape.reader.record.points;

import java.nio.ByteBuffer;

import lib.gis.tools.data.esri.shape.reader.record.ShapeType;

public class PolygonRecord extends AbstractPolyRecord {

	public PolygonRecord(ByteBuffer content) {
		super(ShapeType.POLYGON, content, false);
	}
}
