package app.shape.writer;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

/**
 * Writes the shapes of one ESRI shape type (1 Point, 3 PolyLine, 5 Polygon, 11/13/15 the same with
 * Z, 21/23/25 with M) to &lt;base&gt;.shp and its index &lt;base&gt;.shx.
 */
public class ShapeFileWriter {

	private final int shapeType;
	private final ArrayList<byte[]> records = new ArrayList<>();
	private final double[] box = { Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE,
			Double.MAX_VALUE, -Double.MAX_VALUE };

	public ShapeFileWriter(int shapeType) {
		this.shapeType = shapeType;
	}

	public int getShapeType() {
		return shapeType;
	}

	private boolean isPointType() {
		return shapeType % 10 == 1;
	}

	private boolean hasZ() {
		return shapeType > 10 && shapeType < 20;
	}

	private boolean hasM() {
		return shapeType > 10;
	}

	public void addShape(ShapeBuilder shape) {
		ArrayList<ShapePoint> points = shape.points;
		if (points.isEmpty()) {
			return;
		}
		for (ShapePoint p : points) {
			box[0] = Math.min(box[0], p.x);
			box[1] = Math.min(box[1], p.y);
			box[2] = Math.max(box[2], p.x);
			box[3] = Math.max(box[3], p.y);
			box[4] = Math.min(box[4], p.z);
			box[5] = Math.max(box[5], p.z);
			if (isPointType()) {
				break;
			}
		}
		ByteBuffer content;
		if (isPointType()) {
			ShapePoint p = points.get(0);
			content = ByteBuffer.allocate(20 + (hasZ() ? 16 : hasM() ? 8 : 0)).order(ByteOrder.LITTLE_ENDIAN);
			content.putInt(shapeType).putDouble(p.x).putDouble(p.y);
			if (hasZ()) {
				content.putDouble(p.z);
			}
			if (hasM()) {
				content.putDouble(0);
			}
		} else {
			int n = points.size();
			int size = 44 + 4 + 16 * n + (hasZ() ? 16 + 8 * n : 0) + (hasM() ? 16 + 8 * n : 0);
			content = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
			double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
			double minZ = Double.MAX_VALUE, maxZ = -Double.MAX_VALUE;
			for (ShapePoint p : points) {
				minX = Math.min(minX, p.x);
				minY = Math.min(minY, p.y);
				maxX = Math.max(maxX, p.x);
				maxY = Math.max(maxY, p.y);
				minZ = Math.min(minZ, p.z);
				maxZ = Math.max(maxZ, p.z);
			}
			content.putInt(shapeType).putDouble(minX).putDouble(minY).putDouble(maxX).putDouble(maxY);
			content.putInt(1).putInt(n).putInt(0);
			for (ShapePoint p : points) {
				content.putDouble(p.x).putDouble(p.y);
			}
			if (hasZ()) {
				content.putDouble(minZ).putDouble(maxZ);
				for (ShapePoint p : points) {
					content.putDouble(p.z);
				}
			}
			if (hasM()) {
				content.putDouble(0).putDouble(0);
				for (int i = 0; i < n; i++) {
					content.putDouble(0);
				}
			}
		}
		records.add(content.array());
	}

	private byte[] header(int fileLength) {
		ByteBuffer header = ByteBuffer.allocate(100);
		header.order(ByteOrder.BIG_ENDIAN).putInt(0, 9994).putInt(24, fileLength / 2);
		header.order(ByteOrder.LITTLE_ENDIAN).putInt(28, 1000).putInt(32, shapeType);
		boolean empty = records.isEmpty();
		for (int i = 0; i < 4; i++) {
			header.putDouble(36 + 8 * i, empty ? 0 : box[i]);
		}
		if (hasZ()) {
			header.putDouble(68, empty ? 0 : box[4]).putDouble(76, empty ? 0 : box[5]);
		}
		return header.array();
	}

	public void write(String baseName) throws IOException {
		int shpLength = 100;
		for (byte[] record : records) {
			shpLength += 8 + record.length;
		}
		try (DataOutputStream shp = new DataOutputStream(new FileOutputStream(baseName + ".shp"));
				DataOutputStream shx = new DataOutputStream(new FileOutputStream(baseName + ".shx"))) {
			shp.write(header(shpLength));
			shx.write(header(100 + 8 * records.size()));
			int offset = 100;
			for (int i = 0; i < records.size(); i++) {
				byte[] record = records.get(i);
				shp.writeInt(i + 1);
				shp.writeInt(record.length / 2);
				shp.write(record);
				shx.writeInt(offset / 2);
				shx.writeInt(record.length / 2);
				offset += 8 + record.length;
			}
		}
	}
}
