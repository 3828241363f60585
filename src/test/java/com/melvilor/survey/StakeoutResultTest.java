package com.melvilor.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melvilor.lineroadlib.MakeType;
import com.melvilor.lineroadlib.RoadStakeType;
import com.melvilor.lineroadlib.tagStakeNode;
import com.melvilor.lineroadlib.tagStakeResult;
import com.melvilor.lineroadlib.tagPolylineItem;
import com.melvilor.project.config.LineStakeoutConfig;
import com.melvilor.survey.stakeout.LineStakeout;
import com.melvilor.survey.stakeout.ElementStakeoutController;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.cad.entity.Point3D;
import app.cad.entity.PolylineElement;
import app.cad.entity.XLine;

@RunWith(RobolectricTestRunner.class)
public class StakeoutResultTest
{
	/** A vertex as the CAD entities keep it: the north in the field easting, the east in northing. */
	private static Point3D point(double north, double east, double elevation)
	{
		Point3D point = new Point3D();
		point.easting = north;
		point.northing = east;
		point.elevation = elevation;
		return point;
	}

	@Test
	public void deltasToAPickedLineAndItsOffsetLine()
	{
		// A line running north, picked for stakeout.
		PolylineElement line = new PolylineElement();
		line.addElement(point(5000, 1000, 10));
		line.addElement(point(5100, 1000, 20));
		ElementStakeoutController controller = ElementStakeoutController.getInstance();
		controller.setLineData(line);
		SurveyManager.getInstance().setWorkMode(WorkMode.WORK_MODE_STAKEOUT_OBJECT);

		// 3 m east of the line at chainage 30: the line is 3 m to the west.
		tagStakeResult result = SurveyManager.getInstance().calculateStake(5030, 1003, 12);
		assertEquals(30.0, result.getMileage(), 1e-9);
		assertEquals(0.0, result.getDeltaNorth(), 1e-9);
		assertEquals(-3.0, result.getDeltaEast(), 1e-9);
		assertEquals(1.0, result.getDeltaHeight(), 1e-9);
		// The way to go is due west, also in the grid (no rotation).
		assertEquals(270.0, result.getAzimuth(), 1e-9);
		assertEquals(270.0, result.getCorrectedAzimuth(), 1e-9);

		// Staking the line offset by 2 m to its left (offset mode 1; offsets count positive to the
		// right): standing on the offset point, 2 m west at chainage 30, leaves nothing to move.
		controller.setOffsetMode(1);
		controller.setOffsetValue(2.0);
		result = SurveyManager.getInstance().calculateStake(5030, 998, 13);
		assertEquals(0.0, result.getDeltaNorth(), 1e-9);
		assertEquals(0.0, result.getDeltaEast(), 1e-9);
		assertEquals(0.0, result.getDistance(), 1e-9);
		assertEquals(0.0, result.getDeltaHeight(), 1e-9);
	}

	@Test
	public void lineStakeoutDeltasToTheFootPointWithCrossSlope()
	{
		tagPolylineItem item = new tagPolylineItem();
		item.setName("L1");
		item.setStartNorth(0);
		item.setStartEast(0);
		item.setStartHeight(10);
		item.setEndNorth(100);
		item.setEndEast(0);
		item.setEndHeight(20);
		LineStakeout lines = LineStakeout.getInstance();
		lines.clear();
		lines.add(item);
		lines.onLineSelected(0);
		SurveyManager.getInstance().setWorkMode(WorkMode.WORK_MODE_STAKEOUT_LINE);

		// 3 m right of the line at chainage 40: the foot point is 3 m west, its height 14.
		tagStakeResult result = SurveyManager.getInstance().calculateStake(40, 3, 12);
		assertEquals(40.0, result.getMileage(), 1e-9);
		assertEquals(3.0, result.getOffset(), 1e-9);
		assertEquals(0.0, result.getDeltaNorth(), 1e-9);
		assertEquals(-3.0, result.getDeltaEast(), 1e-9);
		assertEquals(2.0, result.getDeltaHeight(), 1e-9);

		// A cross slope of 2 % raises the design 0.06 m at 3 m offset; past the end the end point is flagged.
		lines.setSlope(0.02);
		result = SurveyManager.getInstance().calculateStake(40, 3, 12);
		assertEquals(2.06, result.getDeltaHeight(), 1e-9);
		result = SurveyManager.getInstance().calculateStake(120, 0, 20);
		assertEquals(120.0, result.getMileage(), 1e-9);
		assertEquals(true, result.isEndpoint());
	}

	@Test
	public void stationsOnALineWithAStartStation()
	{
		// A closed 10 m square from station 100: station 150 is 10 m into the second lap, the
		// second corner.
		PolylineElement square = new PolylineElement();
		square.setStartStation(100);
		square.addElement(point(0, 0, 0));
		square.addElement(point(10, 0, 0));
		square.addElement(point(10, 10, 0));
		square.addElement(point(0, 10, 0));
		square.addElement(point(0, 0, 0));
		tagStakeNode node = new tagStakeNode();
		assertTrue(square.fillStakeNode(150, 0, node));
		assertEquals(10.0, node.getNorth(), 1e-9);
		assertEquals(0.0, node.getEast(), 1e-9);

		// A line running north: 2 m offset lies on the same side (east) before the start as on it.
		PolylineElement line = new PolylineElement();
		line.addElement(point(5000, 1000, 10));
		line.addElement(point(5100, 1000, 20));
		assertTrue(line.fillStakeNode(10, 2, node));
		assertEquals(1002.0, node.getEast(), 1e-9);
		assertTrue(line.fillStakeNode(-10, 2, node));
		assertEquals(4990.0, node.getNorth(), 1e-9);
		assertEquals(1002.0, node.getEast(), 1e-9);
	}

	@Test
	public void designHeightAndOffsetOfAConstructionLine()
	{
		// Base point N 5000 E 1000 H 10, direction north rising 10 m per 100 m: 30 m along, the
		// design height is 13.
		XLine xline = new XLine();
		xline.addElement(point(5000, 1000, 10));
		xline.addElement(point(100, 0, 10));
		tagStakeResult result = new tagStakeResult();
		assertTrue(xline.locateStake(5030, 1003, 12, result));
		assertEquals(30.0, result.getMileage(), 1e-9);
		assertEquals(13.0, result.getDesignHeight(), 1e-9);

		// Offset by 2 m, it stays parallel: both ends of the first 100 m are 2 m from it.
		XLine parallel = (XLine) xline.scale(2);
		assertTrue(parallel.locateStake(5000, 1000, 10, result));
		assertEquals(-2.0, result.getOffset(), 1e-9);
		assertTrue(parallel.locateStake(5100, 1000, 20, result));
		assertEquals(-2.0, result.getOffset(), 1e-9);
	}

	@Test
	public void mileageLeftToAChosenStation()
	{
		// A line running north from chainage 0, staked at chainage 50.
		PolylineElement line = new PolylineElement();
		line.addElement(point(5000, 1000, 10));
		line.addElement(point(5100, 1000, 20));
		ElementStakeoutController controller = ElementStakeoutController.getInstance();
		controller.setLineData(line);
		controller.setStakeType(RoadStakeType.ROAD_STAKE_TYPE_POINT);
		controller.setOffsetValue(0.0);
		controller.setLayoutMode(1);
		controller.applyInterval(50.0);
		SurveyManager.getInstance().setWorkMode(WorkMode.WORK_MODE_STAKEOUT_OBJECT);

		// Standing at chainage 30: 20 m still to go.
		tagStakeResult result = SurveyManager.getInstance().calculateStake(5030, 1000, 13);
		try
		{
			assertEquals(50.0, result.getMileage(), 1e-9);
			assertEquals(-20.0, result.getDeltaMileage(), 1e-9);
			assertEquals(20.0, result.getMileageRemain(), 1e-9);
		}
		finally
		{
			controller.setLayoutMode(0);
		}
	}

	@Test
	public void lineStakeoutNodesAlongTheSlopeRunToTheEnd()
	{
		// 30 m north and 40 m up: 50 m along the slope, a node every 10 m of it.
		tagPolylineItem item = new tagPolylineItem();
		item.setName("L2");
		item.setStartNorth(0);
		item.setStartEast(0);
		item.setStartHeight(10);
		item.setEndNorth(30);
		item.setEndEast(0);
		item.setEndHeight(50);
		LineStakeout lines = LineStakeout.getInstance();
		lines.clear();
		lines.add(item);
		LineStakeoutConfig.getInstance().setSlopeDistance(true);
		lines.onLineSelected(-1);
		lines.onLineSelected(0);
		lines.setNodeMode(true);
		lines.addNodesAtInterval(MakeType.MAKE_TYPE_INTEGRAL_SPACE, 10);
		LineStakeoutConfig.getInstance().setSlopeDistance(false);

		ArrayList<tagStakeNode> nodes = new ArrayList<tagStakeNode>();
		assertTrue(lines.getStakeNodes(nodes));
		lines.setNodeMode(false);
		lines.onLineSelected(-1);
		assertEquals(6, nodes.size());
		// 40 m along the slope is 24 m along the ground and 32 m up
		assertEquals(40.0, nodes.get(4).getMileage(), 1e-9);
		assertEquals(42.0, nodes.get(4).getHeight(), 1e-9);
		assertEquals(50.0, nodes.get(5).getMileage(), 1e-9);
	}
}
