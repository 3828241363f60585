package com.melvilor.gis.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.melvilor.layer.BackgroundFileLayersTest;
import com.melvilor.survey.MainPointSurveyActivity;
import com.melvilor.survey.WorkMode;
import com.melvilor.survey.record.GisFeatureSurveyTest;
import com.melvilor.testutil.Finger;

import app.cad.entity.EntityType;
import app.dict.io.CodeTable;
import app.gis.layer.GisLayerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GisLayerCurrentTest
{
	@Test
	public void theLayerWhosePageIsShownTakesTheNextFeature()
	{
		MainPointSurveyActivity survey = start("GisTwoLayers", "Wells", EntityType.ENTITY_TYPE_POINT, "Posts");
		GisLayerManager layers = GisLayerManager.getInstance();
		showPage(survey, "Posts");

		// a point measured; its form's OK stores it, read back from the project
		GisFeatureSurveyTest.recordPoint(30.0, 114.0);
		save(survey);
		assertEquals("Posts", layers.getEntity(1).getName());
		assertEquals(1, layers.findEntry(layers.getEntity(1)).getItemCount());
		assertEquals(0, layers.findEntry(layers.getEntity(0)).getItemCount());
	}

	@Test
	public void aPageShownInTheMiddleOfALineLeavesTheLineInItsLayer()
	{
		MainPointSurveyActivity survey = start("GisLineThenPage", "Drains", EntityType.ENTITY_TYPE_POLYLINE, "Valves");
		GisLayerManager layers = GisLayerManager.getInstance();
		GisFeatureSurveyTest.recordPoint(30.0, 114.0);
		GisFeatureSurveyTest.recordPoint(30.0001, 114.0);
		showPage(survey, "Valves");
		GisFeatureSurveyTest.recordPoint(30.0001, 114.0001);
		Finger.tapText(survey, "End");
		save(survey);
		assertEquals(1, layers.findEntry(layers.getEntity(0)).getItemCount());
		assertEquals(3, layers.findEntry(layers.getEntity(0)).getItem(0).getElementCount());
		assertEquals(0, layers.findEntry(layers.getEntity(1)).getItemCount());
	}

	/** A GIS survey in a new project whose layers are {@code first} of {@code type}, then the point layer {@code points}. */
	private static MainPointSurveyActivity start(String project, String first, EntityType type, String points)
	{
		BackgroundFileLayersTest.openProject(project);
		GisLayerManager.getInstance().reset();
		MainPointSurveyActivity survey = GisFeatureSurveyTest.start(WorkMode.WORK_MODE_SURVEY_GIS);
		addLayer(first, type);
		addLayer(points, EntityType.ENTITY_TYPE_POINT);
		return survey;
	}

	private static void addLayer(String name, EntityType type)
	{
		CodeTable layer = new CodeTable();
		layer.setName(name);
		layer.setEntityType(type);
		assertTrue(GisLayerManager.getInstance().addEntity(layer));
	}

	/** The feature library opened from the survey screen's "Feature library", a tab tapped, then Back. */
	private static void showPage(MainPointSurveyActivity survey, String tab)
	{
		Finger.tapText(survey, "Feature library");
		Intent opened = shadowOf(survey).getNextStartedActivityForResult().intent;
		GisEntityLibraryActivity library = Robolectric.buildActivity(GisEntityLibraryActivity.class, opened).setup().get();
		Finger.tapText(library, tab);
		library.onBackPressed();
		shadowOf(survey).receiveResult(opened, 0, null);
	}

	/** The feature's attribute form, its OK by finger; the layers then read back from the project. */
	private static void save(MainPointSurveyActivity survey)
	{
		Intent form = shadowOf(survey).getNextStartedActivityForResult().intent;
		GisEntityItemSaveInfoActivity save = Robolectric.buildActivity(GisEntityItemSaveInfoActivity.class, form).setup().get();
		Finger.tapText(save, "OK");
		GisLayerManager layers = GisLayerManager.getInstance();
		layers.reset();
		layers.loadLayers();
	}
}
