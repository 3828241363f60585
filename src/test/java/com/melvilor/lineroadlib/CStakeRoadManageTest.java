package com.melvilor.lineroadlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class CStakeRoadManageTest {

  private static tagElementItem element(tagElementItem.ElementType type, double length, double r0, double r1) {
    tagElementItem e = new tagElementItem();
    e.setType(type);
    e.setLength(length);
    e.setStartRadius(r0);
    e.setEndRadius(r1);
    e.setDirectionR(true);
    return e;
  }

  /** Start (0,0) due north: line 100, spiral 50 to R 200, arc 100, spiral 50 back, all turning right. */
  private static CStakeRoadManage lineSpiralArcRoad() {
    CStakeRoadManage road = new CStakeRoadManage();
    road.setRoadDesignType(DesignType.DESIGN_TYPE_ELEMENT);
    tagElementItem start = new tagElementItem();
    start.setType(tagElementItem.ElementType.ELEMENT_TYPE_POINT);
    road.addElementItem(start);
    road.addElementItem(element(tagElementItem.ElementType.ELEMENT_TYPE_LINE, 100, 0, 0));
    road.addElementItem(element(tagElementItem.ElementType.ELEMENT_TYPE_EASE, 50, 0, 200));
    road.addElementItem(element(tagElementItem.ElementType.ELEMENT_TYPE_CIRCLE, 100, 200, 200));
    road.addElementItem(element(tagElementItem.ElementType.ELEMENT_TYPE_EASE, 50, 200, 0));
    assertEquals(ErrorType.SUCCEED, road.calculateElement());
    return road;
  }

  @Test
  public void stationOffsetToCoordinatesAndBack() {
    CStakeRoadManage road = lineSpiralArcRoad();
    assertEquals(300.0, road.getEndMileage(), 1e-9);

    // End of the spiral, A^2 = R*L = 10000: x = L - L^5/(40A^4) + L^9/(3456A^8) = 49.921931,
    // y = L^3/(6A^2) - L^7/(336A^6) = 2.081008, heading L/(2R) = 0.125 rad = 7.161972 degrees.
    tagStakeNode node = new tagStakeNode();
    assertTrue(road.getNodeFormMileage(150, false, 0, 90, node));
    assertEquals(149.921931, node.getNorth(), 1e-5);
    assertEquals(2.081008, node.getEast(), 1e-5);
    assertEquals(7.161972, node.getAzimuth(), 1e-5);

    // 5 m right of the line at 50: (50, 5); 5 m left of the arc and right of the last spiral and back.
    road.setStakeMode(RoadStakeType.ROAD_STAKE_TYPE_WAY, 0, false, 0, 0, 0);
    tagStakeResult result = new tagStakeResult();
    assertEquals(ErrorType.SUCCEED, road.stakeCalculate(50, 5, 0, result));
    assertEquals(50.0, result.getMileage(), 1e-9);
    assertEquals(5.0, result.getOffset(), 1e-9);
    for (double[] at : new double[][] {{125, 3}, {200, -5}, {280, 7.5}}) {
      road.getNodeFormMileage(at[0], false, at[1], 90, node);
      assertEquals(ErrorType.SUCCEED, road.stakeCalculate(node.getNorth(), node.getEast(), 0, result));
      assertEquals(at[0], result.getMileage(), 1e-6);
      assertEquals(at[1], result.getOffset(), 1e-6);
      assertEquals(at[0], result.getMileage() + result.getDeltaForward(), 1e-6);
      assertEquals(-at[1], result.getDeltaRight(), 1e-6);
    }

    // a transect at 50: from (40, 3) the target is (50, 3)
    road.setStakeMode(RoadStakeType.ROAD_STAKE_TYPE_TRANSECT, 50, false, 90, 0, 0);
    assertEquals(ErrorType.SUCCEED, road.stakeCalculate(40, 3, 0, result));
    assertEquals(10.0, result.getDeltaForward(), 1e-9);
    assertEquals(10.0, result.getDeltaNorth(), 1e-9);
    assertEquals(0.0, result.getDeltaEast(), 1e-9);
    // before the start of the road
    assertEquals(ErrorType.ERROR_TYPE_OVERSTEP, road.stakeCalculate(-10, 0, 0, result));
    assertTrue(result.getOffset() >= 1e9);
  }

  @Test
  public void intersectionMethodTangentPoints() {
    CStakeRoadManage road = new CStakeRoadManage();
    road.setRoadDesignType(DesignType.DESIGN_TYPE_INTERSECT);
    double[][] points = {{0, 0, 0}, {500, 0, 200}, {500, 500, 0}};
    for (double[] p : points) {
      tagIntersectItem item = new tagIntersectItem();
      item.setNorth(p[0]);
      item.setEast(p[1]);
      item.setRadius(p[2]);
      item.setSpiralIn(p[2] > 0 ? 40 : 0);
      item.setSpiralOut(p[2] > 0 ? 40 : 0);
      road.addIntersectItem(item);
    }
    assertEquals(ErrorType.SUCCEED, road.calculateElement());
    // T = q + (R + p) tan(45) with p = 0.333214, q = 19.993333: ZH at 500 - 220.326547,
    // HZ after R*pi/2 + L = 354.159265 more.
    assertEquals(ErrorType.SUCCEED, road.designCalculate(MakeType.MAKE_TYPE_KEY_NODE, 0, 0));
    tagStakeNode node = new tagStakeNode();
    double zh = Double.NaN, hz = Double.NaN;
    for (int i = 0; i < road.getRoadNodeCount(); i++) {
      road.getRoadNodeItem(i, node);
      if (node.getName().equals("ZH")) zh = node.getMileage();
      if (node.getName().equals("HZ")) hz = node.getMileage();
    }
    assertEquals(279.673453, zh, 1e-5);
    assertEquals(633.832718, hz, 1e-5);
    assertEquals(913.506171, road.getEndMileage(), 1e-5);

    // A vertex too close for its tangents
    tagIntersectItem near = new tagIntersectItem();
    road.getIntersectItem(1, near);
    near.setNorth(100);
    road.setIntersectItem(1, near);
    assertEquals(ErrorType.ERROR_TYPE_LENGTH_INVALID, road.calculateElement());
  }

  @Test
  public void verticalCurveElevation() {
    CStakeRoadManage road = lineSpiralArcRoad();
    road.setVtcSectionCalcMode(VtcSectionCalcMode.VTC_SECTION_CALC_MODE_PARABOLA);
    for (double[] p : new double[][] {{0, 100, 0}, {200, 104, 5000}, {400, 100, 0}}) {
      tagVtcSectionItem item = new tagVtcSectionItem();
      item.setMileage(p[0]);
      item.setHeight(p[1]);
      item.setRadius(p[2]);
      road.addVtcSectionItem(item);
    }
    // Grades +2% and -2%, L = R * 0.04 = 200, E = T^2/(2R) = 1; at 150 x = 50: 104 - 1 + 0.02*50 - 0.04*50^2/400.
    assertEquals(103.0, road.getVtcSectionDesignHeight(200, false), 1e-9);
    assertEquals(102.75, road.getVtcSectionDesignHeight(150, false), 1e-9);
    assertEquals(101.0, road.getVtcSectionDesignHeight(50, false), 1e-9);
    tagVtcSectionItem pvi = new tagVtcSectionItem();
    road.getVtcSectionItem(1, pvi);
    assertEquals(0.02, pvi.getSlopeIn(), 1e-12);
    assertEquals(-0.02, pvi.getSlopeOut(), 1e-12);
    assertEquals(100.0, pvi.getTangentLength(), 1e-9);

    // Cross fall -2% over 3.5 m on the right, super-elevated to +4% from 100 to 200 (linear).
    tagRoadSectionItem lane = new tagRoadSectionItem();
    lane.setWidth(3.5);
    lane.setSlope(-0.02);
    tagSuperHighItem s0 = new tagSuperHighItem();
    s0.setMileage(100);
    s0.setSlope(-0.02);
    s0.setMode(SurerMode.SURER_MODE_LINEAR);
    lane.addSuperHighItem(s0);
    tagSuperHighItem s1 = new tagSuperHighItem();
    s1.setMileage(200);
    s1.setSlope(0.04);
    s1.setMode(SurerMode.SURER_MODE_LINEAR);
    lane.addSuperHighItem(s1);
    road.addRoadSectionItem(true, lane);
    tagStakeNode node = new tagStakeNode();
    road.getNodeFormMileage(50, false, 3.5, 90, node);
    assertEquals(101.0 - 0.07, node.getHeight(), 1e-9);
    road.getNodeFormMileage(150, false, 3.5, 90, node);
    assertEquals(102.75 + 0.035, node.getHeight(), 1e-9);
    // the section was given for the right side (true) only
    road.getNodeFormMileage(50, false, -3.5, 90, node);
    assertEquals(101.0, node.getHeight(), 1e-9);
    assertEquals(3.5, road.getSectionWidth(true, -1, 50, false), 1e-12);
    assertEquals(0.0, road.getSectionWidth(false, -1, 50, false), 1e-12);
    // side line of that section's edge, and a line 2 m left of the centre line, along the start line
    VectorNodeNE line = new VectorNodeNE();
    assertTrue(road.getAssistRoadNodeList(new tagRect(), true, 0, 0.0, 10.0, line));
    assertEquals(0.0, line.get(0).getNorth(), 1e-9);
    assertEquals(3.5, line.get(0).getEast(), 1e-9);
    assertTrue(road.getAssistRoadNodeList(new tagRect(), false, -1, -2.0, 10.0, line));
    assertEquals(10.0, line.get(1).getNorth(), 1e-9);
    assertEquals(-2.0, line.get(1).getEast(), 1e-9);
    // staking the first right side line from the centre line
    tagStakeResult result = new tagStakeResult();
    road.setStakeMode(RoadStakeType.ROAD_STAKE_TYPE_ASSIST_ROAD, 0, false, 90, 1, 0);
    assertEquals(ErrorType.SUCCEED, road.stakeCalculate(50, 0, 100, result));
    assertEquals(3.5, result.getDeltaRight(), 1e-9);
    assertEquals(3.5, result.getDeltaEast(), 1e-9);
    assertEquals(1.0 - 0.07, result.getDeltaHeight(), 1e-9);
  }

  @Test
  public void designSectionStake() {
    CStakeRoadManage road = lineSpiralArcRoad();
    tagRoadSectionItem lane = new tagRoadSectionItem();
    lane.setWidth(3.5);
    lane.setSlope(-0.02);
    road.addRoadSectionItem(true, lane);
    tagSlopeItem slope = new tagSlopeItem();
    slope.setMode(SectionNodeType.TYPE_SLOPE);
    slope.setSlopeHeight(2);
    slope.setSlopeRatio(1.5);
    tagSlopeCrossSectionItem fill = new tagSlopeCrossSectionItem();
    fill.addSlope(slope);
    road.addSlopeCrossSectionItem(true, true, fill);

    // no profile: the centre takes the given height 101; edge (3.5, 100.93), slope foot (6.5, 98.93)
    tagCrossSectionItem section = road.getRoadCrossSectionItem(50, false, 101, 6);
    assertEquals(3.5, section.getRightOffset(), 1e-12);
    assertEquals(1, section.getRightSlopeCount());
    assertEquals(98.93, section.getRightSlopeNode(0).getHeight(), 1e-9);
    assertTrue(section.isEqual(50, false, 101, 6));

    tagSectionStakeResult result = new tagSectionStakeResult();
    section.stakeCalculate(2.0, 100.0, result);
    assertEquals(101 - 0.04 - 100.0, result.getDetalH(), 1e-9);
    // below the edge at offset 6: the slope reaches 99.93 at offset 5, 1 m back
    section.stakeCalculate(6.0, 99.93, result);
    assertEquals(-1.0, result.getDetalR(), 1e-9);
    assertEquals(100.93 - 2.5 * 2 / 3 - 99.93, result.getDetalFill(), 1e-9);
  }

  @Test
  public void brokenChainsAndRoadFile() throws Exception {
    CStakeRoadManage road = lineSpiralArcRoad();
    tagBrokenChainItem chain = new tagBrokenChainItem();
    chain.setBeforeMileage(80);
    chain.setAfterMileage(60);
    road.addBrokenChainItem(chain);
    assertTrue(road.isDoubleMileage(70));
    assertFalse(road.isDoubleMileage(90));
    assertEquals(280.0, road.getEndMileage(), 1e-9);
    // 70 comes twice: on the line at 70 m and, after the chain, at 90 m.
    tagStakeNode front = new tagStakeNode();
    tagStakeNode back = new tagStakeNode();
    road.getNodeFormMileage(70, false, 0, 90, front);
    road.getNodeFormMileage(70, true, 0, 90, back);
    assertEquals(70.0, front.getNorth(), 1e-9);
    assertEquals(90.0, back.getNorth(), 1e-9);
    tagStakeResult result = new tagStakeResult();
    road.stakeCalculate(90, 1, 0, result);
    assertEquals(70.0, result.getMileage(), 1e-9);
    assertTrue(result.isAfterMileage());
    road.stakeCalculate(95, 1, 0, result);
    assertEquals(75.0, result.getMileage(), 1e-9);
    road.stakeCalculate(99, 1, 0, result);
    assertEquals(79.0, result.getMileage(), 1e-9);
    assertTrue(result.isAfterMileage());
    road.stakeCalculate(101, 1, 0, result);
    assertFalse(result.isAfterMileage());

    tagBrokenChainItem gap = new tagBrokenChainItem();
    gap.setBeforeMileage(200);
    gap.setAfterMileage(230);
    road.addBrokenChainItem(gap);
    assertFalse(road.isVaildMileage(215));
    assertTrue(road.isVaildMileage(240));

    File file = File.createTempFile("road", ".rob");
    road.setRoadName("R1");
    assertTrue(road.saveFile(file.getPath()));
    CStakeRoadManage copy = new CStakeRoadManage();
    assertTrue(copy.loadFile(file.getPath()));
    assertEquals("R1", copy.getRoadName());
    assertEquals(2, copy.getBrokenChainCount());
    assertEquals(road.getEndMileage(), copy.getEndMileage(), 1e-9);
    file.delete();
    assertFalse(copy.loadFile(file.getPath()));
  }

  @Test
  public void bridgeCornersFollowTheCrossSlope() {
    // a bridge square to a road due north at (0,0), 5 m ahead and behind, 6 m left, 10 m right,
    // road level 100 with a cross slope of 2 % (kept as 0.02, shown as 2 %)
    tagRoadBridgeItem bridge = new tagRoadBridgeItem();
    bridge.setRoadElevation(100);
    bridge.setFrontWidth(5);
    bridge.setBackWidth(5);
    bridge.setLeftLength(6);
    bridge.setRightLength(10);
    bridge.setCrossAngle(90);
    bridge.setCrossSlope(0.02);
    tagNodeNE node = new tagNodeNE();
    assertTrue(bridge.getNode(2, node));
    assertEquals(5.0, node.getNorth(), 1e-9);
    assertEquals(10.0, node.getEast(), 1e-9);
    assertEquals(100.2, node.getHeight(), 1e-9);
    assertTrue(bridge.getNode(3, node));
    assertEquals(-5.0, node.getNorth(), 1e-9);
    assertEquals(-6.0, node.getEast(), 1e-9);
    assertEquals(100 - 0.12, node.getHeight(), 1e-9);
    assertFalse(bridge.getNode(6, node));
  }
}
