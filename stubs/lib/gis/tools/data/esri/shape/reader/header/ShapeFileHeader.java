// Stands in for the ESRI shapefile reader library the app links: the 100-byte .shp file header.
package lib.gis.tools.data.esri.shape.reader.header;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import lib.gis.tools.data.esri.shape.reader.exception.ShapeFormatException;

public class ShapeFileHeader {

	public static final int LENGTH = 100;

	private final int shapeType;
	private final double minX;
	private final double minY;
	private final double maxX;
	private final double maxY;

	public ShapeFileHeader(byte[] data) throws ShapeFormatException {
		ByteBuffer buffer = ByteBuffer.wrap(data);
		buffer.order(ByteOrder.BIG_ENDIAN);
		if (buffer.getInt(0) != 9994) {
			throw new ShapeFormatException("Not a shapefile: file code " + buffer.getInt(0));
		}
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		if (buffer.getInt(28) != 1000) {
			throw new ShapeFormatException("Unsupported shapefile version " + buffer.getInt(28));
		}
		shapeType = buffer.getInt(32);
		minX = buffer.getDouble(36);
		minY = buffer.getDouble(44);
		maxX = buffer.getDouble(52);
		maxY = buffer.getDouble(60);
	}

	public int getShapeTypeCode() {
		return shapeType;
	}

	public double getMinX() {
		return minX;
	}

	public double getMinY() {
		return minY;
	}

	public double getMaxX() {
		return maxX;
	}

	public double getMaxY() {
		return maxY;
	}
}
