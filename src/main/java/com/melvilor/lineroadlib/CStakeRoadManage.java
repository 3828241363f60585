/*
 * Wraps a native road-staking object that is also a CRoadDesignManage. The constructor hands the
 * superclass an upcast pointer and keeps the derived pointer in its own swigCPtr. Callers set a
 * stake mode and a mileage bound, then run stakeCalculate against a north/east/height position.
 * release deletes the derived native object first and then lets the superclass run its own
 * teardown.
 */
package com.melvilor.lineroadlib;

public class CStakeRoadManage extends CRoadDesignManage {
  private long swigCPtr;

  protected CStakeRoadManage(long cPtr, boolean cMemoryOwn) {
    // The superclass gets the pointer converted to its base type, while this class keeps the
    // original for derived calls; both share the one inherited ownership flag.
    super(lineroadLibJNI.CStakeRoadManage_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  public boolean calculateMileageAndAngle(double dStart, double dDist, double dTheta, double dStep,
      double[] dMile, boolean[] bJunction, double[] dAngle) {
    // The arrays go straight to native code, so any values it writes show up in the caller's
    // arrays.
    return lineroadLibJNI.CStakeRoadManage_calculateMileageAndAngle(
        swigCPtr, this, dStart, dDist, dTheta, dStep, dMile, bJunction, dAngle);
  }

  public boolean getMileageBound(double[] dFromMile, double[] dToMile) {
    return lineroadLibJNI.CStakeRoadManage_getMileageBound(swigCPtr, this, dFromMile, dToMile);
  }

  public boolean getSkewBridgeNodeList(double dMile, boolean bLeft, double dWidth,
      double dSampleDistance, double dSnapRadius, VectorNodeNE roadNodeList) {
    return lineroadLibJNI.CStakeRoadManage_getSkewBridgeNodeList(swigCPtr, this, dMile, bLeft,
        dWidth, dSampleDistance, dSnapRadius, VectorNodeNE.getCPtr(roadNodeList), roadNodeList);
  }

  @Override
  protected void finalize() {
    // Runs the whole release chain, including super.release().
    release();
  }

  public RoadStakeType getStakeMode() {
    // fromValue throws IllegalArgumentException for any native value outside 1 to 8, the range
    // RoadStakeType defines.
    return RoadStakeType.fromValue(lineroadLibJNI.CStakeRoadManage_getStakeMode(swigCPtr, this));
  }

  public void setMileageBound(boolean bUseBound, double dFromMile, double dToMile) {
    lineroadLibJNI.CStakeRoadManage_setMileageBound(
        swigCPtr, this, bUseBound, dFromMile, dToMile);
  }

  public void setStakeMode(RoadStakeType stakeMode, double dStep, boolean bExtendStake, double dExtendDist,
      int nSmoothLevel, double dOvertake) {
    // A null stakeMode throws NullPointerException at getValue before any native call.
    lineroadLibJNI.CStakeRoadManage_setStakeMode(swigCPtr, this, stakeMode.getValue(), dStep, bExtendStake,
        dExtendDist, nSmoothLevel, dOvertake);
  }

  public ErrorType stakeCalculate(double dNorth, double dEast, double dHeight,
      tagStakeResult stakeResult) {
    return ErrorType.fromValue(lineroadLibJNI.CStakeRoadManage_stakeCalculate(swigCPtr, this, dNorth,
        dEast, dHeight, tagStakeResult.getCPtr(stakeResult), stakeResult));
  }

  @Override
  public synchronized void release() {
    // Once swigCPtr is zero a repeat call skips the native delete, but super.release() still runs
    // each time.
    if (swigCPtr != 0) {
      if (memOwn) {
        // The inherited memOwn is cleared before the native delete, so super.release() below
        // finds it false.
        memOwn = false;
        lineroadLibJNI.delete_CStakeRoadManage(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.release();
  }

  public CStakeRoadManage() {
    this(lineroadLibJNI.new_CStakeRoadManage(), true);
  }

}
