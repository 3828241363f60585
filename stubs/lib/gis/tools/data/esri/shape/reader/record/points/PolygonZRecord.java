// Stands in for the ESRI shapefile reader library the app links: a POLYGON_Z record.
package lib.gis.tools.data.esri.shape.reader.record.points;

import java.nio.ByteBuffer;

import lib.gis.tools.data.esri.shape.reader.record.ShapeType;

public class PolygonZRecord extends AbstractPolyRecord {

	public PolygonZRecord(ByteBuffer content) {
		super(ShapeType.POLYGON_Z, content, true);
	}

	public double[] getZOfPart(int part) {
		return getZOfPartValues(part);
	}
}
