package com.melvilor.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.melvilor.coordconvert.tagCoordinateSystemParameter;
import com.melvilor.setting.coordsystem.SystemType;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FileManageActivityTest
{
	@Test
	public void newSurveyDatabaseIsNumberedAndSwitchedAndTheOtherDeleted() throws Exception
	{
		ProjectManager manager = ProjectManager.getInstance();
		String root = manager.getProjectsPath();
		new File(root).mkdirs();
		Robolectric.buildActivity(ProjectManageActivity.class).setup();
		assertTrue(manager.createProject(root, "Files", "", "", "2026-01-02 03:04:05", SystemType.SYSTEM_TYPE_LOCAL, new tagCoordinateSystemParameter()));
		assertEquals("surveydata.db", manager.getFileDatabase());

		// the data-file screen: add, then the new file's caption from the create form
		FileManageActivity screen = Robolectric.buildActivity(FileManageActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(screen);
		screen.onAddItem();
		Intent form = shadow.getNextStartedActivityForResult().intent;
		assertEquals(ProjectFileCreateActivity.class.getName(), form.getComponent().getClassName());
		shadow.receiveResult(form, 998, new Intent().putExtra("FileName", "Day2").putExtra("FileRemark", "bob").putExtra("CreateTime", "2026-01-03"));
		for (int i = 0; i < 100; i++) {
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		assertEquals("surveydata1.db", manager.getFileDatabase());
		assertTrue(new File(manager.getProjectDataPath(), "backup1.bak").exists());
		ArrayList<ProjectInfo> files = manager.listSurveyDatabases();
		assertEquals(2, files.size());
		assertEquals("surveydata.db", files.get(0).path);
		assertEquals("surveydata1.db", files.get(1).path);
		assertEquals("Day2", files.get(1).caption);
		assertEquals("bob", files.get(1).owner);

		// the open file can't be deleted; after switching back the other one goes with its journal
		assertFalse(manager.deleteDatabase("surveydata1.db"));
		assertTrue(manager.switchDatabase("surveydata.db"));
		assertFalse(manager.switchDatabase("surveydata.db"));
		assertTrue(manager.deleteDatabase("surveydata1.db"));
		assertFalse(new File(manager.getProjectPath(), "surveydata1.db").exists());
		assertFalse(new File(manager.getProjectDataPath(), "backup1.bak").exists());
		assertEquals(1, manager.listSurveyDatabases().size());
	}
}
