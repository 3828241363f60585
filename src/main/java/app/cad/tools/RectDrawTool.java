/*
 * Turns the picked rectangle points and the parent's computed offset points into a closed polyline
 * and adds it to the current layer, but only after the parent's commit succeeds.
 */
package app.cad.tools;

import app.cad.entity.EntityType;
import app.cad.entity.Point3D;
import app.cad.entity.PolylineElement;

import com.melvilor.project.data.CadDataManager;

import java.util.ArrayList;

public class RectDrawTool extends RectOffsetPointTool{

  @Override
  public EntityType getEntityType() {
    return EntityType.ENTITY_TYPE_RECT_DRAW;
  }

  @Override
  public boolean commit() {
    if (super.commit() == false) {
      return false;
    }

    ArrayList<Point3D> listSolution = computeOffsetPoints();

    if (listSolution == null || listSolution.size() < 2) {
      return false;
    }

    PolylineElement polyElements = new PolylineElement();
    polyElements.addElement(elements.get(0));
    // With exactly two computed points, the second picked element is added as well, so the outline
    // starts from both base points; otherwise only the first picked element comes before the
    // computed points.
    if (listSolution.size() == 2) {
      polyElements.addElement(elements.get(1));
    }
    for (int i = 0; i < listSolution.size(); ++i) {
      polyElements.addElement(listSolution.get(i));
    }
    polyElements.closePolygon();

    CadDataManager.getInstance().getCurrentLayer().addEntity(polyElements);

    return true;
  }

  @Override
  protected boolean isSolutionMode() {
    return false;
  }
}
