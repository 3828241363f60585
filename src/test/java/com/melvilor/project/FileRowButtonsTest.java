package com.melvilor.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.alpha.surpro.R;
import com.melvilor.layer.BackgroundFileLayersTest;
import com.melvilor.splash.MenuType;
import com.melvilor.testutil.Finger;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Project files: a selected file row's Delete, reached by finger. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FileRowButtonsTest
{
	@Test
	public void aFingerOnAFileRowsDeleteDeletesThatFile() throws Exception
	{
		BackgroundFileLayersTest.openProject("FileRows");
		ProjectManager manager = ProjectManager.getInstance();
		// the menu's project file entry; its Add makes a second file "Day2", opens it and closes the screen
		Intent menu = new Intent(RuntimeEnvironment.getApplication(), FileManageActivity.class).putExtra("Name", MenuType.MENU_TYPE_PROJECT_FILE.getTitle());
		FileManageActivity adding = Robolectric.buildActivity(FileManageActivity.class, menu).setup().visible().get();
		Finger.tapText(adding, "Add");
		Intent form = shadowOf(adding).getNextStartedActivityForResult().intent;
		shadowOf(adding).receiveResult(form, 998, new Intent().putExtra("FileName", "Day2").putExtra("FileRemark", "bob").putExtra("CreateTime", "2026-01-03"));
		BackgroundFileLayersTest.waitFor(adding::isFinishing);
		assertEquals("surveydata1.db", manager.getFileDatabase());
		FileManageActivity screen = Robolectric.buildActivity(FileManageActivity.class, menu).setup().visible().get();
		View window = screen.getWindow().getDecorView();
		File first = new File(manager.getProjectPath(), "surveydata.db");
		assertTrue(first.exists());

		// the other file's row: a finger selects it, its Delete asks, Yes deletes the file
		GridView grid = screen.findViewById(R.id.gridView_DataList);
		assertEquals(1, grid.getAdapter().getCount());
		Finger.tap(window, Finger.find(grid, "surveydata.db"));
		Finger.tap(window, Finger.find(grid, "Delete"));
		View confirm = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		Finger.tap(confirm, Finger.find(confirm, "Yes"));
		assertFalse(first.exists());
		assertEquals(1, manager.listSurveyDatabases().size());
		assertEquals(0, grid.getAdapter().getCount());
	}
}
