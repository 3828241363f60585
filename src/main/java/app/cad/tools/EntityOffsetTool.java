/*
 * Builds offset copies of a picked entity on both sides at once and commits one side to the
 * current layer. The base entity arrives through setBaseEntity. The first tapped point becomes an
 * offset length equal to its distance from the entity, and it also chooses the side. An optional
 * count element sets how many copies are made. Each element added through addElement or removed
 * through removeLastElement triggers rebuildOffsets, which regenerates both copy lists from
 * baseEntity and elements for drawing and commit.
 */
package app.cad.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.project.data.CadDataManager;

import app.cad.entity.BaseElement;
import app.cad.entity.BoundedEntity;
import app.cad.entity.CountElement;
import app.cad.entity.DrawableElement;
import app.cad.entity.ElementType;
import app.cad.entity.EntityType;
import app.cad.entity.LengthElement;
import app.cad.entity.Point3D;
import app.map.MapTransform;

import java.util.ArrayList;

/**
 * Offsets a picked entity by a distance taken from a tapped point, repeated a given number of
 * times. Side flags: usePositiveSide true commits the positive-offset copies held in
 * positiveSideEntities.
 */
public class EntityOffsetTool extends CadTool {
    
    /**
     * Both lists are null until a base entity and an offset length exist; rebuildOffsets recreates
     * them instead of updating them in place.
     */
    private ArrayList<BoundedEntity> negativeSideEntities = null;
    private ArrayList<BoundedEntity> positiveSideEntities = null;
    /**
     * The chosen side is updated by every point passed to addElement. It stays true when both side
     * distances are equal or unavailable.
     */
    private boolean usePositiveSide = true;

    /**
     * Copy i (counting from 0) is the entity scaled by ±length×(i+1); e.g. length 2.5 and count 3
     * give offsets ±2.5, ±5.0 and ±7.5. Without a count element there is one copy per side. Copies
     * for which scale returns null are dropped, so a list can be shorter than the count.
     */
    private void rebuildOffsets() {
        negativeSideEntities = null;
        positiveSideEntities = null;

        if (baseEntity == null || elements.size() <= 0) {
            return;
        }

        LengthElement offsetLength = (LengthElement) elements.get(0);
        negativeSideEntities = new ArrayList<>();
        positiveSideEntities = new ArrayList<>();

        // Position 1, when present, is taken to hold a CountElement, matching the NUMBER type that
        // getElementType asks for after the length.
        int iCount = elements.size() > 1 ? ((CountElement) elements.get(1)).count : 1;

        for (int i = 0; i < iCount; ++i) {
            BoundedEntity entityTemp1 = baseEntity.scale(-offsetLength.length * (i + 1));
            if (entityTemp1 != null) {
                negativeSideEntities.add(entityTemp1);
            }

            BoundedEntity entityTemp2 = baseEntity.scale(offsetLength.length * (i + 1));
            if (entityTemp2 != null) {
                positiveSideEntities.add(entityTemp2);
            }
        }
    }

    @Override
    public boolean addElement(BaseElement element) {
        if (baseEntity == null) {
            return false;
        }

        // The point is measured against the unit offsets at -1 and +1; e.g. distances 3 and 1 give
        // usePositiveSide true. When scale returns null, the 1e10 fallback makes that side lose. A
        // point updates the side even if the checks below then reject it.
        if (ElementType.ELEMENT_TYPE_POINT == element.getType()) {
            Point3D point = (Point3D)element;
            
            double distance1 = 10000000000.0f;
            DrawableElement pBoundedElement1 = this.baseEntity.scale(-1.0);
            if (pBoundedElement1 != null) {
                distance1 = pBoundedElement1.getDistanceTo(point);
            }
            
            double distance2 = 10000000000.0f;
            DrawableElement pBoundedElement2 = this.baseEntity.scale(+1.0);
            if (pBoundedElement2 != null) {
                distance2 = pBoundedElement2.getDistanceTo(point);
            }
            
            usePositiveSide = (distance1 >= distance2);
        }

        // The first point becomes the offset length, so it passes through the base checks (not yet
        // ready, LENGTH type, at least 0.0001, not a repeat). A tap exactly on the entity gives
        // distance 0 and is refused.
        if (elements.size() == 0 && baseEntity != null && ElementType.ELEMENT_TYPE_POINT == element.getType()) {
            LengthElement offsetLength = new LengthElement();
            offsetLength.length = this.baseEntity.getDistanceTo((Point3D)element);

            if (super.addElement(offsetLength)) {
                rebuildOffsets();
                return true;
            } else {
                return false;
            }
        } else if (getElementType() == element.getType()) {
            elements.add(element);
            rebuildOffsets();
            return true;
        }

        return false;
    }

    @Override
    public void setBaseEntity(BoundedEntity entity) {
        baseEntity = entity;
    }

    /**
     * Undo removes elements from last to first, then the base entity. Once the last element is
     * gone, rebuildOffsets sets both copy lists back to null.
     */
    @Override
    public boolean removeLastElement() {
        if (elements.size() > 0) {
            if (super.removeLastElement()) {
                rebuildOffsets();
                return true;
            }
        } else if (baseEntity != null) {
            baseEntity = null;
            return true;
        }

        return false;
    }

    /**
     * The offset length is asked for first, then the repeat count as a NUMBER; after two elements
     * no further input is requested.
     */
    @Override
    public ElementType getElementType() {
        if (isIncomplete()) {
            return ElementType.ELEMENT_TYPE_NULL;
        }

        switch (elements.size()) {
        case 0:
            return ElementType.ELEMENT_TYPE_LENGTH;

        case 1:
            return ElementType.ELEMENT_TYPE_NUMBER;
        }

        return ElementType.ELEMENT_TYPE_NULL;
    }

    @Override
    public String getDisplayText() {
        switch (getElementType()) {
            // Suggests a repeat count of one, the same default rebuildOffsets uses when no count
            // is given.
            case ELEMENT_TYPE_NUMBER:
                return "1";
            default:
                return super.getDisplayText();
        }
    }

    @Override
    public String getPromptText(Context context) {
        if (isIncomplete()) {
            return context.getString(R.string.cad_element_type_select_object);
        }

        switch (elements.size()) {
            case 0:
                return context.getString(R.string.cad_element_type_offset);
            case 1:
                return context.getString(R.string.cad_element_type_repeat_count);
            case 2:
                return context.getString(R.string.cad_element_type_can_finish);
        }
        
        return null;
    }

    @Override
    public EntityType getEntityType() {
        return EntityType.ENTITY_TYPE_TOOLS_ENTITY_OFFSET;
    }

    /**
     * The repeat count is optional, so the offset length alone is enough to commit.
     */
    @Override
    public boolean isReady() {
        if (baseEntity == null) {
            return false;
        }
        
        return elements.size() >= 1;
    }

    @Override
    public boolean isIncomplete() {
        return baseEntity == null;
    }

    @Override
    public void drawElements(Canvas canvas, MapTransform mapTransform, Paint paint, Point3D currentPoint) {
        int base_color = paint.getColor();
        paint.setColor(Color.RED);

        int base_width = 2;
        float base_strokeWidth = paint.getStrokeWidth();
        paint.setStrokeWidth(AppHelper.dpToPx(base_width));
        
        float base_textSize = paint.getTextSize();
        // Text size scales with the smaller canvas side: a 1080 px side gives 1080 / 240 × 8 = 36.
        paint.setTextSize((float) (Math.min(canvas.getWidth(), canvas.getHeight()) / 240.0) * 8.0f);

        int iColor = Color.GRAY;
        if (baseEntity != null) {
            baseEntity.drawHighlight(canvas, mapTransform, paint);
        }

        // The chosen side is drawn in highlightColor and the other side in gray, so a point tapped
        // near the other side visibly swaps the two.
        if (negativeSideEntities != null) {
            iColor = usePositiveSide ? Color.GRAY : highlightColor;
            paint.setColor(iColor);
            for (int i = 0; i < negativeSideEntities.size(); ++i) {
                BoundedEntity pElement = negativeSideEntities.get(i);
                pElement.draw(canvas, mapTransform, paint);
            }
        }

        if (positiveSideEntities != null) {
            iColor = usePositiveSide ? highlightColor : Color.GRAY;
            paint.setColor(iColor);
            for (int i = 0; i < positiveSideEntities.size(); ++i) {
                BoundedEntity pElement = positiveSideEntities.get(i);
                pElement.draw(canvas, mapTransform, paint);
            }
        }

        paint.setColor(base_color);
        paint.setStrokeWidth(base_strokeWidth);
        paint.setTextSize(base_textSize);
    }

    @Override
    public boolean commit() {
        // Every copy on the chosen side is added to the current layer. True is returned even when
        // that list is empty because scale produced no copies.
        if (!isReady() || positiveSideEntities == null || negativeSideEntities == null) {
            return false;
        }

        if (usePositiveSide) {
            for (BoundedEntity pElement : positiveSideEntities) {
                CadDataManager.getInstance().getCurrentLayer().addEntity(pElement);
            }
        } else {
            for (BoundedEntity pElement : negativeSideEntities) {
                CadDataManager.getInstance().getCurrentLayer().addEntity(pElement);
            }
        }

        return true;
    }

    @Override
    public int getIconResId() {
        return R.drawable.icon_menu_cad_tools_entity_offset;
    }
}
