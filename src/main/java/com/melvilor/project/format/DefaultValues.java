package com.melvilor.project.format;
import android.util.Log;
import com.melvilor.base.ByteQueue;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextFileAccess;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.lineroadlib.DesignType;
import com.melvilor.lineroadlib.ErrorType;
import com.melvilor.lineroadlib.tagCoordinateItem;
import com.melvilor.lineroadlib.CoordinateType;
import com.melvilor.lineroadlib.tagElementItem;
import com.melvilor.lineroadlib.ElementType;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.survey.road.StakeRoadManager;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DefaultValues extends DataFormatManager
{
	/**
	 * One shared instance, created on the first call to getInstance.
	 */
	protected static DefaultValues instance = null;

	public static DefaultValues getInstance() 
	{ 
		if (instance == null)
		{
			instance = new DefaultValues();
			// Definitions are loaded before the instance is first returned, so callers never get
			// an unloaded instance.
			instance.loadDefinitions();
		}

		return instance;
	}

	private int count = 0;

	private boolean loadElementFile(String strFilePathName)
	{
		// This result is not checked; only the final calculate at the end decides the return
		// value.
		StakeRoadManager.getInstance().calculate();

		StakeRoadManager.getInstance().setDesignType(DesignType.DESIGN_TYPE_ELEMENT);

		TextFileAccess textFileAccess = new TextFileAccess(strFilePathName);
		textFileAccess.open(strFilePathName, true);

		ByteQueue byteQueue = new ByteQueue();
		byte[] byteContent = new byte[1024];

		int nReadCount = textFileAccess.readChunk(byteContent);
		if (nReadCount > 0)
		{
			byteQueue.append(byteContent, nReadCount);
		}

		StringSplitter stringSplitter = new StringSplitter();

		// 起点行: N,E,里程,方位角(弧度)
		// 线元行: 类型(A/S/L),起点半径,终点半径,长度,偏向(R/L),...,第8项为方位角(弧度)
		while (true)
		{
			String strLine = byteQueue.readLine();
			if (strLine == null)
			{
				break;
			}

			if (strLine.length() <= 0)
			{
				continue;
			}

			// Once fewer than 1024 bytes remain queued, the next chunk is appended. A read of zero
			// or less closes the file, and later lines still come from what is already queued.
			if ( 1024 > byteQueue.getLength())
			{
				nReadCount = textFileAccess.readChunk(byteContent);
				if (nReadCount > 0)
				{
					byteQueue.append(byteContent, nReadCount);
				}
				else
				{
					textFileAccess.closeStreams();
				}
			}

			int nItemCount = stringSplitter.split(strLine, ",");
			if (nItemCount < 3)
			{
				continue;
			}

			// While the list is empty, the row is read as the start point. Every later row is read
			// as an element.
			if (0 >= StakeRoadManager.getInstance().getElementCount())
			{
				// 起点行首项须为数字，否则跳过该行
				try
				{
					// A start row whose first field is not a number, such as a header, is skipped
					// and adds nothing.
					Double.valueOf(stringSplitter.getString(0));
				}
				catch (Exception ex)
				{
					continue;
				}

				tagElementItem elementItem = new tagElementItem();

				elementItem.setType(ElementType.ELEMENT_TYPE_POINT);
				elementItem.setNorth(stringSplitter.getDouble(0));
				elementItem.setEast(stringSplitter.getDouble(1));
				elementItem.setMileage(stringSplitter.getDouble(2));
				// The file holds radians and the item stores degrees. For example, 1.5707963
				// becomes 90.0.
				elementItem.setAzimuth(stringSplitter.getDouble(3) * 180.0 / Math.PI);

				StakeRoadManager.getInstance().addElement(elementItem);
			}
			else
			{
				// Element rows need at least four fields: type, start radius, end radius and
				// length.
				if (nItemCount < 4)
				{
					continue;
				}

				tagElementItem elementItem;
				String strType = stringSplitter.getString(0);
				if (strType.equals("A"))
				{
					elementItem = new tagElementItem();
					elementItem.setType(ElementType.ELEMENT_TYPE_CIRCLE);
				}
				else if (strType.equals("S"))
				{
					elementItem = new tagElementItem();
					elementItem.setType(ElementType.ELEMENT_TYPE_EASE);
				}
				else if (strType.equals("L"))
				{
					elementItem = new tagElementItem();
					elementItem.setType(ElementType.ELEMENT_TYPE_LINE);
				}
				else
				{
				    continue;
                }

				elementItem.setStartRadius(stringSplitter.getDouble(1));
				elementItem.setEndRadius(stringSplitter.getDouble(2));
				elementItem.setLength(stringSplitter.getDouble(3));
				// Any fifth field other than "R" counts as a left turn.
				if (stringSplitter.getString(4).equals("R"))
				{
					elementItem.setDirectionR(true);
				}
				else
				{
					elementItem.setDirectionR(false);
				}
				// The azimuth in the eighth field is optional. Shorter rows leave the new item's
				// azimuth unset here.
				if (nItemCount >= 8)
				{
					elementItem.setAzimuth(stringSplitter.getDouble(7) * 180.0 / Math.PI);
				}

				// 直缓,缓直直线长度为负数,则方位角取上一要素的方位角
				tagElementItem elementItemPrevious = new tagElementItem();
				// The last element always exists here, because this branch runs only when the
				// count is positive. If it is a line with negative length, its azimuth replaces
				// the one from the eighth field.
				StakeRoadManager.getInstance().getElement(StakeRoadManager.getInstance().getElementCount() - 1, elementItemPrevious);
				if (elementItemPrevious.getType() == ElementType.ELEMENT_TYPE_LINE)
				{
					if (elementItemPrevious.getLength() < 0.0)
					{
						elementItem.setAzimuth(elementItemPrevious.getAzimuth());
					}
				}

				StakeRoadManager.getInstance().addElement(elementItem);
			}

		}

		textFileAccess.closeStreams();

		return (StakeRoadManager.getInstance().calculate() == ErrorType.SUCCEED);
	}


	/**
	 * 解析类似 K2+345.678 格式的里程字符串
	 * @param chainageStr 里程字符串
	 * @return 里程值（米）
	 */
	private double parseChainage(String chainageStr) {
		if (chainageStr == null || chainageStr.isEmpty()) {
			return 0.0;
		}

		// A minus sign anywhere makes the result negative. For example, "K1+200" gives 1200.0 and
		// "-K0+050" gives -50.0.
		double direction = 1.0;
		if (chainageStr.contains("-")) {
			direction = -1.0;
		}

		// 移除 ZK、K、+、- 及空格，转换为纯数字
		String cleaned = chainageStr.trim()
				.replace("ZK", "")
				.replace("K", "")
				.replace("+", "")
				.replace("-", "")
				.replace(" ", "");

		try {
			// A NumberFormatException yields 0.0, the same as empty input.
			return com.melvilor.base.NumberParser.parseDouble(cleaned) * direction;
		} catch (NumberFormatException e) {
			return 0.0;
		}
	}

	/** 导入KML格式线路，经纬度转换为北东坐标 */
	private boolean parseKmlDocument(Document document)
	{
		try
		{
			// 获取所有Placemark标签
			NodeList placemarks = document.getDocumentElement().getElementsByTagName("Placemark");

			// At most one Placemark's track is imported. The loop stops after the first one with
			// coordinates, or at the first one without a LineString.
			for (int index = 0; index < placemarks.getLength(); index++)
			{
				Element placemark = (Element) placemarks.item(index);
				String    designName = "";

				NodeList  nameList = placemark.getElementsByTagName("name");
				if (nameList.getLength() >= 1)
				{
					designName = nameList.item(0).getTextContent().trim();
				}

				// The name is set for every Placemark visited, so the last one visited keeps its
				// name, even if it is empty.
				StakeRoadManager.getInstance().setName(designName);

				NodeList lineStringList = placemark.getElementsByTagName("LineString");
				if (lineStringList.getLength() < 1)
				{
					break;
				}

				NodeList lineList = ((Element)lineStringList.item(0)).getElementsByTagName("coordinates");
				if (lineList.getLength() < 1)
				{
					// A LineString without coordinates does not end the loop; the next Placemark
					// is tried.
					continue;
				}

				// Line breaks become spaces so tuples split on spaces. removeEmpty drops the gaps
				// left by repeated whitespace.
				String        strLineContent = lineList.item(0).getTextContent().trim().replace('\n', ' ').replace('\r', ' ');

				StringSplitter stringSplitter = new StringSplitter();
				stringSplitter.split(strLineContent, " ");
				stringSplitter.removeEmpty();

				StringSplitter stringSplitter2 = new StringSplitter();
				tagBLHCoord blhCoord = new tagBLHCoord();

				for (int i = 0; i < stringSplitter.getCount(); i++)
				{
					// KML坐标顺序为 经度,纬度,高程
					stringSplitter2.split(stringSplitter.getString(i), ",");
					// The latitude is the second field of each tuple, and the longitude is the
					// first.
					blhCoord.setLatitude(stringSplitter2.getDouble(1));
					blhCoord.setLongitude(stringSplitter2.getDouble(0));
					blhCoord.setHeight(stringSplitter2.getDouble(2));

					// Conversion uses the current coordinate system, so the same file gives
					// different north and east values under another system.
					tagNEhCoord coord = CoordSystemManager2.getInstance().blhToNEh(blhCoord.getLatitude(), blhCoord.getLongitude(), blhCoord.getHeight());

					tagCoordinateItem coordinateItem = new tagCoordinateItem();
					// The type depends on the manager's whole coordinate list. Only the first
					// coordinate in an empty list becomes a point; when coordinates already exist,
					// every new one is a line vertex.
					if (0 == StakeRoadManager.getInstance().getCoordinateCount())
					{
						coordinateItem.setType(CoordinateType.COORDINATE_TYPE_POINT);
					}
					else
					{
						coordinateItem.setType(CoordinateType.COORDINATE_TYPE_LINE);
					}
					coordinateItem.setNorth(coord.getNorth());
					coordinateItem.setEast(coord.getEast());

					StakeRoadManager.getInstance().addCoordinate(coordinateItem);
				}
				
				break;
			}
		}
		catch (Exception ex)
		{
		}

		// Any exception ends parsing silently. Coordinates already added stay, and the result
		// still comes from calculate.
		return (StakeRoadManager.getInstance().calculate() == ErrorType.SUCCEED);
	}

	/** 根据表头单元格文字判断曲线要素表的格式类型，无法识别时返回-1 */
	private int detectZqbTableType(ExcelFileReader.SheetReader table) {
		int nType = -1;
		
		// Each layout is known by fixed header cells. Branches are tried in order, so the first
		// match wins. indexOf matches substrings, so "半径" also matches longer headers that contain
		// it. Line breaks are removed only where a header may wrap inside its cell.
		if (table.getCellString(2, 3).replace("\n", "").indexOf("交点序号") >= 0
				&& table.getCellString(2, 4).indexOf("交点坐标") >= 0
				&& table.getCellString(2, 6).replace("\n", "").indexOf("交点桩号") >= 0

				&& table.getCellString(3, 9).indexOf("半径R") >= 0
				&& table.getCellString(3, 10).indexOf("第一缓和曲线参数A1") >= 0
				&& table.getCellString(3, 11).indexOf("第一缓和曲线长度Ls1") >= 0
				&& table.getCellString(3, 12).indexOf("第二缓和曲线参数A2") >= 0
				&& table.getCellString(3, 13).indexOf("第二缓和曲线长度Ls2") >= 0
						
				&& table.getCellString(3, 23).indexOf("直线长度") >= 0) {
			nType = 0;
		} else if (table.getCellString(2, 0).replace("\n", "").indexOf("交点序号") >= 0
				&& table.getCellString(2, 1).indexOf("交点坐标") >= 0
				&& table.getCellString(2, 3).replace("\n", "").indexOf("交点桩号") >= 0

				&& table.getCellString(3, 6).indexOf("半径R") >= 0
				&& table.getCellString(3, 7).indexOf("第一缓和曲线参数A1") >= 0
				&& table.getCellString(3, 8).indexOf("第一缓和段长Ls1") >= 0
				&& table.getCellString(3, 9).indexOf("第二缓和曲线参数A2") >= 0
				&& table.getCellString(3, 10).indexOf("第二缓和段长Ls2") >= 0
				
				&& table.getCellString(3, 20).indexOf("直线长度") >= 0) {
			nType = 1;
		} else if ((table.getCellString(2, 0).replace("\n", "").indexOf("交点号") >= 0
				&& table.getCellString(2, 1).indexOf("交点坐标") >= 0
				&& table.getCellString(2, 3).replace("\n", "").indexOf("交点桩号") >= 0
				
				&& table.getCellString(3, 5).indexOf("半径") >= 0
				&& table.getCellString(3, 6).indexOf("缓和曲") >= 0
				&& table.getCellString(4, 6).indexOf("线长度") >= 0
				&& table.getCellString(3, 7).indexOf("缓和曲") >= 0
				&& table.getCellString(4, 7).indexOf("线参数") >= 0
				&& table.getCellString(3, 17).indexOf("直线段") >= 0
				&& table.getCellString(4, 17).indexOf("长") >= 0)
				||
			(table.getCellString(2, 0).replace("\n", "").indexOf("交点号") >= 0
					&& table.getCellString(2, 1).indexOf("交点坐标") >= 0
					&& table.getCellString(2, 3).replace("\n", "").indexOf("交点桩号") >= 0
					&& table.getCellString(3, 5).indexOf("半径") >= 0
					&& table.getCellString(3, 6).replace("\n", "").indexOf("缓和曲线长度") >= 0
					&& table.getCellString(3, 7).replace("\n", "").indexOf("缓和曲线参数") >= 0
					&& table.getCellString(3, 17).replace("\n", "").indexOf("直线段长") >= 0)
				||
			(table.getCellString(0, 0).indexOf("交点号") >= 0
					&& table.getCellString(0, 1).indexOf("交点坐标") >= 0
					&& table.getCellString(0, 3).indexOf("交点桩号") >= 0
					&& table.getCellString(1, 5).indexOf("半径") >= 0
					&& table.getCellString(1, 6).indexOf("缓和曲线长度") >= 0
					&& table.getCellString(1, 7).indexOf("缓和曲线参数") >= 0
					&& table.getCellString(1, 17).indexOf("直线段长") >= 0)) {
			nType = 2;
		} else if (table.getCellString(2, 0).replace("\n", "").indexOf("交点号JD") >= 0
				&& table.getCellString(2, 1).replace("\n", "").indexOf("交点桩号") >= 0
				&& table.getCellString(2, 2).indexOf("交点坐标") >= 0
				&& table.getCellString(3, 6).indexOf("半径") >= 0
				&& table.getCellString(3, 7).replace("\n", "").indexOf("缓和曲线参数") >= 0
				&& table.getCellString(3, 8).replace("\n", "").indexOf("缓和曲线长度") >= 0
				&& table.getCellString(3, 21).indexOf("直线长度") >= 0){
			nType = 3;
		} else if (table.getCellString(2, 3).replace("\n", "").indexOf("交点序号") >= 0
				&& table.getCellString(2, 4).indexOf("交点坐标") >= 0
				&& table.getCellString(2, 6).replace("\n", "").indexOf("交点桩号") >= 0
				&& table.getCellString(3, 8).indexOf("第一缓和曲线A1/Ls1") >= 0
				&& table.getCellString(3, 9).indexOf("第一园曲线R1/La1") >= 0
				&& table.getCellString(3, 10).indexOf("第二缓和曲线A2/Ls2") >= 0
				&& table.getCellString(3, 11).indexOf("第二园曲线R2/La2") >= 0
				&& table.getCellString(3, 12).indexOf("第三缓和曲线A3/Ls3") >= 0
				&& table.getCellString(3, 22).indexOf("直线长度") >= 0){
			nType = 4;
		} else if (table.getCellString(3, 1).indexOf("交点桩号") >= 0
				&& table.getCellString(6, 1).indexOf("交点坐标") >= 0
				&& table.getCellString(3, 5).indexOf("曲线间") >= 0
				&& table.getCellString(5, 5).indexOf("直线长") >= 0
				&& table.getCellString(4, 8).indexOf("半径") >= 0
				&& table.getCellString(4, 9).indexOf("缓和参数") >= 0
				&& table.getCellString(4, 10).indexOf("曲线长度") >= 0){
			nType = 5;
		} else if (table.getCellString(3, 0).indexOf("交点号") >= 0
				&& table.getCellString(3, 1).indexOf("交点坐标") >= 0
				&& table.getCellString(3, 3).indexOf("交点桩号") >= 0
				&& table.getCellString(4, 5).indexOf("半径") >= 0
				&& table.getCellString(4, 6).replace("\n", "").indexOf("缓和曲线长度") >= 0
				&& table.getCellString(4, 7).replace("\n", "").indexOf("缓和曲线参数") >= 0
				&& table.getCellString(4, 17).replace("\n", "").indexOf("直线段长(m)") >= 0){
			nType = 6;
		} else if (table.getCellString(2, 0).indexOf("交点编号") >= 0
				&& table.getCellString(2, 1).indexOf("桩号") >= 0
				&& table.getCellString(2, 2).indexOf("交点坐标") >= 0
				&& table.getCellString(3, 5).indexOf("圆曲线半径") >= 0 
				&& table.getCellString(3, 6).replace("\n", "").indexOf("第一缓和曲线长度") >= 0
				&& table.getCellString(3, 7).replace("\n", "").indexOf("第二缓和曲线长度") >= 0
				&& table.getCellString(2, 19).indexOf("直线长度(m)") >= 0){
			nType = 7;
		} else if (table.getCellString(3, 0).indexOf("名称") >= 0
				&& table.getCellString(3, 1).replace("\n", "").indexOf("桩号坐标X坐标Y") >= 0
				&& table.getCellString(2, 3).indexOf("曲线要素") >= 0
				&& table.getCellString(3, 4).replace("\n", "").indexOf("R1RyR2") >= 0
				&& table.getCellString(3, 5).replace("\n", "").indexOf("Ls1LyLs2") >= 0
				&& table.getCellString(3, 12).replace("\n", "").indexOf("直线段长方位角") >= 0){
			nType = 8;
		} else if (table.getCellString(0, 1).indexOf("交点名") >= 0
				&& table.getCellString(0, 2).indexOf("坐标X") >= 0
				&& table.getCellString(0, 3).indexOf("坐标Y") >= 0
				&& table.getCellString(0, 4).indexOf("第一缓曲长") >= 0
				&& table.getCellString(0, 5).indexOf("半径") >= 0
				&& table.getCellString(0, 6).indexOf("第二缓曲长") >= 0){
			nType = 9;
		} else if (table.getCellString(0, 0).indexOf("交点名") >= 0
				&& table.getCellString(0, 1).indexOf("北坐标") >= 0
				&& table.getCellString(0, 2).indexOf("东坐标") >= 0
				&& table.getCellString(0, 3).indexOf("第一缓曲长") >= 0
				&& table.getCellString(0, 4).indexOf("第一缓曲参数") >= 0
				&& table.getCellString(0, 5).indexOf("半径") >= 0
				&& table.getCellString(0, 6).indexOf("第二缓曲长") >= 0 
				&& table.getCellString(0, 7).indexOf("第二缓曲参数") >= 0){
			nType = 10;
		} else if (table.getCellString(0, 0).indexOf("交点名") >= 0
				&& table.getCellString(0, 1).indexOf("北坐标") >= 0
				&& table.getCellString(0, 2).indexOf("东坐标") >= 0
				&& table.getCellString(0, 3).indexOf("半径") >= 0
				&& table.getCellString(0, 4).indexOf("第一缓曲长") >= 0
				&& table.getCellString(0, 5).indexOf("第二缓曲长") >= 0
				&& table.getCellString(0, 6).indexOf("第一缓曲参数") >= 0
				&& table.getCellString(0, 7).indexOf("第二缓曲参数") >= 0){
			nType = 11;
		} else if (table.getCellString(0, 1).replace(" ", "").indexOf("点名") >= 0
				&& table.getCellString(0, 2).replace(" ", "").indexOf("桩号(m)") >= 0
				&& table.getCellString(0, 3).indexOf("坐标X(N)(m)") >= 0
				&& table.getCellString(0, 4).indexOf("坐标Y(E)(m)") >= 0
				&& table.getCellString(0, 7).replace(" ", "").indexOf("线型") >= 0
				&& table.getCellString(0, 8).indexOf("曲线长(m)") >= 0
				&& table.getCellString(0, 9).replace(" ", "").indexOf("半径(m)") >= 0){
			nType = 81;
		} else if (table.getCellString(0, 0).replace(" ", "").indexOf("点名") >= 0
				&& table.getCellString(0, 1).replace(" ", "").indexOf("桩号(m)") >= 0
				&& table.getCellString(0, 2).indexOf("坐标X(m)") >= 0
				&& table.getCellString(0, 3).indexOf("坐标Y(m)") >= 0
				&& table.getCellString(0, 6).replace(" ", "").indexOf("线型") >= 0
				&& table.getCellString(0, 7).indexOf("曲线长(m)") >= 0
				&& table.getCellString(0, 8).replace(" ", "").indexOf("半径(m)") >= 0
				|| table.getCellString(1, 0).replace(" ", "").indexOf("点名") >= 0
				&& table.getCellString(1, 1).replace(" ", "").indexOf("桩号(m)") >= 0
				&& table.getCellString(1, 2).indexOf("坐标X(m)") >= 0
				&& table.getCellString(1, 3).indexOf("坐标Y(m)") >= 0
				&& table.getCellString(1, 6).replace(" ", "").indexOf("线型") >= 0
				&& table.getCellString(1, 7).indexOf("曲线长(m)") >= 0
				&& table.getCellString(1, 8).replace(" ", "").indexOf("半径(m)") >= 0){
			nType = 82;
		} else if (table.getCellString(2, 1).indexOf("变坡点桩号") >= 0
				&& table.getCellString(2, 2).replace("\n", "").indexOf("变坡点高程（m）") >= 0
				&& table.getCellString(3, 3).indexOf("凸半径") >= 0
				&& table.getCellString(3, 4).indexOf("凹半径") >= 0){
			// 纵断面变坡点表
			nType = 107;
		} else {
			nType = -1;
		}
		
		Log.d("ReadExcel", "getZqbTableType: " + nType);
		return nType;
	}
	

}
