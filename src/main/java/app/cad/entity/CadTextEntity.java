/*
 * Models a CAD TEXT entity as two elements in a fixed order: a TextElement at index 0 with label,
 * height, width factor, angle and alignment codes, and a Point3D anchor at index 1. An entity is
 * built from a native McDbText or from the byte layout read by loadFromBytes, and it can be
 * written back through toBytes or drawEntity. Most methods return early, or give null, 0 or false,
 * until both elements are present. Stored easting holds the drawing's y and northing holds its x,
 * and every method here keeps that swap. drawElement and drawHighlight record the measured text
 * width that intersectsGeometry needs for its hit test.
 */
package app.cad.entity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;

import com.MxDraw.McDbText;
import com.MxDraw.McGePoint3d;
import com.MxDraw.MxFunction;
import com.MxDraw.MxLibDraw;
import com.alpha.surpro.R;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.math.Vector2D;
import com.melvilor.base.AppHelper;
import com.melvilor.base.NumberParser;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.base.widget.NavigationMarkerDrawer;
import com.melvilor.cad.mxcad.CadSettings;
import com.melvilor.lineroadlib.VectorNodeNE;
import com.melvilor.lineroadlib.tagRect;
import com.melvilor.lineroadlib.tagStakeNode;
import com.melvilor.lineroadlib.tagStakeResult;
import com.melvilor.project.NamePair;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.config.CadConfig;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.display.DisplayItemFormatter;
import app.map.MapTransform;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * TEXT entity: combines a text string element with a position Point3D element.
 */
public class CadTextEntity extends BoundedEntity {

    /**
     * One-element arrays that coordToScreenInto fills with the anchor's screen position;
     * drawElement, handleTap and drawHighlight all reuse them.
     */
    private float screenX[] = new float[1];
    private float screenY[] = new float[1];
    /**
     * Width of the label in map units, measured on the last draw; -1 until drawElement or
     * drawHighlight has run.
     */
    private double textWidth = -1;

    public CadTextEntity() {
        super();
    }

    /**
     * Returns the anchor when it lies inside the window, bounds included, otherwise null.
     */
    @Override
    public Point3D getPointAt(double minEast, double maxEast, double minNorth, double maxNorth) {
        if (!isValid2()) return null;
        Point3D pos = (Point3D) elements.get(1);
        // Each test is negated rather than inverted, so a NaN coordinate fails none of them and
        // the anchor is returned.
        if (!(pos.easting < minEast) && !(pos.easting > maxEast) && !(pos.northing < minNorth) && !(pos.northing > maxNorth))
            return pos;
        return null;
    }

    @Override
    public int getSubType() {
        return R.drawable.icon_menu_cad_text;
    }

    // ==================== Serialization ====================

    /**
     * Format: [labelLen(4)] [labelBytes(N)] [textHeight(8)] [textAngle(8)]
     *         [easting(8)] [northing(8)] [elevation(8)] [typeCode(1)] [subType(1)]
     */
    @Override
    public byte[] toBytes() {
        // Returns null for an incomplete entity, so callers must treat null as nothing to save.
        if (!isValid2()) return null;

        TextElement textImpl = (TextElement) elements.get(0);
        Point3D pos = (Point3D) elements.get(1);

        byte[] labelBytes;
        try {
            labelBytes = textImpl.label.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }

        // Worked size: a label of "AB" gives 2 bytes, so 4 + 2 + 40 + 2 = 48 bytes.
        int labelLen = labelBytes.length;
        int totalSize = 4 + labelLen + 8 + 8 + 8 + 8 + 8 + 2;
        byte[] data = new byte[totalSize];

        writeInt(labelLen, data, 0);
        System.arraycopy(labelBytes, 0, data, 4, labelLen);
        int offset = 4 + labelLen;
        writeDouble(textImpl.height, data, offset); offset += 8;
        writeDouble(textImpl.angle, data, offset); offset += 8;
        writeDouble(pos.easting, data, offset); offset += 8;
        writeDouble(pos.northing, data, offset); offset += 8;
        writeDouble(pos.elevation, data, offset); offset += 8;
        // Alignment codes are cut to one byte each; loadFromBytes reads them back as the final two
        // bytes.
        data[offset++] = (byte) textImpl.typeCode;
        data[offset] = (byte) textImpl.subType;

        return data;
    }

    @Override
    public boolean loadFromBytes(byte[] data) {
        // At least the 4-byte length prefix must exist before readInt can run.
        if (data == null || data.length < 4) return false;

        int labelLen = readInt(data, 0);
        // Requires the label plus the 44 fixed bytes (prefix and five doubles) to fit. For
        // example, 48 bytes allow labelLen up to 4.
        if (labelLen < 0 || labelLen > data.length - (4 + 8 + 8 + 8 + 8 + 8)) return false;

        TextElement textImpl = new TextElement();
        try {
            textImpl.label = new String(Arrays.copyOfRange(data, 4, 4 + labelLen), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            textImpl.label = "";
        }
        int offset = 4 + labelLen;
        textImpl.height = readDouble(data, offset); offset += 8;
        textImpl.angle = readDouble(data, offset); offset += 8;
        // The text element must be added first so that it sits at index 0, where every other
        // method looks for it.
        addElement(textImpl);

        Point3D pos = new Point3D();
        pos.easting = readDouble(data, offset); offset += 8;
        pos.northing = readDouble(data, offset); offset += 8;
        pos.elevation = readDouble(data, offset); offset += 8;
        // The two alignment bytes are optional, so shorter data without them still loads and
        // leaves the codes at their defaults.
        if (data.length >= offset + 2) {
            textImpl.typeCode = data[offset++];
            textImpl.subType = data[offset];
        }

        // A NaN elevation is stored as 0 so that bounds and distance results stay numeric.
        if (Double.isNaN(pos.elevation)) pos.elevation = 0;
        addElement(pos);

        // Marks the entity calculated and rebuilds the bounds from the two new elements.
        onElementsChanged();

        // Cleared last, so a freshly loaded entity reports no pending edit.
        modified = false;
        return true;
    }

    /** True when the text is complete and not rotated. */
    public boolean isHorizontal() {
        // Compares the angle exactly with 0.0, so any tiny rotation counts as rotated.
        return elements.size() >= 2 && ((TextElement) elements.get(0)).angle == 0.0;
    }

    // ==================== Validation ====================

    @Override
    public boolean isValid2() {
        return elements.size() >= 2;
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    @Override
    public boolean canEditVertices() {
        return false;
    }

    // ==================== Calculated = elementsChanged ====================
    protected boolean calculated = false;

    @Override
    public boolean isReady() {
        return elements.size() >= 2;
    }

    @Override
    public boolean resetData() {
        calculated = false;
        return calculated;
    }

    @Override
    public boolean onElementsChanged() {
        calculated = true;
        recalculateBounds();
        return calculated;
    }

    /**
     * Answers by element count. No elements gives TEXT and one gives POINT, matching the order in
     * which the text and then the position are added. Two or more give NULL.
     */
    @Override
    public ElementType getElementType() {
        switch (elements.size()) {
            case 0:  return ElementType.ELEMENT_TYPE_TEXT;
            case 1:  return ElementType.ELEMENT_TYPE_POINT;
            default: return ElementType.ELEMENT_TYPE_NULL;
        }
    }

    @Override
    public EntityType getEntityType() {
        return EntityType.ENTITY_TYPE_CAD_TEXT;
    }

    /** Draw the text entity; returns the created entity ID or 0. */
    @Override
    public long drawEntity(boolean withElevation, int nLayerMode) {
        // Returns 0, meaning no entity was created, when either element is missing.
        if (!isValid2()) return 0;

        // A non-zero color is set as the draw color before drawText so the new entity uses it.
        // Color 0 is handled after creation instead.
        if (0 != color)
            MxLibDraw.setDrawColor(splitColor(color));

        TextElement text = (TextElement) elements.get(0);
        Point3D pos = (Point3D) elements.get(1);

        // Northing goes in as the drawing x and easting as the drawing y, which undoes the swap
        // made by the McDbText constructor.
        long lEntId = MxLibDraw.drawText(
                roundDistance(pos.northing),
                roundDistance(pos.easting),
                roundDistance(text.height),
                text.label);

        McDbText item = new McDbText(lEntId);
        // Elevation is written into the position's z only on request; otherwise drawText's own
        // position is kept.
        if (withElevation) {
            McGePoint3d pt = item.position();
            pt.z = roundDistance(pos.elevation);
            item.setPosition(pt);
        }

        item.setHeight(roundDistance(text.height));
        item.setWidthFactor(text.width);
        item.setRotation(text.angle);
        item.setHorizontalMode(text.typeCode);
        item.setVerticalMode(text.subType);

        // Index 256 is the ByLayer index, matching the check in the McDbText constructor.
        if (0 == color)
            item.setColorIndex(256);

        return lEntId;
    }

    @Override
    public Point3D getAnchorPoint() {
        if (elements.size() < 2) return null;
        return (Point3D) elements.get(1); // position point
    }

    /**
     * Paints the label at its anchor with the entity's color, alignment and rotation. It also
     * records the label width for hit testing and marks the anchor if the navigation pointer is
     * over it.
     */
    @Override
    public void drawElement(Canvas canvas, MapTransform t, Paint paint, boolean suppressColor) {
        if (elements.size() < 2) return;

        TextElement textImpl = (TextElement) elements.get(0);
        float textHeight = t.toScreenLengthY(textImpl.height);
        int oldColor = 0xFF000000;
        // The paint color is saved and replaced only when the entity has its own color and the
        // caller allows it. The matching restore uses the same test.
        if (0 != color && !suppressColor) {
            oldColor = paint.getColor();

            // An entity color equal to t.getPointDigits() is drawn with t.getLineDigits() instead.
            if (color == t.getPointDigits())
                paint.setColor(t.getLineDigits());
            else
                paint.setColor(color);
        }
        Paint.Style oldStyle = paint.getStyle();
        paint.setStyle(Paint.Style.FILL);


        // Line kind 1 centers the label on the anchor, 2 right-aligns it, and any other value
        // left-aligns it; recalculateBounds shifts the Y range the same way.
        if (textImpl.getLineKind() == 1)
            paint.setTextAlign(Paint.Align.CENTER);
        else if (textImpl.getLineKind() == 2)
            paint.setTextAlign(Paint.Align.RIGHT);
        else
            paint.setTextAlign(Paint.Align.LEFT);

        // Level 2 moves the baseline half a text height below the anchor and level 3 a full
        // height. Levels 1 and others keep the anchor on the baseline.
        float top = 0.0f;
        if (textImpl.getLevel() == 1)
            top = 0.0f;
        else if (textImpl.getLevel() == 2)
            top = textHeight * 0.5f;
        else if (textImpl.getLevel() == 3)
            top = textHeight;

        Point3D textPos = (Point3D) elements.get(1);
        t.coordToScreenInto(textPos.easting, textPos.northing, screenX, screenY);

        float oldTextSize = paint.getTextSize();
        paint.setTextSize(textHeight);
        // Stored angles are counter-clockwise radians, while Canvas.rotate takes clockwise
        // degrees, hence 360 minus the degree value; for example π/2 rotates by 270. Near-zero
        // angles skip the save, translate and rotate steps.
        if (Math.abs(textImpl.angle) > 1e-10) {
            canvas.save();
            canvas.translate(screenX[0], screenY[0]);
            canvas.rotate((float) (360.0 - textImpl.angle * 180.0 / Math.PI));
            canvas.drawText(textImpl.label, 0, top, paint);
            canvas.restore();
        } else {
            canvas.drawText(textImpl.label, screenX[0], screenY[0] + top, paint);
        }
        // The screen width is turned back to map units and cached for intersectsGeometry.
        textWidth = t.toMapLengthY(paint.measureText(textImpl.label));

        //-----------------check the text is tapped----------------
        if (NavigationMarkerDrawer.isMoved() && !NavigationMarkerDrawer.showCompass) {
            // The pointer must lie within a 6 dp square around the anchor. Setting showCompass to
            // true means later entities in the same pass skip this test, so at most one gets the
            // red cross.
            float nRadius = AppHelper.dpToPx(6);
            PointF pointer = NavigationMarkerDrawer.getPointerPosition();
            if (pointer.x - nRadius < screenX[0] && screenX[0] < pointer.x + nRadius &&
                    pointer.y - nRadius < screenY[0] && screenY[0] < pointer.y + nRadius) {
                NavigationMarkerDrawer.showCompass = true;

                final int oldColor2 = paint.getColor();
                paint.setColor(Color.RED);
                canvas.drawLine(screenX[0] - nRadius, screenY[0] - nRadius, screenX[0] + nRadius, screenY[0] + nRadius, paint);
                canvas.drawLine(screenX[0] - nRadius, screenY[0] + nRadius, screenX[0] + nRadius, screenY[0] - nRadius, paint);
                paint.setColor(oldColor2);
            }
        }

        // Color is restored under the same test that replaced it; style and size are always
        // restored.
        if (0 != color && !suppressColor)
            paint.setColor(oldColor);
        paint.setStyle(oldStyle);
        paint.setTextSize(oldTextSize);
    }

    /**
     * 画文字的变化
     *
     * @param Position 图形的锚点的对比屏幕位置
     * @param dOrigin  图形的锚点的数据坐标
     * @param offset   当前的图形变化信息
     * @param canvas   绘图使用的canvas
     * @param t        精度变换对象
     * @param paint    画笔
     */
    @Override
    public void handleTap(Point Position, Point3D dOrigin, double[] offset, Canvas canvas, MapTransform t, Paint paint) {
        // Draws a preview of the label during an interactive change. Its screen position comes
        // from the anchor's screen Position plus the map offset from dOrigin, scaled by offset[0]
        // and offset[1] when given. Alignment is always left and no level shift is applied.
        if (elements.size() < 2) return;

        TextElement textImpl = (TextElement) elements.get(0);
        float textHeight = t.toScreenLengthY(textImpl.height);
        if (offset != null) {
            // offset[1] is the vertical scale factor; it scales the text size as well as the y
            // offset.
            textHeight *= offset[1];
        }

        int oldColor = 0xFF000000;
        if (0 != color) {
            oldColor = paint.getColor();

            if (color == t.getPointDigits())
                paint.setColor(t.getLineDigits());
            else
                paint.setColor(color);
        }
        Paint.Style oldStyle = paint.getStyle();
        paint.setStyle(Paint.Style.FILL);

        paint.setTextAlign(Paint.Align.LEFT);

        Point3D textPos = (Point3D) elements.get(1);
        screenX[0] = Position.x;
        screenY[0] = Position.y;

        if (offset != null) {
            // Example: a northing difference of 10 with getScaleY() of 0.5 gives 20 px, and
            // offset[0] of 2 turns that into 40 px to the right. Easting differences move the text
            // up, hence the minus sign.
            screenX[0] += (float) (((textPos.northing - dOrigin.northing) / t.getScaleY()) * offset[0]);
            screenY[0] += (float) (-((textPos.easting - dOrigin.easting) / t.getScaleY()) * offset[1]);
        } else {
            screenX[0] += (float) ((textPos.northing - dOrigin.northing) / t.getScaleY());
            screenY[0] += (float) (-(textPos.easting - dOrigin.easting) / t.getScaleY());
        }

        float oldTextSize = paint.getTextSize();
        paint.setTextSize(textHeight);
        if (Math.abs(textImpl.angle) > 1e-10) {
            canvas.save();
            canvas.translate(screenX[0], screenY[0]);
            canvas.rotate((float) (360.0 - textImpl.angle * 180.0 / Math.PI));
            canvas.drawText(textImpl.label, 0, 0, paint);
            canvas.restore();
        } else {
            canvas.drawText(textImpl.label, screenX[0], screenY[0], paint);
        }

        if (0 != color)
            paint.setColor(oldColor);
        paint.setStyle(oldStyle);
        paint.setTextSize(oldTextSize);
    }

    /**
     * Redraws the label with the current paint color and frames it with a stroked rectangle, both
     * in the rotated frame of the anchor. Unlike drawElement, it always rotates, even at angle 0.
     */
    @Override
    public void drawHighlight(Canvas canvas, MapTransform t, Paint paint) {
        if (elements.size() < 2) return;

        TextElement textImpl = (TextElement) elements.get(0);
        float textHeight = t.toScreenLengthY(textImpl.height);
        Paint.Style oldStyle = paint.getStyle();
        paint.setStyle(Paint.Style.FILL);


        if (textImpl.getLineKind() == 1)
            paint.setTextAlign(Paint.Align.CENTER);
        else if (textImpl.getLineKind() == 2)
            paint.setTextAlign(Paint.Align.RIGHT);
        else
            paint.setTextAlign(Paint.Align.LEFT);

        float top = 0.0f;
        if (textImpl.getLevel() == 1)
            top = 0.0f;
        else if (textImpl.getLevel() == 2)
            top = textHeight * 0.5f;
        else if (textImpl.getLevel() == 3)
            top = textHeight;

        Point3D textPos = (Point3D) elements.get(1);
        t.coordToScreenInto(textPos.easting, textPos.northing, screenX, screenY);

        float oldTextSize = paint.getTextSize();
        paint.setTextSize(textHeight);
        canvas.save();
        canvas.translate(screenX[0], screenY[0]);
        canvas.rotate((float) (360.0 - textImpl.angle * 180.0 / Math.PI));
        canvas.drawText(textImpl.label, 0, top, paint);
        textWidth = t.toMapLengthY(paint.measureText(textImpl.label));
        // The box bottom moves 0.15 text heights below the baseline so that descenders fall inside
        // it, and the box is one text height tall.
        top += 0.15f * textHeight;
        paint.setStyle(Paint.Style.STROKE);
        float fTxtL = paint.measureText(textImpl.label);
        // The box spans the measured width to the left, center or right of the anchor, to match
        // the alignment chosen above.
        if (paint.getTextAlign() == Paint.Align.CENTER)
            canvas.drawRect(-fTxtL / 2, top - textHeight, fTxtL / 2, top, paint);
        else if (paint.getTextAlign() == Paint.Align.LEFT)
            canvas.drawRect(0, top - textHeight, fTxtL, top, paint);
        else if (paint.getTextAlign() == Paint.Align.RIGHT)
            canvas.drawRect(-fTxtL, top - textHeight, 0, top, paint);
        t.toMapLengthY(fTxtL);
        canvas.restore();

        paint.setStyle(oldStyle);
        paint.setTextSize(oldTextSize);
    }

    /**
     * Distance to the anchor; returns 0, not an error value, when the entity is incomplete or the
     * point is null.
     */
    @Override
    public double getDistanceTo(Point3D point) {
        if (elements.size() >= 2 && point != null) {
            Point3D pt = (Point3D) elements.get(1);
            return pt.distanceTo(point);
        }
        return 0;
    }

    @Override
    public Point3D projectPoint(Point3D point) {
        if (elements.size() < 2 || point == null)
            return null;
        Point3D pt = (Point3D) elements.get(1);
        return pt;
    }

    @Override
    public boolean locateStake(double dCurrentE, double dCurrentN, double dCurrentH, tagStakeResult result) {
        if (null == result || elements.size() < 2)
            return false;

        // The stake result is named after the label text.
        result.setName(((TextElement) elements.get(0)).label);

        Point3D pos = (Point3D) elements.get(1);
        // dx is the north difference and dy the east one: the field easting holds the north.
        double dx = pos.easting - dCurrentE;
        double dy = pos.northing - dCurrentN;
        double dz = (pos.elevation - dCurrentH);

        result.setDeltaNorth(dx);  //北方向
        result.setDeltaEast(dy);  //东方向
        result.setDeltaHeight(dz);

        //计算方位角
        double slopeAngle = Math.atan2(result.getDeltaEast(), result.getDeltaNorth()) * 180f / Math.PI;
        if (slopeAngle < 0) slopeAngle += 360.0;
        result.setDistance(Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2)));
        result.setAzimuth(slopeAngle);

        //带入坐标系转角
        double deltaAngle = CoordSystemManager2.getInstance().getConvergenceAngle();
        // The convergence angle is in radians here; the deltas are rotated by it, and the azimuth
        // drops it after conversion to degrees.
        result.setCorrectedDeltaNorth(result.getDeltaNorth() * Math.cos(deltaAngle) + result.getDeltaEast() * Math.sin(deltaAngle));
        result.setCorrectedDeltaEast(-result.getDeltaNorth() * Math.sin(deltaAngle) + result.getDeltaEast() * Math.cos(deltaAngle));
        double dRotateAngle = result.getAzimuth() - deltaAngle / Math.PI * 180.0;
        result.setCorrectedAzimuth(NumberParser.normalizeAngle(dRotateAngle));

        //计算屏幕打点方向
        double mapAngle = DisplayItemFormatter.getInstance().getDeviceAzimuth();   //获取屏幕坐标转换角度
        // The screen direction is the azimuth relative to the device azimuth. Zero or negative
        // values get 360 added, so 0 becomes 360, which gives the same cosine and sine.
        dRotateAngle = result.getAzimuth() - mapAngle;
        if (!(dRotateAngle > 0)) {
            dRotateAngle = 360.0 + dRotateAngle;
        }
        double dl = result.getDistance();
        double rotateAngle = dRotateAngle * Math.PI / 180.0;
        double dscreenx = +Math.cos(rotateAngle) * dl;
        double dscreeny = +Math.sin(rotateAngle) * dl;
        result.setScreenX(dscreenx);
        result.setScreenY(dscreeny);


        return true;
    }

    /**
     * Returns a one-node list for the anchor, or null when there is none. North comes from easting
     * and east from northing, following the swap, and name and mileage are fixed values.
     */
    @Override
    public ArrayList<tagStakeNode> getStakeNodes() {
        Point3D pt = getAnchorPoint();
        if (null != pt) {
            ArrayList<tagStakeNode> arrayNodes = new ArrayList<>();

            tagStakeNode node = new tagStakeNode();
            node.setNorth(pt.easting);
            node.setEast(pt.northing);
            node.setHeight(pt.elevation);
            node.setName("C");
            node.setMileage(-1e10);
            arrayNodes.add(node);

            return arrayNodes;
        }
        return null;
    }

    /**
     * Builds the detail rows: note, text height, angle, the two plan coordinates in the configured
     * order, and elevation. Lengths are converted from meters to the project unit, and an
     * incomplete entity gives an empty list.
     */
    @Override
    public ArrayList<NamePair> getLinkedItems() {
        ArrayList<NamePair> nameList = new ArrayList<>();
        if (!isValid2()) return nameList;

        TextElement textImpl = (TextElement) elements.get(0);
        Point3D pos = (Point3D) elements.get(1);
        UnitType lengthUnit = ProjectManager.getInstance().getLengthUnit();

        NamePair entry;

        entry = new NamePair();
        entry.key = AppHelper.getStringById(R.string.button_add_note);
        entry.value = textImpl.label;
        nameList.add(entry);

        entry = new NamePair();
        entry.key = AppHelper.getStringById(R.string.title_text_height);
        entry.value = TextUtil.formatDouble(lengthUnit.fromMeters(textImpl.height));
        nameList.add(entry);

        entry = new NamePair();
        entry.key = AppHelper.getStringById(R.string.string_azimuth);
        entry.value = ProjectManager.getInstance().getAngleFormat().formatWithMode(textImpl.angle);
        nameList.add(entry);

        if (SystemConfig.getInstance().isDisplayNorthFirst()) {
            entry = new NamePair();
            entry.key = AppHelper.getStringById(R.string.label_point_detail_north);
            entry.value = TextUtil.formatDouble(lengthUnit.fromMeters(pos.easting));
            nameList.add(entry);

            entry = new NamePair();
            entry.key = AppHelper.getStringById(R.string.label_point_detail_east);
            entry.value = TextUtil.formatDouble(lengthUnit.fromMeters(pos.northing));
            nameList.add(entry);
        } else {
            entry = new NamePair();
            entry.key = AppHelper.getStringById(R.string.label_point_detail_east);
            entry.value = TextUtil.formatDouble(lengthUnit.fromMeters(pos.northing));
            nameList.add(entry);

            entry = new NamePair();
            entry.key = AppHelper.getStringById(R.string.label_point_detail_north);
            entry.value = TextUtil.formatDouble(lengthUnit.fromMeters(pos.easting));
            nameList.add(entry);
        }
        entry = new NamePair();
        entry.key = AppHelper.getStringById(R.string.label_point_detail_elevation);
        entry.value = TextUtil.formatDouble(lengthUnit.fromMeters(pos.elevation));
        nameList.add(entry);

        return nameList;
    }

    /**
     * Exposes the anchor as a point named after the label, with x from easting and y from
     * northing.
     */
    @Override
    public PointEntity getSnapper() {
        if (elements.size() < 2) return null;
        TextElement textImpl = (TextElement) elements.get(0);
        Point3D pos = (Point3D) elements.get(1);

        PointEntity ent = new PointEntity();
        ent.name = textImpl.label;
        ent.x = pos.easting;  //x
        ent.y = pos.northing;  //y
        ent.z = pos.elevation;
        return ent;
    }

    /**
     * Uses the same element count as getElementType: 0 describes the content, 1 the position, and
     * anything else gives an empty string.
     */
    @Override
    public String getDescription(Context context) {
        switch (elements.size()) {
            case 0:
                return context.getString(R.string.cad_element_type_text_content);
            case 1:
                return context.getString(R.string.cad_element_type_text_position);
            default:
                return "";
        }
    }


    @Override
    public boolean intersectsGeometry(Geometry geom) {
        Coordinate[] coors = geom.getCoordinates();
        // At least four corner coordinates are needed, since the test point uses the first three.
        if (coors == null || coors.length < 4)
            return false;

        if (elements.size() < 2)
            return false;

        // textWidth is only set after drawElement or drawHighlight has run, so hit tests always
        // miss until then.
        if (textWidth <= 0) return false;

        // The test point is the center of the geometry's first three corners. For example, (0,0),
        // (2,0) and (2,4) give (1,2).
        double testX = (coors[0].x + coors[1].x) / 2f;
        double testY = (coors[0].y + coors[2].y) / 2f;

        TextElement textImpl = (TextElement) elements.get(0);
        Point3D pos = (Point3D) elements.get(1);

        // move the test point into the text's unrotated frame
        Vector2D pt = (new Vector2D(testY - pos.northing, testX - pos.easting)).rotate(-textImpl.angle);
        double newX = pt.getY() + pos.easting;
        double newY = pt.getX() + pos.northing;

        // East spans the text height from the anchor, and north spans the measured width from it, so
        // the text runs along the north axis, as it does on screen.
        if (newX > pos.easting && newX < pos.easting + textImpl.height
                && newY < pos.northing + textWidth && newY > pos.northing) {

            return true;
        }

        return false;
    }

    @Override
    public boolean isVisible() {
        return false;
    }

    /**
     * Compares twice the easting extent against testLength; the northing extent is not checked.
     */
    @Override
    public boolean isSmallerThan(double testLength) {
        return (this.maxX - this.minX) * 2 < testLength;
    }

    @Override
    public BoundedEntity scale(double factor) {
        if (!isValid2()) return null;
        return null;
    }

    @Override
    public BoundedEntity getParent() {
        return null;
    }

    @Override
    public boolean isClosed() {
        return false;
    }

    @Override
    public boolean applyTransform(double rotateAngle, boolean orderXY) {
        return false;
    }

    @Override
    public boolean isSelected() {
        return false;
    }

    @Override
    public boolean fillStakeNode(double stationKM, double stationM, tagStakeNode node) {
        return false;
    }


    @Override
    public boolean hitTest(tagRect anchor, double tapX, double tapY, VectorNodeNE neOrder) {
        return false;
    }

    @Override
    public void invalidate() {

    }

    @Override
    public boolean canCreateNative() {
        return false;
    }

    @Override
    public BoundedEntity buffer(double handleSize) {
        return null;
    }

    /** Recalculate boundary rectangle from current elements. */
    @Override
    protected void recalculateBounds() {
        // Until both elements exist, the previous bounds stay as they are.
        if(elements.size() < 2)  return;

        TextElement textElement = (TextElement) elements.get(0);
        Point3D pos = (Point3D) elements.get(1);
        minZ = maxZ = pos.elevation;
        // Label width is estimated as half the height per character. For example, height 2 and
        // "ABCD" give 4.
        double heightW = textElement.height * (double)textElement.label.length() * 0.5;
        Vector2D vW = new Vector2D(heightW, 0);
        Vector2D vH  = new Vector2D(0, textElement.height);
        Vector2D vWH  = new Vector2D(heightW, textElement.height);
        // The three corner vectors are rotated by the text angle so the box covers the rotated
        // label; the anchor is the fourth corner.
        vW = vW.rotate(textElement.angle);
        vH = vH.rotate(textElement.angle);
        vWH = vWH.rotate(textElement.angle);

        // A vector's x component offsets northing into the Y range and its y component offsets
        // easting into the X range, following the field swap.
        minY = pos.northing;
        maxY = pos.northing;
        minY = Math.min(minY, pos.northing + vW.getX());
        maxY = Math.max(maxY, pos.northing + vW.getX());
        minY = Math.min(minY, pos.northing + vWH.getX());
        maxY = Math.max(maxY, pos.northing + vWH.getX());
        minY = Math.min(minY, pos.northing + vH.getX());
        maxY = Math.max(maxY, pos.northing + vH.getX());

        minX = pos.easting;
        maxX = pos.easting;
        minX = Math.min(minX, pos.easting + vW.getY());
        maxX = Math.max(maxX, pos.easting + vW.getY());
        minX = Math.min(minX, pos.easting + vWH.getY());
        maxX = Math.max(maxX, pos.easting + vWH.getY());
        minX = Math.min(minX, pos.easting + vH.getY());
        maxX = Math.max(maxX, pos.easting + vH.getY());

        // Level 2 shifts the X range back by half its extent and level 3 by the full extent,
        // mirroring the baseline shift in drawElement.
        if(textElement.getLevel() == 2)
        {
            double offsets = (maxX - minX) /2.0f;
            minX -= offsets;
            maxX -= offsets;
        }
        else if(textElement.getLevel() == 3)
        {
            double offsets = (maxX - minX);
            minX -= offsets;
            maxX -= offsets;
        }

        // Line kind 1 shifts the Y range back by half its extent and 2 by the full extent,
        // mirroring the center and right alignment in drawElement.
        if(textElement.getLineKind() == 1 )
        {
            double offsets = (maxY - minY) /2.0f;
            minY -= offsets;
            maxY -= offsets;
        }
        else if(textElement.getLineKind() == 2)
        {
            double offsets = (maxY - minY);
            minY -= offsets;
            maxY -= offsets;
        }
    }





    /**
     * Copies a native McDbText into the two elements, converting lengths from the drawing unit in
     * CadConfig to meters.
     */
    public CadTextEntity(McDbText text) {

        //如果颜色是索引颜色ByLayer，无从得知具体颜色，使用图纸设置中设置的颜色
        if (text.getColorIndex() != 256) {
            int RGB[] = text.getColor();
            color = android.graphics.Color.rgb(RGB[0], RGB[1], RGB[2]);
        }

        // The drawing's length unit converts height and position to meters; the width factor and
        // rotation are copied unchanged.
        UnitType dataUnit = CadConfig.getInstance().getLengthUnit();

        TextElement textImpl = new TextElement();
        textImpl.label = text.textString();
        textImpl.height = dataUnit.toMeters(text.height());
        textImpl.width = text.widthFactor();
        textImpl.angle = text.rotation();
        textImpl.subType = text.verticalMode();
        // Only horizontal mode 1 is kept; every other mode is stored as 0, so it draws
        // left-aligned.
        if (text.horizontalMode() == 1)
            textImpl.typeCode = text.horizontalMode();
        else
            textImpl.typeCode = 0;
        addElement(textImpl);

        McGePoint3d point = text.position();
        // With a user coordinate system enabled, x and y are converted from world coordinates; z
        // is passed as 0 and the original z is kept.
        if (CadSettings.ucsEnabled) {
            double dbWcs[] = MxFunction.wcsToUcs(point.x, point.y, 0);
            point.x = dbWcs[0];
            point.y = dbWcs[1];
        }

        Point3D pos = new Point3D();
        // Drawing y goes into easting and drawing x into northing; drawEntity swaps them back.
        pos.easting = dataUnit.toMeters(point.y);
        pos.northing = dataUnit.toMeters(point.x);
        pos.elevation = dataUnit.toMeters(point.z);
        if (Double.isNaN(pos.elevation)) pos.elevation = 0;
        addElement(pos);
    }
}
