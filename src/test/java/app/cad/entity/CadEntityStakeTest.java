package app.cad.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melvilor.lineroadlib.tagStakeResult;
import com.melvilor.survey.SurveyManager;
import com.melvilor.survey.WorkMode;
import com.melvilor.survey.stakeout.StakeoutController2;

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
		StakeoutController2.getInstance().setLineData(line);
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
	public void stakingACircleFromOutsidePointsBackToItAndItsStationsRunFromTheStartStation()
	{
		// A circle of radius 10 about the origin; the surveyed point stands 15 m east of the centre,
		// so the foot lies 5 m due west (azimuth 270°).
		CadCircle circle = new CadCircle();
		circle.addElement(cadVertex(0, 0));
		LengthElement radius = new LengthElement();
		radius.length = 10;
		circle.addElement(radius);
		StakeoutController2.getInstance().setLineData(circle);
		SurveyManager.getInstance().setWorkMode(WorkMode.WORK_MODE_STAKEOUT_OBJECT);
		tagStakeResult result = SurveyManager.getInstance().calculateStake(0, 15, 0);
		assertEquals(5.0, result.getDistance(), 1e-9);
		assertEquals(270.0, result.getAzimuth(), 1e-9);

		// With start station 100 the circle runs from 100 to 100 + 20π; station 110 lies on it.
		circle.setStartStation(100);
		assertTrue(circle.fillStakeNode(110, 0, new tagStakeNode()));
	}
}
