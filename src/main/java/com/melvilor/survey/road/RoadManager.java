package com.melvilor.survey.road;

import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.lineroadlib.RoadStakeType;
import com.melvilor.lineroadlib.VectorNodeNE;
import com.melvilor.lineroadlib.tagNodeNE;
import com.melvilor.lineroadlib.tagRect;
import com.melvilor.lineroadlib.tagCrossSectionItem;
import com.melvilor.lineroadlib.tagSectionStakeResult;
import com.melvilor.lineroadlib.tagStakeNode;
import com.melvilor.lineroadlib.tagStakeResult;
import com.melvilor.project.ProjectManager;
import com.melvilor.survey.section.CrossSectionTemplate;
import com.melvilor.survey.triangle.StakeTriangleController;

import app.map.MapTransform;

/**
 * The road being staked out: the loaded road design, its stake lists (points, transects, cross
 * sections) and the state of the current stake. RoadStakeout adds the stake modes and drawing.
 */
public abstract class RoadManager extends StakeRoadManager {

  private static RoadStakeout instance = null;

  protected tagStakeResult stakeResult = null;
  protected tagCrossSectionItem crossSection = null;
  protected tagSectionStakeResult sectionStakeResult = null;
  protected CrossSectionTemplate sectionTemplate = null;
  protected StakeTriangleController terrainModel = new StakeTriangleController();
  protected RoadOverlay roadOverlay = null;
  protected MapTransform canvasTransform = null;

  protected ProfileSectionList pointList = new ProfileSectionList();
  protected HorizontalSectionList transectList = new HorizontalSectionList();
  protected CrossSectionList sectionList = new CrossSectionList();

  protected int pointIndex = -1;
  protected int transectIndex = -1;
  protected int sectionIndex = -1;
  protected int selectedNodeIndex = -1;
  protected int bridgeNodeIndex = -1;
  protected int slopeNodeIndex = -1;
  protected int roadIndex = -1;
  protected int slopeIndex = -1;
  protected int speakState = 100;
  protected boolean sectionFlag = false;
  protected boolean onSegment = false;

  protected double currentNorth = 0.0;
  protected double currentEast = 0.0;
  protected double currentElevation = 0.0;

  /**
   * The road path as stored in the library ("@" for the project road folder); empty when no road
   * is loaded.
   */
  private String roadPath = "";

  public static RoadStakeout getInstance() {
    if (instance == null) {
      instance = new RoadStakeout();
    }
    return instance;
  }

  public static RoadStakeout getStakeoutInstance() {
    return getInstance();
  }

  public abstract RoadStakeType getStakeType();

  /**
   * Loads the road file and the stake lists kept beside it.
   */
  public boolean loadRoad(String strRoadPathName) {
    String fullPath = toFullPath(strRoadPathName);
    if (!super.loadFile(fullPath)) {
      return false;
    }
    roadPath = strRoadPathName;
    pointList.clearSections();
    transectList.clearSections();
    sectionList.clearSections();
    pointList.loadSections();
    transectList.loadSections();
    sectionList.loadSections();
    return true;
  }

  /**
   * The road library loads the stakeout road under this name.
   */
  @Override
  public boolean loadFile(String filename) {
    return loadRoad(filename);
  }

  /**
   * Reloads the road last used for stakeout.
   */
  public boolean load() {
    if (RoadLibrary.getInstance().getPaths().isEmpty()) {
      return false;
    }
    return loadRoad(RoadLibrary.getInstance().getPaths().get(0));
  }

  private static String toFullPath(String path) {
    if (path != null && path.startsWith("@")) {
      return ProjectManager.getInstance().getRoadPath() + path.substring(1);
    }
    return path == null ? "" : path;
  }

  public void reset() {
    clear();
    roadPath = "";
    pointList.clearSections();
    transectList.clearSections();
    sectionList.clearSections();
    pointIndex = transectIndex = sectionIndex = selectedNodeIndex = -1;
    bridgeNodeIndex = roadIndex = slopeIndex = -1;
    slopeNodeIndex = 0;
    stakeResult = null;
    crossSection = null;
    sectionStakeResult = null;
    roadOverlay = null;
    sectionFlag = false;
    onSegment = false;
  }

  /**
   * The plan range of the road; with bExtend the incoming range is widened to include it.
   */
  public boolean extendBounds(double[] dNMin, double[] dEMin, double[] dNMax, double[] dEMax, boolean bExtend) {
    double[] n0 = new double[1], e0 = new double[1], n1 = new double[1], e1 = new double[1];
    if (!getMapRange(n0, e0, n1, e1, false)) {
      return bExtend;
    }
    if (bExtend) {
      dNMin[0] = Math.min(dNMin[0], n0[0]);
      dEMin[0] = Math.min(dEMin[0], e0[0]);
      dNMax[0] = Math.max(dNMax[0], n1[0]);
      dEMax[0] = Math.max(dEMax[0], e1[0]);
    } else {
      dNMin[0] = n0[0];
      dEMin[0] = e0[0];
      dNMax[0] = n1[0];
      dEMax[0] = e1[0];
    }
    return true;
  }

  public boolean isActive() {
    return !roadPath.isEmpty() && getTotalLength() > 0.0;
  }

  public String getRoadFilePath() {
    return toFullPath(roadPath);
  }

  public String getStakeoutFilePath() {
    return roadPath;
  }

  public AbstractSectionList getPointList() {
    return pointList;
  }

  public AbstractSectionList getTransectList() {
    return transectList;
  }

  public CrossSectionList getCrossSectionList() {
    return sectionList;
  }

  public tagStakeResult getStakeResult() {
    return stakeResult;
  }

  public tagSectionStakeResult getSectionStakeResult() {
    return sectionStakeResult;
  }

  /**
   * The type of the stake in progress, or -1 while no road is loaded.
   */
  public int getCurrentStakeIndex() {
    return isActive() ? getStakeType().getValue() : -1;
  }

  /**
   * Number of side lines (section edges) on the wider side of the road.
   */
  public int getSideLineCount() {
    return Math.max(getRoadSectionCountOnSide(true), getRoadSectionCountOnSide(false));
  }

  /**
   * Number of cross sections given by points.
   */
  public int getPointCount() {
    return getCrossSectionCount();
  }

  /**
   * Number of slope templates of the design sections.
   */
  public int getSectionDesignCount() {
    return getSlopeCrossSectionCount();
  }

  /**
   * True while no cross section of the list has been chosen.
   */
  public boolean isFirstSection() {
    return sectionIndex < 0;
  }

  /**
   * Drops the section view's transform; the next section drawing sets it up again.
   */
  public void resetStakeLayers() {
    if (canvasTransform != null && crossSection != null && crossSection.getSectionCount() > 0) {
      double minH = Double.MAX_VALUE, maxH = -Double.MAX_VALUE;
      for (int i = 0; i < crossSection.getSectionCount(); i++) {
        double h = crossSection.getSectionNode(i).getHeight();
        minH = Math.min(minH, h);
        maxH = Math.max(maxH, h);
      }
      canvasTransform.fitRangeDefault(minH, maxH, crossSection.getLeftOffset(), crossSection.getRightOffset(), false);
    }
  }

  /**
   * The design height of the road at a plan position, or 0 off the road.
   */
  public double getHeightAt(double dNorth, double dEast) {
    tagStakeResult result = new tagStakeResult();
    if (stakeCalculate(dNorth, dEast, 0.0, result) != com.melvilor.lineroadlib.ErrorType.SUCCEED) {
      return 0.0;
    }
    return result.getDesignHeight();
  }

  public void zoomAt(float x, float y, float scale) {
    if (canvasTransform != null) {
      canvasTransform.zoomAt(x, y, scale);
    }
  }

  public void zoomToScale(double scale) {
    if (canvasTransform != null) {
      canvasTransform.setScale(scale);
    }
  }

  public void moveToCoord(tagNEhCoord coord, boolean bForce) {
    if (canvasTransform != null) {
      canvasTransform.updateCenter(coord, bForce);
    }
  }

  public void moveBy(float dx, float dy) {
    if (canvasTransform != null) {
      canvasTransform.panBy(dx, dy);
    }
  }

  /**
   * Fits the section view to the design section (height on north, offset on east).
   */
  public boolean fitMapToContent() {
    if (canvasTransform == null || crossSection == null || crossSection.getSectionCount() < 2) {
      return false;
    }
    double minH = Double.MAX_VALUE, maxH = -Double.MAX_VALUE;
    for (int i = 0; i < crossSection.getSectionCount(); i++) {
      double h = crossSection.getSectionNode(i).getHeight();
      minH = Math.min(minH, h);
      maxH = Math.max(maxH, h);
    }
    return canvasTransform.fitRangeDefault(minH, maxH, crossSection.getLeftOffset(), crossSection.getRightOffset(), false);
  }

  /**
   * Fits the section view around the measured point and the design section.
   */
  public void fitMapToSection() {
    if (canvasTransform == null || stakeResult == null) {
      return;
    }
    if (!fitMapToContent()) {
      double h = currentElevation;
      double o = stakeResult.getOffset();
      canvasTransform.fitRangeDefault(h - 1.0, h + 1.0, o - 1.0, o + 1.0, false);
    }
  }

  /**
   * The points of a cross section line: left end, centre and right end at the given mileage,
   * the line at the given angle to the road.
   */
  public boolean computeSectionLine(double mileage, boolean reversed, double leftWidth, double rightWidth, double angle, VectorNodeNE nodes) {
    nodes.clear();
    tagStakeNode node = new tagStakeNode();
    for (double offset : new double[] {-leftWidth, 0.0, rightWidth}) {
      if (!getNodeFormMileage(mileage, reversed, offset, angle, node)) {
        return false;
      }
      tagNodeNE point = new tagNodeNE();
      point.setNorth(node.getNorth());
      point.setEast(node.getEast());
      point.setHeight(node.getHeight());
      nodes.add(point);
    }
    return true;
  }

  /**
   * The centre line inside rect, with points about a 500th of the rect apart.
   */
  public boolean getCenterLine(tagRect rect, VectorNodeNE nodes) {
    double size = Math.max(rect.getMaxNorth() - rect.getMinNorth(), rect.getMaxEast() - rect.getMinEast());
    return getNodeListInRect(rect, size / 500.0, nodes);
  }

  public double getMileageMin() {
    double[] from = new double[1], to = new double[1];
    getMileageBound(from, to);
    return from[0];
  }

  public double getMileageMax() {
    double[] from = new double[1], to = new double[1];
    getMileageBound(from, to);
    return to[0];
  }
}
