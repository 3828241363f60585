package com.melvilor.project.format;

import com.melvilor.base.BinaryFileReader;
import com.melvilor.base.ConvertUtil;
import com.melvilor.base.LengthUnit;
import com.melvilor.base.LineBuffer;
import com.melvilor.base.LineParser;
import com.melvilor.lineroadlib.DesignType;
import com.melvilor.lineroadlib.ErrorType;
import com.melvilor.lineroadlib.tagCoordinateItem;
import com.melvilor.lineroadlib.tagElementItem;
import com.melvilor.lineroadlib.tagIntersectItem;
import com.melvilor.survey.road.RoadDesignManager;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Builds road designs in the RoadDesignManager singleton from text, KML or KMZ files or from
 * parsed rows. Each import clears the manager first, so a failed import leaves it holding whatever
 * was added before the failure.
 */
public class DefaultValues extends DataFormat
{	
	private int count = 0;
	
	//曲线点记录
    private class CoordinateRow
    {
    	public CoordinateRow()
        {
		    mileage = "";
		    north = "";
		    east = "";
		    lineType = "";
		    radius = "";
        }

        public String mileage;
        public String north;
        public String east;
        public String lineType;
        public String radius;
    }
	
	private class ElementRecord
    {
    	public ElementRecord()
        {
		    name = "";
		    mileage = "";
		    coordinateValid = false;
		    north = "";
		    east = "";
		    end = "";
		    azimuth = "";
		    radius = "";
		    endLabelA = "";
		    category = "";
		    clockwise = false;
		    lineLength = "";
		    lineType = "";
        }
        public String name;
        public String mileage;
        public boolean coordinateValid;
        public String north;
        public String east;
        public String end;
        public String azimuth;
        public String radius;
        public String endLabelA;
        public String category;
        public boolean clockwise;
        public String lineLength;
        public String lineType;
    }
	
	
	//导入点元素和线元素数据
	private boolean importPointLineElements(String filename)
	{
		//清除所有道路文件
		RoadDesignManager.getInstance().clear();
		
		RoadDesignManager.getInstance().setDesignType(DesignType.DESIGN_TYPE_ELEMENT);
		
		BinaryFileReader readFile = new BinaryFileReader(filename);
		readFile.open(filename, true);
		
		byte[] byFileContent = new byte[1024];
		LineBuffer readBuffer = new LineBuffer();
		int fileLength = readFile.read(byFileContent);
		if (fileLength > 0)
		{
			readBuffer.append(byFileContent, fileLength);
		}

		String text;
		LineParser lineParseClass = new LineParser();
		while ((text = readBuffer.readLine()) != null)
		{
			if (text.length() <= 0)
			{
				continue;
			}
			
			// The buffer is topped up one chunk per non-empty line while fewer than 1024 bytes
			// remain; the reader is closed once a read returns no data.
			if (readBuffer.getLength() < 1024)
			{
				int length = readFile.read(byFileContent);
				if (length > 0)
				{
					readBuffer.append(byFileContent, length);
				}
				else
				{
					readFile.close();
				}
			}
			
			if (lineParseClass.split(text, ":") < 2)
			{
				continue;
			}
			
			String itemType = lineParseClass.getString(0).trim();
			// Re-splitting the text after the first colon on commas replaces the colon fields, so
			// every index below refers to a comma field of that part.
			int item_count = lineParseClass.split(lineParseClass.getString(1), ",");

			if (itemType.compareTo("ROADNAME") == 0)
			{
			}
			else if (itemType.compareTo("MILEAGE") == 0)
			{
				// The start mileage is the first comma field after the colon.
				RoadDesignManager.getInstance().setStartMileage(lineParseClass.getDouble(0));
			}
			else if (itemType.compareTo("POINTELEMENT") == 0)
			{
				// At least 7 fields are required. North, east, mileage, length and azimuth come
				// from fields 1, 2, 4, 5 and 6, and fields 0 and 3 are ignored.
				if (item_count < 7)
				{
					continue;
				}
				
				tagElementItem elementItem = new tagElementItem();
				elementItem.setElementType(com.melvilor.lineroadlib.ElementType.ELEMENT_TYPE_POINT);
				
				elementItem.setNorth(lineParseClass.getDouble(1));
				elementItem.setEast(lineParseClass.getDouble(2));
				
				elementItem.setMileage(lineParseClass.getDouble(4));
				
				elementItem.setLength(lineParseClass.getDouble(5));
				elementItem.setAzimuth(lineParseClass.getDouble(6));

				RoadDesignManager.getInstance().addElementItem(elementItem);
			}
			else if (itemType.compareTo("LINEELEMENT") == 0)
			{
				if (item_count < 5)
				{
					continue;
				}
				
				tagElementItem elementItem = new tagElementItem();
				// Field 0 is the numeric element type code. Field 1 is read as the right-turn
				// flag.
				elementItem.setElementType(com.melvilor.lineroadlib.ElementType.fromValue(lineParseClass.getInt(0)));
				
				elementItem.setRightTurn(lineParseClass.getBoolean(1));
				elementItem.setStartRadius(lineParseClass.getDouble(2));
				elementItem.setEndRadius(lineParseClass.getDouble(3));
				
				elementItem.setLength(lineParseClass.getDouble(4));
				elementItem.setAzimuth(lineParseClass.getDouble(5));

				RoadDesignManager.getInstance().addElementItem(elementItem);
			}
		}

		readFile.close();
		
		// Returns true only when the recalculation of the whole design succeeds.
		if ( RoadDesignManager.getInstance().calculate() != ErrorType.SUCCEED )
		{
			return false;
		}
		
		return true;
	}
	
	//导入线元文件
	private boolean importElementFile(String filename)
	{
		//清除所有道路文件
		RoadDesignManager.getInstance().clear();
		
		RoadDesignManager.getInstance().setDesignType(DesignType.DESIGN_TYPE_ELEMENT);
		
		BinaryFileReader readFile = new BinaryFileReader(filename);
		readFile.open(filename, true);
		
		byte[] byFileContent = new byte[1024];
		LineBuffer readBuffer = new LineBuffer();
		int fileLength = readFile.read(byFileContent);
		if (fileLength > 0)
		{
			readBuffer.append(byFileContent, fileLength);
		}

		String text;
		LineParser lineParseClass = new LineParser();
		while ((text = readBuffer.readLine()) != null)
		{
			if (text.isEmpty())
			{
				continue;
			}
			
			if (readBuffer.getLength() < 1024)
			{
				int length = readFile.read(byFileContent);
				if (length > 0)
				{
					readBuffer.append(byFileContent, length);
				}
				else
				{
					readFile.close();
				}
			}
			
			if (lineParseClass.split(text, ":") < 2)
			{
				continue;
			}
			
			String itemType = lineParseClass.getString(0).trim();
			int item_count = lineParseClass.split(lineParseClass.getString(1), ",");

			if (itemType.compareTo("ROADNAME") == 0)
			{
			}
			else if (itemType.compareTo("MILEAGE") == 0)
			{
				RoadDesignManager.getInstance().setStartMileage(lineParseClass.getDouble(0));
			}
			else if (itemType.compareTo("ELEMENT") == 0)
			{
				// At least 9 fields are required. Field 0 is the type code, which selects which of
				// the remaining fields are read.
				if (item_count < 9)
				{
					continue;
				}
				
				tagElementItem elementItem = new tagElementItem();

				int element_type = lineParseClass.getInt(0);
				switch (element_type)
				{
					case 1:		// 固定点
						elementItem.setElementType(com.melvilor.lineroadlib.ElementType.ELEMENT_TYPE_POINT);
						
						elementItem.setNorth(lineParseClass.getDouble(2));
						elementItem.setEast(lineParseClass.getDouble(3));
						break;
					case 2:		// 直线
						elementItem.setElementType(com.melvilor.lineroadlib.ElementType.ELEMENT_TYPE_LINE);

						elementItem.setLength(lineParseClass.getDouble(7));
						elementItem.setAzimuth(lineParseClass.getDouble(6));
						break;
					case 3:		// 圆曲线
						elementItem.setElementType(com.melvilor.lineroadlib.ElementType.ELEMENT_TYPE_CIRCLE);

						elementItem.setLength(lineParseClass.getDouble(7));
						
						double dRadius = lineParseClass.getDouble(8);
						elementItem.setStartRadius(Math.abs(dRadius));
						// The sign of the radius gives the turn direction: -500 gives radius 500
						// and a left turn, while 500 or 0 gives a right turn.
						if (dRadius < 0)
						{
							elementItem.setRightTurn(false);
						}
						else
						{
							elementItem.setRightTurn(true);
						}
						break;
					case 4:		// 缓和曲线
						elementItem.setElementType(com.melvilor.lineroadlib.ElementType.ELEMENT_TYPE_EASE);
						
						elementItem.setLength(lineParseClass.getDouble(7));

						// For an ease element only the length is taken from the row, and both
						// radii are set to 0.
						elementItem.setStartRadius(0);
						elementItem.setEndRadius(0);
						break;
					// Any other type code still adds an element that carries only its default
					// values.
					default:
						break;
				}

				RoadDesignManager.getInstance().addElementItem(elementItem);
			}
		}

		readFile.close();
		
		if ( RoadDesignManager.getInstance().calculate() != ErrorType.SUCCEED )
		{
			return false;
		}
		
		return true;
	}

	//导入交点文件
	private boolean importIntersectFile(String filename)
	{
		//清除所有道路文件
		RoadDesignManager.getInstance().clear();
		
		RoadDesignManager.getInstance().setDesignType(DesignType.DESIGN_TYPE_INTERSECT);
		
		BinaryFileReader readFile = new BinaryFileReader(filename);
		readFile.open(filename, true);
		
		byte[] byFileContent = new byte[1024];
		LineBuffer readBuffer = new LineBuffer();
		int fileLength = readFile.read(byFileContent);
		if (fileLength > 0)
		{
			readBuffer.append(byFileContent, fileLength);
		}

		String text;
		LineParser lineParseClass = new LineParser();
		while ((text = readBuffer.readLine()) != null)
		{
			if (text.isEmpty())
			{
				continue;
			}
			
			if (readBuffer.getLength() < 1024)
			{
				int length = readFile.read(byFileContent);
				if (length > 0)
				{
					readBuffer.append(byFileContent, length);
				}
				else
				{
					readFile.close();
				}
			}
			
			if (lineParseClass.split(text, ":") < 2)
			{
				continue;
			}
			
			String itemType = lineParseClass.getString(0).trim();
			int item_count = lineParseClass.split(lineParseClass.getString(1), ",");

			if (itemType.compareTo("ROADNAME") == 0)
			{
			}
			else if (itemType.compareTo("CROSSPT") == 0)
			{
				// At least 9 fields are required. Fields 3 and 4 are not read.
				if (item_count < 9)
				{
					continue;
				}
				
				tagIntersectItem intersectItem = new tagIntersectItem();

				intersectItem.setName(lineParseClass.getString(0));
				
				intersectItem.setNorth(lineParseClass.getDouble(1));
				intersectItem.setEast(lineParseClass.getDouble(2));

				intersectItem.setFirstEaseLength(lineParseClass.getDouble(5));
				intersectItem.setRadius(lineParseClass.getDouble(6));

				intersectItem.setSecondEaseLength(lineParseClass.getDouble(7));
				intersectItem.setMileage(lineParseClass.getDouble(8));

				RoadDesignManager.getInstance().addIntersectItem(intersectItem);
			}
		}

		readFile.close();
		
		ErrorType errorType = RoadDesignManager.getInstance().calculate();
		// A length-invalid result is still accepted as a successful import. Any other error
		// rejects it.
		if ( (errorType != ErrorType.SUCCEED) && (errorType != ErrorType.ERROR_TYPE_LENGTH_INVALID) )
		{
			return false;
		}
		
		return true;
	}

	//导入KML坐标点文件
	private boolean importXmlCoordinates(String filename)
	{
		//清除所有道路文件
		RoadDesignManager.getInstance().clear();
		
		RoadDesignManager.getInstance().setDesignType(DesignType.DESIGN_TYPE_COORDINATE);
		
		DocumentBuilderFactory domfac = DocumentBuilderFactory.newInstance();
		try
		{
			//禁止DOCTYPE声明,防止外部实体注入
			domfac.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		}
		catch (ParserConfigurationException e)
		{
			//解析器不支持该特性时使用默认设置
		}
		DocumentBuilder dombuilder;
		try
		{
			dombuilder = domfac.newDocumentBuilder();
		}
		catch (Exception e)
		{
			return false;
		}

		Document doc;
		File myxml = new File(filename);

		try
		{
			myxml.createNewFile();

			doc = dombuilder.parse(myxml);
			
		}
		catch (SAXException e1)
		{
			e1.printStackTrace();
			return false;
		}
		catch (IOException e1)
		{
			e1.printStackTrace();
			return false;
		}
		
		return parseKmlDocument(doc );
	}
	
	//导入KMZ坐标点文件
	private boolean importKmzCoordinates(String filename)
	{
		//清除所有道路文件
		RoadDesignManager.getInstance().clear();
		
		RoadDesignManager.getInstance().setDesignType(DesignType.DESIGN_TYPE_COORDINATE);
		
		DocumentBuilderFactory domfac = DocumentBuilderFactory.newInstance();
		try
		{
			//禁止DOCTYPE声明,防止外部实体注入
			domfac.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		}
		catch (ParserConfigurationException e)
		{
			//解析器不支持该特性时使用默认设置
		}
		DocumentBuilder dombuilder;
		try
		{
			dombuilder = domfac.newDocumentBuilder();
		}
		catch (Exception e)
		{
			return false;
		}

		Document doc = null;

		try
		{
			ZipFile zipFile = new ZipFile(filename);
			ZipEntry entry = zipFile.getEntry("doc.kml");
			// doc.kml is preferred. If it is absent, the first entry in the archive is parsed
			// instead.
			if (null == entry)
			{
				//没有doc.kml时取压缩包中的第一个文件
				Enumeration<? extends ZipEntry> entries = zipFile.entries();
				while (entries.hasMoreElements())
				{
					entry = entries.nextElement();
					break;
				}
			}

			doc = dombuilder.parse(zipFile.getInputStream(entry));
		}
		catch (SAXException e1)
		{
			e1.printStackTrace();
			return false;
		}
		catch (IOException e1)
		{
			e1.printStackTrace();
			return false;
		}
		
		return parseKmlDocument(doc );
	}
	
	
	//添加曲线点至项目
	private boolean addCoordinateItems(ArrayList<CoordinateRow> coordinateRowsGroup)
	{
		// Unlike the import methods, this does not call clear() first.
		RoadDesignManager.getInstance().setDesignType(DesignType.DESIGN_TYPE_COORDINATE);
		
		LengthUnit unitCoordinate = getLengthUnit();
		
		tagCoordinateItem coordinateItem = null;
		for (int i = 0; i < coordinateRowsGroup.size(); i++)
		{
			CoordinateRow coordinateRow = coordinateRowsGroup.get(i);
			
			coordinateItem = new tagCoordinateItem();
			coordinateItem.setMileage(parseChainage(coordinateRow.mileage));
			coordinateItem.setNorth(unitCoordinate.toMetre(ConvertUtil.toDouble(coordinateRow.north)));
			coordinateItem.setEast(unitCoordinate.toMetre(ConvertUtil.toDouble(coordinateRow.east)));
			
			// In mode 0 every row becomes a plain point, whatever its line type. Otherwise an
			// empty value or the first literal gives a line, and any other value gives a circle.
			if (RoadDesignManager.getInstance().getCoordinateMode() == 0)
			{
				coordinateItem.setCoordinateType(com.melvilor.lineroadlib.CoordinateType.COORDINATE_TYPE_POINT);
			}
			else if (!coordinateRow.lineType.equals("\u76f4\u7ebf") && !coordinateRow.lineType.isEmpty())
			{
				coordinateItem.setCoordinateType(com.melvilor.lineroadlib.CoordinateType.COORDINATE_TYPE_CIRCLE);
				// The turn direction is set only for these two literals. Any other circle keeps
				// the item's default direction.
				if (coordinateRow.lineType.equals("\u53f3\u8f6c\u5706"))
				{
					coordinateItem.setRightTurn(true);
				}
				else if (coordinateRow.lineType.equals("\u5de6\u8f6c\u5706"))
				{
					coordinateItem.setRightTurn(false);
				}
			}
			else
			{
				coordinateItem.setCoordinateType(com.melvilor.lineroadlib.CoordinateType.COORDINATE_TYPE_LINE);
			}
			
			// The radius is converted and stored for every coordinate type, including lines and
			// points.
			coordinateItem.setRadius(unitCoordinate.toMetre(ConvertUtil.toDouble(coordinateRow.radius)));
			
			RoadDesignManager.getInstance().addCoordinateItem(coordinateItem);
		}
	
		ErrorType errorType = RoadDesignManager.getInstance().calculate();
		if ( (errorType != ErrorType.SUCCEED) && (errorType != ErrorType.ERROR_TYPE_LENGTH_INVALID) )
		{
			return false;
		}
		
		return true;
	}
		
	//添加交点至项目
	private boolean addIntersectItems(ArrayList<ElementRecord> elementRecordGroup, boolean bClockWise)
	{
		RoadDesignManager.getInstance().setDesignType(DesignType.DESIGN_TYPE_INTERSECT);
		
		LengthUnit unitCoordinate = getLengthUnit();
		
		tagIntersectItem intersectItem = null;

		// Items are gathered first and then added in their original order.
		ArrayList<tagIntersectItem> intersectItemGroup = new ArrayList<tagIntersectItem>();
		//无坐标记录中的值保留给下一个有坐标的交点
		double dCircleRadius = 0.0;
		for (int i = 0; i < elementRecordGroup.size(); i++)
		{
			ElementRecord elementRecord = elementRecordGroup.get(i);
			if (!elementRecord.coordinateValid)
			{
				if (elementRecord.clockwise)
				{
					// A record without coordinates only carries its lineLength forward as the
					// start radius of the next record that has coordinates, and only when its
					// clockwise flag is set. For example, an uncoordinated clockwise row with
					// lineLength 300 followed by a coordinated row gives that point a start radius
					// of 300 m.
					dCircleRadius = unitCoordinate.toMetre(ConvertUtil.toDouble(elementRecord.lineLength));
				}
			}
			else
			{			
				// A coordinated record with its own clockwise flag overrides any radius carried
				// from earlier rows.
				if (elementRecord.clockwise)
				{
					dCircleRadius = unitCoordinate.toMetre(ConvertUtil.toDouble(elementRecord.lineLength));
				}
							
				intersectItem = new tagIntersectItem();
				intersectItem.setName(elementRecord.name);
				
				intersectItem.setMileage(parseChainage(elementRecord.mileage));
				intersectItem.setNorth(unitCoordinate.toMetre(ConvertUtil.toDouble(elementRecord.north)));
				intersectItem.setEast(unitCoordinate.toMetre(ConvertUtil.toDouble(elementRecord.east)));
				intersectItem.setRadius(unitCoordinate.toMetre(ConvertUtil.toDouble(elementRecord.radius)));
				// The single direction passed in is applied to every intersection in the list.
				intersectItem.setClockwise(bClockWise);
				intersectItem.setStartRadius(dCircleRadius);
				// The azimuth and category strings supply the two ease lengths, while end and
				// endLabelA supply the two ease factors; the factors are not unit-converted.
				intersectItem.setFirstEaseLength(unitCoordinate.toMetre(ConvertUtil.toDouble(elementRecord.azimuth)));
				intersectItem.setSecondEaseLength(unitCoordinate.toMetre(ConvertUtil.toDouble(elementRecord.category)));
				intersectItem.setFirstEaseFactor(ConvertUtil.toDouble(elementRecord.end));
				intersectItem.setSecondEaseFactor(ConvertUtil.toDouble(elementRecord.endLabelA));		
			
				intersectItemGroup.add(intersectItem);
				
				// Reset after each emitted point so a carried radius applies to one intersection
				// only.
				dCircleRadius = 0.0;
			}
		}
	
		for (int i = 0; i < intersectItemGroup.size(); i++)
		{
			intersectItem = intersectItemGroup.get(i);
			RoadDesignManager.getInstance().addIntersectItem(intersectItem);
		}
		
		ErrorType errorType = RoadDesignManager.getInstance().calculate();
		if ( (errorType != ErrorType.SUCCEED) && (errorType != ErrorType.ERROR_TYPE_LENGTH_INVALID) )
		{
			return false;
		}
		
		return true;
	}
	
}
