// Stands in for the ESRI shapefile reader library the app links: a POLYLINE_M record.
package lib.gis.tools.data.esri.shape.reader.record.points;

import java.nio.ByteBuffer;

import lib.gis.tools.data.esri.shape.reader.record.ShapeType;

public class PolylineMRecord extends AbstractPolyRecord {

	public PolylineMRecord(ByteBuffer content) {
		super(ShapeType.POLYLINE_M, content, false);
	}
}
