package com.melvilor.survey.road;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.lineroadlib.CrossSectionType;
import com.melvilor.lineroadlib.DesignType;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.format.FileType;

import java.io.File;

/**
 * Summary of one road file in the road library. A path starting with "@" lies in the project's
 * road folder.
 */
public class RoadFileItem {
  public String name = "";
  public String filePath = "";
  public DesignType designType = DesignType.DESIGN_TYPE_NULL;
  public CrossSectionType sectionType = CrossSectionType.CROSS_SECTION_TYPE_DESIGN;
  public double startStation = 0.0;
  public double endStation = 0.0;
  public double totalLength = 0.0;
  public int itemCount = 0;
  public int vtcSectionCount = 0;
  public int brokenChainCount = 0;
  public int crossSectionCount = 0;
  public int roadSectionCount = 0;
  public int slopeSectionCount = 0;
  public int roadBridgeCount = 0;
  public int conicalSlopeCount = 0;

  public String getFilePath() {
    return getFullPath();
  }

  public String getFullPath() {
    if (filePath.startsWith("@")) {
      return ProjectManager.getInstance().getRoadPath() + filePath.substring(1);
    }
    return filePath;
  }

  public FileType getFileType() {
    return FileType.TYPE_ROB;
  }

  /**
   * A road without a name takes the name of its file.
   */
  public void updateSummary() {
    if (name == null || name.isEmpty()) {
      String fileName = new File(getFullPath()).getName();
      int dot = fileName.lastIndexOf('.');
      name = dot > 0 ? fileName.substring(0, dot) : fileName;
    }
  }

  public static String getDesignTypeName(DesignType designType) {
    switch (designType) {
      case DESIGN_TYPE_INTERSECT:
        return AppHelper.getStringById(R.string.title_intersection_method);
      case DESIGN_TYPE_ELEMENT:
        return AppHelper.getStringById(R.string.title_line_element_method);
      case DESIGN_TYPE_COORDINATE:
        return AppHelper.getStringById(R.string.title_line_coordinate_method);
      default:
        return "";
    }
  }
}
