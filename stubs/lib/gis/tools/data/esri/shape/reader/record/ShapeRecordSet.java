// Stands in for the ESRI shapefile reader library the app links: one record of a .shp file.
package lib.gis.tools.data.esri.shape.reader.record;

public class ShapeRecordSet {

	private final ShapeType shapeType;

	public ShapeRecordSet(ShapeType shapeType) {
		this.shapeType = shapeType;
	}

	public ShapeType getShapeType() {
		return shapeType;
	}
}
