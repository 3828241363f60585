/*
 * Lets the user tap three map points and shows the angle at the first point between the rays to
 * the second and third, without creating any entity. getPromptText and addElement both key on how
 * many points are held, which is capped at three. drawElements draws the rays as their points
 * arrive and, once all three exist, writes the azimuth difference and its remainder to 360 at the
 * top centre of the canvas. commit always returns false, so nothing is stored.
 */
package app.cad.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;

import com.alpha.surpro.R;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.AppHelper;
import com.melvilor.base.TextUtil;
import com.melvilor.project.ProjectManager;

import app.cad.entity.BaseElement;
import app.cad.entity.BoundedEntity;
import app.cad.entity.ElementType;
import app.cad.entity.EntityType;
import app.cad.entity.Point3D;
import app.map.MapTransform;

/**
 * 三点测角工具（不写入实体，仅显示夹角）。
 * <p>用户依次点击三个点，显示以第一点为顶点的顺时针角及 360° 减去该角的值。</p>
 */
public class AngleMeasureTool extends CadTool {
    @Override
    public ElementType getElementType() {
        return ElementType.ELEMENT_TYPE_POINT;
    }

    @Override
    public String getPromptText(Context context) {
        // The prompt follows the point count: zero, one or two asks for the next point, and three
        // or more reports the measurement as finished.
        switch (elements.size()) {
            case 0:
                return context.getString(R.string.cad_element_type_first_point);
            case 1:
                return context.getString(R.string.cad_element_type_second_point);
            case 2:
                return context.getString(R.string.cad_element_type_third_point);
        }
        return context.getString(R.string.string_prompt_finished);
    }

    @Override
    public EntityType getEntityType() {
        return EntityType.ENTITY_TYPE_TOOLS_MEASURE_ANGLE;
    }

    /** 最多接受三个点。 */
    @Override
    public boolean addElement(BaseElement baseElement) {
        // A fourth tap is refused, so drawElements only ever reads indices 0 to 2 as the three
        // picks.
        if (elements.size() >= 3) {
            return false;
        }
        return super.addElement(baseElement);
    }

    /** 角度测量不输出实体。 */
    @Override
    public boolean commit() {
        return false;
    }

    /** 绘制已选点间的连线，三点齐全后显示角度文字。 */
    @Override
    public void drawElements(Canvas canvas, MapTransform mapTransform, Paint paint, Point3D currentPoint) {
        super.drawElements(canvas, mapTransform, paint, currentPoint);

        if (elements.size() >= 2) {
            Point3D point0 = (Point3D) elements.get(0);
            Point3D point1 = (Point3D) elements.get(1);
            Point pnt0 = mapTransform.coordToScreen(point0.easting, point0.northing);
            Point pnt1 = mapTransform.coordToScreen(point1.easting, point1.northing);
            canvas.drawLine(pnt0.x, pnt0.y, pnt1.x, pnt1.y, paint);
        }
        if (elements.size() >= 3) {
            Point3D point0 = (Point3D) elements.get(0);
            Point3D point1 = (Point3D) elements.get(1);
            Point3D point2 = (Point3D) elements.get(2);

            Point pnt0 = mapTransform.coordToScreen(point0.easting, point0.northing);
            // pnt1 is reused for the third point, so this second line is the ray from the vertex
            // to the third pick.
            Point pnt1 = mapTransform.coordToScreen(point2.easting, point2.northing);
            canvas.drawLine(pnt0.x, pnt0.y, pnt1.x, pnt1.y, paint);

            // 计算角度
            float oldTextSize = paint.getTextSize();
            // Text size scales with the shorter canvas side: a 1080 by 1920 canvas gives 1080 * 12
            // / 240 = 54 px.
            paint.setTextSize((float) (Math.min(canvas.getWidth(), canvas.getHeight()) * 12 / 240.0));

            int textColor = paint.getColor();
            paint.setStyle(Style.FILL);
            paint.setColor(Color.RED);
            Paint.Align oldFourceAlign = paint.getTextAlign();
            paint.setTextAlign(Paint.Align.CENTER);

            // The azimuth from the vertex to the second point is subtracted from the azimuth to
            // the third, and the result is wrapped into (0, 360]. Example: azimuths 30 and 100
            // give 70, with 290 as the other angle; azimuths 100 and 30 give -70 + 360 = 290.
            double angle1 = point0.azimuthTo(point1);
            double angle2 = point0.azimuthTo(point2);
            angle2 -= angle1;
            // Because the test is <=, identical directions read 360 rather than 0, so the second
            // line then shows 0.
            if (angle2 <= 0) {
                angle2 += 360;
            }
            AngleFormat angleFormat = ProjectManager.getInstance().getAngleFormat();
            // Both lines are centred horizontally, with baselines at one and two text heights, so
            // they stack below the top edge.
            canvas.drawText(TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.label_angle_clockwise), angleFormat.formatWithMode(angle2)), canvas.getWidth() / 2, paint.getTextSize(), paint);
            canvas.drawText(TextUtil.format2("%s:%s", AppHelper.getStringById(R.string.label_angle_compl), angleFormat.formatWithMode(360.0 - angle2)), canvas.getWidth() / 2, paint.getTextSize() * 2, paint);
            // Colour, text size and alignment are restored so that later drawing with the shared
            // paint is unaffected.
            paint.setColor(textColor);
            paint.setTextSize(oldTextSize);
            paint.setTextAlign(oldFourceAlign);
        }
    }

    @Override
    public int getIconResId() {
        return R.drawable.icon_menu_tools_angle_measure;
    }

    /** 始终不视为“完成”。 */
    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public boolean isIncomplete() {
        return false;
    }

    /**
     * The tool needs no target entity, so the argument is ignored.
     */
    @Override
    public void setBaseEntity(BoundedEntity baseEntity) {
    }
}
