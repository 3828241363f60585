// Stands in for the ESRI shapefile reader library the app links: a POLYLINE_Z record.
package lib.gis.tools.data.esri.shape.reader.record.points;

import java.nio.ByteBuffer;

import lib.gis.tools.data.esri.shape.reader.record.ShapeType;

public class PolylineZRecord extends AbstractPolyRecord {

	public PolylineZRecord(ByteBuffer content) {
		super(ShapeType.POLYLINE_Z, content, true);
	}

	public double[] getZOfPart(int part) {
		return getZOfPartValues(part);
	}
}
