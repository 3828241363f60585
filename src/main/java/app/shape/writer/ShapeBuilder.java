package app.shape.writer;

import java.util.ArrayList;

/**
 * One record of a shapefile: a point type keeps its first vertex, a polyline or polygon type all
 * vertices as one part.
 */
public class ShapeBuilder {

	private final int shapeType;
	final ArrayList<ShapePoint> points = new ArrayList<>();

	public ShapeBuilder(int shapeType) {
		this.shapeType = shapeType;
	}

	public void addPoint(ShapePoint point) {
		points.add(point);
	}

	int getShapeType() {
		return shapeType;
	}
}
