/*
 * Loads road vertical-curve data (stations, design elevations, curve radii or curve lengths) into
 * the StakeRoadManager's vertical section list from delimited text, spreadsheets, a fixed-header
 * sheet layout and a BP/IP/EP keyword text file. getInstance builds the singleton once and calls
 * loadDefinitions; initItems supplies the built-in layouts that findItem later looks up by id.
 * importFile picks a reader from the format id. Each reader clears the manager's list and appends
 * one tagVtcSectionItem per accepted row. Most readers convert values through the current height
 * datum with toMeters.
 */
package com.melvilor.project.format;

import android.util.Log;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.ByteQueue;
import com.melvilor.base.NumberParser;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextFileAccess;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.lineroadlib.VtcSectionCalcMode;
import com.melvilor.lineroadlib.tagVtcSectionItem;
import com.melvilor.project.format.spreadsheet.JxlSheetReader;
import com.melvilor.project.format.spreadsheet.PoiSheetReader;
import com.melvilor.project.format.spreadsheet.SheetReader;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.road.StakeRoadManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class RoadSectionFormat extends DataFormatManager {
  
  /**
   * Set on the first getInstance call and returned by every later one.
   */
  protected static RoadSectionFormat  instance = null;
  
  /**
   * Rows that writeFile emits; writeFile refuses to write while this list is empty.
   */
  private ArrayList<tagVtcSectionItem> sectionItems = new ArrayList<>();
  
  /**
   * Raw cell text gathered by readZqbFile and converted later in saveParsedItems; radius holds
   * whichever of the two radius columns was non-empty.
   */
  private class SectionRow {
    public String mileage = "";
    public String elevation = "";
    public String radius = "";
  }
    
  /**
   * Builds and loads the definitions only on the first call, so every caller shares one configured
   * object.
   */
  public static RoadSectionFormat getInstance() {
    if (instance == null) {
      instance = new RoadSectionFormat();
      instance.loadDefinitions();
    }
    
    return instance;
  }
  
  @Override
  public void initItems() {
    // Clearing first lets initItems run again without duplicating entries.
    fixedItems.clear();

    ArrayList<FormatField> fields = new ArrayList<>();
    fields.add(FormatField.FORMAT_FIELD_MILEAGE);
    fields.add(FormatField.FORMAT_FIELD_ROAD_ELEVATION);
    fields.add(FormatField.FORMAT_FIELD_ROAD_RADIUS);

    FormatConfig formatConfig = new FormatConfig();
    formatConfig.formatId = FormatType.FormatType_FIX_CSV1.getCode();
    formatConfig.hasHeader = true;
    formatConfig.title = AppHelper.getStringById(R.string.label_format_name_vertical_curve);
    formatConfig.fieldIds = FormatConfig.joinFieldIds(fields);
    formatConfig.separator = FormatSeparator.TYPE_0;
    formatConfig.fileType = FileType.TYPE_DAT_TXT_CSV;
    fixedItems.add(formatConfig);

    // fieldIds already holds the joined string, so the same list can be cleared and refilled for
    // the next layout.
    fields.clear();
    fields.add(FormatField.FORMAT_FIELD_MILEAGE);
    fields.add(FormatField.FORMAT_FIELD_ROAD_ELEVATION);
    fields.add(FormatField.FORMAT_FIELD_ROAD_CURVE_LENGTH);

    formatConfig = new FormatConfig();
    formatConfig.formatId = FormatType.FormatType_FIX_CSV2.getCode();
    formatConfig.hasHeader = true;
    formatConfig.title = AppHelper.getStringById(R.string.label_format_name_vertical_curve);
    formatConfig.fieldIds = FormatConfig.joinFieldIds(fields);
    formatConfig.separator = FormatSeparator.TYPE_0;
    formatConfig.fileType = FileType.TYPE_DAT_TXT_CSV;
    fixedItems.add(formatConfig);

    formatConfig = new FormatConfig();
    formatConfig.formatId = FormatType.FormatType_ROAD_ZQB_1.getCode();
    formatConfig.hasHeader = true;
    formatConfig.title = AppHelper.getStringById(R.string.label_format_name_vertical_curve);
    // No field list: readZqbFile finds its columns by recognising the sheet's header cells
    // instead.
    formatConfig.fieldIds = "";
    formatConfig.separator = FormatSeparator.TYPE_NULL;
    formatConfig.fileType = FileType.TYPE_XLS;
    fixedItems.add(formatConfig);
    
    
    // This layout is only registered under the Chinese custom language, so the number of fixed
    // items depends on locale.
    if (AppHelper.isChineseCustomLanguage()) {
      fields.clear();
      fields.add(FormatField.FORMAT_FIELD_MILEAGE);
      fields.add(FormatField.FORMAT_FIELD_ROAD_ELEVATION);
      fields.add(FormatField.FORMAT_FIELD_ROAD_RADIUS);

      formatConfig = new FormatConfig();
      formatConfig.formatId = FormatType.FormatType_ROAD_Surveyor.getCode();
      formatConfig.hasHeader = true;
      formatConfig.title = TextUtil.format2("%s", "测量员Txt");
      formatConfig.fieldIds = FormatConfig.joinFieldIds(fields);
      formatConfig.separator = FormatSeparator.TYPE_0;
      formatConfig.fileType = FileType.TYPE_TXT;
      fixedItems.add(formatConfig);
    }
    
    formatConfig = new FormatConfig();
    formatConfig.formatId = FormatType.FormatType_ROAD_SOKKIA.getCode();
    formatConfig.title = AppHelper.getStringById(R.string.label_format_name_power_magnic);
    // No field ids: readSokkiaFile parses keyword lines rather than positional columns.
    formatConfig.fieldIds = "";
    formatConfig.separator = FormatSeparator.TYPE_NULL;
    formatConfig.fileType = FileType.TYPE_ROAD_SOKKIA;
    fixedItems.add(formatConfig);
  }
  
  /**
   * Returns the chosen reader's result. For any id other than the two special types, the layout's
   * fileType decides between the spreadsheet and text readers.
   */
  public boolean importFile(int formatId, String filePath) {
    // 分类 (文本文件,xlsx文件)
    boolean bResult = false;

    switch (FormatType.fromCode(formatId)) {
    case FormatType_ROAD_ZQB_1:
      // Forces the meter unit before reading, so saveParsedItems converts these sheets with the
      // meter datum.
      setHeightDatum(UnitType.UNIT_TYPE_METER);
      bResult = readZqbFile(filePath);
      break;
    case FormatType_ROAD_SOKKIA:
      bResult = readSokkiaFile(filePath);
      break;
    default:
      if (findItem(formatId).fileType == FileType.TYPE_XLS) {
        bResult = readSpreadsheet(filePath, findItem(formatId));
      } else {
        bResult = readTextStream(filePath, findItem(formatId));
      }
      break;
    }

    return bResult;
  }

  @Override
  public boolean checkValue(int formatId, String filePath) {
    // The switch has no cases, so every format id goes straight to writeFile with its
    // configuration.
    FormatType type = FormatType.fromCode(formatId);
    switch (type) {
    default:
      break;
    }
    
    return writeFile(filePath, findItem(formatId));
  }

  /**
   * Clears the manager's list before any check, so a false return for a bad layout or a short file
   * still leaves the section empty. The layout must contain mileage and elevation plus radius or
   * curve length, or else both radius_1 and radius_2.
   */
  private boolean readTextStream(String filePath, FormatConfig formatItem) {
    StakeRoadManager.getInstance().clearVtcSection();

    ArrayList<FormatField> fields = formatItem.parseFields();

    if (!(fields.contains(FormatField.FORMAT_FIELD_MILEAGE) && fields.contains(FormatField.FORMAT_FIELD_ROAD_ELEVATION)))
      return false;

    if (!(fields.contains(FormatField.FORMAT_FIELD_ROAD_RADIUS) || fields.contains(FormatField.FORMAT_FIELD_ROAD_CURVE_LENGTH))) {
      if (!(fields.contains(FormatField.FORMAT_FIELD_ROAD_RADIUS_1) && fields.contains(FormatField.FORMAT_FIELD_ROAD_RADIUS_2)))
        return false;
    }
    
    TextFileAccess textFile = new TextFileAccess(filePath);
    if (!textFile.fileExists() || !textFile.openForRead())
      return false;

    byte[] sBuffer = new byte[4096];
    ByteQueue byteQueue = new ByteQueue();

    int nSize = textFile.readChunk(sBuffer);
    if (nSize > 0) {
      byteQueue.append(sBuffer, nSize);
    }

    // A first chunk under 10 bytes rejects the file; an empty file gives nSize 0 and returns false
    // here.
    if (nSize < 10) {
      textFile.closeStreams();
      return false;
    }

    String systemEncode = SystemConfig.getInstance().getEffectiveTextEncoding();
    String fileEncode = systemEncode;

    // UTF编码文件开头（特征码）
    // UTF-16(UCS-2)编码最基本的方式是用两个字节来表示一个字符。根据字节顺序的不同可以分为大尾端表示法"UTF-16BE"
    // 小尾端表示法"UTF-16LE
    // 如：Unicode text, UTF-16, little-endian text,
    // with CRLF line terminators

    byte b0 = byteQueue.peek(0);
    byte b1 = byteQueue.peek(1);

    // Only the first two bytes are checked: FF FE or FE FF selects the "UNICODE" charset name and
    // EF BB selects UTF-8; anything else keeps the system encoding.
    if (((b0 & 0xFF) == 0xFF && (b1 & 0xFF) == 0xFE) || ((b0 & 0xFF) == 0xFE && (b1 & 0xFF) == 0xFF)) {
      // 如果检测到UCS-2 BOM特征码存在
      fileEncode = "UNICODE";
    } else if ((b0 & 0xFF) == 0xEF && (b1 & 0xFF) == 0xBB) {
      fileEncode = "UTF-8";
    }

    UnitType datum = getHeightDatum();

    int nCount = 0;
    String sLine = "";

    StringSplitter stringSplitter = new StringSplitter();
    while (true) {
      // A count of 0 means no complete line is buffered yet, so the queue is topped up and the
      // read retried; a negative count ends the loop.
      nCount = byteQueue.readLine(sBuffer);

      if (0 == nCount) {
        // Refilling only below 1024 buffered bytes keeps the queue bounded: with 4096-byte chunks
        // it stays under 5120 bytes.
        if (byteQueue.size() < 1024) {
          nSize = textFile.readChunk(sBuffer);
          if (nSize > 0) {
            byteQueue.append(sBuffer, nSize);
          }
        }
        continue;
      } else if (nCount < 0) {
        // 读取到文件尾部
        break;
      }
      try {
        // A line that can't be decoded in the chosen charset is skipped, not fatal.
        sLine = decodeLine(sBuffer, nCount, fileEncode);
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
        continue;
      }

      if (byteQueue.size() < 1024) {
        nSize = textFile.readChunk(sBuffer);
        if (nSize > 0) {
          byteQueue.append(sBuffer, nSize);
        }
      }

      // A bare "|" is turned into the escaped form "\\|" before splitting; every other separator
      // is passed through as it is.
      String sSep = formatItem.separator.getSymbol();
      if (sSep.equals("|"))
        sSep = "\\|";

      // 兼容逗号分割符
      if (sSep.equals(",") && sLine.contains("，")) {
        sLine = sLine.replace("，", ",");
      }

      int nCount2 = stringSplitter.split(sLine, sSep);

      // Column positions come from the layout order; for mileage, elevation, radius the mileage is
      // column 0 and elevation column 1. Rows where either isn't numeric, such as header lines,
      // are skipped.
      if (!isNumeric(stringSplitter.getString(fields.indexOf(FormatField.FORMAT_FIELD_MILEAGE))))
        continue;

      if (!isNumeric(stringSplitter.getString(fields.indexOf(FormatField.FORMAT_FIELD_ROAD_ELEVATION))))
        continue;

      tagVtcSectionItem sectionItem = new tagVtcSectionItem();

      // Bounded by both counts, so a short row leaves the missing fields at the item's defaults
      // and extra columns are ignored.
      for (int i = 0; i < nCount2 && i < fields.size(); i++) {
        switch (fields.get(i)) {
        case FORMAT_FIELD_MILEAGE:
          // Station text goes through parseMileage, so "K1+200" becomes 1200 before datum
          // conversion.
          sectionItem.setMileage(datum.toMeters(parseMileage(stringSplitter.getString(i))));
          break;
        case FORMAT_FIELD_ROAD_ELEVATION:
          sectionItem.setHeight(datum.toMeters(stringSplitter.getDouble(i)));
          break;
        case FORMAT_FIELD_ROAD_RADIUS:
          // The absolute value is stored, so a negative radius keeps only its magnitude.
          sectionItem.setRadius(datum.toMeters(Math.abs(stringSplitter.getDouble(i))));
          break;
        case FORMAT_FIELD_ROAD_CURVE_LENGTH:
          sectionItem.setCurveLength(datum.toMeters(stringSplitter.getDouble(i)));
          break;
        case FORMAT_FIELD_ROAD_RADIUS_1:
        // Both columns feed one radius; a value of 0.0001 or less never overwrites, and when both
        // are set the one later in the layout wins, e.g. 3000 then 0 gives 3000, 3000 then 5000
        // gives 5000.
        case FORMAT_FIELD_ROAD_RADIUS_2:
          double dValue = datum.toMeters(Math.abs(stringSplitter.getDouble(i)));
          if (dValue > 0.0001) {
            sectionItem.setRadius(dValue);
          }
          break;
        default:
          break;
        }
      }

      // With both radius and curve length in the layout, curve-length mode is used only when both
      // values exceed 0.0001; a radius-only layout uses radius mode and a curve-length-only layout
      // uses curve-length mode.
      if (fields.contains(FormatField.FORMAT_FIELD_ROAD_RADIUS) && fields.contains(FormatField.FORMAT_FIELD_ROAD_CURVE_LENGTH)) {
        if (Math.abs(sectionItem.getCurveLength()) > 0.0001 && Math.abs(sectionItem.getRadius()) > 0.0001) {
          sectionItem.setCurveLengthMode(true);
        } else {
          sectionItem.setCurveLengthMode(false);
        }
      } else if (fields.contains(FormatField.FORMAT_FIELD_ROAD_RADIUS)) {
        sectionItem.setCurveLengthMode(false);
      } else if (fields.contains(FormatField.FORMAT_FIELD_ROAD_CURVE_LENGTH)) {
        sectionItem.setCurveLengthMode(true);
      } else {
        continue;
      }

      StakeRoadManager.getInstance().addVtcSectionItem(sectionItem);
    }

    textFile.closeStreams();

    // True once the file is read through, whether or not any row was accepted.
    return true;
  }

  /**
   * Same layout checks, column mapping and mode rules as readTextStream, applied to cells of every
   * sheet in turn, appending rows in sheet order. Unlike the text path, mileage goes through
   * NumberParser.parseDouble rather than parseMileage.
   */
  private boolean readSpreadsheet(String filePath, FormatConfig formatItem) {
    StakeRoadManager.getInstance().clearVtcSection();

    ArrayList<FormatField> fields = formatItem.parseFields();

    if (!(fields.contains(FormatField.FORMAT_FIELD_MILEAGE) && fields.contains(FormatField.FORMAT_FIELD_ROAD_ELEVATION)))
      return false;

    if (!(fields.contains(FormatField.FORMAT_FIELD_ROAD_RADIUS) || fields.contains(FormatField.FORMAT_FIELD_ROAD_CURVE_LENGTH))) {
      if (!(fields.contains(FormatField.FORMAT_FIELD_ROAD_RADIUS_1) && fields.contains(FormatField.FORMAT_FIELD_ROAD_RADIUS_2)))
        return false;
    }

    SheetReader loader = new PoiSheetReader();

    if (!loader.open(filePath)) {
      // The failed reader is closed before the second reader is tried on the same path.
      loader.close();

      loader = new JxlSheetReader();
      if (!loader.open(filePath)) {
        return false;
      }
    }
    
    UnitType datum = getHeightDatum();

    int nSheetCount = loader.getSheetCount();
    for (int nSheet = 0; nSheet < nSheetCount; ++nSheet) {
      loader.selectSheet(nSheet);

      int nRowNum = loader.getRowCount();
      for (int nRow = 0; nRow < nRowNum; ++nRow) {

        String sColMileage = loader.getCellText(nRow, fields.indexOf(FormatField.FORMAT_FIELD_MILEAGE));
        String sColElevation = loader.getCellText(nRow, fields.indexOf(FormatField.FORMAT_FIELD_ROAD_ELEVATION));

        if (!isNumeric(sColMileage))
          continue;
        if (!isNumeric(sColElevation))
          continue;

        tagVtcSectionItem sectionItem = new tagVtcSectionItem();

        for (int i = 0; i < fields.size(); i++) {
          switch (fields.get(i)) {
          case FORMAT_FIELD_MILEAGE:
            sectionItem.setMileage(datum.toMeters(NumberParser.parseDouble(loader.getCellText(nRow, i))));
            break;
          case FORMAT_FIELD_ROAD_ELEVATION:
            sectionItem.setHeight(datum.toMeters(NumberParser.parseDouble(loader.getCellText(nRow, i))));
            break;
          case FORMAT_FIELD_ROAD_RADIUS:
            sectionItem.setRadius(datum.toMeters(Math.abs(NumberParser.parseDouble(loader.getCellText(nRow, i)))));
            break;
          case FORMAT_FIELD_ROAD_CURVE_LENGTH:
            sectionItem.setCurveLength(datum.toMeters(NumberParser.parseDouble(loader.getCellText(nRow, i))));
            break;
          case FORMAT_FIELD_ROAD_RADIUS_1:
          case FORMAT_FIELD_ROAD_RADIUS_2:
            double dValue = datum.toMeters(Math.abs(NumberParser.parseDouble(loader.getCellText(nRow, i))));
            if (dValue > 0.0001) {
              sectionItem.setRadius(dValue);
            }
            break;
          default:
            break;
          }
        }

        if (fields.contains(FormatField.FORMAT_FIELD_ROAD_RADIUS) && fields.contains(FormatField.FORMAT_FIELD_ROAD_CURVE_LENGTH)) {
          if (Math.abs(sectionItem.getCurveLength()) > 0.0001 && Math.abs(sectionItem.getRadius()) > 0.0001) {
            sectionItem.setCurveLengthMode(true);
          } else {
            sectionItem.setCurveLengthMode(false);
          }
        } else if (fields.contains(FormatField.FORMAT_FIELD_ROAD_RADIUS)) {
          sectionItem.setCurveLengthMode(false);
        } else if (fields.contains(FormatField.FORMAT_FIELD_ROAD_CURVE_LENGTH)) {
          sectionItem.setCurveLengthMode(true);
        } else {
          continue;
        }

        StakeRoadManager.getInstance().addVtcSectionItem(sectionItem);
      }
    }

    // Returns true once all sheets are read, even when no row was accepted.
    loader.close();

    return true;
  }

  /**
   * Returns false without writing when the target file already exists or sectionItems is empty.
   * Otherwise writes one CRLF-terminated line per item in the system text encoding, appending the
   * layout's separator after each field.
   */
  private boolean writeFile(String filePath, FormatConfig formatItem) {
    TextFileAccess textFile = new TextFileAccess(filePath);
    if (textFile.fileExists() || sectionItems.size() <= 0)
      return false;

    String systemEncode = SystemConfig.getInstance().getEffectiveTextEncoding();
    if (!textFile.openForWrite())
      return false;

    getHeightDatum();

    String sSep = formatItem.separator.getSymbol();

    ArrayList<FormatField> fields = formatItem.parseFields();

    for (int i = 0; i < sectionItems.size(); i++) {
      tagVtcSectionItem sectionItem = sectionItems.get(i);

      String sText = "";
      for (int j = 0; j < fields.size(); j++) {
        switch (fields.get(j)) {
        case FORMAT_FIELD_NULL:
          break;
        }
        sText += sSep;
      }

      // 写入一行数据
      textFile.writeStringWithCharset(sText + "\r\n", systemEncode);
    }

    textFile.closeStreams();

    return true;
  }

  /**
   * Each sheet's layout is detected from its header cells; both recognised types read station from
   * column 1, elevation from column 2 and a radius from column 3 or 4. Sheets of unknown type (-1)
   * contribute nothing. Rows from all sheets are collected before saveParsedItems replaces the
   * section.
   */
  private boolean readZqbFile(String filePath) {
    ArrayList<SectionRow> arraySectionRow = new ArrayList<SectionRow>();

    SheetReader loader = new PoiSheetReader();

    if (!loader.open(filePath)) {
      loader.close();

      loader = new JxlSheetReader();
      if (!loader.open(filePath)) {
        return false;
      }
    }

    int nSheetCount = loader.getSheetCount();
    for (int nSheet = 0; nSheet < nSheetCount; ++nSheet) {
      loader.selectSheet(nSheet);

      int nRc = loader.getRowCount();

      final int nTableType = detectZqbTableType(loader);
      if (nTableType == 100) {
        for (int nRow = 0; nRow < nRc; ++nRow) {
          SectionRow sectionRow = new SectionRow();
          sectionRow.mileage = loader.getCellText(nRow, 1);
          sectionRow.elevation = loader.getCellText(nRow, 2);
          String sRadius = loader.getCellText(nRow, 3);
          String sCurve = loader.getCellText(nRow, 4);
          // Column 3 is used when non-empty, otherwise column 4; e.g. blank then 5000 gives radius
          // "5000".
          sectionRow.radius = sRadius.isEmpty() ? sCurve : sRadius;

          boolean bValid = true;
          try {
            // Double.valueOf throws NumberFormatException for empty or non-numeric text, which
            // drops header and blank rows.
            Double.valueOf(sectionRow.elevation).doubleValue();
          } catch (NumberFormatException nfe) {
            bValid = false;
          }

          if (bValid)
            arraySectionRow.add(sectionRow);
        }
      } else if (nTableType == 101) {
        for (int nRow = 0; nRow < nRc; ++nRow) {
          SectionRow sectionRow = new SectionRow();
          sectionRow.mileage = loader.getCellText(nRow, 1);
          sectionRow.elevation = loader.getCellText(nRow, 2);
          String sCurve1 = loader.getCellText(nRow, 3);
          String sCurve2 = loader.getCellText(nRow, 4);
          sectionRow.radius = sCurve1.isEmpty() ? sCurve2 : sCurve1;

          boolean bValid = true;
          try {
            Double.valueOf(sectionRow.elevation).doubleValue();
          } catch (NumberFormatException nfe) {
            bValid = false;
          }

          if (bValid)
            arraySectionRow.add(sectionRow);
        }
      }
    }

    loader.close();

    return saveParsedItems(arraySectionRow);
  }

  /**
   * Returns false before clearing when nothing was collected, so a file with no recognised rows
   * leaves the current section untouched. Height and radius pass through the datum, while mileage
   * is only parsed with parseMileage. The radius sign is kept here, unlike the column readers, and
   * curve-length mode is left at the item's default.
   */
  private boolean saveParsedItems(ArrayList<SectionRow> arraySectionRow) {
    if (arraySectionRow.size() <= 0)
      return false;

    StakeRoadManager.getInstance().clearVtcSection();

    UnitType datum = getHeightDatum();

    for (int i = 0; i < arraySectionRow.size(); i++) {
      SectionRow sectionRow = arraySectionRow.get(i);

      tagVtcSectionItem sectionItem = new tagVtcSectionItem();
      sectionItem.setMileage(parseMileage(sectionRow.mileage));
      sectionItem.setHeight(datum.toMeters(NumberParser.parseDouble(sectionRow.elevation)));
      sectionItem.setRadius(datum.toMeters(NumberParser.parseDouble(sectionRow.radius)));

      StakeRoadManager.getInstance().addVtcSectionItem(sectionItem);
    }

    return true;
  }

  /**
   * Returns 100 or 101 when the fixed header cells hold the station, elevation and convex/concave
   * radius keywords of one of two wordings, otherwise -1. The first wording is matched after
   * removing spaces, the second's elevation cell after removing newlines.
   */
  private int detectZqbTableType(SheetReader loader) {
    int nTableType = -1;
    if (loader.getCellText(2, 1).replace(" ", "").indexOf("桩号") >= 0
        && loader.getCellText(3, 2).replace(" ", "").indexOf("标高") >= 0
        && loader.getCellText(3, 3).indexOf("凸曲线半径") >= 0
        && loader.getCellText(3, 4).indexOf("凹曲线半径") >= 0) {
      nTableType = 100;
    } else if (loader.getCellText(2, 1).indexOf("变坡点桩号") >= 0
        && loader.getCellText(2, 2).replace("\n", "").indexOf("变坡点高程（m）") >= 0
        && loader.getCellText(3, 3).indexOf("凸半径") >= 0
        && loader.getCellText(3, 4).indexOf("凹半径") >= 0) {
      nTableType = 101;
    }

    Log.d("ReadExcel", "getZqbTableType: " + nTableType);

    return nTableType;
  }
  
  /**
   * Clears the section and switches it to parabola mode even when nothing usable follows; returns
   * true whenever the file opens. Values are stored as read, with no height-datum conversion.
   * Lines are read from 1024-byte chunks through a ByteQueue.
   */
  public boolean readSokkiaFile(String filePath) {
    TextFileAccess textFile = new TextFileAccess(filePath);
    if (!textFile.fileExists() || !textFile.openForRead())
      return false;

    StakeRoadManager.getInstance().clearVtcSection();
    StakeRoadManager.getInstance().setVtcSectionCalcMode(VtcSectionCalcMode.VTC_SECTION_CALC_MODE_PARABOLA);
    
    final int m_nBlockSize = 1024;
    byte[] sBuffer = new byte[m_nBlockSize];
    
    ByteQueue byteQueue = new ByteQueue();
    int nSize = textFile.readChunk(sBuffer);
    if (nSize > 0) {
      byteQueue.append(sBuffer, nSize);
    }

    StringSplitter stringSplitter = new StringSplitter();
    
    tagVtcSectionItem fistVerticalItem = null;
    tagVtcSectionItem lastVerticalItem = null;
    
    boolean headerFound = false;
    while (true) {
      // A null line marks the end of buffered data.
      String sLine = byteQueue.readLine();
      if (null == sLine)
        break;

      // Refills below one block; when the file yields nothing more the streams are closed here,
      // ahead of the final close.
      if (byteQueue.size() < m_nBlockSize) {
        nSize = textFile.readChunk(sBuffer);
        if (nSize > 0) {
          byteQueue.append(sBuffer, nSize);
        } else {
          textFile.closeStreams();
        }
      }

      if (sLine.isEmpty()) // 空行
        continue;

      // Plain comma rows are accepted only until the first BP, IP or EP line is seen, and the
      // comma must not be the first character. Example: "1200.5,35.2,80" gives mileage 1200.5,
      // height 35.2, curve length 80.
      if (!headerFound && sLine.indexOf(',') > 0) {
        stringSplitter.split(sLine, ",");
        try {
          // Only the first two fields are checked, so a row with text there is skipped.
          Double.parseDouble(stringSplitter.getString(0));
          Double.parseDouble(stringSplitter.getString(1));
        } catch (Exception e) {
          continue;
        }
        
        tagVtcSectionItem sectionItem = new tagVtcSectionItem();
        sectionItem.setMileage(stringSplitter.getDouble(0));
        sectionItem.setHeight(stringSplitter.getDouble(1));
        sectionItem.setCurveLength(stringSplitter.getDouble(2));
        sectionItem.setCurveLengthMode(true);
        
        StakeRoadManager.getInstance().addVtcSectionItem(sectionItem);
      } else if (sLine.indexOf("IP") == 0) {
        // Drops the two-letter keyword and the empty pieces left by repeated spaces, e.g. "IP
        // 1500.000  42.300  120" gives 1500, 42.3 and 120.
        stringSplitter.split(sLine.substring(2), " ");
        stringSplitter.removeEmpty();
        tagVtcSectionItem sectionItem = new tagVtcSectionItem();
        sectionItem.setMileage(stringSplitter.getDouble(0));
        sectionItem.setHeight(stringSplitter.getDouble(1));
        sectionItem.setCurveLength(stringSplitter.getDouble(2));
        sectionItem.setCurveLengthMode(true);
        
        StakeRoadManager.getInstance().addVtcSectionItem(sectionItem);
        headerFound = true;
      } else if (sLine.indexOf("EP") == 0) {
        stringSplitter.split(sLine.substring(2), " ");
        stringSplitter.removeEmpty();
        lastVerticalItem = new tagVtcSectionItem();
        lastVerticalItem.setMileage(stringSplitter.getDouble(0));
        lastVerticalItem.setHeight(stringSplitter.getDouble(1));
        lastVerticalItem.setCurveLength(0.0);
        lastVerticalItem.setCurveLengthMode(true);
       
        headerFound = true;
      } else if (sLine.indexOf("BP") >= 0) {
        stringSplitter.split(sLine.substring(sLine.indexOf("BP") + 2), " ");
        stringSplitter.removeEmpty();
        fistVerticalItem = new tagVtcSectionItem();
        fistVerticalItem.setMileage(stringSplitter.getDouble(0));
        fistVerticalItem.setHeight(stringSplitter.getDouble(1));
        fistVerticalItem.setCurveLength(0.0);
        fistVerticalItem.setCurveLengthMode(true);
       
        headerFound = true;
      }
    }
    
    textFile.closeStreams();
    
    // Inserting BP at index 0 and appending EP last puts the start and end points around all rows
    // added while reading, whatever their line positions.
    if (fistVerticalItem != null)
      StakeRoadManager.getInstance().addVtcSectionItemAt(fistVerticalItem, 0);
    
    if (lastVerticalItem != null)
      StakeRoadManager.getInstance().addVtcSectionItem(lastVerticalItem);
    
    return true;
  }

  /**
   * Any "-" makes the result negative; the station prefixes, "+", "-" and spaces are then stripped
   * and the rest parsed, e.g. "K1+200.5" gives 1200.5 and "-K0+050" gives -50. Null, empty or
   * unparsable text gives 0.0.
   */
  private double parseMileage(String sMileage) {
    double dResult = 0.0;

    if (sMileage == null || sMileage.isEmpty())
      return dResult;

    double dCoefficient = 1.0;
    if (sMileage.contains("-"))
      dCoefficient = -1.0;

    // "ZK" is removed before "K"; in the other order a lone "Z" would be left and the parse would
    // fail.
    String s = sMileage.trim().replace("ZK", "").replace("K", "").replace("+", "").replace("-", "").replace(" ", "");

    try {
      dResult = NumberParser.parseDouble(s) * dCoefficient;
    } catch (NumberFormatException nfe) {
    }

    return dResult;
  }

  @Override
  public FormatCategory getFormatType() {
    return FormatCategory.FORMAT_TYPE_ROAD_VERTICAL_CURVE_IMPORT;
  }

  @Override
  public ArrayList<FormatField> getFields() {
    ArrayList<FormatField> fields = new ArrayList<>();
    fields.add(FormatField.FORMAT_FIELD_NULL);
    fields.add(FormatField.FORMAT_FIELD_MILEAGE);
    fields.add(FormatField.FORMAT_FIELD_ROAD_ELEVATION);
    fields.add(FormatField.FORMAT_FIELD_ROAD_RADIUS);
    fields.add(FormatField.FORMAT_FIELD_ROAD_RADIUS_1);
    fields.add(FormatField.FORMAT_FIELD_ROAD_RADIUS_2);
    fields.add(FormatField.FORMAT_FIELD_ROAD_CURVE_LENGTH);

    return fields;
  }

  public boolean isItemEnabled(int indexItem) {
    // No built-in or custom item is ever disabled.
    return true;
  }

}
