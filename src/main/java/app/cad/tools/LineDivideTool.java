/*
 * Lets the user divide a selected line or polyline into a number of equal parts, preview the
 * dividing points and store each one as a calculated survey point. Input comes in a fixed order:
 * the base entity, then a CountElement with the number of parts, then, when the CAD feature flag
 * is on, a TextElement with the first point name. computeDividePoints turns the base entity's
 * length and the count into map coordinates through fillStakeNode. drawElements previews those
 * points, and commit hands each one to recordPoint under serial names, so preview and saved points
 * get the same names. recordPoint writes the database record and the raw and RW5 log lines.
 */
package app.cad.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.PointType;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.coordconvert.CoordType;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.lineroadlib.tagStakeNode;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.config.CadConfig;
import com.melvilor.project.data.CadDataManager;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.project.data.RawDataWriter;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.survey.record.CalculateRecord;
import com.melvilor.survey.record.CalculateType;
import com.melvilor.survey.record.PointRecord3;

import app.cad.entity.BaseElement;
import app.cad.entity.BoundedEntity;
import app.cad.entity.CountElement;
import app.cad.entity.ElementType;
import app.cad.entity.EntityType;
import app.cad.entity.PointEntity;
import app.cad.entity.Point3D;
import app.cad.entity.PolylineElement;
import app.cad.entity.TextElement;
import app.map.MapTransform;

import java.util.ArrayList;
import java.util.Calendar;

/**
 *  等分线段工具
 */
public class LineDivideTool extends CadTool
{
    //-------------------------------------------------
    private String getPointName()
    {
        // With a second element present it is read as the TextElement holding the first name; if
        // that cast fails the name is the empty string, not the default. With only the count (or
        // nothing) entered, the name comes from getDefaultName.
        if (this.elements.size() > 1)
        {
            try
            {
                TextElement pointName = (TextElement)this.elements.get(1);
                return pointName.label;
            }
            catch (Exception e)
            {
            }
            return "";
        }

        return getDefaultName();
    }

    //--------------------------------------------------
    @Override
    public boolean addElement(BaseElement element)
    {
        // Elements are accepted only in order: a number as the first element, then a text as the
        // second. A wrong type or any third element is refused with false, so elements.get(0) is
        // always the count and get(1) the name.
        if (this.elements.size() == 0)
        {
            if (ElementType.ELEMENT_TYPE_NUMBER == element.getType())
            {
                this.elements.add(element);
                return true;
            }
        }

        if (this.elements.size() == 1)
        {
            if (ElementType.ELEMENT_TYPE_TEXT == element.getType())
            {
                this.elements.add(element);
                return true;
            }
        }

        return false;
    }

    @Override
    public void setBaseEntity(BoundedEntity element)
    {
        // A hidden entity cannot become the base; the call is ignored and any earlier base entity
        // stays selected.
        if (!element.isVisible())
        {
            return;
        }

        this.baseEntity = element;
    }

    @Override
    public boolean removeLastElement()
    {
        // Undo steps back through the entered values newest first, and only once they are all gone
        // does it drop the base entity.
        if (this.elements.size() > 0)
        {
            return super.removeLastElement();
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

        // After a base is chosen the first thing asked for is the part count.
        if (this.elements.size() == 0)
        {
            return ElementType.ELEMENT_TYPE_NUMBER;
        }

        // The name prompt appears only when the CAD feature flag is on. Otherwise the tool asks
        // for nothing after the count, although addElement would still take a text.
        if (CadConfig.getInstance().isFeatureEnabled())
        {
            if (this.elements.size() == 1)
                return ElementType.ELEMENT_TYPE_TEXT;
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

        if (this.elements.size() == 0)
        {
            return context.getString(R.string.cad_element_type_divide_count);
        }

        if (CadConfig.getInstance().isFeatureEnabled())
        {
            if (this.elements.size() == 1)
                return context.getString(R.string.cad_element_type_point_name_first);
        }

        return context.getString(R.string.cad_element_type_can_finish);
    }

    @Override
    public EntityType getEntityType()
    {
        return EntityType.ENTITY_TYPE_TOOLS_LINE_DIVIDE_POINT;
    }

    @Override
    public boolean isReady()
    {
        // Ready needs a base entity and a count. The point name is optional, so getPointName
        // covers its absence.
        if (this.baseEntity == null)
        {
            return false;
        }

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
        // Colour, stroke width and text size are saved here and put back at the end, because the
        // Paint is shared with other drawing.
        int color = paint.getColor();
        paint.setColor(Color.RED);

        float strokeWidth = paint.getStrokeWidth();
        paint.setStrokeWidth(AppHelper.dpToPx(2));

        float textSize = paint.getTextSize();
        // Text scales with the shorter canvas side. For example, 1080 x 1920 gives 1080 / 240 =
        // 4.5, so base text is 36 px and the length label below is 54 px.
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
                this.baseEntity.fillStakeNode(totalLength / 3, 0.0, stakeNode);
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

        //绘制所有的待定点
        ArrayList<Point3D> allDividePoints = this.computeDividePoints();
        if (allDividePoints != null)
        {
            Paint.Style style = paint.getStyle();
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(AppHelper.spToPx(12));

            // Names start from getPointName and step with nextSerialName, the same sequence commit
            // uses, so labels match the names that will be saved.
            String pointName = this.getPointName();
            for (int i = 0; i < allDividePoints.size(); ++i)
            {
                Point3D screenCoord = allDividePoints.get(i);

                Point screen = viewTransform.coordToScreen(screenCoord.northing, screenCoord.easting);
                paint.setColor(highlightColor);
                canvas.drawCircle(screen.x, screen.y, pointRadius, paint);

                canvas.drawText(pointName, screen.x + pointRadius, screen.y, paint);

                pointName = TextUtil.nextSerialName(pointName);

                // A small dot in the caller's colour, a quarter of the marker radius, is drawn
                // over each highlighted marker.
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
        // When dividing points exist, commit records all of them and returns true without changing
        // the entity. The steps below run only when the list is empty.
        ArrayList<Point3D> allDividePoints = this.computeDividePoints();
        if (!allDividePoints.isEmpty())
        {
            String pointName = this.getPointName();

            for (int i = 0; i < allDividePoints.size(); ++i)
            {
                Point3D screenCoord = allDividePoints.get(i);

                recordPoint(pointName, screenCoord);

                pointName = TextUtil.nextSerialName(pointName);
            }

            return true;
        }

        if (this.baseEntity == null)
        {
            return false;
        }

        // Past the checks above the count is at least 2, and the interval is the part length.
        if (!this.isReady())
        {
            return false;
        }

        CountElement element = (CountElement) this.elements.get(0);
        if (element.count < 2)
        {
            return false;
        }

        double totalLength = this.baseEntity.getTotalLength();

        // For example, a length of 90 with 3 parts gives an interval of 30, which is passed to
        // buffer. A different entity returned by buffer replaces the base in the CAD data and in
        // this tool.
        double dblInterval = totalLength / element.count;

        BoundedEntity entityNew = this.baseEntity.buffer(dblInterval);
        if (entityNew != null && entityNew != this.baseEntity)
        {
            CadDataManager.getInstance().replaceEntity(this.baseEntity, entityNew);
            this.baseEntity = entityNew;
        }

        return true;
    }

    //----------------------------------------------------------
    public ArrayList<Point3D> computeDividePoints()
    {
        // Each early return gives an empty list, never null: no base, no count, or fewer than 2
        // parts.
        ArrayList<Point3D> dividePoints = new ArrayList<>();
        if (this.baseEntity == null)
        {
            return dividePoints;
        }

        if (!this.isReady())
        {
            return dividePoints;
        }

        CountElement countElement = (CountElement) this.elements.get(0);
        if (countElement.count < 2)
        {
            return dividePoints;
        }

        double totalLength = this.baseEntity.getTotalLength();

        double dblInterval = totalLength / countElement.count;

        // On a closed entity the start and end coincide, so the start is added as a dividing point
        // too, giving count points instead of count - 1.
        if (this.baseEntity.isClosed())
        {
            tagStakeNode stakeNode = new tagStakeNode();
            if (this.baseEntity.fillStakeNode(this.baseEntity.getStartStation(), 0f, stakeNode))
            {
                Point3D coord = new Point3D();
                coord.northing = stakeNode.getNorth();
                coord.easting = stakeNode.getEast();
                coord.elevation = stakeNode.getHeight();

                dividePoints.add(coord);
            }
        }

        // Stations run from one interval up to just short of the total length. For example, length
        // 100 with 4 parts gives 25, 50 and 75; 100 fails the test. The 0.0001 margin keeps
        // rounding, as in 3 × 33.333…, from producing a point on the end vertex.
        for (double currentLength = dblInterval; currentLength < totalLength - 0.0001; currentLength += dblInterval)
        {
            tagStakeNode stakeNode = new tagStakeNode();
            // Stations are offset by the entity's start station. The first station that cannot be
            // resolved ends the list, so it may be shorter than expected.
            if (!this.baseEntity.fillStakeNode(this.baseEntity.getStartStation() + currentLength, 0f, stakeNode))
            {
                break;
            }

            Point3D coord = new Point3D();
            coord.northing = stakeNode.getNorth();
            coord.easting = stakeNode.getEast();
            coord.elevation = stakeNode.getHeight();

            dividePoints.add(coord);
        }

        return dividePoints;
    }

    public boolean recordPoint(String pointName, Point3D coord)
    {
        // Each point is stored as a calculated point with no code. Its grid coordinates are kept
        // as given, and geodetic coordinates are derived from them through the active coordinate
        // system.
        PointRecord3 pointRecord = new PointRecord3();

        pointRecord.name = pointName;
        pointRecord.code = "";
        pointRecord.setPointType(PointType.POINT_TYPE_CALCULATE);

        CalculateRecord plainRecord = (CalculateRecord) pointRecord.plainRecord;
        plainRecord.coordType = CoordType.TYPE_COORD_NEH;
        plainRecord.neh.setNorth(coord.northing);
        plainRecord.neh.setEast(coord.easting);
        plainRecord.neh.setHeight(coord.elevation);
        tagBLHCoord Blh = CoordSystemManager2.getInstance().nehToBlh(coord.northing, coord.easting, coord.elevation);
        plainRecord.blh.copyFrom(Blh);

        // For a two-vertex polyline the record becomes an offset-point calculation. It keeps both
        // vertices as reference points, value1 as the distance from the first vertex, and value2
        // as zero offset. For example, a 100 m line in 4 parts gives value1 = 25, 50, 75.
        if (this.baseEntity instanceof PolylineElement)
        {
            if (this.baseEntity.getElementCount() == 2)
            {
                plainRecord.calcType = CalculateType.TYPE_CALCULATE_OFFSET_POINT;
                Point3D pointOffsetE1 = (Point3D) this.baseEntity.getElement(0);
                PointEntity pointOffset0 = new PointEntity();
                pointOffset0.x = pointOffsetE1.northing;
                pointOffset0.y = pointOffsetE1.easting;
                pointOffset0.z = pointOffsetE1.elevation;
                plainRecord.points.add(pointOffset0);

                plainRecord.value1 = pointOffsetE1.distanceTo(coord);

                pointOffsetE1 = (Point3D) this.baseEntity.getElement(1);
                PointEntity pointOffset1 = new PointEntity();
                pointOffset1.x = pointOffsetE1.northing;
                pointOffset1.y = pointOffsetE1.easting;
                pointOffset1.z = pointOffsetE1.elevation;
                plainRecord.points.add(pointOffset1);

                plainRecord.value2 = 0.0;
            }
        }

        // Success depends only on the database insert (an id of 0 or more); the log writes that
        // follow do not affect the result.
        boolean bResult = ProjectDatabase.getInstance().insertPoint(pointRecord) >= 0;

        // A date and time header is written to the RW5 log only, ahead of the point line.
        String strTemp = TextUtil.format2("--DT%s\r\n--TM%s\r\n"
                , TextUtil.formatDate("MM-dd-yyyy", Calendar.getInstance().getTime())
                , TextUtil.formatDate("HH:mm:ss", Calendar.getInstance().getTime()));
        RawDataWriter.getInstance().writeRw5Data(strTemp);

        String strPointName = pointName;
        tagNEhCoord neh = plainRecord.neh;
        // The point line, with coordinates to four decimals and the calculation type label, goes
        // to both the raw log and the RW5 log.
        strTemp = TextUtil.format2("GS,PN%s,N %.4f,E %.4f,EL%.4f,--%s\r\n",
                strPointName, neh.getNorth(), neh.getEast(), neh.getHeight(), plainRecord.calcType.getLabel());
        RawDataWriter.getInstance().writeRawData(strTemp);
        RawDataWriter.getInstance().writeRw5Data(strTemp);

        // This closing line goes to the raw log only.
        strTemp = "Initialization time 0,00s\r\n";
        RawDataWriter.getInstance().writeRawData(strTemp);

        return bResult;
    }

    @Override
    public int getIconResId()
    {
        return R.drawable.icon_menu_cad_tools_equally_divided;
    }
}
