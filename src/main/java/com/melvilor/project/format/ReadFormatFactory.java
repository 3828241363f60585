/*
 * Reads road check records (mileage, offset, north, east, elevation) from delimited text files or
 * spreadsheets, using the column layout defined by a FormatConfig. loadFile looks up that config
 * by format code and sends TYPE_XLS files to importSpreadsheet and all others to importText. Both
 * importers clear the shared results list first and refuse layouts that have neither mileage nor
 * both north and east. Rows whose key columns are not numeric are skipped, and lengths are
 * converted through getHeightDatum's toMeters. initItems defines four fixed layouts, and getFields
 * lists the fields a custom layout can use.
 */
package com.melvilor.project.format;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.ByteQueue;
import com.melvilor.base.NumberParser;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextFileAccess;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.project.format.spreadsheet.JxlSheetReader;
import com.melvilor.project.format.spreadsheet.PoiSheetReader;
import com.melvilor.project.format.spreadsheet.SheetReader;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.road.RoadCheckRecord;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class ReadFormatFactory extends DataFormatManager {

	protected static ReadFormatFactory					instance;

	/**
	 * Holds the last import's records. Every import clears this same list instead of replacing it.
	 */
	private ArrayList<RoadCheckRecord>					results = new ArrayList<>();

	public static ReadFormatFactory getInstance() {
		if (instance == null) {
			instance = new ReadFormatFactory();
			instance.loadDefinitions();
		}

		return instance;
	}

	/**
	 * Returns false when the layout lacks its key fields, when the file is missing or cannot be
	 * opened, or when the first read yields fewer than 10 bytes. Otherwise it returns true only if
	 * at least one record was read.
	 */
	private boolean	importText(String fileName, FormatConfig formatItem) {
		results.clear();

		ArrayList<FormatField> fieldItems = formatItem.parseFields();
		
		boolean	bMileage = fieldItems.contains(FormatField.FORMAT_FIELD_MILEAGE);
		boolean bNorthEast = fieldItems.contains(FormatField.FORMAT_FIELD_NORTH) && fieldItems.contains(FormatField.FORMAT_FIELD_EAST);
		
		//检查是否包括必要字段
		if (!bMileage && !bNorthEast)
		{
			return false;
		}
		
		// check file is exist
		TextFileAccess file = new TextFileAccess(fileName);
		if (!file.fileExists()) {
			return false;
		}

		if (!file.openForRead()) {
			return false;				
		}

		byte[] byteBuffer = new byte[4096];
		ByteQueue byteQueue = new ByteQueue();
		int nCount = file.readChunk(byteBuffer);
		if (nCount > 0) {
			byteQueue.append(byteBuffer, nCount);
		}
		
		// A first chunk under 10 bytes, including a failed read returning 0 or less, rejects the
		// file before the encoding check.
		if (nCount < 10)
		{
			file.closeStreams();
			return false;
		}

		// check encoding type
		String strEncode = SystemConfig.getInstance().getEffectiveTextEncoding();
		// Only the first two bytes are checked. FF FE or FE FF selects "UNICODE", EF BB selects
		// UTF-8, and any other start keeps the configured system encoding.
		if ((0xFF == (byteQueue.peek(0) & 0xFF)) && (0xFE == (byteQueue.peek(1) & 0xFF))) {
			strEncode = "UNICODE";
		} else if ((0xFE == (byteQueue.peek(0) & 0xFF)) && (0xFF == (byteQueue.peek(1) & 0xFF))) {
			strEncode = "UNICODE";
		} else if ((0xEF == (byteQueue.peek(0) & 0xFF)) && (0xBB == (byteQueue.peek(1) & 0xFF))) {
			strEncode = "UTF-8";
		}

		String sLine = "";

		UnitType				unitType = getHeightDatum();

		StringSplitter			pointItemData = new StringSplitter();

		while (true) {
			// readLine copies the line into byteBuffer, which readChunk also fills. The line is
			// therefore decoded before any refill overwrites those bytes. A negative length ends
			// the loop, and 0 means an empty line.
			int nLineLen = byteQueue.readLine(byteBuffer);
			if (nLineLen < 0) {
				break;
			} else if (nLineLen > 0) {
				try {
					sLine = decodeLine(byteBuffer, nLineLen, strEncode);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					continue;
				}

				if (byteQueue.size() < 1024) {
					nCount = file.readChunk(byteBuffer);
					if (nCount > 0) {
						byteQueue.append(byteBuffer, nCount);
					}
				}
			} else {
				// Empty lines still trigger a refill, so a run of blank lines cannot drain the
				// queue before the rest of the file is read.
				if (byteQueue.size() < 1024) {
					nCount = file.readChunk(byteBuffer);
					if (nCount > 0) {
						byteQueue.append(byteBuffer, nCount);
					}
				}
				continue;
			}

			//split and check
			FormatSeparator field_separator = formatItem.separator;
			String sSeparator = field_separator.getSymbol();
			if (sSeparator.equals("|")) {
				sSeparator = "\\|";
			}

			// 全角转半角
			if (sSeparator.equals(",") && sLine.contains("，")) {
				sLine = sLine.replace("，", ",");
			}

			// Key columns are found by their position in fieldItems. For example, with a layout of
			// mileage, offset, north, east, the line "12.5,abc,3,4" is kept, because only the
			// mileage, north and east columns are checked.
			int nSize = pointItemData.split(sLine, sSeparator);
			//check mileage
			if (bMileage && !isNumeric(pointItemData.getString(fieldItems.indexOf(FormatField.FORMAT_FIELD_MILEAGE))))
			{
				continue;
			}
			if (bNorthEast && (!isNumeric(pointItemData.getString(fieldItems.indexOf(FormatField.FORMAT_FIELD_NORTH))) || 
					!isNumeric(pointItemData.getString(fieldItems.indexOf(FormatField.FORMAT_FIELD_EAST))) ))
			{
				continue;
			}

			RoadCheckRecord record = new RoadCheckRecord();
			record.hasMileage = bMileage;
			record.hasNorthEast = bNorthEast;
			
			// Stops at whichever is shorter, the split line or the layout. Extra columns are
			// ignored, and missing trailing columns leave the record's defaults.
			for (int k = 0; k < nSize; ++k) {
				if (k >= fieldItems.size())
				{
					break;
				}
				
				switch (fieldItems.get(k)) {
				case FORMAT_FIELD_NAME:
				{
					record.name = pointItemData.getString(k);
				}
				break;
				case FORMAT_FIELD_MILEAGE:	
				{
					String sMileage = pointItemData.getString(k);
					
					// mileage followed by a [...] suffix
					int	iSeparator = sMileage.indexOf('[');
					// A '[' at index 0 fails this test and falls back to getDouble. "1200.5[x]"
					// gives mileage 1200.5, and isMileageBack is true only if the text contains
					// the localized mileage-back string.
					if (iSeparator > 0)
					{
						if (sMileage.contains(AppHelper.getStringById(R.string.string_mileage_back)))
						{
							record.isMileageBack = true;
						}
						else
						{
							record.isMileageBack = false;
						}
						record.mileage = unitType.toMeters(NumberParser.parseDouble(sMileage.substring(0, iSeparator)));
					}
					else
					{
						record.mileage = unitType.toMeters(pointItemData.getDouble(k));
					}
				}
				break;
				case FORMAT_FIELD_OFFSET:
				{
					record.offset = unitType.toMeters(pointItemData.getDouble(k));
				}			
				break;
				case FORMAT_FIELD_NORTH:
				{
					record.north = unitType.toMeters(pointItemData.getDouble(k));
				}		
				break;
				case FORMAT_FIELD_EAST:
				{
					record.east = unitType.toMeters(pointItemData.getDouble(k));
				}		
				break;
				case FORMAT_FIELD_ELEVATION:
				{
					// hasElevation is set only when the layout has an elevation column, so readers
					// can tell an elevation of 0 from a missing one.
					record.hasElevation = true;
					record.elevation = unitType.toMeters(pointItemData.getDouble(k));
				}				
				break;
				default:
				{
					//ignore
				}					
					break;
				}
			}
			
			results.add(record);
		}
	
		file.closeStreams();

		return (results.size() > 0);
	}	
	
	/**
	 * Scans every row of every sheet. Header rows are not skipped by position; they drop out only
	 * when their key cells fail the numeric checks.
	 */
	private boolean	importSpreadsheet(String fileName, FormatConfig formatItem) {
		results.clear();

		ArrayList<FormatField> fieldItems = formatItem.parseFields();
		
		boolean	bMileage = fieldItems.contains(FormatField.FORMAT_FIELD_MILEAGE);
		boolean bNorthEast = fieldItems.contains(FormatField.FORMAT_FIELD_NORTH) && fieldItems.contains(FormatField.FORMAT_FIELD_EAST);
		
		//检查是否包括必要字段
		if (!bMileage && !bNorthEast)
		{
			return false;
		}
		
		// Tries PoiSheetReader first. If it cannot open the file, it is closed and JxlSheetReader
		// is tried; when both fail, the import returns false with results already cleared.
		SheetReader				readerFile = new PoiSheetReader();
		if (!readerFile.open(fileName))
		{
			readerFile.close();
			
			readerFile = new JxlSheetReader();
			if (!readerFile.open(fileName))
			{
				return false;
			}
		}
		
		UnitType				unitType = getHeightDatum();
		
		int	nCountSheet = readerFile.getSheetCount();
		for (int i = 0; i < nCountSheet;++i)
		{
			readerFile.selectSheet(i);
			
			int nRowCount = readerFile.getRowCount();
			for (int j = 0; j < nRowCount;++j)
			{
				//check if Mileage is real 
				if (bMileage && !isNumeric(readerFile.getCellText(j, fieldItems.indexOf(FormatField.FORMAT_FIELD_MILEAGE))))
				{
					continue;
				}
				if (bNorthEast)
				{
					String	sText_N = readerFile.getCellText(j, fieldItems.indexOf(FormatField.FORMAT_FIELD_NORTH));
					String	sText_E = readerFile.getCellText(j, fieldItems.indexOf(FormatField.FORMAT_FIELD_EAST));
					
					if (!isNumeric(sText_N) || !isNumeric(sText_E))
					{
						continue;
					}
				}
				
				RoadCheckRecord record = new RoadCheckRecord();
				
				record.hasMileage = bMileage;
				record.hasNorthEast = bNorthEast;
				
				// Unlike importText, this loop runs over the whole layout whatever the row width,
				// with column k read as field k.
				for (int k = 0; k < fieldItems.size();++k)
				{
					switch (fieldItems.get(k)) {
					case FORMAT_FIELD_NAME:
					{
						record.name = readerFile.getCellText(j, k);
					}
					break;
					case FORMAT_FIELD_MILEAGE:	
					{
						String	sMileage = readerFile.getCellText(j, k);
						// mileage followed by a [...] suffix
						int	iSeparator = sMileage.indexOf('[');
						if (iSeparator > 0)
						{
							if (sMileage.contains(AppHelper.getStringById(R.string.string_mileage_back)))
							{
								record.isMileageBack = true;
							}
							else
							{
								record.isMileageBack = false;
							}
							record.mileage = unitType.toMeters(NumberParser.parseDouble(sMileage.substring(0, iSeparator)));
						}
						else
						{
							record.mileage = unitType.toMeters(NumberParser.parseDouble(readerFile.getCellText(j, k)));
						}
					}
					break;
					case FORMAT_FIELD_OFFSET:
					{
						record.offset = unitType.toMeters(NumberParser.parseDouble(readerFile.getCellText(j, k)));
					}			
					break;
					case FORMAT_FIELD_NORTH:
					{
						record.north = unitType.toMeters(NumberParser.parseDouble(readerFile.getCellText(j, k)));
					}		
					break;
					case FORMAT_FIELD_EAST:
					{
						record.east = unitType.toMeters(NumberParser.parseDouble(readerFile.getCellText(j, k)));
					}		
					break;
					case FORMAT_FIELD_ELEVATION:
					{
						record.hasElevation = true;
						record.elevation = unitType.toMeters(NumberParser.parseDouble(readerFile.getCellText(j, k)));
					}				
					break;
					default:
					{
						//ignore
					}					
						break;
					}
				}
				
				results.add(record);
			}
		}
		
		readerFile.close();

		return (results.size() > 0);
	}	
	
	
	/**
	 * Returns the live list, which the next loadFile clears and refills.
	 */
	public ArrayList<RoadCheckRecord>	getResults()
	{
		return results;
	}
	
	/**
	 * The switch has only a default branch, so the file type of the looked-up FormatConfig alone
	 * decides between the spreadsheet and text readers.
	 */
	public boolean	loadFile(int nFormatID, String fileName)
	{		
		switch (FormatType.fromCode(nFormatID))
		{
		default:
		{
			FormatConfig	formatItem = findItem(nFormatID);
			
			if (formatItem.fileType == FileType.TYPE_XLS)
			{
				return importSpreadsheet(fileName, formatItem);
			}
			
			return importText(fileName, formatItem);
		}
		}
	}	

	

	@Override
	public FormatCategory getFormatType() {
		return FormatCategory.FORMAT_TYPE_ROAD_CHECK;
	}
	
	@Override
	public void initItems() {

		fixedItems.clear();
		
		FormatConfig formatItem = null;	

		ArrayList<FormatField> fieldItems = new ArrayList<>();
		
		fieldItems.add(FormatField.FORMAT_FIELD_MILEAGE);
		fieldItems.add(FormatField.FORMAT_FIELD_OFFSET);
		fieldItems.add(FormatField.FORMAT_FIELD_NORTH);
		fieldItems.add(FormatField.FORMAT_FIELD_EAST);
		fieldItems.add(FormatField.FORMAT_FIELD_ELEVATION);
		
		formatItem = new FormatConfig();
		formatItem.hasHeader = true;
		formatItem.formatId = FormatType.FormatType_FIX_CSV1.getCode();
		formatItem.title = AppHelper.getStringById(R.string.label_format_name_coord);
		formatItem.fieldIds = FormatConfig.joinFieldIds(fieldItems);
		formatItem.separator = FormatSeparator.TYPE_0;
		formatItem.fileType = FileType.TYPE_DAT_TXT_CSV;		
		fixedItems.add(formatItem);	
		
		fieldItems.clear();
		
		fieldItems.add(FormatField.FORMAT_FIELD_MILEAGE);
		fieldItems.add(FormatField.FORMAT_FIELD_OFFSET);
		
		formatItem = new FormatConfig();
		formatItem.hasHeader = true;
		formatItem.formatId = FormatType.FormatType_FIX_CSV2.getCode();
		formatItem.title = TextUtil.format2("%s+%s", AppHelper.getStringById(R.string.string_mileage),AppHelper.getStringById(R.string.string_offset_distance));
		formatItem.fieldIds = FormatConfig.joinFieldIds(fieldItems);
		formatItem.separator = FormatSeparator.TYPE_0;
		formatItem.fileType = FileType.TYPE_DAT_TXT_CSV;		
		fixedItems.add(formatItem);		
		
		fieldItems.clear();
		
		fieldItems.add(FormatField.FORMAT_FIELD_NAME);
		fieldItems.add(FormatField.FORMAT_FIELD_CODE);
		fieldItems.add(FormatField.FORMAT_FIELD_EAST);
		fieldItems.add(FormatField.FORMAT_FIELD_NORTH);
		fieldItems.add(FormatField.FORMAT_FIELD_ELEVATION);
		
		formatItem = new FormatConfig();
		formatItem.formatId = FormatType.FormatType_CASS.getCode();
		formatItem.hasHeader = true;
		formatItem.title = AppHelper.getStringById(R.string.label_format_export_name_cass);
		formatItem.fieldIds = FormatConfig.joinFieldIds(fieldItems);
		formatItem.separator = FormatSeparator.TYPE_0;
		formatItem.fileType = FileType.TYPE_DAT;
		fixedItems.add(formatItem);
		
		fieldItems.clear();
		
		fieldItems.add(FormatField.FORMAT_FIELD_NAME);
		fieldItems.add(FormatField.FORMAT_FIELD_NORTH);
		fieldItems.add(FormatField.FORMAT_FIELD_EAST);
		fieldItems.add(FormatField.FORMAT_FIELD_ELEVATION);
		fieldItems.add(FormatField.FORMAT_FIELD_CODE);
		
		formatItem = new FormatConfig();
		formatItem.formatId = FormatType.FormatType_SURVEY_NEH.getCode();
		formatItem.hasHeader = true;
		formatItem.title = AppHelper.getStringById(R.string.label_format_export_name_xyh);
		formatItem.fieldIds = FormatConfig.joinFieldIds(fieldItems);
		formatItem.separator = FormatSeparator.TYPE_0;
		formatItem.fileType = FileType.TYPE_DAT_TXT_CSV;
		fixedItems.add(formatItem);		
	}
	
	@Override
	public ArrayList<FormatField> getFields() {
		// FORMAT_FIELD_NULL heads the list. Like any field without a case in the importers, it is
		// skipped when reading.
		ArrayList<FormatField> fieldItems = new ArrayList<>();
		
		fieldItems.add(FormatField.FORMAT_FIELD_NULL);
		
		fieldItems.add(FormatField.FORMAT_FIELD_MILEAGE);
		fieldItems.add(FormatField.FORMAT_FIELD_OFFSET);
		fieldItems.add(FormatField.FORMAT_FIELD_NORTH);
		fieldItems.add(FormatField.FORMAT_FIELD_EAST);
		fieldItems.add(FormatField.FORMAT_FIELD_ELEVATION);
	
		return fieldItems;
	}
	
	@Override
	public boolean supportsOptionD(int nFormatID) {
		return true;
	}	
	

	@Override
	public boolean checkValue(int nFormatID, String sValue) {
		return false;
	}
}
