/*
 * Holds the parameters of an electric stakeout layout around a center point and builds its target
 * points from them. Setters, parseParams and copyFrom change only the parameters. Points are
 * rebuilt only by buildLayout, so call it after any change before reading points with getPoint.
 * toString writes the parameters as one comma-separated line in the field order parseParams reads.
 */
package com.melvilor.survey.electric;

import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextUtil;

import app.cad.entity.PointEntity;

import java.util.ArrayList;

public class ElectricStakeoutLayout
{
    // 中心
    private PointEntity center = null;

    // 电测目标
    private ArrayList<PointEntity> points = new ArrayList<>();

    // 方向
    private double heading = 0.0;

    // 旋转角度
    private double rotation = 0.0;

    // 边长
    private double spacing = 50.0;

    // 偏距
    private double offset = 0.0;

    // 有入塔、出塔标记
    private boolean withMarks = false;

    public ElectricStakeoutLayout()
    {
    }

    // 构建点位
    private PointEntity createPoint(double x, double y, double z, double distance, double azimuth)
    {
        PointEntity pointEntity = new PointEntity();
        double radian = azimuth * Math.PI / 180.0;
        pointEntity.x = x + distance * Math.cos(radian);
        pointEntity.y = y + distance * Math.sin(radian);
        pointEntity.z = z;

        return pointEntity;
    }

    /**
     * Places points A to D, then the four marks when hasMarks() is set, each at the spacing from
     * the center, so a successful build holds 4 or 8 points.
     */
    public boolean buildLayout()
    {
        // Cleared first, so a layout rejected for a missing center, spacing below 0.0001 or an
        // offset above the spacing leaves no points.
        points.clear();

        PointEntity pointCenter = getCenter();
        double spacing = getSpacing();
        double offset = getOffset();
        double rotation = getRotation();

        if (null == pointCenter || spacing < 0.0001 || offset > spacing)
        {
            return false;
        }

        // 由偏距计算夹角，偏距为零时取45度
        double offset1;
        if (offset < 0.000001)
        {
            offset1 = spacing * Math.sin(45.0 * Math.PI / 180.0);
        }
        else
        {
            offset1 = Math.sqrt(spacing * spacing - offset * offset);
        }

        // The angle from the axis at rotation+90 has sine offset/spacing, so every point sits
        // offset away from that axis. Spacing 50 and offset 30 give offset1 40 and an angle of
        // about 36.87 degrees.
        double offsetDirection = Math.acos(offset1 / spacing) * 180.0 / Math.PI;

        // 构造电测点，1#点为主向，再逆时针排列
        // A
        {
            // A and B lie on either side of the axis at rotation+90, and C and D on either side of
            // the opposite direction at rotation+270.
            PointEntity pointItem = createPoint(pointCenter.x, pointCenter.y, pointCenter.z, spacing,
                    rotation + 90.0 - offsetDirection);
            pointItem.name = "A";
            // Each generated point takes the center's block name.
            pointItem.blockName = pointCenter.blockName;
            points.add(pointItem);
        }
        // B
        {
            PointEntity pointItem = createPoint(pointCenter.x, pointCenter.y, pointCenter.z, spacing,
                    rotation + 90.0 + offsetDirection);
            pointItem.name = "B";
            pointItem.blockName = pointCenter.blockName;
            points.add(pointItem);
        }
        // C
        {
            PointEntity pointItem = createPoint(pointCenter.x, pointCenter.y, pointCenter.z, spacing,
                    rotation + 270.0 - offsetDirection);
            pointItem.name = "C";
            pointItem.blockName = pointCenter.blockName;
            points.add(pointItem);
        }
        // D
        {
            PointEntity pointItem = createPoint(pointCenter.x, pointCenter.y, pointCenter.z, spacing,
                    rotation + 270.0 + offsetDirection);
            pointItem.name = "D";
            pointItem.blockName = pointCenter.blockName;
            points.add(pointItem);
        }

        // 入塔、出塔标记
        if (hasMarks())
        {
            // 1#
            {
                // The marks lie on the axes themselves, at rotation plus 90, 180, 270 and 360
                // degrees.
                PointEntity pointItem = createPoint(pointCenter.x, pointCenter.y, pointCenter.z, spacing,
                        rotation + 90.0);
                pointItem.name = "1#";
                pointItem.blockName = pointCenter.blockName;
                points.add(pointItem);
            }
            // 2#
            {
                PointEntity pointItem = createPoint(pointCenter.x, pointCenter.y, pointCenter.z, spacing,
                        rotation + 90.0 + 90.0);
                pointItem.name = "2#";
                pointItem.blockName = pointCenter.blockName;
                points.add(pointItem);
            }
            // 3#
            {
                PointEntity pointItem = createPoint(pointCenter.x, pointCenter.y, pointCenter.z, spacing,
                        rotation + 90.0 + 90.0 + 90.0);
                pointItem.name = "3#";
                pointItem.blockName = pointCenter.blockName;
                points.add(pointItem);
            }
            // 4#
            {
                PointEntity pointItem = createPoint(pointCenter.x, pointCenter.y, pointCenter.z, spacing,
                        rotation + 90.0 + 90.0 + 90.0 + 90.0);
                pointItem.name = "4#";
                pointItem.blockName = pointCenter.blockName;
                points.add(pointItem);
            }
        }
        return true;
    }

    /**
     * Compares the name and the plane position within 0.001 and ignores height; the layout must
     * have a center.
     */
    public boolean matchesPoint(PointEntity pointEntity)
    {
        return pointEntity.name.equals(this.center.name) &&
                Math.abs(this.center.x - pointEntity.x) < 0.001 &&
                Math.abs(this.center.y - pointEntity.y) < 0.001;
    }

    public double getRotation()
    {
        return rotation;
    }

    public PointEntity getCenter()
    {
        return center;
    }

    public double getHeading()
    {
        return heading;
    }

    public double getSpacing()
    {
        return spacing;
    }

    /**
     * Indexes outside the built points give null.
     */
    public PointEntity getPoint(int nIndex)
    {
        if (nIndex >= 0 && nIndex < getPointCount())
        {
            return points.get(nIndex);
        }
        return null;
    }

    public int getPointCount()
    {
        return null != points ? points.size() : 0;
    }

    public double getOffset()
    {
        return offset;
    }

    public boolean hasMarks()
    {
        return withMarks;
    }

    /**
     * Expects comma-separated name, x, y, z, heading, rotation, marks flag, spacing and offset,
     * the order toString writes. Null, empty or short text returns false and changes nothing.
     */
    public boolean parseParams(String strText)
    {
        if (null == strText || strText.isEmpty())
        {
            return false;
        }

        StringSplitter stringSplitter = new StringSplitter();

        // 解析参数
        int nParaCount = stringSplitter.split(strText, ",");

        if (nParaCount < 8)
        {
            return false;
        }

        // A new center is created on each parse, and only its name and coordinates are set.
        this.center = new PointEntity();
        this.center.name = stringSplitter.getString(0);
        this.center.x = stringSplitter.getDouble(1);
        this.center.y = stringSplitter.getDouble(2);
        this.center.z = stringSplitter.getDouble(3);

        this.heading = stringSplitter.getDouble(4);
        this.rotation = stringSplitter.getDouble(5);
        this.withMarks = stringSplitter.getBoolean(6);
        this.spacing = stringSplitter.getDouble(7);
        this.offset = stringSplitter.getDouble(8);

        return true;
    }

    /**
     * Copies parameters only. The center is copied into a new point with its name and coordinates
     * but not its block name, and built points are not copied.
     */
    public void copyFrom(ElectricStakeoutLayout layoutParams)
    {
        if (null == layoutParams.getCenter())
        {
            this.center = null;
        }
        else
        {
            this.center = new PointEntity();
            this.center.name = layoutParams.center.name;
            this.center.x = layoutParams.center.x;
            this.center.y = layoutParams.center.y;
            this.center.z = layoutParams.center.z;
        }

        this.heading = layoutParams.heading;
        this.rotation = layoutParams.rotation;
        this.withMarks = layoutParams.withMarks;
        this.spacing = layoutParams.spacing;
        this.offset = layoutParams.offset;
    }

    public void setRotation(double rotation)
    {
        this.rotation = rotation;
    }

    public void setMarks(boolean withMarks)
    {
        this.withMarks = withMarks;
    }

    /**
     * Copies into a center owned by this layout, reusing an existing one. Null removes the center,
     * which makes buildLayout fail.
     */
    public void setCenter(PointEntity pointEntity)
    {
        if (null != pointEntity)
        {
            if (null == this.center)
            {
                this.center = new PointEntity();
            }
            this.center.copyFrom(pointEntity);
        }
        else
        {
            this.center = null;
        }
    }

    public void setHeading(double heading)
    {
        this.heading = heading;
    }

    public void setSpacing(double spacing)
    {
        this.spacing = spacing;
    }

    public void setOffset(double offset)
    {
        this.offset = offset;
    }

    @Override
    public String toString()
    {
        if (null == this.center)
        {
            return "";
        }

        // Rotation keeps ten decimals and the other numbers four; the marks flag is written as 1
        // or 0.
        return TextUtil.format2("%s,%.4f,%.4f,%.4f,%.4f,%.10f,%d,%.4f,%.4f",
                this.center.name,
                this.center.x,
                this.center.y,
                this.center.z,
                this.heading,
                this.rotation,
                (this.withMarks ? 1 : 0),
                this.spacing,
                this.offset);
    }
}
