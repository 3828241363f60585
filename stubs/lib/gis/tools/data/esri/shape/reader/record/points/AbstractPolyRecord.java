// Stands in for the ESRI shapefile reader library the app links: a multi-part record (PolyLine or
// Polygon, plain, Z or M): box, parts, points, then the Z range and values for the Z kinds.
package lib.gis.tools.data.esri.shape.reader.record.points;

import java.nio.ByteBuffer;

import lib.gis.tools.data.esri.shape.reader.record.PointData;
import lib.gis.tools.data.esri.shape.reader.record.ShapeRecordSet;
import lib.gis.tools.data.esri.shape.reader.record.ShapeType;

public abstract class AbstractPolyRecord extends ShapeRecordSet {

	private final int[] parts;
	private final PointData[] points;
	private double[] zValues;

	protected AbstractPolyRecord(ShapeType type, ByteBuffer content, boolean hasZ) {
		super(type);
		content.position(content.position() + 32);
		int partCount = content.getInt();
		int pointCount = content.getInt();
		parts = new int[partCount];
		for (int i = 0; i < partCount; i++) {
			parts[i] = content.getInt();
		}
		points = new PointData[pointCount];
		for (int i = 0; i < pointCount; i++) {
			points[i] = new PointData(content.getDouble(), content.getDouble());
		}
		if (hasZ) {
			content.position(content.position() + 16);
			zValues = new double[pointCount];
			for (int i = 0; i < pointCount; i++) {
				zValues[i] = content.getDouble();
			}
		}
	}

	public int getNumberOfParts() {
		return parts.length;
	}

	private int partEnd(int part) {
		return part + 1 < parts.length ? parts[part + 1] : points.length;
	}

	public PointData[] getPointsOfPart(int part) {
		PointData[] result = new PointData[partEnd(part) - parts[part]];
		System.arraycopy(points, parts[part], result, 0, result.length);
		return result;
	}

	protected double[] getZOfPartValues(int part) {
		double[] result = new double[partEnd(part) - parts[part]];
		System.arraycopy(zValues, parts[part], result, 0, result.length);
		return result;
	}
}
