package com.melvilor.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.layer.BackgroundFileLayersTest;
import com.melvilor.testutil.Finger;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Device parameters: a selected antenna row's Edit, reached by finger. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AntennaRowButtonsTest
{
	/** The list's Add, the antenna editor filled and OK'd, the antenna handed back. */
	private static void addAntenna(AntennaParamManageActivity list, String name, String north, String east, String height)
	{
		Finger.tapText(list, "Add");
		Intent add = shadowOf(list).getNextStartedActivityForResult().intent;
		EditAntennaParamItemActivity edit = Robolectric.buildActivity(EditAntennaParamItemActivity.class, add).setup().get();
		((TextView) edit.findViewById(R.id.editText_Name)).setText(name);
		((TextView) edit.findViewById(R.id.editText_North)).setText(north);
		((TextView) edit.findViewById(R.id.editText_East)).setText(east);
		((TextView) edit.findViewById(R.id.editText_Height)).setText(height);
		edit.findViewById(R.id.button_OK).performClick();
		shadowOf(list).receiveResult(add, 998, shadowOf(edit).getResultIntent());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	@Test
	public void aFingerOnAnAntennaRowsEditOpensTheEditorWithThatAntenna()
	{
		BackgroundFileLayersTest.openProject("AntennaRows");
		// the survey screen's antenna height page, its antenna row: the antenna parameter list
		SettingRoverAntennaActivity height = Robolectric.buildActivity(SettingRoverAntennaActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SettingRoverAntennaActivity.class)).setup().visible().get();
		Finger.tap(height.getWindow().getDecorView(), height.findViewById(R.id.linearLayout_Antenna));
		AntennaParamManageActivity list = Robolectric.buildActivity(AntennaParamManageActivity.class,
				shadowOf(height).getNextStartedActivityForResult().intent).setup().visible().get();
		GridView grid = list.findViewById(R.id.gridView_DataList);
		int before = grid.getAdapter().getCount();
		addAntenna(list, "AntA", "0.1", "0.2", "0.065");
		addAntenna(list, "AntB", "0.3", "0.4", "0.086");
		assertEquals(before + 2, grid.getAdapter().getCount());

		// a finger on AntB's row, then on its Edit: the editor opens on AntB
		View window = list.getWindow().getDecorView();
		Finger.tap(window, Finger.find(grid, "AntB"));
		Finger.tap(window, Finger.find(grid, "Edit"));
		Intent edit = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals(EditAntennaParamItemActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(before + 1, edit.getIntExtra("Position", -1));
		EditAntennaParamItemActivity editor = Robolectric.buildActivity(EditAntennaParamItemActivity.class, edit).setup().get();
		assertEquals("AntB", ((TextView) editor.findViewById(R.id.editText_Name)).getText().toString());
		assertEquals("0.086", ((TextView) editor.findViewById(R.id.editText_Height)).getText().toString());
	}
}
