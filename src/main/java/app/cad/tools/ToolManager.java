/*
 * Owns the single active CAD tool and forwards calls to it. setToolType creates a fresh tool for a
 * tool type, and input and queries are passed through to that tool. draw renders the tool's
 * progress each frame together with the device's current position, when one is available.
 * finishTool commits the tool and discards it. With no active tool, queries return neutral values
 * (NULL types, empty text, -1, false, 0 or null) and commands do nothing.
 */
package app.cad.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import com.melvilor.base.AppHelper;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.device.location.LiveLocationCache;
import com.melvilor.device.location.SurveyPointLocator;
import com.melvilor.nmeaparse.FixType;
import com.melvilor.project.config.CadConfig;
import com.melvilor.survey.SurveyManager;
import com.melvilor.survey.WorkMode;

import app.cad.entity.BaseElement;
import app.cad.entity.BoundedEntity;
import app.cad.entity.ElementType;
import app.cad.entity.EntityType;
import app.cad.entity.Point3D;
import app.map.MapTransform;

public class ToolManager {
    /**
     * Created lazily by getInstance and kept in a static field for the life of the process.
     */
    private static ToolManager instance;
    /**
     * The one active tool; null means no tool is running. setToolType replaces it as a whole and
     * finishTool clears it.
     */
    private CadTool tool = null;
    
    private ToolManager() {}

    public static ToolManager getInstance() {
        if (instance == null) {
            instance = new ToolManager();
        }
        return instance;
    }
    
    /**
     * The tool's accept or reject result is discarded here; getElementCount, getLastElement and
     * isReady show whether the input took effect.
     */
    public void addElement(BaseElement element) {
        if (tool != null) {
            tool.addElement(element);
        }
    }

    public void setBaseEntity(BoundedEntity entity) {
        if (tool != null) {
            tool.setBaseEntity(entity);
        }
    }

    public void removeLastElement() {
        if (tool != null) {
            tool.removeLastElement();
        }
    }

    public ElementType getElementType() {
        return tool == null ? ElementType.ELEMENT_TYPE_NULL : tool.getElementType();
    }

    public EntityType getEntityType() {
        return tool != null ? tool.getEntityType() : EntityType.ENTITY_TYPE_NULL;
    }

    public int getIconResId() {
        // -1 stands for "no icon" when no tool is active.
        return tool == null ? -1 : tool.getIconResId();
    }

    public String getPromptText(Context context) {
        return tool == null ? "" : tool.getPromptText(context);
    }

    public String getDisplayText() {
        return tool != null ? tool.getDisplayText() : "";
    }

    public BaseElement getLastElement() {
        return tool != null ? tool.getLastElement() : null;
    }

    public boolean hasTool() {
        return tool != null;
    }

    public boolean needsExtraInput() {
        return tool != null ? tool.needsExtraInput() : false;
    }

    public boolean isIncomplete() {
        return tool != null ? tool.isIncomplete() : false;
    }
    
    public boolean isReady() {
        return tool == null ? false : tool.isReady();
    }

    public boolean hasProgress() {
        return tool == null ? false : tool.hasProgress();
    }
    
    /**
     * Each call builds a new tool and drops the elements and picked entities of the previous one.
     * A type with no case here leaves no active tool.
     */
    public void setToolType(EntityType type) {
        switch (type) {
            case ENTITY_TYPE_TOOLS_AREA_DIVISION_POINT:
                tool = new AreaDivisionTool();
                break;
            case ENTITY_TYPE_TOOLS_DIVIDE_POINT:
                tool = new DividePointTool();
                break;
            case ENTITY_TYPE_TOOLS_DISTANCE_POINT:
                tool = new EqualDistancePointTool();
                break;
            case ENTITY_TYPE_TOOLS_DIST_OFFSET_POINT:
                tool = new OffsetPointTool();
                break;
            case ENTITY_TYPE_TOOLS_ENTITY_OFFSET:
                tool = new EntityOffsetTool();
                break;
            case ENTITY_TYPE_TOOLS_EXTEND_POINT:
                tool = new ExtendPointTool();
                break;
            case ENTITY_TYPE_TOOLS_2PT_LINE_ANGLE:
                tool = new TwoPointLineAngleTool();
                break;
            case ENTITY_TYPE_TOOLS_LINE_DIVIDE_POINT:
                tool = new LineDivideTool();
                break;
            case ENTITY_TYPE_TOOLS_LINE_EXTEND:
                tool = new LineExtendTool();
                break;
            case ENTITY_TYPE_TOOLS_LINE_INVERT:
                tool = new LineInvertTool();
                break;
            case ENTITY_TYPE_TOOLS_OFFSET_POINT:
                tool = new TwoPointOffsetPointTool();
                break;
            case ENTITY_TYPE_TOOLS_RECT_OFFSET_POINT:
                tool = new RectOffsetPointTool();
                break;
            case ENTITY_TYPE_TOOLS_SQUARE_OFFSET_POINT:
                tool = new SquareOffsetPointTool();
                break;
            case ENTITY_TYPE_TOOLS_SUB_RECT:
                tool = new SubSquareTool();
                break;
            case ENTITY_TYPE_RECT_DRAW:
                tool = new RectDrawTool();
                break;
            case ENTITY_TYPE_SQUARE_DRAW:
                tool = new SquareDrawTool();
                break;
            case ENTITY_TYPE_TOOLS_2CIRCLE_INTERSECT_POINT:
                tool = new CircleIntersectTool();
                break;
            case ENTITY_TYPE_TOOLS_OBJECT_INTERSECT_POINT:
                tool = new ObjectIntersectTool();
                break;
            case ENTITY_TYPE_TOOLS_4_POINTS_INTERSECT_POINT:
                tool = new FourPointIntersectTool();
                break;
            case ENTITY_TYPE_TOOLS_2PT_2ANGLE:
                tool = new TwoPointAngleTool();
                break;
            case ENTITY_TYPE_TOOLS_2PT_2LINE:
                tool = new TwoPointLineTool();
                break;
            case ENTITY_TYPE_TOOLS_MEASURE_DISTANCE:
                tool = new PointDistanceElement();
                break;
            case ENTITY_TYPE_TOOLS_MEASURE_OBJECT_DISTANCE:
                tool = new ObjectDistanceElement();
                break;
            case ENTITY_TYPE_TOOLS_MEASURE_ANGLE:
                tool = new AngleMeasureTool();
                break;
            default:
                tool = null;
                break;
        }
    }

    /**
     * Created on the first draw and reused for every later frame. The tools shown here restore the
     * color, stroke width, style or text size they change on it.
     */
    private Paint paint = null;
    public void draw(Canvas canvas, MapTransform mapTransform) {
        if (tool != null) {
            if (paint == null) {
                paint = new Paint();
                paint.setAntiAlias(false);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.BLUE);
            }

            // The position is looked up when survey is enabled in the CAD config or the work mode
            // is anything other than CAD edit. In plain CAD editing the tool receives a null
            // current point.
            boolean isCadEditMode = CadConfig.getInstance().isEnableSurvey() ||
                                    SurveyManager.getInstance().getWorkMode() != WorkMode.WORK_MODE_CAD_EDIT;

            Point3D currentPoint = null;
            if (isCadEditMode) {
                tagNEhCoord coord = null;

                // TPS devices take the locator's coordinate. Other devices use the live fix only
                // when it is recent and its solution type is not invalid, so a stale or invalid
                // fix leaves currentPoint null.
                if (AppHelper.isTpsDevice()) {
                    coord = SurveyPointLocator.getInstance().getCoord();
                } else {
                    if (LiveLocationCache.getInstance().isFixRecent() &&
                        LiveLocationCache.getInstance().getSolutionType() != FixType.FIX_TYPE_INVALID) {
                        coord = LiveLocationCache.getInstance().getNeCoord();
                    }
                }

                // North goes into easting and east into northing, the same mapping
                // saveIntersectPoint uses when it writes a point back.
                if (coord != null) {
                    currentPoint = new Point3D();
                    currentPoint.easting = coord.getNorth();
                    currentPoint.northing = coord.getEast();
                    currentPoint.elevation = coord.getHeight();
                }
            }
            tool.drawElements(canvas, mapTransform, paint, currentPoint);
        }
    }

    /**
     * The tool is cleared even when commit fails, so a failed finish still ends the tool and its
     * input is lost.
     */
    public boolean finishTool() {
        boolean success = tool != null ? tool.commit() : false;
        tool = null;
        return success;
    }

    /**
     * Screen taps are forwarded unchanged; CadTool's default implementation ignores them.
     */
    public void handleTap(PointF point, MapTransform mapTransform) {
        if (tool != null) {
            tool.handleTap(point, mapTransform);
        }
    }

    /**
     * Returns 0 when no tool is active.
     */
    public int getElementCount() {
        return tool != null ? tool.getElementCount() : 0;
    }
}
