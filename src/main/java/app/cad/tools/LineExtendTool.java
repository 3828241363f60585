/*
 * Lets the user lengthen a selected editable line by a given distance at either its start or its
 * end. After the entity and a LengthElement are set, getExtendPoints finds the two candidate end
 * positions: index 0 lies past the end and index 1 lies before the start. A tapped Point3D is kept
 * as an anchor, and getNearestPoint and commit use it to pick the candidate closer to the tap.
 * drawElements greys the other candidate and highlights the chosen one. commit passes the length
 * and the chosen side to applyTransform on the entity.
 */
package app.cad.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.lineroadlib.tagStakeNode;
import com.melvilor.project.ProjectManager;

import app.cad.entity.BaseElement;
import app.cad.entity.BoundedEntity;
import app.cad.entity.ElementType;
import app.cad.entity.EntityType;
import app.cad.entity.LengthElement;
import app.cad.entity.Point3D;
import app.map.MapTransform;

import java.util.ArrayList;

public class LineExtendTool extends CadTool
{
    // 记录延长操作时用户点击的锚点
    private Point3D anchorPoint = null;

    //--------------------------------------------------
    @Override
    public boolean addElement(BaseElement element)
    {
        // The first element must be the length. Once it is set, a Point3D is not added to elements
        // but replaces the anchor, so the user can tap repeatedly to switch sides.
        if (this.elements.size() == 0)
        {
            if (ElementType.ELEMENT_TYPE_LENGTH == element.getType())
            {
                this.elements.add(element);
                return true;
            }
        }

        if (isReady() && element instanceof Point3D)
        {
            anchorPoint = (Point3D) element;
            return true;
        }

        return false;
    }

    @Override
    public void setBaseEntity(BoundedEntity element)
    {
        // Only entities whose vertices can be edited are taken as the base; others are ignored.
        if (!element.canEditVertices())
        {
            return;
        }

        this.baseEntity = element;
    }

    @Override
    public boolean removeLastElement()
    {
        // If removing the length leaves the tool not ready, the anchor is cleared too, so a later
        // length does not reuse an old side choice.
        if (super.removeLastElement())
        {
            if (!this.isReady())
            {
                this.anchorPoint = null;
            }

            return true;
        }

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

        // With one or two elements the user is asked to pick a solution, which is the anchor tap
        // described above.
        switch (this.elements.size())
        {
            case 0:
                return ElementType.ELEMENT_TYPE_LENGTH;

            case 1:
            case 2:
                return ElementType.ELEMENT_TYPE_SELECT_SOL;
        }

        return ElementType.ELEMENT_TYPE_NULL;
    }

    @Override
    public String getPromptText(Context context)
    {
        if (isIncomplete())
        {
            return context.getString(R.string.cad_element_type_select_object);
        }

        switch (this.elements.size())
        {
            case 0:
                return context.getString(R.string.string_distance);

            case 1:
            case 2:
                return context.getString(R.string.cad_element_type_select_solution);
        }

        return "";
    }

    @Override
    public EntityType getEntityType()
    {
        return EntityType.ENTITY_TYPE_TOOLS_LINE_EXTEND;
    }

    @Override
    public boolean isReady()
    {
        // Readiness here needs only the length. The base entity is checked separately by
        // isIncomplete, commit and getExtendPoints.
        if (this.elements.size() < 1)
        {
            return false;
        }

        return true;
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

        float strokeWidth = paint.getStrokeWidth();
        paint.setStrokeWidth(AppHelper.dpToPx(2));

        float textSize = paint.getTextSize();
        float scale = (float) (Math.min(canvas.getWidth(), canvas.getHeight()) / 240.0);
        paint.setTextSize(8f * scale);

        //绘制选中线segment或polyline
        if (this.baseEntity != null)
        {
            this.baseEntity.drawHighlight(canvas, viewTransform, paint);

            //长度 提示
            if (this.elements.size() <= 0)
            {
                //绘制总长度标签
                double totalLength = this.baseEntity.getTotalLength();
                tagStakeNode stakeNode = new tagStakeNode();
                this.baseEntity.fillStakeNode(totalLength/3, 0.0, stakeNode);
                Point point3 = viewTransform.coordToScreen(stakeNode.getNorth(), stakeNode.getEast());

                int nColor = paint.getColor();
                paint.setColor(viewTransform.getLineDigits());

                paint.setTextSize(12f * scale);

                Paint.Style style = paint.getStyle();
                Paint.Align align = paint.getTextAlign();
                paint.setStyle(Paint.Style.FILL);
                paint.setTextAlign(Paint.Align.CENTER);
                UnitType unitType = ProjectManager.getInstance().getLengthUnit();
                canvas.drawText(TextUtil.formatDoubleAuto(unitType.fromMeters(totalLength), true) + unitType.getSuffix(), point3.x, point3.y, paint);
                paint.setStyle(style);
                paint.setTextAlign(align);

                paint.setColor(nColor);
            }
        }

        // Candidates are drawn back to front, skipping the chosen one, which is drawn last in the
        // highlight colour so it sits on top.
        ArrayList<Point3D> extendPoints = getExtendPoints();
        if (extendPoints != null)
        {
            Paint.Style style = paint.getStyle();
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(AppHelper.dpToPx(12));

            Point3D nearestPoint = getNearestPoint();
            for (int i = extendPoints.size() - 1; i >= 0; --i)
            {
                Point3D screenCoord = extendPoints.get(i);
                if (nearestPoint != null && nearestPoint.isSame(screenCoord))
                {
                    continue;
                }

                float[] screenXY = viewTransform.coordsToScreen(new double[]{screenCoord.northing, screenCoord.easting});
                // Unchosen candidates use a semi-transparent grey (alpha 0xBF).
                paint.setColor(0xBF888888);
                canvas.drawCircle(screenXY[0], screenXY[1], pointRadius, paint);

                paint.setColor(color);
                canvas.drawCircle(screenXY[0], screenXY[1], pointRadius * 1.0f / 4, paint);
            }
            if (nearestPoint != null)
            {
                Point screen = viewTransform.coordToScreen(nearestPoint.northing, nearestPoint.easting);
                paint.setColor(highlightColor);
                canvas.drawCircle(screen.x, screen.y, pointRadius, paint);

                paint.setColor(color);
                canvas.drawCircle(screen.x, screen.y, pointRadius * 1.0f / 4, paint);
            }

            paint.setStyle(style);
        }

        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        paint.setTextSize(textSize);
    }

    //--------------------------------------------------
    @Override
    public boolean commit()
    {
        if (this.baseEntity == null)
        {
            return false;
        }

        if (!this.isReady())
        {
            return false;
        }

        LengthElement element = (LengthElement) this.elements.get(0);

        // The side choice matches getNearestPoint. Head extension is used only with two candidates
        // and the anchor strictly closer to index 1, the point before the start; a tie, no anchor
        // or a single candidate extends the tail.
        ArrayList<Point3D> extendPoints = getExtendPoints();
        boolean bHeadExtend = false;
        if (this.anchorPoint != null && extendPoints.size() == 2
            && this.anchorPoint.distanceTo(extendPoints.get(0)) > this.anchorPoint.distanceTo(extendPoints.get(1)))
        {
            bHeadExtend = true;
        }

        this.baseEntity.applyTransform(element.length, bHeadExtend);

        return true;
    }

    //----------------------------------------------------------
    public Point3D getNearestPoint()
    {
        // The default is index 0, past the end. Index 1 is chosen only when both candidates exist
        // and the anchor is strictly nearer to it.
        ArrayList<Point3D> extendPoints = getExtendPoints();
        if (extendPoints.size() <= 0)
        {
            return null;
        }

        if (this.anchorPoint != null && extendPoints.size() == 2
                && this.anchorPoint.distanceTo(extendPoints.get(1)) < this.anchorPoint.distanceTo(extendPoints.get(0)))
        {
            return extendPoints.get(1);
        }

        return extendPoints.get(0);
    }

    public ArrayList<Point3D> getExtendPoints()
    {
        // The list is empty when there is no base, no length, or a length under 0.0001.
        ArrayList<Point3D> extendPoints = new ArrayList<>();
        if (this.baseEntity == null)
        {
            return extendPoints;
        }

        if (!this.isReady())
        {
            return extendPoints;
        }

        LengthElement element = (LengthElement) this.elements.get(0);

        if (element.length < 0.0001)
        {
            return extendPoints;
        }

        {
            // The end-side candidate sits at station total length + distance. For example, a 100 m
            // line extended by 10 gives station 110.
            double extendLength = this.baseEntity.getTotalLength() + element.length;
            tagStakeNode stakeNode = new tagStakeNode();
            if (this.baseEntity.fillStakeNode(extendLength, 0f, stakeNode))
            {
                Point3D coord = new Point3D();
                coord.northing = stakeNode.getNorth();
                coord.easting = stakeNode.getEast();
                coord.elevation = stakeNode.getHeight();

                extendPoints.add(coord);
            }
        }
        {
            // The start-side candidate sits at station -distance, for example -10. If either
            // station fails to resolve, the list holds one point and its index no longer tells the
            // side.
            double extendLength = -element.length;
            tagStakeNode stakeNode = new tagStakeNode();
            if (this.baseEntity.fillStakeNode(extendLength, 0f, stakeNode))
            {
                Point3D coord = new Point3D();
                coord.northing = stakeNode.getNorth();
                coord.easting = stakeNode.getEast();
                coord.elevation = stakeNode.getHeight();

                extendPoints.add(coord);
            }
        }

        return extendPoints;
    }

    @Override
    public int getIconResId()
    {
        return R.drawable.icon_menu_cad_tools_extend;
    }
}
