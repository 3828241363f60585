package com.melvilor.project.format;

import com.melvilor.base.ByteQueue;
import com.melvilor.base.SafeBufferedReader;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextFileAccess;
import com.melvilor.lineroadlib.DesignType;
import com.melvilor.lineroadlib.ErrorType;
import com.melvilor.lineroadlib.SurerMode;
import com.melvilor.lineroadlib.tagBrokenChainItem;
import com.melvilor.lineroadlib.tagCoordinateItem;
import com.melvilor.lineroadlib.CoordinateType;
import com.melvilor.lineroadlib.tagElementItem;
import com.melvilor.lineroadlib.ElementType;
import com.melvilor.lineroadlib.tagIntersectItem;
import com.melvilor.lineroadlib.tagRoadSectionItem;
import com.melvilor.lineroadlib.tagSuperHighItem;
import com.melvilor.lineroadlib.tagSuperWidenItem;
import com.melvilor.lineroadlib.tagVtcSectionItem;
import com.melvilor.project.format.spreadsheet.JxlSheetReader;
import com.melvilor.project.format.spreadsheet.PoiSheetReader;
import com.melvilor.project.format.spreadsheet.SheetReader;
import com.melvilor.survey.road.StakeRoadManager;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Reads road design data into the shared StakeRoadManager, which every loader clears first, so
 * each load replaces what was there.
 */
public class DefaultValues extends DataFormat {
  protected static DefaultValues instance = null;

  private int count = 0;

  /**
   * Text values for one coordinate-method point, handed to addCoordinateItems without any numeric
   * parsing here.
   */
  private class CoordinateRow {
    public String mileage = "";
    public String north = "";
    public String east = "";
    public String lineType = "";
    public String radius = "";
  }

  /**
   * One spreadsheet row kept as raw cell text. coordinateValid and clockwise are not read from
   * cells; importTable sets them after parsing north/east and lineLength.
   */
  private class ElementRecord {
    public String name = "";
    public String mileage = "";
    public boolean coordinateValid = false;
    public String north = "";
    public String east = "";
    public String end = "";
    public String azimuth = "";
    public String radius = "";
    public String endLabelA = "";
    public String category = "";
    public boolean clockwise = false;
    public String lineLength = "";
    public String lineType = "";
  }

  /**
   * 加载道路设计文件
   * 
   * @param strFileName 文件路径
   * 
   */
  private boolean loadSectionFile(String strFileName) {
    // Parses a plain-text section file. A keyword line starts a section, and the rows after it
    // belong to that section until the next blank line or end of file. Returns true if calculate()
    // ends in SUCCEED or ERROR_TYPE_LENGTH_INVALID.
    StakeRoadManager.getInstance().clear();
    InputStreamReader xmlReader = SafeBufferedReader.openDetectedReader(strFileName);
    if (null == xmlReader) {
      return false;
    }

    SafeBufferedReader reader = new SafeBufferedReader(xmlReader);

    StringSplitter sp = new StringSplitter();

    boolean bFirst = true;
    String strLine = "";
    label_out: while ((strLine = reader.readLine()) != null) {
      if (strLine.length() <= 0) {
        continue;
      }

      // The first non-empty line supplies the header value from its first token. It is not skipped
      // afterwards, so it is still checked against the section keywords below.
      if (bFirst) {
        sp.split(strLine, " ");
        sp.removeEmpty();
        StakeRoadManager.getInstance().setHeaderValue(sp.getDouble(0));
        bFirst = false;
      }

      // 交点
      if (strLine.indexOf("Intersection") >= 0) {
        StakeRoadManager.getInstance().setDesignType(DesignType.DESIGN_TYPE_INTERSECT);
        while ((strLine = reader.readLine()) != null) {
          if (strLine.length() > 0) {
            sp.split(strLine, " ");
            sp.removeEmpty();

            tagIntersectItem item = new tagIntersectItem();
            item.setName(sp.getString(0));
            item.setNorth(sp.getDouble(1));
            item.setEast(sp.getDouble(2));
            item.setRadius(sp.getDouble(4));
            item.setLength1(sp.getDouble(6));
            item.setLength2(sp.getDouble(7));

            StakeRoadManager.getInstance().addIntersectItem(item);
          } else {
            // A blank line closes the section and hands control back to keyword matching.
            continue label_out;
          }
        }
        continue label_out;
      }

      // 线元
      if (strLine.indexOf("Element") >= 0) {
        StakeRoadManager.getInstance().setDesignType(DesignType.DESIGN_TYPE_ELEMENT);

        // bFirst is reused here so that the first row of the Element section is taken as the start
        // point: north, east and azimuth only.
        bFirst = true;
        while ((strLine = reader.readLine()) != null) {
          if (strLine.length() > 0) {
            tagElementItem elementItem = new tagElementItem();
            sp.split(strLine, " ");
            sp.removeEmpty();

            if (bFirst) {
              elementItem.setType(ElementType.ELEMENT_TYPE_POINT);
              elementItem.setNorth(sp.getDouble(0));
              elementItem.setEast(sp.getDouble(1));
              elementItem.setAzimuth(sp.getDouble(2));
              StakeRoadManager.getInstance().addElementItem(elementItem);
              bFirst = false;
            } else {
              elementItem.setLength(sp.getDouble(0));

              // The azimuth is set only when field 1 is 0. Otherwise the item keeps its default
              // azimuth.
              if (0 == sp.getInt(1)) {
                elementItem.setAzimuth(sp.getDouble(2));
              }

              // 点线圆类型
              if (1 == sp.getInt(3)) {
                elementItem.setType(ElementType.ELEMENT_TYPE_LINE);
              } else if (2 == sp.getInt(3)) {
                elementItem.setType(ElementType.ELEMENT_TYPE_CIRCLE);
              } else if (3 == sp.getInt(3)) {
                elementItem.setType(ElementType.ELEMENT_TYPE_EASE);
              }

              // 起点半径
              elementItem.setStartRadius(sp.getDouble(4));
              // 终点半径
              elementItem.setEndRadius(sp.getDouble(5));
              // 线元转角
              elementItem.setDirectionR(sp.getInt(6) == 0);

              StakeRoadManager.getInstance().addElementItem(elementItem);
            }
          } else {
            continue label_out;
          }
        }
        continue label_out;
      }


      // 独立的坐标点
      if (strLine.indexOf("Coordinate") >= 0) {
        StakeRoadManager.getInstance().setDesignType(DesignType.DESIGN_TYPE_COORDINATE);

        while ((strLine = reader.readLine()) != null) {
          if (strLine.length() > 0) {
            sp.split(strLine, " ");
            sp.removeEmpty();

            tagCoordinateItem coordinateItem = new tagCoordinateItem();

            // 坐标点线圆类型
            if (0 == sp.getInt(0)) {
              coordinateItem.setType(CoordinateType.COORDINATE_TYPE_POINT);
            } else if (1 == sp.getInt(0)) {
              coordinateItem.setType(CoordinateType.COORDINATE_TYPE_LINE);
            } else if (2 == sp.getInt(0)) {
              coordinateItem.setType(CoordinateType.COORDINATE_TYPE_CIRCLE);
            } else {
              // A row with an unknown type code is dropped. This continue stays inside the
              // section, so later rows are still read as coordinates.
              continue;
            }

            coordinateItem.setDirectionR(sp.getInt(1) == 1);

            coordinateItem.setNorth(sp.getDouble(2));
            coordinateItem.setEast(sp.getDouble(3));

            // 固定半径
            coordinateItem.setRadius(sp.getDouble(4));

            StakeRoadManager.getInstance().addCoordinateItem(coordinateItem);
          } else {
            continue label_out;
          }
        }
        continue label_out;
      }

      // 断链
      if (strLine.indexOf("BrokenChain") >= 0) {
        while ((strLine = reader.readLine()) != null) {
          if (strLine.length() > 0) {
            sp.split(strLine, " ");
            sp.removeEmpty();

            tagBrokenChainItem brokenChainItem = new tagBrokenChainItem();

            brokenChainItem.setMileageBefore(sp.getDouble(0));
            brokenChainItem.setMileageAfter(sp.getDouble(1));

            StakeRoadManager.getInstance().addBrokenChainItem(brokenChainItem);
          } else {
            continue label_out;
          }
        }
        continue label_out;
      }

      // 纵断面
      if (strLine.indexOf("VerticalCurve") >= 0) {
        while ((strLine = reader.readLine()) != null) {
          if (strLine.length() > 0) {
            sp.split(strLine, " ");
            sp.removeEmpty();

            tagVtcSectionItem itemVcurve = new tagVtcSectionItem();
            itemVcurve.setMileage(sp.getDouble(0));
            itemVcurve.setHeight(sp.getDouble(1));
            itemVcurve.setRadius(sp.getDouble(2));

            StakeRoadManager.getInstance().addVerticalCurveItem(itemVcurve);
          } else {
            continue label_out;
          }
        }
        continue label_out;
      }

      // 标准右路基段
      if (strLine.indexOf("StandardSectionRight") >= 0) {
        while ((strLine = reader.readLine()) != null) {
          if (strLine.length() > 0) {
            sp.split(strLine, " ");
            sp.removeEmpty();

            tagRoadSectionItem standardSectionItem = new tagRoadSectionItem();

            standardSectionItem.setName(sp.getString(0));
            // Field 1 is skipped. The slope is given in percent, so 2 in the file is stored as
            // 0.02.
            standardSectionItem.setWidth(sp.getDouble(2));
            standardSectionItem.setSlope(sp.getDouble(3) * 0.01);
            standardSectionItem.setHeight(sp.getDouble(4));

            StakeRoadManager.getInstance().addSectionItem(true, standardSectionItem);
          } else {
            continue label_out;
          }
        }
        continue label_out;
      }

      // 标准左路基段
      if (strLine.indexOf("StandardSectionLeft") >= 0) {
        while ((strLine = reader.readLine()) != null) {
          if (strLine.length() > 0) {
            sp.split(strLine, " ");
            sp.removeEmpty();

            tagRoadSectionItem standardSectionItem = new tagRoadSectionItem();

            standardSectionItem.setName(sp.getString(0));
            standardSectionItem.setWidth(sp.getDouble(2));
            standardSectionItem.setSlope(sp.getDouble(3) * 0.01);
            standardSectionItem.setHeight(sp.getDouble(4));

            StakeRoadManager.getInstance().addSectionItem(false, standardSectionItem);
          } else {
            continue label_out;
          }
        }
        continue label_out;
      }

      // 右侧拓宽
      if (strLine.indexOf("WidenSectionRight") >= 0) {
        while ((strLine = reader.readLine()) != null) {
          if (strLine.length() > 0) {
            sp.split(strLine, " ");
            sp.removeEmpty();

            // The first token is the mileage. Each later column i applies to the standard section
            // at index i - 1 on that side, so "100 0.5 0.8" adds a widen of 0.5 to section 0 and
            // 0.8 to section 1, both at mileage 100.
            for (int i = 1; i < sp.getCount(); ++i) {
              tagSuperWidenItem widenItem = new tagSuperWidenItem();
              widenItem.setMileage(sp.getDouble(0));
              widenItem.setValue(sp.getDouble(i));
              widenItem.setMode(SurerMode.SURER_MODE_LINEAR);

              // Columns beyond the number of sections already loaded are ignored.
              // StandardSectionRight must therefore come before this block in the file, or nothing
              // is applied.
              if (i - 1 < StakeRoadManager.getInstance().getSectionCount(true)) {
                tagRoadSectionItem roadSectionItem = new tagRoadSectionItem();
                // The section is copied out, changed and written back with setSectionItem. Without
                // the write-back the added item would not be stored.
                StakeRoadManager.getInstance().getSectionItem(true, i - 1, roadSectionItem);

                roadSectionItem.addWidenItem(widenItem);

                StakeRoadManager.getInstance().setSectionItem(true, i - 1, roadSectionItem);
              }
            }

          } else {
            continue label_out;
          }
        }
        continue label_out;
      }

      // 左侧拓宽
      if (strLine.indexOf("WidenSectionLeft") >= 0) {
        while ((strLine = reader.readLine()) != null) {
          if (strLine.length() > 0) {
            sp.split(strLine, " ");
            sp.removeEmpty();

            for (int i = 1; i < sp.getCount(); ++i) {
              tagSuperWidenItem widenItem = new tagSuperWidenItem();
              widenItem.setMileage(sp.getDouble(0));
              widenItem.setValue(sp.getDouble(i));
              widenItem.setMode(SurerMode.SURER_MODE_LINEAR);

              if (i - 1 < StakeRoadManager.getInstance().getSectionCount(false)) {
                tagRoadSectionItem roadSectionItem = new tagRoadSectionItem();
                StakeRoadManager.getInstance().getSectionItem(false, i - 1, roadSectionItem);

                roadSectionItem.addWidenItem(widenItem);

                StakeRoadManager.getInstance().setSectionItem(false, i - 1, roadSectionItem);
              }
            }

          } else {
            continue label_out;
          }
        }
        continue label_out;
      }

      // 右侧升高渐变
      if (strLine.indexOf("HeightenSectionRight") >= 0) {
        while ((strLine = reader.readLine()) != null) {
          if (strLine.length() > 0) {
            sp.split(strLine, " ");
            sp.removeEmpty();

            for (int i = 1; i < sp.getCount(); ++i) {
              tagSuperHighItem superHighItem = new tagSuperHighItem();

              superHighItem.setMileage(sp.getDouble(0));
              // Heighten values are percentages, scaled the same way as the slopes: 3 becomes
              // 0.03.
              superHighItem.setValue(sp.getDouble(i) * 0.01);

              if (i - 1 < StakeRoadManager.getInstance().getSectionCount(true)) {
                tagRoadSectionItem roadSectionItem = new tagRoadSectionItem();
                StakeRoadManager.getInstance().getSectionItem(true, i - 1, roadSectionItem);

                roadSectionItem.addHighItem(superHighItem);

                StakeRoadManager.getInstance().setSectionItem(true, i - 1, roadSectionItem);
              }
            }

          } else {
            continue label_out;
          }
        }
        continue label_out;
      }

      // 左侧升高渐变
      if (strLine.indexOf("HeightenSectionLeft") >= 0) {
        while ((strLine = reader.readLine()) != null) {
          if (strLine.length() > 0) {
            sp.split(strLine, " ");
            sp.removeEmpty();

            for (int i = 1; i < sp.getCount(); ++i) {
              tagSuperHighItem superHighItem = new tagSuperHighItem();

              superHighItem.setMileage(sp.getDouble(0));
              superHighItem.setValue(sp.getDouble(i) * 0.01);


              if (i - 1 < StakeRoadManager.getInstance().getSectionCount(false)) {
                tagRoadSectionItem roadSectionItem = new tagRoadSectionItem();
                StakeRoadManager.getInstance().getSectionItem(false, i - 1, roadSectionItem);

                roadSectionItem.addHighItem(superHighItem);

                StakeRoadManager.getInstance().setSectionItem(false, i - 1, roadSectionItem);
              }
            }

          } else {
            continue label_out;
          }
        }
        continue label_out;
      }

      // 右侧边坡开挖段
      if (strLine.indexOf("SideSlopeRightDig") >= 0) {
        // Dig rows are read and discarded. This keeps them from being matched as keywords, and the
        // section still ends at the next blank line.
        while ((strLine = reader.readLine()) != null) {
          if (strLine.length() > 0) {
            sp.split(strLine, " ");
            sp.removeEmpty();



          } else {
            continue label_out;
          }
        }
        continue label_out;
      }

      // 左侧边坡开挖段
      if (strLine.indexOf("SideSlopeLeftDig") >= 0) {
        while ((strLine = reader.readLine()) != null) {
          if (strLine.length() > 0) {
            sp.split(strLine, " ");
            sp.removeEmpty();



          } else {
            continue label_out;
          }
        }
      }
    }

    reader.close();

    ErrorType nResult = StakeRoadManager.getInstance().calculate();
    // ERROR_TYPE_LENGTH_INVALID is accepted as a successful load, just like SUCCEED.
    return nResult == ErrorType.SUCCEED || nResult == ErrorType.ERROR_TYPE_LENGTH_INVALID;
  }

  /**
   * 加载交点文件
   * 
   * @param strFileName 文件路径
   * 
   */
  private boolean loadIntersectionFile(String strFileName) {
    // Reads an intersection file in 1024-byte chunks through a ByteQueue. Each line holds name,
    // north, east, a fourth value, then length1 and length2.
    StakeRoadManager.getInstance().clear();
    StakeRoadManager.getInstance().setDesignType(DesignType.DESIGN_TYPE_INTERSECT);

    byte[] byteDataBuffer = new byte[1024];

    TextFileAccess textFile = new TextFileAccess(strFileName);

    textFile.open(strFileName, true);

    ByteQueue byteQueue = new ByteQueue();

    int nDataSize = textFile.read(byteDataBuffer);
    if (nDataSize > 0) {
      byteQueue.append(byteDataBuffer, nDataSize);
    }

    StringSplitter sp = new StringSplitter();
    String strLine = "";
    while ((strLine = byteQueue.readLine()) != null) {
      // The queue is topped up whenever fewer than one buffer's worth of bytes remain, so lines
      // spanning a chunk boundary are completed before they are read.
      if (byteQueue.getSize() < byteDataBuffer.length) {
        nDataSize = textFile.read(byteDataBuffer);
        if (nDataSize > 0) {
          byteQueue.append(byteDataBuffer, nDataSize);
        } else {
          textFile.close();
        }
      }

      sp.split(strLine, " ");
      sp.removeEmpty();

      tagIntersectItem item = new tagIntersectItem();
      item.setName(sp.getString(0));
      item.setNorth(sp.getDouble(1));
      item.setEast(sp.getDouble(2));

      // Only the first row's fourth field is the start mileage. For every later row the same
      // column is the radius.
      if (StakeRoadManager.getInstance().getIntersectCount() <= 0) {
        item.setMileage(sp.getDouble(3));
      } else {
        item.setRadius(sp.getDouble(3));
      }

      item.setLength1(sp.getDouble(4));
      item.setLength2(sp.getDouble(5));

      StakeRoadManager.getInstance().addIntersectItem(item);
    }

    textFile.close();

    ErrorType errorType = StakeRoadManager.getInstance().calculate();
    if (errorType != ErrorType.SUCCEED && errorType != ErrorType.ERROR_TYPE_LENGTH_INVALID) {
      return false;
    }

    return true;
  }

  /**
   * Imports a spreadsheet whose column order follows formatItem's field list. Returns false unless
   * both north and east fields are in the list.
   */
  private boolean importTable(String strFileName, FormatItem formatItem) {
    StakeRoadManager.getInstance().clear();

    ArrayList<FormatField> listFormatField = formatItem.parseFields();



    if (listFormatField.contains(FormatField.FORMAT_FIELD_NORTH) && listFormatField.contains(FormatField.FORMAT_FIELD_EAST)) {
      // The Poi reader is tried first. If it cannot open the file, it is closed and the Jxl reader
      // is tried; if that also fails, the import returns false.
      SheetReader sheetReader = new PoiSheetReader();
      if (!sheetReader.open(strFileName)) {
        sheetReader.close();
        sheetReader = new JxlSheetReader();
        if (!sheetReader.open(strFileName)) {
          return false;
        }
      }

      ArrayList<ElementRecord> listItemValue = new ArrayList<>();

      int sheetNumber = sheetReader.getSheetCount();
      // Rows from every sheet are gathered into one list in sheet order.
      for (int i = 0; i < sheetNumber; ++i) {
        sheetReader.selectSheet(i);

        final int rowCount = sheetReader.getRowCount();

        for (int rowIndex = 0; rowIndex < rowCount; ++rowIndex) {
          ElementRecord valueItem = new ElementRecord();

          // The column index is the field's position in the list, not a header lookup.
          for (int colIndex = 0; colIndex < listFormatField.size(); ++colIndex) {
            switch (listFormatField.get(colIndex)) {
              case FORMAT_FIELD_ROAD_POINT_NAME:
                valueItem.name = sheetReader.getCellText(rowIndex, colIndex);
                break;

              case FORMAT_FIELD_NORTH:
                valueItem.north = sheetReader.getCellText(rowIndex, colIndex);
                break;
              case FORMAT_FIELD_EAST:
                valueItem.east = sheetReader.getCellText(rowIndex, colIndex);
                break;
              case FORMAT_FIELD_ROAD_POINT_MILEAGE:
                valueItem.mileage = sheetReader.getCellText(rowIndex, colIndex);
                break;
              case FORMAT_FIELD_ROAD_RADIUS:
                valueItem.radius = sheetReader.getCellText(rowIndex, colIndex);
                break;

              case FORMAT_FIELD_ROAD_LS_LENGTH:
                String strLSLength = sheetReader.getCellText(rowIndex, colIndex).replace("\"", "");
                // A cell holding two values separated by a newline is split, the first to azimuth
                // and the second to category. indexOf must be > 0, so a newline at position 0
                // falls to the else branch and the whole text goes to both fields.
                if (strLSLength.indexOf((char) 10) > 0) {
                  String[] listValue = strLSLength.split("\n");
                  if (null != listValue) {
                    if (listValue.length > 0) {
                      valueItem.azimuth = listValue[0];
                    }

                    if (listValue.length > 1) {
                      valueItem.category = listValue[1];
                    }
                  }
                } else {
                  valueItem.azimuth = strLSLength;
                  valueItem.category = strLSLength;
                }
                break;
              case FORMAT_FIELD_ROAD_LS_LENGTH_1:
                valueItem.azimuth = sheetReader.getCellText(rowIndex, colIndex);
                break;
              case FORMAT_FIELD_ROAD_LS_LENGTH_2:
                valueItem.category = sheetReader.getCellText(rowIndex, colIndex);
                break;

              case FORMAT_FIELD_ROAD_LS_PARAM:
                String strLSParam = sheetReader.getCellText(rowIndex, colIndex).replace("\"", "");
                // This uses the same two-line rule as the LS length cell, with values going to end
                // and endLabelA.
                if (strLSParam.indexOf((char) 10) > 0) {
                  String[] listValue = strLSParam.split("\n");
                  if (null != listValue) {
                    if (listValue.length > 0) {
                      valueItem.end = listValue[0];
                    }

                    if (listValue.length > 1) {
                      valueItem.endLabelA = listValue[1];
                    }
                  }
                } else {
                  valueItem.end = strLSParam;
                  valueItem.endLabelA = strLSParam;
                }
                break;
              case FORMAT_FIELD_ROAD_LS_PARAM_1:
                valueItem.end = sheetReader.getCellText(rowIndex, colIndex);
                break;
              case FORMAT_FIELD_ROAD_LS_PARAM_2:
                valueItem.endLabelA = sheetReader.getCellText(rowIndex, colIndex);
                break;

              case FORMAT_FIELD_ROAD_LINE_LENGTH:
                valueItem.lineLength = sheetReader.getCellText(rowIndex, colIndex);
                break;
              case FORMAT_FIELD_ROAD_LINE_TYPE:
                valueItem.lineType = sheetReader.getCellText(rowIndex, colIndex);
              default:
                break;
            }
          }

          try {
            // Empty or non-numeric text throws NumberFormatException, which leaves coordinateValid
            // false. Header rows drop out this way.
            double dNorth = Double.valueOf(valueItem.north);
            double dEast = Double.valueOf(valueItem.east);

            // An exact 0,0 point (sum of absolute values up to 0.0001) is treated as having no
            // coordinate.
            if (Math.abs(dNorth) + Math.abs(dEast) > 0.0001) {
              valueItem.coordinateValid = true;
            }
          } catch (NumberFormatException e) {
          }

          try {
            // clockwise is set only when lineLength parses as a number. It is not taken from any
            // direction column.
            Double.valueOf(valueItem.lineLength);
            valueItem.clockwise = true;
          } catch (NumberFormatException e) {
          }


          // A row is kept if it has a coordinate or a numeric line length. Rows with neither are
          // discarded.
          if (valueItem.coordinateValid || valueItem.clockwise) {
            listItemValue.add(valueItem);
          }
        }
      }
      
      sheetReader.close();

      // A radius column without a line type column means the table is an intersection list.
      // Otherwise it is read as coordinate points.
      if (listFormatField.contains(FormatField.FORMAT_FIELD_ROAD_RADIUS) && !listFormatField.contains(FormatField.FORMAT_FIELD_ROAD_LINE_TYPE)) // 只转交点文件
      {
        return addIntersectItems(listItemValue, listFormatField.contains(FormatField.FORMAT_FIELD_ROAD_LINE_LENGTH));
      } else {
        ArrayList<CoordinateRow> listCoordinateItem = new ArrayList<>();
        for (int i = 0; i < listItemValue.size(); ++i) {
          ElementRecord valueItem = listItemValue.get(i);
          if (valueItem.coordinateValid) {
            CoordinateRow item = new CoordinateRow();

            String name = valueItem.name;
            item.mileage = valueItem.mileage;
            item.north = valueItem.north;
            item.east = valueItem.east;

            // Line type and radius come from the previous kept row (i - 1), which may be a row
            // with a line length only. The first coordinate point leaves them empty.
            if (listCoordinateItem.size() > 0) {
              ElementRecord valueItemPrevious = listItemValue.get(i - 1);
              item.lineType = valueItemPrevious.lineType;
              String strLineLength = valueItemPrevious.lineLength;
              item.radius = valueItemPrevious.radius;
            }

            listCoordinateItem.add(item);
          }
        }

        return addCoordinateItems(listCoordinateItem);
      }
    }

    return false;
  }

}
