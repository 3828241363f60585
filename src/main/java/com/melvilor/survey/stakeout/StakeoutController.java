/*
 * Holds one stakeout session and turns the current position into guidance toward a target. Picking
 * points A and B builds a base line. A fixed parallel offset line or a live preview line can be
 * derived from it. Segment settings and a side offset then split the active line into named stake
 * nodes kept in a StakeoutDrawer. computeResult picks a target by mode and fills a reused result
 * with deltas, rotated deltas and a forward/side split. draw renders the lines, nodes or target
 * flag, and uses that result and the last stored position to drive beeps and spoken prompts by
 * distance band.
 */
package com.melvilor.survey.stakeout;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Point;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.NumberParser;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.device.location.SurveyPointLocator;
import com.melvilor.lineroadlib.VectorNodeNE;
import com.melvilor.lineroadlib.tagNodeNE;
import com.melvilor.lineroadlib.tagPolylineItem;
import com.melvilor.lineroadlib.tagRect;
import com.melvilor.lineroadlib.tagStakeNode;
import com.melvilor.lineroadlib.tagStakeResult;
import com.melvilor.project.ProjectManager;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.software.settings.StakeoutSettings;
import com.melvilor.software.setting.SpeechAnnouncer;
import com.melvilor.survey.StakeoutAlarmManager;
import com.melvilor.survey.display.DisplayItemFormatter;
import com.melvilor.survey.display.FunctionDispatcher;
import com.melvilor.survey.display.FunctionType;

import survey.geometry.SurveyMode;
import app.cad.entity.PointEntity;
import app.map.MapTransform;

import java.util.ArrayList;

public class StakeoutController
{
	/**
	 * Created on the first getInstance call and returned afterwards; the constructor is public, so
	 * other instances can still be made directly.
	 */
	private static StakeoutController instance;
	private int segmentCount;
	/**
	 * Last position passed to computeResult; rebuildNodes uses it to select the nearest node, and
	 * draw uses it for the flag and guide line.
	 */
	private double currentX = 0.0;
	private double currentY = 0.0;
	private double sideOffset;
	private String segmentRatios; //分段比例，以 | 分隔
	private double offset;
	private int side; //边线模式 0-无边线
	private boolean lineMode; //放样线模式
	private tagPolylineItem baseLine; //基准边
	private tagPolylineItem offsetLine; //偏移线
	private tagPolylineItem previewLine; //预览模式 用于显示输入数据结果
	/**
	 * The initial value of -1 matches no case, so computeResult returns null and draw draws
	 * nothing until a mode is set.
	 */
	private int mode; //0 点放样 1.中桩法放样 2.归化法放样
	/**
	 * One object reused across computeResult calls and shared with getResult callers.
	 */
	private tagStakeResult result;			// 点放样结果
	private PointEntity startPoint;
	private PointEntity endPoint;
	private Paint paint = null;
	/**
	 * Remembers the last spoken distance band (3 close, 2 and 1 for twice and three times the
	 * range, 0 deviated), so each prompt is spoken once per band change. The start value 100 is
	 * not below 10, so the deviation prompt stays silent until some band has been entered.
	 */
	private int promptState = 100;
	
	private StakeoutDrawer nodes;   	//放样点集
	
	/**
	 * Draws three circles of radius r, 2r and 3r, matching the one, two and three times prompt
	 * range bands used in draw.
	 */
	private void drawRings(Canvas canvas, float screenR1, Point pt0, Paint paint) {
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawCircle(pt0.x, pt0.y, screenR1, paint);
		canvas.drawCircle(pt0.x, pt0.y, 2 * screenR1, paint);
		canvas.drawCircle(pt0.x, pt0.y, 3 * screenR1, paint);
	}

	public static StakeoutController getInstance()
	{
		if (null == instance)
		{
			instance = new StakeoutController();
		}
		
		return instance;
	}
	
	public StakeoutController()
	{
		nodes = new StakeoutDrawer();
		segmentCount = 0;
		segmentRatios = "";
		sideOffset = 0;
		side	= 0;
		mode	= -1;
		lineMode = false;
		startPoint = null;
		endPoint = null;
		baseLine = null;
		offsetLine = null;
		previewLine = null;
		offset = 0;
		result = null;
	}
	
	//根据偏移距离生成新的对应线
	private tagPolylineItem buildOffsetLine(double lineOffset)
	{
		if (null == baseLine)
			return null;

		tagPolylineItem newLine = new tagPolylineItem();
		newLine.setType(baseLine.getType());
		newLine.setCode(baseLine.getCode());

		double tempAngle = baseLine.getAzimuth()*Math.PI/180.0+Math.PI/2;
		
		newLine.setRemark(baseLine.getRemark());
		newLine.setAzimuth(baseLine.getAzimuth());
		newLine.setStartName(baseLine.getStartName());
		newLine.setStartNorth(baseLine.getStartNorth() + lineOffset * Math.cos(tempAngle));
		newLine.setStartEast(baseLine.getStartEast() + lineOffset * Math.sin(tempAngle));
		newLine.setStartHeight(baseLine.getStartHeight());
		newLine.setEndName(baseLine.getEndName());
		newLine.setEndNorth(baseLine.getEndNorth() + lineOffset * Math.cos(tempAngle));
		newLine.setEndEast(baseLine.getEndEast() + lineOffset * Math.sin(tempAngle));
		newLine.setEndHeight(baseLine.getEndHeight());
		return newLine;
	}
	
	public void setSegmentCount(int segmentCount)
	{
		this.segmentCount = segmentCount;
	}
	
	public void setOffset(double offset)
	{
		// Ignored until a base line exists. Setting an offset leaves line mode and drops any
		// preview.
		if (null == baseLine)
			return;

		lineMode = false;
		previewLine	= null;
		
		this.offset = offset;
		// Offsets within 0.0001 count as zero. The offset line is dropped, and the nodes are
		// rebuilt from the base line.
		if (Math.abs(offset) > 0.0001)
		{
			offsetLine = buildOffsetLine(offset);
		}
		else
		{
			offsetLine = null;
		}
		rebuildNodes();
	}
	
	/**
	 * Signed perpendicular distance of pt from the base line: the sine of the angle between the
	 * line and the start-to-point ray times the start-to-point distance. Example: line heading
	 * north, point 3 north and 4 east of A gives atan2(4,3) = 53.13 degrees, sine 0.8, distance 5,
	 * offset 4 to the right. Adding 360 does not change the sine. Ignored while an offset line
	 * exists.
	 */
	public void setOffsetByPoint(PointEntity pt)
	{
		if (null == baseLine)
			return;
		if (null != offsetLine)
			return;

		double baseAngle = Math.atan2(baseLine.getEndEast() - baseLine.getStartEast(), baseLine.getEndNorth() - baseLine.getStartNorth()) * 180 / Math.PI;
		double angle = Math.atan2(pt.y - baseLine.getStartEast(), pt.x - baseLine.getStartNorth()) * 180 / Math.PI;
		double dAngle = angle - baseAngle;
		if (!(dAngle > 0))
			dAngle += 360;

		double lineOffset = Math.sin(dAngle * Math.PI / 180.0) * Math.sqrt(Math.pow(pt.x - baseLine.getStartNorth(), 2) + Math.pow(pt.y - baseLine.getStartEast(), 2));
		setOffset(lineOffset);
		
		// Set after setOffset, so an offset picked by point always switches to node stakeout.
		mode = 1;
	}
	
	public void setLineMode(boolean lineMode)
	{
		// Switching line mode drops both derived lines, so later stakeout follows the base line
		// again.
		this.lineMode = lineMode;
		this.previewLine = null;
		this.offsetLine = null;
		rebuildNodes();
	}
	
	public void setMode(int mode)
	{
		this.mode = mode;
	}
	
	public void setStartPoint(PointEntity pt)
	{
		// Ignored while an offset line exists, so the base line cannot move under it.
		if (null != offsetLine)
			return;

		// Copies pt into an owned object and renames it A, so later changes to pt do not affect
		// it.
		if (null == startPoint)
			startPoint = new PointEntity();
		startPoint.copyFrom(pt);
		startPoint.name = "A";
		
		if (null != startPoint && null != endPoint)
		{
			if (null == baseLine)
			{
				baseLine = new tagPolylineItem();
				baseLine.setEndName(endPoint.name);
				baseLine.setEndNorth(endPoint.x);
				baseLine.setEndEast(endPoint.y);
				baseLine.setEndHeight(endPoint.z);
			}
			
			baseLine.setStartName(startPoint.name);
			baseLine.setStartNorth(startPoint.x);
			baseLine.setStartEast(startPoint.y);
			baseLine.setStartHeight(startPoint.z);
			// The azimuth is treated as degrees by buildOffsetLine and rebuildNodes. Nodes are
			// only cleared here; they appear again after the next rebuildNodes call.
			baseLine.setAzimuth(NumberParser.calcAzimuth(startPoint.x, startPoint.y, endPoint.x, endPoint.y));
			
			nodes.reset();
		}
	}
	
	/**
	 * Uses the same perpendicular distance formula as setOffsetByPoint to build a preview line
	 * through coord, parallel to the base line. It works only in line mode and only while no fixed
	 * offset line exists.
	 */
	public void updatePreviewLine(tagNEhCoord coord)
	{
		if (null == baseLine)
			return;
		if (null != offsetLine)
			return;

	    if (!lineMode)
	        return;

	    double baseAngle = Math.atan2(baseLine.getEndEast() - baseLine.getStartEast(), baseLine.getEndNorth() - baseLine.getStartNorth())*180/Math.PI;
	    double angle = Math.atan2(coord.getEast() - baseLine.getStartEast(), coord.getNorth() - baseLine.getStartNorth())*180/Math.PI;
	    double _offset = angle - baseAngle;
	    if (!(_offset > 0))
	        _offset += 360;
	    
	    double lineOffset = Math.sin(_offset * Math.PI/180.0)*Math.sqrt(Math.pow(coord.getNorth() - baseLine.getStartNorth(), 2) + Math.pow(coord.getEast() - baseLine.getStartEast(), 2));
	    previewLine = buildOffsetLine(lineOffset);
	}
	
	public void setEndPoint(PointEntity pt)
	{
		if (null != offsetLine)
			return;

		if (null == endPoint)
			endPoint = new PointEntity();
		endPoint.copyFrom(pt);
		endPoint.name = "B";
		if (null != startPoint && null != endPoint)
		{
			if (null == baseLine)
			{
				baseLine = new tagPolylineItem();
				baseLine.setStartName(startPoint.name);
				baseLine.setStartNorth(startPoint.x);
				baseLine.setStartEast(startPoint.y);
				baseLine.setStartHeight(startPoint.z);
			}
			
			baseLine.setEndName(endPoint.name);
			baseLine.setEndNorth(endPoint.x);
			baseLine.setEndEast(endPoint.y);
			baseLine.setEndHeight(endPoint.z);
			baseLine.setAzimuth(NumberParser.calcAzimuth(startPoint.x, startPoint.y, endPoint.x, endPoint.y));
			
			nodes.reset();
		}
	}
	
	public void setSideOffset(double offset)
	{
		this.sideOffset = offset;
	}

	/**
	 * Call only after setEndPoint, because endPoint is read without a null check.
	 */
	public void setEndElevation(double value)
	{
		endPoint.z = value;
		if (null != baseLine)
			baseLine.setEndHeight(value);
	}
	
	/**
	 * Call only after setStartPoint, because startPoint is read without a null check.
	 */
	public void setStartElevation(double value)
	{
		startPoint.z = value;
		if (null != baseLine)
			baseLine.setStartHeight(value);
	}

	//生点或修改分段或侧边后，重新计算节点
	public void rebuildNodes()
	{
		// Cleared first, so every early return leaves an empty node set.
		nodes.reset(); //重置生成节点
		if (null == baseLine)
			return;
		// One segment or fewer produces no intermediate nodes, so nothing is built.
		if (segmentCount <= 1)
			return;

		tagPolylineItem line = offsetLine != null ? offsetLine : baseLine;

		ArrayList<Double> ratios = new ArrayList<Double>();
		double length = line.getLength();
		// Slope length from the plan length and the height difference between the ends.
		double Length2D = Math.sqrt(length*length + (line.getEndHeight()-line.getStartHeight())*(line.getEndHeight()-line.getStartHeight()));
		double baseAngle = line.getAzimuth();

		tagStakeNode node = new tagStakeNode();
		
		//起点
		if (offsetLine != null)
		{
			node.setMileage(0);
			node.setAzimuth(baseAngle);
			node.setNorth(line.getStartNorth());
			node.setEast(line.getStartEast());
			node.setHeight(line.getStartHeight());
			node.setName("A");
			nodes.add(node);
		}
		
		//其余各节点
		if (segmentRatios.isEmpty())
		{
		    // Equal split into plan mileages. Example: length 100 with 4 segments gives 25, 50 and
		    // 75.
		    for (int i = 1; i < segmentCount; i++)
		    {
		    	ratios.add(i*length/segmentCount);
		    }
		}
		else
		{
		    // Each value from the list is a slope distance, scaled to plan by length/Length2D and
		    // summed. Example: plan 30 and rise 40 give a slope of 50; "10|20" with 3 segments
		    // gives 6 and then 18.
		    double dis = 0;
			StringSplitter parser = new StringSplitter();
			parser.split(segmentRatios, "\\|");

		    for (int i = 0; i < segmentCount-1; i++)
		    {
		    	dis += length * parser.getDouble(i) / Length2D;
		    	ratios.add(dis);
		    }
		}
		
		for (int i = 0; i < ratios.size(); i++)
		{
		    // Fraction along the line, so north, east and height are interpolated linearly. Nodes
		    // are named 1, 2 and so on.
		    double ratio = ratios.get(i)/length;
			node = new tagStakeNode();
			node.setMileage(ratios.get(i));
			node.setAzimuth(baseAngle);
			node.setNorth(line.getStartNorth() + ratio * (line.getEndNorth() - line.getStartNorth()));
			node.setEast(line.getStartEast() + ratio * (line.getEndEast() - line.getStartEast()));
			node.setHeight(line.getStartHeight() + ratio * (line.getEndHeight() - line.getStartHeight()));
			node.setName(TextUtil.formatInt(i+1));

			nodes.add(node);
		}
		
		//终点
		if (offsetLine != null)
		{
			node = new tagStakeNode();
			node.setMileage(length);
			node.setAzimuth(baseAngle);
			node.setNorth(line.getEndNorth());
			node.setEast(line.getEndEast());
			node.setHeight(line.getEndHeight());
			node.setName("B");
			nodes.add(node);
		}
		
		// Hides the field. Sign follows buildOffsetLine, where positive is right of travel. Side 1
		// lies left of travel for azimuths strictly between 0 and 180 and right otherwise; side 2
		// is the reverse. Example: azimuth 90 with side 1 and 5 gives -5, which moves the node 5
		// north.
		double sideOffset = 0;
		if (1 == side)
		{
		    sideOffset = (baseAngle > 0 && baseAngle < 180) ? -this.sideOffset : this.sideOffset;
		}
		else if (2 == side)
		{
			if (baseAngle > 0 && baseAngle < 180)
			{
			    sideOffset = this.sideOffset;
			}
			else
			{
			    sideOffset = -this.sideOffset;
			}
		}

		
		if (Math.abs(sideOffset) > 0.0001)
		{
			// Count taken before any side node is added, so the loop below copies only centre
			// nodes.
			int nodeCount = nodes.size();
			
			if (null == offsetLine)
			{
				node	= new tagStakeNode();
				node.setMileage(0);
				node.setAzimuth(baseAngle);
				double alpha = baseAngle*Math.PI/180.0+Math.PI/2;
				node.setNorth(line.getStartNorth() + sideOffset * Math.cos(alpha));
				node.setEast(line.getStartEast() + sideOffset * Math.sin(alpha));
				node.setHeight(line.getStartHeight());
				// On the base line the centre list lacks A and B, so their side copies are added
				// separately. The list then runs: centre nodes, 2#A, the other side nodes, then
				// 2#B.
				node.setName("2#A");
				nodes.add(node);
			}
			
			for (int j = 0; j < nodeCount; j++)
			{
				tagStakeNode tempNode = nodes.get(j);

				String s1 = tempNode.getName();
				// Centre nodes get the 1# prefix and their side copies get 2#, sharing the same
				// mileage.
				tempNode.setName("1#" + s1);	//中线		
				nodes.set(j, tempNode);
				
				node	= new tagStakeNode();
				node.setMileage(tempNode.getMileage());
				node.setAzimuth(baseAngle);
				double alpha = baseAngle*Math.PI/180.0+Math.PI/2;
				node.setNorth(tempNode.getNorth() + sideOffset * Math.cos(alpha));
				node.setEast(tempNode.getEast() + sideOffset * Math.sin(alpha));
				node.setHeight(tempNode.getHeight());
				node.setName("2#" + s1);
				nodes.add(node);
			}
			
			if (null == offsetLine)
			{
				node	= new tagStakeNode();
				node.setMileage(length);
				node.setAzimuth(baseAngle);
				double alpha = baseAngle*Math.PI/180.0+Math.PI/2;
				node.setNorth(line.getEndNorth() + sideOffset * Math.cos(alpha));
				node.setEast(line.getEndEast() + sideOffset * Math.sin(alpha));
				node.setHeight(line.getEndHeight());
				node.setName("2#B");
				nodes.add(node);
			}
		}
		else
		{
			// With no side edge on an offset line, a plain # prefix marks the nodes as shifted.
			if (offsetLine != null)
			{
				for (int j = 0; j < nodes.size(); j++)
				{
					tagStakeNode tempNode = nodes.get(j);
					tempNode.setName("#" + tempNode.getName());
					nodes.set(j, tempNode);
				}
		    }
		}

		// Reselects the node nearest the last position, because the reset cleared the selection.
		nodes.selectPoint(nodes.getLatestIndex(currentX, currentY));
	}
	
	public void stepForward()
	{
		// Only in node mode; stepForward selects the previous node and stepBackward the next.
		if (mode == 1)
		{
		    nodes.selectPrevious();
		}
	}
	
	public void stepBackward()
	{
		if (mode == 1)
		{
			nodes.selectNext();
		}
	}
	
	//计算坐标点对应的放样结果
	public tagStakeResult computeResult(double x, double y, double z)
	{
		// Stored for draw and for nearest-node selection in rebuildNodes.
		currentX = x;
		currentY = y;
		
		PointEntity pt = null;
		
		switch (mode)
		{
		case 0://点放样
			pt = startPoint;
			
			if (null == pt)
			{
				pt = endPoint;
			}
			if (null == pt)
			{
				return null;
			}
			
			//修改最终放样点为已调整参数 
			if (null != offsetLine)
			{
				// A fixed or preview line replaces the picked point with that line's start.
				pt = new PointEntity();
				pt.name = offsetLine.getStartName();
				pt.x = offsetLine.getStartNorth();
				pt.y = offsetLine.getStartEast();
				pt.z = offsetLine.getStartHeight();
			}
			else if (null != previewLine)
			{
				pt = new PointEntity();
				pt.name = previewLine.getStartName();
				pt.x = previewLine.getStartNorth();
				pt.y = previewLine.getStartEast();
				pt.z = previewLine.getStartHeight();
			}
			
			break;
		case 1://中桩法放样
			{
				// In line mode the target is the nearer end of the preview line.
				if (lineMode && null != previewLine)
				{
					//取较近的端点
					double d1 = Math.sqrt(Math.pow(previewLine.getStartNorth() - x, 2) + Math.pow(previewLine.getStartEast() - y, 2));
					double d2 = Math.sqrt(Math.pow(previewLine.getEndNorth() - x, 2) + Math.pow(previewLine.getEndEast() - y, 2));

					pt = new PointEntity();
					if (d1 < d2)
					{
						pt.name = previewLine.getStartName();
						pt.x = previewLine.getStartNorth();
						pt.y = previewLine.getStartEast();
						pt.z = previewLine.getStartHeight();
					}
					else
					{
						pt.name = previewLine.getEndName();
						pt.x = previewLine.getEndNorth();
						pt.y = previewLine.getEndEast();
						pt.z = previewLine.getEndHeight();
					}
					
			        
			    }
				else
				{
					// Node mode hands the whole result to the drawer and returns early, so the
					// rotation correction, forward/side split and auto zoom below are skipped.
					if (StakeoutSettings.getInstance().isArrowEnabled())
					{
						nodes.selectPoint(nodes.getLatestIndex(x, y));
					}
					result = nodes.calculateStakeResult(x, y, z);
					return result;
				}
			}
			break;
		case 2://归化法放样
		    // Mode 2 targets B, or A when B is missing, and moves it to the end of any derived
		    // line.
		    pt = endPoint;
		    if (null == pt) pt = startPoint;
		    
			if (null != offsetLine)
			{
				pt = new PointEntity();
				pt.name = offsetLine.getEndName();
				pt.x = offsetLine.getEndNorth();
				pt.y = offsetLine.getEndEast();
				pt.z = offsetLine.getEndHeight();
			}
			else if (null != previewLine)
			{
				pt = new PointEntity();
				pt.name = previewLine.getEndName();
				pt.x = previewLine.getEndNorth();
				pt.y = previewLine.getEndEast();
				pt.z = previewLine.getEndHeight();
			}
			break;
		}
		
		// Deltas are target minus current, and the azimuth is atan2(dE, dN) in degrees. Any mode
		// without a target, including -1, clears the result.
		if (null != pt)
		{
			if (null == result)
				result = new tagStakeResult();
			
			//放样点名称
			result.setName(pt.name);
			
			//坐标差
			result.setDeltaNorth(pt.x - x);
			result.setDeltaEast(pt.y - y);
			result.setDeltaHeight(pt.z - z);
			result.setDesignHeight(pt.z);
			//距离
			double distance = Math.sqrt(Math.pow(pt.x - x, 2) + Math.pow(pt.y - y, 2));
			//方位角
			double azimuth = Math.atan2(result.getDeltaEast(), result.getDeltaNorth()) * 180 / Math.PI;
			
			//放样结果
			result.setDistance(distance);
			result.setAzimuth(azimuth);
		}
		else
		{
			result = null;
		}
		
        //平面方位角修正
		if (null != result)
		{
			result.setIndex(-1);
			//读取当前工程设置旋转角
			double rotateAngle = CoordSystemManager2.getInstance().getRotationAngle();
			
		    // Rotates the deltas by minus the project rotation angle, which is used in radians.
		    // Example: rotation pi/2 with dN 1 and dE 0 gives a corrected north of 0 and a
		    // corrected east of -1.
		    result.setCorrectedDeltaNorth(Math.cos(rotateAngle) * result.getDeltaNorth() + Math.sin(rotateAngle) * result.getDeltaEast());
		    result.setCorrectedDeltaEast(-Math.sin(rotateAngle) * result.getDeltaNorth() + Math.cos(rotateAngle) * result.getDeltaEast());
	  
	        //计算南北東方位角
		    double correctedAzimuth = result.getAzimuth() - rotateAngle / Math.PI * 180.0;
	        result.setCorrectedAzimuth(NumberParser.normalizeAngle(correctedAzimuth));
	        
	        //目标方位角
			double deviceAzimuth = DisplayItemFormatter.getInstance().getDeviceAzimuth();
			// Bearing to the target relative to the device heading, split into forward and
			// sideways parts. Example: distance 10 at azimuth 30 with the device facing 0 gives
			// forward 8.66 and side 5.
			double relativeAzimuth = result.getAzimuth() - deviceAzimuth;
			
			if (!(relativeAzimuth > 0)) relativeAzimuth += 360;
			double r1 = result.getDistance();
			double rx = 0;

			double x1 = rx + r1 * Math.cos(relativeAzimuth * Math.PI/180.0);
			double h1 = rx + r1 * Math.sin(relativeAzimuth * Math.PI/180.0);
	        
	        result.setDeltaForward(x1);
	        result.setSideDistance(h1);
		}
		
		// Runs on every call that reaches here whenever auto zoom is on.
		if (StakeoutSettings.getInstance().isAutoZoom())
		{
			FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_ZOOM_STAKE_ALL.getId());
		}
        
		return result;
	}

	
	public void reset()
	{
		mode = -1;
		startPoint = null;
		endPoint = null;
		baseLine = null;
		offsetLine = null;
		previewLine = null;
		offset = 0;
		lineMode = false;
		nodes.reset();
	}
	
	public PointEntity getEndPoint()
	{
		return endPoint;
	}
	public String getSegmentRatios()
	{
		return segmentRatios;
	}
		
	public void setSegmentRatios(String segmentRatios)
	{
		this.segmentRatios = segmentRatios;
	}
	
	/**
	 * Fills basePoints with the active line's two ends, after clearing it. Returns false and
	 * leaves the list empty when no base line exists.
	 */
	public boolean fillVectorNodes(tagRect bounds, VectorNodeNE basePoints)
	{
		basePoints.clear();
		
		tagPolylineItem line = getActiveLine();
		if (null != line)
		{
			tagNodeNE pt = new tagNodeNE();
			pt.setNorth(line.getStartNorth());
			pt.setEast(line.getStartEast());
			basePoints.add(pt);
			
			pt = new tagNodeNE();
			pt.setNorth(line.getEndNorth());
			pt.setEast(line.getEndEast());
			basePoints.add(pt);
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * In modes 0 and 2 this builds a new node from the picked point, ignoring any offset or
	 * preview line, unlike computeResult. In mode 1 it returns the drawer's selection.
	 */
	public tagStakeNode getCurrentNode()
	{
		PointEntity pt = null;
		switch (mode)
		{
			case 0://点放样
				pt = startPoint;
				
				if (null == pt)
				{
					pt = endPoint;
				}
				break;
			case 1://中桩法放样
				return nodes.getSelectedNode();
			case 2:
				pt = endPoint;
				
				if (null == pt)
				{
					pt = startPoint;
				}
				break;
		}
		
		if (null == pt)
		{
			return null;
		}
		
		tagStakeNode node = new tagStakeNode();
		node.setName(pt.name);
		node.setNorth(pt.x);
		node.setEast(pt.y);
		node.setHeight(pt.z);
		
		return node;
	}
	
	public double getSideOffset()
	{
		return sideOffset;
	}
	
	public int getSide()
	{
		return side;
	}
	
	public int getSegmentCount()
	{
		return segmentCount;
	}
	
	public double getOffset()
	{
		return offset;
	}
	
	public tagStakeResult getResult()
	{
		return result;
	}
	
	public void setSide(int side)
	{
		this.side = side;
	}
	
	public int getMode()
	{
		return mode;
	}
	
	public PointEntity getStartPoint()
	{
		return startPoint;
	}
	
	//获取最终生效的线
	public tagPolylineItem getActiveLine()
	{
		if (null != offsetLine)
			return offsetLine;
		
		return baseLine;
	}
	
	//获取路线及节点， 仅在中桩法中有效
	public boolean collectNodes(ArrayList<tagStakeNode> stakeNodes)
	{
		// Cleared first, then filled only in node mode outside line mode.
		stakeNodes.clear();
		
		if (mode != 1 || lineMode)
		{
			return false;
		}
		
        for (int i = 0; i < nodes.size(); i++)
        {
        	stakeNodes.add(nodes.get(i));
        }

		return true;
	}
	
	public boolean isLineMode()
	{
		return lineMode;
	}
	
	public boolean hasOffsetLine()
	{
		return null != offsetLine;
	}
	
	//放样之路线绘制
	public void draw(Canvas canvas, MapTransform mapTransform, float fOriginSizePixelsY)
	{
		// Draws nothing until setMode or setOffsetByPoint sets a mode; reset returns it to -1.
		if (mode < 0)
		{
			return;
		}
		
		// Created once and reused, so colour, size, alignment and path effect carry between calls.
		// Each step sets what it needs.
		if (null == paint)
		{
			paint = new Paint();
			paint.setAntiAlias(true);
		}
		
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(10*fOriginSizePixelsY);
		// Points are red with no derived line and blue once an offset or preview line exists.
		paint.setColor((offsetLine==null && previewLine==null) ? Color.RED : Color.BLUE);
		
		Point startPt = null;
		Point endPt = null;
		
		if (null != startPoint)
		{
			startPt = mapTransform.coordToScreen(startPoint.x, startPoint.y);
		}
		if (null != endPoint)
		{
			endPt = mapTransform.coordToScreen(endPoint.x, endPoint.y);
		}
		
		if (null != startPt || null != endPt)
		{
			// Marker radius is half the size factor, never below 4 pixels.
			int iR = (int)(fOriginSizePixelsY/2);
			if (iR < 4)
				iR = 4;
			
			if (null != startPt && null != endPt)
			{
				canvas.drawLine(startPt.x, startPt.y, endPt.x, endPt.y, paint);
			}
			if (null != startPt)
			{
				canvas.drawCircle(startPt.x, startPt.y, iR, paint);
				String str =  TextUtil.format2("%s", startPoint.name);
				canvas.drawText(str, startPt.x+2*fOriginSizePixelsY, startPt.y+2*fOriginSizePixelsY, paint);
			}
			if (null != endPt)
			{
				canvas.drawCircle(endPt.x, endPt.y, iR, paint);
				String str =  TextUtil.format2("%s", endPoint.name);
				canvas.drawText(str, endPt.x+2*fOriginSizePixelsY, endPt.y+2*fOriginSizePixelsY, paint);
			}
		}
		
		if (null != offsetLine)
		{
			Point pt0 = mapTransform.coordToScreen(offsetLine.getStartNorth(), offsetLine.getStartEast());
			Point pt1 = mapTransform.coordToScreen(offsetLine.getEndNorth(), offsetLine.getEndEast());
			paint.setColor(Color.RED);
			canvas.drawLine(pt0.x, pt0.y, pt1.x, pt1.y, paint);
			int iR = (int)(fOriginSizePixelsY/2);
			if (iR < 4)
				iR = 4;
			canvas.drawCircle(pt0.x, pt0.y, iR, paint);
			canvas.drawCircle(pt1.x, pt1.y, iR, paint);
		}
		else if (null != previewLine)
		{
			Point pt0 = mapTransform.coordToScreen(previewLine.getStartNorth(), previewLine.getStartEast());
			Point pt1 = mapTransform.coordToScreen(previewLine.getEndNorth(), previewLine.getEndEast());
			paint.setColor(Color.RED);
			// Dashed only for the preview line; the effect is cleared afterwards so later drawing
			// stays solid.
			paint.setPathEffect(new DashPathEffect(new float[]{8,8}, 0));	

			canvas.drawLine(pt0.x, pt0.y, pt1.x, pt1.y, paint);
			int iR = (int)(fOriginSizePixelsY/2);
			if (iR < 4)
				iR = 4;
			canvas.drawCircle(pt0.x, pt0.y, iR, paint);
			canvas.drawCircle(pt1.x, pt1.y, iR, paint);
				
			paint.setPathEffect(null);
		}
		
		if (mode == 1 && !lineMode)
		{
			nodes.setMapView(mapTransform);
			nodes.drawStakeout(canvas, fOriginSizePixelsY);
		}
		else
		{
			if (AppHelper.isTpsDevice())
			{
		         String s = DisplayItemFormatter.getInstance().getAngleDifferenceText();
		         
				paint.setColor(mapTransform.getLineDigits());
				paint.setTextSize((int)(20.0f*fOriginSizePixelsY));
				paint.setTextAlign(Paint.Align.CENTER);

		         canvas.drawText(s, canvas.getWidth()/2, paint.getTextSize(), paint);
			}

			if (null != result)
			{
				paint.setColor(Color.rgb(255, 0, 0));
	
				// Current position plus the deltas lands on the target, where the flag bitmap is
				// drawn. The bitmap is decoded on every draw.
				Point pt0 = mapTransform.coordToScreen(currentX + result.getDeltaNorth(), currentY+result.getDeltaEast());
				
				Bitmap bitmap = BitmapFactory.decodeResource(AppHelper.currentActivity.getResources(), 
						R.drawable.stakeout_flag_red_48);
				final int X_Offset = (int)(fOriginSizePixelsY/2.0f);
				canvas.drawBitmap(bitmap, pt0.x - 5*X_Offset, pt0.y - bitmap.getHeight() + 7*X_Offset, paint);
				
				// A TPS device outside distance mode gets only the flag, with no guide line, beeps
				// or speech.
				if (AppHelper.isTpsDevice() && SurveyPointLocator.getInstance().getMode() != SurveyMode.MODE_SURVEY_DISTANCE)
				{
					return;
				}
	
				paint.setColor(Color.rgb(255, 0, 255));
				Point pt1 = mapTransform.coordToScreen(currentX, currentY);
				canvas.drawLine(pt1.x, pt1.y, pt0.x, pt0.y, paint);
				
				paint.setColor(Color.rgb(0, 158, 219));
				
				double range = StakeoutSettings.getInstance().getPromptRange();
				// Checked before the prompt range bands and leaves promptState unchanged. Beep
				// intervals shrink as the distance falls: above 0.05 gives 3500, above 0.02 gives
				// 2500, above 0.01 gives 1500, otherwise 500.
				if(result.getDistance() < StakeoutSettings.getInstance().getRecordRange())
				{
					int interval = 3500;
					if (result.getDistance() > 0.05)
	                {
				    	interval = 3500;
				    }
				    else if (result.getDistance() > 0.02)
				    {
				        interval = 2500;
				    }
				    else if (result.getDistance() > 0.01)
	                {
				        interval = 1500;
				    }
				    else
				    {
				        interval = 500;
				    }
					StakeoutAlarmManager.getInstance().alertWithInterval(10, interval);
					
					//到达点范围内
					paint.setColor(Color.rgb(46, 204, 113));
					
					drawRings(canvas, mapTransform.toScreenLengthY(range), pt0, paint);
				}
				else if (result.getDistance() < range)
				{
					// Distances in (0.05, 0.1] keep the default 3500; those at or below 0.05 get
					// 2500.
					int interval = 3500;
					if (result.getDistance() > 0.5)
	                {
				    	interval = 10000;
				    }
				    else if (result.getDistance() > 0.2)
				    {
				    	interval = 6000;
				    }
				    else if (result.getDistance() > 0.1)
				    {
				    	interval = 4500;
				    }
				    else if (!(result.getDistance() > 0.05))
				    {
				    	interval = 2500;
				    }
					
					StakeoutAlarmManager.getInstance().alertByInterval(10, interval);
					
					if (promptState != 3)
					{
						SpeechAnnouncer.getInstance().enqueueIfAllowed(AppHelper.getStringById(R.string.speak_stakeout_close_to_target));
					}
					
					promptState = 3;
					
					drawRings(canvas, mapTransform.toScreenLengthY(range), pt0, paint);
				}
				else if (result.getDistance() < 2*range)
				{
					if (promptState != 2)
					{
					    UnitType unitType = ProjectManager.getInstance().getLengthUnit();
					    String msg = AppHelper.getStringById(R.string.string_speak_stakeout_into) + unitType.fromMeters(2*range) + unitType.getSuffix() + AppHelper.getStringById(R.string.string_stakeout_prompt_range);
						SpeechAnnouncer.getInstance().enqueueIfAllowed(msg);
					}
					promptState = 2;
					
					drawRings(canvas, mapTransform.toScreenLengthY(range), pt0, paint);
				}
				else if (result.getDistance() < 3*range)
				{
					if (promptState != 1)
					{
					    UnitType unitType = ProjectManager.getInstance().getLengthUnit();
					    String msg = AppHelper.getStringById(R.string.string_speak_stakeout_into) + unitType.fromMeters(3*range) + unitType.getSuffix() + AppHelper.getStringById(R.string.string_stakeout_prompt_range);
						SpeechAnnouncer.getInstance().enqueueIfAllowed(msg);
					}
					promptState = 1;
					
					drawRings(canvas, mapTransform.toScreenLengthY(range), pt0, paint);
				}
				else
				{
					// Outside three times the range, the deviation prompt is spoken once, only
					// after a band was entered. The direction or azimuth is then spoken on every
					// draw.
					if (promptState != 0 && promptState < 10)
					{
						SpeechAnnouncer.getInstance().enqueueIfAllowed(AppHelper.getStringById(R.string.speak_stakeout_deviate_target));
						promptState = 0;
					}
					
					if (StakeoutSettings.getInstance().shouldPromptDirection())
					{
						SpeechAnnouncer.getInstance().speakDirection(result.getDeltaForward(), result.getOffset());
					}
					else
					{
						SpeechAnnouncer.getInstance().speakAzimuth(result.getDeltaNorth(), result.getDeltaEast());
					}
				}
			}   
		}
	}
}
