/*
 * Shared base for interactive CAD tools that take input elements one at a time, report which kind
 * of input they expect next, draw their progress on the map and finally commit a result.
 * Subclasses supply the expected element type and the readiness rules, and addElement uses them to
 * filter input into the ordered elements list, while baseEntity holds a picked entity. A caller
 * adds elements until isReady is true, may undo with removeLastElement, and ends with commit.
 */
package app.cad.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;

import com.melvilor.base.AppHelper;
import com.melvilor.base.TextUtil;
import com.melvilor.project.data.StakeoutPointManager;

import app.cad.entity.BaseElement;
import app.cad.entity.BoundedEntity;
import app.cad.entity.ElementType;
import app.cad.entity.EntityType;
import app.cad.entity.LengthElement;
import app.cad.entity.Point3D;
import app.map.MapTransform;

import java.util.ArrayList;

public abstract class CadTool {
    
    /**
     * ARGB colors whose alpha bytes are below full opacity, so markers stay partly transparent
     * over the map.
     */
    protected int pointColor = 0xAF00FF00;
    protected int highlightColor = 0xDFFF7733;
    protected float pointRadius = AppHelper.dpToPx(6);

    protected ArrayList<BaseElement> elements = new ArrayList<>();
    protected BoundedEntity baseEntity = null;
    
    public abstract void setBaseEntity(BoundedEntity entity);

    public abstract ElementType getElementType();

    public abstract int getIconResId();

    public abstract String getPromptText(Context context);

    public abstract EntityType getEntityType();

    public abstract boolean isReady();

    public boolean needsExtraInput() {
        return false;
    }

    public abstract boolean isIncomplete();

    /**
     * Rejects input when the tool is already ready, the element is null, its type differs from
     * getElementType, it is a length under 0.0001, or it equals the most recent element. Only a
     * repeat of the last element is caught, so a point equal to an earlier, non-last element is
     * still accepted.
     */
    public boolean addElement(BaseElement element) {
        if (isReady() || element == null) {
            return false;
        }
        
        if (getElementType() != element.getType()) {
            return false;
        }

        if (element.getType() == ElementType.ELEMENT_TYPE_LENGTH && ((LengthElement) element).length < 0.0001) {
            return false;
        }

        if (elements.size() > 0 && element.isSame(elements.get(elements.size() - 1))) {
            return false;
        }

        elements.add(element);
        return true;
    }
    
    
    public boolean removeLastElement() {
        if (elements.size() <= 0) {
            return false;
        }
        
        elements.remove(elements.size() - 1);
        return true;
    }

    
    public abstract boolean commit();


    /**
     * The suggested name is the serial successor that TextUtil computes from the last stakeout
     * point's name, not from this tool's own elements.
     */
    public String getDefaultName() {
        return TextUtil.nextSerialName(StakeoutPointManager.getInstance().getLastPointNameOf());
    }

    public String getDisplayText() {
        switch (getElementType()) {
            case ELEMENT_TYPE_TEXT:
                return getDefaultName();
            default:
                return "";
        }
    }

    public BaseElement getLastElement() {
        return elements.size() > 0 ? elements.get(elements.size() - 1) : null;
    }

    /**
     * True as soon as a base entity is picked, even before any element has been added.
     */
    public boolean hasProgress() {
        return elements.size() > 0 || baseEntity != null;
    }

    /**
     * Only point elements are drawn: an outer disc of pointRadius in pointColor and an inner dot a
     * quarter of that radius in the paint's original color, e.g. 6 dp outer and 1.5 dp inner. The
     * color and style are restored afterwards because ToolManager reuses one Paint for every
     * frame.
     */
    public void drawElements(Canvas canvas, MapTransform mapTransform, Paint paint, Point3D currentPoint) {
        int base_color = paint.getColor();
        android.graphics.Paint.Style style = paint.getStyle();
        
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < elements.size(); ++i) {
            if (elements.get(i).getType() == ElementType.ELEMENT_TYPE_POINT) {
                Point3D point = (Point3D)elements.get(i);
                Point pt0 = mapTransform.coordToScreen(point.easting, point.northing);
                paint.setColor(pointColor);
                canvas.drawCircle((float) pt0.x, (float) pt0.y, pointRadius, paint);
                paint.setColor(base_color);
                canvas.drawCircle((float) pt0.x, (float) pt0.y, pointRadius * 1.0f / 4.0f, paint);
            }
        }

        paint.setColor(base_color);
        paint.setStyle(style);
    }

    /**
     * ToolManager forwards screen taps here; subclasses that react to taps override this.
     */
    public void handleTap(PointF screenPt, MapTransform mapTransform) {
        // Default does nothing
    }

    public int getElementCount() {
        return elements.size();
    }
}
