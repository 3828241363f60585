package com.melvilor.lineroadlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CStakeLineManageTest {

  @Test
  public void linesByAzimuthAndLengthFromEitherEnd() {
    CStakeLineManage lines = new CStakeLineManage();
    double[] minN = new double[1], minE = new double[1], maxN = new double[1], maxE = new double[1];
    assertFalse(lines.getMapRange(minN, minE, maxN, maxE, false));
    // from (100,200) at 135 degrees for 50 m, and 40 m at 30 degrees ending at (0,0)
    tagPolylineItem fromStart = new tagPolylineItem();
    fromStart.setInputType(tagPolylineItem.InputType.TYPE_START_AZIMUTH_LENGTH);
    fromStart.setStartNorth(100);
    fromStart.setStartEast(200);
    fromStart.setAzimuth(135);
    fromStart.setLength(50);
    tagPolylineItem toEnd = new tagPolylineItem();
    toEnd.setInputType(tagPolylineItem.InputType.TYPE_END_AZIMUTH_LENGTH);
    toEnd.setAzimuth(30);
    toEnd.setLength(40);
    assertTrue(lines.add(fromStart));
    assertTrue(lines.add(toEnd));
    assertTrue(lines.getMapRange(minN, minE, maxN, maxE, false));
    assertEquals(-20 * Math.sqrt(3), minN[0], 1e-9);
    assertEquals(-20.0, minE[0], 1e-9);
    assertEquals(100.0, maxN[0], 1e-9);
    assertEquals(200 + 25 * Math.sqrt(2), maxE[0], 1e-9);
  }
}
