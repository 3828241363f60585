// Stands in for the ESRI shapefile reader library the app links (org.nocrala javashapefilereader
// shape, not served by Maven Central): reads the header and then one record at a time from a .shp
// stream. Strict reading (the default) refuses a record whose type differs from the header's;
// lenient reading accepts it.
package lib.gis.tools.data.esri.shape.reader;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import lib.gis.tools.data.esri.shape.reader.exception.ShapeFormatException;
import lib.gis.tools.data.esri.shape.reader.header.ShapeFileHeader;
import lib.gis.tools.data.esri.shape.reader.record.ShapeRecordSet;
import lib.gis.tools.data.esri.shape.reader.record.ShapeType;
import lib.gis.tools.data.esri.shape.reader.record.points.PointMRecord;
import lib.gis.tools.data.esri.shape.reader.record.points.PointRecord;
import lib.gis.tools.data.esri.shape.reader.record.points.PointZRecord;
import lib.gis.tools.data.esri.shape.reader.record.points.PolygonMRecord;
import lib.gis.tools.data.esri.shape.reader.record.points.PolygonRecord;
import lib.gis.tools.data.esri.shape.reader.record.points.PolygonZRecord;
import lib.gis.tools.data.esri.shape.reader.record.points.PolylineMRecord;
import lib.gis.tools.data.esri.shape.reader.record.points.PolylineRecord;
import lib.gis.tools.data.esri.shape.reader.record.points.PolylineZRecord;

public class ShapeFileReader {

	private final DataInputStream input;
	private final ShapeFileHeader header;
	private final boolean lenient;

	public ShapeFileReader(InputStream is) throws ShapeFormatException, IOException {
		this(is, false);
	}

	public ShapeFileReader(InputStream is, boolean lenient) throws ShapeFormatException, IOException {
		this.input = new DataInputStream(is);
		this.lenient = lenient;
		byte[] data = new byte[ShapeFileHeader.LENGTH];
		try {
			input.readFully(data);
		} catch (EOFException e) {
			throw new ShapeFormatException("Shapefile header is truncated");
		}
		header = new ShapeFileHeader(data);
	}

	public ShapeFileHeader getHeader() {
		return header;
	}

	/** The next record, or null at the end of the file. */
	public ShapeRecordSet nextRecord() throws IOException, ShapeFormatException {
		byte[] recordHeader = new byte[8];
		int read = input.read(recordHeader);
		if (read <= 0) {
			return null;
		}
		try {
			input.readFully(recordHeader, read, 8 - read);
		} catch (EOFException e) {
			throw new ShapeFormatException("Record header is truncated");
		}
		int contentLength = ByteBuffer.wrap(recordHeader).order(ByteOrder.BIG_ENDIAN).getInt(4) * 2;
		if (contentLength < 4) {
			throw new ShapeFormatException("Invalid record length " + contentLength);
		}
		byte[] data = new byte[contentLength];
		try {
			input.readFully(data);
		} catch (EOFException e) {
			throw new ShapeFormatException("Record content is truncated");
		}
		ByteBuffer content = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
		int code = content.getInt();
		ShapeType type = ShapeType.fromCode(code);
		if (type == null) {
			throw new ShapeFormatException("Unknown shape type " + code);
		}
		if (!lenient && type != ShapeType.NULL && code != header.getShapeTypeCode()) {
			throw new ShapeFormatException("Record type " + code + " differs from file type " + header.getShapeTypeCode());
		}
		try {
			switch (type) {
			case POINT:
				return new PointRecord(content);
			case POINT_Z:
				return new PointZRecord(content);
			case POINT_M:
				return new PointMRecord(content);
			case POLYLINE:
				return new PolylineRecord(content);
			case POLYLINE_Z:
				return new PolylineZRecord(content);
			case POLYLINE_M:
				return new PolylineMRecord(content);
			case POLYGON:
				return new PolygonRecord(content);
			case POLYGON_Z:
				return new PolygonZRecord(content);
			case POLYGON_M:
				return new PolygonMRecord(content);
			default:
				return new ShapeRecordSet(type);
			}
		} catch (BufferUnderflowException | IndexOutOfBoundsException | IllegalArgumentException e) {
			throw new ShapeFormatException("Record content of type " + code + " is truncated");
		}
	}
}
