package app.cad.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.melvilor.lineroadlib.tagStakeNode;
import com.melvilor.lineroadlib.tagStakeResult;
import com.melvilor.survey.SurveyManager;
import com.melvilor.survey.WorkMode;
import com.melvilor.survey.stakeout.ElementStakeoutController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.draw.feature.PolylineEntity;

@RunWith(RobolectricTestRunner.class)
public class CadEntityStakeTest
{
	private static <T extends Point3D> T vertex(T point, double east, double north)
	{
		point.easting = east;
		point.northing = north;
		return point;
	}

	private static Point3D cadVertex(double north, double east)
	{
		Point3D point = new Point3D();
		point.easting = north;
		point.northing = east;
		return point;
	}

	@Test
	public void stakingACadLineOrPolylinePointsNorthClockwiseToTheFoot()
	{
		// A line running north along E=0; the surveyed point stands 5 m west of its middle, so the
		// foot lies due east (azimuth 90°), 5 m away, 5 m along the line. A CAD line keeps the north
		// in its field easting (drawing y) and the east in northing (drawing x).
		CadLine line = new CadLine();
		line.addElement(cadVertex(0, 0));
		line.addElement(cadVertex(10, 0));
		// Picked for object stakeout, as the CAD screen does.
		ElementStakeoutController.getInstance().setLineData(line);
		SurveyManager.getInstance().setWorkMode(WorkMode.WORK_MODE_STAKEOUT_OBJECT);
		tagStakeResult result = SurveyManager.getInstance().calculateStake(5, -5, 0);
		assertEquals(5.0, result.getMileage(), 1e-9);
		assertEquals(5.0, result.getDeltaEast(), 1e-9);
		assertEquals(5.0, result.getDistance(), 1e-9);
		assertEquals(90.0, result.getAzimuth(), 1e-9);

		// The same on a drawn polyline, and from the east side the foot lies due west.
		PolylineEntity polyline = new PolylineEntity();
		polyline.addElement(vertex(new IdPointElement(), 0, 0));
		polyline.addElement(vertex(new IdPointElement(), 0, 10));
		result = new tagStakeResult();
		assertTrue(polyline.locateStake(-5, 5, 0, result));
		assertEquals(5.0, result.getMileage(), 1e-9);
		assertEquals(90.0, result.getAzimuth(), 1e-9);
		assertTrue(polyline.locateStake(3, 4, 0, result));
		assertEquals(270.0, result.getAzimuth(), 1e-9);
		assertEquals(3.0, result.getDistance(), 1e-9);
	}

	@Test
	public void aDrawnPolylineGivesStationsPastItsEnd()
	{
		// An open line 10 m north: station 15 lies on its extension, 5 m past the end.
		PolylineEntity line = new PolylineEntity();
		line.addElement(vertex(new IdPointElement(), 0, 0));
		line.addElement(vertex(new IdPointElement(), 0, 10));
		tagStakeNode node = new tagStakeNode();
		assertTrue(line.fillStakeNode(15, 0, node));
		assertEquals(0.0, node.getEast(), 1e-9);
		assertEquals(15.0, node.getNorth(), 1e-9);
	}

	@Test
	public void stakingACircleFromOutsidePointsBackToItAndItsStationsRunFromTheStartStation()
	{
		// A circle of radius 10 about the origin; the surveyed point stands 15 m east of the centre,
		// so the foot lies 5 m due west (azimuth 270°).
		CadCircle circle = new CadCircle();
		circle.addElement(cadVertex(0, 0));
		LengthElement radius = new LengthElement();
		radius.length = 10;
		circle.addElement(radius);
		ElementStakeoutController.getInstance().setLineData(circle);
		SurveyManager.getInstance().setWorkMode(WorkMode.WORK_MODE_STAKEOUT_OBJECT);
		tagStakeResult result = SurveyManager.getInstance().calculateStake(0, 15, 0);
		assertEquals(5.0, result.getDistance(), 1e-9);
		assertEquals(270.0, result.getAzimuth(), 1e-9);

		// With start station 100 the circle runs from 100 to 100 + 20π; station 110 lies on it.
		circle.setStartStation(100);
		assertTrue(circle.fillStakeNode(110, 0, new tagStakeNode()));
	}

	@Test
	public void densifyingLinesAndProjectingOntoCurvesKeepPointsOnTheDrawnShape()
	{
		// A 25 m line north from the origin at chainage 1000, densified every 10 m: the new vertices
		// lie 10 m and 20 m along it, not extrapolated 990 m before its start.
		CadLine line = new CadLine();
		line.addElement(cadVertex(0, 0));
		line.addElement(cadVertex(25, 0));
		line.setStartStation(1000);
		BoundedEntity dense = line.buffer(10);
		assertEquals(4, dense.getElementCount());
		assertEquals(10.0, ((Point3D) dense.getElement(1)).easting, 1e-9);
		assertEquals(20.0, ((Point3D) dense.getElement(2)).easting, 1e-9);

		// A closed polyline of two half circles on a chord of 2 m is a full circle of radius 1.
		CadRoadPolyline ring = new CadRoadPolyline();
		ring.addElement(cadVertex(0, 0));
		ring.addElement(cadVertex(2, 0));
		ring.setBulge(0, 1.0);
		ring.setBulge(1, 1.0);
		assertTrue(ring.closePolygon());
		assertEquals(2 * Math.PI, ring.getTotalLength(), 1e-9);

		// A whole ellipse about the origin with semi-axes 10 and 5, its long axis along the field
		// northing; the point 20 m out along that axis projects onto its end, 10 m out.
		CadEllipse ellipse = new CadEllipse();
		ellipse.addElement(cadVertex(0, 0));
		ellipse.addElement(cadVertex(10, 0));
		LengthElement ratio = new LengthElement();
		ratio.length = 0.5;
		ellipse.addElement(ratio);
		AngleElement from = new AngleElement();
		from.angle = 0;
		ellipse.addElement(from);
		AngleElement to = new AngleElement();
		to.angle = 2 * Math.PI;
		ellipse.addElement(to);
		ellipse.onElementsChanged();
		Point3D foot = ellipse.projectPoint(cadVertex(0, -20));
		assertNotNull(foot);
		assertEquals(0.0, foot.easting, 1e-3);
		assertEquals(-10.0, foot.northing, 1e-3);
	}
}
