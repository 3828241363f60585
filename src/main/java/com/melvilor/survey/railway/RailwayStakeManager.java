package com.melvilor.survey.railway;

import com.melvilor.lineroadlib.CStakeRoadManage;
import com.melvilor.lineroadlib.ErrorType;
import com.melvilor.lineroadlib.RoadStakeType;
import com.melvilor.lineroadlib.tagStakeNode;
import com.melvilor.lineroadlib.tagStakeResult;
import com.melvilor.survey.road.RoadLibrary;

/**
 * Railway stakeout: the line (a road design), its stake node lists and the skew objects, and the
 * stake result of the current target.
 */
public class RailwayStakeManager extends CStakeRoadManage {

  private static RailwayStakeManager instance = null;

  private RoadStakeType stakeType = RoadStakeType.ROAD_STAKE_TYPE_POINT;
  private tagStakeResult stakeResult = null;
  private final StakeNodeCollection stakeNodes = new StakeNodeCollection();
  private final StakeNodeCollection transectNodes = new StakeNodeCollection();
  private int selectedIndex = -1;
  private int auxRoadIndex = 0;
  private int direction = 0;
  private boolean autoSelected = false;
  private double transectLength = 50.0;
  private double interval = 20.0;
  private String linePath = "";

  public static RailwayStakeManager getInstance() {
    if (instance == null) {
      instance = new RailwayStakeManager();
    }
    return instance;
  }

  /**
   * Loads the line last used from the road library.
   */
  public boolean load() {
    if (RoadLibrary.getInstance().getPaths().isEmpty()) {
      return false;
    }
    String path = RoadLibrary.getInstance().getPaths().get(0);
    if (!loadFile(path.startsWith("@") ? com.melvilor.project.ProjectManager.getInstance().getRoadPath() + path.substring(1) : path)) {
      return false;
    }
    linePath = path;
    stakeNodes.clear();
    transectNodes.clear();
    selectedIndex = -1;
    stakeResult = null;
    return true;
  }

  public RoadStakeType getStakeType() {
    return stakeType;
  }

  /**
   * Changes the stake type; the selection starts again. Returns false when the type is the same.
   */
  public boolean setStakeType(RoadStakeType type) {
    if (type == stakeType) {
      return false;
    }
    stakeType = type;
    selectedIndex = -1;
    stakeResult = null;
    return true;
  }

  public tagStakeResult getStakeResult() {
    return stakeResult;
  }

  public String getStakeName() {
    return getRoadName();
  }

  public StakeNodeCollection getStakeNodeCollection() {
    return stakeNodes;
  }

  public StakeNodeCollection getStakeNodeList() {
    return transectNodes;
  }

  private StakeNodeCollection currentList() {
    return stakeType == RoadStakeType.ROAD_STAKE_TYPE_TRANSECT ? transectNodes : stakeNodes;
  }

  public void setSelectedIndex(int index) {
    selectedIndex = index;
  }

  /**
   * The selected node of the list of the current stake type, or null.
   */
  public tagStakeNode getCurrentNode() {
    StakeNodeCollection list = currentList();
    if (stakeType == RoadStakeType.ROAD_STAKE_TYPE_SKEW_OJBECT || selectedIndex < 0 || selectedIndex >= list.getCount()) {
      return null;
    }
    return list.getNode(selectedIndex);
  }

  public String getCurrentName() {
    if (stakeType == RoadStakeType.ROAD_STAKE_TYPE_SKEW_OJBECT) {
      SkewObject object = getSkewObject();
      return object == null ? "" : object.description;
    }
    tagStakeNode node = getCurrentNode();
    return node == null ? "" : node.getName();
  }

  public SkewObject getSkewObject() {
    if (selectedIndex < 0 || selectedIndex >= SkewObjectLibrary.getInstance().getCount()) {
      return null;
    }
    return SkewObjectLibrary.getInstance().getObject(selectedIndex);
  }

  public double getCurrentMileage() {
    tagStakeNode node = getCurrentNode();
    return node == null ? getStartMileage() : node.getMileage();
  }

  public void moveNext() {
    if (selectedIndex + 1 < (stakeType == RoadStakeType.ROAD_STAKE_TYPE_SKEW_OJBECT ? SkewObjectLibrary.getInstance().getCount() : currentList().getCount())) {
      selectedIndex++;
    }
  }

  public void movePrevious() {
    if (selectedIndex > 0) {
      selectedIndex--;
    }
  }

  public int getDirection() {
    return direction;
  }

  public void setDirection(int direction) {
    this.direction = direction;
  }

  public boolean isAutoSelected() {
    return autoSelected;
  }

  public void setAutoSelected(boolean autoSelected) {
    this.autoSelected = autoSelected;
  }

  public double getTransectLength() {
    return transectLength;
  }

  public void setTransectLength(double transectLength) {
    this.transectLength = transectLength;
  }

  public double getInterval() {
    return interval;
  }

  public void setAuxRoadIndex(int index) {
    auxRoadIndex = index;
  }

  /**
   * Offset of the side line chosen by setAuxRoadIndex at the current mileage: index n > 0 is the
   * outer edge of section item n - 1 on the right, -n the same on the left, 0 the centre line.
   * The side flag of the section calls is true for the right side.
   */
  public double getAssistOffset() {
    if (auxRoadIndex == 0) {
      return 0.0;
    }
    tagStakeNode node = getCurrentNode();
    double mileage = node == null ? getStartMileage() : node.getMileage();
    boolean after = node != null && node.isAfterMileage();
    double width = getSectionWidth(auxRoadIndex > 0, Math.abs(auxRoadIndex) - 1, mileage, after);
    return auxRoadIndex < 0 ? -width : width;
  }

  public OffsetCalculator getOffsetCalculator() {
    return new OffsetCalculator();
  }

  /**
   * Finds the side line nearest to an offset.
   */
  public class OffsetCalculator {
    /**
     * Returns the side line index (see getAssistOffset) whose offset at the current mileage is
     * nearest to the given one.
     */
    public int calcOffset(double offset) {
      tagStakeNode node = getCurrentNode();
      double mileage = node == null ? getStartMileage() : node.getMileage();
      boolean after = node != null && node.isAfterMileage();
      boolean right = offset > 0;
      int best = 0;
      double bestDistance = Math.abs(offset);
      for (int i = 0; i < getRoadSectionCountOnSide(right); i++) {
        double d = Math.abs(Math.abs(offset) - getSectionWidth(right, i, mileage, after));
        if (d < bestDistance) {
          bestDistance = d;
          best = right ? i + 1 : -(i + 1);
        }
      }
      return best;
    }
  }

  /**
   * The stake result of a measured position against the current target (the selected node, or
   * the side line of the current aux road index).
   */
  public tagStakeResult calculateStakeResult(double dNorth, double dEast, double dHeight) {
    if (stakeResult == null) {
      stakeResult = new tagStakeResult();
    }
    tagStakeNode node = getCurrentNode();
    if (stakeType == RoadStakeType.ROAD_STAKE_TYPE_TRANSECT && node != null) {
      setStakeMode(RoadStakeType.ROAD_STAKE_TYPE_TRANSECT, node.getMileage(), node.isAfterMileage(), 90.0, 0, 0.0);
    } else {
      setStakeMode(auxRoadIndex == 0 ? RoadStakeType.ROAD_STAKE_TYPE_WAY : RoadStakeType.ROAD_STAKE_TYPE_ASSIST_ROAD, 0.0, false, 90.0, auxRoadIndex, 0.0);
    }
    if (stakeCalculate(dNorth, dEast, dHeight, stakeResult) != ErrorType.SUCCEED) {
      stakeResult.setOffset(1.0E10);
    }
    if (node != null && stakeType != RoadStakeType.ROAD_STAKE_TYPE_TRANSECT) {
      stakeResult.setName(node.getName());
      stakeResult.setDeltaNorth(node.getNorth() - dNorth);
      stakeResult.setDeltaEast(node.getEast() - dEast);
      stakeResult.setDeltaHeight(node.getHeight() - dHeight);
      stakeResult.setDistance(Math.hypot(stakeResult.getDeltaNorth(), stakeResult.getDeltaEast()));
      stakeResult.setPegDistance(stakeResult.getDistance());
      stakeResult.setFrontBackOffset(node.getMileage() - stakeResult.getMileage());
      stakeResult.setLeftRightOffset(node.getOffset() - stakeResult.getOffset());
    }
    return stakeResult;
  }
}
