package com.melvilor.lineroadlib;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CStakeCurveManageTest {

  @Test
  public void arcByTwoPoints() {
    // Leaving (0,0) due north and turning right to (100,100): a quarter circle of radius 100.
    CStakeCurveManage curve = new CStakeCurveManage();
    assertEquals(0, curve.calcBy2Point(0, 0, 0, 0, 0, 0.0, 100, 100, 90.0, true));
    assertEquals(50 * Math.PI, curve.getTotalLength(), 1e-9);
    tagStakeNode node = new tagStakeNode();
    curve.getNodeFormMileage(25 * Math.PI, false, 0, 90, node);
    assertEquals(100 * Math.sin(Math.PI / 4), node.getNorth(), 1e-9);
    assertEquals(100 * (1 - Math.cos(Math.PI / 4)), node.getEast(), 1e-9);
    assertEquals(45.0, node.getAzimuth(), 1e-9);

    assertEquals(ErrorType.ERROR_TYPE_ANGLE_INVALID.ordinal(), curve.calcBy2Point(0, 0, 0, 0, 0, 0.0, 100, 100, 90.0, false));
    assertEquals(ErrorType.ERROR_TYPE_2PT_EQUAL.ordinal(), curve.calcBy2Point(0, 0, 0, 5, 5, 0.0, 5, 5, 90.0, true));
    assertEquals(ErrorType.ERROR_TYPE_3PT_ONLINE.ordinal(), curve.calcBy2Point(0, 0, 0, 0, 0, 0.0, 100, 0, 0.0, true));
  }

  @Test
  public void pointStakeout() {
    CStakePointManage points = new CStakePointManage();
    for (double[] p : new double[][] {{10, 10, 5}, {20, 0, 6}}) {
      tagStakeNode node = new tagStakeNode();
      node.setNorth(p[0]);
      node.setEast(p[1]);
      node.setHeight(p[2]);
      points.add(node);
    }
    assertEquals(1, points.getLatestIndex(18, 1));
    points.setStakeMask(1, true);
    assertEquals(0, points.getLatestIndex(18, 1));

    tagStakeResult result = new tagStakeResult();
    assertEquals(ErrorType.SUCCEED, points.stakeCalculate(0, 7, 6, 4.5, result));
    assertEquals(3.0, result.getDeltaNorth(), 1e-12);
    assertEquals(4.0, result.getDeltaEast(), 1e-12);
    assertEquals(5.0, result.getDistance(), 1e-12);
    assertEquals(0.5, result.getDeltaHeight(), 1e-12);
    assertEquals(ErrorType.ERROR_TYPE_OVERSTEP, points.stakeCalculate(2, 0, 0, 0, result));
  }
}
