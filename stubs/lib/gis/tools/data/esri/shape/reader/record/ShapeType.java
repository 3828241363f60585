// Stands in for the ESRI shapefile reader library the app links: the shape types of the format.
package lib.gis.tools.data.esri.shape.reader.record;

public enum ShapeType {
	NULL(0), POINT(1), POLYLINE(3), POLYGON(5), MULTIPOINT(8),
	POINT_Z(11), POLYLINE_Z(13), POLYGON_Z(15), MULTIPOINT_Z(18),
	POINT_M(21), POLYLINE_M(23), POLYGON_M(25), MULTIPOINT_M(28), MULTIPATCH(31);

	private final int code;

	ShapeType(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	public static ShapeType fromCode(int code) {
		for (ShapeType type : values()) {
			if (type.code == code) {
				return type;
			}
		}
		return null;
	}
}
