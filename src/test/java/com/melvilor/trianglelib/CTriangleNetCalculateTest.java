package com.melvilor.trianglelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

public class CTriangleNetCalculateTest {

  @Test
  public void cutAndFillOfSmallTin() {
    // 10 x 10 square at height 1 with a peak of 3 in the middle; a point outside the boundary is dropped.
    CTriangleNetCalculate net = new CTriangleNetCalculate();
    for (double[] p : new double[][] {{0, 0, 1}, {10, 0, 1}, {10, 10, 1}, {0, 10, 1}, {5, 5, 3}, {20, 20, 0}}) {
      net.addPoint(p[0], p[1], p[2]);
    }
    for (double[] p : new double[][] {{0, 0, 1}, {10, 0, 1}, {10, 10, 1}, {0, 10, 1}}) {
      net.addBoundaryPoint(p[0], p[1], p[2]);
    }
    assertTrue(net.calculate());
    assertEquals(4, net.getTriangleCount());
    double[] cut = new double[1];
    double[] fill = new double[1];
    // 100 * 1 + pyramid 100 * 2 / 3
    assertTrue(net.calculate(cut, fill));
    assertEquals(166.666667, cut[0], 1e-6);
    assertEquals(0.0, fill[0], 1e-12);
    net.setReferenceHeight(2);
    assertTrue(net.calculate(cut, fill));
    // Above 2 only the top of the pyramid: height 1 over a quarter of the base, 25 / 3; below,
    // that minus the net 166.67 - 200.
    assertEquals(25.0 / 3.0, cut[0], 1e-9);
    assertEquals(125.0 / 3.0, fill[0], 1e-9);

    // One triangle crossing the datum, heights 2, -1, -1 over area 50: 50*8/(3*3*3) each side.
    CTriangleNetCalculate one = new CTriangleNetCalculate();
    one.addPoint(0, 0, 2);
    one.addPoint(10, 0, -1);
    one.addPoint(0, 10, -1);
    assertTrue(one.calculate(cut, fill));
    assertEquals(400.0 / 27.0, cut[0], 1e-9);
    assertEquals(400.0 / 27.0, fill[0], 1e-9);

    // grid mode needs its cell sizes
    one.setCalculateMode(1);
    assertFalse(one.calculate(cut, fill));
    assertFalse(new CTriangleNetCalculate().calculate());
  }

  @Test
  public void surfaceHeightOnTinAndPlane() {
    CTriangleNetCalculate net = new CTriangleNetCalculate();
    net.addPoint(0, 0, 2);
    net.addPoint(10, 0, -1);
    net.addPoint(0, 10, -1);
    net.calculate();
    CStakeTriangleManage stake = new CStakeTriangleManage();
    stake.addTriangle(net.getTriangle(0));
    tagStakeTriangleResult result = new tagStakeTriangleResult();
    // plane z = 2 - 0.3x - 0.3y
    assertTrue(stake.calculateStake(1, 1, 0.5, result));
    assertEquals(1.4, result.getSurfaceHeight(), 1e-12);
    assertEquals(0.9, result.getHeightDifference(), 1e-12);
    assertEquals(0, result.getTriangleIndex());
    assertFalse(stake.calculateStake(9, 9, 0, result));

    stake.clearTriangles();
    tagDatumPalne datum = new tagDatumPalne();
    datum.setNorth(100);
    datum.setEast(100);
    datum.setHeight(10);
    datum.setAzimuth(90);
    datum.setSlope(0.02);
    datum.setCrossSlope(0.05);
    stake.setDatumPoint(datum);
    // 20 m along (east) and 10 m right (south): 10 + 0.4 + 0.5
    assertTrue(stake.calculateStake(90, 120, 10, result));
    assertEquals(10.9, result.getSurfaceHeight(), 1e-9);
  }

  @Test
  public void surfaceFiles() throws Exception {
    File dxf = File.createTempFile("tin", ".dxf");
    try (FileWriter w = new FileWriter(dxf)) {
      w.write("0\nSECTION\n2\nENTITIES\n0\n3DFACE\n8\n0\n10\n0\n20\n0\n30\n1\n11\n10\n21\n0\n31\n2\n12\n10\n22\n10\n32\n3\n13\n0\n23\n10\n33\n4\n0\nENDSEC\n0\nEOF\n");
    }
    CDxfTriangleRead read = new CDxfTriangleRead();
    assertTrue(read.readFile(dxf.getPath()));
    assertEquals(2, read.getCount());
    tagTriangleItem t = read.getItem(1);
    // DXF y is north
    assertEquals(10.0, t.getX3(), 0);
    assertEquals(0.0, t.getY3(), 0);
    assertEquals(4.0, t.getZ3(), 0);
    try (FileWriter w = new FileWriter(dxf)) {
      w.write("AC1027\u0000binary");
    }
    assertFalse(read.readFile(dxf.getPath()));
    assertEquals(0, read.getCount());

    File sjw = File.createTempFile("tin", ".sjw");
    try (FileWriter w = new FileWriter(sjw)) {
      w.write("surface\n0,0,1,10,0,2,0,10,3\n");
    }
    CStakeTriangleManage stake = new CStakeTriangleManage();
    assertTrue(stake.loadFile(sjw.getPath()));
    assertEquals(1, stake.getTriangleNumber());
    tagTriangleItem item = new tagTriangleItem();
    assertTrue(stake.getTriangleItem(0, item));
    assertEquals(2.0, item.getZ2(), 0);
    assertFalse(stake.getTriangleItem(1, item));
    dxf.delete();
    sjw.delete();
  }
}
