package app.cad.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagCoordinateSystemParameter;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.project.ProjectManageActivity;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.setting.coordsystem.SystemType;
import com.melvilor.survey.record.PointRecord3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

import app.cad.entity.CadLine;
import app.cad.entity.EntityType;
import app.cad.entity.LengthElement;
import app.cad.entity.Point3D;
import app.cad.entity.TextElement;

@RunWith(RobolectricTestRunner.class)
public class CadToolsTest
{
	@Test
	public void pointsAtEqualDistancesAlongALineAreSavedWithMatchingGeodeticCoordinates()
	{
		ProjectManager manager = ProjectManager.getInstance();
		String root = manager.getProjectsPath();
		new File(root).mkdirs();
		Robolectric.buildActivity(ProjectManageActivity.class).setup();
		assertTrue(manager.createProject(root, "Cad", "", "", "2026-01-02 03:04:05", SystemType.SYSTEM_TYPE_LOCAL, new tagCoordinateSystemParameter()));

		// A line running north along E 500000, as a DXF line reads into the CAD entities: the field
		// easting holds the north (drawing y), northing the east (drawing x).
		CadLine line = new CadLine();
		Point3D start = new Point3D();
		start.easting = 3400000;
		start.northing = 500000;
		Point3D end = new Point3D();
		end.easting = 3400010;
		end.northing = 500000;
		line.addElement(start);
		line.addElement(end);

		ToolManager tools = ToolManager.getInstance();
		tools.setToolType(EntityType.ENTITY_TYPE_TOOLS_DISTANCE_POINT);
		tools.setBaseEntity(line);
		LengthElement interval = new LengthElement();
		interval.length = 4;
		tools.addElement(interval);
		TextElement name = new TextElement();
		name.label = "D1";
		tools.addElement(name);
		assertTrue(tools.finishTool());

		// 4 m and 8 m along; the end itself is not a division point.
		ArrayList<PointRecord3> points = ProjectDatabase.getInstance().getAllNonDeletedPoints();
		assertEquals(2, points.size());
		for (int i = 0; i < 2; i++)
		{
			tagNEhCoord neh = points.get(i).getNehCoord();
			assertEquals(3400000 + 4 * (i + 1), neh.getNorth(), 1e-6);
			assertEquals(500000, neh.getEast(), 1e-6);
			// The stored latitude/longitude lead back to the same plane point.
			tagBLHCoord blh = points.get(i).getCoord();
			tagNEhCoord back = CoordSystemManager2.getInstance().blhToNeh(blh.getLatitude(), blh.getLongitude(), blh.getHeight());
			assertEquals(neh.getNorth(), back.getNorth(), 1e-3);
			assertEquals(neh.getEast(), back.getEast(), 1e-3);
		}

		// An offset point 4 m along and 2 m off the same line, on the side nearest the tapped point
		// (east of the line).
		tools.setToolType(EntityType.ENTITY_TYPE_TOOLS_DIST_OFFSET_POINT);
		tools.setBaseEntity(line);
		LengthElement along = new LengthElement();
		along.length = 4;
		tools.addElement(along);
		LengthElement across = new LengthElement();
		across.length = 2;
		tools.addElement(across);
		Point3D tap = new Point3D();
		tap.easting = 3400004;
		tap.northing = 500003;
		tools.addElement(tap);
		TextElement offsetName = new TextElement();
		offsetName.label = "F1";
		tools.addElement(offsetName);
		assertTrue(tools.finishTool());
		points = ProjectDatabase.getInstance().getAllNonDeletedPoints();
		assertEquals(3, points.size());
		PointRecord3 offset = points.get(2);
		assertEquals("F1", offset.name);
		assertEquals(3400004, offset.getNehCoord().getNorth(), 1e-6);
		assertEquals(500002, offset.getNehCoord().getEast(), 1e-6);
		tagBLHCoord blh = offset.getCoord();
		tagNEhCoord back = CoordSystemManager2.getInstance().blhToNeh(blh.getLatitude(), blh.getLongitude(), blh.getHeight());
		assertEquals(500002, back.getEast(), 1e-3);
	}
}
