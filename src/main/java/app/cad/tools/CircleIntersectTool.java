package app.cad.tools;

import android.content.Context;

import com.alpha.surpro.R;

import app.cad.entity.ElementType;
import app.cad.entity.EntityType;
import app.cad.entity.LengthElement;
import app.cad.entity.Point3D;

import java.util.ArrayList;

/**
 * Intersection of two circles. Elements: first centre, first radius, second centre, second
 * radius, then an optional name.
 */
public class CircleIntersectTool extends TwoPointLineTool {

	@Override
	public ElementType getElementType() {
		switch (elements.size()) {
		case 0:
		case 2:
			return ElementType.ELEMENT_TYPE_POINT;
		case 1:
		case 3:
			return ElementType.ELEMENT_TYPE_LENGTH;
		default:
			return super.getElementType();
		}
	}

	@Override
	public String getPromptText(Context context) {
		switch (elements.size()) {
		case 0:
		case 2:
			return context.getString(R.string.cad_element_type_center_point);
		case 1:
		case 3:
			return context.getString(R.string.cad_element_type_radius);
		default:
			return super.getPromptText(context);
		}
	}

	@Override
	public EntityType getEntityType() {
		return EntityType.ENTITY_TYPE_TOOLS_2CIRCLE_INTERSECT_POINT;
	}

	@Override
	public int getIconResId() {
		return R.drawable.icon_menu_cad_tools_2circle_intersect;
	}

	@Override
	protected Point3D getKnownPoint(int index) {
		return (Point3D) elements.get(index * 2);
	}

	@Override
	public ArrayList<Point3D> computeSolutions() {
		if (!isReady()) {
			return new ArrayList<Point3D>();
		}

		return intersectCircles((Point3D) elements.get(0), ((LengthElement) elements.get(1)).length,
				(Point3D) elements.get(2), ((LengthElement) elements.get(3)).length);
	}
}
