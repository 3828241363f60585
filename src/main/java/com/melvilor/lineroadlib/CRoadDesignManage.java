/*
 * Wraps a long handle and an ownership flag, and forwards each public method to a static method of
 * lineroadLibJNI, always passing the handle and this first. Structured arguments such as tagRect
 * or tagCoordinateItem go over twice, as their getCPtr handle and as the object itself. Enum
 * arguments go over as getValue() ints, and enum results come back through fromValue. Collections
 * are read through count and index-keyed get calls and edited through add, insert-at, set, remove
 * and clear calls where the class offers them. The public constructor takes a fresh handle from
 * new_CRoadDesignManage and owns it; release, which finalize also calls, passes it to
 * delete_CRoadDesignManage once and then sets it to 0.
 */
package com.melvilor.lineroadlib;

public class CRoadDesignManage {
  /**
   * Handle given as the first argument to every lineroadLibJNI call; it is 0 after release, and
   * later calls still pass that 0 because no method here checks it.
   */
  private long cPtr;
  /**
   * When true, release passes the handle to delete_CRoadDesignManage; release clears it just
   * before that call, so one wrapper issues the delete at most once.
   */
  protected boolean memOwn;

  /**
   * Accepts any handle and ownership flag without checks; if two wrappers are both built with true
   * for the same handle, each release would delete it.
   */
  protected CRoadDesignManage(long cPtr, boolean cMemoryOwn) {
    memOwn = cMemoryOwn;
    this.cPtr = cPtr;
  }

  public boolean existSuperHigh() {
    return lineroadLibJNI.CRoadDesignManage_existSuperHigh(cPtr, this);
  }

  public boolean isEditChange() {
    return lineroadLibJNI.CRoadDesignManage_isEditChange(cPtr, this);
  }

  public boolean existSuperWiden() {
    return lineroadLibJNI.CRoadDesignManage_existSuperWiden(cPtr, this);
  }

  public boolean isSupportRealCrossSection() {
    return lineroadLibJNI.CRoadDesignManage_isSupportRealCrossSection(cPtr, this);
  }

  /**
   * The rect and the output vector each go over as handle plus object, and nNodeCount, fInterval
   * and fOffset are forwarded with no range check on the Java side.
   */
  public boolean getAssistRoadNodeList(tagRect rect, boolean holeSection, int nNodeCount, double fInterval, double fOffset, VectorNodeNE vectorNodeNE) {
    return lineroadLibJNI.CRoadDesignManage_getAssistRoadNodeList__SWIG_2(cPtr, this, tagRect.getCPtr(rect), rect, holeSection, nNodeCount, fInterval, fOffset, VectorNodeNE.getCPtr(vectorNodeNE), vectorNodeNE);
  }

  public boolean isVaildMileage(double fMileage) {
    return lineroadLibJNI.CRoadDesignManage_isVaildMileage(cPtr, this, fMileage);
  }

  public int getBrokenChainCount() {
    return lineroadLibJNI.CRoadDesignManage_getBrokenChainCount(cPtr, this);
  }

  public boolean loadFile(String filename) {
    return lineroadLibJNI.CRoadDesignManage_loadFile(cPtr, this, filename);
  }

  /**
   * i is forwarded as is, with no check against getBrokenChainCount here; the boolean from
   * lineroadLibJNI is returned unchanged.
   */
  public boolean getBrokenChainItem(int i, tagBrokenChainItem item) {
    return lineroadLibJNI.CRoadDesignManage_getBrokenChainItem(cPtr, this, i, tagBrokenChainItem.getCPtr(item), item);
  }

  public boolean removeCoordinateItem(int index) {
    return lineroadLibJNI.CRoadDesignManage_removeCoordinateItem(cPtr, this, index);
  }

  public int getConicalSlopeCount() {
    return lineroadLibJNI.CRoadDesignManage_getConicalSlopeCount(cPtr, this);
  }

  public boolean removeCrossSectionItem(int index) {
    return lineroadLibJNI.CRoadDesignManage_removeCrossSectionItem(cPtr, this, index);
  }

  public boolean getConicalSlopeItem(int i, tagConicalSlopeItem item) {
    return lineroadLibJNI.CRoadDesignManage_getConicalSlopeItem(cPtr, this, i, tagConicalSlopeItem.getCPtr(item), item);
  }

  public boolean removeElementItem(int index) {
    return lineroadLibJNI.CRoadDesignManage_removeElementItem(cPtr, this, index);
  }

  public int getCoordinateCount() {
    return lineroadLibJNI.CRoadDesignManage_getCoordinateCount(cPtr, this);
  }

  public boolean removeIntersectItem(int index) {
    return lineroadLibJNI.CRoadDesignManage_removeIntersectItem(cPtr, this, index);
  }

  public boolean getCoordinateItem(int i, tagCoordinateItem item) {
    return lineroadLibJNI.CRoadDesignManage_getCoordinateItem(cPtr, this, i, tagCoordinateItem.getCPtr(item), item);
  }

  /**
   * bLeft picks the side and is forwarded together with index; getRoadSectionItem,
   * setRoadSectionItem, addRoadSectionItem and clearRoadSection take the same side flag.
   */
  public boolean removeRoadSectionItem(boolean bLeft, int index) {
    return lineroadLibJNI.CRoadDesignManage_removeRoadSectionItem(cPtr, this, bLeft, index);
  }

  public int getCrossSectionCount() {
    return lineroadLibJNI.CRoadDesignManage_getCrossSectionCount(cPtr, this);
  }

  /**
   * Slope items are addressed by two flags plus an index, the same bCutSide and bLeftSide pair
   * used by the get, set, add and count-on-side slope methods.
   */
  public boolean removeSlopeCrossSectionItem(boolean bCutSide, boolean bLeftSide, int index) {
    return lineroadLibJNI.CRoadDesignManage_removeSlopeCrossSectionItem(cPtr, this, bCutSide, bLeftSide, index);
  }

  /**
   * Unlike getCrossSectionItem(int, item), which takes the caller's item and returns a boolean,
   * this builds a new tagCrossSectionItem around the returned handle with ownership true, so each
   * call yields a separate wrapper that owns its handle; the two reach the _SWIG_1 and _SWIG_0
   * overloads of the same lineroadLibJNI name.
   */
  public tagCrossSectionItem getCrossSectionItemByMileage(double fMileage, boolean bLeftSide) {
    return new tagCrossSectionItem(lineroadLibJNI.CRoadDesignManage_getCrossSectionItem__SWIG_1(cPtr, this, fMileage, bLeftSide), true);
  }

  public boolean removeVtcSectionItem(int index) {
    return lineroadLibJNI.CRoadDesignManage_removeVtcSectionItem(cPtr, this, index);
  }

  public boolean getCrossSectionItem(int index, tagCrossSectionItem item) {
    return lineroadLibJNI.CRoadDesignManage_getCrossSectionItem__SWIG_0(cPtr, this, index, tagCrossSectionItem.getCPtr(item), item);
  }

  public void resetElementAzimuth() {
    lineroadLibJNI.CRoadDesignManage_resetElementAzimuth(cPtr, this);
  }

  /**
   * The int from lineroadLibJNI is mapped through CrossSectionType.fromValue; setCrossSectionType
   * sends the reverse mapping through getValue().
   */
  public CrossSectionType getCrossSectionType() {
    return CrossSectionType.fromValue(lineroadLibJNI.CRoadDesignManage_getCrossSectionType(cPtr, this));
  }

  public void resetSymmetrySection(boolean bLeftSide) {
    lineroadLibJNI.CRoadDesignManage_resetSymmetrySection(cPtr, this, bLeftSide);
  }

  public int getElementCount() {
    return lineroadLibJNI.CRoadDesignManage_getElementCount(cPtr, this);
  }

  public boolean saveFile(String filename) {
    return lineroadLibJNI.CRoadDesignManage_saveFile(cPtr, this, filename);
  }

  public double getElementEndAzimuth(int index) {
    return lineroadLibJNI.CRoadDesignManage_getElementEndAzimuth(cPtr, this, index);
  }

  public boolean setConicalSlopeItem(int i, tagConicalSlopeItem item) {
    return lineroadLibJNI.CRoadDesignManage_setConicalSlopeItem(cPtr, this, i, tagConicalSlopeItem.getCPtr(item), item);
  }

  public boolean getElementItem(int i, tagElementItem item) {
    return lineroadLibJNI.CRoadDesignManage_getElementItem__SWIG_1(cPtr, this, i, tagElementItem.getCPtr(item), item);
  }

  public boolean setCoordinateItem(int i, tagCoordinateItem item) {
    return lineroadLibJNI.CRoadDesignManage_setCoordinateItem(cPtr, this, i, tagCoordinateItem.getCPtr(item), item);
  }

  public double getEndMileage() {
    return lineroadLibJNI.CRoadDesignManage_getEndMileage(cPtr, this);
  }

  /**
   * A null nCrossSectionType throws NullPointerException at getValue() before lineroadLibJNI is
   * reached; setRoadDesignType, setVtcSectionCalcMode and designCalculate behave the same way for
   * their enum arguments.
   */
  public void setCrossSectionType(CrossSectionType nCrossSectionType) {
    lineroadLibJNI.CRoadDesignManage_setCrossSectionType(cPtr, this, nCrossSectionType.getValue());
  }

  public int getIntersectCount() {
    return lineroadLibJNI.CRoadDesignManage_getIntersectCount(cPtr, this);
  }

  public boolean setElementItem(int i, tagElementItem item) {
    return lineroadLibJNI.CRoadDesignManage_setElementItem(cPtr, this, i, tagElementItem.getCPtr(item), item);
  }

  public boolean getIntersectItem(int i, tagIntersectItem item) {
    return lineroadLibJNI.CRoadDesignManage_getIntersectItem__SWIG_1(cPtr, this, i, tagIntersectItem.getCPtr(item), item);
  }

  public boolean setIntersectItem(int i, tagIntersectItem item) {
    return lineroadLibJNI.CRoadDesignManage_setIntersectItem(cPtr, this, i, tagIntersectItem.getCPtr(item), item);
  }

  /**
   * fKeyMileage and the bUpSearch direction flag are forwarded unchanged; no search happens on the
   * Java side.
   */
  public double getKeyMileage(double fKeyMileage, boolean bUpSearch) {
    return lineroadLibJNI.CRoadDesignManage_getKeyMileage(cPtr, this, fKeyMileage, bUpSearch);
  }

  public void setLanguage(int language) {
    lineroadLibJNI.CRoadDesignManage_setLanguage(cPtr, this, language);
  }

  /**
   * The four arrays are forwarded unchanged, so their required length and what ends up in them
   * depend only on lineroadLibJNI.CRoadDesignManage_getMapRange; bViewCoord goes last.
   */
  public boolean getMapRange(double[] minX, double[] minY, double[] maxX, double[] maxY, boolean bViewCoord) {
    return lineroadLibJNI.CRoadDesignManage_getMapRange(cPtr, this, minX, minY, maxX, maxY, bViewCoord);
  }

  public void setLengthUnitType(int nUnitType) {
    lineroadLibJNI.CRoadDesignManage_setLengthUnitType(cPtr, this, nUnitType);
  }

  public int getNearestCrossSectionIndex(double fMileage, boolean bLeftSide) {
    return lineroadLibJNI.CRoadDesignManage_getNearestCrossSectionIndex(cPtr, this, fMileage, bLeftSide);
  }

  public boolean setRoadBridgeItem(int index, tagRoadBridgeItem item) {
    return lineroadLibJNI.CRoadDesignManage_setRoadBridgeItem(cPtr, this, index, tagRoadBridgeItem.getCPtr(item), item);
  }

  /**
   * fMileage, bViewCenter and both offsets are forwarded in order, followed by node as handle plus
   * object.
   */
  public boolean getNodeFormMileage(double fMileage, boolean bViewCenter, double fLateralOffset, double fVtcOffset, tagStakeNode node) {
    return lineroadLibJNI.CRoadDesignManage_getNodeFormMileage(cPtr, this, fMileage, bViewCenter, fLateralOffset, fVtcOffset, tagStakeNode.getCPtr(node), node);
  }

  public void setRoadDesignType(DesignType nRoadDesignType) {
    lineroadLibJNI.CRoadDesignManage_setRoadDesignType(cPtr, this, nRoadDesignType.getValue());
  }

  /**
   * Shares the lineroadLibJNI name getNodeList with getNodeListInRect: this method reaches the
   * _SWIG_0 overload keyed by mileage, and that one reaches the _SWIG_1 overload keyed by a rect
   * and a scale factor.
   */
  public boolean getNodeList(double fMileage, VectorNodeNE vectorNodeNE) {
    return lineroadLibJNI.CRoadDesignManage_getNodeList__SWIG_0(cPtr, this, fMileage, VectorNodeNE.getCPtr(vectorNodeNE), vectorNodeNE);
  }

  public void setRoadName(String strRoadName) {
    lineroadLibJNI.CRoadDesignManage_setRoadName(cPtr, this, strRoadName);
  }

  public boolean getNodeListInRect(tagRect rect, double fScaleFactor, VectorNodeNE vectorNodeNE) {
    return lineroadLibJNI.CRoadDesignManage_getNodeList__SWIG_1(cPtr, this, tagRect.getCPtr(rect), rect, fScaleFactor, VectorNodeNE.getCPtr(vectorNodeNE), vectorNodeNE);
  }

  public boolean setRoadSectionItem(boolean bLeft, int i, tagRoadSectionItem item) {
    return lineroadLibJNI.CRoadDesignManage_setRoadSectionItem(cPtr, this, bLeft, i, tagRoadSectionItem.getCPtr(item), item);
  }

  public boolean getNodeTextList(VectorNodeText ponitList, boolean bDivideText, boolean bMileageName, boolean bMileageValue) {
    return lineroadLibJNI.CRoadDesignManage_getNodeTextList(cPtr, this, VectorNodeText.getCPtr(ponitList), ponitList, bDivideText, bMileageName, bMileageValue);
  }

  public boolean setSlopeCrossSectionItem(boolean bCutSide, boolean bLeftSide, int i, tagSlopeCrossSectionItem item) {
    return lineroadLibJNI.CRoadDesignManage_setSlopeCrossSectionItem(cPtr, this, bCutSide, bLeftSide, i, tagSlopeCrossSectionItem.getCPtr(item), item);
  }

  public boolean addBrokenChainItem(tagBrokenChainItem item) {
    return lineroadLibJNI.CRoadDesignManage_addBrokenChainItem__SWIG_1(cPtr, this, tagBrokenChainItem.getCPtr(item), item);
  }

  public int getRoadBridgeCount() {
    return lineroadLibJNI.CRoadDesignManage_getRoadBridgeCount(cPtr, this);
  }

  public void setStartMileage(double startMileage) {
    lineroadLibJNI.CRoadDesignManage_setStartMileage(cPtr, this, startMileage);
  }

  public boolean addConicalSlopeItem(tagConicalSlopeItem item) {
    return lineroadLibJNI.CRoadDesignManage_addConicalSlopeItem__SWIG_1(cPtr, this, tagConicalSlopeItem.getCPtr(item), item);
  }

  public boolean getRoadBridgeItem(int i, tagRoadBridgeItem item) {
    return lineroadLibJNI.CRoadDesignManage_getRoadBridgeItem(cPtr, this, i, tagRoadBridgeItem.getCPtr(item), item);
  }

  public void setVtcSectionCalcMode(VtcSectionCalcMode nVtcSectionCalcMode) {
    lineroadLibJNI.CRoadDesignManage_setVtcSectionCalcMode(cPtr, this, nVtcSectionCalcMode.getValue());
  }

  /**
   * Each addXItem here calls a _SWIG_1 overload without an index, while the matching addXItemAt,
   * where one exists, calls the _SWIG_0 overload with the index placed after the item.
   */
  public boolean addCoordinateItem(tagCoordinateItem item) {
    return lineroadLibJNI.CRoadDesignManage_addCoordinateItem__SWIG_1(cPtr, this, tagCoordinateItem.getCPtr(item), item);
  }

  /**
   * Like getCrossSectionItemByMileage, returns a fresh wrapper that owns the returned handle;
   * bCalcChange, fDesignOffset and fDesignAngle are forwarded as given.
   */
  public tagCrossSectionItem getRoadCrossSectionItem(double fMileage, boolean bCalcChange, double fDesignOffset, double fDesignAngle) {
    return new tagCrossSectionItem(lineroadLibJNI.CRoadDesignManage_getRoadCrossSectionItem(cPtr, this, fMileage, bCalcChange, fDesignOffset, fDesignAngle), true);
  }

  public boolean setVtcSectionItem(int i, tagVtcSectionItem item) {
    return lineroadLibJNI.CRoadDesignManage_setVtcSectionItem(cPtr, this, i, tagVtcSectionItem.getCPtr(item), item);
  }

  /**
   * Java argument order is item then index, and the same order is kept in the lineroadLibJNI call.
   */
  public boolean addCoordinateItemAt(tagCoordinateItem item, int index) {
    return lineroadLibJNI.CRoadDesignManage_addCoordinateItem__SWIG_0(cPtr, this, tagCoordinateItem.getCPtr(item), item, index);
  }

  public DesignType getRoadDesignType() {
    return DesignType.fromValue(lineroadLibJNI.CRoadDesignManage_getRoadDesignType(cPtr, this));
  }

  public boolean addCrossSectionItem(tagCrossSectionItem item) {
    return lineroadLibJNI.CRoadDesignManage_addCrossSectionItem(cPtr, this, tagCrossSectionItem.getCPtr(item), item);
  }

  public String getRoadName() {
    return lineroadLibJNI.CRoadDesignManage_getRoadName(cPtr, this);
  }

  public boolean addElementItem(tagElementItem item) {
    return lineroadLibJNI.CRoadDesignManage_addElementItem__SWIG_1(cPtr, this, tagElementItem.getCPtr(item), item);
  }

  public int getRoadNodeCount() {
    return lineroadLibJNI.CRoadDesignManage_getRoadNodeCount(cPtr, this);
  }

  /**
   * Runs release when the collector reclaims this wrapper; because release sets the handle to 0, a
   * wrapper already released by hand sees nothing more happen here.
   */
  @Override
  protected void finalize() {
    release();
  }

  public boolean addElementItemAt(tagElementItem item, int index) {
    return lineroadLibJNI.CRoadDesignManage_addElementItem__SWIG_0(cPtr, this, tagElementItem.getCPtr(item), item, index);
  }

  public boolean getRoadNodeItem(int i, tagStakeNode node) {
    return lineroadLibJNI.CRoadDesignManage_getRoadNodeItem(cPtr, this, i, tagStakeNode.getCPtr(node), node);
  }

  public boolean addIntersectItem(tagIntersectItem item) {
    return lineroadLibJNI.CRoadDesignManage_addIntersectItem__SWIG_1(cPtr, this, tagIntersectItem.getCPtr(item), item);
  }

  /**
   * Calls the no-argument _SWIG_0 overload; getRoadSectionCountOnSide calls _SWIG_1 with bLeft to
   * count one side.
   */
  public int getRoadSectionCount() {
    return lineroadLibJNI.CRoadDesignManage_getRoadSectionCount__SWIG_0(cPtr, this);
  }

  public boolean addIntersectItemAt(tagIntersectItem item, int index) {
    return lineroadLibJNI.CRoadDesignManage_addIntersectItem__SWIG_0(cPtr, this, tagIntersectItem.getCPtr(item), item, index);
  }

  public int getRoadSectionCountOnSide(boolean bLeft) {
    return lineroadLibJNI.CRoadDesignManage_getRoadSectionCount__SWIG_1(cPtr, this, bLeft);
  }

  public boolean addRoadBridgeItem(tagRoadBridgeItem item) {
    return lineroadLibJNI.CRoadDesignManage_addRoadBridgeItem__SWIG_1(cPtr, this, tagRoadBridgeItem.getCPtr(item), item);
  }

  public boolean getRoadSectionItem(boolean bLeft, int i, tagRoadSectionItem item) {
    return lineroadLibJNI.CRoadDesignManage_getRoadSectionItem(cPtr, this, bLeft, i, tagRoadSectionItem.getCPtr(item), item);
  }

  public boolean addRoadSectionItem(boolean bLeft, tagRoadSectionItem item) {
    return lineroadLibJNI.CRoadDesignManage_addRoadSectionItem__SWIG_1(cPtr, this, bLeft, tagRoadSectionItem.getCPtr(item), item);
  }

  public double getSectionOffset(boolean bLeft, int index) {
    return lineroadLibJNI.CRoadDesignManage_getSectionOffset(cPtr, this, bLeft, index);
  }

  public boolean addRoadSectionItemAt(boolean bLeft, tagRoadSectionItem item, int index) {
    return lineroadLibJNI.CRoadDesignManage_addRoadSectionItem__SWIG_0(cPtr, this, bLeft, tagRoadSectionItem.getCPtr(item), item, index);
  }

  /**
   * bLeft, index, fSectionOffset and bSuperHigh are all forwarded; the width is computed entirely
   * in lineroadLibJNI.
   */
  public double getSectionWidth(boolean bLeft, int index, double fSectionOffset, boolean bSuperHigh) {
    return lineroadLibJNI.CRoadDesignManage_getSectionWidth(cPtr, this, bLeft, index, fSectionOffset, bSuperHigh);
  }

  public boolean addSlopeCrossSectionItem(boolean bCutSide, boolean bLeftSide, tagSlopeCrossSectionItem item) {
    return lineroadLibJNI.CRoadDesignManage_addSlopeCrossSectionItem__SWIG_1(cPtr, this, bCutSide, bLeftSide, tagSlopeCrossSectionItem.getCPtr(item), item);
  }

  /**
   * Calls the no-argument _SWIG_0 overload; getSlopeCrossSectionCountOnSide calls _SWIG_1 with the
   * bCutSide and bLeftSide pair.
   */
  public int getSlopeCrossSectionCount() {
    return lineroadLibJNI.CRoadDesignManage_getSlopeCrossSectionCount__SWIG_0(cPtr, this);
  }

  public boolean addSlopeCrossSectionItemAt(boolean bCutSide, boolean bLeftSide, tagSlopeCrossSectionItem item, int index) {
    return lineroadLibJNI.CRoadDesignManage_addSlopeCrossSectionItem__SWIG_0(cPtr, this, bCutSide, bLeftSide, tagSlopeCrossSectionItem.getCPtr(item), item, index);
  }

  public int getSlopeCrossSectionCountOnSide(boolean bCutSide, boolean bLeftSide) {
    return lineroadLibJNI.CRoadDesignManage_getSlopeCrossSectionCount__SWIG_1(cPtr, this, bCutSide, bLeftSide);
  }

  public boolean addVtcSectionItem(tagVtcSectionItem item) {
    return lineroadLibJNI.CRoadDesignManage_addVtcSectionItem__SWIG_1(cPtr, this, tagVtcSectionItem.getCPtr(item), item);
  }

  public boolean getSlopeCrossSectionItem(boolean bCutSide, boolean bLeftSide, int i, tagSlopeCrossSectionItem item) {
    return lineroadLibJNI.CRoadDesignManage_getSlopeCrossSectionItem(cPtr, this, bCutSide, bLeftSide, i, tagSlopeCrossSectionItem.getCPtr(item), item);
  }

  public boolean addVtcSectionItemAt(tagVtcSectionItem item, int index) {
    return lineroadLibJNI.CRoadDesignManage_addVtcSectionItem__SWIG_0(cPtr, this, tagVtcSectionItem.getCPtr(item), item, index);
  }

  public double getStartMileage() {
    return lineroadLibJNI.CRoadDesignManage_getStartMileage(cPtr, this);
  }

  /**
   * The int status from lineroadLibJNI is converted through ErrorType.fromValue.
   */
  public ErrorType calculateElement() {
    return ErrorType.fromValue(lineroadLibJNI.CRoadDesignManage_calculateElement(cPtr, this));
  }

  public double getTotalLength() {
    return lineroadLibJNI.CRoadDesignManage_getTotalLength(cPtr, this);
  }

  /**
   * Clears through one lineroadLibJNI call; the clearX methods below each target a single
   * collection.
   */
  public void clear() {
    lineroadLibJNI.CRoadDesignManage_clear(cPtr, this);
  }

  public VtcSectionCalcMode getVtcSectionCalcMode() {
    return VtcSectionCalcMode.fromValue(lineroadLibJNI.CRoadDesignManage_getVtcSectionCalcMode(cPtr, this));
  }

  public void clearBrokenChain() {
    lineroadLibJNI.CRoadDesignManage_clearBrokenChain(cPtr, this);
  }

  public int getVtcSectionCount() {
    return lineroadLibJNI.CRoadDesignManage_getVtcSectionCount(cPtr, this);
  }

  public void clearConicalSlope() {
    lineroadLibJNI.CRoadDesignManage_clearConicalSlope(cPtr, this);
  }

  public double getVtcSectionDesignHeight(double fMileage, boolean bViewHeight) {
    return lineroadLibJNI.CRoadDesignManage_getVtcSectionDesignHeight(cPtr, this, fMileage, bViewHeight);
  }

  public void clearIntersect() {
    lineroadLibJNI.CRoadDesignManage_clearIntersect(cPtr, this);
  }

  public boolean getVtcSectionItem(int i, tagVtcSectionItem item) {
    return lineroadLibJNI.CRoadDesignManage_getVtcSectionItem(cPtr, this, i, tagVtcSectionItem.getCPtr(item), item);
  }

  public void clearRoadBridge() {
    lineroadLibJNI.CRoadDesignManage_clearRoadBridge(cPtr, this);
  }

  public boolean getVtcSectionNodeList(int i, double fOffset, VectorNodeNE vectorNodeNE) {
    return lineroadLibJNI.CRoadDesignManage_getVtcSectionNodeList(cPtr, this, i, fOffset, VectorNodeNE.getCPtr(vectorNodeNE), vectorNodeNE);
  }

  /**
   * Reaches the _SWIG_1 overload with bLeft, so one call clears one side only.
   */
  public void clearRoadSection(boolean bLeft) {
    lineroadLibJNI.CRoadDesignManage_clearRoadSection__SWIG_1(cPtr, this, bLeft);
  }

  public boolean importIPFile(String filename) {
    return lineroadLibJNI.CRoadDesignManage_importIPFile(cPtr, this, filename);
  }

  public void clearVtcSection() {
    lineroadLibJNI.CRoadDesignManage_clearVtcSection(cPtr, this);
  }

  public boolean importRodFile(String filename) {
    return lineroadLibJNI.CRoadDesignManage_importRodFile(cPtr, this, filename);
  }

  /**
   * Synchronized so that concurrent release and finalize calls cannot both see a nonzero owned
   * handle and both delete it. memOwn goes false before the delete call, so if that call throws,
   * the handle stays nonzero but a later release only zeroes it. For an owned wrapper, the first
   * call deletes and sets the handle to 0, and a second call finds 0 and returns; for an unowned
   * wrapper, the handle is only zeroed.
   */
  public synchronized void release() {
    if (cPtr != 0) {
      if (memOwn) {
        memOwn = false;
        lineroadLibJNI.delete_CRoadDesignManage(cPtr);
      }
      cPtr = 0;
    }
  }

  public boolean isCalcChange() {
    return lineroadLibJNI.CRoadDesignManage_isCalcChange(cPtr, this);
  }

  /**
   * nMakeType is sent through getValue(), fMakeMileage and fMakeHeight are passed as is, and the
   * int status comes back through ErrorType.fromValue.
   */
  public ErrorType designCalculate(MakeType nMakeType, double fMakeMileage, double fMakeHeight) {
    return ErrorType.fromValue(lineroadLibJNI.CRoadDesignManage_designCalculate(cPtr, this, nMakeType.getValue(), fMakeMileage, fMakeHeight));
  }

  public boolean isDoubleMileage(double fMileage) {
    return lineroadLibJNI.CRoadDesignManage_isDoubleMileage(cPtr, this, fMileage);
  }

  /**
   * Takes a handle from new_CRoadDesignManage and marks it owned, so release or finalize will
   * delete it.
   */
  public CRoadDesignManage() {
    this(lineroadLibJNI.new_CRoadDesignManage(), true);
  }

}
