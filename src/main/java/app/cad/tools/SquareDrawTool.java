/*
 * Extends the square offset-point tool so that, once its commit succeeds, the first corner and the
 * built points form a closed polyline added to the current CAD layer.
 */
package app.cad.tools;

import app.cad.entity.EntityType;
import app.cad.entity.PolylineElement;
import app.cad.entity.Point3D;
import com.melvilor.project.data.CadDataManager;

import java.util.ArrayList;

/**
 * 绘制矩形：保存偏移点后，将首个角点与偏移点连成闭合多段线并加入当前图层。
 */
public class SquareDrawTool extends SquareOffsetPointTool {

  @Override
  public EntityType getEntityType() {
    return EntityType.ENTITY_TYPE_SQUARE_DRAW;
  }

  @Override
  protected boolean isUsingProject() {
    return false;
  }

  @Override
  public boolean commit() {
    if (super.commit()) {
      ArrayList<Point3D> offsetPoints = buildPoints();
      // Three built points plus the first corner give at least four vertices; with fewer, false is
      // returned even though super.commit succeeded.
      if (offsetPoints != null && offsetPoints.size() >= 3) {
        PolylineElement polyLine = new PolylineElement();

        polyLine.addElement(elements.get(0));
        for (int i = 0; i < offsetPoints.size(); ++i) {
          polyLine.addElement(offsetPoints.get(i));
        }
        polyLine.closePolygon();

        CadDataManager.getInstance().getCurrentLayer().addEntity(polyLine);

        return true;
      }
    }

    return false;
  }
}
