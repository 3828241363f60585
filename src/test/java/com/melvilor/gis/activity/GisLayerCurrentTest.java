package com.melvilor.gis.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.melvilor.layer.BackgroundFileLayersTest;
import com.melvilor.survey.MainPointSurveyActivity;
import com.melvilor.survey.WorkMode;
import com.melvilor.survey.display.FunctionDispatcher;
import com.melvilor.survey.display.FunctionType;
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
		BackgroundFileLayersTest.openProject("GisTwoLayers");
		GisLayerManager layers = GisLayerManager.getInstance();
		layers.reset();
		MainPointSurveyActivity survey = GisFeatureSurveyTest.start(WorkMode.WORK_MODE_SURVEY_GIS);
		for (String name : new String[] { "Wells", "Posts" })
		{
			CodeTable layer = new CodeTable();
			layer.setName(name);
			layer.setEntityType(EntityType.ENTITY_TYPE_POINT);
			assertTrue(layers.addEntity(layer));
		}

		// the feature library from the survey, its second tab tapped, then closed
		FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_GIS_ENTITY_LIBRARY.getId());
		Intent opened = shadowOf(survey).getNextStartedActivityForResult().intent;
		GisEntityLibraryActivity library = Robolectric.buildActivity(GisEntityLibraryActivity.class, opened).setup().get();
		Finger.tapText(library, "Posts");
		library.finish();
		shadowOf(survey).receiveResult(opened, 0, null);

		// a point measured; its form's OK stores it, read back from the project
		GisFeatureSurveyTest.recordPoint(30.0, 114.0);
		Intent form = shadowOf(survey).getNextStartedActivityForResult().intent;
		GisEntityItemSaveInfoActivity save = Robolectric.buildActivity(GisEntityItemSaveInfoActivity.class, form).setup().get();
		Finger.tapText(save, "OK");
		layers.reset();
		layers.loadLayers();
		assertEquals("Posts", layers.getEntity(1).getName());
		assertEquals(1, layers.findEntry(layers.getEntity(1)).getItemCount());
		assertEquals(0, layers.findEntry(layers.getEntity(0)).getItemCount());
	}
}
