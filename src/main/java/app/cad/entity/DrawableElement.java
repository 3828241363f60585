/*
 * Abstract base for CAD entities: subclasses draw themselves on an Android canvas, test against
 * rectangles and JTS geometry, map between coordinates and station/offset, and export to the
 * native drawing library through drawEntity, which returns an index. entityId is the only state
 * held here and stays -1 until setEntityId is called. draw always delegates to drawElement with
 * vertices hidden. Optional queries such as getLength, getPointCount and getSnapper default to 0,
 * null or no-op. roundDistance and splitColor are helpers that subclasses use when exporting.
 */
package app.cad.entity;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.vividsolutions.jts.geom.Geometry;
import com.melvilor.lineroadlib.VectorNodeNE;
import com.melvilor.lineroadlib.tagRect;
import com.melvilor.lineroadlib.tagStakeNode;
import com.melvilor.lineroadlib.tagStakeResult;
import com.melvilor.project.config.CadConfig;
import com.melvilor.software.settings.SystemConfig;

import app.map.MapTransform;

/**
 * CAD 实体的基类，封装了基础的绘制、命中测试及几何操作接口
 */
public abstract class DrawableElement
{
    /** 实体在图纸数据库中的 ID */
    protected long	entityId = -1;

    public DrawableElement()
    {
    }

    public void	setEntityId(long dwId)
    {
        entityId = dwId;
    }

    public long	getEntityId()
    {
        return entityId;
    }

    /**
     * 根据系统设置对坐标数值进行单位换算及四舍五入处理
     * @param dLength 原始坐标值
     * @return 处理后的坐标值
     */
    protected double	roundDistance(double dLength)
    {
        // The stored value is in meters; it is first converted to the configured length unit, so
        // the rounding below works on the displayed unit.
        dLength = CadConfig.getInstance().getLengthUnit().fromMeters(dLength);

        double dDecimal = SystemConfig.getInstance().getDistanceDecimal();

        // Only the exact settings 1 to 4 round; any other setting returns the converted value
        // unrounded. Each branch scales the magnitude, adds 0.5, truncates through a long cast and
        // restores the sign, so halves round away from zero: with 2 decimals, 2.346 becomes 234.6
        // + 0.5 = 235.1, truncated to 235, giving 2.35, and -2.346 gives -2.35.
        if (dDecimal == 1.0)
        {
            dLength = (dLength < 0.0 ? -1: 1) * (double)(dLength < 0.0 ? (long)(-dLength * 10.0 + 0.5) : (long)(dLength * 10.0 + 0.5)) *
                    0.1;
        }
        else if (dDecimal == 2.0)
        {
            dLength = (dLength < 0.0 ? -1: 1) * (double)(dLength < 0.0 ? (long)(-dLength * 100.0 + 0.5) : (long)(dLength * 100.0 + 0.5)) *
                    0.01;
        }
        else if (dDecimal == 3.0)
        {
            dLength = (dLength < 0.0 ? -1: 1) * (double)(dLength < 0.0 ? (long)(-dLength * 1000.0 + 0.5) : (long)(dLength * 1000.0 + 0.5)) *
                                  0.001;
        }
        else if (dDecimal == 4.0)
        {
            dLength = (dLength < 0.0 ? -1: 1) * (double)(dLength < 0.0 ? (long)(-dLength * 10000.0 + 0.5) : (long)(dLength * 10000.0 + 0.5)) *
                    0.0001;
        }

        return dLength;
    }

    /**
     * 绘制实体
     * @param canvas 画布
     * @param transform 坐标转换矩阵
     * @param drawingPaint 画笔
     */
    public abstract void	drawElement(Canvas canvas, MapTransform transform, Paint drawingPaint, boolean showVertices);

    public void	draw(Canvas canvas, MapTransform transform, Paint drawingPaint)
    {
        // Plain drawing never shows vertices; callers that need them call drawElement directly.
        drawElement(canvas, transform, drawingPaint, false);
    }

    public void	setStyle(int nStyle)
    {
    }

    public void	setSpacing(double dSpacing)
    {
    }

    public abstract Point3D	getPointAt(double dEasting, double dNorthing, double dRadiusE, double dRadiusN);

    public double	getLength()
    {
        return 0;
    }

    public double	getTotalLength()
    {
        return 0;
    }

    public double	getStartStation()
    {
        return 0;
    }

    public void	setStartStation(double dStartStation)
    {
    }

    public int	getPointCount()
    {
        return 0;
    }

    public abstract boolean	intersects(double dEastingMin, double dNorthingMin, double dEastingMax,double dNorthingMax);

    public abstract boolean	containsRect(double dEastingMin, double dNorthingMin, double dEastingMax, double dNorthingMax);

    public abstract boolean	intersectsGeometry(Geometry geom);

    public boolean	isNativeCreated()
    {
        return false;
    }

    public abstract boolean	hitTest(tagRect rangeRect, double dEasting, double dNorthing, VectorNodeNE outData);

    /**
     * 获取节点桩的具体信息
     * @param dStation 桩号
     * @param dOffset 偏距
     * @param outStakeNode 输出的结果结构体
     */
    public abstract boolean	fillStakeNode(double dStation, double dOffset, tagStakeNode outStakeNode);

    public abstract Point3D	projectPoint(Point3D point);

    public abstract double	getDistanceTo(Point3D point);

    public abstract void	drawHighlight(Canvas canvas, MapTransform transform, Paint drawingPaint);

    public abstract Point3D	getAnchorPoint();

    public PointEntity getSnapper()
    {
        return null;
    }

    public abstract boolean locateStake(double dEasting, double dNorthing, double dElevation, tagStakeResult stakeResult);

    public abstract long	drawEntity(boolean bDrawHeight, int nSurfaceIndex);

    public abstract boolean	isEditable();

    public void	handleTap(Point ptTap, Point3D pos, double[] verts, Canvas canvas, MapTransform transform, Paint drawingPaint)
    {
    }

    public abstract boolean	isValid();

    /**
     * Whether the shape is complete enough to draw; BoundedEntity declares its own.
     */
    public boolean	isValid2()
    {
        // The default simply reuses isValid, so callers can always ask isValid2; LineElement
        // overrides it to require exactly two points.
        return isValid();
    }

    public abstract boolean clipToRect(double[] arrayIn, double[] arrayOut, double[] arrayNew, double[] arrayNewOut, boolean b);
    public abstract EntityType	getEntityType();

    protected long[]	splitColor(int nColor)
    {
        long[] rgbColor = new long[3];

        // Reads the color as packed 0xRRGGBB and ignores any alpha bits: 0x336699 gives [51, 102,
        // 153]. LineElement passes this array to MxLibDraw.setDrawColor.
        rgbColor[0] = (nColor >> 16) & 0xff;
        rgbColor[1] = (nColor >> 8) & 0xff;
        rgbColor[2] = nColor & 0xff;

        return rgbColor;
    }

}
