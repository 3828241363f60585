package com.melvilor.project.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.base.PointType;
import com.melvilor.base.widget.CustomEditTextCodeSpinner;
import com.melvilor.coordconvert.tagCoordinateSystemParameter;
import com.melvilor.project.ProjectManageActivity;
import com.melvilor.project.ProjectManager;
import com.melvilor.setting.coordsystem.SystemType;
import com.melvilor.survey.record.PointRecord3;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PointLibraryPointAddActivityTest
{
	@Test
	public void pointAddedOnTheMapToolIsStoredInTheProject() throws Exception
	{
		ProjectManager manager = ProjectManager.getInstance();
		String root = manager.getProjectsPath();
		new File(root).mkdirs();
		Robolectric.buildActivity(ProjectManageActivity.class).setup();
		assertTrue(manager.createProject(root, "Points", "", "", "2026-01-02 03:04:05", SystemType.SYSTEM_TYPE_LOCAL, new tagCoordinateSystemParameter()));

		// the map's add-point tool: suggested name, stored straight into the project
		PointLibraryPointAddActivity.editPoint = null;
		Intent add = new Intent(RuntimeEnvironment.getApplication(), PointLibraryPointAddActivity.class)
				.putExtra("PointName", "A1").putExtra("PointLibrary", false);
		PointLibraryPointAddActivity screen = Robolectric.buildActivity(PointLibraryPointAddActivity.class, add).setup().get();
		assertEquals("A1", ((TextView) screen.findViewById(R.id.editText_Name)).getText().toString());
		((CustomEditTextCodeSpinner) screen.findViewById(R.id.editText_Code)).setText("MH");
		((TextView) screen.findViewById(R.id.editText_North)).setText("3400020.5");
		((TextView) screen.findViewById(R.id.editText_East)).setText("500010.25");
		((TextView) screen.findViewById(R.id.editText_Elevation)).setText("12.75");
		screen.findViewById(R.id.button_OK).performClick();
		assertTrue(screen.isFinishing());
		assertEquals(998, shadowOf(screen).getResultCode());
		ArrayList<PointRecord3> points = ProjectDatabase.getInstance().getAllNonDeletedPoints();
		assertEquals(1, points.size());
		assertEquals("A1", points.get(0).name);
		assertEquals("MH", points.get(0).code);
		assertEquals(PointType.POINT_TYPE_INPUT, points.get(0).getPointType());
		assertEquals(3400020.5, points.get(0).getNehCoord().getNorth(), 1e-6);
		assertEquals(500010.25, points.get(0).getNehCoord().getEast(), 1e-6);
		assertEquals(12.75, points.get(0).getNehCoord().getHeight(), 1e-6);

		// a point without a name or without its east stays on the form
		PointLibraryPointAddActivity.editPoint = null;
		screen = Robolectric.buildActivity(PointLibraryPointAddActivity.class, add).setup().get();
		((TextView) screen.findViewById(R.id.editText_Name)).setText("");
		((TextView) screen.findViewById(R.id.editText_North)).setText("1.0");
		((TextView) screen.findViewById(R.id.editText_East)).setText("2.0");
		screen.findViewById(R.id.button_OK).performClick();
		assertFalse(screen.isFinishing());
		((TextView) screen.findViewById(R.id.editText_Name)).setText("A2");
		((TextView) screen.findViewById(R.id.editText_East)).setText("");
		screen.findViewById(R.id.button_OK).performClick();
		assertFalse(screen.isFinishing());
		assertEquals(1, ProjectDatabase.getInstance().getAllNonDeletedPoints().size());
	}
}
