/*
 * Base for a sketch item positioned by a center point, a uniform scale and a rotation in degrees
 * around that center; subclasses supply the unscaled base rectangle and the color. Bounds, hit
 * testing and the dashed selection frame all come from getBaseRect scaled about center, and
 * rotation is applied only when testing points and drawing the frame. translate, zoomAt and rotate
 * change the shared center, scale and rotation fields. prepare and setClipBounds fit the item into
 * a clip rectangle by resetting scale and center.
 */
package com.melvilor.cad.sketch;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.melvilor.base.AppHelper;

public abstract class SketchEntity
{
    protected float  rotation     = 0.0f;   // 旋转角度
    protected float  scale        = 1.0f;   // 缩放
    protected PointF center       = new PointF();
    private boolean  visible      = false;
    protected Rect   clipBounds   = null;

    public abstract int getColor();
    
    public abstract void setColor(int color);

    /**
     * Axis-aligned box of the base rectangle's size times scale, centered on center and ignoring
     * rotation; a 40x20 base at scale 2 centered at (100,50) spans (60,30) to (140,70). Returns
     * null when there is no base rectangle, which makes containsPoint return false and
     * drawSelection draw nothing.
     */
    public RectF getBounds()
    {
        Rect rectBase = getBaseRect();
        if (null != rectBase)
        {
            return new RectF(center.x - rectBase.width() * scale / 2, 
                        center.y - rectBase.height() * scale / 2, 
                        center.x + rectBase.width() * scale / 2, 
                        center.y + rectBase.height() * scale / 2);
        }

        return null;
    }

    public abstract Rect getBaseRect();

    public boolean containsPoint(float x, float y)
    {
        RectF rect = getBounds();
        if (null == rect)
        {
            return false;
        }

        // 转换坐标
        if (Math.abs(rotation) > 0.000001)
        {
            double rotationA = Math.PI * rotation / 180.0;
            float newY = (float) (Math.cos(rotationA) * (y - center.y) - Math.sin(rotationA) * (x - center.x) + center.y);
            float newX = (float) (Math.sin(rotationA) * (y - center.y) + Math.cos(rotationA) * (x - center.x) + center.x);
            x = newX;
            y = newY;
        }

        return (rect.left <= x && x <= rect.right && rect.top <= y && y <= rect.bottom);
    }

    public void onTransform(float x, float y, float rotation)
    {}

    public void onChanged()
    {}

    public boolean isVisible()
    {
        return visible;
    }

    public boolean translate(float distanceX, float distanceY)
    {
        center.x += distanceX;
        center.y += distanceY;

        return true;
    }

    /**
     * 以指定点为中心缩放
     * 
     * @param x          缩放中心x
     * @param y          缩放中心y
     * @param time       缩放倍数
     * @return           总是返回 true
     */
    public boolean zoomAt(float x, float y, float time)
    {
        // Keeps (x, y) fixed while scaling by moving center away from it by the same factor:
        // center 100, x 200 and time 2 give center 0, so its distance to 200 doubles from 100 to
        // 200.
        center.x = center.x + (x - center.x) * (1.0f - time);
        center.y = center.y + (y - center.y) * (1.0f - time);

        this.scale = this.scale * time;

        return true;
    }

    public void prepare(Canvas canvas, Paint paint)
    {
        // Fits only when no clip is stored yet, capturing the canvas clip; later calls leave scale
        // and center alone unless setClipBounds(null) clears it.
        if (clipBounds == null)
        {
            clipBounds = canvas.getClipBounds();
            fitToClipBounds();
        }
    }

    /**
     * Maps the bounds into view coordinates with viewScale and the view offset, then draws them
     * dashed in red, rotated about the mapped center. The paint keeps the new color, style, width
     * and path effect after return; save/restore undoes only the rotation.
     */
    public void drawSelection(Canvas canvas, Paint paint, float viewScale, float viewX, float viewY)
    {
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(AppHelper.spToPx(1));

        RectF rectF = getBounds();
        if (null == rectF)
        {
            return;
        }

        rectF.left = rectF.left * viewScale + viewX;
        rectF.right = rectF.right * viewScale + viewX;
        rectF.top = rectF.top * viewScale + viewY;
        rectF.bottom = rectF.bottom * viewScale + viewY;

        paint.setPathEffect(new DashPathEffect(new float[] { 12, 12 }, 0)); // 实线长 虚线长

        canvas.save();
        canvas.rotate(rotation, viewX + center.x * viewScale, viewY + center.y * viewScale);
        canvas.drawRect(rectF, paint);
        canvas.restore();
    }

    public void rotate(float degrees)
    {
        // Keeps rotation in [0, 360): 350 plus 20 ends at 10, and -30 ends at 330.
        rotation += degrees;

        while(rotation >= 360.0f)
        {
            rotation -= 360.0f;
        }
        while(rotation < 0.0f)
        {
            rotation += 360.0f;
        }
    }

    public void setClipBounds(Rect rect)
    {
        clipBounds = rect;
        fitToClipBounds();
    }

    public void setVisible(boolean bVisible)
    {
        visible = bVisible;
    }

    /**
     * Sets scale to the smaller of the width and height ratios so the whole base rectangle fits; a
     * 200x100 base in an 800x600 clip gives ratios 4 and 6, so scale 4. It then centers the item
     * on the clip. Nothing changes unless both rectangles exist and have positive sizes.
     */
    public void fitToClipBounds()
    {
        Rect rect = getBaseRect();
        if (null != clipBounds && clipBounds.width() > 0 && clipBounds.height() > 0 && null != rect && rect.width() > 0 && rect.height() > 0)
        {
            scale = (float) (clipBounds.width()) * 1.0f / (float) (rect.width());
            float scaleY = (float) (clipBounds.height()) * 1.0f / (float) (rect.height());
            if (scaleY < scale)
            {
                scale = scaleY;
            }

            center.x = (clipBounds.left + clipBounds.right) / 2;
            center.y = (clipBounds.top + clipBounds.bottom) / 2;
        }
    }
}
