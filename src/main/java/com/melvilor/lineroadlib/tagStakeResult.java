package com.melvilor.lineroadlib;

/**
 * Java handle over a native stake result record.
 */
public class tagStakeResult {
  protected boolean swigCMemOwn;
  private long swigCPtr;

  protected tagStakeResult(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(tagStakeResult obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        lineroadLibJNI.delete_tagStakeResult(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  protected void finalize() {
    delete();
  }

  public void setName(String value) {
    lineroadLibJNI.tagStakeResult_name_set(swigCPtr, this, value);
  }

  public String getName() {
    return lineroadLibJNI.tagStakeResult_name_get(swigCPtr, this);
  }

  public void setIndex(int value) {
    lineroadLibJNI.tagStakeResult_index_set(swigCPtr, this, value);
  }

  public int getIndex() {
    return lineroadLibJNI.tagStakeResult_index_get(swigCPtr, this);
  }

  public void setMileage(double value) {
    lineroadLibJNI.tagStakeResult_mileage_set(swigCPtr, this, value);
  }

  public double getMileage() {
    return lineroadLibJNI.tagStakeResult_mileage_get(swigCPtr, this);
  }

  public void setAfterMileage(boolean value) {
    lineroadLibJNI.tagStakeResult_afterMileage_set(swigCPtr, this, value);
  }

  public boolean isAfterMileage() {
    return lineroadLibJNI.tagStakeResult_afterMileage_get(swigCPtr, this);
  }

  public void setDeltaMileage(double value) {
    lineroadLibJNI.tagStakeResult_deltaMileage_set(swigCPtr, this, value);
  }

  public double getDeltaMileage() {
    return lineroadLibJNI.tagStakeResult_deltaMileage_get(swigCPtr, this);
  }

  public void setOffset(double value) {
    lineroadLibJNI.tagStakeResult_offset_set(swigCPtr, this, value);
  }

  public double getOffset() {
    return lineroadLibJNI.tagStakeResult_offset_get(swigCPtr, this);
  }

  public void setDesignOffset(double value) {
    lineroadLibJNI.tagStakeResult_designOffset_set(swigCPtr, this, value);
  }

  public double getDesignOffset() {
    return lineroadLibJNI.tagStakeResult_designOffset_get(swigCPtr, this);
  }

  public void setDistance(double value) {
    lineroadLibJNI.tagStakeResult_distance_set(swigCPtr, this, value);
  }

  public double getDistance() {
    return lineroadLibJNI.tagStakeResult_distance_get(swigCPtr, this);
  }

  public void setAzimuth(double value) {
    lineroadLibJNI.tagStakeResult_azimuth_set(swigCPtr, this, value);
  }

  public double getAzimuth() {
    return lineroadLibJNI.tagStakeResult_azimuth_get(swigCPtr, this);
  }

  public void setDeltaNorth(double value) {
    lineroadLibJNI.tagStakeResult_deltaNorth_set(swigCPtr, this, value);
  }

  public double getDeltaNorth() {
    return lineroadLibJNI.tagStakeResult_deltaNorth_get(swigCPtr, this);
  }

  public void setDeltaEast(double value) {
    lineroadLibJNI.tagStakeResult_deltaEast_set(swigCPtr, this, value);
  }

  public double getDeltaEast() {
    return lineroadLibJNI.tagStakeResult_deltaEast_get(swigCPtr, this);
  }

  public void setDeltaHeight(double value) {
    lineroadLibJNI.tagStakeResult_deltaHeight_set(swigCPtr, this, value);
  }

  public double getDeltaHeight() {
    return lineroadLibJNI.tagStakeResult_deltaHeight_get(swigCPtr, this);
  }

  public void setDesignHeight(double value) {
    lineroadLibJNI.tagStakeResult_designHeight_set(swigCPtr, this, value);
  }

  public double getDesignHeight() {
    return lineroadLibJNI.tagStakeResult_designHeight_get(swigCPtr, this);
  }

  public void setDeltaForward(double value) {
    lineroadLibJNI.tagStakeResult_deltaForward_set(swigCPtr, this, value);
  }

  public double getDeltaForward() {
    return lineroadLibJNI.tagStakeResult_deltaForward_get(swigCPtr, this);
  }

  public void setDeltaRight(double value) {
    lineroadLibJNI.tagStakeResult_deltaRight_set(swigCPtr, this, value);
  }

  public double getDeltaRight() {
    return lineroadLibJNI.tagStakeResult_deltaRight_get(swigCPtr, this);
  }

  public void setFootNorth(double value) {
    lineroadLibJNI.tagStakeResult_footNorth_set(swigCPtr, this, value);
  }

  public double getFootNorth() {
    return lineroadLibJNI.tagStakeResult_footNorth_get(swigCPtr, this);
  }

  public void setFootEast(double value) {
    lineroadLibJNI.tagStakeResult_footEast_set(swigCPtr, this, value);
  }

  public double getFootEast() {
    return lineroadLibJNI.tagStakeResult_footEast_get(swigCPtr, this);
  }

  public void setHasFootPoint(boolean value) {
    lineroadLibJNI.tagStakeResult_hasFootPoint_set(swigCPtr, this, value);
  }

  public boolean hasFootPoint() {
    return lineroadLibJNI.tagStakeResult_hasFootPoint_get(swigCPtr, this);
  }

  public void setOutOfRange(boolean value) {
    lineroadLibJNI.tagStakeResult_outOfRange_set(swigCPtr, this, value);
  }

  public boolean isOutOfRange() {
    return lineroadLibJNI.tagStakeResult_outOfRange_get(swigCPtr, this);
  }

  public void setOffsetDiff(double value) {
    lineroadLibJNI.tagStakeResult_offsetDiff_set(swigCPtr, this, value);
  }

  public double getOffsetDiff() {
    return lineroadLibJNI.tagStakeResult_offsetDiff_get(swigCPtr, this);
  }

  public void setRawOffset(double value) {
    lineroadLibJNI.tagStakeResult_rawOffset_set(swigCPtr, this, value);
  }

  public double getRawOffset() {
    return lineroadLibJNI.tagStakeResult_rawOffset_get(swigCPtr, this);
  }

  public void setLineAzimuth(double value) {
    lineroadLibJNI.tagStakeResult_lineAzimuth_set(swigCPtr, this, value);
  }

  public double getLineAzimuth() {
    return lineroadLibJNI.tagStakeResult_lineAzimuth_get(swigCPtr, this);
  }

  public void setHeight(double value) {
    lineroadLibJNI.tagStakeResult_height_set(swigCPtr, this, value);
  }

  public double getHeight() {
    return lineroadLibJNI.tagStakeResult_height_get(swigCPtr, this);
  }

  public void setCorrectedDeltaNorth(double value) {
    lineroadLibJNI.tagStakeResult_correctedDeltaNorth_set(swigCPtr, this, value);
  }

  public double getCorrectedDeltaNorth() {
    return lineroadLibJNI.tagStakeResult_correctedDeltaNorth_get(swigCPtr, this);
  }

  public void setCorrectedDeltaEast(double value) {
    lineroadLibJNI.tagStakeResult_correctedDeltaEast_set(swigCPtr, this, value);
  }

  public double getCorrectedDeltaEast() {
    return lineroadLibJNI.tagStakeResult_correctedDeltaEast_get(swigCPtr, this);
  }

  public void setCorrectedAzimuth(double value) {
    lineroadLibJNI.tagStakeResult_correctedAzimuth_set(swigCPtr, this, value);
  }

  public double getCorrectedAzimuth() {
    return lineroadLibJNI.tagStakeResult_correctedAzimuth_get(swigCPtr, this);
  }

  public void setAzimuthOffset(double value) {
    lineroadLibJNI.tagStakeResult_azimuthOffset_set(swigCPtr, this, value);
  }

  public double getAzimuthOffset() {
    return lineroadLibJNI.tagStakeResult_azimuthOffset_get(swigCPtr, this);
  }

  public void setAzimuthDiff(double value) {
    lineroadLibJNI.tagStakeResult_azimuthDiff_set(swigCPtr, this, value);
  }

  public double getAzimuthDiff() {
    return lineroadLibJNI.tagStakeResult_azimuthDiff_get(swigCPtr, this);
  }

  public void setCorrection(double value) {
    lineroadLibJNI.tagStakeResult_correction_set(swigCPtr, this, value);
  }

  public double getCorrection() {
    return lineroadLibJNI.tagStakeResult_correction_get(swigCPtr, this);
  }

  public void setEndNorth(double value) {
    lineroadLibJNI.tagStakeResult_endNorth_set(swigCPtr, this, value);
  }

  public double getEndNorth() {
    return lineroadLibJNI.tagStakeResult_endNorth_get(swigCPtr, this);
  }

  public void setEndEast(double value) {
    lineroadLibJNI.tagStakeResult_endEast_set(swigCPtr, this, value);
  }

  public double getEndEast() {
    return lineroadLibJNI.tagStakeResult_endEast_get(swigCPtr, this);
  }

  public void setEndpoint(boolean value) {
    lineroadLibJNI.tagStakeResult_endpoint_set(swigCPtr, this, value);
  }

  public boolean isEndpoint() {
    return lineroadLibJNI.tagStakeResult_endpoint_get(swigCPtr, this);
  }

  public void setExtendX(double value) {
    lineroadLibJNI.tagStakeResult_extendX_set(swigCPtr, this, value);
  }

  public double getExtendX() {
    return lineroadLibJNI.tagStakeResult_extendX_get(swigCPtr, this);
  }

  public void setExtendY(double value) {
    lineroadLibJNI.tagStakeResult_extendY_set(swigCPtr, this, value);
  }

  public double getExtendY() {
    return lineroadLibJNI.tagStakeResult_extendY_get(swigCPtr, this);
  }

  public void setExtended(boolean value) {
    lineroadLibJNI.tagStakeResult_extended_set(swigCPtr, this, value);
  }

  public boolean isExtended() {
    return lineroadLibJNI.tagStakeResult_extended_get(swigCPtr, this);
  }

  public void setStartDistance(double value) {
    lineroadLibJNI.tagStakeResult_startDistance_set(swigCPtr, this, value);
  }

  public double getStartDistance() {
    return lineroadLibJNI.tagStakeResult_startDistance_get(swigCPtr, this);
  }

  public void setEndDistance(double value) {
    lineroadLibJNI.tagStakeResult_endDistance_set(swigCPtr, this, value);
  }

  public double getEndDistance() {
    return lineroadLibJNI.tagStakeResult_endDistance_get(swigCPtr, this);
  }

  public void setRemainDistance(double value) {
    lineroadLibJNI.tagStakeResult_remainDistance_set(swigCPtr, this, value);
  }

  public double getRemainDistance() {
    return lineroadLibJNI.tagStakeResult_remainDistance_get(swigCPtr, this);
  }

  public void setMileageRemain(double value) {
    lineroadLibJNI.tagStakeResult_mileageRemain_set(swigCPtr, this, value);
  }

  public double getMileageRemain() {
    return lineroadLibJNI.tagStakeResult_mileageRemain_get(swigCPtr, this);
  }

  public void setAlongDistance(double value) {
    lineroadLibJNI.tagStakeResult_alongDistance_set(swigCPtr, this, value);
  }

  public double getAlongDistance() {
    return lineroadLibJNI.tagStakeResult_alongDistance_get(swigCPtr, this);
  }

  public void setSideDistance(double value) {
    lineroadLibJNI.tagStakeResult_sideDistance_set(swigCPtr, this, value);
  }

  public double getSideDistance() {
    return lineroadLibJNI.tagStakeResult_sideDistance_get(swigCPtr, this);
  }

  public void setFrontBackOffset(double value) {
    lineroadLibJNI.tagStakeResult_frontBackOffset_set(swigCPtr, this, value);
  }

  public double getFrontBackOffset() {
    return lineroadLibJNI.tagStakeResult_frontBackOffset_get(swigCPtr, this);
  }

  public void setLeftRightOffset(double value) {
    lineroadLibJNI.tagStakeResult_leftRightOffset_set(swigCPtr, this, value);
  }

  public double getLeftRightOffset() {
    return lineroadLibJNI.tagStakeResult_leftRightOffset_get(swigCPtr, this);
  }

  public void setPegDistance(double value) {
    lineroadLibJNI.tagStakeResult_pegDistance_set(swigCPtr, this, value);
  }

  public double getPegDistance() {
    return lineroadLibJNI.tagStakeResult_pegDistance_get(swigCPtr, this);
  }

  public void setPegHeight(double value) {
    lineroadLibJNI.tagStakeResult_pegHeight_set(swigCPtr, this, value);
  }

  public double getPegHeight() {
    return lineroadLibJNI.tagStakeResult_pegHeight_get(swigCPtr, this);
  }

  public void setCrossDistance(double value) {
    lineroadLibJNI.tagStakeResult_crossDistance_set(swigCPtr, this, value);
  }

  public double getCrossDistance() {
    return lineroadLibJNI.tagStakeResult_crossDistance_get(swigCPtr, this);
  }

  public void setCrossHeight(double value) {
    lineroadLibJNI.tagStakeResult_crossHeight_set(swigCPtr, this, value);
  }

  public double getCrossHeight() {
    return lineroadLibJNI.tagStakeResult_crossHeight_get(swigCPtr, this);
  }

  public void setRelativeX(double value) {
    lineroadLibJNI.tagStakeResult_relativeX_set(swigCPtr, this, value);
  }

  public double getRelativeX() {
    return lineroadLibJNI.tagStakeResult_relativeX_get(swigCPtr, this);
  }

  public void setRelativeY(double value) {
    lineroadLibJNI.tagStakeResult_relativeY_set(swigCPtr, this, value);
  }

  public double getRelativeY() {
    return lineroadLibJNI.tagStakeResult_relativeY_get(swigCPtr, this);
  }

  public void setRelativeAngle(double value) {
    lineroadLibJNI.tagStakeResult_relativeAngle_set(swigCPtr, this, value);
  }

  public double getRelativeAngle() {
    return lineroadLibJNI.tagStakeResult_relativeAngle_get(swigCPtr, this);
  }

  public void setScreenX(double value) {
    lineroadLibJNI.tagStakeResult_screenX_set(swigCPtr, this, value);
  }

  public double getScreenX() {
    return lineroadLibJNI.tagStakeResult_screenX_get(swigCPtr, this);
  }

  public void setScreenY(double value) {
    lineroadLibJNI.tagStakeResult_screenY_set(swigCPtr, this, value);
  }

  public double getScreenY() {
    return lineroadLibJNI.tagStakeResult_screenY_get(swigCPtr, this);
  }

  public void setShiftX(double value) {
    lineroadLibJNI.tagStakeResult_shiftX_set(swigCPtr, this, value);
  }

  public double getShiftX() {
    return lineroadLibJNI.tagStakeResult_shiftX_get(swigCPtr, this);
  }

  public void setShiftY(double value) {
    lineroadLibJNI.tagStakeResult_shiftY_set(swigCPtr, this, value);
  }

  public double getShiftY() {
    return lineroadLibJNI.tagStakeResult_shiftY_get(swigCPtr, this);
  }

  public void setOffsetX(double value) {
    lineroadLibJNI.tagStakeResult_offsetX_set(swigCPtr, this, value);
  }

  public double getOffsetX() {
    return lineroadLibJNI.tagStakeResult_offsetX_get(swigCPtr, this);
  }

  public void setOffsetY(double value) {
    lineroadLibJNI.tagStakeResult_offsetY_set(swigCPtr, this, value);
  }

  public double getOffsetY() {
    return lineroadLibJNI.tagStakeResult_offsetY_get(swigCPtr, this);
  }

  public void setSkewFlag(boolean value) {
    lineroadLibJNI.tagStakeResult_skewFlag_set(swigCPtr, this, value);
  }

  public boolean getSkewFlag() {
    return lineroadLibJNI.tagStakeResult_skewFlag_get(swigCPtr, this);
  }

  public void setLeft(boolean value) {
    lineroadLibJNI.tagStakeResult_left_set(swigCPtr, this, value);
  }

  public boolean isLeft() {
    return lineroadLibJNI.tagStakeResult_left_get(swigCPtr, this);
  }

  public void setRawDeltaN(double value) {
    lineroadLibJNI.tagStakeResult_rawDeltaN_set(swigCPtr, this, value);
  }

  public double getRawDeltaN() {
    return lineroadLibJNI.tagStakeResult_rawDeltaN_get(swigCPtr, this);
  }

  public void setCenterDeltaNorth(double value) {
    lineroadLibJNI.tagStakeResult_centerDeltaNorth_set(swigCPtr, this, value);
  }

  public double getCenterDeltaNorth() {
    return lineroadLibJNI.tagStakeResult_centerDeltaNorth_get(swigCPtr, this);
  }

  public void setCenterDeltaEast(double value) {
    lineroadLibJNI.tagStakeResult_centerDeltaEast_set(swigCPtr, this, value);
  }

  public double getCenterDeltaEast() {
    return lineroadLibJNI.tagStakeResult_centerDeltaEast_get(swigCPtr, this);
  }

  public void setDesignReversed(boolean value) {
    lineroadLibJNI.tagStakeResult_designReversed_set(swigCPtr, this, value);
  }

  public boolean isDesignReversed() {
    return lineroadLibJNI.tagStakeResult_designReversed_get(swigCPtr, this);
  }

  public void setDesignMileage(double value) {
    lineroadLibJNI.tagStakeResult_designMileage_set(swigCPtr, this, value);
  }

  public double getDesignMileage() {
    return lineroadLibJNI.tagStakeResult_designMileage_get(swigCPtr, this);
  }

  public void setRawDeltaE(double value) {
    lineroadLibJNI.tagStakeResult_rawDeltaE_set(swigCPtr, this, value);
  }

  public double getRawDeltaE() {
    return lineroadLibJNI.tagStakeResult_rawDeltaE_get(swigCPtr, this);
  }

  public void reset() {
    lineroadLibJNI.tagStakeResult_reset(swigCPtr, this);
  }

  public tagStakeResult() {
    this(lineroadLibJNI.new_tagStakeResult(), true);
  }

}
