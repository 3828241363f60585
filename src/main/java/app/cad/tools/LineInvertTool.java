/*
 * Lets the user pick a selected entity and, on commit, call invalidate on it; no values are
 * entered. The tool is ready as soon as a base entity is set, and undo only clears it. Splines
 * with a negative entity id are refused at commit.
 */
package app.cad.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;

import app.cad.entity.BaseElement;
import app.cad.entity.BoundedEntity;
import app.cad.entity.DrawableElement;
import app.cad.entity.ElementType;
import app.cad.entity.EntityType;
import app.cad.entity.Point3D;
import app.cad.entity.SplineElement;
import app.map.MapTransform;

public class LineInvertTool extends CadTool
{
    //--------------------------------------------------
    @Override
    public boolean addElement(BaseElement element)
    {
        // The tool takes no input values, so the elements list stays empty.
        return false;
    }

    @Override
    public void setBaseEntity(BoundedEntity element)
    {
        // Entities that are not selected are ignored as a base.
        if (!element.isSelected())
        {
            return;
        }

        this.baseEntity = element;
    }

    @Override
    public boolean removeLastElement()
    {
        if (this.baseEntity != null)
        {
            this.baseEntity = null;
            return true;
        }

        return false;
    }

    @Override
    public ElementType getElementType()
    {
        if (isIncomplete())
        {
            return ElementType.ELEMENT_TYPE_NULL;
        }

        return ElementType.ELEMENT_TYPE_SELECT_SOL;
    }

    @Override
    public String getPromptText(Context context)
    {
        if (isIncomplete())
        {
            return context.getString(R.string.cad_element_type_select_object);
        }

        // Because addElement accepts nothing, this branch is the one reached once a base is set.
        if (this.elements.size() == 0)
        {
            return context.getString(R.string.cad_element_type_can_finish);
        }

        return "";
    }

    @Override
    public EntityType getEntityType()
    {
        return EntityType.ENTITY_TYPE_TOOLS_LINE_INVERT;
    }

    @Override
    public boolean isReady()
    {
        return this.baseEntity != null;
    }

    @Override
    public boolean isIncomplete()
    {
        return this.baseEntity == null;
    }

    //--------------------------------------------------
    @Override
    public void drawElements(Canvas canvas, MapTransform viewTransform, Paint paint, Point3D screenPos)
    {
        int color = paint.getColor();
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);

        float strokeWidth = paint.getStrokeWidth();
        paint.setStrokeWidth(AppHelper.dpToPx(2));

        float textSize = paint.getTextSize();
        float scale = (float) (Math.min(Math.min(canvas.getWidth(), canvas.getHeight()), canvas.getHeight()) / 240.0);
        paint.setTextSize(8f * scale);

        //绘制选中线segment或polyline
        if (this.baseEntity != null)
        {
            this.baseEntity.drawHighlight(canvas, viewTransform, paint);
        }

        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        paint.setTextSize(textSize);
    }

    //--------------------------------------------------
    @Override
    public boolean commit()
    {
        DrawableElement entity = this.baseEntity;
        if (entity == null)
        {
            return false;
        }

        // A spline whose entity id is negative is rejected and left untouched.
        if (entity instanceof SplineElement)
        {
            if (entity.getEntityId() < 0)
            {
                return false;
            }
        }

        // Invalidating the base entity is the only change commit makes.
        this.baseEntity.invalidate();

        return true;
    }

    @Override
    public int getIconResId()
    {
        return R.drawable.icon_menu_cad_tools_invert;
    }
}
