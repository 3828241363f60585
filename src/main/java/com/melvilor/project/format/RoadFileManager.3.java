package com.melvilor.project.format;

import com.melvilor.base.ByteQueue;
import com.melvilor.base.NumberParser;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextFileAccess;
import com.melvilor.base.UnitType;
import com.melvilor.lineroadlib.DesignType;
import com.melvilor.lineroadlib.ErrorType;
import com.melvilor.lineroadlib.VtcSectionCalcMode;
import com.melvilor.lineroadlib.tagIntersectItem;
import com.melvilor.lineroadlib.tagVtcSectionItem;
import com.melvilor.survey.road.StakeRoadManager;

import java.util.ArrayList;

public class RoadFileManager extends FormatBase {

  private class FieldTriple {
    public String strField0 = "";
    public String strField1 = "";
    public String strField2 = "";
  };

  /**
   * An empty list returns false and leaves the existing vertical sections untouched. Otherwise
   * they are all replaced.
   */
  private boolean loadVerticalSections(ArrayList<FieldTriple> listTriple) {
    if (listTriple.size() <= 0) {
      return false;
    }

    // 清空已抓到的值
    StakeRoadManager.getInstance().clearVtcSections();

    UnitType unitType = getHeightDatum();

    for (int i = 0; i < listTriple.size(); ++i) {
      FieldTriple pTriple = listTriple.get(i);
      tagVtcSectionItem vtcSectionItem = new tagVtcSectionItem();
      // Chainage goes through parseChainage, while height and radius are converted from the
      // height-datum unit to metric.
      vtcSectionItem.setMileage(parseChainage(pTriple.strField0));
      vtcSectionItem.setHeight(unitType.toMetric(NumberParser.toDouble(pTriple.strField1)));
      vtcSectionItem.setRadius(unitType.toMetric(NumberParser.toDouble(pTriple.strField2)));
      StakeRoadManager.getInstance().addVtcSectionItem(vtcSectionItem);
    }
    return true;
  }

  private boolean importIntersectData(String strFilename) {
    StakeRoadManager.getInstance().clear();
    StakeRoadManager.getInstance().setDesignType(DesignType.DESIGN_TYPE_INTERSECT);
    // Vertical curves from this import are computed as parabolas.
    StakeRoadManager.getInstance().setVtcSectionCalcMode(VtcSectionCalcMode.VTC_SECTION_CALC_MODE_PARABOLA);
    UnitType unitType = getHeightDatum();
    final int CMD_NULL = -1;
    final int CMD_IP = 0;
    final int CMD_CHAIN = 1;
    final int CMD_CHAIN_SPACING = 2;
    int nCommandType = CMD_NULL;

    ByteQueue          textFile      = new ByteQueue();
    byte[]             byRead        = new byte[1024];

    TextFileAccess     textFileAccess = new TextFileAccess(strFilename);
    textFileAccess.open(strFilename, true);
    int nLength = textFileAccess.readChunk(byRead);
    if(nLength > 0)
    {
      textFile.append(byRead, nLength);
    }

    String       strLine;
    StringSplitter      strList       = new StringSplitter();

    while ((strLine = textFile.readLine()) != null) {
      if (strLine.isEmpty()) {
        continue;
      }

      // Keep at least 1024 bytes buffered by reading the next chunk before the queue runs low. The
      // file is closed once a read returns nothing, and closed again after the loop.
      if (textFile.getSize() < 1024) {
        nLength = textFileAccess.readChunk(byRead);
        if (nLength > 0) {
          textFile.append(byRead, nLength);
        } else {
          textFileAccess.close();
        }
      }

      // Header lines only switch the section. Data rows before any header, or after a section has
      // ended, match no branch and are dropped.
      if (strLine.indexOf("IP,X,Y,") == 0) {
        nCommandType = CMD_IP;
        continue;
      }

      if (strLine.indexOf("chain,hight,") == 0) {
        nCommandType = CMD_CHAIN;
        continue;
      }

      if (strLine.indexOf("Chain Spacing,Start chain,End chain") == 0) {
        nCommandType = CMD_CHAIN_SPACING;
        continue;
      }

      int nColumn = strList.split(strLine, ",");
      if (nColumn < 2) {
        continue;
      }

      if (nCommandType == CMD_IP) {
        // 检查所有数值有效性
        try {
          double fValue0 = Double.parseDouble(strList.getString(1));
          double fValue1 = Double.parseDouble(strList.getString(2));
          double fValue2 = Double.parseDouble(strList.getString(3));
        } catch (Exception e) {
          // 数值无效时结束当前数据段
          nCommandType = CMD_NULL;
          continue;
        }

        // 写入相交计算点
        tagIntersectItem pIntersectItem = new tagIntersectItem();
        pIntersectItem.setName(strList.getString(0));
        pIntersectItem.setX(unitType.toMetric(strList.getDouble(1)));
        pIntersectItem.setY(unitType.toMetric(strList.getDouble(2)));
        pIntersectItem.setRadius(unitType.toMetric(strList.getDouble(3)));
        pIntersectItem.setSpiralLengthIn(unitType.toMetric(strList.getDouble(4)));
        pIntersectItem.setSpiralLengthOut(unitType.toMetric(strList.getDouble(5)));

        StakeRoadManager.getInstance().addIntersectItem(pIntersectItem);
      } else if (nCommandType == CMD_CHAIN) {
        // 检查所有数值有效性
        try {
          double fValue0 = Double.parseDouble(strList.getString(0));
          double fValue1 = Double.parseDouble(strList.getString(1));
          double fValue2 = Double.parseDouble(strList.getString(2));
        } catch (Exception e) {
          // 数值无效时结束当前数据段
          nCommandType = CMD_NULL;
          continue;
        }

        // 写入纵断面数据
        tagVtcSectionItem vtcSectionItem = new tagVtcSectionItem();
        vtcSectionItem.setMileage(unitType.toMetric(strList.getDouble(0)));
        vtcSectionItem.setHeight(unitType.toMetric(strList.getDouble(1)));
        vtcSectionItem.setLength(unitType.toMetric(strList.getDouble(2)));
        // These rows give a curve length rather than a radius, so the item is flagged to use it.
        vtcSectionItem.setUseLength(true);

        StakeRoadManager.getInstance().addVtcSectionItem(vtcSectionItem);
      }
    }

    textFileAccess.close();

    ErrorType calcResult = StakeRoadManager.getInstance().calculate();
    // A length-invalid result still counts as a successful import. Any other error fails it.
    if (calcResult != ErrorType.SUCCEED && calcResult != ErrorType.ERROR_TYPE_LENGTH_INVALID) {
      return false;
    }

    return true;
  }

  private boolean importChainSpacingData(String strFilename) {
    // 清空已抓到的值
    StakeRoadManager.getInstance().clear();
    StakeRoadManager.getInstance().setDesignType(DesignType.DESIGN_TYPE_INTERSECT);

    ByteQueue          textFile      = new ByteQueue();
    byte[]             byRead        = new byte[1024];

    TextFileAccess     textFileAccess = new TextFileAccess(strFilename);
    textFileAccess.open(strFilename, true);
    int nLength = textFileAccess.readChunk(byRead);
    if(nLength > 0)
    {
      textFile.append(byRead, nLength);
    }

    String       strLine;
    StringSplitter      strList       = new StringSplitter();

    boolean bFirstLine = true;
    double  fChainStart = 0.0;
    // Raw lines are not skipped when empty. Each line is trimmed and normalized before splitting.
    while ((strLine = textFile.readRawLine()) != null) {
      if (textFile.getSize() < 1024) {
        nLength = textFileAccess.readChunk(byRead);
        if (nLength > 0) {
          textFile.append(byRead, nLength);
        } else {
          textFileAccess.close();
        }
      }

      strLine = strLine.trim();

      strList.split(strLine, ",");
      strList.normalize();

      // 首行为起始里程
      if(bFirstLine)
      {
        fChainStart = strList.getDouble(0);
        bFirstLine = false;
        continue;
      }

      // 写入交点数据
      tagIntersectItem pIntersectItem = new tagIntersectItem();
      pIntersectItem.setName(strList.getString(0));
      // Column 2 goes to X and column 1 goes to Y, so the file lists Y before X.
      pIntersectItem.setX(strList.getDouble(2));
      pIntersectItem.setY(strList.getDouble(1));
      pIntersectItem.setRadius(strList.getDouble(3));
      pIntersectItem.setSpiralParamIn(strList.getDouble(4));
      pIntersectItem.setSpiralParamOut(strList.getDouble(5));
      // Only the first intersect point carries the start chainage.
      if(StakeRoadManager.getInstance().getIntersectItemCount() <= 0)
      {
        pIntersectItem.setStartMileage(fChainStart);
      }

      StakeRoadManager.getInstance().addIntersectItem(pIntersectItem);
    }

    textFileAccess.close();

    ErrorType calcResult = StakeRoadManager.getInstance().calculate();
    if (calcResult != ErrorType.SUCCEED && calcResult != ErrorType.ERROR_TYPE_LENGTH_INVALID) {
      return false;
    }

    return true;
  }
}
