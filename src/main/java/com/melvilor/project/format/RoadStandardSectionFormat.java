/*
 * Imports and exports road standard cross-section rows (name, width, slope, elevation difference)
 * between files and the singleton's in-memory list. importFile sends configs whose fileType is
 * TYPE_XLS to a spreadsheet reader and all others to a line-by-line text reader. Both readers
 * clear the list and take each column as the field at the same position in the config's field
 * list. Both skip rows whose width, slope or elevation-difference cell fails isNumeric, and both
 * convert width and elevation difference from the height unit to meters. checkValue writes the
 * list back as delimited text, converting those values from meters, and callers share the rows
 * through getItems and setItems on the one instance.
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
import com.melvilor.lineroadlib.tagRoadSectionItem;
import com.melvilor.project.format.spreadsheet.JxlSheetReader;
import com.melvilor.project.format.spreadsheet.PoiSheetReader;
import com.melvilor.project.format.spreadsheet.SheetReader;
import com.melvilor.software.settings.SystemConfig;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class RoadStandardSectionFormat extends DataFormatManager
{
	/**
	 * Stays null until the first getInstance call creates it.
	 */
	protected static RoadStandardSectionFormat	instance	= null;

	/**
	 * Rows held between an import and an export. Every reader clears this list first, and getItems
	 * hands out this same list, so edits made by callers change what checkValue writes.
	 */
	private ArrayList<tagRoadSectionItem>		roadSectionItems	= new ArrayList<>();

	public static RoadStandardSectionFormat getInstance()
	{
		// On the first call this builds the instance and runs loadDefinitions on it before
		// returning it. Later calls return that same object without loading again.
		if (instance == null)
		{
			instance = new RoadStandardSectionFormat();
			instance.loadDefinitions();
		}
		
		return instance;
	}
	
	public void setItems(ArrayList<tagRoadSectionItem> listItems)
	{
		// Copies the elements of listItems into the held list, which stays a separate list object,
		// so later adds or removes on listItems do not reach it.
		roadSectionItems.clear();
		roadSectionItems.addAll(listItems);
	}

	public ArrayList<tagRoadSectionItem> getItems()
	{
		return roadSectionItems;
	}
	
	@Override
    public FormatCategory getFormatType()
	{
		return FormatCategory.FORMAT_TYPE_ROAD_STANDARD_SECTION;
	}
	
	// 初始化格式项
	@Override
    public void initItems()
	{
		// Clearing first means repeated calls leave exactly one default config in fixedItems.
		fixedItems.clear();

		// Default layout: one column per field, in this order, with FormatSeparator.TYPE_0 between
		// them.
		ArrayList<FormatField> listFormatField1 = new ArrayList<FormatField>();
		listFormatField1.add(FormatField.FORMAT_FIELD_NAME);
		listFormatField1.add(FormatField.FORMAT_FIELD_ROAD_WIDTH);
		listFormatField1.add(FormatField.FORMAT_FIELD_ROAD_SLOPE);
		listFormatField1.add(FormatField.FORMAT_FIELD_ROAD_ELEVATION_DIFF);
		
		FormatConfig formatItem = new FormatConfig();
		formatItem.hasHeader = true;
        formatItem.formatId = FormatType.FormatType_FIX_CSV1.getCode();
        formatItem.title = AppHelper.getStringById(R.string.title_road_standard_section);
        formatItem.fieldIds = FormatConfig.joinFieldIds(listFormatField1);
        formatItem.separator = FormatSeparator.TYPE_0;
        formatItem.fileType = FileType.TYPE_DAT_TXT_CSV;
        fixedItems.add(formatItem);
	}
	
	@Override
    public boolean supportsOptionD(final int optionD)
	{
		// Accepts every optionD value.
		return true;
	}
	
    @Override
	public ArrayList<FormatField> getFields()
	{
		ArrayList<FormatField> listFieldId = new ArrayList<FormatField>();
		
		// FORMAT_FIELD_NULL is offered first. The readers and the writer both send it to their
		// default case, so a column mapped to it is ignored on import and written empty on export.
		listFieldId.add(FormatField.FORMAT_FIELD_NULL);
		listFieldId.add(FormatField.FORMAT_FIELD_NAME);
		listFieldId.add(FormatField.FORMAT_FIELD_ROAD_WIDTH);
		listFieldId.add(FormatField.FORMAT_FIELD_ROAD_SLOPE);
		listFieldId.add(FormatField.FORMAT_FIELD_ROAD_ELEVATION_DIFF);

		return listFieldId;
	}

	@Override
    public boolean checkValue(int nIndexItem, String strFilePath)
	{
		switch (FormatType.fromCode(nIndexItem))
		{
		default:
			break;
		}

		// Exports rather than checks: it writes the held rows to strFilePath using the config that
		// findItem returns for nIndexItem.
		return writeItemsToFile(strFilePath, findItem(nIndexItem));
	}

    public boolean importFile(int nIndexItem, String strFilePath)
	{
		switch (FormatType.fromCode(nIndexItem))
		{
		default:
			break;
		}

		// A TYPE_XLS config is read as a spreadsheet, and every other file type is read as text.
		return ((findItem(nIndexItem).fileType == FileType.TYPE_XLS) ? readSpreadsheetItems(strFilePath, findItem(nIndexItem)) : readTextItems(strFilePath, findItem(nIndexItem)));
	}
	
	private boolean readTextItems(String strFilePath, FormatConfig formatItem)
	{
		// The list is cleared before the field check, so a config lacking width, slope or
		// elevation difference still leaves the list empty and returns false.
		roadSectionItems.clear();
		
		// 记录字段ID
		ArrayList<FormatField> listFieldId = formatItem.parseFields();
		
		//没有字段则不进行解析
		if (!listFieldId.contains(FormatField.FORMAT_FIELD_ROAD_WIDTH)
				|| !listFieldId.contains(FormatField.FORMAT_FIELD_ROAD_SLOPE)
				|| !listFieldId.contains(FormatField.FORMAT_FIELD_ROAD_ELEVATION_DIFF))
		{
			return false;
		}

		// 读文本内容
		TextFileAccess file = new TextFileAccess(strFilePath);
		if (!file.fileExists())
		{
			return false;
		}
		
		if (!file.openForRead()) {
			return false;
		}
		
		// This 4096-byte buffer receives raw chunks from the file and also each line taken out of
		// the queue.
		byte[] buff = new byte[4096];
		String strTextEncoding = "";
		ByteQueue queue = new ByteQueue();
		final int nReadLengthFirst = file.readChunk(buff);
		
		if (nReadLengthFirst > 0) {
			queue.append(buff, nReadLengthFirst);
		} else {
			file.closeStreams();
			return false;
		}
		
		// A first chunk shorter than 10 bytes ends the import with false before any encoding
		// check.
		if (nReadLengthFirst < 10) {
			file.closeStreams();
			return false;
		}

		//检测编码是否为 Unicode
		// EF BB BF - UTF8
		// FF FE - UTF16LittleEndian
		// FE FF UTF16BigEndian
		if (((queue.peek(0)&0xFF) == 0xFF && (queue.peek(1)&0xFF) == 0xFE) || ((queue.peek(0)&0xFF) == 0xFE && (queue.peek(1)&0xFF) == 0xFF))
		{
			strTextEncoding = "UNICODE";
		} else if ((queue.peek(0)&0xFF) == 0xEF && (queue.peek(1)&0xFF) == 0xBB)
		{
			strTextEncoding = "UTF-8";
		}
		else
		{
			// When neither byte-order pattern matches, the text encoding configured in
			// SystemConfig is used. The UTF-8 test looks only at the first two bytes.
			strTextEncoding = SystemConfig.getInstance().getEffectiveTextEncoding();
		}

		if (strTextEncoding.equals("UNICODE")) {
			// For a UTF-16 mark, refillAsUtf8 receives the open file and the queue, and the
			// encoding it returns replaces UNICODE for decoding every line.
			strTextEncoding = refillAsUtf8(file, queue);
		}

		// 解析数据
		final UnitType heightDatum = getHeightDatum();

		final StringSplitter stringSplitter = new StringSplitter();

		// 读取每一行数据
		while (true)
		{
			// readLine copies the next line into buff and returns its length. A negative value
			// ends the loop. A zero value tops up the queue from the file and tries again.
			int nReadLength = queue.readLine(buff);
			if (nReadLength < 0) {
				break;
			}

			if (nReadLength <= 0) {
				if (queue.size() < 1024) {
					final int nReadChunk = file.readChunk(buff);
					if (nReadChunk > 0) {
						queue.append(buff, nReadChunk);
					}
				}
				continue;
			}

			String strTextLine = null;
			try {
				// If decodeLine raises UnsupportedEncodingException, only that line is skipped and
				// reading goes on.
				strTextLine = decodeLine(buff, nReadLength, strTextEncoding);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				continue;
			}

			// 后面数据量不多了,重新读文件
			if (queue.size() < 1024) {
				final int nReadChunk = file.readChunk(buff);
				if (nReadChunk > 0) {
					queue.append(buff, nReadChunk);
				}
			}

			// The separator is rebuilt for each line. A pipe goes to the splitter escaped as \\|,
			// and other symbols go as they are.
			String strSeparator = formatItem.separator.getSymbol();
			
			if (strSeparator.equals("|"))
			{
				strSeparator = "\\|";
			}
			
			// 转换可能出现的中文逗号
			if (strSeparator.equals(",") && strTextLine.contains("，"))
			{
				// This applies only when the separator is an ASCII comma. With any other
				// separator, full-width commas stay in the text.
				strTextLine = strTextLine.replace("，", ",");
			}
			
			// Field positions double as column indexes, so in the default layout width is column
			// 1, slope column 2 and elevation difference column 3. A line where any of these cells
			// fails isNumeric is dropped without error.
			int nStringSize = stringSplitter.split(strTextLine, strSeparator);
			if (!isNumeric(stringSplitter.getString(listFieldId.indexOf(FormatField.FORMAT_FIELD_ROAD_WIDTH))) 
					|| !isNumeric(stringSplitter.getString(listFieldId.indexOf(FormatField.FORMAT_FIELD_ROAD_SLOPE)))
					|| !isNumeric(stringSplitter.getString(listFieldId.indexOf(FormatField.FORMAT_FIELD_ROAD_ELEVATION_DIFF))))
			{
				// 不进行解析
				continue;
			}
			
			tagRoadSectionItem sectionItem = new tagRoadSectionItem();

			// The loop stops at the shorter of the split cells and the field list, so extra
			// columns are ignored and a missing trailing column leaves that property unset.
			for (int i = 0; i < nStringSize && i < listFieldId.size(); i++)
			{
				FormatField formatField = listFieldId.get(i);
				switch (formatField)
				{
				case FORMAT_FIELD_NAME:
					{
						sectionItem.setName(stringSplitter.getString(i));
					}
					break;
				case FORMAT_FIELD_ROAD_WIDTH:
					{
						// Width and elevation difference arrive in the height unit and are stored
						// in meters, while slope is kept as read.
						sectionItem.setWidth(heightDatum.toMeters(stringSplitter.getDouble(i)));
					}
					break;
				case FORMAT_FIELD_ROAD_SLOPE:
					{
						sectionItem.setSlope(stringSplitter.getDouble(i));
					}
					break;
				case FORMAT_FIELD_ROAD_ELEVATION_DIFF:
					{
						sectionItem.setHeightDiff(heightDatum.toMeters(stringSplitter.getDouble(i)));
					}
					break;
				default:
					break;
				}
			}
			
			roadSectionItems.add(sectionItem);
		}
		
		file.closeStreams();
		// Returns true only if at least one row was parsed.
		return roadSectionItems.size() > 0;
	}
	
	private boolean readSpreadsheetItems(String strFilePath, FormatConfig formatItem)
	{
		roadSectionItems.clear();
		
		// 记录字段ID
		ArrayList<FormatField> listFieldId = formatItem.parseFields();
		
		//没有字段则不进行解析
		if (!listFieldId.contains(FormatField.FORMAT_FIELD_ROAD_WIDTH)
				|| !listFieldId.contains(FormatField.FORMAT_FIELD_ROAD_SLOPE)
				|| !listFieldId.contains(FormatField.FORMAT_FIELD_ROAD_ELEVATION_DIFF))
		{
			return false;
		}

		// Tries PoiSheetReader first. If it cannot open the file, it is closed and JxlSheetReader
		// is tried. If both fail, the method returns false.
		SheetReader sheetReader = new PoiSheetReader();
		if (!sheetReader.open(strFilePath))
		{
			sheetReader.close();
			sheetReader = new JxlSheetReader();
			if (!sheetReader.open(strFilePath))
			{
				return false;
			}
		}
		
		// 读取每一行数据
		final UnitType heightDatum = getHeightDatum();
		// Rows from every sheet are appended to the one list in sheet order. Each sheet is read
		// from row 0 with the same column mapping.
		int nSheetNumber = sheetReader.getSheetCount();
		for(int i=0; i<nSheetNumber; ++i)
		{
			sheetReader.selectSheet(i);
			int nRowCount = sheetReader.getRowCount();
			for(int r=0; r<nRowCount; ++r)
			{
				final String strWidth = sheetReader.getCellText(r, listFieldId.indexOf(FormatField.FORMAT_FIELD_ROAD_WIDTH));
				final String strSlope = sheetReader.getCellText(r, listFieldId.indexOf(FormatField.FORMAT_FIELD_ROAD_SLOPE));
				final String strDiff = sheetReader.getCellText(r, listFieldId.indexOf(FormatField.FORMAT_FIELD_ROAD_ELEVATION_DIFF));
				if (!isNumeric(strWidth) || !isNumeric(strSlope) || !isNumeric(strDiff))
				{
					// 不进行解析
					continue;
				}

				tagRoadSectionItem sectionItem = new tagRoadSectionItem();
				
				// Unlike the text reader, this loop reads every configured field whatever the
				// row's length.
				for (int c = 0; c < listFieldId.size(); c++)
				{
					FormatField formatField = listFieldId.get(c);
					switch (formatField)
					{
					case FORMAT_FIELD_NAME:
						{
							sectionItem.setName(sheetReader.getCellText(r, c));
						}
						break;
					case FORMAT_FIELD_ROAD_WIDTH:
						{
							sectionItem.setWidth(heightDatum.toMeters(NumberParser.parseDouble(sheetReader.getCellText(r, c))));
						}
						break;
					case FORMAT_FIELD_ROAD_SLOPE:
						{
							sectionItem.setSlope(NumberParser.parseDouble(sheetReader.getCellText(r, c)));
						}
						break;
					case FORMAT_FIELD_ROAD_ELEVATION_DIFF:
						{
							sectionItem.setHeightDiff(heightDatum.toMeters(NumberParser.parseDouble(sheetReader.getCellText(r, c))));
						}
						break;
						default:
							break;
					}
				}
				
				roadSectionItems.add(sectionItem);
			}
		}
		sheetReader.close();
		
		return roadSectionItems.size() > 0;
	}

	private boolean writeItemsToFile(String strFilePath, FormatConfig formatItem)
	{
		// 文件已存在或无数据时不导出
		TextFileAccess file = new TextFileAccess(strFilePath);

		// Export refuses to overwrite an existing file and refuses an empty list. Both cases
		// return false before anything is opened.
		if (file.fileExists() || roadSectionItems.size() <= 0)
		{
			return false;
		}
		
		// 写数据
		String strTextEncoding = SystemConfig.getInstance().getEffectiveTextEncoding();
		
		if (!file.openForWrite()) {
			return false;
		}
		
		final UnitType heightDatum = getHeightDatum();
		// The separator is written as given, without the escaping used when reading.
		String strSeparator = formatItem.separator.getSymbol();
		ArrayList<FormatField> listFieldId = formatItem.parseFields();

		for (int i = 0; i < roadSectionItems.size(); ++i)
		{
			tagRoadSectionItem sectionItem = roadSectionItems.get(i);
			
			String strTextLine = "";
			for (int j = 0; j < listFieldId.size(); ++j)
			{
				final FormatField formatFieldId = listFieldId.get(j);
				
				switch (formatFieldId)
				{
				case FORMAT_FIELD_NAME:
					strTextLine += sectionItem.getName();
					break;
				case FORMAT_FIELD_ROAD_WIDTH:
					// Converts from stored meters back into the height unit, mirroring the
					// readers.
					strTextLine += TextUtil.formatDouble(heightDatum.fromMeters(sectionItem.getWidth()));
					break;
				case FORMAT_FIELD_ROAD_SLOPE:
					strTextLine += TextUtil.formatDouble(sectionItem.getSlope());
					break;
				case FORMAT_FIELD_ROAD_ELEVATION_DIFF:
					strTextLine += TextUtil.formatDouble(heightDatum.fromMeters(sectionItem.getHeightDiff()));
					break;
				
				default:
					break;
				}
				
				// A separator follows every value, the last one included. The default four-field
				// layout therefore gives four values and four separators before \r\n.
				strTextLine += strSeparator;
			}

			strTextLine += "\r\n";
			
			file.writeStringWithCharset(strTextLine, strTextEncoding);
		}

		file.closeStreams();
		// Returns true once every row has been handed to writeStringWithCharset.
		return true;
	}
}
