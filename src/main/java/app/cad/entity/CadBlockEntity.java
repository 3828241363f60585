/*
 * Represents a CAD block as a named list of child entities with an origin point, and moves it
 * between three forms. The forms are a compact byte record (loadFromBytes and toBytes, plus hex
 * wrappers), the MxDraw drawing database (the record constructor reads a block table record and
 * drawEntity writes one), and on-screen drawing and hit testing, which delegate to the children.
 * After children are loaded, onElementsChanged recomputes the bounds relative to the origin.
 * copyTransformed builds a rotated, scaled and moved copy of one child, placed by a base point
 * minus the block origin. Child order matters, because drawing and hit testing walk the list from
 * last to first.
 */
package app.cad.entity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.Log;

import app.map.MapTransform;

import com.MxDraw.McDb3DPolyline;
import com.MxDraw.McDbArc;
import com.MxDraw.McDbBlockReference;
import com.MxDraw.McDbBlockTable;
import com.MxDraw.McDbBlockTableRecord;
import com.MxDraw.McDbCircle;
import com.MxDraw.McDbEllipse;
import com.MxDraw.McDbEntity;
import com.MxDraw.McDbLine;
import com.MxDraw.McDbMText;
import com.MxDraw.McDbPoint;
import com.MxDraw.McDbPolyline;
import com.MxDraw.McDbSpline;
import com.MxDraw.McDbText;
import com.MxDraw.McGePoint3d;
import com.MxDraw.MxFunction;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.io.WKTReader;
import com.melvilor.base.ByteUtils;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.cad.mxcad.CadSettings;
import com.melvilor.lineroadlib.VectorNodeNE;
import com.melvilor.lineroadlib.tagRect;
import com.melvilor.lineroadlib.tagStakeNode;
import com.melvilor.lineroadlib.tagStakeResult;
import com.melvilor.project.NamePair;
import com.melvilor.project.config.CadConfig;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Block whose geometry lives entirely in its children; bounds, hit tests, drawing and
 * serialization all loop over the children list.
 */
public class CadBlockEntity extends BoundedEntity {

    /**
     * Child entities in load order; later entries are treated as on top, since drawing and hit
     * testing iterate from the end.
     */
    private ArrayList<BoundedEntity> children = new ArrayList<>();
    /**
     * Block name, used as the key in the drawing database's block table by drawEntity and written
     * UTF-8 encoded by toBytes.
     */
    private String name = "";
    /**
     * Block origin; the record constructor fills it in metres, bounds are stored relative to it,
     * and copyTransformed subtracts it from the base point.
     */
    private Point3D origin = new Point3D();

    @Override
    public BoundedEntity buffer(double bufferRadius) {
        return null;
    }

    @Override
    public Point3D projectPoint(Point3D p) {
        return null;
    }

    @Override
    public double getDistanceTo(Point3D p) {
        return 0;
    }

    @Override
    public boolean isVisible() {
        return false;
    }

    @Override
    public void invalidate() {
    }

    @Override
    public boolean isClosed() {
        return false;
    }

    @Override
    public boolean isValid2() {
        return false;
    }

    @Override
    public BoundedEntity getParent() {
        return null;
    }

    @Override
    public ElementType getElementType() {
        return null;
    }

    @Override
    public int getSubType() {
        return 0;
    }

    @Override
    public String getDescription(Context context) {
        return null;
    }

    @Override
    public ArrayList<NamePair> getLinkedItems() {
        return null;
    }

    /**
     * Collects the extent of the children into one-element arrays, passing the flag returned by
     * each child's clipToRect on to the next child.
     */
    @Override
    protected void recalculateBounds() {
        double[] x0 = new double[1];
        double[] x1 = new double[1];
        double[] y0 = new double[1];
        double[] y1 = new double[1];
        boolean firstPoint = false;
        for (int i = 0; i < children.size(); i++) {
            // Nested block references are left out of the bounds.
            if (children.get(i).getEntityType() == EntityType.ENTITY_TYPE_CAD_INSERT) continue;
            firstPoint = children.get(i).clipToRect(x0, x1, y0, y1, firstPoint);
        }

        // Subtracting the origin makes the bounds relative to the block origin, with easting as X
        // and northing as Y; children spanning easting 100 to 110 with origin easting 100 give
        // minX 0 and maxX 10.
        this.maxX = x1[0] - origin.easting;
        this.minX = x0[0] - origin.easting;

        this.maxY = y1[0] - origin.northing;
        this.minY = y0[0] - origin.northing;
    }

    /**
     * A new block is black with its origin at zero.
     */
    public CadBlockEntity() {
        setColor(Color.BLACK);

        origin.easting = 0;
        origin.northing = 0;
        origin.elevation = 0;
    }

    /**
     * Returns the first non-null point any child gives for the same arguments, checking children
     * in list order; null when none answers or the block is empty.
     */
    @Override
    public Point3D getPointAt(double dEasting, double dNorthing, double dDegrees, double dLength) {
        for (int i = 0; i < children.size(); i++) {
            Point3D p = children.get(i).getPointAt(dEasting, dNorthing, dDegrees, dLength);
            if (p != null) return p;
        }

        return null;
    }

    public void setName(String strName) {
        name = strName;
    }

    /**
     * Parses the record written by toBytes: a flag byte (nonzero means a 24-byte origin follows
     * the name), a spare byte, a 16-bit name length at offset 2, the UTF-8 name, then color, child
     * count and, per child, a 12-byte header of type, color and payload length followed by the
     * payload.
     */
    @Override
    public boolean loadFromBytes(byte[] content) {
        // Children and origin are reset first, so nothing from an earlier load survives; children
        // parsed before a later failure do stay in the list.
        children.clear();
        origin.easting = 0;
        origin.northing = 0;
        origin.elevation = 0;

        // A null buffer returns false after the reset, leaving an empty block.
        if (null == content) {
            return false;
        }

        try {
            // The name starts after the 4-byte header; a 3-byte name puts the flagged origin at
            // offset 7 and the color at 31.
            int iOffset = 4;

            int iNameLength = ByteUtils.bytesToShort(content, 2);
            if (iNameLength > 0) {
                name = new String(Arrays.copyOfRange(content, iOffset, iOffset + iNameLength), "UTF-8");
            } else name = "";
            iOffset += iNameLength;

            if ((0xFF & content[0]) > 0) {
                origin.easting = ByteUtils.readDouble(content, iOffset);
                iOffset += 8;
                origin.northing = ByteUtils.readDouble(content, iOffset);
                iOffset += 8;
                origin.elevation = ByteUtils.readDouble(content, iOffset);
                iOffset += 8;
            }

            int color = ByteUtils.readInt(content, iOffset);
            iOffset += 4;
            setColor(color);

            int iCount = ByteUtils.readInt(content, iOffset);
            iOffset += 4;

            for (int i = 0; i < iCount; i++) {
                // Each child needs at least its 12-byte header; a truncated record stops the parse
                // with false.
                if (content.length < iOffset + 12) return false;

                EntityType type = EntityType.fromValue(ByteUtils.readInt(content, iOffset));
                iOffset += 4;

                int subColor = ByteUtils.readInt(content, iOffset);
                iOffset += 4;

                int iEntityLength = ByteUtils.readInt(content, iOffset);
                iOffset += 4;

                // A payload length reaching past the end of the buffer also ends the parse with
                // false.
                if(content.length < iOffset + iEntityLength) return false;

                byte[] byteEntity = new byte[iEntityLength];
                System.arraycopy(content, iOffset, byteEntity, 0, iEntityLength);
                // The offset moves past the payload before the type is looked at, so children of
                // unknown type are skipped without losing position in the stream.
                iOffset += iEntityLength;

                BoundedEntity drawableElement = null;

                // Maps the stored type code to a fresh, empty instance that then parses its own
                // payload; types not listed here give null and are dropped.
                switch (type) {
                    case ENTITY_TYPE_CAD_POINT:
                        drawableElement = new CadPointElement();
                        break;
                    case ENTITY_TYPE_CAD_POLYLINE:
                        drawableElement = new PolylineElement();
                        break;
                    case ENTITY_TYPE_CAD_LWPOLYLINE:
                        drawableElement = new CadRoadPolyline();
                        break;
                    case ENTITY_TYPE_CAD_LINE:
                        drawableElement = new CadLine();
                        break;
                    case ENTITY_TYPE_LINE_EX:
                        drawableElement = new ArrowLine();
                        break;
                    case ENTITY_TYPE_CAD_POLYGON:
                        drawableElement = new CadPolygon();
                        break;
                    case ENTITY_TYPE_CAD_ARC:
                        drawableElement = new CadArcEntity();
                        break;
                    case ENTITY_TYPE_ARC_3P:
                        drawableElement = new ArcThreePointElement();
                        break;
                    case ENTITY_TYPE_CAD_CIRCLE:
                        drawableElement = new CadCircle();
                        break;
                    case ENTITY_TYPE_CIRCLE_3P:
                        drawableElement = new CircleThreePointElement();
                        break;
                    case ENTITY_TYPE_CAD_TEXT:
                        drawableElement = new CadTextEntity();
                        break;
                    case ENTITY_TYPE_CAD_MTEXT:
                        drawableElement = new MTextEntity();
                        break;
                    case ENTITY_TYPE_CAD_ELLIPSE:
                        drawableElement = new CadEllipse();
                        break;
                    case ENTITY_TYPE_CAD_BSPLINE:
                        drawableElement = new BsplineElement();
                        break;
                    case ENTITY_TYPE_CAD_SPLINE:
                        drawableElement = new SplineElement();
                        break;
                    case ENTITY_TYPE_ELLIPSE:
                        drawableElement = new Ellipse();
                        break;
                    case ENTITY_TYPE_SQUARE:
                        drawableElement = new SquareEntity();
                        break;
                    case ENTITY_TYPE_SQUARE_CENTER:
                        drawableElement = new SquareCenterEntity();
                        break;
                    case ENTITY_TYPE_RECT_BASE:
                        drawableElement = new RectEntity();
                        break;
                    case ENTITY_TYPE_RECT_CENTER:
                        drawableElement = new RectCenterElement();
                        break;
                    case ENTITY_TYPE_CAD_INSERT:
                        drawableElement = new BlockReferenceEntity();
                        break;

                    default:
                        break;
                }

                if (null != drawableElement) {
                    // The color from the record header is applied before the child parses its
                    // payload, and only children that report isValid2 after loading are kept.
                    drawableElement.setColor(subColor);
                    drawableElement.loadFromBytes(byteEntity);
                    if (drawableElement.isValid2()) {
                        children.add(drawableElement);
                    }
                }
            }

            // Recomputes the bounds from the new children.
            onElementsChanged();

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Creates a block table record named after this block and fills it with copies of the
     * children. If a record with that name already exists, nothing is added and 0 is returned;
     * otherwise the new record id is returned.
     */
    @Override
    public long drawEntity(boolean bFrozen, int iFontIndex) {
        McDbBlockTable pBlkTbl = MxFunction.getCurrentDatabase().getBlockTable();

        if (pBlkTbl.getAt(this.name) != 0) {
            return 0;
        }

        long lObjID = pBlkTbl.add(this.name);
        McDbBlockTableRecord pBlock = new McDbBlockTableRecord(lObjID);

        ArrayList<Long> entityIdList = new ArrayList<>();
        for (int i = 0; i < children.size(); i++) {
            // Each child is first drawn as an ordinary database entity, which yields its id, or 0
            // when drawing failed; failed children are left out of the block.
            long lEntityId = children.get(i).drawEntity(bFrozen, 0);
            if (lEntityId != 0) {
                // A child with color 0 gets color index 0 on its database entity, the reverse of
                // how the record constructor maps color index 0 to color 0.
                if (children.get(i).getColor() == 0) {
                    McDbEntity dbEntity = new McDbEntity(lEntityId);
                    dbEntity.setColorIndex(0);
                }

                entityIdList.add(lEntityId);
            }
        }

        for (int i = 0; i < entityIdList.size(); i++) {
            pBlock.addCloneEntity(entityIdList.get(i));
        }

        // the block record keeps clones, so the temporary entities are removed
        for (int i = 0; i < entityIdList.size(); i++) {
            MxFunction.deleteObject(entityIdList.get(i));
        }

        return lObjID;
    }

    @Override
    public int getElementCount() {
        return children.size();
    }

    /**
     * Bounds are not refreshed here; call onElementsChanged after changing children.
     */
    public void addChild(BoundedEntity e) {
        children.add(e);
    }

    /**
     * Removes the first entry equal to e through ArrayList.remove(Object); bounds again need
     * onElementsChanged.
     */
    public void removeChild(BoundedEntity e) {
        children.remove(e);
    }

    /**
     * Returns the topmost child touching the rectangle, or null for an empty block or when the
     * rectangle cannot be parsed. Valid children are tested against the exact polygon. Others must
     * first pass the bounding test; editable ones then match on that alone unless they are
     * non-horizontal text, and the rest need the exact polygon test.
     */
    public DrawableElement findIntersecting(double dMinX, double dMaxX, double dMinY, double dMaxY) {
        if (children.size() <= 0) return null;

        GeometryFactory geoFactory = new GeometryFactory();
        WKTReader geoReader = new WKTReader(geoFactory);

        // The rectangle is written as a closed WKT ring of five corners that starts and ends at
        // (minX, minY), e.g. POLYGON((0.0 0.0,2.0 0.0,2.0 1.0,0.0 1.0,0.0 0.0)) for x 0 to 2 and y
        // 0 to 1.
        String wktRegion = "POLYGON((" + Double.toString(dMinX);
        wktRegion += " ";
        wktRegion += Double.toString(dMinY);
        wktRegion += ",";
        wktRegion += Double.toString(dMaxX);
        wktRegion += " ";
        wktRegion += Double.toString(dMinY);
        wktRegion += ",";
        wktRegion += Double.toString(dMaxX);
        wktRegion += " ";
        wktRegion += Double.toString(dMaxY);
        wktRegion += ",";
        wktRegion += Double.toString(dMinX);
        wktRegion += " ";
        wktRegion += Double.toString(dMaxY);
        wktRegion += ",";
        wktRegion += Double.toString(dMinX);
        wktRegion += " ";
        wktRegion += Double.toString(dMinY);
        wktRegion += "))";

        Geometry geoRegion = null;
        try {
            geoRegion = geoReader.read(wktRegion);
        } catch (Exception e) {
            return null;
        }

        // Walks from the last child so the one drawn on top wins.
        for (int i = children.size()-1; i >= 0; i--) {
            DrawableElement de = children.get(i);
            if (de.isValid()) {
                if (de.intersectsGeometry(geoRegion)) return de;
                continue;
            }

            if (!de.intersects(dMinX, dMaxX, dMinY, dMaxY)) continue;
            if (de.isEditable()) {
                // Horizontal text is accepted on the bounding test alone; rotated text must also
                // hit the exact polygon, since its axis-aligned box covers area the text does not.
                if (de instanceof CadTextEntity) {
                    CadTextEntity cte = (CadTextEntity) de;
                    if (cte.isHorizontal()) return de;
                    if (!cte.intersectsGeometry(geoRegion)) continue;
                }
                return de;
            }

            if (de.intersectsGeometry(geoRegion)) return de;
        }

        return null;
    }

    /**
     * Recomputes the bounds and always reports false.
     */
    @Override
    public boolean onElementsChanged() {
        recalculateBounds();
        return false;
    }

    public String getName() {
        return name;
    }

    /**
     * Builds a new entity of the same type as the child at iEntityIndex and copies its elements,
     * rotating points by dRotation radians, scaling them and shifting them by the base point minus
     * the block origin. dScale holds factors in the order northing, easting, elevation and may be
     * null for no scaling. An unlisted child type returns null.
     */
    public BoundedEntity copyTransformed(int iEntityIndex, PointEntity basePoint, double dRotation, double[] dScale) {
        BoundedEntity base = children.get(iEntityIndex);
        BoundedEntity copy = null;

        switch (base.getEntityType()) {
            case ENTITY_TYPE_CAD_POINT:
                copy = new CadPointElement();
                break;
            case ENTITY_TYPE_CAD_POLYLINE:
                copy = new PolylineElement();
                break;
            case ENTITY_TYPE_CAD_LWPOLYLINE:
                copy = new CadRoadPolyline();
                break;
            case ENTITY_TYPE_CAD_LINE:
                copy = new CadLine();
                break;
            case ENTITY_TYPE_LINE_EX:
                copy = new ArrowLine();
                break;
            case ENTITY_TYPE_CAD_POLYGON:
                copy = new CadPolygon();
                break;
            case ENTITY_TYPE_CAD_ARC:
                copy = new CadArcEntity();
                break;
            case ENTITY_TYPE_ARC_3P:
                copy = new ArcThreePointElement();
                break;
            case ENTITY_TYPE_CAD_CIRCLE:
                copy = new CadCircle();
                break;
            case ENTITY_TYPE_CIRCLE_3P:
                copy = new CircleThreePointElement();
                break;
            case ENTITY_TYPE_CAD_TEXT:
                copy = new CadTextEntity();
                break;
            case ENTITY_TYPE_CAD_MTEXT:
                copy = new MTextEntity();
                break;
            case ENTITY_TYPE_CAD_ELLIPSE:
                copy = new CadEllipse();
                break;
            case ENTITY_TYPE_CAD_BSPLINE:
                copy = new BsplineElement();
                break;
            case ENTITY_TYPE_CAD_SPLINE:
                copy = new SplineElement();
                break;
            case ENTITY_TYPE_ELLIPSE:
                copy = new Ellipse();
                break;
            case ENTITY_TYPE_SQUARE:
                copy = new SquareEntity();
                break;
            case ENTITY_TYPE_SQUARE_CENTER:
                copy = new SquareCenterEntity();
                break;
            case ENTITY_TYPE_RECT_BASE:
                copy = new RectEntity();
                break;
            case ENTITY_TYPE_RECT_CENTER:
                copy = new RectCenterElement();
                break;
            case ENTITY_TYPE_CAD_INSERT:
                // Block references also carry over block name, id and block, add dRotation to
                // their rotation, and multiply their scale componentwise by dScale.
                copy = new BlockReferenceEntity();
                ((BlockReferenceEntity) copy).setBlockName(((BlockReferenceEntity) base).getExtraInfo());
                ((BlockReferenceEntity) copy).setBlockId(((BlockReferenceEntity) base).getBlockId());
                ((BlockReferenceEntity) copy).setRotation(((BlockReferenceEntity) base).getRotation() + dRotation);
                double[] baseScale = ((BlockReferenceEntity) base).getScale();
                // No multiplication happens when dScale is null or is the very same array as the
                // base scale.
                if(baseScale == dScale || dScale == null) {
                }
                else {
                    baseScale[0] *= dScale[0];
                    baseScale[1] *= dScale[1];
                    baseScale[2] *= dScale[2];
                }
                ((BlockReferenceEntity) copy).setScale(baseScale);
                ((BlockReferenceEntity) copy).setBlock(((BlockReferenceEntity) base).getBlock());
                break;

            default:
                break;
        }

        if (copy != null) {
            // Copies each element of the child by type; element kinds not handled here are not
            // added to the copy.
            for (int i = 0; i < base.getElementCount(); i++) {
                BaseElement element = base.getElement(i);
                BaseElement copy_element = null;

                switch (element.getType()) {
                    case ELEMENT_TYPE_POINT:
                        copy_element = new Point3D();

                        // 椭圆长短轴不旋转
                        if(copy instanceof CadEllipse && i != 0) {
                            ((Point3D) copy_element).easting = ((Point3D) element).easting * (dScale != null ? dScale[1] : 1);
                            ((Point3D) copy_element).northing = ((Point3D) element).northing * (dScale != null ? dScale[0] : 1);
                            ((Point3D) copy_element).elevation = ((Point3D) element).elevation * (dScale != null ? dScale[2] : 1);
                            break;
                        }

                        // The angle is negated, so a positive dRotation turns clockwise: with
                        // dRotation = π/2 the point (easting 1, northing 0) becomes (0, -1) before
                        // scaling and offset.
                        double dRotationRad = -dRotation;
                        double dEast = ((Point3D) element).easting * Math.cos(dRotationRad) - ((Point3D) element).northing * Math.sin(dRotationRad);
                        // After rotation, easting is scaled by dScale[1] and northing by
                        // dScale[0], so dScale {2, 3, 1} triples easting and doubles northing. The
                        // base point's y is then added to easting and its x to northing, matching
                        // the record constructor, which takes easting from CAD y and northing from
                        // CAD x.
                        double dNorth = ((Point3D) element).easting * Math.sin(dRotationRad) + ((Point3D) element).northing * Math.cos(dRotationRad);

                        ((Point3D) copy_element).easting = dEast * (dScale != null ? dScale[1] : 1) + (basePoint.y - origin.easting);
                        ((Point3D) copy_element).northing = dNorth * (dScale != null ? dScale[0] : 1) + (basePoint.x - origin.northing);
                        ((Point3D) copy_element).elevation = ((Point3D) element).elevation * (dScale != null ? dScale[2] : 1) + (basePoint.z - origin.elevation);
                        break;
                    case ELEMENT_TYPE_TEXT:
                        copy_element = new TextElement();
                        ((TextElement) copy_element).copyFrom((TextElement) element);
                        break;
                    case ELEMENT_TYPE_ANGLE:
                        copy_element = new AngleElement();
                        ((AngleElement) copy_element).angle = ((AngleElement) element).angle;
                        break;
                    case ELEMENT_TYPE_LENGTH:
                        copy_element = new LengthElement();

                        // Circle radii scale by the mean of the northing and easting factors, so
                        // radius 5 with dScale {2, 4, 1} becomes 15; other lengths are copied
                        // unchanged.
                        if(copy instanceof CadCircle) {
                            ((LengthElement) copy_element).length = ((LengthElement) element).length * (dScale != null ? (dScale[1] + dScale[0]) / 2.0 : 1);
                        }
                        else ((LengthElement) copy_element).length = ((LengthElement) element).length;
                        break;
                    case ELEMENT_TYPE_NUMBER:
                        copy_element = new CountElement();
                        ((CountElement) copy_element).count = ((CountElement) element).count;
                        break;

                    default:
                        break;
                }

                if (copy_element != null) {
                    copy.addElement(copy_element);
                }

                // Polyline bulges are copied index by index alongside the elements.
                if(copy instanceof CadRoadPolyline) {
                    ((CadRoadPolyline) copy).setBulge(i, ((CadRoadPolyline) base).getArcFactor(i));
                }
            }

            copy.setSpacing(base.getLength());
            copy.setStyle(base.getPointCount());

            // Closed polylines are finished with closePolygon; all other copies call
            // onElementsChanged.
            if (copy.isClosed() && copy instanceof PolylineElement) {
                ((PolylineElement) copy).closePolygon();
            }
            else copy.onElementsChanged();
        }

        return copy;
    }

    public BoundedEntity getChild(int iChild) {
        return children.get(iChild);
    }

    @Override
    public EntityType getEntityType() {
        return EntityType.ENTITY_TYPE_CAD_BLOCK;
    }

    /**
     * Writes the layout that loadFromBytes reads. For a 2-byte name the fixed part is 4 + 2 + 24 +
     * 4 + 4 = 38 bytes, and a child with a 10-byte payload adds 22. Returns null only if UTF-8
     * encoding is unavailable.
     */
    @Override
    public byte[] toBytes() {
        byte[] nameBytes;

        try {
            nameBytes = name.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }

        // header, name, origin (3 doubles), color and child count
        int iTotalLength = 4 + nameBytes.length + 8 * 3 + 4 + 4;

        byte[] content = new byte[iTotalLength];
        // The flag byte is always 1, so the origin is always included.
        content[0] = 1;
        content[1] = 0;
        // The name length is stored as 16 bits at offset 2.
        ByteUtils.putShort((short) nameBytes.length, content, 2);
        int iOffset = 4;

        if (nameBytes.length > 0) {
            System.arraycopy(nameBytes, 0, content, iOffset, nameBytes.length);
            iOffset += nameBytes.length;
        }

        // Always true here, since byte 0 was set to 1 above.
        if ((0xFF & (content[0])) > 0) {
            ByteUtils.writeDouble(origin.easting, content, iOffset);
            iOffset += 8;
            ByteUtils.writeDouble(origin.northing, content, iOffset);
            iOffset += 8;
            ByteUtils.writeDouble(origin.elevation, content, iOffset);
            iOffset += 8;
        }

        ByteUtils.writeInt(getColor(), content, iOffset);
        iOffset += 4;

        ByteUtils.writeInt(children.size(), content, iOffset);
        iOffset += 4;

        for (int i = 0; i < children.size(); i++) {
            byte[] byteEntity = children.get(i).toBytes();

            // The buffer grows by copying for each child: 12 header bytes plus the payload, which
            // counts as 0 bytes when the child returns null.
            byte[] newContent = new byte[content.length + 12 + (byteEntity != null ? byteEntity.length : 0)];
            System.arraycopy(content, 0, newContent, 0, content.length);
            content = newContent;

            ByteUtils.writeInt(children.get(i).getEntityType().getValue(), content, iOffset);
            iOffset += 4;

            ByteUtils.writeInt(children.get(i).getColor(), content, iOffset);
            iOffset += 4;

            ByteUtils.writeInt((byteEntity != null ? byteEntity.length : 0), content, iOffset);
            iOffset += 4;

            if (null != byteEntity) {
                System.arraycopy(byteEntity, 0, content, iOffset, byteEntity.length);
                iOffset += byteEntity.length;
            }
        }

        return content;
    }

    @Override
    public BoundedEntity scale(double dScaleFactor) {
        return null;
    }

    public Point3D getOrigin() {
        return origin;
    }

    @Override
    public boolean applyTransform(double dScaleFactor, boolean bCurrentTransForm) {
        return false;
    }

    @Override
    public ArrayList<tagStakeNode> getStakeNodes() {
        return null;
    }

    @Override
    public boolean fillStakeNode(double dEasting, double dNorthing, tagStakeNode node) {
        return false;
    }

    @Override
    public boolean locateStake(double dEasting, double dNorthing, double dRange, tagStakeResult stakeResult) {
        return false;
    }

    @Override
    public boolean hitTest(tagRect myRect, double dEasting, double dNorthing, VectorNodeNE vecNodeNE) {
        return false;
    }

    /**
     * Draws only when clipToRect over the children returns true, anchoring the children at the
     * screen position of coordinate (0, 0).
     */
    @Override
    public void draw(Canvas canvas, MapTransform mapTran, Paint paint) {
        if (clipToRect(new double[1], new double[1], new double[1], new double[1], false)) {
            draw(mapTran.coordToScreen(0, 0), canvas, mapTran, paint);
        }
    }

    public void draw(Point ptScreen, Canvas canvas, MapTransform mapTran, Paint paint) {
        drawScaled(ptScreen, null, canvas, mapTran, paint);
    }

    /**
     * Passes the block origin as the offset the children draw relative to; draw calls this with a
     * null dScale.
     */
    public void drawScaled(Point ptScreen, double[] dScale, Canvas canvas, MapTransform mapTran, Paint paint) {
        handleTap(ptScreen, getOrigin(), dScale, canvas, mapTran, paint);
    }

    @Override
    public void handleTap(Point ptScreen, Point3D offSet, double[] dScale, Canvas canvas, MapTransform mapTran, Paint paint) {
        // Children are visited from last to first with the same screen point, offset and scale.
        for (int i = children.size()-1; i >= 0; i--) {
            BoundedEntity child = children.get(i);
            child.handleTap(ptScreen, offSet, dScale, canvas, mapTran, paint);
        }
    }

    @Override
    public void drawElement(Canvas canvas, MapTransform mapTran, Paint paint, boolean bHighLight) {

    }

    @Override
    public void drawHighlight(Canvas canvas, MapTransform mapTran, Paint paint) {
        if (elements.size() < 2) return;
    }

    /**
     * Returns the byte record as a hex string built with the %02X pattern per byte, the form
     * loadFromHex reads back.
     */
    @Override
    public String toString() {
        String strHex = "";
        byte[] content = toBytes();
        for (int i = 0; i < content.length; i++) {
            strHex += TextUtil.format2("%02X", content[i]);
        }

        return strHex;
    }

    /**
     * Decodes pairs of hex digits into bytes and loads them. A trailing odd character is ignored
     * because the byte count is length / 2. A pair that fails to parse returns false before
     * loadFromBytes runs, so the current children are untouched.
     */
    public boolean loadFromHex(String strHex) {
        byte[] content  = new byte[strHex.length()/2];

        for (int i = 0; i < content.length; i++) {
            try {
                content[i] = (byte) Integer.parseInt(strHex.substring(i*2, i*2+2), 16);
            }
            catch (Exception e) {
                return false;
            }
        }

        return loadFromBytes(content);
    }

    /**
     * Returns null when there is no transform or no view bounds; otherwise it builds a selection
     * box around the screen point, sized by the symbol size, and searches it with
     * findIntersecting.
     */
    public BoundedEntity findEntityAt(PointF pt, MapTransform mapTran) {

        if(null == mapTran || null == mapTran.getViewBounds()) return null;

        float fSnap = mapTran.getSymbolSize();
        double[] snap = mapTran.getSelectionBox(pt.x, pt.y, fSnap);
        // The box array is read as minX, minY, maxX, maxY and reordered to findIntersecting's
        // minX, maxX, minY, maxY.
        return (BoundedEntity) findIntersecting(snap[0], snap[2], snap[1], snap[3]);
    }

    /**
     * Lets every child widen the shared one-element bound arrays, passing each returned flag to
     * the next child; unlike recalculateBounds, nested block references are included.
     */
    @Override
    public boolean clipToRect(double[] minX, double[] maxX, double[] minY, double[] maxY, boolean firstPoint) {
        for (int i = 0; i < children.size(); i++) {
            firstPoint = children.get(i).clipToRect(minX, maxX, minY, maxY, firstPoint);
        }

        return firstPoint;
    }

    /**
     * True as soon as any child overlaps the rectangle; false for an empty block.
     */
    @Override
    public boolean intersects(double dMinX, double dMaxX, double dMinY, double dMaxY) {
        for (int i = 0; i < children.size(); i++) {
            if(children.get(i).intersects(dMinX, dMaxX, dMinY, dMaxY)) return true;
        }

        return false;
    }

    /**
     * True when any child hits the geometry, checked from last to first.
     */
    @Override
    public boolean intersectsGeometry(Geometry geoRegion) {
        for (int i = children.size()-1; i >= 0; i--) {
            DrawableElement de = children.get(i);
            if (de.intersectsGeometry(geoRegion)) return true;
        }

        return false;
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public boolean canEditVertices() {
        return false;
    }

    @Override
    public boolean isSelected() {
        return false;
    }

    @Override
    public boolean resetData() {
        return false;
    }

    /**
     * Reads a block table record from the drawing: its id, name and origin, then each supported
     * entity wrapped as a child, and finally the bounds. The origin is converted to the user
     * coordinate system when CadSettings.ucsEnabled is set, then to metres, with easting from y
     * and northing from x.
     */
    public CadBlockEntity(McDbBlockTableRecord pBlockRecord) {
        entityId = pBlockRecord.m_lId;
        this.name = pBlockRecord.getName();

        McGePoint3d position = pBlockRecord.origin();
        if(CadSettings.ucsEnabled) {
            // Only x and y are converted, with z passed as 0, so the origin's z keeps its world
            // value.
            double[] result = MxFunction.wcsToUcs(position.x, position.y, 0);
            position.x = result[0];
            position.y = result[1];
        }

        UnitType unitCad = CadConfig.getInstance().getLengthUnit();
        origin.easting = unitCad.toMeters(position.y);
        origin.northing = unitCad.toMeters(position.x);
        origin.elevation = unitCad.toMeters(position.z);

        long[] allIds = pBlockRecord.getAllEntity();
        for (int i = 0; i < allIds.length; i++) {
            long lEntityId = allIds[i];

            String strEntityType = MxFunction.getTypeName(lEntityId);
            McDbEntity dbEntity = null;
            BoundedEntity child = null;

            switch (strEntityType) {
                case "McDbLine":
                    McDbLine line = new McDbLine(lEntityId);
                    dbEntity = line;
                    child = new CadLine(line);
                    break;
                case "McDbPolyline":
                    McDbPolyline polyline = new McDbPolyline(lEntityId);
                    // Polylines under 50 vertices become CadRoadPolyline and those under 8000
                    // become PolylineElement; larger ones are only logged and, with child left
                    // null, are not added.
                    if (polyline.numVerts() < 50) {
                        child = new CadRoadPolyline(polyline);
                    } else if (polyline.numVerts() < 8000) {
                        child = new PolylineElement(polyline);
                    } else {
                        Log.d("debugd", "EntityCadBlock: "+polyline.numVerts());
                    }
                    dbEntity = polyline;
                    break;
                case "McDb3dPolyline":
                    McDb3DPolyline polyline3d = new McDb3DPolyline(lEntityId);
                    child = new PolylineElement(polyline3d);
                    dbEntity = polyline3d;
                    break;
                case "McDbSpline":
                    McDbSpline spline = new McDbSpline(lEntityId);
                    child = new PolylineElement(spline);
                    dbEntity = spline;
                    break;
                case "McDbCircle":
                    McDbCircle circle = new McDbCircle(lEntityId);
                    child = new CadCircle(circle);
                    dbEntity = circle;
                    break;
                case "McDbArc":
                    McDbArc arc = new McDbArc(lEntityId);
                    child = new CadArcEntity(arc);
                    dbEntity = arc;
                    break;
                case "McDbEllipse":
                    McDbEllipse ellipse = new McDbEllipse(lEntityId);
                    child = new CadEllipse(ellipse);
                    dbEntity = ellipse;
                    break;
                case "McDbMText":
                    McDbMText mtext = new McDbMText(lEntityId);
                    child = new MTextEntity(mtext);
                    dbEntity = mtext;
                    break;
                case "McDbText":
                    McDbText text = new McDbText(lEntityId);
                    child = new CadTextEntity(text);
                    dbEntity = text;
                    break;
                case "McDbPoint":
                    McDbPoint mcpoint = new McDbPoint(lEntityId);
                    child = new CadPointElement(mcpoint);
                    dbEntity = mcpoint;
                    break;
                case "McDbBlockReference":
                    McDbBlockReference blockRef = new McDbBlockReference(lEntityId);
                    CadBlockEntity subBlockEntity = null;
                    // The referenced block is loaded as its own CadBlockEntity only if it has
                    // fewer than 50 entities, otherwise the reference gets a null block; loading
                    // recurses for nested references.
                    McDbBlockTableRecord subBlock = new McDbBlockTableRecord(blockRef.blockTableRecord());

                    long[] subBlockEntityArray = subBlock.getAllEntity();
                    if(null != subBlockEntityArray && subBlockEntityArray.length < 50) {
                        subBlockEntity = new CadBlockEntity(subBlock);
                    }

                    child = new BlockReferenceEntity(blockRef, subBlockEntity);
                    dbEntity = blockRef;
                    break;
                case "McDbProxyEntity":
                // Proxy and unrecognised types are logged and skipped.
                default:
                    Log.d("debugd", strEntityType+": "+lEntityId);
                    break;
            }

            // A child is kept only if it was built and reports isValid2; database color index 0 is
            // carried over as color 0.
            if(dbEntity != null && child != null && child.isValid2()) {
                if(dbEntity.getColorIndex() == 0) {
                    child.setColor(0);
                }
                children.add(child);
            }
        }

        // Bounds are computed once all children are in.
        onElementsChanged();
    }

}
