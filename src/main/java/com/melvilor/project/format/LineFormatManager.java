/*
 * Imports and exports line segments (tagPolylineItem) using formats described by FormatConfig.
 * importLines picks a spreadsheet reader or a delimited text reader by the format's file type.
 * Both readers map each row's cells to fields by their position in the format's field list,
 * convert lengths to meters through the height-datum unit and parse azimuths with the
 * coordinate-system angle format. The results fill the shared m_polylineItemList, which checkValue
 * writes back out through exportLines and setLineItems replaces, so that list links an import,
 * outside edits and an export. The manager is reached through the lazily created getInstance
 * singleton.
 */
package com.melvilor.project.format;

import com.alpha.surpro.R;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.AppHelper;
import com.melvilor.base.ByteQueue;
import com.melvilor.base.NumberParser;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextFileAccess;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.cloud.FunctionType;
import com.melvilor.lineroadlib.tagPolylineItem;
import com.melvilor.project.format.spreadsheet.JxlSheetReader;
import com.melvilor.project.format.spreadsheet.PoiSheetReader;
import com.melvilor.project.format.spreadsheet.SheetReader;
import com.melvilor.software.settings.SystemConfig;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class LineFormatManager extends DataFormatManager {
    /**
     * Every import clears and refills this list and export reads from it; getLineItems hands out
     * this same list rather than a copy.
     */
    private ArrayList<tagPolylineItem> m_polylineItemList = new ArrayList<>();

    protected static LineFormatManager m_instance;

    /**
     * Fails early unless the format has both end north and end east, plus either both start
     * coordinates or both azimuth and length, since a segment needs an end point and either a
     * start point or a bearing and length. Cells are addressed by field position, so the n-th
     * field of the format is read from column n of each row.
     */
    private boolean importSpreadsheet(String filenameIn, FormatConfig formatConfig) {
        m_polylineItemList.clear();
        ArrayList<FormatField> fieldList = formatConfig.parseFields();

        boolean bStartCoordinate =
                fieldList.contains(FormatField.FORMAT_FIELD_LINE_START_NORTH) && fieldList.contains(FormatField.FORMAT_FIELD_LINE_START_EAST);
        boolean bEndCoordinate =
                fieldList.contains(FormatField.FORMAT_FIELD_LINE_END_NORTH) && fieldList.contains(FormatField.FORMAT_FIELD_LINE_END_EAST);
        boolean bAzimuth = fieldList.contains(FormatField.FORMAT_FIELD_AZIMUTH) && fieldList.contains(FormatField.FORMAT_FIELD_LENGTH);

        if (!bEndCoordinate) {
            return false;
        }

        if (!(bStartCoordinate || bAzimuth)) {
            return false;
        }

        // Lengths, coordinates and elevations are converted to meters with the height-datum unit;
        // azimuth text is parsed by the coordinate-system angle format.
        AngleFormat angleFormat = getCoordSystem();
        UnitType unitType = getHeightDatum();

        // PoiSheetReader is tried first; if it cannot open the file it is closed and
        // JxlSheetReader is tried instead, and if neither opens the file the method returns false.
        SheetReader sheetReader = new PoiSheetReader();

        if (!sheetReader.open(filenameIn)) {
            sheetReader.close();
            sheetReader = new JxlSheetReader();
            if (!sheetReader.open(filenameIn)) {
                return false;
            }
        }

        // Running mileage, kept across rows and across sheets, so when the format has no mileage
        // column the mileage continues from one sheet into the next.
        double dMileage = 0.;

        int sheetCount = sheetReader.getSheetCount();
        // Every sheet in the workbook is read, each row in turn.
        for (int sheetIndex = 0; sheetIndex < sheetCount; ++sheetIndex) {
            sheetReader.selectSheet(sheetIndex);

            int rowCount = sheetReader.getRowCount();

            for (int rowIndex = 0; rowIndex < rowCount; ++rowIndex) {
                String textStartNorth = sheetReader.getCellText(rowIndex, fieldList.indexOf(FormatField.FORMAT_FIELD_LINE_START_NORTH));
                String textStartEast = sheetReader.getCellText(rowIndex, fieldList.indexOf(FormatField.FORMAT_FIELD_LINE_START_EAST));

                // The method has already returned when end coordinates are missing, so this
                // condition needs both the start north and the start east cells to pass isNumeric;
                // rows that fail it are skipped without error.
                if ((!bEndCoordinate || isNumeric(textStartNorth)) && isNumeric(textStartEast)) {
                    tagPolylineItem newItem = new tagPolylineItem();

                    for (int i = 0; i < fieldList.size(); ++i) {
                        switch (fieldList.get(i)) {
                            case FORMAT_FIELD_LINE_NAME:
                                newItem.setName(sheetReader.getCellText(rowIndex, i));
                                break;
                            case FORMAT_FIELD_MILEAGE:
                                // A mileage column sets the running value for this row outright
                                // rather than adding to it.
                                dMileage = unitType.toMeters(NumberParser.parseDouble(sheetReader.getCellText(rowIndex, i)));
                                break;
                            case FORMAT_FIELD_LINE_START_NAME:
                                newItem.setStartName(sheetReader.getCellText(rowIndex, i));
                                break;
                            case FORMAT_FIELD_LINE_START_NORTH:
                                newItem.setStartNorth(unitType.toMeters(NumberParser.parseDouble(sheetReader.getCellText(rowIndex, i))));
                                break;
                            case FORMAT_FIELD_LINE_START_EAST:
                                newItem.setStartEast(unitType.toMeters(NumberParser.parseDouble(sheetReader.getCellText(rowIndex, i))));
                                break;
                            case FORMAT_FIELD_LINE_START_ELEVATION:
                                newItem.setStartHeight(unitType.toMeters(NumberParser.parseDouble(sheetReader.getCellText(rowIndex, i))));
                                break;

                            case FORMAT_FIELD_LINE_END_NAME:
                                newItem.setEndName(sheetReader.getCellText(rowIndex, i));
                                break;
                            case FORMAT_FIELD_LINE_END_NORTH:
                                newItem.setEndNorth(unitType.toMeters(NumberParser.parseDouble(sheetReader.getCellText(rowIndex, i))));
                                break;
                            case FORMAT_FIELD_LINE_END_EAST:
                                newItem.setEndEast(unitType.toMeters(NumberParser.parseDouble(sheetReader.getCellText(rowIndex, i))));
                                break;
                            case FORMAT_FIELD_LINE_END_ELEVATION:
                                newItem.setEndHeight(unitType.toMeters(NumberParser.parseDouble(sheetReader.getCellText(rowIndex, i))));
                                break;

                            case FORMAT_FIELD_AZIMUTH:
                                newItem.setAzimuth(angleFormat.parseAngle(sheetReader.getCellText(rowIndex, i)));
                                break;
                            case FORMAT_FIELD_LENGTH:
                                newItem.setLength(unitType.toMeters(NumberParser.parseDouble(sheetReader.getCellText(rowIndex, i))));
                                break;
                            default:
                                break;
                        }
                    }

                    // Azimuth-and-length mode is chosen whenever both of those fields are in the
                    // format, even if start and end coordinates are present too.
                    if (bAzimuth) {
                        newItem.setInputType(com.melvilor.lineroadlib.tagPolylineItem.InputType.TYPE_START_AZIMUTH_LENGTH);
                    } else {
                        newItem.setInputType(com.melvilor.lineroadlib.tagPolylineItem.InputType.TYPE_START_END);
                    }

                    newItem.setMileage(dMileage);

                    // Without a mileage column, each item's mileage is the sum of the earlier
                    // items' length values: length values 120 and 80 give mileages 0 and 120, and
                    // a third item gets 200.
                    if (!fieldList.contains(FormatField.FORMAT_FIELD_MILEAGE)) {
                        dMileage += newItem.getLengthValue();
                    }

                    m_polylineItemList.add(newItem);
                }
            }
        }

        sheetReader.close();

        // True only if at least one row produced an item.
        return m_polylineItemList.size() > 0;
    }

    /**
     * Applies the same field checks and row mapping as importSpreadsheet, but to a text file. The
     * file is read in 4096-byte chunks into a ByteQueue, and whole lines are taken from the queue.
     * The result is true only if at least one line became an item.
     */
    private boolean importDelimited(String filenameIn, FormatConfig formatConfig) {
        m_polylineItemList.clear();
        ArrayList<FormatField> fieldList = formatConfig.parseFields();

        boolean bStartCoordinate =
                fieldList.contains(FormatField.FORMAT_FIELD_LINE_START_NORTH) && fieldList.contains(FormatField.FORMAT_FIELD_LINE_START_EAST);
        boolean bEndCoordinate =
                fieldList.contains(FormatField.FORMAT_FIELD_LINE_END_NORTH) && fieldList.contains(FormatField.FORMAT_FIELD_LINE_END_EAST);
        boolean bAzimuth = fieldList.contains(FormatField.FORMAT_FIELD_AZIMUTH) && fieldList.contains(FormatField.FORMAT_FIELD_LENGTH);

        if (!bEndCoordinate) {
            return false;
        }

        if (!(bStartCoordinate || bAzimuth)) {
            return false;
        }

        AngleFormat angleFormat = getCoordSystem();
        UnitType unitType = getHeightDatum();

        // A missing file, or one that cannot be opened for reading, gives false before any
        // parsing.
        TextFileAccess textfile_in = new TextFileAccess(filenameIn);
        if (!textfile_in.fileExists() || !textfile_in.openForRead()) {
            return false;
        }

        double dMileage = 0.;

        byte[] buffer = new byte[4096];

        ByteQueue byteQueue = new ByteQueue();

        int nReadCount = textfile_in.readChunk(buffer);
        if (nReadCount > 0) {
            byteQueue.append(buffer, nReadCount);
        }

        // The first chunk must hold at least 10 bytes; a smaller file is rejected before any line
        // is parsed, and this also ensures the two bytes peeked below exist.
        if (nReadCount < 10) {
            textfile_in.closeStreams();
            return false;
        }

        // The configured encoding is the default; FF FE or FE FF at the start selects "UNICODE"
        // and EF BB selects UTF-8 instead.
        String textEncoding = SystemConfig.getInstance().getEffectiveTextEncoding();

        // detect the text encoding from the byte order mark
        byte head0 = byteQueue.peek(0);
        byte head1 = byteQueue.peek(1);
        if (head0 == (byte) 0xFF && head1 == (byte) 0xFE) {
            textEncoding = "UNICODE";
        } else if (head0 == (byte) 0xFE && head1 == (byte) 0xFF) {
            textEncoding = "UNICODE";
        } else if (head0 == (byte) 0xEF && head1 == (byte) 0xBB) {
            textEncoding = "UTF-8";
        }

        StringSplitter spliter = new StringSplitter();

        while (true) {
            // readLine copies the next line into the same buffer used for chunk reads, so the line
            // must be decoded before the refill at the end of the loop overwrites it. A negative
            // length ends reading, and a zero length is an empty line that is skipped.
            int nLength = byteQueue.readLine(buffer);

            if (nLength < 0) {
                break;
            }

            if (nLength > 0) {
                String line = null;
                try {
                    line = decodeLine(buffer, nLength, textEncoding);

                    // The pipe is escaped the same way FormatConfig.parseFields escapes it for
                    // String.split.
                    String formatSeparate = formatConfig.separator.getSymbol();
                    if (formatSeparate.equals("|")) {
                        formatSeparate = "\\|";
                    }

                    // With a comma format, fullwidth commas (U+FF0C) are first turned into ASCII
                    // commas, so such lines still split into fields.
                    if (formatSeparate.equals(",") && line.contains("\uff0c")) {
                        line = line.replace("\uff0c", ",");
                    }

                    int iCount = spliter.split(line, formatSeparate);

                    //如果要求北坐标，检测是否存在
                    if (!bEndCoordinate
                            || (isNumeric(spliter.getString(fieldList.indexOf(FormatField.FORMAT_FIELD_LINE_START_NORTH))))) {
                        // Together with the test above, a line is taken only when both its start
                        // north and start east values are numeric, as in the spreadsheet reader;
                        // other lines are ignored.
                        if (isNumeric(spliter.getString(fieldList.indexOf(FormatField.FORMAT_FIELD_LINE_START_EAST)))) {

                            tagPolylineItem newItem = new tagPolylineItem();

                            // Stops at whichever is shorter, the line's token count or the field
                            // list, so a short line leaves the missing fields unset and extra
                            // tokens are ignored.
                            for (int i = 0; i < iCount && i < fieldList.size(); ++i) {
                                switch (fieldList.get(i)) {
                                    case FORMAT_FIELD_LINE_NAME:
                                        newItem.setName(spliter.getString(i));
                                        break;
                                    case FORMAT_FIELD_MILEAGE:
                                        dMileage = unitType.toMeters(spliter.getDouble(i));
                                        break;
                                    case FORMAT_FIELD_LINE_START_NAME:
                                        newItem.setStartName(spliter.getString(i));
                                        break;
                                    case FORMAT_FIELD_LINE_START_NORTH:
                                        newItem.setStartNorth(unitType.toMeters(spliter.getDouble(i)));
                                        break;
                                    case FORMAT_FIELD_LINE_START_EAST:
                                        newItem.setStartEast(unitType.toMeters(spliter.getDouble(i)));
                                        break;
                                    case FORMAT_FIELD_LINE_START_ELEVATION:
                                        newItem.setStartHeight(unitType.toMeters(spliter.getDouble(i)));
                                        break;

                                    case FORMAT_FIELD_LINE_END_NAME:
                                        newItem.setEndName(spliter.getString(i));
                                        break;
                                    case FORMAT_FIELD_LINE_END_NORTH:
                                        newItem.setEndNorth(unitType.toMeters(spliter.getDouble(i)));
                                        break;
                                    case FORMAT_FIELD_LINE_END_EAST:
                                        newItem.setEndEast(unitType.toMeters(spliter.getDouble(i)));
                                        break;
                                    case FORMAT_FIELD_LINE_END_ELEVATION:
                                        newItem.setEndHeight(unitType.toMeters(spliter.getDouble(i)));
                                        break;

                                    case FORMAT_FIELD_AZIMUTH:
                                        newItem.setAzimuth(angleFormat.parseAngle(spliter.getString(i)));
                                        break;
                                    case FORMAT_FIELD_LENGTH:
                                        newItem.setLength(unitType.toMeters(spliter.getDouble(i)));
                                        break;
                                    default:
                                        break;
                                }
                            }

                            if (bAzimuth) {
                                newItem.setInputType(com.melvilor.lineroadlib.tagPolylineItem.InputType.TYPE_START_AZIMUTH_LENGTH);
                            } else {
                                newItem.setInputType(com.melvilor.lineroadlib.tagPolylineItem.InputType.TYPE_START_END);
                            }

                            newItem.setMileage(dMileage);

                            if (!fieldList.contains(FormatField.FORMAT_FIELD_MILEAGE)) {
                                dMileage += newItem.getLengthValue();
                            }

                            m_polylineItemList.add(newItem);
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            // The queue is topped up only when fewer than 1024 bytes remain buffered, so at most
            // one 4096-byte chunk is added per line taken.
            if (byteQueue.size() < 1024) {
                nReadCount = textfile_in.readChunk(buffer);
                if (nReadCount > 0) {
                    byteQueue.append(buffer, nReadCount);
                }
            }
        }

        textfile_in.closeStreams();

        return m_polylineItemList.size() > 0;
    }

    /**
     * Returns false if the target file already exists or there are no items, so an existing file
     * is never overwritten. Each item becomes one CRLF-terminated line, with values in the
     * format's field order converted from meters into the height-datum unit and the azimuth
     * written by formatWithMode. Every line is written in the system's effective text encoding.
     */
    private boolean exportLines(String filenameOut, FormatConfig formatConfig) {
        TextFileAccess textfile_out = new TextFileAccess(filenameOut);
        if (textfile_out.fileExists() || m_polylineItemList.size() <= 0) {
            return false;
        }

        String textEncoding = SystemConfig.getInstance().getEffectiveTextEncoding();

        if (!textfile_out.openForWrite()) {
            return false;
        }

        AngleFormat angleFormat = getCoordSystem();
        UnitType unitType = getHeightDatum();

        String formatSeparate = formatConfig.separator.getSymbol();

        ArrayList<FormatField> fieldList = formatConfig.parseFields();

        for (int i = 0; i < m_polylineItemList.size(); ++i) {
            tagPolylineItem item = m_polylineItemList.get(i);
            String saveData = "";

            // Fields outside the switch, such as line-break or null entries, add no text but still
            // get a separator.
            for (int j = 0; j < fieldList.size(); ++j) {
                switch (fieldList.get(j)) {
                    case FORMAT_FIELD_LINE_NAME:
                        saveData += item.getName();
                        break;
                    case FORMAT_FIELD_MILEAGE:
                        saveData += TextUtil.formatDouble(unitType.fromMeters(item.getMileage()));
                        break;
                    case FORMAT_FIELD_LINE_START_NAME:
                        saveData += item.getStartName();
                        break;
                    case FORMAT_FIELD_LINE_START_NORTH:
                        saveData += TextUtil.formatDouble(unitType.fromMeters(item.getStartNorth()));
                        break;
                    case FORMAT_FIELD_LINE_START_EAST:
                        saveData += TextUtil.formatDouble(unitType.fromMeters(item.getStartEast()));
                        break;
                    case FORMAT_FIELD_LINE_START_ELEVATION:
                        saveData += TextUtil.formatDouble(unitType.fromMeters(item.getStartHeight()));
                        break;

                    case FORMAT_FIELD_LINE_END_NAME:
                        saveData += item.getEndName();
                        break;
                    case FORMAT_FIELD_LINE_END_NORTH:
                        saveData += TextUtil.formatDouble(unitType.fromMeters(item.getEndNorth()));
                        break;
                    case FORMAT_FIELD_LINE_END_EAST:
                        saveData += TextUtil.formatDouble(unitType.fromMeters(item.getEndEast()));
                        break;
                    case FORMAT_FIELD_LINE_END_ELEVATION:
                        saveData += TextUtil.formatDouble(unitType.fromMeters(item.getEndHeight()));
                        break;

                    case FORMAT_FIELD_AZIMUTH:
                        saveData += angleFormat.formatWithMode(item.getAzimuth());
                        break;
                    case FORMAT_FIELD_LENGTH:
                        saveData += TextUtil.formatDouble(unitType.fromMeters(item.getLengthValue()));
                        break;

                    default:
                        break;
                }
                saveData += formatSeparate;
            }

            saveData += "\r\n";

            textfile_out.writeStringWithCharset(saveData, textEncoding);
        }

        textfile_out.closeStreams();

        return true;
    }

    /**
     * The instance is created on the first call, and loadDefinitions runs once at that point;
     * later calls return the same instance.
     */
    public static LineFormatManager getInstance() {
        if (m_instance == null) {
            m_instance = new LineFormatManager();
            m_instance.loadDefinitions();
        }

        return m_instance;
    }

    public ArrayList<tagPolylineItem> getLineItems() {
        return m_polylineItemList;
    }

    /**
     * Looks up the format with findItem and uses the spreadsheet reader only for TYPE_XLS; every
     * other file type goes to the delimited text reader. The list is cleared first, and both
     * readers return false only with an empty list, so a failed import leaves no items.
     */
    public boolean importLines(int formatId, String filename_in) {
        m_polylineItemList.clear();

        int index = FormatType.fromCode(formatId).ordinal();

        return (findItem(formatId).fileType == FileType.TYPE_XLS) ? importSpreadsheet(filename_in, findItem(formatId)) :
                importDelimited(filename_in, findItem(formatId));
    }

    /**
     * Writes the current items to filename_out using the format with that id; exportLines decides
     * when this returns false.
     */
    @Override
    public boolean checkValue(int formatId, String filename_out) {
        int index = FormatType.fromCode(formatId).ordinal();

        return exportLines(filename_out, findItem(formatId));
    }

    /**
     * Copies the given item references into the internal list, so later changes to the caller's
     * list do not affect it, though the items themselves stay shared.
     */
    public void setLineItems(ArrayList<tagPolylineItem> polylineItemList) {
        m_polylineItemList.clear();
        m_polylineItemList.addAll(polylineItemList);
    }

    /**
     * The twelve fields a user can place in a line format; azimuth and length are offered here
     * although the built-in formats do not use them.
     */
    @Override
    public ArrayList<FormatField> getFields() {
        ArrayList<FormatField> fieldList = new ArrayList<FormatField>();
        fieldList.add(FormatField.FORMAT_FIELD_LINE_NAME);
        fieldList.add(FormatField.FORMAT_FIELD_MILEAGE);
        fieldList.add(FormatField.FORMAT_FIELD_LINE_START_NAME);
        fieldList.add(FormatField.FORMAT_FIELD_LINE_START_NORTH);
        fieldList.add(FormatField.FORMAT_FIELD_LINE_START_EAST);
        fieldList.add(FormatField.FORMAT_FIELD_LINE_START_ELEVATION);
        fieldList.add(FormatField.FORMAT_FIELD_LINE_END_NAME);
        fieldList.add(FormatField.FORMAT_FIELD_LINE_END_NORTH);
        fieldList.add(FormatField.FORMAT_FIELD_LINE_END_EAST);
        fieldList.add(FormatField.FORMAT_FIELD_LINE_END_ELEVATION);

        fieldList.add(FormatField.FORMAT_FIELD_AZIMUTH);
        fieldList.add(FormatField.FORMAT_FIELD_LENGTH);

        return fieldList;
    }

    @Override
    public FunctionType getFunctionType() {
        return FunctionType.TYPE_FUNCTION_FORMAT_LINE;
    }

    @Override
    public FormatCategory getFormatType() {
        return FormatCategory.FORMAT_TYPE_LINE_DATA;
    }

    /**
     * Rebuilds the two built-in formats. The CSV layout has ten fields: name, mileage, start
     * name/north/east/elevation and end name/north/east/elevation. The SL layout holds the same
     * ten fields in another order. Neither includes azimuth or length, so both import in
     * start-to-end mode.
     */
    @Override
    public void initItems() {
        fixedItems.clear();

        ArrayList<FormatField> fieldList = new ArrayList<FormatField>();
        fieldList.add(FormatField.FORMAT_FIELD_LINE_NAME);
        fieldList.add(FormatField.FORMAT_FIELD_MILEAGE);
        fieldList.add(FormatField.FORMAT_FIELD_LINE_START_NAME);
        fieldList.add(FormatField.FORMAT_FIELD_LINE_START_NORTH);
        fieldList.add(FormatField.FORMAT_FIELD_LINE_START_EAST);
        fieldList.add(FormatField.FORMAT_FIELD_LINE_START_ELEVATION);
        fieldList.add(FormatField.FORMAT_FIELD_LINE_END_NAME);
        fieldList.add(FormatField.FORMAT_FIELD_LINE_END_NORTH);
        fieldList.add(FormatField.FORMAT_FIELD_LINE_END_EAST);
        fieldList.add(FormatField.FORMAT_FIELD_LINE_END_ELEVATION);

        FormatConfig formatConfigItem0 = new FormatConfig();
        formatConfigItem0.formatId = FormatType.FormatType_LINE_CSV.getCode();
        formatConfigItem0.hasHeader = true;
        formatConfigItem0.title = AppHelper.getStringById(R.string.string_import_line_file);
        formatConfigItem0.fieldIds = FormatConfig.joinFieldIds(fieldList);
        formatConfigItem0.separator = FormatSeparator.TYPE_0;
        formatConfigItem0.fileType = FileType.TYPE_DAT_TXT_CSV;
        fixedItems.add(formatConfigItem0);


        // The SL layout puts name and the six coordinates first and mileage and the two point
        // names last, so an SL file's columns must follow that order.
        fieldList = new ArrayList<FormatField>();
        fieldList.add(FormatField.FORMAT_FIELD_LINE_NAME);
        fieldList.add(FormatField.FORMAT_FIELD_LINE_START_NORTH);
        fieldList.add(FormatField.FORMAT_FIELD_LINE_START_EAST);
        fieldList.add(FormatField.FORMAT_FIELD_LINE_START_ELEVATION);
        fieldList.add(FormatField.FORMAT_FIELD_LINE_END_NORTH);
        fieldList.add(FormatField.FORMAT_FIELD_LINE_END_EAST);
        fieldList.add(FormatField.FORMAT_FIELD_LINE_END_ELEVATION);
        fieldList.add(FormatField.FORMAT_FIELD_MILEAGE);
        fieldList.add(FormatField.FORMAT_FIELD_LINE_START_NAME);
        fieldList.add(FormatField.FORMAT_FIELD_LINE_END_NAME);


        FormatConfig formatConfigItem1 = new FormatConfig();
        formatConfigItem1.formatId = FormatType.FormatType_LINE_SL.getCode();
        formatConfigItem1.hasHeader = true;
        formatConfigItem1.title = AppHelper.getStringById(R.string.string_import_line_file);
        formatConfigItem1.fieldIds = FormatConfig.joinFieldIds(fieldList);

        formatConfigItem1.separator = FormatSeparator.TYPE_0;
        formatConfigItem1.fileType = FileType.TYPE_SL;
        fixedItems.add(formatConfigItem1);
    }

    /**
     * The built-in CSV and SL formats return false, a custom format returns true only when its
     * fields include azimuth, and any other format type returns true.
     */
    @Override
    public boolean supportsOptionY(int formatId) {
        switch (FormatType.fromCode(formatId)) {
            case FormatType_LINE_CSV:
                break;
            case FormatType_LINE_SL:
                break;
            case FormatType_CUSTOM:
                FormatConfig formatConfig = findItem(formatId);
                ArrayList<FormatField> fieldList = formatConfig.parseFields();
                if (fieldList.contains(FormatField.FORMAT_FIELD_AZIMUTH)) {
                    return true;
                }
                break;
            default:
                return true;
        }

        return false;
    }

    /**
     * Every format id supports this option.
     */
    @Override
    public boolean supportsOptionD(int formatId) {
        return true;
    }
}
