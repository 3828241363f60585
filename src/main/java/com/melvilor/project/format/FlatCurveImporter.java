/*
 * Imports a road's horizontal alignment from a text file into the shared StakeRoadManager, and
 * lists the formats offered for this import category. importFileByFormat handles the
 * FormatType_ROAD_SOKKIA code itself by forcing metre units and calling importIntersections; it
 * passes every other code to the RoadFileManager parent. importIntersections clears existing
 * intersections, switches the manager to intersection design, and then reads the file line by line
 * through a ByteQueue that is refilled in 1024-byte chunks. Each line is either a comma-separated
 * point record or a record whose keyword prefix is IP, EP, BP, BC or ST. The start (BP) and end
 * (EP) points are held back until the whole file is read and are then placed first and last.
 */
package com.melvilor.project.format;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.ByteQueue;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextFileAccess;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.lineroadlib.DesignType;
import com.melvilor.lineroadlib.tagBrokenChainItem;
import com.melvilor.lineroadlib.tagIntersectItem;
import com.melvilor.survey.road.StakeRoadManager;

public class FlatCurveImporter extends RoadFileManager {

	/**
	 * Stays null until the first getInstance call; after that every call returns this same object.
	 */
	protected static FlatCurveImporter					instance;

	/**
	 * loadDefinitions runs only on the call that creates the instance, so definitions are loaded
	 * once per process.
	 */
	public static FlatCurveImporter getInstance() {
		if (instance == null) {
			instance = new FlatCurveImporter();
			instance.loadDefinitions();
		}

		return instance;
	}
	
	
	/**
	 * Returns true only when the manager holds at least one intersection after parsing, because
	 * bParseOK is never set to false. An empty or unreadable file therefore yields false and
	 * leaves the intersection list cleared.
	 */
	public boolean	importIntersections(String fileName)
	{
		// Clearing first makes the IP numbering below start from the count left after the clear.
		StakeRoadManager.getInstance().clearIntersect();
		StakeRoadManager.getInstance().setRoadDesignType(DesignType.DESIGN_TYPE_INTERSECT);
		
		// Every coordinate, radius, spiral length and mileage read below passes through this
		// unit's toMeters.
		UnitType				unitType = getHeightDatum();
		
		boolean bParseOK = true;
		
	    TextFileAccess file = new TextFileAccess(fileName);
	    file.open(fileName, true);
	    
		ByteQueue readBuff = new ByteQueue();
		byte[] byteBuffer = new byte[1024];
		// Primes the queue with the first chunk before the loop, because readLine only consumes
		// bytes that are already queued.
		int nNumberOfBytesRead = file.readChunk(byteBuffer);
		if (nNumberOfBytesRead > 0)
		{
			readBuff.append(byteBuffer, nNumberOfBytesRead);
		}
		
		String sLine = "";
		double	fStartStation = 0.0;
		// Comma-separated point lines are accepted only until the first IP, EP or BP line; those
		// keyword lines turn this off, while BC and ST lines leave it on.
		boolean	bMethodPI = true;
		StringSplitter	lineItemData = new StringSplitter();
		// Start and end points are kept out of the manager while lines are read, so BP can be
		// inserted at index 0 and EP appended after every IP.
		tagIntersectItem		startIntersectItem = null;
		tagIntersectItem		endIntersectItem = null;
		while (true)
		{
			// A null from readLine ends the loop; an empty string only skips the line.
			sLine = readBuff.readLine();
			
			if (null == sLine)
			{
				break;
			}
			
			// Refills after each line whenever fewer than 1024 bytes remain queued. When readChunk
			// returns 0 or less the streams are closed here, and they are closed again after the
			// loop.
			if (readBuff.size() < 1024)
			{
				nNumberOfBytesRead = file.readChunk(byteBuffer);
				if (nNumberOfBytesRead > 0)
				{
					readBuff.append(byteBuffer, nNumberOfBytesRead);
				}
				else
				{
					file.closeStreams();
				}
				
			}
				
			if (!sLine.isEmpty())
			{
				// indexOf(',') > 0 also requires that the comma is not the first character.
				// Expected order: name,north,east,radius,spiralIn,spiralOut, e.g.
				// "JD1,3000.5,500.2,800,100,100".
				if (bMethodPI && sLine.indexOf(',') > 0)
				{
				    //split and check
					lineItemData.split(sLine, ",");
					
					//坐标跟格式
					try
					{
					    // Only north and east are validated. A line whose second or third field is
					    // not numeric, such as a header row, is skipped by the continue.
					    Double.parseDouble(lineItemData.getString(1));
					    Double.parseDouble(lineItemData.getString(2));
					}
					catch (Exception e)
					{
						continue;
					}
					
					tagIntersectItem intersectItem = new tagIntersectItem();
					intersectItem.setName(lineItemData.getString(0));
					intersectItem.setNorth(unitType.toMeters(lineItemData.getDouble(1)));
					intersectItem.setEast(unitType.toMeters(lineItemData.getDouble(2)));
					intersectItem.setRadius(unitType.toMeters(lineItemData.getDouble(3)));
					intersectItem.setSpiralIn(unitType.toMeters(lineItemData.getDouble(4)));
					intersectItem.setSpiralOut(unitType.toMeters(lineItemData.getDouble(5)));
					
					StakeRoadManager.getInstance().addIntersectItem(intersectItem);
				}
				else if (0 == sLine.indexOf("IP"))
				{
				    // The text after "IP" is split on spaces and empty pieces are removed. This
				    // gives north, east, radius, spiralIn and spiralOut, e.g. "IP 3000 500 800 100
				    // 100".
				    lineItemData.split(sLine.substring(2), " ");
					lineItemData.removeEmpty();
					
					tagIntersectItem intersectItem = new tagIntersectItem();
					// Names come from the running count: with two items already added, this line
					// becomes "IP3".
					intersectItem.setName("IP"+String.valueOf(StakeRoadManager.getInstance().getIntersectCount() + 1));
					intersectItem.setNorth(unitType.toMeters(lineItemData.getDouble(0)));
					intersectItem.setEast(unitType.toMeters(lineItemData.getDouble(1)));
					intersectItem.setRadius(unitType.toMeters(lineItemData.getDouble(2)));
					intersectItem.setSpiralIn(unitType.toMeters(lineItemData.getDouble(3)));
					intersectItem.setSpiralOut(unitType.toMeters(lineItemData.getDouble(4)));
					
					StakeRoadManager.getInstance().addIntersectItem(intersectItem);
					
					bMethodPI = false;
				}
				else if (0 == sLine.indexOf("EP"))
				{
				    // An EP line carries only north and east. A later EP line replaces an earlier
				    // one.
				    lineItemData.split(sLine.substring(2), " ");
					lineItemData.removeEmpty();
					
					endIntersectItem = new tagIntersectItem();
					endIntersectItem.setName("EP");
					endIntersectItem.setNorth(unitType.toMeters(lineItemData.getDouble(0)));
					endIntersectItem.setEast(unitType.toMeters(lineItemData.getDouble(1)));
					
					bMethodPI = false;
				}
				else if (sLine.indexOf("BP") >= 0)
				{
				    // Unlike the other keywords, BP may appear anywhere in the line, and the text
				    // after its first occurrence is parsed. The tests run in order, so an IP or EP
				    // line that also contains BP stays in its earlier branch, while a BC or ST
				    // line that contains BP is taken as BP.
				    lineItemData.split(sLine.substring(sLine.indexOf("BP") + 2), " ");
					lineItemData.removeEmpty();
					
					startIntersectItem = new tagIntersectItem();
					startIntersectItem.setName("BP");
					startIntersectItem.setNorth(unitType.toMeters(lineItemData.getDouble(0)));
					startIntersectItem.setEast(unitType.toMeters(lineItemData.getDouble(1)));
					
					bMethodPI = false;
				}	
				else if (0 == sLine.indexOf("BC"))
				{
				    // A BC line gives the mileage before and after a chain break. It is added to
				    // the manager at once, in file order.
				    lineItemData.split(sLine.substring(2), " ");
					lineItemData.removeEmpty();
					
					tagBrokenChainItem brokenChainItem = new tagBrokenChainItem();
					brokenChainItem.setBeforeMileage(unitType.toMeters(lineItemData.getDouble(0)));
					brokenChainItem.setAfterMileage(unitType.toMeters(lineItemData.getDouble(1)));
					
					StakeRoadManager.getInstance().addBrokenChainItem(brokenChainItem);
				}	
				else if (0 == sLine.indexOf("ST"))
				{
				    lineItemData.split(sLine.substring(2), " ");
					lineItemData.removeEmpty();
					
					// Only the BP item uses this value, and a later ST line overwrites an earlier
					// one.
					fStartStation = unitType.toMeters(lineItemData.getDouble(0));
				}
			}
		}
		
		file.closeStreams();	
		
		//设置起点YP
		if (null != startIntersectItem)
		{
			// The start point takes the ST mileage, or 0.0 when the file has no ST line. It is
			// then inserted ahead of every IP.
			startIntersectItem.setMileage(fStartStation);
			StakeRoadManager.getInstance().addIntersectItemAt(startIntersectItem, 0);
		}
		//设置终点YP
		if (null != endIntersectItem)
		{
			// Appended after every IP line, so the end point is always last in the list.
			StakeRoadManager.getInstance().addIntersectItem(endIntersectItem);
		}			
		
		return (bParseOK && StakeRoadManager.getInstance().getIntersectCount() > 0);
	}
	
	/**
	 * setHeightDatum must run before importIntersections, because that method reads the unit
	 * through getHeightDatum. The metre setting stays on this instance after the call.
	 */
	@Override
	public boolean	importFileByFormat(int nFormatID, String fileName)
	{
		boolean	bParseOK = false;
		
		switch (FormatType.fromCode(nFormatID))
		{
		case FormatType_ROAD_SOKKIA:
			{
				setHeightDatum(UnitType.UNIT_TYPE_METER);
				bParseOK = importIntersections(fileName);
			}
			break;
		default:
			{
				bParseOK = super.importFileByFormat(nFormatID, fileName);
			}
			break;
		}
			
		return bParseOK;
	}	
	
	@Override
	public FormatCategory getFormatType() {
		return FormatCategory.FORMAT_TYPE_ROAD_FLAT_CURVE_IMPORT;
	}	
	
	/**
	 * Rebuilds fixedItems from scratch on each call, in the order they are added here. Entries
	 * that do not set hasHeader keep the FormatConfig default, and the KMZ entry reuses the KML
	 * title string.
	 */
	@Override
	public void initItems() {

		fixedItems.clear();
		
		FormatConfig formatItem = null;	

		formatItem = new FormatConfig();
		formatItem.formatId = FormatType.FormatType_CAD.getCode();
		formatItem.hasHeader = true;
		formatItem.title = AppHelper.getStringById(R.string.label_format_export_name_cad);
		formatItem.fieldIds = "";
		formatItem.separator = FormatSeparator.TYPE_NULL;
		formatItem.fileType = FileType.TYPE_DXF_DWG;
		fixedItems.add(formatItem);	
		
		formatItem = new FormatConfig();
		formatItem.formatId = FormatType.FormatType_KML.getCode();
		formatItem.title = AppHelper.getStringById(R.string.label_format_export_name_kml);
		formatItem.fieldIds = "";
		formatItem.separator = FormatSeparator.TYPE_NULL;
		formatItem.fileType = FileType.TYPE_KML;
		fixedItems.add(formatItem);	
		
		formatItem = new FormatConfig();
		formatItem.formatId = FormatType.FormatType_KMZ.getCode();
		formatItem.title = AppHelper.getStringById(R.string.label_format_export_name_kml);
		formatItem.fieldIds = "";
		formatItem.separator = FormatSeparator.TYPE_NULL;
		formatItem.fileType = FileType.TYPE_KMZ;
		fixedItems.add(formatItem);	
		
		formatItem = new FormatConfig();
		formatItem.formatId = FormatType.FormatType_ROAD_GEO.getCode();
		formatItem.title = AppHelper.getStringById(R.string.label_format_name_road);
		formatItem.fieldIds = "";
		formatItem.separator = FormatSeparator.TYPE_NULL;
		formatItem.fileType = FileType.TYPE_ROAD_GEO_;
		fixedItems.add(formatItem);	
		
		// for chinese only
		if (AppHelper.isChineseCustomLanguage())
		{
			// These two entries exist only when AppHelper reports a Chinese custom language, so
			// the list length and positions depend on that setting.
			formatItem = new FormatConfig();
			formatItem.formatId = FormatType.FormatType_ROAD_Surveyor.getCode();
			formatItem.hasHeader = true;
			// The title joins a fixed label with the localized intersection-method label, in the
			// form "label[method]".
			formatItem.title = TextUtil.format2("%s[%s]", "测量员Txt", AppHelper.getStringById(R.string.title_intersection_method));
			formatItem.fieldIds = "";
			formatItem.separator = FormatSeparator.TYPE_NULL;
			formatItem.fileType = FileType.TYPE_TXT;
			fixedItems.add(formatItem);	
			
			formatItem = new FormatConfig();
			formatItem.formatId = FormatType.FormatType_ROAD_ZQB_1.getCode();
			formatItem.hasHeader = true;
			formatItem.title = TextUtil.format2("%s[%s]", AppHelper.getStringById(R.string.label_format_name_zqb), AppHelper.getStringById(R.string.title_intersection_method));
			formatItem.fieldIds = "";
			formatItem.separator = FormatSeparator.TYPE_NULL;
			formatItem.fileType = FileType.TYPE_XLS;
			fixedItems.add(formatItem);	
		}
		
		formatItem = new FormatConfig();
		formatItem.formatId = FormatType.FormatType_ROAD_SOUTH.getCode();
		formatItem.title = AppHelper.getStringById(R.string.label_format_name_road_south);
		formatItem.fieldIds = "";
		formatItem.separator = FormatSeparator.TYPE_NULL;
		formatItem.fileType = FileType.TYPE_ROAD_SOUTH_;
		fixedItems.add(formatItem);				
		
		formatItem = new FormatConfig();
		formatItem.formatId = FormatType.FormatType_ROAD_ZHD.getCode();
		formatItem.title = AppHelper.getStringById(R.string.label_format_name_road_zhd);
		formatItem.fieldIds = "";
		formatItem.separator = FormatSeparator.TYPE_NULL;
		formatItem.fileType = FileType.TYPE_ROAD_ZHD;
		fixedItems.add(formatItem);	
		
		// This is the only entry whose code importFileByFormat in this class handles directly; all
		// others go to the parent.
		formatItem = new FormatConfig();
		formatItem.formatId = FormatType.FormatType_ROAD_SOKKIA.getCode();
		formatItem.title = AppHelper.getStringById(R.string.label_format_name_power_magnic);
		formatItem.fieldIds = "";
		formatItem.separator = FormatSeparator.TYPE_NULL;
		formatItem.fileType = FileType.TYPE_ROAD_SOKKIA;
		fixedItems.add(formatItem);				
	}
}
