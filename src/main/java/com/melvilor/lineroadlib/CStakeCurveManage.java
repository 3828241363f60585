/*
 * Extends CStakeRoadManage with curve and line calculations that take coordinates, angles, radii
 * and offsets as separate doubles and return an int from lineroadLibJNI. It keeps its own handle
 * in cPtr2, while the superclass receives the handle converted by CStakeCurveManage_SWIGUpcast.
 * Its own methods therefore use cPtr2, and inherited ones use the superclass copy. release first
 * deletes cPtr2 when owned, then calls super.release().
 */
package com.melvilor.lineroadlib;

public class CStakeCurveManage extends CStakeRoadManage {
  /**
   * Handle exactly as given to the constructor, before the upcast conversion; release sets it to
   * 0.
   */
  private long cPtr2;

  protected CStakeCurveManage(long cPtr, boolean cMemoryOwn) {
    // The superclass gets the converted handle and the same ownership flag, which it stores in the
    // inherited memOwn that this class's release also reads.
    super(lineroadLibJNI.CStakeCurveManage_SWIGUpcast(cPtr), cMemoryOwn);
    cPtr2 = cPtr;
  }

  @Override
  protected void finalize() {
    release();
  }

  /**
   * Both points, their angles, the vertex and the clockwise flag are forwarded unchanged; the int
   * result is returned as is, with no Java-side interpretation.
   */
  public int calcBy2Point(int nIntersectionVertexCount, double fIntersectionVertexX, double fIntersectionVertexY, double fPt1X, double fPt1Y, double fPt1Angle, double fPt2X, double fPt2Y, double fPt2Angle, boolean bClockwise) {
    return lineroadLibJNI.CStakeCurveManage_calcBy2Point(cPtr2, this, nIntersectionVertexCount, fIntersectionVertexX, fIntersectionVertexY, fPt1X, fPt1Y, fPt1Angle, fPt2X, fPt2Y, fPt2Angle, bClockwise);
  }

  public int calcBy3Point(double fIntersectionVertexX, double fIntersectionVertexY, double fInCurveX, double fInCurveY, double fOutCurveX, double fOutCurveY, double fRadius, double fOffset) {
    return lineroadLibJNI.CStakeCurveManage_calcBy3Point(cPtr2, this, fIntersectionVertexX, fIntersectionVertexY, fInCurveX, fInCurveY, fOutCurveX, fOutCurveY, fRadius, fOffset);
  }

  public int calcByIntersectPt(int nIntersectType, double fIntersectionVertexX, double fIntersectionVertexY, double fLeftPtX, double fLeftPtY, double fRightPtX, double fRightPtY, double fRadius, boolean bWithTransitionCurve) {
    return lineroadLibJNI.CStakeCurveManage_calcByIntersectPt(cPtr2, this, nIntersectType, fIntersectionVertexX, fIntersectionVertexY, fLeftPtX, fLeftPtY, fRightPtX, fRightPtY, fRadius, bWithTransitionCurve);
  }

  public int calcLineBy2Points(double fPt1X, double fPt1Y, double fPt2X, double fPt2Y, double fOffsetStart, double fOffsetEnd) {
    return lineroadLibJNI.CStakeCurveManage_calcLineBy2Points(cPtr2, this, fPt1X, fPt1Y, fPt2X, fPt2Y, fOffsetStart, fOffsetEnd);
  }

  public int calcTransitionCurve(double fThisIntersectionVertexX, double fThisIntersectionVertexY, double fLastIntersectionVertexX, double fLastIntersectionVertexY, double fNextIntersectionVertexX, double fNextIntersectionVertexY, double fRadius, double fTransitionCurveL0, boolean bClockwise) {
    return lineroadLibJNI.CStakeCurveManage_calcTransitionCurve(cPtr2, this, fThisIntersectionVertexX, fThisIntersectionVertexY, fLastIntersectionVertexX, fLastIntersectionVertexY, fNextIntersectionVertexX, fNextIntersectionVertexY, fRadius, fTransitionCurveL0, bClockwise);
  }

  /**
   * memOwn, inherited from CStakeRoadManage, is cleared here before super.release() runs. cPtr2 is
   * zeroed, so a second call skips this block and only repeats super.release().
   */
  @Override
  public synchronized void release() {
    if (cPtr2 != 0) {
      if (memOwn) {
        memOwn = false;
        lineroadLibJNI.delete_CStakeCurveManage(cPtr2);
      }
      cPtr2 = 0;
    }
    super.release();
  }

  /**
   * Owns the handle from new_CStakeCurveManage, so release deletes it.
   */
  public CStakeCurveManage() {
    this(lineroadLibJNI.new_CStakeCurveManage(), true);
  }

}
