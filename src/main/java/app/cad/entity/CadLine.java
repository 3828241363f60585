/*
 * Models a straight line between two stored vertices. The vertices are either read from an MxDraw
 * McDbLine, with colour, width, linetype, UCS and length unit converted to metres, or added by
 * callers. drawEntity writes the line back to the CAD library with the same pairing of northing as
 * x and easting as y. For stakeout, locateStake projects a measured point onto the line to get
 * station, offset and residuals; fillStakeNode works the other way, from station and offset; and
 * buffer densifies the line by calling fillStakeNode at a fixed interval.
 */
package app.cad.entity;

import android.graphics.Color;

import com.MxDraw.McDbLine;
import com.MxDraw.McGePoint3d;
import com.MxDraw.MxFunction;
import com.MxDraw.MxLibDraw;
import com.alpha.surpro.R;
import com.melvilor.base.NumberParser;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.cad.mxcad.CadSettings;
import com.melvilor.lineroadlib.tagStakeNode;
import com.melvilor.lineroadlib.tagStakeResult;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.config.CadConfig;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.survey.display.DisplayItemFormatter;

public class CadLine extends PolylineElement 
{
    public CadLine ( )
    {
    }
    
    /**
     * The RGB colour is read only when the colour index is not 256; otherwise the colour field is
     * left as it was.
     */
    public CadLine( McDbLine line )
    {    
        //  设置ID值
        nativeObject = line.m_lId;
        
        //  设置颜色
        if(line.getColorIndex() != 256)
        {
            int[] rgbColor= line.getColor();
            color = Color.rgb(rgbColor[0],rgbColor[1],rgbColor[2]);
        }

        McGePoint3d ptStart = line.getStartPoint();
        McGePoint3d ptEnd = line.getEndPoint();
        
        lineWidth = line.fixdLineWidth();
        
        //  线型
        String strLineTypeIndex = line.linetypeName();
        // Linetype names map to codes 1 dashed, 2 dot, 3 center and 0 for anything else;
        // drawEntity maps the codes back to DASHED, DOT and CENTER, so the alternative names
        // accepted here are written back under those names.
        if(strLineTypeIndex.equals("DASHED") || strLineTypeIndex.equals("8") || strLineTypeIndex.indexOf("szaggatott")>=0)
        {
            lineType = 1;
        }
        else if(strLineTypeIndex.equals("DOT") || strLineTypeIndex.indexOf("pontsor") >= 0)
        {
            lineType = 2;
        }
        else if(strLineTypeIndex.equals("CENTER"))
        {
            lineType = 3;
        }
        else
        {
            lineType = 0;
        }
        
       
        //  是否转换为用户坐标系
        if(CadSettings.ucsEnabled)
        {
            // Only x and y are converted to the user coordinate system, with z passed as 0; the
            // point keeps its own z.
            double[] ucs = MxFunction.wcsToUcs(ptStart.x, ptStart.y, 0);
            ptStart.x = ucs[0];
            ptStart.y = ucs[1];
            
            ucs = MxFunction.wcsToUcs(ptEnd.x, ptEnd.y, 0);
            ptEnd.x = ucs[0];
            ptEnd.y = ucs[1];
        }

        // 单位转换
        UnitType unitType = CadConfig.getInstance().getLengthUnit();
        Point3D p = new Point3D( );
        
        // CAD y becomes easting and CAD x becomes northing, each converted from the configured CAD
        // length unit to metres.
        p.easting = unitType.toMeters(ptStart.y);
        p.northing = unitType.toMeters(ptStart.x);
        p.elevation = unitType.toMeters(ptStart.z);
        // A NaN elevation is replaced by 0 so that elevation interpolation in stakeout works with
        // a real number.
        if (Double.isNaN(p.elevation) )
        {
            p.elevation = 0;
        }
        addElement(p);
        
        p = new Point3D( );
        p.easting = unitType.toMeters(ptEnd.y);
        p.northing = unitType.toMeters(ptEnd.x);
        p.elevation = unitType.toMeters(ptEnd.z);
        if (Double.isNaN(p.elevation) )
        {
            p.elevation = 0;
        }
        addElement(p);
    }
    
    @Override
    public int getSubType() { return R.drawable.icon_menu_cad_line; }
    
    @Override
    public EntityType getEntityType() { return EntityType.ENTITY_TYPE_CAD_LINE; }
    
    @Override
    protected void refreshBounds()
    {
        // Bounds are recalculated only for a valid line; otherwise the previous bounds remain.
        if(!isValid2())
        {
            return;
        }
        
        recalculateBounds();
    }
    
    @Override
    public ElementType getElementType()
    {
        if(!isValid2())
        {
            return super.getElementType();
        }
        
        // A valid line reports ELEMENT_TYPE_NULL; only an invalid one falls back to the parent's
        // element type.
        return ElementType.ELEMENT_TYPE_NULL;
    }
    
    @Override
    public double getLengthToVertex(Point3D vertex)
    {
        if (getElementCount() < 2)
        {
            return super.getLengthToVertex(vertex);
        }
        
        // With two or more vertices, the whole line length is returned whatever vertex is passed.
        return getTotalLength();
    }
    
    //  绘制
    @Override
    public long drawEntity(boolean bIs3D, int iLayerNo) 
    { 
        if(!isValid2())
        {
            return 0;
        }
        
        //  设置图形颜色
        if (color != 0)
        {
            MxLibDraw.setDrawColor(splitColor(color));
        }
        
        //  设置线宽
        MxLibDraw.setLineWidth((float)lineWidth);
        
        //  设置线型
        switch (lineType)
        {
        case 1:
            MxLibDraw.setLineType("DASHED");
            break;
        case 2:
            MxLibDraw.setLineType("DOT");
            break;
        case 3:
            MxLibDraw.setLineType("CENTER");
            break;
        default:
            break;
        }
        
        Point3D ptStart = (Point3D)elements.get(0);
        Point3D ptEnd = (Point3D)elements.get(1);
        
        //  绘制直线
        long lId = MxLibDraw.drawLine(roundDistance(ptStart.northing), 
                roundDistance(ptStart.easting), 
                roundDistance(ptEnd.northing),
                roundDistance(ptEnd.easting));

        //  得到图形ID，设置三维坐标
        McDbLine cadLine = new McDbLine(lId);
        
        // Elevations are written as z only for 3D output; in 2D the line keeps the z the library
        // gave it.
        if(bIs3D)
        {
            McGePoint3d pt = cadLine.getStartPoint();
            pt.z = roundDistance(ptStart.elevation);
            cadLine.setStartPoint(pt);
            
            pt = cadLine.getEndPoint();
            pt.z = roundDistance(ptEnd.elevation);
            cadLine.setEndPoint(pt);
        }
        
        
        // Width and linetype are reset after drawing so the next entity drawn does not inherit
        // them; the colour set above is not reset.
        MxLibDraw.setLineWidth(0);
        if (lineType != 0)
        {
            MxLibDraw.setLineType("");
        }
        
        if (color == 0)
        {
            cadLine.setColorIndex(256);
        }

        return lId;
    }
    
    @Override
    public boolean locateStake(double easting, double northing, double elevation, tagStakeResult stakeResult)
    {
        if (stakeResult == null || !isValid2())
        {
            return false;
        }
        
        Point3D p = new Point3D( );
        p.easting = easting;
        p.northing = northing;
        p.elevation = elevation;
        
        Point3D ptStart = (Point3D)elements.get(0);
        Point3D ptEnd = (Point3D)elements.get(1);
        
        double dAzimuth = ptStart.azimuthTo(ptEnd);
        // Angle of the measured point from the line direction, moved into (0, 360] when zero or
        // below; the cosine and sine below are unaffected by the shift.
        double dAzimuth2 = ptStart.azimuthTo(p) - dAzimuth;
        if( dAzimuth2 > 0)
        {
            
        }
        else
        {
            dAzimuth2 += 360.0;
        }
        
        // The distance along the line from the start is the measured distance times the cosine of
        // that angle, and the offset is that distance times the sine. For example, 5 m at 36.87°
        // gives 4 m along and 3 m offset, so the mileage is the start station plus 4.
        double dLength = ptStart.distanceTo(ptEnd);
        double dLength2 = ptStart.distanceTo(p);
        
        //  距离起点
        double dDistance = dLength2 * Math.cos(dAzimuth2 * Math.PI / 180.0);
        //  距离中线
        double dOffset = dLength2 * Math.sin(dAzimuth2 * Math.PI / 180.0);
        
        //  设置桩号
        stakeResult.setMileage(this.getStartStation() + dDistance);
        //  设置偏距
        stakeResult.setOffset(dOffset);
        
        //  设置大地坐标
        double dRadius = dAzimuth * Math.PI / 180.0;
        
        double dE = ptStart.easting + Math.cos(dRadius) * dDistance;
        double dN = ptStart.northing + Math.sin(dRadius) * dDistance;
        double dZ = ptStart.elevation;
        
        // Elevation is interpolated linearly by distance along the line and extrapolated beyond
        // either end; on a line of 0.0001 m or shorter the start elevation is kept, which avoids
        // dividing by a near-zero length.
        if(Math.abs(dLength) > 0.0001)
        {
            dZ += (ptEnd.elevation - ptStart.elevation) * dDistance / dLength;
        }
        
        // Beyond either end the result is flagged out of range and the foot fields are set to that
        // end vertex; inside the range the foot fields are not written.
        if (dDistance < 0.0 ) 
        {
            stakeResult.setOutOfRange(true);
            stakeResult.setFootNorth(ptStart.easting);
            stakeResult.setFootEast(ptStart.northing);
        }
        else if (dDistance > dLength) 
        {
            stakeResult.setOutOfRange(true);
            stakeResult.setFootNorth(ptEnd.easting);
            stakeResult.setFootEast(ptEnd.northing);
        }
        else
        {
            stakeResult.setOutOfRange(false);
        }
        
        //  设置设计值和残差值
        stakeResult.setDeltaNorth(dE - easting);
        stakeResult.setDeltaEast(dN - northing);
        stakeResult.setDeltaHeight(dZ - elevation);
        stakeResult.setDesignHeight(dZ);
        
        // The residuals stored above are design minus measured, with the easting-derived value in
        // the north field; their azimuth and length follow from them, so deltas of 3 and 4 give a
        // distance of 5.
        stakeResult.setAzimuth(NumberParser.calcAzimuth(0.0, 0.0, stakeResult.getDeltaNorth(), stakeResult.getDeltaEast()));
        stakeResult.setDistance(NumberParser.calcDistance(0.0, 0.0, stakeResult.getDeltaEast(), stakeResult.getDeltaNorth()));
        
        // 线元方位角
        stakeResult.setLineAzimuth(dAzimuth);

        // H增量向北平移
        double dRotation = CoordSystemManager2.getInstance().getRotationAngle();
        // The residuals are rotated by the coordinate system rotation, used here in radians, and
        // the azimuth is reduced by the same angle in degrees.
        stakeResult.setCorrectedDeltaNorth(Math.cos(dRotation) * stakeResult.getDeltaNorth() + Math.sin(dRotation) * stakeResult.getDeltaEast());
        stakeResult.setCorrectedDeltaEast(-Math.sin(dRotation) * stakeResult.getDeltaNorth() + Math.cos(dRotation) * stakeResult.getDeltaEast());

        stakeResult.setCorrectedAzimuth(NumberParser.normalizeAngle(stakeResult.getAzimuth() - dRotation / Math.PI * 180.0));
        
         //  距离偏转到放坡方向
        double azimuthSlope = DisplayItemFormatter.getInstance().getDeviceAzimuth();  //  放坡目标方位角
        double dAngleToSlope  = stakeResult.getAzimuth() - azimuthSlope; 	//  线元方位角 - 目标方位角，向放坡方向转正
        if ( dAngleToSlope > 0 )  
        {

            //  不调整
        }
        else     
        {
            dAngleToSlope += 360.0;
        }
        
        double dLength3 = stakeResult.getDistance();
        // The angle between the residual azimuth and the device azimuth splits the residual
        // distance into forward (cosine) and side (sine) parts; for example, 2 m at 90° gives 0
        // forward and 2 to the side.
        double dRadius3 = 0.0 * Math.PI / 180.0 + dAngleToSlope * Math.PI / 180.0;

        stakeResult.setDeltaForward( Math.cos(dRadius3) * dLength3 );
        stakeResult.setSideDistance( Math.sin(dRadius3) * dLength3 );
        
        return true;
    }

    @Override
    public boolean isValid2()
    {
        return elements.size() == 2;
    }
    
    @Override
    public BoundedEntity scale(double offset) {
        // An invalid line yields null here, whereas buffer returns this.
        if (!isValid2()) {
            return null;
        }
        PolylineElement newLine = new CadLine();
        newLine.setStartStation(getStartStation());
        Point3D ptStart = (Point3D)elements.get(0);
        Point3D ptEnd = (Point3D)elements.get(1);

        //  垂直中线
        double dRadius = ptStart.azimuthTo(ptEnd) * Math.PI / 180.0 + Math.PI *0.5;
        // Both vertices shift by offset along the azimuth plus a quarter turn, so azimuth 0 leaves
        // the easting unchanged and adds offset to the northing; elevations and start station are
        // kept, but colour, width and linetype are not copied.
        Point3D ptStart2 = new Point3D();
        ptStart2.easting = ptStart.easting + Math.cos(dRadius) * offset;
        ptStart2.northing = ptStart.northing + Math.sin(dRadius) * offset;
        ptStart2.elevation = ptStart.elevation;
        newLine.addElement(ptStart2);
        
        Point3D ptEnd2 = new Point3D();
        ptEnd2.easting = ptEnd.easting + Math.cos(dRadius) * offset;
        ptEnd2.northing = ptEnd.northing + Math.sin(dRadius) * offset;
        ptEnd2.elevation = ptEnd.elevation;
        newLine.addElement(ptEnd2);

        return (BoundedEntity)newLine;
    }

    @Override
    public BoundedEntity buffer(double dStationInterval) {
        if (!isValid2()) {
            return this;
        }

        double dTotalLength = getTotalLength();
        
        // The result is a plain PolylineElement, not a CadLine, so it can hold the intermediate
        // vertices; only the start station and colour are copied.
        PolylineElement newLine = new PolylineElement();
        newLine.setStartStation(getStartStation());
        newLine.setColor(color);
        
        newLine.addElement(getElement(0));
        
        // Stations run from one interval past the start to 0.0001 m short of the total length, so
        // no point lands on the end vertex. A 25 m line at a 10 m interval gets points at 10 and
        // 20 and then the end, four vertices in all.
        for (double station = dStationInterval; station < dTotalLength - 0.0001; station += dStationInterval ) {
            tagStakeNode stakeNode = new tagStakeNode();
            if (!fillStakeNode(getStartStation() + station, 0.0, stakeNode)) {
                break;
            }
            
            Point3D ptPoint = new Point3D();
            // fillStakeNode puts the easting-derived value in the north field and the
            // northing-derived value in the east field, so reading them back this way restores
            // easting and northing.
            ptPoint.easting = stakeNode.getNorth();
            ptPoint.northing = stakeNode.getEast();
            ptPoint.elevation =stakeNode.getHeight();
            
            newLine.addElement(ptPoint);
        }

        newLine.addElement(getElement(1));
        
        newLine.onElementsChanged();
        
        return newLine;
    }
    
    @Override
    public boolean fillStakeNode( double dStation, double dOffset, tagStakeNode stakeNode )
    {
        if(stakeNode == null)
        {
            return false;
        }
        
        // No isValid2 check is made here, so at least two vertices are needed, and only the first
        // two are used.
        Point3D ptStart = (Point3D)elements.get(0);
        Point3D ptEnd = (Point3D)elements.get(1);
        
        double dAzimuth = ptStart.azimuthTo(ptEnd);
        double dLength = ptStart.distanceTo(ptEnd);
        
        stakeNode.setMileage(dStation);
        stakeNode.setAzimuth(dAzimuth);
        stakeNode.setOffset(dOffset);

        // The distance along the line is the station minus the start station; stations outside the
        // line extrapolate past the vertices.
        double dDistance = dStation - getStartStation();
        
        // 设置大地坐标
        double dRadius = dAzimuth * Math.PI / 180.0;
        
        double dE = ptStart.easting + Math.cos(dRadius) * dDistance;
        double dN = ptStart.northing + Math.sin(dRadius) * dDistance;
        double dZ = ptStart.elevation;
        if(Math.abs(dLength) > 0.0001)
        {
            dZ += (ptEnd.elevation - ptStart.elevation) * dDistance / dLength;
        }
        
        // The offset is applied at a right angle to the line. With azimuth 0, a station 10 m past
        // the start and offset 2, north becomes the start easting plus 10 and east becomes the
        // start northing plus 2.
        stakeNode.setNorth(dE - Math.sin(dRadius) * dOffset);
        stakeNode.setEast(dN + Math.cos(dRadius) * dOffset);
        stakeNode.setHeight(dZ);
        // The mileage text shows the station in the project length unit with two decimals.
        stakeNode.setMileageText(TextUtil.format2("%.2f", ProjectManager.getInstance().getLengthUnit().fromMeters(dStation)));
        
        return true;
    }
}
