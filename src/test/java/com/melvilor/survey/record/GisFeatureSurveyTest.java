package com.melvilor.survey.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.widget.CustomEditTextLayout;
import com.melvilor.coordconvert.tagCoordinateSystemParameter;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.nmeaparse.FixType;
import com.melvilor.nmeaparse.tagDateTime;
import com.melvilor.nmeaparse.tagGnssLocationItem;
import com.melvilor.device.location.LiveLocationCache;
import com.melvilor.project.ProjectManageActivity;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.config.PointSurveyConfig;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.setting.coordsystem.SystemType;
import com.melvilor.software.CustomFunctionStore;
import com.melvilor.software.ProjectFile;
import com.melvilor.software.settings.PointRecordParams;
import com.melvilor.software.settings.RecordPointConfig;
import com.melvilor.survey.MainPointSurveyActivity;
import com.melvilor.survey.RecordState;
import com.melvilor.survey.SurveyManager;
import com.melvilor.survey.WorkMode;
import com.melvilor.gis.activity.DicEntityManageActivity;
import com.melvilor.gis.activity.GisEntityItemSaveInfoActivity;

import java.io.File;

import app.cad.entity.EntityType;
import app.cad.entity.IdPointElement;
import app.dict.io.CodeTable;
import app.dict.io.ElectricAttributeInfo;
import app.draw.feature.DrawFeature;
import app.draw.feature.GeometryLayer;
import app.draw.feature.PointFeature;
import app.draw.feature.PolygonEntity;
import app.draw.feature.PolylineEntity;
import app.gis.layer.GisLayerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GisFeatureSurveyTest
{
	private static int second = 0;

	/** The menu entry's screen in its mode, with the GIS record condition the receiver must meet. */
	public static MainPointSurveyActivity start(WorkMode mode)
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainPointSurveyActivity.class);
		intent.putExtra("SurveyWordModeId", mode.getCode());
		MainPointSurveyActivity main = Robolectric.buildActivity(MainPointSurveyActivity.class, intent).setup().get();
		assertEquals(mode, SurveyManager.getInstance().getWorkMode());

		PointRecordParams params = RecordPointConfig.getInstance().getCurrentCondition();
		params.fixType = FixType.FIX_TYPE_FIXED;
		params.horizontalTolerance = 0.03;
		params.verticalTolerance = 0.05;
		params.pdopLimit = 3;
		params.minSatellites = 0;
		params.heightCorrection = 0;
		params.diffAge = 0;
		params.recordInterval = 1;
		return main;
	}

	/** Fixed epochs at one place until the recorder has its point (the survey map's test takes them too). */
	public static tagNEhCoord recordPoint(double latitude, double longitude)
	{
		RecordBase.getInstance().resetRecord();
		for (int i = 0; i < 60 && RecordBase.getInstance().getRecordState() != RecordState.RECORD_STATE_NULL; i++)
		{
			tagGnssLocationItem item = new tagGnssLocationItem();
			item.setLatitude(latitude);
			item.setLongitude(longitude);
			item.setAltitude(10.0);
			item.setSolutionType(FixType.FIX_TYPE_FIXED);
			item.setHrms(0.01f);
			item.setVrms(0.02f);
			item.setPdop(1.5f);
			tagDateTime time = new tagDateTime();
			time.setMinute(++second / 60);
			time.setSecond(second % 60);
			item.setDateTime(time);
			LiveLocationCache.getInstance().updateFromLocation(item);
			RecordBase.getInstance().initRecord();
		}
		shadowOf(Looper.getMainLooper()).idle();
		tagNEhCoord measured = new tagNEhCoord();
		measured.copyFrom(LiveLocationCache.getInstance().getNeCoord());
		return measured;
	}

	private static int rows(String table)
	{
		if (!ProjectDatabase.getInstance().hasTable(table))
		{
			return 0;
		}
		try (Cursor cursor = ProjectDatabase.getInstance().getDatabase().rawQuery("select count(*) from [" + table + "]", null))
		{
			cursor.moveToFirst();
			return cursor.getInt(0);
		}
	}

	/** The record button takes taps through its drag handler: a release without a move. */
	private static void tapRecord(MainPointSurveyActivity main)
	{
		View button = main.findViewById(R.id.imageButton_Record);
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	private static void openProject(String name)
	{
		ProjectManager manager = ProjectManager.getInstance();
		new File(manager.getProjectsPath()).mkdirs();
		Robolectric.buildActivity(ProjectManageActivity.class).setup();
		assertTrue(manager.createProject(manager.getProjectsPath(), name, "", "", "2026-01-02 03:04:05", SystemType.SYSTEM_TYPE_LOCAL, new tagCoordinateSystemParameter()));
		// the project screen drops the last project's layers when it opens one
		GisLayerManager.getInstance().reset();
	}

	@Test
	public void recordButtonWantsALayerAndACustomFunctionBringsItsOwn()
	{
		openProject("GisCustom");
		// a GIS survey in a project without layers: the record button opens the dictionary instead
		MainPointSurveyActivity main = start(WorkMode.WORK_MODE_SURVEY_GIS);
		tapRecord(main);
		assertEquals(DicEntityManageActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
		assertEquals(RecordState.RECORD_STATE_NULL, RecordBase.getInstance().getRecordState());

		// a line survey brings its built-in polyline layer
		start(WorkMode.WORK_MODE_SURVEY_POLYLINE);
		assertEquals(EntityType.ENTITY_TYPE_POLYLINE, GisLayerManager.getInstance().getCurrentLayer().getEntityType());

		// the selected custom function's entities are the layers of its survey, kept in its own tables
		CustomFunctionStore store = CustomFunctionStore.getInstance();
		ProjectFile function = new ProjectFile();
		function.description = "GisFence";
		CodeTable post = new CodeTable();
		post.setName("Post");
		function.addEntity(post);
		assertTrue(store.addFunction(function));
		try
		{
			store.setSelectedIndex(store.getCount() - 1);
			main = start(WorkMode.WORK_MODE_CUSTOM_FUNCTION);
			assertEquals("Post", GisLayerManager.getInstance().getCurrentLayer().getName());
			tapRecord(main);
			assertNull(shadowOf(main).getNextStartedActivityForResult());
			recordPoint(30.0, 114.0002);
			assertEquals(1, rows("BackupTable_" + function.computeMd5Hex()));
			assertEquals(0, rows("GISCoordinateBackupTable"));
		}
		finally
		{
			store.removeFunction(store.getCount() - 1);
			store.setSelectedIndex(-1);
		}
	}

	/** The attribute form the screen opened to end a feature; its OK commits the feature to the layer. */
	public static DrawFeature finishFeature(MainPointSurveyActivity main, String name)
	{
		ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(GisEntityItemSaveInfoActivity.class.getName(), opened.intent.getComponent().getClassName());
		GisEntityItemSaveInfoActivity save = Robolectric.buildActivity(GisEntityItemSaveInfoActivity.class, opened.intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		((CustomEditTextLayout) save.findViewById(R.id.editText_Input)).setTextSafely(name);
		save.findViewById(R.id.button_OK).performClick();
		assertEquals(998, shadowOf(save).getResultCode());
		shadowOf(main).receiveResult(opened.intent, 998, null);
		GisLayerManager layers = GisLayerManager.getInstance();
		CodeTable layer = layers.getCurrentLayer();
		// read back from the project as the next start of the survey does
		layers.reset();
		layers.loadLayers();
		GeometryLayer stored = layers.findEntry(layers.getCurrentLayer());
		assertEquals(layer.getName(), layers.getCurrentLayer().getName());
		assertEquals(1, stored.getItemCount());
		DrawFeature feature = stored.getItem(0);
		assertEquals(name, layers.loadAttributeValues(layers.getCurrentLayer(), feature.getEntityId()).get(0).trim());
		assertEquals(name, feature.getFirstLabel().trim());
		return feature;
	}

	/** The function bar's Finish, shown once the feature has its vertices. */
	public static void finish(MainPointSurveyActivity main)
	{
		View finish = main.findViewById(R.id.button_function_finish);
		assertEquals(View.VISIBLE, main.findViewById(R.id.linearLayout_Function).getVisibility());
		assertEquals(View.VISIBLE, finish.getVisibility());
		finish.performClick();
	}

	@Test
	public void featuresAreSavedFromTheirAttributeFormWithTheMeasuredVertices()
	{
		openProject("GisFeature");
		MainPointSurveyActivity main = start(WorkMode.WORK_MODE_SURVEY_POLYLINE);
		tagNEhCoord[] measured = { recordPoint(30.0, 114.0), recordPoint(30.0001, 114.0), recordPoint(30.0001, 114.0001) };
		// the measured vertices go to the polyline layers' point table, not to the point library
		assertEquals(3, rows("GisPolylineBackupTable"));
		assertEquals(0, rows("GISCoordinateBackupTable"));
		assertTrue(ProjectDatabase.getInstance().getAllNonDeletedPoints().isEmpty());
		finish(main);
		DrawFeature line = finishFeature(main, "Fence");
		assertTrue(line instanceof PolylineEntity);
		assertEquals(3, line.getElementCount());
		// a feature's vertex keeps the north in its field easting, the east in northing (as the CAD entities)
		for (int i = 0; i < 3; i++)
		{
			assertEquals(measured[i].getNorth(), line.getElement(i).easting, 1e-6);
			assertEquals(measured[i].getEast(), line.getElement(i).northing, 1e-6);
		}
		double leg1 = Math.hypot(measured[1].getNorth() - measured[0].getNorth(), measured[1].getEast() - measured[0].getEast());
		double leg2 = Math.hypot(measured[2].getNorth() - measured[1].getNorth(), measured[2].getEast() - measured[1].getEast());
		assertTrue(leg1 > 1 && leg2 > 1);
		assertEquals(leg1 + leg2, line.getTotalLength(), 1e-6);

		// polygon: the ring closes back to the first vertex
		main = start(WorkMode.WORK_MODE_SURVEY_POLYGON);
		recordPoint(30.0, 114.0);
		recordPoint(30.0001, 114.0);
		recordPoint(30.0001, 114.0001);
		assertEquals(3, rows("GisPolygonBackupTable"));
		assertEquals(3, rows("GisPolylineBackupTable"));
		finish(main);
		DrawFeature area = finishFeature(main, "Field");
		assertTrue(area instanceof PolygonEntity);
		assertEquals(3, area.getElementCount());
		double closing = Math.hypot(measured[2].getNorth() - measured[0].getNorth(), measured[2].getEast() - measured[0].getEast());
		assertEquals(leg1 + leg2 + closing, area.getTotalLength(), 1e-6);
		double twice = (measured[1].getEast() - measured[0].getEast()) * (measured[2].getNorth() - measured[0].getNorth())
				- (measured[2].getEast() - measured[0].getEast()) * (measured[1].getNorth() - measured[0].getNorth());
		assertEquals(Math.abs(twice) / 2, area.getStartValue(), 1e-3);

		// GIS point survey into a point layer of the project's dictionary
		main = start(WorkMode.WORK_MODE_SURVEY_GIS);
		CodeTable wells = new CodeTable();
		wells.setName("Well");
		wells.setEntityType(EntityType.ENTITY_TYPE_POINT);
		ElectricAttributeInfo label = new ElectricAttributeInfo();
		label.setName("Name");
		wells.addAttribute(label);
		wells.setLabel1Index(0);
		assertTrue(GisLayerManager.getInstance().addEntity(wells));
		// set to keep survey points, the point goes to the point library as well
		PointSurveyConfig.getInstance().setGisSaveSurveyPoint(true);
		tagNEhCoord well;
		try
		{
			well = recordPoint(30.0002, 114.0);
		}
		finally
		{
			PointSurveyConfig.getInstance().setGisSaveSurveyPoint(false);
		}
		assertEquals(1, rows("GISCoordinateBackupTable"));
		assertEquals(1, ProjectDatabase.getInstance().getAllNonDeletedPoints().size());
		// a point feature is complete with its point: its attribute form opens at once
		DrawFeature point = finishFeature(main, "W7");
		assertTrue(point instanceof PointFeature);
		assertEquals(well.getNorth(), point.getElement(0).easting, 1e-6);
	}

	@Test
	public void theSurfaceAreaOfAnLShapedFieldLeavesOutItsNotch()
	{
		// a flat 2 m x 2 m square less its 1 m x 1 m corner: 3 m² on the plan and on the ground
		PolygonEntity field = new PolygonEntity();
		double[][] corners = {{0, 0}, {2, 0}, {2, 1}, {1, 1}, {1, 2}, {0, 2}};
		for (double[] corner : corners)
		{
			IdPointElement vertex = new IdPointElement();
			vertex.easting = corner[0];
			vertex.northing = corner[1];
			field.addElement(vertex);
		}
		assertEquals(3.0, field.getStartValue(), 1e-9);
		assertEquals(3.0, field.getEndValue(), 1e-9);
	}
}
