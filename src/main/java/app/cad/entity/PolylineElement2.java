/*
 * Extends the polyline with a name, a code and a closed flag. It stores them in its own byte
 * layout and labels the first segment with the name and code, both on screen and in the entity
 * drawn through MxLibDraw. loadFromBytes and toBytes mirror each other: a header with start
 * mileage, flag and string lengths, then the UTF-8 strings, the vertex list, and a trailing line
 * width and line type. getLinkedItems turns the same data into labelled rows for display,
 * converting lengths and areas to the project's units. finishLine sets the flag that isFinished
 * reports.
 */
package app.cad.entity;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.MxDraw.McDbText;
import com.MxDraw.McGePoint3d;
import com.MxDraw.MxLibDraw;
import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.NavigationMarkerDrawer;
import com.melvilor.project.NamePair;
import com.melvilor.project.ProjectManager;
import com.melvilor.software.settings.SystemConfig;
import app.map.MapTransform;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;

public class PolylineElement2 extends PolylineElement{
    private String	name = "";
    private String	code = "";

    /**
     * Set by finishLine and by loading, and stored in byte 8 of the serialized form.
     */
    private boolean	closed = false;

    public PolylineElement2()
    {
    }

    @Override
    public boolean loadFromBytes(byte[] bytes)
    {
        // The header is 12 bytes, so a buffer of 12 bytes or fewer is rejected.
        if (null == bytes || bytes.length <= (8 + 4))
        {
            return false;
        }

        int index = 0;
        startMileage = readDouble(bytes, index);

        index += 8;
        // Only a byte equal to 1 counts as closed; any other value reads as open.
        closed = bytes[index] == 1;

        // byte 9 is not used
        index += 2;
        // Masking makes the lengths unsigned, so each string can be 0 to 255 bytes long.
        int nameLength      = bytes[index++] & 0x000000FF;
        int codeLength      = bytes[index++] & 0x000000FF;

        // The vertex count comes right after both strings, so the strings and the 4-byte count
        // must fit before the count is read.
        if (bytes.length < (index + nameLength + codeLength) + 4)
        {
            return false;
        }

        int vertexCount = readInt(bytes, index + nameLength + codeLength);

        // Every vertex takes 24 bytes. For example, a 1-byte name, an empty code and 2 vertices
        // need 12 + 1 + 0 + 4 + 48 = 65 bytes.
        if (bytes.length < (index + nameLength + codeLength + 4) + (vertexCount * 24))
        {
            return false;
        }

        //名称
        try
        {
            // Every Java platform must support UTF-8, so this catch is not expected to run.
            name = new String(Arrays.copyOfRange(bytes, index, index + nameLength), "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
        }
        index += nameLength;

        //编码
        try
        {
            code = new String(Arrays.copyOfRange(bytes, index, index + codeLength), "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
        }
        index += codeLength;

        // Skips the vertex count, which was already read above.
        index += 4;

        int startIndex = index;

        for (int i = 0; i < vertexCount; ++i) {
            // index is recalculated from startIndex for each vertex, so the elevation read needs
            // no advance.
            index = startIndex + i * 24;

            Point3D element = new Point3D();
            element.easting = readDouble(bytes, index);
            index += 8;
            element.northing = readDouble(bytes, index);
            index += 8;
            element.elevation = readDouble(bytes, index);

            // Vertices are appended to the current element list.
            addElement(element);
        }

        startIndex += vertexCount * 24;
        // Line width and line type are optional trailers. A buffer that ends after the vertices
        // sets both to 0.
        if (bytes.length > startIndex) {
            lineWidth = readDouble(bytes, startIndex);
        } else {
            lineWidth = 0.0;
        }

        if (bytes.length > startIndex + 8) {
            lineType = readInt(bytes, startIndex + 8);
        } else {
            lineType = 0;
        }

        // Notifies the element of its new points, then clears modified so that loading is not
        // treated as an edit.
        onElementsChanged();
        modified = false;

        return true;
    }

    @Override
    public boolean isReady()
    {
        // The polyline is ready once two points exist.
        return elements.size() >= 2;
    }

    public void finishLine()
    {
        // Only sets the flag; no point is added.
        closed = true;
    }

    public String getCode()
    {
        return code;
    }

    public String getName()
    {
        return name;
    }

    public Point3D getMidPoint()
    {
        // Returns null when the list is empty and the stored first point itself, not a copy, when
        // it is alone. Otherwise it returns a new point halfway along the first segment only, not
        // along the whole line.
        if (elements.size() <= 0)
        {
            return null;
        }

        if (elements.size() <= 1)
        {
            return (Point3D)elements.get(0);
        }

        Point3D element = new Point3D();
        element.easting = (((Point3D)elements.get(0)).easting + ((Point3D)elements.get(1)).easting ) / 2.0;
        element.northing = (((Point3D)elements.get(0)).northing + ((Point3D)elements.get(1)).northing ) / 2.0;
        element.elevation = (((Point3D)elements.get(0)).elevation + ((Point3D)elements.get(1)).elevation ) / 2.0;

        return element;

    }

    public boolean isFinished()
    {
        return closed;
    }

    public void setCode(String code)
    {
        this.code = code;
    }

    @Override
    //draw line
    public long drawEntity(boolean is3D, int colorMode)
    {
        long ret = super.drawEntity(is3D, colorMode);

        // Labels are added only when the parent drew something (a positive result), at least two
        // points exist and bit 0 of colorMode is set.
        if (ret > 0)
        {
            if(elements.size() >= 2)
            {
                if(0 < (colorMode & 0x0001))
                {
                    // Labels are always black, whatever the line's colour.
                    MxLibDraw.setDrawColor(splitColor(Color.BLACK)); // set color

                    Point3D StartPoint = (Point3D)elements.get(0);
                    Point3D EndPoint = (Point3D)elements.get(1);


                    Point3D Point_Midl = new Point3D();
                    // The label anchor is 30% of the way from the first point to the second, so
                    // (0,0) to (10,0) gives (3,0).
                    Point_Midl.easting = StartPoint.easting + (EndPoint.easting - StartPoint.easting)*0.3;
                    Point_Midl.northing = StartPoint.northing + (EndPoint.northing - StartPoint.northing)*0.3;
                    Point_Midl.elevation = StartPoint.elevation + (EndPoint.elevation - StartPoint.elevation)*0.3;

                    // Text height is 5% of the first segment's length, so a 20-unit segment gives
                    // 1.0.
                    double dHight = StartPoint.distanceTo(EndPoint)*0.05;

                    if (!name.isEmpty())
                    {
                        // drawText takes the northing first and the easting second, and
                        // roundDistance is applied to both and to the height.
                        long l = MxLibDraw.drawText(roundDistance(Point_Midl.northing), roundDistance(Point_Midl.easting), roundDistance(dHight), name); //draw text
                        McDbText text = new McDbText(l);
                        McGePoint3d vec = text.position();
                        // Elevation is written only for 3D drawing; otherwise the z from drawText
                        // is kept.
                        if(is3D)
                        {
                            vec.z = roundDistance(Point_Midl.elevation);
                        }
                        text.setPosition(vec);
                        text.setHeight(dHight);
                        text.setWidthFactor(1.0);
                        text.setRotation(0.0);
                        text.setHorizontalMode(1);
                        text.setVerticalMode(1);
                    }

                    if (!code.isEmpty())
                    {
                        long l = MxLibDraw.drawText(roundDistance(Point_Midl.northing), roundDistance(Point_Midl.easting), roundDistance(dHight), code); //draw text
                        McDbText text = new McDbText(l);
                        McGePoint3d vec = text.position();
                        if(is3D)
                        {
                            vec.z = roundDistance(Point_Midl.elevation);
                        }
                        text.setPosition(vec);
                        text.setHeight(dHight);
                        text.setWidthFactor(1.0);
                        text.setRotation(0.0);
                        text.setHorizontalMode(1);
                        // Uses the same anchor, height and horizontal mode as the name label; only
                        // the vertical mode differs, 3 instead of 1.
                        text.setVerticalMode(3);
                    }
                }
            }

        }

        return ret;
    }


    public void setName(String name)
    {
        this.name = name;
    }


    @Override
    public ArrayList<NamePair> getLinkedItems()
    {
        ArrayList<NamePair> attributeList = new ArrayList<>();

        // An invalid polyline gives no rows at all.
        if (!isValid2())
        {
            return attributeList;
        }

        // Every length below is converted from metres with this unit and carries its suffix.
        UnitType unitType = ProjectManager.getInstance().getLengthUnit();

        NamePair pair     = new NamePair();
        pair.key          = AppHelper.getStringById(R.string.string_name);
        pair.value = getName();
        attributeList.add(pair);

        pair     = new NamePair();
        pair.key          = AppHelper.getStringById(R.string.string_code);
        pair.value = getCode();
        attributeList.add(pair);

        pair     = new NamePair();
        pair.key          = AppHelper.getStringById(R.string.label_cad_is_closed);
        pair.value = AppHelper.getStringById(isClosed() ? R.string.label_line_close : R.string.label_line_open);
        attributeList.add(pair);

        pair     = new NamePair();
        pair.key          = AppHelper.getStringById(R.string.string_start_mileage);
        pair.value = TextUtil.formatDouble(unitType.fromMeters(getStartStation())) + unitType.getSuffix();
        attributeList.add(pair);

        pair     = new NamePair();
        pair.key          = AppHelper.getStringById(R.string.label_total_length_2d);
        pair.value = TextUtil.formatDouble(unitType.fromMeters(getTotalLength())) + unitType.getSuffix();
        attributeList.add(pair);

        pair     = new NamePair();
        pair.key          = AppHelper.getStringById(R.string.label_total_length_3d);
        pair.value = TextUtil.formatDouble(unitType.fromMeters(get3DLength()))     + unitType.getSuffix();
        attributeList.add(pair);

        // The area row appears only for closed lines.
        if (isClosed()) {
            pair = new NamePair();
            pair.key = AppHelper.getStringById(R.string.label_area);
            double areaValue = getArea();
            pair.value = TextUtil.format2("%s%s", TextUtil.formatDouble(unitType.toAreaUnits(areaValue)), unitType.getAreaSuffix());

            // Metric projects also get the area in mu: the raw area value times 0.0015, shown with
            // three more decimals than the distance setting. For example, 1000 gives 1.5.
            if (AppHelper.isMetricUnit()) {
                int distanceDecimal = SystemConfig.getInstance().getDistanceDecimal();
                pair.value += TextUtil.format2("(%s亩)", TextUtil.formatDouble(areaValue * 0.0015, distanceDecimal + 3));
            }

            attributeList.add(pair);
        }

        return attributeList;
    }

    @Override
    public EntityType getEntityType()
    {
        return EntityType.ENTITY_TYPE_POLYLINE;
    }

    @Override
    public byte[] toBytes()
    {
        byte[] bytes    = null;
        byte[] namBuffer;
        byte[] codeBuffer;

        int vertexCount = elements.size();

        try
        {
            namBuffer = name.getBytes("UTF-8");
            codeBuffer = code.getBytes("UTF-8");
            // Each string is cut to 255 bytes so that its length fits the single unsigned byte
            // that loadFromBytes reads back.
            namBuffer = Arrays.copyOf(namBuffer, Math.min(namBuffer.length, 255));
            codeBuffer = Arrays.copyOf(codeBuffer, Math.min(codeBuffer.length, 255));
        }
        catch (UnsupportedEncodingException e)
        {
            // This returns null only when the UTF-8 charset is missing.
            return bytes;
        }

        // 12-byte header, the strings plus a 4-byte count, 24 bytes per vertex, and 12 for line
        // width and line type. A 1-byte name, empty code and 2 vertices give 77 bytes.
        bytes   = new byte[12 + (namBuffer.length + codeBuffer.length + 4) + vertexCount * 24 + 12];

        int index = 0;
        writeDouble(startMileage, bytes, index);

        index += 8;
        // Byte 9 keeps the zero it got when the array was allocated.
        bytes[index] = (byte) (closed ? 1 : 0);

        // byte 9 is not used
        index += 2;
        bytes[index++] = (byte) (namBuffer.length & 0x000000FF);
        bytes[index++] = (byte) (codeBuffer.length & 0x000000FF);

        System.arraycopy(namBuffer, 0, bytes, index, namBuffer.length);
        index += namBuffer.length;

        System.arraycopy(codeBuffer, 0, bytes, index, codeBuffer.length);
        index += codeBuffer.length;

        writeInt(vertexCount, bytes, index);
        index += 4;

        for (int i = 0; i < vertexCount; ++i)
        {
            Point3D element = (Point3D)elements.get(i);

            writeDouble(element.easting, bytes, index);
            index += 8;
            writeDouble(element.northing, bytes, index);
            index += 8;
            writeDouble(element.elevation, bytes, index);
            index += 8;
        }

        writeDouble(lineWidth, bytes, index);
        index += 8;
        writeInt(lineType, bytes, index);

        return bytes;
    }

    @Override
    public void drawElement(Canvas canvas, MapTransform transform, Paint paint, boolean bWithLinked)
    {
        float lastWidth = 0.0f;
        // Without linked drawing, the stroke is forced to 1 dp and restored afterwards. Otherwise
        // nothing is restored.
        if (!bWithLinked)
        {
            lastWidth = paint.getStrokeWidth();
            paint.setStrokeWidth(AppHelper.dpToPx(1));
        }

        super.drawElement(canvas, transform, paint, bWithLinked);

        if (!bWithLinked)
        {
            paint.setStrokeWidth(lastWidth);
        }

        // Labels are skipped when fewer than two points exist or NavigationMarkerDrawer.showNorth
        // is set.
        if (elements.size() >= 2 && !NavigationMarkerDrawer.showNorth)
        {
            //draw text
            Paint.Style lastStyle = paint.getStyle();
            paint.setStyle(Paint.Style.FILL);

            // Both labels are anchored at the midpoint of the first segment only, not of the whole
            // line.
            double midX = (((Point3D)elements.get(0)).easting + ((Point3D)elements.get(1)).easting) / 2.0;
            double midY = (((Point3D)elements.get(0)).northing + ((Point3D)elements.get(1)).northing) / 2.0;

            float oldTextSize = paint.getTextSize();
            // A configured point text height above 1e-4 is scaled by 0.8 and converted to screen
            // length. Otherwise the paint's current size is kept.
            if (SystemConfig.getInstance().getPointTextHeight() > 1e-4)
            {
                paint.setTextSize(transform.toScreenLengthY(SystemConfig.getInstance().getPointTextHeight() * 0.8f));
            }
            Point point = transform.coordToScreen(midX, midY);

            // The name baseline sits 0.2 text heights above the anchor and the code baseline 0.6
            // below it, so the name appears above the code. Style and text size are restored
            // afterwards.
            canvas.drawText(name, point.x, point.y - paint.getTextSize() * 0.2f, paint);
            canvas.drawText(code, point.x, point.y + paint.getTextSize() * 0.6f, paint);
            paint.setStyle(lastStyle);
            paint.setTextSize(oldTextSize);
        }
    }
}
