/*
 * Reads and writes survey control points in several file formats. Each point pairs a known local
 * north, east and height with GNSS coordinates. A format id picks the path: loadFile fills the
 * shared controlPoints list from a Carlson-style XML file, a delimited text file or a spreadsheet,
 * and checkValue writes the same list out as XML or delimited text. For the fixed formats, both
 * dispatchers set the length unit and angle format before delegating, so each format reads and
 * writes with the same settings. Column layouts come from FormatConfig field lists, and initItems
 * defines the five fixed formats that the switches recognize.
 */
package com.melvilor.project.format;

import android.util.Xml;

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
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagControlPointItem;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.project.format.spreadsheet.JxlSheetReader;
import com.melvilor.project.format.spreadsheet.PoiSheetReader;
import com.melvilor.project.format.spreadsheet.SheetReader;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.software.settings.SystemConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ControlPointFormat extends DataFormatManager {
    /**
     * Working list shared by every import and export. Each loader clears it first, so it holds
     * only the last file read or the last list passed to setControlPoints.
     */
    protected ArrayList<tagControlPointItem> controlPoints = new ArrayList<>();

    /**
     * Writes one line per control point, with columns in the order of the format's field list.
     * Returns false without writing if the file already exists, the list is empty or the file
     * cannot be opened. Every column, the last included, is followed by the separator, and the
     * line ends with CRLF. For example, fields NAME, KNOWN_NORTH, KNOWN_EAST with separator ","
     * give "P1," then north, ",", east, "," and "\r\n". Lengths use the unit from getHeightDatum
     * and angles the format from getOutputCoordSystem.
     */
    private boolean exportFormatted(String strFileName, FormatConfig item) {
        TextFileAccess textFileAccess = new TextFileAccess(strFileName);
        // Because an existing file is refused, an export never overwrites a file; the caller must
        // choose a new name.
        if (textFileAccess.fileExists() || controlPoints.size() <= 0) {
            return false;
        }

        // The configured text encoding obtained here is the charset every line is written with.
        String strDivisionSymbol = SystemConfig.getInstance().getEffectiveTextEncoding();
        if (!textFileAccess.openForWrite()) {
            return false;
        }

        String symbol = item.separator.getSymbol();

        ArrayList<FormatField> fieldList = item.parseFields();

        UnitType enumUnitType = getHeightDatum();
        AngleFormat enumAngleFormat = getOutputCoordSystem();

        // Both coordinate holders are reused across points. Each iteration refills one and
        // converts into the other, so both the BLH and NEH values belong to the current point
        // before its line is built.
        tagNEhCoord nehCoord = new tagNEhCoord();
        tagBLHCoord blhCoord = new tagBLHCoord();

        for (int i = 0; i < controlPoints.size(); ++i) {
            tagControlPointItem controlPointItem = controlPoints.get(i);

            // A plane GNSS point keeps its north, east and height in the global latitude,
            // longitude and height slots. Those values are read as NEH and converted to BLH here;
            // otherwise they are read as BLH and converted to NEH.
            if (controlPointItem.isPlaneGnss()) {
                // get BLH from NEH
                nehCoord.setNorth(controlPointItem.getGlobalLatitude());
                nehCoord.setEast(controlPointItem.getGlobalLongitude());
                nehCoord.setHeight(controlPointItem.getGlobalHeight());

                CoordSystemManager2.getInstance().nehToBlh(nehCoord, blhCoord, 0, 0, 0);

            } else {
                // get NEH from BLH
                blhCoord.setLatitude(controlPointItem.getGlobalLatitude());
                blhCoord.setLongitude(controlPointItem.getGlobalLongitude());
                blhCoord.setHeight(controlPointItem.getGlobalHeight());

                CoordSystemManager2.getInstance().blhToNeh(blhCoord, nehCoord, 0, 0, 0);
            }

            String strLine = "";
            // A field the switch does not handle, such as FORMAT_FIELD_NULL, still yields an empty
            // column followed by the separator, which keeps later columns at their positions.
            for (int j = 0; j < fieldList.size(); ++j) {
                switch (fieldList.get(j)) {
                    case FORMAT_FIELD_NAME:
                        strLine += controlPointItem.getName();
                        break;
                    case FORMAT_FIELD_KNOWN_EAST:
                        strLine += TextUtil.formatDouble(enumUnitType.fromMeters(controlPointItem.getLocalEast()));
                        break;
                    case FORMAT_FIELD_KNOWN_NORTH:
                        strLine += TextUtil.formatDouble(enumUnitType.fromMeters(controlPointItem.getLocalNorth()));
                        break;
                    case FORMAT_FIELD_KNOWN_ELEVATION:
                        strLine += TextUtil.formatDouble(enumUnitType.fromMeters(controlPointItem.getLocalHeight()));
                        break;
                    case FORMAT_FIELD_GNSS_LATITUDE:
                        strLine += enumAngleFormat.formatWithMode(blhCoord.getLatitude());
                        break;
                    case FORMAT_FIELD_GNSS_LONGITUDE:
                        strLine += enumAngleFormat.formatWithMode(blhCoord.getLongitude());
                        break;
                    case FORMAT_FIELD_GNSS_ALTITUDE:
                        strLine += TextUtil.formatDouble(enumUnitType.fromMeters(blhCoord.getHeight()));
                        break;
                    case FORMAT_FIELD_GNSS_EAST:
                        strLine += TextUtil.formatDouble(enumUnitType.fromMeters(nehCoord.getEast()));
                        break;
                    case FORMAT_FIELD_GNSS_NORTH:
                        strLine += TextUtil.formatDouble(enumUnitType.fromMeters(nehCoord.getNorth()));
                        break;
                    case FORMAT_FIELD_GNSS_ELEVATION:
                        strLine += TextUtil.formatDouble(enumUnitType.fromMeters(nehCoord.getHeight()));
                        break;
                    default:
                        break;
                }

                strLine += symbol;
            }
            strLine += "\r\n";

            textFileAccess.writeStringWithCharset(strLine, strDivisionSymbol);
        }

        // Streams are closed only after every point has been written; the method returns true once
        // the loop finishes.
        textFileAccess.closeStreams();

        return true;
    }

    /**
     * Single shared instance, created lazily by getInstance.
     */
    protected static ControlPointFormat instance = null;

    /**
     * Creates the instance on the first call and loads its format definitions before returning it.
     * Later calls return the same object and therefore share its control point list.
     */
    public static ControlPointFormat getInstance() {
        if (instance == null) {
            instance = new ControlPointFormat();
            instance.loadDefinitions();
        }
        return instance;
    }

    /**
     * Returns false for the five fixed formats built in initItems and true for any other id.
     */
    @Override
    public boolean supportsOptionC(int nFormatId) {
        switch (FormatType.fromCode(nFormatId)) {
            case FormatType_LOC:
            case FormatType_COT:
            case FormatType_FIX_CSV1:
            case FormatType_FIX_CSV2:
            case FormatType_FIX_CSV3:
                return false;

            default:
                break;
        }
        return true;
    }

    /**
     * Same rule as supportsOptionC: false for the fixed formats, true for every other id.
     */
    @Override
    public boolean supportsOptionD(int nFormatId) {
        switch (FormatType.fromCode(nFormatId)) {
            case FormatType_LOC:
            case FormatType_COT:
            case FormatType_FIX_CSV1:
            case FormatType_FIX_CSV2:
            case FormatType_FIX_CSV3:
                return false;

            default:
                break;
        }
        return true;
    }

    /**
     * Writes the control points as a Carlson-style XML file. Returns false if the file exists, the
     * list is empty, or building or writing the document throws. The tree is carlson_xml, then
     * table, then a record "Localization Points" holding one record per point and a final Units
     * value. Point records are named "Point 1", "Point 2" and so on by list position, and each has
     * twelve value elements. Angles go out in decimal degrees with six decimals and lengths in
     * meters with four.
     */
    public boolean saveCarlsonXml(String strFileName) {
        if (new File(strFileName).exists() || controlPoints.size() <= 0) {
            return false;
        }

        // These two settings are fixed here rather than read from configuration, so the Units text
        // built below always evaluates to decimal degrees and metric.
        AngleFormat enumAngleFormat = AngleFormat.FORMAT_ANGLE_DECIMAL_DU;
        UnitType enumUnitType = UnitType.UNIT_TYPE_METER;

        try {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            Document document = documentBuilder.newDocument();
            document.setXmlStandalone(true);

            Element elementCarlsonXml = document.createElement("carlson_xml");
            elementCarlsonXml.setAttribute("version", "1.0");

            Element elementTable = document.createElement("table");

            Element elementRecord = document.createElement("record");
            elementRecord.setAttribute("id", "Localization Points");

            tagBLHCoord blhCoord = new tagBLHCoord();
            for (int i = 0; i < controlPoints.size(); ++i) {
                tagControlPointItem controlPointItem = controlPoints.get(i);
                // Plane points are converted to latitude, longitude and ellipsoid height, so the
                // file holds geographic values for every point whatever its input kind.
                if (controlPointItem.isPlaneGnss()) {
                    // get BLH from NEH
                    blhCoord.copyFrom(CoordSystemManager2.getInstance().nehToBlh(controlPointItem.getGlobalLatitude(), controlPointItem.getGlobalLongitude(),
                            controlPointItem.getGlobalHeight()));

                } else {
                    // already BLH
                    blhCoord.setLatitude(controlPointItem.getGlobalLatitude());
                    blhCoord.setLongitude(controlPointItem.getGlobalLongitude());
                    blhCoord.setHeight(controlPointItem.getGlobalHeight());
                }

                Element elementPointright = document.createElement("record");
                elementPointright.setAttribute("id", String.format("Point %d", i + 1));

                Element elementPointright_1 = document.createElement("value");
                elementPointright_1.setAttribute("name", "Lat");
                elementPointright_1.setAttribute("value", enumAngleFormat.formatPlain(blhCoord.getLatitude(), AngleFormat.MODE_DEFAULT, 6));
                elementPointright.appendChild(elementPointright_1);

                Element elementPointright_2 = document.createElement("value");
                elementPointright_2.setAttribute("name", "Lon");
                elementPointright_2.setAttribute("value", enumAngleFormat.formatPlain(blhCoord.getLongitude(), AngleFormat.MODE_DEFAULT, 6));
                elementPointright.appendChild(elementPointright_2);

                Element elementPointright_3 = document.createElement("value");
                elementPointright_3.setAttribute("name", "Ellipsoid_Elv");
                elementPointright_3.setAttribute("value", TextUtil.formatDouble(enumUnitType.fromMeters(blhCoord.getHeight()), 4));
                elementPointright.appendChild(elementPointright_3);

                Element elementPointright_4 = document.createElement("value");
                elementPointright_4.setAttribute("name", "Geoid_Separation");
                elementPointright_4.setAttribute("value", "0.");
                elementPointright.appendChild(elementPointright_4);

                Element elementPointright_5 = document.createElement("value");
                elementPointright_5.setAttribute("name", "Local_X");
                elementPointright_5.setAttribute("value", TextUtil.formatDouble(enumUnitType.fromMeters(controlPointItem.getLocalEast()), 4));
                elementPointright.appendChild(elementPointright_5);

                Element elementPointright_6 = document.createElement("value");
                elementPointright_6.setAttribute("name", "Local_Y");
                elementPointright_6.setAttribute("value", TextUtil.formatDouble(enumUnitType.fromMeters(controlPointItem.getLocalNorth()), 4));
                elementPointright.appendChild(elementPointright_6);

                Element elementPointright_7 = document.createElement("value");
                elementPointright_7.setAttribute("name", "Local_Z");
                elementPointright_7.setAttribute("value", TextUtil.formatDouble(enumUnitType.fromMeters(controlPointItem.getLocalHeight()), 4));
                elementPointright.appendChild(elementPointright_7);

                Element elementPointright_8 = document.createElement("value");
                elementPointright_8.setAttribute("name", "HRMS");
                elementPointright_8.setAttribute("value", TextUtil.formatDouble(controlPointItem.getHrms(), 4));
                elementPointright.appendChild(elementPointright_8);

                Element elementPointright_9 = document.createElement("value");
                elementPointright_9.setAttribute("name", "VRMS");
                elementPointright_9.setAttribute("value", TextUtil.formatDouble(controlPointItem.getVrms(), 4));
                elementPointright.appendChild(elementPointright_9);

                Element elementPointright_10 = document.createElement("value");
                elementPointright_10.setAttribute("name", "Use_Horizontal");
                elementPointright_10.setAttribute("value", controlPointItem.isHorizontalUsed() ? "Yes" : "No");
                elementPointright.appendChild(elementPointright_10);

                Element elementPointright_11 = document.createElement("value");
                elementPointright_11.setAttribute("name", "Use_Vertical");
                elementPointright_11.setAttribute("value", controlPointItem.isVerticalUsed() ? "Yes" : "No");
                elementPointright.appendChild(elementPointright_11);

                Element elementPointright_12 = document.createElement("value");
                elementPointright_12.setAttribute("name", "Description");
                elementPointright_12.setAttribute("value", controlPointItem.getName());
                elementPointright.appendChild(elementPointright_12);

                elementRecord.appendChild(elementPointright);
            }

            // Appended after all point records. With the fixed settings above, the nested
            // ternaries yield "WGS84, Decimal Degrees, Metric". importXml reads this value in a
            // separate first pass because it comes after the points.
            Element elementPointright_units = document.createElement("value");
            elementPointright_units.setAttribute("name", "Units");
            elementPointright_units.setAttribute("value", TextUtil.format2("WGS84, %s, %s",
                    ((enumAngleFormat != AngleFormat.FORMAT_ANGLE_DECIMAL_DU)
                            ? ((enumAngleFormat == AngleFormat.FORMAT_ANGLE_DU_FEN_MIAO_UNIT) ? "Degrees minutes and seconds"
                            : "Decimal Degrees")
                            : "Decimal Degrees"),
                    ((enumUnitType != UnitType.UNIT_TYPE_METER) ? ((enumUnitType == UnitType.UNIT_TYPE_FEET_USA)
                            || (enumUnitType == UnitType.UNIT_TYPE_FEET_IOS) ? "Foot" : "Metric") : "Metric")));
            elementRecord.appendChild(elementPointright_units);

            elementTable.appendChild(elementRecord);

            elementCarlsonXml.appendChild(elementTable);

            document.appendChild(elementCarlsonXml);

            // Output is indented by two spaces per level, encoded as UTF-8, and written directly
            // to the given path.
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
            transformer.transform(new DOMSource(document), new StreamResult(strFileName));

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            return false;
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
            return false;
        } catch (TransformerException e) {
            e.printStackTrace();
            return false;
        }
        AppHelper.logDebug(strFileName);

        return true;
    }

    /**
     * Returns the live list, not a copy, so changes made through it are seen by later exports.
     */
    public ArrayList<tagControlPointItem> getControlPoints() {
        return controlPoints;
    }

    /**
     * Clears the list, imports by format id, and returns true only when at least one point was
     * read. LOC reads the XML file. COT reads delimited text in meters with
     * FORMAT_ANGLE_DU_FENMIAO angles. The three fixed CSV formats set meters and decimal degrees
     * and then fall through to the default branch, since they have no break.
     */
    public boolean loadFile(int nFormatId, String strFileName) {
        boolean bRet = false;
        controlPoints.clear();
        switch (FormatType.fromCode(nFormatId)) {
            case FormatType_LOC:
                bRet = importXml(strFileName);
                break;

            case FormatType_COT:
                setHeightDatum(UnitType.UNIT_TYPE_METER);
                setDefaultCoordSystem(AngleFormat.FORMAT_ANGLE_DU_FENMIAO);
                bRet = importDelimitedText(strFileName, findItem(nFormatId));
                break;

            case FormatType_FIX_CSV1:
            case FormatType_FIX_CSV2:
            case FormatType_FIX_CSV3:
                setHeightDatum(UnitType.UNIT_TYPE_METER);
                setDefaultCoordSystem(AngleFormat.FORMAT_ANGLE_DECIMAL_DU);

            default:
                // The default branch picks the reader from the format's file type: the spreadsheet
                // reader for TYPE_XLS, and delimited text for everything else. That includes the
                // fixed CSV formats, whose file types are TYPE_FOU and TYPE_TFOU.
                if (findItem(nFormatId).fileType == FileType.TYPE_XLS) {
                    bRet = importSpreadsheet(strFileName, findItem(nFormatId));
                } else {
                    bRet = importDelimitedText(strFileName, findItem(nFormatId));
                }
                break;
        }

        return bRet;
    }


    /**
     * Parses a delimited text file line by line into control points and returns true only if at
     * least one point was read. The format must map known north and known east, plus either GNSS
     * latitude and longitude or GNSS north and east; otherwise nothing is read. The first case
     * stores geographic points, the second plane points.
     */
    protected boolean importDelimitedText(String strFileName, FormatConfig item) {
        controlPoints.clear();

        ArrayList<FormatField> fieldList = item.parseFields();

        if (!fieldList.contains(FormatField.FORMAT_FIELD_KNOWN_NORTH) || !fieldList.contains(FormatField.FORMAT_FIELD_KNOWN_EAST)) {
            return false;
        }

        // True when the format carries geographic GNSS columns. In that case the GNSS north, east
        // and elevation columns are ignored even if present.
        boolean bGnssWgs84 = fieldList.contains(FormatField.FORMAT_FIELD_GNSS_LATITUDE) && fieldList.contains(FormatField.FORMAT_FIELD_GNSS_LONGITUDE);
        if (!bGnssWgs84 && (!fieldList.contains(FormatField.FORMAT_FIELD_GNSS_NORTH) || !fieldList.contains(FormatField.FORMAT_FIELD_GNSS_EAST))) {
            return false;
        }

        UnitType enumUnitType = getHeightDatum();
        AngleFormat enumAngleFormat = getOutputCoordSystem();

        TextFileAccess textFileAccess = new TextFileAccess(strFileName);
        if (!textFileAccess.fileExists()) {
            return false;
        }

        if (!textFileAccess.openForRead()) {
            return false;
        }

        // One 4096-byte buffer is both the read chunk and the output of readLine. Each line must
        // therefore be decoded before the next chunk is read into it.
        byte[] buffer = new byte[4096];
        ByteQueue byteBuffer = new ByteQueue();
        int nReadCount = textFileAccess.readChunk(buffer);
        if (nReadCount > 0) {
            byteBuffer.append(buffer, nReadCount);
        }

        // A file whose first read yields fewer than 10 bytes is rejected before any line is
        // parsed.
        if (nReadCount < 10) {
            textFileAccess.closeStreams();
            return false;
        }

        String strCharset = SystemConfig.getInstance().getEffectiveTextEncoding();

        // Only the first two bytes are checked. FF FE or FE FF selects UTF-16 through the name
        // "UNICODE", EF BB selects UTF-8, and anything else keeps the configured encoding.
        byte bt0 = byteBuffer.peek(0);
        byte bt1 = byteBuffer.peek(1);
        if (((bt0 & 0xFF) == 0xFF) && ((bt1 & 0xFF) == 0xFE) || ((bt0 & 0xFF) == 0xFE) && ((bt1 & 0xFF) == 0xFF)) {
            // UTF-16 byte order mark
            strCharset = "UNICODE";
        } else if ((bt0 & 0xFF) == 0xEF && (bt1 &0xFF) == 0xBB) {
            // UTF-8
            strCharset = "UTF-8";
        }

        StringSplitter stringSplitter = new StringSplitter();
        while (true) {
            // A negative result ends the loop. Zero gives no line: more data is appended while
            // fewer than 1024 bytes are queued, and the loop tries again. A positive result is the
            // length of the line placed in buffer.
            int nOffset = byteBuffer.readLine(buffer);
            if (nOffset < 0) {
                break;
            }

            if (nOffset <= 0) {
                if (byteBuffer.size() < 1024) {
                    nReadCount = textFileAccess.readChunk(buffer);
                    if (nReadCount > 0) {
                        byteBuffer.append(buffer, nReadCount);
                    }
                }
                continue;
            }

            String strLine = "";
            // A line that cannot be decoded in the chosen charset is skipped without stopping the
            // import.
            try {
                strLine = decodeLine(buffer, nOffset, strCharset);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                continue;
            }

            // The refill comes after decoding because readChunk overwrites buffer, which held the
            // line's bytes until decodeLine ran.
            if (byteBuffer.size() < 1024) {
                nReadCount = textFileAccess.readChunk(buffer);
                if (nReadCount > 0) {
                    byteBuffer.append(buffer, nReadCount);
                }
            }

            // The pipe reaches the splitter prefixed with a backslash, while every other separator
            // is passed unchanged.
            String symbol = item.separator.getSymbol();
            if (symbol.equals("|")) {
                symbol = "\\" + symbol;
            }

            // With a comma separator, full-width commas are turned into ASCII commas first, so a
            // line such as P1，100，200 splits into three columns.
            if (symbol.equals(",") && strLine.contains("，")) {
                strLine = strLine.replace("，", ",");
            }

            int nSize = stringSplitter.split(strLine, symbol);

            // Lines whose known north or east column is not numeric, such as a header row, are
            // skipped. The indexes are valid because both fields were required at the start.
            if (!isNumeric(stringSplitter.getString(fieldList.indexOf(FormatField.FORMAT_FIELD_KNOWN_NORTH))) || !isNumeric(stringSplitter.getString(fieldList.indexOf(FormatField.FORMAT_FIELD_KNOWN_EAST)))) {
                continue;
            }

            // A holder is created only for plane GNSS input, and its non-null value also marks the
            // point as plane further down.
            tagNEhCoord nehCoord = null;
            if (!bGnssWgs84) {
                nehCoord = new tagNEhCoord();
            }

            tagControlPointItem controlPointItem = new tagControlPointItem();

            // Columns map to fields by position. A short line stops at its last column and leaves
            // the remaining fields of the point unset.
            for (int j = 0; j < nSize && j < fieldList.size(); ++j) {
                switch (fieldList.get(j)) {
                    case FORMAT_FIELD_NAME:
                        controlPointItem.setName(stringSplitter.getString(j));
                        break;
                    case FORMAT_FIELD_KNOWN_EAST:
                        controlPointItem.setLocalEast(enumUnitType.toMeters(stringSplitter.getDouble(j)));
                        break;
                    case FORMAT_FIELD_KNOWN_NORTH:
                        controlPointItem.setLocalNorth(enumUnitType.toMeters(stringSplitter.getDouble(j)));
                        break;
                    case FORMAT_FIELD_KNOWN_ELEVATION:
                        controlPointItem.setLocalHeight(enumUnitType.toMeters(stringSplitter.getDouble(j)));
                        break;
                    case FORMAT_FIELD_GNSS_LATITUDE:
                        controlPointItem.setGlobalLatitude(enumAngleFormat.parseAngle(stringSplitter.getString(j)));
                        break;
                    case FORMAT_FIELD_GNSS_LONGITUDE:
                        controlPointItem.setGlobalLongitude(enumAngleFormat.parseAngle(stringSplitter.getString(j)));
                        break;
                    case FORMAT_FIELD_GNSS_ALTITUDE:
                        controlPointItem.setGlobalHeight(enumUnitType.toMeters(stringSplitter.getDouble(j)));
                        break;
                    case FORMAT_FIELD_GNSS_EAST:
                        if (nehCoord != null)
                            nehCoord.setEast(enumUnitType.toMeters(stringSplitter.getDouble(j)));
                        break;
                    case FORMAT_FIELD_GNSS_NORTH:
                        if (nehCoord != null)
                            nehCoord.setNorth(enumUnitType.toMeters(stringSplitter.getDouble(j)));
                        break;
                    case FORMAT_FIELD_GNSS_ELEVATION:
                        if (nehCoord != null)
                            nehCoord.setHeight(enumUnitType.toMeters(stringSplitter.getDouble(j)));
                        break;
                    default:
                        break;
                }
            }

            // Plane GNSS values go into the global latitude, longitude and height slots, with the
            // plane flag set. For example, GNSS north 3400000 and east 500000 in meters are stored
            // as latitude 3400000 and longitude 500000, the layout exportFormatted reads back.
            if (nehCoord != null) {
                controlPointItem.setPlaneGnss(true);
                controlPointItem.setGlobalLatitude(nehCoord.getNorth());
                controlPointItem.setGlobalLongitude(nehCoord.getEast());
                controlPointItem.setGlobalHeight(nehCoord.getHeight());
            }

            controlPoints.add(controlPointItem);
        }

        textFileAccess.closeStreams();

        return (controlPoints.size() > 0) ? true : false;
    }

    /**
     * Writes the control points in the format given by the id and returns whether the file was
     * written. LOC goes to saveCarlsonXml and every other id to exportFormatted. COT and the fixed
     * CSV formats first set the same units and angle formats that loadFile uses for them, and the
     * CSV cases fall through to the default branch.
     */
    @Override
    public boolean checkValue(int nFormatId, String strFileName) {
        boolean bRet = false;
        switch (FormatType.fromCode(nFormatId)) {
            case FormatType_LOC:
                bRet = saveCarlsonXml(strFileName);
                break;

            case FormatType_COT:
                setHeightDatum(UnitType.UNIT_TYPE_METER);
                setDefaultCoordSystem(AngleFormat.FORMAT_ANGLE_DU_FENMIAO);
                bRet = exportFormatted(strFileName, findItem(nFormatId));
                break;

            case FormatType_FIX_CSV1:
            case FormatType_FIX_CSV2:
            case FormatType_FIX_CSV3:
                setHeightDatum(UnitType.UNIT_TYPE_METER);
                setDefaultCoordSystem(AngleFormat.FORMAT_ANGLE_DECIMAL_DU);

            default:
                bRet = exportFormatted(strFileName, findItem(nFormatId));
                break;
        }

        return bRet;
    }

    /**
     * Reads a Carlson-style XML file in two passes and returns true only if at least one point
     * with a nonzero position was kept. The first pass finds the Units value, which saveCarlsonXml
     * writes after all points, to choose the angle format and length unit. The second pass builds
     * one point per nested record. Parse and I/O errors are printed, and points gathered before
     * the error remain in the list.
     */
    public boolean importXml(String strFileName) {
        controlPoints.clear();

        strFileName = strFileName.trim();
        if (strFileName.isEmpty()) {
            return false;
        }

        File file = new File(strFileName);
        if (!file.exists()) {
            return false;
        }

        tagControlPointItem item = null;
        FileInputStream fileInputStream1 = null;
        FileInputStream fileInputStream = null;

        try {
            // Defaults used when no Units value is found or its text does not match:
            // FORMAT_ANGLE_DU_FENMIAO angles and meters.
            AngleFormat enumAngleFormat = AngleFormat.FORMAT_ANGLE_DU_FENMIAO;
            UnitType enumUnitType = UnitType.UNIT_TYPE_METER;

            XmlPullParser xmlParser1 = Xml.newPullParser();
            fileInputStream1 = new FileInputStream(file);
            xmlParser1.setInput(fileInputStream1, "UTF-8");
            // This pass checks every value start tag, so the Units value is found wherever it sits
            // in the tree.
            for (int iEvent1 = xmlParser1.getEventType(); iEvent1 != XmlPullParser.END_DOCUMENT; iEvent1 = xmlParser1.next()) {
                switch (iEvent1) {
                    case XmlPullParser.START_TAG:
                        if (xmlParser1.getName().equals("value")) {

                            for (int i = 0; i < xmlParser1.getAttributeCount(); ++i) {
                                String strName = xmlParser1.getAttributeName(i);
                                String strValue = xmlParser1.getAttributeValue(i);

                                // Two layouts are accepted. One is an attribute literally named
                                // Units that holds the text. The other is an attribute whose value
                                // is Units, with the text in the next attribute, as in
                                // name="Units" value="...".
                                if (strName.equals("Units")) {
                                    StringSplitter stringSplitter_0 = new StringSplitter();
                                    stringSplitter_0.split(xmlParser1.getAttributeValue(i), ",");

                                    // The text is split on commas and only items 1 and 2 are used.
                                    // For "WGS84, Decimal Degrees, Metric" these are Decimal
                                    // Degrees and Metric, giving decimal-degree angles and meters.
                                    String strAngleFormat = stringSplitter_0.getString(1).trim();
                                    String strUnitType = stringSplitter_0.getString(2).trim();

                                    if (strAngleFormat.equals("Decimal Degrees")) {
                                        enumAngleFormat = AngleFormat.FORMAT_ANGLE_DECIMAL_DU;
                                    }

                                    if (strUnitType.equals("Metric")) {
                                        enumUnitType = UnitType.UNIT_TYPE_METER;
                                    }

                                } else if (strValue.equals("Units")) {
                                    StringSplitter stringSplitter_0 = new StringSplitter();
                                    stringSplitter_0.split(xmlParser1.getAttributeValue(i + 1), ",");

                                    String strAngleFormat = stringSplitter_0.getString(1).trim();
                                    String strUnitType = stringSplitter_0.getString(2).trim();

                                    if (strAngleFormat.equals("Decimal Degrees")) {
                                        enumAngleFormat = AngleFormat.FORMAT_ANGLE_DECIMAL_DU;
                                    }

                                    if (strUnitType.equals("Metric")) {
                                        enumUnitType = UnitType.UNIT_TYPE_METER;
                                    }
                                }
                            }
                        }

                        // skip the token that follows each start tag
                        xmlParser1.next();
                        break;

                    case XmlPullParser.END_TAG:
                        break;
                    default:
                        break;
                }
            }

            // The first stream is closed before the second pass opens a new one on the same file.
            // closeQuietly in the finally block covers it if an exception skipped this line.
            fileInputStream1.close();


            XmlPullParser xmlParser = Xml.newPullParser();
            fileInputStream = new FileInputStream(file);
            xmlParser.setInput(fileInputStream, "UTF-8");

            // Depth 0 means no record is open yet. The first record, the container, moves to depth
            // 1, and each record nested in it starts a new point at depth 2.
            int depth = 0;
            for (int iEvent = xmlParser.getEventType(); iEvent != XmlPullParser.END_DOCUMENT; iEvent = xmlParser.next()) {
                switch (iEvent) {
                    case XmlPullParser.START_TAG:
                        if (xmlParser.getName().equals("record") && depth == 0) {
                            depth += 1;
                        } else if (xmlParser.getName().equals("record") && depth == 1) {
                            item = new tagControlPointItem();

                            depth += 1;
                            // The record's first attribute, such as "Point 1", is a provisional
                            // name that a later Description value replaces.
                            item.setName(xmlParser.getAttributeValue(0));

                        } else if (xmlParser.getName().equals("value")) {

                            // Only value elements with exactly two attributes are read, the first
                            // as the field name and the second as its text, so attribute order
                            // matters. Values met before any point record are ignored because item
                            // is still null.
                            if (xmlParser.getAttributeCount() == 2 && item != null) {
                                String strName = xmlParser.getAttributeValue(0);
                                String strValue = xmlParser.getAttributeValue(1);

                                // Lengths are converted with the unit chosen in the first pass and
                                // angles parsed with its angle format. HRMS and VRMS are stored
                                // without conversion.
                                if (strName.equals("Description")) {
                                    item.setName(strValue);
                                } else if (strName.equals("Local_X")) {
                                    item.setLocalEast(enumUnitType.toMeters(NumberParser.parseDouble(strValue)));
                                } else if (strName.equals("Local_Y")) {
                                    item.setLocalNorth(enumUnitType.toMeters(NumberParser.parseDouble(strValue)));
                                } else if (strName.equals("Local_Z")) {
                                    item.setLocalHeight(enumUnitType.toMeters(NumberParser.parseDouble(strValue)));
                                } else if (strName.equals("Lat")) {
                                    item.setGlobalLatitude(enumAngleFormat.parseAngle(strValue));
                                } else if (strName.equals("Lon")) {
                                    item.setGlobalLongitude(enumAngleFormat.parseAngle(strValue));
                                } else if (strName.equals("Ellipsoid_Elv")) {
                                    item.setGlobalHeight(enumUnitType.toMeters(NumberParser.parseDouble(strValue)));
                                } else if (strName.equals("HRMS")) {
                                    item.setHrms(NumberParser.parseDouble(strValue));
                                } else if (strName.equals("VRMS")) {
                                    item.setVrms(NumberParser.parseDouble(strValue));
                                } else if (strName.equals("Use_Horizontal")) {
                                    item.setHorizontalUsed(strValue.equalsIgnoreCase("Yes"));
                                } else if (strName.equals("Use_Vertical")) {
                                    item.setVerticalUsed(strValue.equalsIgnoreCase("Yes"));
                                }

                            } else {
                                xmlParser.getAttributeCount();
                            }
                        }

                        // skip the token that follows each start tag
                        xmlParser.next();
                        break;

                    case XmlPullParser.END_TAG:
                        // Closing a point record returns the depth to 1, so the next nested record
                        // starts a new point. The container's own end tag arrives at depth 1 and
                        // changes nothing.
                        if (xmlParser.getName().equals("record") && depth == 2 && item != null) {
                            // skip points whose latitude and longitude are both zero
                            if (Math.abs(item.getGlobalLatitude()) + Math.abs(item.getGlobalLongitude()) < 1e-8) {
                                // For example, latitude 0 and longitude 0.000000001 sum to 1e-9,
                                // which is under the 1e-8 limit, so that point is dropped.
                                item = null;
                            } else {
                                controlPoints.add(item);
                            }

                            depth -= 1;
                        }
                        break;
                    default:
                        break;
                }
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(fileInputStream1);
            closeQuietly(fileInputStream);
        }

        return (controlPoints.size() > 0);
    }


    /**
     * Reads control points from every sheet of a spreadsheet, using field positions as column
     * indexes. Returns true only if at least one row gave a point. The same field requirements as
     * importDelimitedText apply, and each row is handled like a delimited line.
     */
    protected boolean importSpreadsheet(String strFileName, FormatConfig item) {
        controlPoints.clear();

        ArrayList<FormatField> fieldList = item.parseFields();

        if (!fieldList.contains(FormatField.FORMAT_FIELD_KNOWN_NORTH) || !fieldList.contains(FormatField.FORMAT_FIELD_KNOWN_EAST)) {
            return false;
        }

        boolean bGnssWgs84 = fieldList.contains(FormatField.FORMAT_FIELD_GNSS_LATITUDE) && fieldList.contains(FormatField.FORMAT_FIELD_GNSS_LONGITUDE);
        if (!bGnssWgs84 && (!fieldList.contains(FormatField.FORMAT_FIELD_GNSS_NORTH) || !fieldList.contains(FormatField.FORMAT_FIELD_GNSS_EAST))) {
            return false;
        }

        UnitType enumUnitType = getHeightDatum();
        AngleFormat enumAngleFormat = getOutputCoordSystem();

        // The POI reader is tried first. If it cannot open the file, it is closed and the JXL
        // reader is tried; failure of both returns false.
        SheetReader sheetReader = new PoiSheetReader();
        if (!sheetReader.open(strFileName)) {
            sheetReader.close();
            sheetReader = new JxlSheetReader();
            if (!sheetReader.open(strFileName)) {
                return false;
            }
        }

        // Sheets are read in order, and points from all of them are collected into one list.
        int sheetCount = sheetReader.getSheetCount();
        for (int nSheet = 0; nSheet < sheetCount; ++nSheet) {

            sheetReader.selectSheet(nSheet);
            int nRowNum = sheetReader.getRowCount();

            for (int j = 0; j < nRowNum; ++j) {
                // Rows whose known north or east cell is not numeric, such as headers or blank
                // rows, are skipped.
                String strNorth = sheetReader.getCellText(j, fieldList.indexOf(FormatField.FORMAT_FIELD_KNOWN_NORTH));
                String strEast = sheetReader.getCellText(j, fieldList.indexOf(FormatField.FORMAT_FIELD_KNOWN_EAST));

                if (!isNumeric(strNorth) || !isNumeric(strEast)) {
                    continue;
                }

                tagNEhCoord nehCoord = null;
                if (!bGnssWgs84) {
                    nehCoord = new tagNEhCoord();
                }

                tagControlPointItem controlPointItem = new tagControlPointItem();

                // Unlike the text import, every field in the list is read for each row, whatever
                // the row's length.
                for (int k = 0; k < fieldList.size(); ++k) {
                    switch (fieldList.get(k)) {
                        case FORMAT_FIELD_NAME:
                            controlPointItem.setName(sheetReader.getCellText(j, k));
                            break;
                        case FORMAT_FIELD_KNOWN_EAST:
                            controlPointItem.setLocalEast(enumUnitType.toMeters(NumberParser.parseDouble(sheetReader.getCellText(j, k))));
                            break;
                        case FORMAT_FIELD_KNOWN_NORTH:
                            controlPointItem.setLocalNorth(enumUnitType.toMeters(NumberParser.parseDouble(sheetReader.getCellText(j, k))));
                            break;
                        case FORMAT_FIELD_KNOWN_ELEVATION:
                            controlPointItem.setLocalHeight(enumUnitType.toMeters(NumberParser.parseDouble(sheetReader.getCellText(j, k))));
                            break;
                        case FORMAT_FIELD_GNSS_LATITUDE:
                            controlPointItem.setGlobalLatitude(enumAngleFormat.parseAngle(sheetReader.getCellText(j, k)));
                            break;
                        case FORMAT_FIELD_GNSS_LONGITUDE:
                            controlPointItem.setGlobalLongitude(enumAngleFormat.parseAngle(sheetReader.getCellText(j, k)));
                            break;
                        case FORMAT_FIELD_GNSS_ALTITUDE:
                            controlPointItem.setGlobalHeight(enumUnitType.toMeters(NumberParser.parseDouble(sheetReader.getCellText(j, k))));
                            break;
                        case FORMAT_FIELD_GNSS_EAST:
                            if (nehCoord != null)
                                nehCoord.setEast(enumUnitType.toMeters(NumberParser.parseDouble(sheetReader.getCellText(j, k))));
                            break;
                        case FORMAT_FIELD_GNSS_NORTH:
                            if (nehCoord != null)
                                nehCoord.setNorth(enumUnitType.toMeters(NumberParser.parseDouble(sheetReader.getCellText(j, k))));
                            break;
                        case FORMAT_FIELD_GNSS_ELEVATION:
                            if (nehCoord != null)
                                nehCoord.setHeight(enumUnitType.toMeters(NumberParser.parseDouble(sheetReader.getCellText(j, k))));
                            break;
                        default:
                            break;
                    }
                }

                // Same plane storage as in importDelimitedText: GNSS north, east and elevation go
                // into the global slots, with the plane flag set.
                if (nehCoord != null) {
                    controlPointItem.setPlaneGnss(true);
                    controlPointItem.setGlobalLatitude(nehCoord.getNorth());
                    controlPointItem.setGlobalLongitude(nehCoord.getEast());
                    controlPointItem.setGlobalHeight(nehCoord.getHeight());
                }

                controlPoints.add(controlPointItem);
            }
        }

        sheetReader.close();

        return (controlPoints.size() > 0) ? true : false;
    }

    /**
     * Replaces the contents in place rather than the list object, so a reference obtained from
     * getControlPoints stays valid. Passing that same list here clears it before the copy, which
     * leaves it empty.
     */
    public void setControlPoints(ArrayList <tagControlPointItem> controlPointItemList) {
        controlPoints.clear();
        controlPoints.addAll(controlPointItemList);
    }

    /**
     * Fields offered for building formats, with FORMAT_FIELD_NULL first. The GNSS north, east and
     * elevation fields used by the fixed formats in initItems are not in this list.
     */
    @Override
    public ArrayList<FormatField> getFields() {
        ArrayList<FormatField> list = new ArrayList<FormatField>();
        list.add(FormatField.FORMAT_FIELD_NULL);
        list.add(FormatField.FORMAT_FIELD_NAME);
        list.add(FormatField.FORMAT_FIELD_KNOWN_NORTH);
        list.add(FormatField.FORMAT_FIELD_KNOWN_EAST);
        list.add(FormatField.FORMAT_FIELD_KNOWN_ELEVATION);
        list.add(FormatField.FORMAT_FIELD_GNSS_LATITUDE);
        list.add(FormatField.FORMAT_FIELD_GNSS_LONGITUDE);
        list.add(FormatField.FORMAT_FIELD_GNSS_ALTITUDE);
        return list;
    }

    @Override
    public FunctionType getFunctionType() {
        return FunctionType.TYPE_FUNCTION_FORMAT_CONTROL_POINT;
    }

    @Override
    public FormatCategory getFormatType() {
        return FormatCategory.FORMAT_TYPE_CONTROL_POINT_DATA;
    }

    /**
     * Rebuilds the five fixed formats: COT, LOC and three CSV layouts. One field list is reused
     * for all of them. This works because joinFieldIds turns it into the stored string
     * immediately, before the list is cleared.
     */
    @Override
    public void initItems() {
        fixedItems.clear();

        ArrayList<FormatField> fieldIds = new ArrayList<FormatField>();

        // COT layout: name, then known north, east and elevation, then GNSS latitude, longitude
        // and altitude, separated by TYPE_0.
        fieldIds.add(FormatField.FORMAT_FIELD_NAME);
        fieldIds.add(FormatField.FORMAT_FIELD_KNOWN_NORTH);
        fieldIds.add(FormatField.FORMAT_FIELD_KNOWN_EAST);
        fieldIds.add(FormatField.FORMAT_FIELD_KNOWN_ELEVATION);
        fieldIds.add(FormatField.FORMAT_FIELD_GNSS_LATITUDE);
        fieldIds.add(FormatField.FORMAT_FIELD_GNSS_LONGITUDE);
        fieldIds.add(FormatField.FORMAT_FIELD_GNSS_ALTITUDE);

        FormatConfig item = new FormatConfig();
        item.formatId = FormatType.FormatType_COT.getCode();
        // COT and LOC are marked as having a header line; the CSV formats leave hasHeader at its
        // default.
        item.hasHeader = true;
        item.title = AppHelper.getStringById(R.string.label_format_export_name_cot);
        item.fieldIds = FormatConfig.joinFieldIds(fieldIds);
        item.separator = FormatSeparator.TYPE_0;
        item.fileType = FileType.TYPE_COT;

        fixedItems.add(item);

        item = new FormatConfig();
        item.formatId = FormatType.FormatType_LOC.getCode();
        item.hasHeader = true;
        item.title = AppHelper.getStringById(R.string.string_conversion_parameter_file);
        // LOC has no field list because importXml and saveCarlsonXml use fixed element names
        // instead.
        item.fieldIds = "";
        item.separator = FormatSeparator.TYPE_NULL;
        item.fileType = FileType.TYPE_LOC;

        fixedItems.add(item);

        fieldIds.clear();
        // The two leading NULL fields occupy columns 0 and 1. Name is therefore read from column
        // 2, GNSS north and east from 3 and 4, and known north and east from 5 and 6.
        fieldIds.add(FormatField.FORMAT_FIELD_NULL);
        fieldIds.add(FormatField.FORMAT_FIELD_NULL);
        fieldIds.add(FormatField.FORMAT_FIELD_NAME);
        fieldIds.add(FormatField.FORMAT_FIELD_GNSS_NORTH);
        fieldIds.add(FormatField.FORMAT_FIELD_GNSS_EAST);
        fieldIds.add(FormatField.FORMAT_FIELD_KNOWN_NORTH);
        fieldIds.add(FormatField.FORMAT_FIELD_KNOWN_EAST);

        item = new FormatConfig();
        item.formatId = FormatType.FormatType_FIX_CSV1.getCode();
        item.title = AppHelper.getStringById(R.string.label_format_name_south_fou);
        item.fieldIds = FormatConfig.joinFieldIds(fieldIds);
        item.separator = FormatSeparator.TYPE_0;
        item.fileType = FileType.TYPE_FOU;

        fixedItems.add(item);


        // Same fields as the previous layout without the two leading empty columns, so name is in
        // column 0.
        fieldIds.clear();
        fieldIds.add(FormatField.FORMAT_FIELD_NAME);
        fieldIds.add(FormatField.FORMAT_FIELD_GNSS_NORTH);
        fieldIds.add(FormatField.FORMAT_FIELD_GNSS_EAST);
        fieldIds.add(FormatField.FORMAT_FIELD_KNOWN_NORTH);
        fieldIds.add(FormatField.FORMAT_FIELD_KNOWN_EAST);

        item = new FormatConfig();
        item.formatId = FormatType.FormatType_FIX_CSV2.getCode();
        item.title = AppHelper.getStringById(R.string.label_format_name_chc_fou);
        item.fieldIds = FormatConfig.joinFieldIds(fieldIds);
        item.separator = FormatSeparator.TYPE_0;
        item.fileType = FileType.TYPE_FOU;

        fixedItems.add(item);

        // This layout adds known and GNSS elevations, giving seven columns: name, known north,
        // east and height, then GNSS north, east and height.
        fieldIds.clear();
        fieldIds.add(FormatField.FORMAT_FIELD_NAME);
        fieldIds.add(FormatField.FORMAT_FIELD_KNOWN_NORTH);
        fieldIds.add(FormatField.FORMAT_FIELD_KNOWN_EAST);
        fieldIds.add(FormatField.FORMAT_FIELD_KNOWN_ELEVATION);
        fieldIds.add(FormatField.FORMAT_FIELD_GNSS_NORTH);
        fieldIds.add(FormatField.FORMAT_FIELD_GNSS_EAST);
        fieldIds.add(FormatField.FORMAT_FIELD_GNSS_ELEVATION);

        item = new FormatConfig();
        item.formatId = FormatType.FormatType_FIX_CSV3.getCode();
        item.title = AppHelper.getStringById(R.string.label_format_name_zhd_tfou);
        item.fieldIds = FormatConfig.joinFieldIds(fieldIds);
        item.separator = FormatSeparator.TYPE_0;
        item.fileType = FileType.TYPE_TFOU;

        fixedItems.add(item);
    }
}
