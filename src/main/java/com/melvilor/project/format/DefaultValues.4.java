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
import com.melvilor.lineroadlib.tagElementItem;
import com.melvilor.lineroadlib.ElementType;
import com.melvilor.lineroadlib.tagIntersectItem;
import com.melvilor.project.ProjectManager;
import com.melvilor.survey.road.RoadFileItem;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class DefaultValues extends DataFormat
{
	private int count = 0;
	
	@Override
	public boolean isCustomFormat(int formatId) {
		FormatType type = FormatType.fromCode(formatId);
		switch (type) {
		case FormatType_CUSTOM:
			return true;
		default:
			return false;
		}
	}
	
	public void setVariant(int count)
	{
		this.count = count;
	}

	protected boolean importXmlFile(String fileName)
	{
		// The manager is cleared before parsing, so a parse failure leaves it empty, not holding
		// an older road.
		com.melvilor.survey.road.StakeRoadManager.getInstance().clear();

		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		try
		{
			// External entities are turned off where the parser supports it. If setFeature throws,
			// parsing still goes ahead with the parser defaults.
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (Exception e)
		{
			// 解析器不支持时保持默认设置
		}
		DocumentBuilder builder;
		try
		{
			builder = documentBuilderFactory.newDocumentBuilder();
		}
		catch (Exception e)
		{
			return false;
		}

		Document document;
		File xmlFile = new File(fileName);
		try
		{
			xmlFile.createNewFile();
			document = builder.parse(xmlFile);
		}
		catch (SAXException e)
		{
			e.printStackTrace();
			return false;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}

		return loadRoadDocument(document);
	}

	protected boolean importRodxFromZip(String fileName)
	{
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		try
		{
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (Exception e)
		{
			// 解析器不支持时保持默认设置
		}
		DocumentBuilder builder;
		try
		{
			builder = documentBuilderFactory.newDocumentBuilder();
		}
		catch (Exception e)
		{
			return false;
		}

		Document document;
		try
		{
			ZipFile zipFile = new ZipFile(fileName);
			InputStream is = zipFile.getInputStream(zipFile.getEntry("RoadSurface.rod"));
			document = builder.parse(is);
		}
		catch (SAXException e)
		{
			e.printStackTrace();
			return false;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}

		return loadRoadDocument(document);
	}
	
	@Override
	public boolean readItemsInto(String fileName, FormatItem formatItem, RowCallback callback) {
		// Spreadsheets, and any interface language other than Chinese, use the base reader.
		if (!AppHelper.isChineseLanguage() || formatItem.fileType == ExtendNameType.TYPE_XLS) {
			return super.readItemsInto(fileName, formatItem, callback);
		}

		ArrayList<String> strings = new ArrayList<>();
		// The first row is always the format's own plain-text description, ahead of any file
		// lines.
		strings.add(formatItem.getPlainText());

		TextFileAccess textFile = new TextFileAccess(fileName);
		textFile.open(fileName, true);

		ByteQueue byteQueue = new ByteQueue();
		byte[] data = new byte[1024];
		int size = textFile.readChunk(data);
		if (size > 0) {
			byteQueue.append(data, size);
		}
		
		String line;

		do {
			line = byteQueue.nextLine();

			if (line == null) {
				break;
			}

			// 一次性多读一点数据
			if (byteQueue.getLength() < 1024) {
				size = textFile.readChunk(data);
				if (size > 0) {
					byteQueue.append(data, size);
				} else {
					textFile.closeStreams();
				}
			}
			//清空
            if(line.indexOf("1,2,3,4,5,6,7,8,9,10") >= 0)
            {
                strings.clear();
                strings.add(formatItem.getPlainText());
            }

			strings.add(line);
		} while (strings.size() <= callback.getRowLimit());

		textFile.closeStreams();

		String separatorChar = formatItem.separator.getSymbol();
		// The separator is used as a regular expression, so "|" is escaped to match a literal bar
		// rather than act as alternation.
		if (separatorChar.equals("|")) {
			separatorChar = "\\|";
		}
		callback.onRows(separatorChar, strings);
		return true;
	}
	
	public boolean importRoadElmFile(String fileName) {
		com.melvilor.survey.road.StakeRoadManager.getInstance().clear();

		TextFileAccess textFile = new TextFileAccess(fileName);
		textFile.open(fileName, true);

		ByteQueue byteQueue = new ByteQueue();
		byte[] data = new byte[1024];
		int size = textFile.readChunk(data);
		if (size > 0) {
			byteQueue.append(data, size);
		}
		
		int     mode = -1;

		StringSplitter sp = new StringSplitter();
		String line;
		while ((line = byteQueue.readLine()) != null) {
			if(line.isEmpty())
				continue;

			// Header lines only switch the parsing mode and are never parsed as data. Until the
			// first header, mode is -1 and data lines fall through to the default case and are
			// dropped. No header sets mode 2.
			if (line.indexOf("N0,E0,S0,Azi0") >= 0) {
				mode = 0;
				continue;
			} else if (line.indexOf("Type{L,A,S},R1,R2") >= 0) {
				mode = 1;
				com.melvilor.survey.road.StakeRoadManager.getInstance().setDesignType(DesignType.DESIGN_TYPE_ELEMENT);
				continue;
			} else if (line.indexOf("StationsEquation") >= 0) {
				mode = 3;
				continue;
			}
			
			if(sp.split(line, ",") < 2)
				continue;

			switch (mode) {
			case 0:		// 路线起始点坐标和方位角
			{
				tagElementItem elementItem = new tagElementItem();
				elementItem.setType(ElementType.ELEMENT_TYPE_POINT);
	
				elementItem.setNorth(sp.getDouble(0));
				elementItem.setEast(sp.getDouble(1));
				elementItem.setMileage(sp.getDouble(2));
				// The file stores the start azimuth in radians and the manager takes degrees, e.g.
				// 1.5707963 rad * 180 / PI = 90.0.
				elementItem.setAzimuth(sp.getDouble(3) * 180.0 / Math.PI);
				com.melvilor.survey.road.StakeRoadManager.getInstance().addElement(elementItem);
				com.melvilor.survey.road.StakeRoadManager.getInstance().setStartMileage(elementItem.getMileage());
			}
			break;
			case 1: // 路线元素
			{
				tagElementItem elementItem = new tagElementItem();
				if (sp.getString(0).equals("L")) {
					elementItem.setType(ElementType.ELEMENT_TYPE_LINE);
				} else if (sp.getString(0).equals("S")) {
					elementItem.setType(ElementType.ELEMENT_TYPE_EASE);
				} else if (sp.getString(0).equals("A")) {
					elementItem.setType(ElementType.ELEMENT_TYPE_CIRCLE);
				} else {
					// An unknown type letter skips the line. Like the other continue statements in
					// this loop, it also skips the buffer refill at the end of the body.
					continue;
				}

				// A count of exactly 1 means only the start point from the "N0,E0,S0,Azi0" block
				// is stored, so this is the first real element and it inherits that point's
				// azimuth. Later elements get no azimuth here.
				if(com.melvilor.survey.road.StakeRoadManager.getInstance().getElementCount() == 1) //如果是第一条线 特殊处理， 取第一个点的方位角
				{
					tagElementItem e = new tagElementItem();
					com.melvilor.survey.road.StakeRoadManager.getInstance().getElement(0, e);
					elementItem.setAzimuth(e.getAzimuth());
				}
				
				elementItem.setStartRadius(sp.getDouble(1));
				elementItem.setEndRadius(sp.getDouble(2));
	
				elementItem.setLength(sp.getDouble(3));
	
				// Only an exact "R" sets the right-hand flag. Any other text in column 4,
				// including an empty field, sets it false.
				elementItem.setDirectionR(sp.getString(4).equals("R"));
	
				com.melvilor.survey.road.StakeRoadManager.getInstance().addElement(elementItem);
			}
			break;
			case 3: // 断链数据
			{
				tagBrokenChainItem brokenChainItem = new tagBrokenChainItem();
				// Column 0 of a station-equation line is not read. The back station comes from
				// column 1 and the ahead station from column 2.
				brokenChainItem.setBackStation(sp.getDouble(1));
				brokenChainItem.setAheadStation(sp.getDouble(2));
				com.melvilor.survey.road.StakeRoadManager.getInstance().addBrokenChain(brokenChainItem);
			}
			break;
			default:
				break;
			}
			
			// 一次性多读一点数据
			if (byteQueue.getLength() < 1024) {
				size = textFile.readChunk(data);
				if (size > 0) {
					byteQueue.append(data, size);
				} else {
					textFile.closeStreams();
				}
			}
		}
		
		textFile.closeStreams();

		// Runs once, after all elements and station equations are added, so derived values see the
		// whole alignment.
		com.melvilor.survey.road.StakeRoadManager.getInstance().calculate();

		// Counts as imported if the calculation left either elements or intersection points.
		return com.melvilor.survey.road.StakeRoadManager.getInstance().getElementCount() > 0 || com.melvilor.survey.road.StakeRoadManager.getInstance().getIntersectCount() > 0;
	}

	public boolean importFileByFormat(int formatId, String fileName)
	{
		boolean result = false;
		FormatType type = FormatType.fromCode(formatId);
		switch (type) {
		case FormatType_ROAD_ROB:
			result = (com.melvilor.survey.road.StakeRoadManager.getInstance().loadFile(fileName));
			break;
		case FormatType_CAD:
			result = (importCadEntities(fileName));
			break;
		case FormatType_XML:
			// The XML import receives the value set through setVariant, which is 0 if it was never
			// called.
			return importFile(fileName, count);
		case FormatType_KML:
			result = (importXmlCoordinates(fileName));
			break;
		case FormatType_KMZ:
			result = (importKmzCoordinates(fileName));
			break;
		case FormatType_ROAD_Surveyor:
			return importIntersectionFile(fileName);
		case FormatType_ROAD_ELM:
			return importRoadElmFile(fileName);
		case FormatType_ROAD_SOUTH:
			// Extensions are matched case-insensitively. A name matching none of them falls out
			// through break and returns false.
			if (fileName.toLowerCase().endsWith(".ip"))
				return com.melvilor.survey.road.StakeRoadManager.getInstance().importIpFile(fileName);
			else if (fileName.toLowerCase().endsWith(".rod"))
				return com.melvilor.survey.road.StakeRoadManager.getInstance().importRodFile(fileName);
			else if (fileName.toLowerCase().endsWith(".dy")) {
				return importChainSpacingData(fileName);
			} else if (fileName.toLowerCase().endsWith(".rd")) {
				return importRoadDesign(fileName);
			} else if (fileName.toLowerCase().endsWith(".road")) {
				return loadSectionFile(fileName);
			}
			break;
		case FormatType_ROAD_SOUTH_XY:
			return loadIntersectionFile(fileName);
		case FormatType_ROAD_GEO:
			if (fileName.toLowerCase().endsWith(".rp"))
				return importIntersectFile(fileName);
			else if (fileName.toLowerCase().endsWith(".le"))
				return importPointLineElements(fileName);
			else if (fileName.toLowerCase().endsWith(".re"))
				return importElementFile(fileName);
			else if (fileName.toLowerCase().endsWith(".rec")) {
				return importRoadLibrary(fileName);
			}
			break;
		case FormatType_ROAD_ZHD:
			if (fileName.toLowerCase().endsWith(".phi"))
				return importIntersectCsv(fileName);
			else if (fileName.toLowerCase().endsWith(".sec")) {
				return loadElementFile(fileName);
			} else if (fileName.toLowerCase().endsWith(".road2"))
				return importRoadJson(fileName);
			else if (fileName.toLowerCase().endsWith(".road")) {
				return checkFormat(fileName);
			}
			break;
		case FormatType_ROAD_CHC: 
			// Any file that does not end in ".rodx" is parsed as plain XML.
			if (fileName.toLowerCase().endsWith(".rodx")) {
				return importRodxFromZip(fileName);
			}
			else
				return importXmlFile(fileName);
		case FormatType_ROAD_SOKKIA:
			// These fixed formats always read lengths in meters, whatever the current setting.
			setHeightDatum(UnitType.UNIT_TYPE_METER);
			result = importIntersectData(fileName);
			break;
		case FormatType_ROAD_ZQB_1:
			setHeightDatum(UnitType.UNIT_TYPE_METER);
			result = (importContent(fileName, false));
			break;
		case FormatType_ROAD_ZQB_2:
			setHeightDatum(UnitType.UNIT_TYPE_METER);
			result = (importContent(fileName, true));
			break;
		default:
			// Lengths are forced to meters unless custom units are enabled. The item's file type
			// then chooses the spreadsheet reader or the delimited-text reader.
			if (!AppHelper.getConfig().isCustomUnitEnabled())
				setHeightDatum(UnitType.UNIT_TYPE_METER);
			result = this.findItem(formatId).fileType == ExtendNameType.TYPE_XLS ? importTable(fileName, findItem(formatId)) : importCsvFile(fileName, findItem(formatId));
			break;
		}

		return result;
	}
	
	@Override
	public String getTempDir()
	{
		return ProjectManager.getInstance().getRoadPath();
	}
	
	@Override
	public ArrayList<FormatField> getFields()
	{
		ArrayList<FormatField> listNames = new ArrayList<>();
		listNames.add(FormatField.FORMAT_FIELD_NULL);
		listNames.add(FormatField.FORMAT_FIELD_ROAD_POINT_NAME);
		listNames.add(FormatField.FORMAT_FIELD_NORTH);
		listNames.add(FormatField.FORMAT_FIELD_EAST);
		listNames.add(FormatField.FORMAT_FIELD_ROAD_POINT_MILEAGE);

		listNames.add(FormatField.FORMAT_FIELD_ROAD_RADIUS);

		listNames.add(FormatField.FORMAT_FIELD_ROAD_LS_LENGTH);
		listNames.add(FormatField.FORMAT_FIELD_ROAD_LS_LENGTH_1);
		listNames.add(FormatField.FORMAT_FIELD_ROAD_LS_LENGTH_2);
		
		listNames.add(FormatField.FORMAT_FIELD_ROAD_LS_PARAM);
		listNames.add(FormatField.FORMAT_FIELD_ROAD_LS_PARAM_1);
		listNames.add(FormatField.FORMAT_FIELD_ROAD_LS_PARAM_2);

		listNames.add(FormatField.FORMAT_FIELD_ROAD_LINE_LENGTH);

		listNames.add(FormatField.FORMAT_FIELD_ROAD_LINE_TYPE);

		return listNames;
	}

	@Override
	public DataFormatType getFormatType() {
		return DataFormatType.FORMAT_TYPE_ROAD_DATA_IMPORT;
	}

	// 保存数据到数据库
	public void saveRoadToDatabase(String sectionCaption)
	{
		// 先移除同名记录
		com.melvilor.survey.road.RoadLibrary.getInstance().removeItemByName(sectionCaption);

		// The file is loaded into the shared manager only to read its attributes.
		com.melvilor.survey.road.StakeRoadManager.getInstance().loadFile(sectionCaption);
		RoadFileItem roadItem = new RoadFileItem();
		roadItem.name = com.melvilor.survey.road.StakeRoadManager.getInstance().getName();
		// A path under the project's road folder is stored with that folder replaced by "@". For
		// example, folder "/p/road" and file "/p/road/a.rob" give "@/a.rob". replace changes every
		// occurrence, not only the leading one.
		if(sectionCaption.indexOf(com.melvilor.project.ProjectManager.getInstance().getRoadPath()) == 0)
		{
			roadItem.path = sectionCaption.replace(com.melvilor.project.ProjectManager.getInstance().getRoadPath(), "@");
		}
		else
		{
			roadItem.path = sectionCaption;
		}
		roadItem.sectionType = com.melvilor.survey.road.StakeRoadManager.getInstance().getSectionType();
		roadItem.designType = com.melvilor.survey.road.StakeRoadManager.getInstance().getDesignType();
		roadItem.designItemCount = com.melvilor.survey.road.StakeRoadManager.getInstance().getDesignItemCount();
		roadItem.coordSystem = com.melvilor.survey.road.StakeRoadManager.getInstance().getCoordSystem();
		roadItem.unitType = com.melvilor.survey.road.StakeRoadManager.getInstance().getUnitType();
		roadItem.lastStation = com.melvilor.survey.road.StakeRoadManager.getInstance().getLastStation();
		roadItem.startStation = com.melvilor.survey.road.StakeRoadManager.getInstance().getStartStation(); 
		roadItem.endStation = com.melvilor.survey.road.StakeRoadManager.getInstance().getEndStation(); 
		roadItem.stationSpacing = com.melvilor.survey.road.StakeRoadManager.getInstance().getStationSpacing(); 
		roadItem.extraInfo = com.melvilor.survey.road.StakeRoadManager.getInstance().getExtraInfo();
		
		// The manager is cleared after its values are copied, so the next import starts empty.
		com.melvilor.survey.road.StakeRoadManager.getInstance().clear();

		com.melvilor.survey.road.RoadLibrary.getInstance().addItem(roadItem);
		// The list is persisted after the new item is added, so the saved list includes it.
		com.melvilor.survey.road.RoadLibrary.getInstance().saveItems();
	}	
	
	@Override
	public void initItems()
	{
		// Clearing first lets initItems be called again without duplicating entries.
		fixedItems.clear();
		{
			FormatItem formatItem = new FormatItem();	
			formatItem.formatId = FormatType.FormatType_ROAD_ROB.getCode();
			formatItem.hasHeader = true;
			formatItem.title = AppHelper.getStringById(R.string.label_format_name_road);
			formatItem.fieldIds = "";
			formatItem.separator = FieldSeparator.TYPE_NULL;
			formatItem.fileType = ExtendNameType.TYPE_ROB;
			fixedItems.add(formatItem);
		}

		{
			FormatItem formatItem = new FormatItem();
			formatItem.formatId = FormatType.FormatType_ROAD_GEO.getCode();
			formatItem.hasHeader = true;
			formatItem.title = AppHelper.getStringById(R.string.label_format_name_road); 
			formatItem.fieldIds = "";
			formatItem.separator = FieldSeparator.TYPE_NULL;
			formatItem.fileType = ExtendNameType.TYPE_ROAD_GEO;
			fixedItems.add(formatItem);
		}

		// These three formats are offered only when the custom Chinese language is active.
		if(AppHelper.isChineseCustomLanguage())
		{
			{
				FormatItem formatItem = new FormatItem();
				formatItem.formatId = FormatType.FormatType_ROAD_Surveyor.getCode();
				formatItem.hasHeader = true;
				formatItem.title = TextUtil.format2("%s[%s]", "测量员Txt", AppHelper.getStringById(R.string.title_intersection_method));
				formatItem.fieldIds = "";
				formatItem.separator = FieldSeparator.TYPE_0;
				formatItem.fileType = ExtendNameType.TYPE_TXT;
				fixedItems.add(formatItem);
			}
			
			{
				FormatItem formatItem = new FormatItem();
				formatItem.formatId = FormatType.FormatType_ROAD_ELM.getCode();
				formatItem.title = AppHelper.getStringById(R.string.label_format_name_road); 
				formatItem.fieldIds = "";
				formatItem.separator = FieldSeparator.TYPE_0;
				formatItem.fileType = ExtendNameType.TYPE_ROAD_ELM;
				fixedItems.add(formatItem);
            }

			{
				FormatItem formatItem = new FormatItem();
				formatItem.formatId = FormatType.FormatType_ROAD_ZQB_1.getCode();
				formatItem.hasHeader = true;
				formatItem.title = TextUtil.format2("%s[%s]", AppHelper.getStringById(R.string.label_format_name_zqb), AppHelper.getStringById(R.string.title_intersection_method));
				formatItem.fieldIds = "";
				formatItem.separator = FieldSeparator.TYPE_NULL;
				formatItem.fileType = ExtendNameType.TYPE_XLS;
				fixedItems.add(formatItem);
			}
		}

		{
			FormatItem formatItem = new FormatItem();
			formatItem.formatId = FormatType.FormatType_XML.getCode();
			formatItem.hasHeader = true;
			formatItem.title = AppHelper.getStringById(R.string.label_format_name_landxml);
			formatItem.fieldIds = "";
			formatItem.separator = FieldSeparator.TYPE_NULL;
			formatItem.fileType = ExtendNameType.TYPE_XML;
			fixedItems.add(formatItem);
		}

		{
			FormatItem formatItem = new FormatItem();
			formatItem.formatId = FormatType.FormatType_CAD.getCode();
			formatItem.hasHeader = true;
			formatItem.title = AppHelper.getStringById(R.string.label_format_export_name_cad);
			formatItem.fieldIds = "";
			formatItem.separator = FieldSeparator.TYPE_NULL;
			formatItem.fileType = ExtendNameType.TYPE_DXF_DWG;
			fixedItems.add(formatItem);
		}

		{
			FormatItem formatItem = new FormatItem();
			formatItem.formatId = FormatType.FormatType_KML.getCode();
			formatItem.title = AppHelper.getStringById(R.string.label_format_export_name_kml);
			formatItem.fieldIds = "";
			formatItem.separator = FieldSeparator.TYPE_NULL;
			formatItem.fileType = ExtendNameType.TYPE_KML;
			fixedItems.add(formatItem);
		}

		{
			FormatItem formatItem = new FormatItem();
			formatItem.formatId = FormatType.FormatType_KMZ.getCode();
			formatItem.title = AppHelper.getStringById(R.string.label_format_export_name_kml);
			formatItem.fieldIds = "";
			formatItem.separator = FieldSeparator.TYPE_NULL;
			formatItem.fileType = ExtendNameType.TYPE_KMZ;
			fixedItems.add(formatItem);
		}

		{
			FormatItem formatItem = new FormatItem();
			formatItem.formatId = FormatType.FormatType_ROAD_SOUTH.getCode();
			formatItem.title = AppHelper.getStringById(R.string.label_format_name_road_south);
			formatItem.fieldIds = "";
			formatItem.separator = FieldSeparator.TYPE_NULL;
			formatItem.fileType = ExtendNameType.TYPE_ROAD_SOUTH;
			fixedItems.add(formatItem);
		}

		{
			FormatItem formatItem = new FormatItem();
			formatItem.formatId = FormatType.FormatType_ROAD_SOUTH_XY.getCode();
			formatItem.title = AppHelper.getStringById(R.string.label_format_name_road); 
			formatItem.fieldIds = "";
			formatItem.separator = FieldSeparator.TYPE_NULL;
			formatItem.fileType = ExtendNameType.TYPE_ROAD_SOUTH_XY;
			fixedItems.add(formatItem);
		}

		{
			FormatItem formatItem = new FormatItem();
			formatItem.formatId = FormatType.FormatType_ROAD_ZHD.getCode();
			formatItem.title = AppHelper.getStringById(R.string.label_format_name_road_zhd);
			formatItem.fieldIds = "";
			formatItem.separator = FieldSeparator.TYPE_NULL;
			formatItem.fileType = ExtendNameType.TYPE_ROAD_ZHD;
			fixedItems.add(formatItem);
		}

		{
			FormatItem formatItem = new FormatItem();
			formatItem.formatId = FormatType.FormatType_ROAD_CHC.getCode();
			formatItem.hasHeader = true;
			formatItem.title = AppHelper.getStringById(R.string.label_format_name_road_chc);
			formatItem.fieldIds = "";
			formatItem.separator = FieldSeparator.TYPE_NULL;
			formatItem.fileType = ExtendNameType.TYPE_ROAD_CHC;
			fixedItems.add(formatItem);
		}

		{
			FormatItem formatItem = new FormatItem();
			formatItem.formatId = FormatType.FormatType_ROAD_SOKKIA.getCode();
			formatItem.title = AppHelper.getStringById(R.string.label_format_name_power_magnic);
			formatItem.fieldIds = "";
			formatItem.separator = FieldSeparator.TYPE_NULL;
			formatItem.fileType = ExtendNameType.TYPE_ROAD_SOKKIA;
			fixedItems.add(formatItem);
		}
	}	
	
    public boolean importIntersectionFile(String absFileName) {
        // Uses reset instead of clear and fixes the design type to intersection points before any
        // line is read.
        com.melvilor.survey.road.StakeRoadManager.getInstance().reset();
		com.melvilor.survey.road.StakeRoadManager.getInstance().setDesignType(DesignType.DESIGN_TYPE_INTERSECT);

		// The current height unit is applied to every coordinate, radius and easement value read
		// below. The start mileage is not converted.
		UnitType lengthUnit = this.getHeightDatum();

		TextFileAccess textFile = new TextFileAccess(absFileName);
		textFile.open(absFileName, true);

		ByteQueue byteQueue = new ByteQueue();
		byte[] data = new byte[1024];
		int size = textFile.readChunk(data);
		if (size > 0) {
			byteQueue.append(data, size);
		}
		StringSplitter sp = new StringSplitter();
		String line;

		while ((line = byteQueue.readLine()) != null) {
			if(line.isEmpty())
				continue;

			if (sp.split(line, ",") < 2)
				continue;

			tagIntersectItem intersectionItem = new tagIntersectItem();

			// The first accepted line is the start point "QD", laid out as mileage, north, east.
			if (com.melvilor.survey.road.StakeRoadManager.getInstance().getIntersectCount() <= 0) {
                intersectionItem.setName("QD");
                intersectionItem.setMileage(sp.getDouble(0));
                intersectionItem.setNorth(lengthUnit.toMeters(sp.getDouble(1)));
                intersectionItem.setEast(lengthUnit.toMeters(sp.getDouble(2)));
			} else if (sp.getCount() < 3) {
				intersectionItem.setName("ZD");
                intersectionItem.setNorth(lengthUnit.toMeters(sp.getDouble(0)));
				intersectionItem.setEast(lengthUnit.toMeters(sp.getDouble(1)));
            }
			else
			{
                // Full rows are: name, north, east, radius, easement lengths 1 and 2, and easement
                // parameters 1 and 2.
                intersectionItem.setName(sp.getString(0));
                intersectionItem.setNorth(lengthUnit.toMeters(sp.getDouble(1)));
                intersectionItem.setEast(lengthUnit.toMeters(sp.getDouble(2)));
                intersectionItem.setRadius(lengthUnit.toMeters(sp.getDouble(3)));
                intersectionItem.setEaseLength1(lengthUnit.toMeters(sp.getDouble(4)));
                intersectionItem.setEaseLength2(lengthUnit.toMeters(sp.getDouble(5)));
                intersectionItem.setEaseParam1(lengthUnit.toMeters(sp.getDouble(6)));
                intersectionItem.setEaseParam2(lengthUnit.toMeters(sp.getDouble(7)));
			}

			com.melvilor.survey.road.StakeRoadManager.getInstance().addIntersect(intersectionItem);

			// 一次性多读一点数据
			if (byteQueue.getLength() < 1024) {
				size = textFile.readChunk(data);
				if (size > 0) {
					byteQueue.append(data, size);
				} else {
					textFile.closeStreams();
				}
			}
		}

		textFile.closeStreams();

		// Succeeds only if at least one line produced an intersection point.
		return com.melvilor.survey.road.StakeRoadManager.getInstance().getIntersectCount() > 0;
    }
}
