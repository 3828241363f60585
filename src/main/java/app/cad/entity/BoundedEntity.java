/*
 * Base class for drawable CAD entities that are built from an ordered list of BaseElement items.
 * It filters items as they are appended, keeps an axis-aligned extent of their Point3D items, and
 * links the entity to a native MxDraw object. addElement accepts items only while the subclass's
 * isValid2 reports false, and the add that makes the shape valid recomputes the extent. That
 * extent feeds intersects, isSmallerThan, getWidth, getAnchorPoint, clipToRect and getBoundsInto,
 * and this class refreshes it only once the shape is valid. createNative builds the native object
 * at most once per reset, releaseNativeObject deletes it and can rebuild it, and drawGl caches a
 * triangle mesh taken from the parent polyline.
 */
package app.cad.entity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.MxDraw.MxFunction;
import com.melvilor.base.AppHelper;
import com.melvilor.cad.three_dimensional.BoundingBox3D;
import com.melvilor.cad.three_dimensional.ColoredTriangleMesh3D;
import com.melvilor.coordconvert.CCoordinateConvert;
import com.melvilor.lineroadlib.tagStakeNode;
import com.melvilor.project.NamePair;
import app.map.MapTransform;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/***
 * 实体图形集(线,面,点)
 *
 */
public abstract class BoundedEntity extends DrawableElement
{
    // 颜色
    public void setColor(int color) {
        this.color = color;

        // A color change counts as an edit, so isModified reports true until clearModified is
        // called.
        modified = true;
    }

    // 标记数据已保存
    public void clearModified() {
        this.modified = false;
    }

    // 标记数据已修改
    public void markModified() {
        this.modified = true;
    }

    // 高亮显示（图层以选中画笔绘制）
    public void setHighlight() {
        this.highlighted = true;
    }

    public void clearHighlight() {
        this.highlighted = false;
    }

    // 长度：已有顶点的总长加上末顶点到给定位置的距离
    public double getLengthToVertex(Point3D vertex) {
        // Adds the plan distance from the last element to the given vertex, ignoring elevation.
        // For example, a total of 10 with the last point at (0,0) and the vertex at (3,4) gives
        // 15. The total is returned unchanged when the vertex is null, the list is empty, or the
        // last element is not a Point3D.
        double length = getTotalLength();
        if (null != vertex && elements.size() > 0 && elements.get(elements.size() - 1) instanceof Point3D) {
            Point3D last = (Point3D) elements.get(elements.size() - 1);
            double dE = vertex.easting - last.easting;
            double dN = vertex.northing - last.northing;
            length += Math.sqrt(dE * dE + dN * dN);
        }
        return length;
    }

    // Id索引
    @Override
    public void setEntityId(long iID) {
        super.setEntityId(iID);
    }

    public int getElementCount() {
        return this.elements.size();
    }

    public abstract boolean applyTransform(double dMapZoom, boolean bSelect);

    public abstract boolean loadFromBytes( byte[] byteArray );

    // 颜色
    protected int color = 0;

    // 关联的设计图形
    protected long nativeObject = 0;

    // 停止向MxDraw增加实体
    protected boolean created = false;

    /**
     * Built by drawGl and reused on later frames until a caller passes bReGenerate as true; the
     * color is set again on each reuse.
     */
    private ColoredTriangleMesh3D renderCache = null;

    // 元素集
    protected ArrayList<BaseElement> elements = new ArrayList<>();


    // 范围
    protected double minX = 1E10;
    protected double maxX = -1E10;
    protected double minY = 1E10;
    protected double maxY = -1E10;
    protected double minZ = 1E10;
    protected double maxZ = -1E10;

    // 特征修改
    protected boolean modified = false;

    // 范围的对角线长，任意方向的线段加长此值即可跨过整个图形
    public double getWidth() {
        // Plan diagonal of the extent: a 3 by 4 extent gives 5.
        return Math.sqrt((maxX - minX) * (maxX - minX) + (maxY - minY) * (maxY - minY));
    }

    protected boolean highlighted = false;



    // 实体类型
    public abstract ElementType getElementType();

    // 元素子类型
    public abstract int getSubType();

    // 是否有效图形
    public abstract boolean isValid2();

    // 当前是否可编辑
    public abstract boolean canEditVertices();

    public abstract boolean isSelected();

    // 属性文件中名称
    public abstract String getDescription(Context context);

    @Override
    public boolean isValid()
    {
        return false;
    }

    // 绑定属性
    public abstract ArrayList<NamePair> getLinkedItems();

    // 是否形成闭合多边形
    public abstract boolean isClosed();

    // 是否已创建图形
    @Override
    public boolean isNativeCreated() { return created; }

    // 是否可见
    public abstract boolean isVisible();

    // 重置数据
    public abstract boolean resetData();

    public boolean hitTest(double dX, double dY)
    {
        return false;
    }

    @Override
    public boolean containsRect(double dMinX, double dMaxX, double dMinY, double dMaxY)
    {
        return false;
    }

    @Override
    public boolean intersects(double dMinX, double dMaxX, double dMinY, double dMaxY)
    {
        // Rectangles overlap unless one lies wholly to one side of the other; the comparisons are
        // strict, so rectangles that only share an edge still count as intersecting.
        if (maxX < dMinX || minX > dMaxX || maxY < dMinY || minY > dMaxY)
        {
            return false;
        }

        return true;
    }

    // 是否很小
    public boolean isSmallerThan(double dMinLength) {
        // Uses the larger plan side: a 0.5 by 2 extent with dMinLength 1 is not small, because 2
        // is not less than 1.
        return Math.max(maxX - minX, maxY - minY) < dMinLength;
    }

    // 更新数据
    public abstract void invalidate();

    // 是否可刷新状态
    public boolean isReady() {
        return isValid2();
    }

    // 重置状态
    public void reset() {
        // Only forgets the handle and clears the created flag so that createNative can run again;
        // unlike releaseNativeObject, it does not delete the native object.
        nativeObject = 0;
        created = false;
    }


    public abstract ArrayList<tagStakeNode> getStakeNodes();


    // 变换坐标系
    public void updateCoordinates(boolean bAllSystemTo, CCoordinateConvert mCoordinateConvert) {
        // default do nothing
    }

    // 距离
    public double distanceTo(Point3D ptNearby) {
        return 0;
    }

    public boolean canCreateNative() {
        return true;
    }

    // 序列化
    public abstract byte[] toBytes();

    // 拷贝
    public abstract BoundedEntity buffer(double dBufferRadio);

    // 缩放
    public abstract BoundedEntity scale(double dRatio);

    // 拷贝数据
    public void copyFrom(BoundedEntity anotherEntity) {
        // Copies color, start station and element references; the elements themselves are shared
        // with the source, not duplicated.
        this.color = anotherEntity.color;

        this.setStartStation(anotherEntity.getStartStation());

        this.elements.clear();
        // resetData runs while the list is empty, before the new elements are added.
        resetData();

        // Adds directly, so addElement's filtering, the modified flag and refreshBounds are
        // skipped; onElementsChanged then lets the subclass react.
        for (int i=0; i<anotherEntity.elements.size(); i++) {
            this.elements.add( anotherEntity.elements.get(i));
        }
        onElementsChanged();
    }


    // 是否状态变化
    public abstract boolean onElementsChanged();

    // 模型对象
    public BoundedEntity getEntity() {
        return this;
    }

    // 父对象
    public abstract BoundedEntity getParent();

    // 绘制三维图形，未要求重新生成时复用已生成的网格
    public void drawGl(GL10 gl, float dScale, float dScreenRatio, BoundingBox3D boundingBox3D, boolean bReGenerate, int iColor) {
        // A nonzero own color overrides the color the caller passes, for both the cached and the
        // newly built mesh.
        if (this.color != 0) {
            iColor = this.color;
        }

        // The cached mesh is drawn as it is unless regeneration is requested, even if the shape
        // has changed since it was built.
        if (this.renderCache != null && !bReGenerate) {
            this.renderCache.setColor(iColor);
            this.renderCache.draw(gl);
        }
        else if (isValid2()) {
            // The mesh is built from the parent polyline, or from that parent's own parent when
            // the parent is a CadRoadPolyline; when this resolves to null, nothing is drawn and no
            // cache is created.
            PolylineElement polylineElement = (PolylineElement) getParent();
            if (polylineElement instanceof CadRoadPolyline) {
                polylineElement = (PolylineElement) polylineElement.getParent();
            }

            if (polylineElement != null) {
                this.renderCache = new ColoredTriangleMesh3D(dScale, dScreenRatio, boundingBox3D, iColor);
                this.renderCache.setPolyline(polylineElement);
                this.renderCache.draw(gl);
            }
        }
    }

    /**
     * Returns true only when the item is appended. Checks run in this order: the shape is already
     * valid (closed), the item's type differs from getElementType, a length item is shorter than
     * 0.0001, or the item isSame as the current last item. Each rejection leaves the list and the
     * modified flag untouched.
     */
    public boolean addElement(BaseElement electricCustomItem) {
        // 关闭后不能再赋值
        if ( isValid2() )
        {
            return false;
        }

        if ( getElementType() != electricCustomItem.getType() )
        {
            return false;
        }

        // 过滤无效点
        if ( electricCustomItem.getType() ==  ElementType.ELEMENT_TYPE_LENGTH )
        {
            // A LengthElement of 0.00005, for example, is dropped as a zero-length step.
            if ( ((LengthElement)electricCustomItem).length < 0.0001 )
            {
                return false;
            }
        }

        // 与最后一个元素重复的不添加
        if ( this.elements.size() > 0 )
        {
            // Only consecutive repeats are refused: the sequence A, B, A is accepted.
            if ( electricCustomItem.isSame( this.elements.get(this.elements.size() - 1)) )
            {
                return false;
            }
        }


        this.elements.add( electricCustomItem );

        // The extent is refreshed after the append, so the item that makes the shape valid is
        // counted in it.
        this.modified = true;

        // 主动更新数据的范围
        refreshBounds();

        return true;
    }

    /// 有效时主动更新点坐标范围
    protected void refreshBounds() {
        // Before the shape is valid, the bounds keep whatever values they last had.
        if ( isValid2() )
        {
            recalculateBounds();
        }
    }

    // 移除最后一个半径/弧度/一个点
    public boolean removeLastElement() {
        // The bounds are not recomputed here, and removal is allowed even after the shape is
        // valid.
        if ( this.elements.size() <= 0 )
        {
            return false;
        }

        this.elements.remove(elements.size() - 1);
        this.modified = true;

        return true;
    }

    public double readDouble(byte[] bytes, int iOffset){
        // Reads 8 bytes big-endian from iOffset, mirroring writeDouble. Each byte is masked after
        // the shift because Java bytes are signed: byte 0x80 widens to a long of -128, and without
        // the mask its sign bits would overwrite the higher bytes.
        return Double.longBitsToDouble(
                (long) bytes[iOffset+0] << 56 & (255L<<56) |
                            (long) bytes[iOffset+1] << 48 & (255L<<48)  |
                            (long) bytes[iOffset+2] << 40 & (255L<<40) |
                            (long) bytes[iOffset+3] << 32 & (255L<<32) |
                            (long) bytes[iOffset+4] << 24 & (255L<<24) |
                            (long) bytes[iOffset+5] << 16 & (255L<<16) |
                            (long) bytes[iOffset+6] << 8  & (255L<<8)  |
                            bytes[iOffset+7] & 255L );
    }

    public int readInt(byte[] bytes, int iOffset){
        // Reads 4 bytes big-endian, masked for the same sign-extension reason as readDouble; bytes
        // 00 00 01 02 give 258.
        return bytes[iOffset+0] << 24 & (255  << 24) |
                bytes[iOffset+1] << 16 & (255 << 16)  |
                bytes[iOffset+2] << 8  & (255 << 8) |
                bytes[iOffset+3] & 255;
    }

    // 刷新元素的范围
    protected void recalculateBounds() {
        // The bounds start inverted so that the first point sets both ends. Only POINT items
        // count, so with none the max values stay below the min values. Points (1,5,0) and (4,2,3)
        // give X 1..4, Y 2..5 and Z 0..3.
        this.minX = 1E10;
        this.maxX = -1E10;

        this.minY = 1E10;
        this.maxY = -1E10;

        this.minZ = 1E10;
        this.maxZ = -1E10;

        for ( int i=0; i<this.elements.size(); i++ )
        {
            if ( this.elements.get(i).getType() ==  ElementType.ELEMENT_TYPE_POINT)
            {
                Point3D pt = (Point3D) getElement(i);

                this.minX = Math.min(this.minX, pt.easting);
                this.maxX = Math.max(this.maxX, pt.easting);

                this.minY = Math.min(this.minY, pt.northing);
                this.maxY = Math.max(this.maxY, pt.northing);

                this.minZ = Math.min(this.minZ, pt.elevation);
                this.maxZ = Math.max(this.maxZ, pt.elevation);
            }
        }
    }

    protected boolean writeInt(int number, byte[] bytes,int iOffset)
    {
        // Highest byte first, matching readInt: 258 is written as 00 00 01 02.
        bytes[iOffset+0] = (byte) (number >> 24);
        bytes[iOffset+1] = (byte) (number >> 16);
        bytes[iOffset+2] = (byte) (number >> 8);
        bytes[iOffset+3] = (byte) (number >> 0);

        return true;
    }

    protected boolean writeDouble(double d, byte[] bytes,int iOffset)
    {
        // Stores the raw IEEE bits, so readDouble returns the same value; doubleToLongBits turns
        // every NaN into the single canonical NaN.
        long number = Double.doubleToLongBits(d);

        bytes[iOffset+0] = (byte) (number >> 56);
        bytes[iOffset+1] = (byte) (number >> 48);
        bytes[iOffset+2] = (byte) (number >> 40);
        bytes[iOffset+3] = (byte) (number >> 32);
        bytes[iOffset+4] = (byte) (number >> 24);
        bytes[iOffset+5] = (byte) (number >> 16);
        bytes[iOffset+6] = (byte) (number >> 8);
        bytes[iOffset+7] = (byte) (number >> 0);

        return true;
    }

    public  boolean createNative() {
        // Subclasses can override canCreateNative to opt out entirely.
        if (!canCreateNative()) {
            return false;
        }

        // created is set before drawEntity runs, so later calls return false whatever handle came
        // back, until reset clears the flag.
        if ( !this.created && this.isValid2() ) {
            // 设为已创建过图形
            this.created = true;

            this.nativeObject = drawEntity(true, 0);
            return true;
        }

        return false;
    }

    @Override
    public boolean clipToRect(double[] dMinX, double[] dMaxX, double[] dMinY, double[] dMaxY,  boolean bSetValue)
    {
        // Meant to be chained over many entities: pass false for the first call and then feed each
        // result back in. An entity that is not yet valid passes the flag through unchanged, so it
        // neither starts nor widens the extent.
        if ( !isValid2() ) {
            return  bSetValue;
        }

        if ( !bSetValue ) {
            // The first contributor overwrites the output, and later ones only widen it.
            dMinX[0] = this.minX;
            dMinY[0] = this.minY;
            dMaxX[0] = this.maxX;
            dMaxY[0] = this.maxY;
        }
        else {
            dMinX[0] = Math.min(dMinX[0], this.minX );
            dMaxX[0] = Math.max(dMaxX[0], this.maxX );
            dMinY[0] = Math.min(dMinY[0], this.minY );
            dMaxY[0] = Math.max(dMaxY[0], this.maxY );
        }

        return true;
    }

    // 是否已修改
    public boolean isModified() {
        return this.modified;
    }


    // 获取元素元素
    public BaseElement getElement(int iIndex) {
        return this.elements.get(iIndex);
    }

    public int getColor()
    {
        return this.color;
    }


    @Override
    public Point3D getAnchorPoint()
    {
        // The center of the 3D extent, which is only meaningful once the bounds have been
        // computed.
        Point3D pt = new Point3D();

        pt.easting = (maxX + minX) / 2;
        pt.northing = (maxY + minY) / 2;
        pt.elevation = (maxZ + minZ) / 2;

        return pt;
    }

    public ArrayList<IdPointElement> collectIntersections(BoundedEntity otherEntity) {
        // Resolves the polyline in the same way drawGl does, and returns an empty list when there
        // is no polyline to ask.
        PolylineElement polylineElement = (PolylineElement) getParent();
        if (polylineElement == null) {
            return new ArrayList<>();
        }

        if (polylineElement instanceof CadRoadPolyline) {
            polylineElement = (PolylineElement) polylineElement.getParent();
        }

        if (polylineElement == null) {
            return new ArrayList<>();
        }

        return polylineElement.collectIntersections(otherEntity);
    }

    public long getNativeObject() {
        return this.nativeObject;
    }

    // 获取范围Bounds，可重复加入其他图形形成总范围
    public boolean getBoundsInto(BoundingBox3D boundingBox3D, boolean bMerge) {
        // Same chaining rule as clipToRect, but it also covers Z and writes into a BoundingBox3D.
        if ( !isValid2() ) {
            return  bMerge;
        }

        if ( !bMerge ) {
            boundingBox3D.minX[0] = this.minX;
            boundingBox3D.minY[0] = this.minY;
            boundingBox3D.minZ[0] = this.minZ;
            boundingBox3D.maxX[0] = this.maxX;
            boundingBox3D.maxY[0] = this.maxY;
            boundingBox3D.maxZ[0] = this.maxZ;
        }
        else {
            boundingBox3D.minX[0] = Math.min( boundingBox3D.minX[0], this.minX );
            boundingBox3D.maxX[0] = Math.max( boundingBox3D.maxX[0], this.maxX );
            boundingBox3D.minY[0] = Math.min( boundingBox3D.minY[0], this.minY );
            boundingBox3D.maxY[0] = Math.max( boundingBox3D.maxY[0], this.maxY );
            boundingBox3D.minZ[0] = Math.min( boundingBox3D.minZ[0], this.minZ );
            boundingBox3D.maxZ[0] = Math.max( boundingBox3D.maxZ[0], this.maxZ );
        }

        return true;
    }

    /**
     * 绘制节点,用于选图
     * @param canvas 画布
     * @param transform    变换
     * @param mPaint 画笔
     */
    public void drawPoints( Canvas canvas, MapTransform transform, Paint mPaint, Point3D anchorPoint)
    {
        // The paint's color and style are saved here and restored before drawElement, so the
        // outline is drawn with the caller's paint.
        int iSaveColor = mPaint.getColor();

        int iOrangeColorPrimary = Color.parseColor("#DEff9900");
        Paint.Style eSaveStyle = mPaint.getStyle();

        mPaint.setStyle(Paint.Style.FILL);

        // Each vertex gets a filled 6dp disc in a fixed color, with a dot of a quarter of that
        // radius (1.5dp) in the paint's own color.
        float fRadius = AppHelper.dpToPx(6);

        for (int i=0; i<this.elements.size(); i++)
        {
            // Length and other non-point items have no screen position here, so they get no
            // marker.
            if (elements.get(i).getType() != ElementType.ELEMENT_TYPE_POINT) {
                continue;
            }

            Point3D vertex = (Point3D) this.elements.get(i);

            // 将世界坐标转换为屏幕坐标
            float[] fScreen = transform.coordsToScreen(new double[] {vertex.easting, vertex.northing});

            mPaint.setColor(iOrangeColorPrimary);
            canvas.drawCircle(fScreen[0], fScreen[1], fRadius, mPaint);

            mPaint.setColor(iSaveColor);
            canvas.drawCircle(fScreen[0], fScreen[1], fRadius * 1.0f / 4.0f, mPaint);
        }

        mPaint.setColor(iSaveColor);
        mPaint.setStyle(eSaveStyle);

        // An incomplete shape shows only its vertex markers.
        if ( !isValid2() )
        {
            return;
        }

        drawElement(canvas, transform, mPaint, true);
    }


    // 释放图形对象，可选重新创建
    public boolean releaseNativeObject( boolean bAutoCreate ) {
        // A handle of 0 or less means there is no native object: 0 before creation, and -1 after a
        // release without rebuild.
        if ( this.nativeObject <= 0)
        {
            return false;
        }

        // created stays true in both branches, so createNative will not rebuild the object after a
        // release with bAutoCreate false.
        MxFunction.deleteObject(this.nativeObject);

        if ( bAutoCreate )
        {
            // 创建对应的图像对象
            this.nativeObject = drawEntity( true, 0);
        }
        else
        {
            this.nativeObject = -1;
        }

        return true;
    }

    @Override
    public void draw(Canvas canvas, MapTransform transform, Paint paint) {
        drawElement(canvas, transform, paint, true);
    }

    @Override
    public void drawHighlight(Canvas canvas, MapTransform transform, Paint paint) {
        drawElement(canvas, transform, paint, true);
    }

    public void onPrepare() {
        // do nothing
    }

}
