/*
 * Moves road widening entries (mileage, width and change mode) between one shared in-memory list
 * and delimited text or spreadsheet files. getInstance lazily builds the single instance and loads
 * its definitions. loadItems picks the spreadsheet or text reader from the chosen format's file
 * type. Both readers clear the list, skip rows whose mileage or width is not numeric, and convert
 * lengths to meters through the height datum unit. checkValue writes the list back out, converting
 * meters into that unit.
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
import com.melvilor.lineroadlib.SurerMode;
import com.melvilor.lineroadlib.tagSuperWidenItem;
import com.melvilor.project.format.spreadsheet.JxlSheetReader;
import com.melvilor.project.format.spreadsheet.PoiSheetReader;
import com.melvilor.project.format.spreadsheet.SheetReader;
import com.melvilor.software.settings.SystemConfig;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * 加宽格式定义。
 */
public class RoadSuperWidenFormat extends DataFormatManager {
	protected static RoadSuperWidenFormat instance = null;

	/**
	 * Entries shared by loading, setItems and export; every loader clears it before filling it.
	 */
	private ArrayList<tagSuperWidenItem> items = new ArrayList<>();

	public static RoadSuperWidenFormat getInstance() {
		if (instance == null) {
			instance = new RoadSuperWidenFormat();
			instance.loadDefinitions();
		}

		return instance;
	}

	/**
	 * Returns the live list rather than a copy, so callers that change it change what the next
	 * export writes.
	 */
	public ArrayList<tagSuperWidenItem> getItems() {
		return this.items;
	}

	@Override
	public FormatCategory getFormatType() {
		return FormatCategory.FORMAT_TYPE_ROAD_SUPER_WIDTH;
	}

	/**
	 * FORMAT_FIELD_NULL is offered as a column choice that both loaders ignore and export writes
	 * as an empty cell.
	 */
	@Override
	public ArrayList<FormatField> getFields() {
		ArrayList<FormatField> list = new ArrayList<>();
		list.add(FormatField.FORMAT_FIELD_NULL);
		list.add(FormatField.FORMAT_FIELD_MILEAGE);
		list.add(FormatField.FORMAT_FIELD_ROAD_WIDTH);
		list.add(FormatField.FORMAT_FIELD_ROAD_CHANGE_TYPE);

		return list;
	}

	/**
	 * Registers one fixed format: a header line, then mileage, width and change type, with
	 * separator TYPE_0 and the text/CSV file type.
	 */
	@Override
	public void initItems() {
		fixedItems.clear();

		ArrayList<FormatField> list = new ArrayList<>();
		list.add(FormatField.FORMAT_FIELD_MILEAGE);
		list.add(FormatField.FORMAT_FIELD_ROAD_WIDTH);
		list.add(FormatField.FORMAT_FIELD_ROAD_CHANGE_TYPE);

		FormatConfig item = new FormatConfig();
		item.hasHeader = true;
		item.formatId = FormatType.FormatType_FIX_CSV1.getCode();
		item.title = AppHelper.getStringById(R.string.title_road_add_width);
		item.fieldIds = FormatConfig.joinFieldIds(list);
		item.separator = FormatSeparator.TYPE_0;
		item.fileType = FileType.TYPE_DAT_TXT_CSV;

		fixedItems.add(item);
	}

	/**
	 * The format code is resolved to its configuration through findItem; only TYPE_XLS goes to the
	 * spreadsheet reader.
	 */
	public boolean loadItems(int formatType, String strFileName) {
		FormatType formatTypeEnum = FormatType.fromCode(formatType);

		switch (formatTypeEnum) {
		default:
			break;
		}

		FormatConfig formatItem = findItem(formatType);
		if (formatItem.fileType == FileType.TYPE_XLS)
			return loadSpreadsheetItems(strFileName, formatItem);

		return loadTextItems(strFileName, formatItem);
	}

	@Override
	public boolean supportsOptionD(int formatType) {
		return true;
	}

	@Override
	public boolean checkValue(int formatType, String strFileName) {
		FormatType formatTypeEnum = FormatType.fromCode(formatType);

		switch (formatTypeEnum) {
		default:
			break;
		}

		return exportItems(strFileName, findItem(formatType));
	}

	/**
	 * Clears first, so the owned list then holds exactly the given entries, even when the caller
	 * later reuses its own list.
	 */
	public void setItems(ArrayList<tagSuperWidenItem> roadWidenItemList) {
		this.items.clear();
		this.items.addAll(roadWidenItemList);
	}

	/**
	 * Fails without writing if the target file already exists or there is nothing to export.
	 */
	private boolean exportItems(String strDataFile, FormatConfig item) {
		TextFileAccess fileAccess = new TextFileAccess(strDataFile);

		if (fileAccess.fileExists() || this.items.size() <= 0)
			return false;

		String strDataEncodingType = SystemConfig.getInstance().getEffectiveTextEncoding();

		if (!fileAccess.openForWrite())
			return false;

		UnitType heightDatum = this.getHeightDatum();

		String separator = item.separator.getSymbol();

		ArrayList<FormatField> fieldList = item.parseFields();

		for (int i = 0; i < this.items.size(); i++) {
			tagSuperWidenItem dataItem = this.items.get(i);

			String strLine = "";

			// Each field is followed by the separator, the last one included. With a comma
			// separator and fields [MILEAGE, ROAD_WIDTH], a line is "<mileage>,<width>,\r\n".
			for (int k = 0; k < fieldList.size(); ++k) {
				switch (fieldList.get(k)) {
				case FORMAT_FIELD_MILEAGE:
					// Mileage and width both pass through the height datum unit, so each is
					// written in that unit rather than in meters.
					strLine += TextUtil.formatDouble(heightDatum.fromMeters(dataItem.getMileage()));
					break;
				case FORMAT_FIELD_ROAD_WIDTH:
					strLine += TextUtil.formatDouble(heightDatum.fromMeters(dataItem.getWidth()));
					break;
				case FORMAT_FIELD_ROAD_CHANGE_TYPE:
					strLine += TextUtil.formatInt(dataItem.getMode().getValue());
					break;
				default:
					break;
				}

				strLine += separator;
			}

			strLine += "\r\n";

			fileAccess.writeStringWithCharset(strLine, strDataEncodingType);
		}

		fileAccess.closeStreams();

		return true;
	}

	/**
	 * Fails at once if the format does not map both mileage and width, because every row is
	 * checked against those two columns.
	 */
	private boolean loadTextItems(String strDataFile, FormatConfig item) {
		items.clear();

		ArrayList<FormatField> fieldList = item.parseFields();

		if (!fieldList.contains(FormatField.FORMAT_FIELD_MILEAGE) || !fieldList.contains(FormatField.FORMAT_FIELD_ROAD_WIDTH))
			return false;

		TextFileAccess fileAccess = new TextFileAccess(strDataFile);

		if (!fileAccess.fileExists())
			return false;

		if (!fileAccess.openForRead())
			return false;

		byte[] buffer = new byte[4096];

		ByteQueue byteFileQueue = new ByteQueue();

		int bytesRead = fileAccess.readChunk(buffer);
		if (bytesRead > 0) {
			byteFileQueue.append(buffer, bytesRead);
		}
		// Files under 10 bytes in the first chunk are rejected; this also guarantees the two bytes
		// the encoding check peeks at.
		if (bytesRead < 10) {
			fileAccess.closeStreams();
			return false;
		}

		String strDataEncodingType = SystemConfig.getInstance().getEffectiveTextEncoding();
		// FF FE and FE FF are the UTF-16 byte-order marks, and EF BB starts the UTF-8 one;
		// otherwise the configured text encoding is used.
		if ((byteFileQueue.peek(0) & 0xFF) == 0xFF && (byteFileQueue.peek(1) & 0xFF) == 0xFE)
			strDataEncodingType = "UNICODE";
		else if ((byteFileQueue.peek(0) & 0xFF) == 0xFE && (byteFileQueue.peek(1) & 0xFF) == 0xFF)
			strDataEncodingType = "UNICODE";
		else if ((byteFileQueue.peek(0) & 0xFF) == 0xEF && (byteFileQueue.peek(1) & 0xFF) == 0xBB)
			strDataEncodingType = "UTF-8";

		if (strDataEncodingType.equals("UNICODE")) {
			// UTF-16 content is handed to refillAsUtf8 with the open file and the queue, and the
			// encoding it returns is used for every later line.
			strDataEncodingType = refillAsUtf8(fileAccess, byteFileQueue);
		}

		UnitType heightDatum = this.getHeightDatum();

		StringSplitter stringSplitter = new StringSplitter();

		int nRead = 0;
		// A negative result ends the loop. A zero result tops the queue up from the file when
		// fewer than 1024 bytes are buffered, then reads again.
		while ((nRead = byteFileQueue.readLine(buffer)) >= 0) {
			if (nRead <= 0) {
				bytesRead = byteFileQueue.size();
				if (bytesRead < 1024) {
					bytesRead = fileAccess.readChunk(buffer);
					if (bytesRead > 0) {
						byteFileQueue.append(buffer, bytesRead);
					}
					continue;
				} else
					continue;
			}

			String strTmp;
			try {
				// The line must be decoded before the refill below, because the refill reuses the
				// same buffer and overwrites the line's bytes.
				strTmp = decodeLine(buffer, nRead, strDataEncodingType);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				continue;
			}

			bytesRead = byteFileQueue.size();
			if (bytesRead < 1024) {
				bytesRead = fileAccess.readChunk(buffer);
				if (bytesRead > 0) {
					byteFileQueue.append(buffer, bytesRead);
				}
			}

			String sep = item.separator.getSymbol();
			// '|' is passed as "\\|", the regular-expression form of a literal bar.
			if (sep.equals("|"))
				sep = "\\|";

			// full-width commas are treated as the comma separator
			if (sep.equals(",") && strTmp.contains("，")) {
				strTmp = strTmp.replace("，", ",");
			}

			// Columns are matched by position in the field list. With fields [MILEAGE, ROAD_WIDTH,
			// ROAD_CHANGE_TYPE], the line "1200,3.5,1" takes mileage from column 0, width from 1
			// and mode from 2. A header line fails the numeric check and is skipped.
			int part_count = stringSplitter.split(strTmp, sep);
			if (!isNumeric(stringSplitter.getString(fieldList.indexOf(FormatField.FORMAT_FIELD_MILEAGE))))
				continue;

			if (!isNumeric(stringSplitter.getString(fieldList.indexOf(FormatField.FORMAT_FIELD_ROAD_WIDTH))))
				continue;

			tagSuperWidenItem dataItem = new tagSuperWidenItem();
			// The loop stops at both the part count and the field count, so a short line leaves
			// missing fields at the item's defaults and extra columns are ignored.
			for (int k = 0; k < part_count && k < fieldList.size(); k++) {
				switch (fieldList.get(k)) {
				case FORMAT_FIELD_MILEAGE:
					dataItem.setMileage(heightDatum.toMeters(stringSplitter.getDouble(k)));
					break;

				case FORMAT_FIELD_ROAD_WIDTH:
					dataItem.setWidth(heightDatum.toMeters(stringSplitter.getDouble(k)));
					break;

				case FORMAT_FIELD_ROAD_CHANGE_TYPE:
					dataItem.setMode(SurerMode.fromValue(stringSplitter.getInt(k)));
					break;
				default:
					break;
				}
			}

			this.items.add(dataItem);
		}

		fileAccess.closeStreams();

		// Succeeds only when at least one entry was read.
		return items.size() > 0;
	}

	private boolean loadSpreadsheetItems(String strDataFile, FormatConfig item) {
		items.clear();

		ArrayList<FormatField> fieldList = item.parseFields();

		if (!fieldList.contains(FormatField.FORMAT_FIELD_MILEAGE) || !fieldList.contains(FormatField.FORMAT_FIELD_ROAD_WIDTH))
			return false;

		// Tries the POI reader first and falls back to the JXL reader when it cannot open the
		// file; fails only if both refuse.
		SheetReader sheetReader = new PoiSheetReader();

		if (!sheetReader.open(strDataFile)) {
			sheetReader.close();

			sheetReader = new JxlSheetReader();
			if (!sheetReader.open(strDataFile))
				return false;
		}

		UnitType heightDatum = this.getHeightDatum();

		int sheet_count = sheetReader.getSheetCount();

		// Every row of every sheet is read with the same column mapping and numeric check as text
		// files, so header rows are skipped in the same way.
		for (int i = 0; i < sheet_count; i++) {
			sheetReader.selectSheet(i);

			int row_count = sheetReader.getRowCount();

			for (int row = 0; row < row_count; row++) {
				String strMile = sheetReader.getCellText(row, fieldList.indexOf(FormatField.FORMAT_FIELD_MILEAGE));

				String strRadis = sheetReader.getCellText(row, fieldList.indexOf(FormatField.FORMAT_FIELD_ROAD_WIDTH));

				if (!isNumeric(strMile) || !isNumeric(strRadis))
					continue;

				tagSuperWidenItem dataItem = new tagSuperWidenItem();
				for (int k = 0; k < fieldList.size(); k++) {
					switch (fieldList.get(k)) {
					case FORMAT_FIELD_MILEAGE:
						dataItem.setMileage(heightDatum.toMeters(NumberParser.parseDouble(sheetReader.getCellText(row, k))));
						break;

					case FORMAT_FIELD_ROAD_WIDTH:
						dataItem.setWidth(heightDatum.toMeters(NumberParser.parseDouble(sheetReader.getCellText(row, k))));
						break;

					case FORMAT_FIELD_ROAD_CHANGE_TYPE:
						dataItem.setMode(SurerMode.fromValue(NumberParser.parseInt(sheetReader.getCellText(row, k))));
						break;
					default:
						break;
					}
				}

				this.items.add(dataItem);
			}
		}

		sheetReader.close();

		return items.size() > 0;
	}
}
