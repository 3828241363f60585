/*
 * Imports and exports broken-chain pairs. Each pair holds a before mileage and an after mileage,
 * kept in meters in the shared brokenChainItems list. importBrokenChain picks a spreadsheet or
 * text reader from the file type of the chosen config. Both readers clear the list, find the two
 * columns by where their fields sit in the config, skip rows whose two cells are not numeric and
 * convert the values to meters. checkValue writes the same list back out in the unit from
 * getHeightDatum. One instance is shared through getInstance, so an export writes whatever the
 * last import left.
 */
package com.melvilor.project.format;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.ByteQueue;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextFileAccess;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.lineroadlib.tagBrokenChainItem;
import com.melvilor.project.format.spreadsheet.JxlSheetReader;
import com.melvilor.project.format.spreadsheet.PoiSheetReader;
import com.melvilor.project.format.spreadsheet.SheetReader;
import com.melvilor.software.settings.SystemConfig;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class BrokenChainFormat extends DataFormatManager
{
	// 单例实体
	protected static BrokenChainFormat			instance			= null;
	
	/**
	 * Only the two import readers fill this list, and each clears it first, so a failed import
	 * leaves it empty; the export returns false when it holds nothing.
	 */
	private ArrayList<tagBrokenChainItem> brokenChainItems = new ArrayList<>();

	@Override
	public FormatCategory getFormatType()
	{
		return FormatCategory.FORMAT_TYPE_ROAD_BROKEN_CHAIN_IMPORT;
	}

	@Override
	public void initItems()
	{
		// Rebuilt on each call, so the fixed list holds exactly one config: a headed,
		// TYPE_0-separated text layout with the before column first and the after column second.
		fixedItems.clear();

		ArrayList<FormatField> formatFieldArrayList = new ArrayList<FormatField>();

		formatFieldArrayList.add(FormatField.FORMAT_FIELD_ROAD_BROKEN_BEFORE);
		formatFieldArrayList.add(FormatField.FORMAT_FIELD_ROAD_BROKEN_AFTER);

		FormatConfig formatImportBrokenChain = new FormatConfig();
		
		formatImportBrokenChain.hasHeader = true;
		formatImportBrokenChain.formatId = FormatType.FormatType_FIX_CSV1.getCode();
		formatImportBrokenChain.title = AppHelper.getStringById(R.string.label_format_name_broken_chain);
		formatImportBrokenChain.fieldIds = FormatConfig.joinFieldIds(formatFieldArrayList);
		formatImportBrokenChain.separator = FormatSeparator.TYPE_0;
		formatImportBrokenChain.fileType = FileType.TYPE_DAT_TXT_CSV;
		fixedItems.add(formatImportBrokenChain);
	}

	@Override
	public ArrayList<FormatField> getFields()
	{
		// The fields a format of this kind may use, with FORMAT_FIELD_NULL first.
		ArrayList<FormatField> fieldsArrayList = new ArrayList<>();
		fieldsArrayList.add(FormatField.FORMAT_FIELD_NULL);
		fieldsArrayList.add(FormatField.FORMAT_FIELD_ROAD_BROKEN_BEFORE);
		fieldsArrayList.add(FormatField.FORMAT_FIELD_ROAD_BROKEN_AFTER);
		
		return fieldsArrayList;
	}

	@Override
	public boolean checkValue(int item, String strName)
	{
		boolean bValue = true;

		// Every format code reaches the default branch, so this check always exports to strName
		// with the config found for the code.
		FormatType formatType = FormatType.fromCode(item);
		switch (formatType)
		{
		default:
			bValue = exportToFile(strName, findItem(item));
			break;
		}

		return bValue;
	}

	@Override
	public boolean supportsOptionD(int item)
	{
		return true;
	}

	private boolean exportToFile(String strName, FormatConfig formatItem)
	{
		TextFileAccess	textFileAccess	= new TextFileAccess(strName);
		// An existing file is never overwritten; the call returns false before anything is opened.
		if (textFileAccess.fileExists())
		{
			return false;
		}

		if (brokenChainItems.size() <= 0)
		{
			return false;
		}

		String textEncoding = SystemConfig.getInstance().getEffectiveTextEncoding();

		if (!textFileAccess.openForWrite())
		{
			return false;
		}

		UnitType heightDatum = getHeightDatum();

		String strSeparator = formatItem.separator.getSymbol();

		ArrayList<FormatField> formatFieldArrayList = formatItem.parseFields();

		// Each item becomes one line, and every field is followed by the separator, the last one
		// included, before CRLF ends the line; with a comma separator a pair gives "B,A,\r\n",
		// where B and A are the formatted before and after values.
		for (int i = 0; i < brokenChainItems.size(); ++i)
		{
			tagBrokenChainItem item = brokenChainItems.get(i);

			String strWriteBuffer = "";

			// 转换文本
			for (int iField = 0; iField < formatFieldArrayList.size(); ++iField)
			{
				FormatField formatField = formatFieldArrayList.get(iField);

				switch (formatField)
				{
				case FORMAT_FIELD_ROAD_BROKEN_BEFORE:
					// Mileages are stored in meters and are converted to the unit from
					// getHeightDatum before formatting.
					strWriteBuffer += TextUtil.formatDouble(heightDatum.fromMeters(item.getBeforeMileage()));
					break;

				case FORMAT_FIELD_ROAD_BROKEN_AFTER:
					strWriteBuffer += TextUtil.formatDouble(heightDatum.fromMeters(item.getAfterMileage()));
					break;

				case FORMAT_FIELD_LENGTH:
					strWriteBuffer += TextUtil.formatDouble(heightDatum.fromMeters(item.getAfterMileage()));
					break;

				// A field the item cannot supply, such as FORMAT_FIELD_NULL, leaves an empty cell
				// but still gets its separator.
				default:
					break;
				}
				strWriteBuffer += strSeparator;
			}

			// 追加写入
			strWriteBuffer += "\r\n";
			textFileAccess.writeStringWithCharset(strWriteBuffer, textEncoding);
		}

		textFileAccess.closeStreams();

		return true;
	}

	private boolean importBrokenChainText(String strName, FormatConfig formatItem)
	{
		// The list is cleared before the field check, so even an early false return drops the
		// items of the previous import.
		brokenChainItems.clear();
		
		ArrayList<FormatField> formatFieldArrayList = formatItem.parseFields();
		// Both key fields must be in the layout, because their positions in it choose the columns
		// read below.
		if (!formatFieldArrayList.contains(FormatField.FORMAT_FIELD_ROAD_BROKEN_BEFORE)
			|| !formatFieldArrayList.contains(FormatField.FORMAT_FIELD_ROAD_BROKEN_AFTER))
		{
			return false;
		}

		TextFileAccess	textFileAccess	= new TextFileAccess(strName);
		// 文件不存在时
		if (!textFileAccess.fileExists())
		{
			return false;
		}

		if (!textFileAccess.openForRead())
		{
			return false;
		}

		byte[] buffer = new byte[4096];
		ByteQueue byteQueue = new ByteQueue();
		int nChunk = textFileAccess.readChunk(buffer);
		if (nChunk > 0)
		{
			byteQueue.append(buffer, nChunk);
		}
		// The first read must give at least 10 bytes; a shorter file is rejected before any line
		// is parsed.
		if (nChunk < 10)
		{
			textFileAccess.closeStreams();
			return false;	//文件过小
		}

		String defaultTextEncoding = SystemConfig.getInstance().getEffectiveTextEncoding();
        String strTextEncoding = defaultTextEncoding;
		
		byte byte0 = byteQueue.peek(0);
		byte byte1 = byteQueue.peek(1);
		
		// The first two bytes are checked for a byte-order mark: FF FE or FE FF selects "UNICODE"
		// and EF BB selects UTF-8, while any other start keeps the configured text encoding.
		if ((byte0&0xFF) == 0xFF && (byte1&0xFF) == 0xFE)
		{
			strTextEncoding = "UNICODE";
		}
		else if ((byte0&0xFF) == 0xFE && (byte1&0xFF) == 0xFF)
		{
			strTextEncoding = "UNICODE";
		}
		else if ((byte0&0xFF) == 0xEF && (byte1&0xFF) == 0xBB)		//utf-8 的标志
		{
			strTextEncoding = "UTF-8";
		}
		
        final UnitType heightDatum = getHeightDatum();
		StringSplitter stringSplitter = new StringSplitter();
		while (true)
		{
			// readLine writes the next line into buffer. A negative count ends the loop; a count
			// of zero means no line came out, so more file bytes are appended when fewer than 1024
			// remain queued.
			int nBufferSize = byteQueue.readLine(buffer);
			if (nBufferSize < 0)
			{
				break;
			}
			
			if (nBufferSize <= 0)
			{
				// 剩余不足时，加载
				if (byteQueue.size() < 1024)
				{
					nChunk = textFileAccess.readChunk(buffer);
					if (nChunk > 0)
					{
						byteQueue.append(buffer, nChunk);
					}
				}
				continue;
			}

			String strLine = "";
			try
			{
				// The line must be decoded before the refill below, because the refill reads its
				// chunk into the same buffer and would overwrite the line bytes; a line that
				// cannot be decoded is skipped.
				strLine = decodeLine(buffer, nBufferSize, strTextEncoding);
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
				continue;
			}

			// 剩余不足时，加载
			if (byteQueue.size() < 1024)
			{
				nChunk = textFileAccess.readChunk(buffer);
				if (nChunk > 0)
				{
					byteQueue.append(buffer, nChunk);
				}
			}

			String strSeparator = formatItem.separator.getSymbol();

			// A pipe separator is escaped so that a pattern-based split matches it literally; with
			// a comma separator, full-width commas in the line become ASCII commas, so either kind
			// splits the fields.
			if (strSeparator.equals("|"))
			{
				strSeparator = "\\|";
			}
			else if (strSeparator.equals(",") && strLine.contains("，"))
			{
				strLine = strLine.replace("，", ",");
			}

			int nFields = stringSplitter.split(strLine, strSeparator);

			// 检查两个桩号是否存在
			String beforeString = stringSplitter.getString(formatFieldArrayList.indexOf(FormatField.FORMAT_FIELD_ROAD_BROKEN_BEFORE));
			String afterString = stringSplitter.getString(formatFieldArrayList.indexOf(FormatField.FORMAT_FIELD_ROAD_BROKEN_AFTER));
			if (!isNumeric(beforeString) || !isNumeric(afterString))
			{
				continue;
			}

			// 字符分解
			tagBrokenChainItem item = new tagBrokenChainItem();
			// Only positions that are present both in the line and in the layout are read, and
			// values are turned into meters using the unit from getHeightDatum.
			for (int i = 0; i < nFields && i < formatFieldArrayList.size(); ++i)
			{
				FormatField formatField = formatFieldArrayList.get(i);
				
				switch (formatField)
				{
				case FORMAT_FIELD_ROAD_BROKEN_BEFORE:
					item.setBeforeMileage(heightDatum.toMeters(stringSplitter.getDouble(i)));
					break;

				case FORMAT_FIELD_ROAD_BROKEN_AFTER:
					item.setAfterMileage(heightDatum.toMeters(stringSplitter.getDouble(i)));
					break;

				default:
					break;
				}
			}

			brokenChainItems.add(item);
		}

		textFileAccess.closeStreams();

		// True only when at least one row gave a pair.
		return brokenChainItems.size() > 0;
	}

	private boolean importBrokenChainXls(String strName, FormatConfig formatItem)
	{
		brokenChainItems.clear();
		
		ArrayList<FormatField> formatFieldArrayList = formatItem.parseFields();
		if (!formatFieldArrayList.contains(FormatField.FORMAT_FIELD_ROAD_BROKEN_BEFORE)
			|| !formatFieldArrayList.contains(FormatField.FORMAT_FIELD_ROAD_BROKEN_AFTER))
		{
			return false;
		}

		// The POI reader is tried first. If it cannot open the file, it is closed and the JXL
		// reader is tried; if both fail, the method returns false.
		SheetReader sheet	= new PoiSheetReader();
		if (!sheet.open(strName))
		{
			sheet.close();
			sheet	= new JxlSheetReader();
			if (!sheet.open(strName))
			{
				return false;
			}
		}

		boolean bResult = true;

		final UnitType heightDatum = getHeightDatum();

		int nSheetCount = sheet.getSheetCount();

		// Rows of every sheet are read in order into one list. The column mapping and the numeric
		// check match the text reader, but each cell is parsed from its text by parseToMeters.
		for (int nCount = 0; nCount < nSheetCount; ++nCount)
		{
			sheet.selectSheet(nCount);

			int nRowCount = sheet.getRowCount();
			for (int i = 0; i < nRowCount; ++i)
			{
				// 检查桩号存在
				String beforeString = sheet.getCellText(i, formatFieldArrayList.indexOf(FormatField.FORMAT_FIELD_ROAD_BROKEN_BEFORE));
				String afterString = sheet.getCellText(i, formatFieldArrayList.indexOf(FormatField.FORMAT_FIELD_ROAD_BROKEN_AFTER));
				if (!isNumeric(beforeString) || !isNumeric(afterString))
				{
					continue;
				}

				tagBrokenChainItem item = new tagBrokenChainItem();

				for (int nField = 0; nField < formatFieldArrayList.size(); ++nField)
				{
					FormatField formatField = formatFieldArrayList.get(nField);

					switch (formatField)
					{
					case FORMAT_FIELD_ROAD_BROKEN_BEFORE:
						item.setBeforeMileage(heightDatum.parseToMeters(sheet.getCellText(i, nField)));
						break;
					case FORMAT_FIELD_ROAD_BROKEN_AFTER:
						item.setAfterMileage(heightDatum.parseToMeters(sheet.getCellText(i, nField)));
						break;
					default:
						break;
					}
				}

				brokenChainItems.add(item);
			}
		}

		sheet.close();

		bResult = brokenChainItems.size() > 0;

		return bResult;
	}

	// 单例模式读取实体
	public static BrokenChainFormat	getInstance()
	{
		// The instance is created on the first call, and loadDefinitions runs once on it before it
		// is returned.
		if (null == instance)
		{
			instance = new BrokenChainFormat();
			instance.loadDefinitions();
		}
		return instance;
	}
		
	/**
	 * Returns the live list, not a copy, so a later import changes what a caller already holds.
	 */
	public ArrayList<tagBrokenChainItem> getBrokenChainItems()
	{
		return brokenChainItems;
	}
	
	/**
	 * The config is looked up by item code; a TYPE_XLS config goes to the spreadsheet reader, and
	 * every other file type goes to the text reader.
	 */
	public boolean importBrokenChain(int item, String strData)
	{
		FormatType formatType = FormatType.fromCode(item);
		switch (formatType)
		{
		default:
			{
				if (findItem(item).fileType == FileType.TYPE_XLS)
				{
					return importBrokenChainXls(strData, findItem(item));
				}
				return importBrokenChainText(strData, findItem(item));
			}
		}
	}
}
