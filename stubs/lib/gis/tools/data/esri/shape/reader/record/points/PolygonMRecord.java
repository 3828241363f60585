// Stands in for the ESRI shapefile reader library the app links: a POLYGON_M record.
package lib.gis.tools.data.esri.shape.reader.record.points;

import java.nio.ByteBuffer;

import lib.gis.tools.data.esri.shape.reader.record.ShapeType;

public class PolygonMRecord extends AbstractPolyRecord {

	public PolygonMRecord(ByteBuffer content) {
		super(ShapeType.POLYGON_M, content, false);
	}
}
