package com.melvilor.cad.three_dimensional;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alpha.surpro.R;
import com.melvilor.base.PointType;
import com.melvilor.coordconvert.tagCoordinateSystemParameter;
import com.melvilor.project.ProjectManageActivity;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.project.data.StakeoutPointManager;
import com.melvilor.setting.coordsystem.SystemType;
import com.melvilor.survey.record.PointRecord3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class CadView3DActivityTest
{
	private static void addPoint(String name, double north, double east, double height)
	{
		PointRecord3 point = new PointRecord3(PointType.POINT_TYPE_INPUT);
		point.name = name;
		point.plainRecord.neh.setNorth(north);
		point.plainRecord.neh.setEast(east);
		point.plainRecord.neh.setHeight(height);
		ProjectDatabase.getInstance().insertPoint(point);
	}

	@Test
	public void projectPointsAreFittedIntoTheViewAndTheSettingsComeBack() throws Exception
	{
		ProjectManager manager = ProjectManager.getInstance();
		String root = manager.getProjectsPath();
		new File(root).mkdirs();
		Robolectric.buildActivity(ProjectManageActivity.class).setup();
		assertTrue(manager.createProject(root, "View3D", "", "", "2026-01-02 03:04:05", SystemType.SYSTEM_TYPE_LOCAL, new tagCoordinateSystemParameter()));
		addPoint("A", 3400000, 500000, 10);
		addPoint("B", 3400100, 500050, 20);
		StakeoutPointManager.getInstance().reloadFromSurvey();

		CadView3DActivity activity = Robolectric.buildActivity(CadView3DActivity.class).setup().get();
		Field field = CadView3DActivity.class.getDeclaredField("pointCloud");
		field.setAccessible(true);
		PointCloudDrawer cloud = (PointCloudDrawer) field.get(activity);
		// 100 m north by 50 m east: the longer side spans 10 units around the centre, east across
		// (GL x), north up (GL y), heights 10..20 around 2.5.
		assertArrayEquals(new float[] { -2.5f, -5f, 2.25f, 2.5f, 5f, 2.75f }, cloud.getVertices(), 1e-4f);
		assertEquals("B", cloud.getPointLabel(1));

		// The settings page gets the current switches and its answer is kept.
		activity.findViewById(R.id.imageButton_Setting).performClick();
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(DisplayView3DSettingActivity.class.getName(), settings.getComponent().getClassName());
		assertTrue(settings.getBooleanExtra("DisplayGrid", false));
		Field info = CadView3DActivity.class.getDeclaredField("infoView");
		info.setAccessible(true);
		boolean shown = ((Custom3DInfoView) info.get(activity)).isShowName();
		activity.onActivityResult(1131, 998, new Intent().putExtra("DisplayName", !shown).putExtra("DisplayGrid", false));
		assertEquals(!shown, ((Custom3DInfoView) info.get(activity)).isShowName());
	}
}
