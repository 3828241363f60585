/*
 * Extends CStakeLineManage with text loading and saving, map-extent merging, parallel offset lines
 * and click hit-testing for its tagPolylineItem entries, each a segment from a start point to an
 * end point. Items come in through parseLines or loadFile, one per non-empty line, and go out
 * through saveFile, which writes to a .temp file and then moves it into place. addOffsetLines
 * appends parallel copies of one item. findCrossingIndexIn turns a screen click into a selection
 * box and returns the first item whose segment meets it. Subclasses must supply onLineSelected,
 * and onReset does nothing unless overridden.
 */
package com.melvilor.survey.stakeout;

import android.graphics.PointF;

import com.melvilor.base.ByteQueue;
import com.melvilor.base.SafeBufferedReader;
import com.melvilor.base.TextFileAccess;
import com.melvilor.base.TextUtil;
import com.melvilor.lineroadlib.CStakeLineManage;
import com.melvilor.lineroadlib.tagPolylineItem;

import app.cad.entity.CadLine;
import app.cad.entity.Point3D;
import app.cad.entity.PolylineElement;
import app.map.MapTransform;

import java.io.InputStreamReader;

public abstract class PolylineStakeLineManage extends CStakeLineManage
{
	@Override
	public boolean getMapRange(double[] dMinX, double[] dMinY, double[] dMaxX, double[] dMaxY, boolean bContinueMerge)
	{
		// If the base class reports no range, the result is just bContinueMerge. A range merged by
		// earlier calls then stays reported as valid, and the output arrays are left untouched.
		boolean bKeepRange = bContinueMerge;

		double[] fX_min = new double[1];
		double[] fX_max = new double[1];
		double[] fY_min = new double[1];
		double[] fY_max = new double[1];

		// The base is called with false so the temporary arrays hold only this manager's own
		// extent. That extent is then merged with, or replaces, the caller's values.
		if (super.getMapRange(fX_min, fY_min, fX_max, fY_max, false))
		{
			if (bContinueMerge)
			{
				dMinX[0] = Math.min(fX_min[0], dMinX[0]);
				dMinY[0] = Math.min(fY_min[0], dMinY[0]);

				dMaxX[0] = Math.max(fX_max[0], dMaxX[0]);
				dMaxY[0] = Math.max(fY_max[0], dMaxY[0]);
			}
			else
			{
				dMinX[0] = fX_min[0];
				dMinY[0] = fY_min[0];
				dMaxX[0] = fX_max[0];
				dMaxY[0] = fY_max[0];
			}

			bKeepRange = true;
		}

		return bKeepRange;
	}

	public void addOffsetLines(tagPolylineItem stakeoutItem, double fDesignLineSpace, int nRightDistNum, int nLeftDistNum)
	{
		if (stakeoutItem == null)
		{
			return;
		}

		// A spacing below 0.0001 adds no lines, since the copies would lie almost on the original.
		if (fDesignLineSpace < 0.0001)
		{
			return;
		}

		// The azimuth is in degrees, clockwise from north. Right offsets move by (-d·sin, +d·cos)
		// in north and east. For example, azimuth 90 with spacing 2 shifts the first right copy 2
		// south, which is the right side of an eastward line.
		double dStartAngle = stakeoutItem.getAzimuth() * Math.PI / 180.0;
		for (int i = 0; i < nRightDistNum; ++i)
		{
			tagPolylineItem newStakeoutItem = new tagPolylineItem();
			// Copies are named after the source with a side letter and a 1-based count, for
			// example A_R1 and A_R2.
			newStakeoutItem.setName(TextUtil.format2("%s_R%d", stakeoutItem.getName(), i + 1));
			newStakeoutItem.setMileage(stakeoutItem.getMileage());
			newStakeoutItem.setAzimuth(stakeoutItem.getAzimuth());
			newStakeoutItem.setStartNorth(stakeoutItem.getStartNorth() - fDesignLineSpace * (i + 1) * Math.sin(dStartAngle));
			newStakeoutItem.setStartEast(stakeoutItem.getStartEast() + fDesignLineSpace * (i + 1) * Math.cos(dStartAngle));
			newStakeoutItem.setStartHeight(stakeoutItem.getStartHeight());
			newStakeoutItem.setEndNorth(stakeoutItem.getEndNorth() - fDesignLineSpace * (i + 1) * Math.sin(dStartAngle));
			newStakeoutItem.setEndEast(stakeoutItem.getEndEast() + fDesignLineSpace * (i + 1) * Math.cos(dStartAngle));
			newStakeoutItem.setEndHeight(stakeoutItem.getEndHeight());
			newStakeoutItem.setInputType(stakeoutItem.getInputType());
			// Generated copies are never marked as connect points, whatever the source says.
			newStakeoutItem.setConnectPoint(false);

			add(newStakeoutItem);
		}

		for (int i = 0; i < nLeftDistNum; ++i)
		{
			tagPolylineItem newStakeoutItem = new tagPolylineItem();
			// Left copies use the opposite signs, so L1 mirrors R1 across the source line.
			newStakeoutItem.setName(TextUtil.format2("%s_L%d", stakeoutItem.getName(), i + 1));
			newStakeoutItem.setMileage(stakeoutItem.getMileage());
			newStakeoutItem.setAzimuth(stakeoutItem.getAzimuth());
			newStakeoutItem.setStartNorth(stakeoutItem.getStartNorth() + fDesignLineSpace * (i + 1) * Math.sin(dStartAngle));
			newStakeoutItem.setStartEast(stakeoutItem.getStartEast() - fDesignLineSpace * (i + 1) * Math.cos(dStartAngle));
			newStakeoutItem.setStartHeight(stakeoutItem.getStartHeight());
			newStakeoutItem.setEndNorth(stakeoutItem.getEndNorth() + fDesignLineSpace * (i + 1) * Math.sin(dStartAngle));
			newStakeoutItem.setEndEast(stakeoutItem.getEndEast() - fDesignLineSpace * (i + 1) * Math.cos(dStartAngle));
			newStakeoutItem.setEndHeight(stakeoutItem.getEndHeight());
			newStakeoutItem.setInputType(stakeoutItem.getInputType());
			newStakeoutItem.setConnectPoint(false);

			add(newStakeoutItem);
		}
	}
	
	//解析线的定义文本
	public boolean parseLines(String strLines)
	{
		// Like loadFile, this parses one item per non-empty line, but it appends to the current
		// list instead of clearing it.
		byte[] byteBuffer = strLines.getBytes();

		ByteQueue	byteBufferQueue = new ByteQueue();
		byteBufferQueue.append(byteBuffer, byteBuffer.length);

		while (true)
		{
			String textLine = byteBufferQueue.readLine();
			if (textLine == null)
			{
				break;
			}

			if (textLine.isEmpty())
			{
				continue;
			}

			tagPolylineItem polylineItem = new tagPolylineItem();
			polylineItem.parseString(textLine);
			add(polylineItem);
		}

		return true;
	}
	
	protected boolean loadFile(String strFilename)
	{
		// 赋初值
		clear();

		// 打开文件
		InputStreamReader inputStreamReader = SafeBufferedReader.openReader(strFilename, "UTF-8");
		if (inputStreamReader == null)
		{
			return false;
		}
	
		SafeBufferedReader safeBufferedReader = new SafeBufferedReader(inputStreamReader);
	
		String strLine;
		while( (strLine = safeBufferedReader.readLine()) != null)
		{
			if (strLine.isEmpty())
			{
				continue;
			}
	
			tagPolylineItem polylineItem = new tagPolylineItem();
			polylineItem.parseString(strLine);
			add(polylineItem);
	    }
	
	    //关闭文件
		safeBufferedReader.close();

		// False covers both an unopenable file and a file with no non-empty lines.
		return size() > 0;
	}

	protected boolean saveFile(String strFilename)
	{
		TextFileAccess file = new TextFileAccess(strFilename + ".temp");
		if (!file.openForWrite())
		{
			return false;
		}

		// One tagPolylineItem is reused for every index and handed to getItem before its text is
		// written.
		tagPolylineItem polylineItem = new tagPolylineItem();
		for (int i = 0; i < size(); ++i)
		{
			getItem(i, polylineItem);
			file.writeStringWithCharset(TextUtil.format2("%s\r\n", polylineItem.toString()), "UTF-8");
		}
		
		file.moveTo(strFilename);

		return true;
	}

	public int findCrossingIndex(PointF ptClick)
	{
		return findCrossingIndexIn(ptClick, MapTransform.getInstance());
	}

	public int findCrossingIndexIn(PointF ptClick, MapTransform mapTransform)
	{
		// Without a map transform or view bounds, no line can be selected and -1 is returned.
		if (mapTransform == null || mapTransform.getViewBounds() == null)
		{
			return -1;
		}

		// The box size comes from the map's symbol size, so the click tolerance follows the
		// on-screen symbol size.
		float fWidth = mapTransform.getSymbolSize();
		double	selectBox[] = mapTransform.getSelectionBox(ptClick.x, ptClick.y, fWidth);

		tagPolylineItem polylineItem = new tagPolylineItem();

		for (int i = 0; i < size(); ++i)
		{
			// A fresh two-vertex CadLine is built per item so the CAD containsRect test can be
			// reused for the hit check.
			PolylineElement element = new CadLine();

			getItem(i, polylineItem);
			
			{
				Point3D pt3D = new Point3D();
				pt3D.easting = polylineItem.getStartNorth();
				pt3D.northing = polylineItem.getStartEast();
				pt3D.elevation = polylineItem.getStartHeight();
				element.addElement(pt3D);
			}
			
			{
				Point3D pt3D = new Point3D();
				pt3D.easting = polylineItem.getEndNorth();
				pt3D.northing = polylineItem.getEndEast();
				pt3D.elevation = polylineItem.getEndHeight();
				element.addElement(pt3D);
			}

			// The first match in list order wins, so overlapping lines resolve to the lowest
			// index.
			if(element.containsRect(selectBox[0], selectBox[2], selectBox[1], selectBox[3]))
			{
				return i;
			}
		}

		return -1;
	}

	/**
	 * Subclasses decide what selecting the line at this index does.
	 */
	public abstract void onLineSelected(int iIndex);

	public void onReset()
	{

	}
}
