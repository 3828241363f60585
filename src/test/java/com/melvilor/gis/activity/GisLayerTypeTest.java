package com.melvilor.gis.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CustomInputActivity;
import com.melvilor.gis.style.PolylineStyleView;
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

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** GIS layers: a new layer given Polyline on its editor is stored as a polyline layer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GisLayerTypeTest
{
	@Test
	public void aLayerGivenPolylineIsStoredAsAPolylineLayer() throws Exception
	{
		BackgroundFileLayersTest.openProject("GisLayerType");
		GisLayerManager.getInstance().reset();
		// the GIS survey's layer function: the project's layers, Add
		MainPointSurveyActivity survey = GisFeatureSurveyTest.start(WorkMode.WORK_MODE_SURVEY_GIS);
		FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_GIS_DIC_LIBRARY.getId());
		DicEntityManageActivity layers = Robolectric.buildActivity(DicEntityManageActivity.class, shadowOf(survey).getNextStartedActivityForResult().intent).setup().visible().get();
		Finger.tapText(layers, "Add");
		ShadowActivity.IntentForResult add = shadowOf(layers).getNextStartedActivityForResult();
		DicEntityEditActivity edit = Robolectric.buildActivity(DicEntityEditActivity.class, add.intent).setup().visible().windowFocusChanged(true).get();
		Finger.type(edit, edit.findViewById(R.id.editText_Name), "C ABC P I P E OK");

		// its Type reads Point; the list offers Point, Polyline, Polygon; a finger on Polyline
		View type = edit.findViewById(R.id.layoutSelect_Type);
		Finger.find(type, "Point");
		Finger.tap(edit.getWindow().getDecorView(), type);
		ShadowActivity.IntentForResult opened = shadowOf(edit).getNextStartedActivityForResult();
		CustomInputActivity list = Robolectric.buildActivity(CustomInputActivity.class, opened.intent).setup().windowFocusChanged(true).get();
		assertEquals(3, opened.intent.getStringArrayListExtra("valueList").size());
		Finger.tap(list.getWindow().getDecorView(), Finger.find(list.findViewById(R.id.list_items), "Polyline"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		shadowOf(edit).receiveResult(opened.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		Finger.find(type, "Polyline");

		// OK: the project's layer PIPE is a polyline layer drawn with a polyline style
		Finger.tapText(edit, "OK");
		assertTrue(edit.isFinishing());
		shadowOf(layers).receiveResult(add.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals(1, GisLayerManager.getInstance().getEntityCount());
		CodeTable pipe = GisLayerManager.getInstance().getEntity(0);
		assertEquals("PIPE", pipe.getName());
		assertEquals(EntityType.ENTITY_TYPE_POLYLINE, pipe.getEntityType());
		assertTrue(pipe.getStyle() instanceof PolylineStyleView);
	}
}
