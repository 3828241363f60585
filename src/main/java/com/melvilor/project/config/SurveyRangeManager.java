/*
 * Keeps a list of boundary points for a survey range, filled from pasted text or from
 * ConfigSurveyRange.ini. parsePoints and saveConfig write that file under the project config path.
 * draw turns the points into a closed polygon on first use and caches it until clear. It then
 * paints the polygon's edges and the point names. When the current position lies outside the
 * polygon, it also paints a warning in the middle of the canvas. A single shared instance comes
 * from getInstance.
 */
package com.melvilor.project.config;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.ByteQueue;
import com.melvilor.base.IniFile;
import com.melvilor.base.NumberParser;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextUtil;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.device.location.LiveLocationCache;
import com.melvilor.device.location.SurveyPointLocator;
import com.melvilor.nmeaparse.FixType;
import com.melvilor.project.ProjectManager;

import app.cad.entity.CadPolygon;
import app.cad.entity.CadRoadPolyline;
import app.cad.entity.Point3D;
import app.cad.entity.PointEntity;
import app.cad.entity.PolylineElement;
import app.map.MapTransform;

import java.util.ArrayList;

public class SurveyRangeManager
{
	//单例模式
	private static SurveyRangeManager  instance;
	
	/**
	 * Null means draw must rebuild the shape. Only clear and the constructor reset it.
	 */
	private CadPolygon polygon = null;
	/**
	 * getPoints hands out this same list, so callers' changes affect what is drawn and saved.
	 */
	ArrayList<PointEntity> points;
	private IniFile     config;
	
	public SurveyRangeManager()
	{
		polygon = null;
		points  = new ArrayList<PointEntity>();
		
		config  = new IniFile();
	}
	
	public static SurveyRangeManager getInstance()
	{
		if(instance == null)
		{
			instance = new SurveyRangeManager();
		}
		return instance;
	}
	
	
	public void addPoints(ArrayList<PointEntity> list)
    {
		points.addAll(list);
    }

    public void clear()
    {
    	points.clear();
    	polygon = null;
    }
    
    public ArrayList<PointEntity> getPoints()
    {
    	return points;
    }
	
    /**
     * Replaces all points with those in the text, one point per line, then saves them. It always
     * returns true, even when no line was usable.
     */
    public boolean parsePoints(String strPntList)
    {
    	clear();
    	
    	byte[] buffer = strPntList.getBytes();
    	ByteQueue byteQueue = new ByteQueue();
    	byteQueue.append(buffer, buffer.length);

    	StringSplitter stringSpliter = new StringSplitter();
    	String  strLine  = null;
    	while((strLine = byteQueue.readLine()) != null)
    	{
    		if(strLine.isEmpty())
    		{
    			continue;
    		}
    		
    		// Full-width commas are turned into ASCII commas so both separators split the same
    		// way.
    		if(strLine.contains("\uff0c"))
    		{
    			strLine = strLine.replace("\uff0c", ",");
    		}
    		
    		// Lines with fewer than four fields are skipped. Fields are read in this order: name,
    		// block name, x, y, z, group path.
    		if(stringSpliter.split(strLine, ",") >= 4)
    		{
    			PointEntity pt = new PointEntity();
    			pt.name      = stringSpliter.getString(0);
    			pt.blockName = stringSpliter.getString(1);
    			pt.x         = stringSpliter.getDouble(2);
    			pt.y         = stringSpliter.getDouble(3);
    			pt.z         = stringSpliter.getDouble(4);
    			pt.groupPath = stringSpliter.getString(5);
    			
    			points.add(pt);
    		}
    	}
    	saveConfig();
    	
    	return true;
    }
    
	/**
	 * Tries the project config folder first, then the data folder. If neither file loads, it
	 * returns false with the points already cleared.
	 */
	public boolean loadConfig()
	{
		clear();

		String strFileName = ProjectManager.getInstance().getProjectConfigPath() + "/" + "ConfigSurveyRange.ini";

		if (!this.config.load(strFileName))
        {
        	strFileName = ProjectManager.getInstance().getProjectDataPath() + "/" + "ConfigSurveyRange.ini";

			if (!this.config.load(strFileName))
            {
                return false;
            }
        }
		
		StringSplitter stringSpliter = new StringSplitter();

		// The version is read but not checked.
		this.config.getString("[Version]");
        int nCount = this.config.getInt("[EntityPointCount]");

        for (int i = 0; i < nCount; ++i)
        {
			PointEntity pt = new PointEntity();

            // Keys are numbered from 1. Field 4 is skipped, matching the empty slot saveConfig
            // writes, so the block name is never restored.
            String strValue = this.config.getString(TextUtil.format2("[EntityPointValue%d]", i + 1));
            stringSpliter.split(strValue, ",");
           
            pt.name      = stringSpliter.getString(0);
            pt.x         = stringSpliter.getDouble(1);
            pt.y         = stringSpliter.getDouble(2);
            pt.z         = stringSpliter.getDouble(3);
            pt.groupPath = stringSpliter.getString(5);

            points.add(pt);
        }
		
		return true;
	}

	
	/**
	 * Fewer than three points cannot enclose an area, so nothing is drawn.
	 */
	public void draw(Canvas canvas, MapTransform mapTransform)
	{
		if(points.size() < 3)
		{
			return;
		}

		// The scale ties text size to the smaller canvas side. For example, a 480×800 canvas gives
		// 2.0, so names are drawn at 16 px.
		float dPixelSize = (float)(Math.min(canvas.getWidth(), canvas.getHeight()) / 240.0);
		
		Paint paint = new Paint();
		paint.setColor(Color.rgb(0xff, 0x00, 0x00));
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(8.0f * dPixelSize);

		// Each point's group path is parsed as the bulge of the segment starting at that point,
		// and x and y become northing and easting. After closing, the resulting element list is
		// copied into a CadPolygon for the inside test.
		if(polygon == null)
		{
			//闭合折线
			CadRoadPolyline polyline = new CadRoadPolyline();
			
	    	for(int i = 0; i < points.size(); ++i)
	    	{
	    		PointEntity pt = points.get(i);
	    		Point3D ptNode = new Point3D();
	    		ptNode.northing = pt.x;
	    		ptNode.easting = pt.y;
	    		ptNode.elevation = pt.z;

	    		polyline.addElement(ptNode);
	    		polyline.setBulge(i, NumberParser.parseDouble(pt.groupPath));
	    	}
	    	polyline.closePolygon();
	    	
	    	PolylineElement polylineElement = (PolylineElement) polyline.getParent();
	    	
	    	polygon = new CadPolygon();
	    	
	    	for(int i = 0; i < polylineElement.getPointCount(); ++i)
	    	{
	    		polygon.addElement(polylineElement.getElement(i));
	    	}

	    	polygon.onElementsChanged();
		}
		
    	//线段
		double[] bounds = new double [ polygon.getPointCount() * 2];
		for(int i = 0; i < polygon.getPointCount(); ++i)
		{
			Point3D  pt = (Point3D)polygon.getElement(i);
			bounds[i*2] = pt.northing;
			bounds[i*2 + 1] = pt.easting;
		}
		float [] coordList;
		coordList = mapTransform.coordsToScreen(bounds);

		// Draws the closing edge from the last vertex back to the first. The loop then draws the
		// remaining n−1 edges, one between each pair of consecutive vertices.
		canvas.drawLine(coordList[coordList.length-2], coordList[coordList.length-1], coordList[0], coordList[1], paint);
		for (int i = 1; i < polygon.getPointCount(); i++)
        {
			canvas.drawLine(coordList[2*i-2], coordList[2*i-1],
                     coordList[2*i], coordList[2*i+1], paint);
        }


		bounds = new double [points.size() * 2];
		for(int i = 0; i < points.size(); ++i)
		{
			PointEntity  pt = points.get(i);
			bounds[i*2] = pt.x;
			bounds[i*2 + 1] = pt.y;
		}

		coordList = mapTransform.coordsToScreen(bounds);
		// Point names use the map's line colour instead of red.
		paint.setColor(mapTransform.getLineDigits());
		//点名
		for (int i = 0; i < points.size(); i++)
        {
			PointEntity  pt = points.get(i);

			canvas.drawText(pt.name, coordList[2*i],
                     coordList[2*i+1], paint);
        }
		
		//测量坐标
		tagNEhCoord nehCoord = null;
		// On a total-station device the position comes from the point locator. Otherwise a live
		// fix is used only if it is recent and its solution type is not invalid. With no position,
		// no warning is drawn.
		if(AppHelper.isTpsDevice())
		{
			nehCoord = SurveyPointLocator.getInstance().getCoord();
		}
		else if(LiveLocationCache.getInstance().isFixRecent() && LiveLocationCache.getInstance().getSolutionType() != FixType.FIX_TYPE_INVALID)
		{
			nehCoord = LiveLocationCache.getInstance().getNeCoord();
		}
		
		// containsPoint takes easting before northing.
		if(nehCoord != null && !polygon.containsPoint(nehCoord.getEast(), nehCoord.getNorth()))
		{
			paint.setTextSize((int)(14.0f * dPixelSize));
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(AppHelper.getStringById(R.string.string_survey_range_over), canvas.getWidth() / 2, canvas.getHeight() / 2, paint);
		}
		
	}
	
	/**
	 * Always writes to the config path, even if loadConfig read from the data path. Coordinates
	 * are kept to four decimals, and an empty field stands where the block name would be.
	 */
	public void saveConfig()
	{
        String strFileName = ProjectManager.getInstance().getProjectConfigPath() + "/" + "ConfigSurveyRange.ini";

        String strVersion = "V1.0.0";
        this.config.setString("[Version]", strVersion);

        int pointCount = points.size();
        
        this.config.setInt("[EntityPointCount]", pointCount);

        if (pointCount > 0)
        {
            for (int i = 0; i < pointCount; ++i)
            {
            	PointEntity  pt = points.get(i);

                String strValue = TextUtil.format2("%s,%.4f,%.4f,%.4f,,%s", pt.name, pt.x, pt.y, pt.z, pt.groupPath);

                this.config.setString(TextUtil.format2("[EntityPointValue%d]", i + 1), strValue);
            }
        }

        this.config.save(strFileName);
	}

}
