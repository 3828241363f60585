package com.melvilor.gis.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.alpha.surpro.R;
import com.melvilor.layer.BackgroundFileLayersTest;
import com.melvilor.survey.MainPointSurveyActivity;
import com.melvilor.survey.WorkMode;
import com.melvilor.survey.display.FunctionDispatcher;
import com.melvilor.survey.display.FunctionType;
import com.melvilor.survey.record.GisFeatureSurveyTest;
import com.melvilor.testutil.Finger;

import app.dict.io.CodeTable;
import app.dict.io.CoordinateManager;
import app.dict.io.DictionaryFile;
import app.gis.layer.GisLayerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** GIS dictionaries: a selected dictionary row's Edit, reached by finger. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DictionaryRowButtonsTest
{
	@Test
	public void aFingerOnADictionaryRowsEditOpensThatDictionary() throws Exception
	{
		BackgroundFileLayersTest.openProject("DicRows");
		GisLayerManager.getInstance().reset();
		// a dictionary "Utilities" with one entity "Wells", received into the dictionary folder
		DictionaryFile dictionary = new DictionaryFile();
		dictionary.setDicName("Utilities");
		CodeTable wells = new CodeTable();
		wells.setName("Wells");
		dictionary.addEntity(wells);
		String file = CoordinateManager.getInstance().getRootPath() + "/Utilities.gdd";
		assertTrue(dictionary.saveGdd(file));
		assertTrue(CoordinateManager.getInstance().importFile(file));

		// the GIS survey's dictionary function, its Template button: the dictionary list
		MainPointSurveyActivity survey = GisFeatureSurveyTest.start(WorkMode.WORK_MODE_SURVEY_GIS);
		FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_GIS_DIC_LIBRARY.getId());
		DicEntityManageActivity layers = Robolectric.buildActivity(DicEntityManageActivity.class, shadowOf(survey).getNextStartedActivityForResult().intent).setup().visible().get();
		Finger.tapText(layers, "Template");
		DicManageActivity list = Robolectric.buildActivity(DicManageActivity.class, shadowOf(layers).getNextStartedActivityForResult().intent).setup().visible().get();

		// a finger on the dictionary's row, then on its Edit: the dictionary opens with its entity
		View window = list.getWindow().getDecorView();
		GridView grid = list.findViewById(R.id.gridView_DataList);
		Finger.tap(window, Finger.find(grid, "Utilities"));
		Finger.tap(window, Finger.find(grid, "Edit"));
		Intent edit = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals(DicEntityManageActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(0, edit.getIntExtra("DicLibraryIndex", -1));
		DicEntityManageActivity template = Robolectric.buildActivity(DicEntityManageActivity.class, edit).setup().visible().get();
		GridView entities = template.findViewById(R.id.gridView_DataList);
		assertEquals(1, entities.getAdapter().getCount());
		Finger.find(entities, "Wells");
	}
}
