package com.melvilor.setting.correct;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.layer.BackgroundFileLayersTest;
import com.melvilor.coordconvert.tagControlPointItem;
import com.melvilor.splash.MenuType;
import com.melvilor.testutil.Finger;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Calibration / transform: a selected control-point row's Edit, reached by finger. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TransformRowButtonsTest
{
	/** The screen's Add; the point editor answers with a control point (global 30.5 N 114.3 E, local north/east). */
	private static void addPoint(TransformParameterActivity screen, String name, double north, double east)
	{
		Finger.tapText(screen, "Add");
		Intent add = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(EditTransformParameterPointActivity.class.getName(), add.getComponent().getClassName());
		tagControlPointItem item = new tagControlPointItem();
		item.setName(name);
		item.setGlobalLatitude(30.5);
		item.setGlobalLongitude(114.3);
		item.setGlobalHeight(20);
		item.setLocalNorth(north);
		item.setLocalEast(east);
		item.setLocalHeight(20);
		shadowOf(screen).receiveResult(add, 998, new Intent().putExtra("Position", -1).putExtra("ControlPointItem", item.toString()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	@Test
	public void aFingerOnAControlPointRowsEditOpensThePointEditorWithThatPoint()
	{
		BackgroundFileLayersTest.openProject("TransformRows");
		Intent menu = new Intent(RuntimeEnvironment.getApplication(), TransformParameterActivity.class).putExtra("Name", MenuType.MENU_TYPE_PROJECT_CALCULATE_CONVERT_PARAMETER.getTitle());
		TransformParameterActivity screen = Robolectric.buildActivity(TransformParameterActivity.class, menu).setup().visible().get();
		addPoint(screen, "K1", 3375580.0, 528799.0);
		addPoint(screen, "K2", 3375680.25, 528899.5);
		GridView grid = screen.findViewById(R.id.gridView_DataList);
		assertEquals(2, grid.getAdapter().getCount());

		// a finger on K2's row, then on its Edit: the point editor opens on K2
		View window = screen.getWindow().getDecorView();
		Finger.tap(window, Finger.find(grid, "K2"));
		Finger.tap(window, Finger.find(grid, "Edit"));
		Intent edit = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(EditTransformParameterPointActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(1, edit.getIntExtra("Position", -1));
		EditTransformParameterPointActivity editor = Robolectric.buildActivity(EditTransformParameterPointActivity.class, edit).setup().get();
		assertEquals("K2", ((TextView) editor.findViewById(R.id.editText_Name)).getText().toString());
		assertEquals("3375680.25", ((TextView) editor.findViewById(R.id.editText_LocalNorth)).getText().toString());
	}
}
