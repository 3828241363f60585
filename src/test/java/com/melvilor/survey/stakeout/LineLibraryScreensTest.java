package com.melvilor.survey.stakeout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.coordconvert.tagCoordinateSystemParameter;
import com.melvilor.lineroadlib.MakeType;
import com.melvilor.lineroadlib.tagPolylineItem;
import com.melvilor.lineroadlib.tagStakeNode;
import com.melvilor.project.ProjectManageActivity;
import com.melvilor.project.ProjectManager;
import com.melvilor.setting.coordsystem.SystemType;
import com.melvilor.software.settings.SoftwareSettings;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LineLibraryScreensTest
{
	private static void input(EditLineItemActivity edit, int id, String text)
	{
		((TextView) edit.findViewById(id)).setText(text);
	}

	@Test
	public void twoPointLineSavedListedAndStakedByNodes() throws Exception
	{
		ProjectManager manager = ProjectManager.getInstance();
		new File(manager.getProjectsPath()).mkdirs();
		Robolectric.buildActivity(ProjectManageActivity.class).setup();
		assertTrue(manager.createProject(manager.getProjectsPath(), "Lines", "", "", "2026-01-02 03:04:05", SystemType.SYSTEM_TYPE_LOCAL, new tagCoordinateSystemParameter()));
		SoftwareSettings.getInstance().setStartPointEdit(true);
		SoftwareSettings.getInstance().setEndPointEdit(true);

		// the menu's line stakeout entry
		Intent menu = new Intent(RuntimeEnvironment.getApplication(), StakeoutLineLibraryActivity.class);
		menu.putExtra("LineLibraryType", LineLibraryType.LineLibraryType_Lines.getValue());
		StakeoutLineLibraryActivity library = Robolectric.buildActivity(StakeoutLineLibraryActivity.class, menu).setup().get();
		library.findViewById(R.id.button_Add).performClick();
		ShadowActivity.IntentForResult add = shadowOf(library).getNextStartedActivityForResult();
		assertEquals(EditLineItemActivity.class.getName(), add.intent.getComponent().getClassName());

		// two points A (0,0,10) and B on the same spot: refused
		EditLineItemActivity edit = Robolectric.buildActivity(EditLineItemActivity.class, add.intent).setup().get();
		input(edit, R.id.editText_StartName, "A");
		input(edit, R.id.editText_StartNorth, "0");
		input(edit, R.id.editText_StartEast, "0");
		input(edit, R.id.editText_StartElevation, "10");
		input(edit, R.id.editText_EndName, "B");
		input(edit, R.id.editText_EndNorth, "0");
		input(edit, R.id.editText_EndEast, "0");
		input(edit, R.id.editText_EndElevation, "10");
		edit.findViewById(R.id.button_OK).performClick();
		assertFalse(edit.isFinishing());

		// B 100 m due east and 5 m higher: saved as A_B
		input(edit, R.id.editText_EndEast, "100");
		input(edit, R.id.editText_EndElevation, "15");
		edit.findViewById(R.id.button_OK).performClick();
		assertTrue(edit.isFinishing());
		assertEquals(998, shadowOf(edit).getResultCode());
		library.onActivityResult(add.requestCode, 998, shadowOf(edit).getResultIntent());

		assertEquals(1, ((GridView) library.findViewById(R.id.gridView_DataList)).getAdapter().getCount());
		tagPolylineItem line = LineStakeout.getInstance().get(0);
		assertEquals("A_B", line.getName());
		assertEquals(100.0, line.getLength(), 1e-9);
		assertEquals(90.0, line.getAzimuth(), 1e-9);

		// chosen for node stakeout every 50 m: the middle node lies halfway between the ends
		Intent chosen = new Intent();
		chosen.putExtra("Position", 0);
		chosen.putExtra("StakePoint", true);
		chosen.putExtra("MakeType", MakeType.MAKE_TYPE_INTEGRAL_SPACE.getValue());
		chosen.putExtra("StakeInterval", 50.0);
		library.onActivityResult(R.id.button_OK, 998, chosen);
		ArrayList<tagStakeNode> nodes = new ArrayList<tagStakeNode>();
		assertTrue(LineStakeout.getInstance().getStakeNodes(nodes));
		assertEquals(3, nodes.size());
		assertEquals(50.0, nodes.get(1).getMileage(), 1e-9);
		assertEquals((nodes.get(0).getNorth() + nodes.get(2).getNorth()) / 2, nodes.get(1).getNorth(), 1e-9);
		assertEquals((nodes.get(0).getEast() + nodes.get(2).getEast()) / 2, nodes.get(1).getEast(), 1e-9);
		assertEquals(12.5, nodes.get(1).getHeight(), 1e-9);

		// kept in the project's line library file
		List<String> saved = Files.readAllLines(new File(manager.getProjectDataPath(), "LineLibrary.csv").toPath(), StandardCharsets.UTF_8);
		assertEquals(1, saved.size());
		tagPolylineItem reread = new tagPolylineItem();
		reread.parseString(saved.get(0));
		assertEquals("A_B", reread.getName());
		assertEquals(100.0, reread.getEndEast(), 1e-9);
	}

	@Test
	public void typedEndPointStaysWhenTheStartPointIsPicked()
	{
		SoftwareSettings.getInstance().setStartPointEdit(true);
		SoftwareSettings.getInstance().setEndPointEdit(true);
		EditLineItemActivity edit = Robolectric.buildActivity(EditLineItemActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), EditLineItemActivity.class)).setup().get();
		input(edit, R.id.editText_EndName, "B");
		input(edit, R.id.editText_EndEast, "100");

		// the start point comes back from the survey screen
		edit.onActivityResult(R.id.viewListLayoutStartPoint, 998, new Intent()
				.putExtra("PointNorth", 5.0).putExtra("PointEast", 0.0).putExtra("PointHeight", 10.0));
		assertEquals("B", ((TextView) edit.findViewById(R.id.editText_EndName)).getText().toString());
		assertEquals("100", ((TextView) edit.findViewById(R.id.editText_EndEast)).getText().toString());
	}
}
