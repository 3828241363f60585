package com.melvilor.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.melvilor.base.PointType;
import com.melvilor.coordconvert.tagCoordinateSystemParameter;
import com.melvilor.project.backup.ProjectBackup;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.setting.coordsystem.SystemType;
import com.melvilor.survey.record.PointRecord3;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ProjectManageActivityTest
{
	@Test
	public void journalImportRebuildsTheProjectAndItsPoints() throws Exception
	{
		ProjectManager manager = ProjectManager.getInstance();
		String root = manager.getProjectsPath();
		new File(root).mkdirs();
		ProjectManageActivity screen = Robolectric.buildActivity(ProjectManageActivity.class).setup().get();
		// what the create wizard calls on OK
		assertTrue(manager.createProject(root, "JournalA", "ann", "site", "2026-01-02 03:04:05", SystemType.SYSTEM_TYPE_LOCAL, new tagCoordinateSystemParameter()));
		PointRecord3 point = new PointRecord3(PointType.POINT_TYPE_INPUT);
		point.name = "P7";
		point.code = "TREE";
		point.plainRecord.neh.setNorth(3400020.5);
		point.plainRecord.neh.setEast(500010.25);
		point.plainRecord.neh.setHeight(12.75);
		assertTrue(ProjectDatabase.getInstance().insertPoint(point) > 0);
		String journal = manager.getProjectDataPath() + "/backup.bak";
		assertEquals("JournalA", ProjectBackup.getInstance().readHeaderText(journal));

		// import the journal through the file picker: the header's name is taken, so it gets _1
		ShadowActivity shadow = shadowOf(screen);
		screen.importItems();
		Intent picker = shadow.getNextStartedActivityForResult().intent;
		shadow.receiveResult(picker, 998, new Intent().putExtra("RootPath", journal));
		// the screen closes once the restored project is open
		for (int i = 0; i < 300 && !screen.isFinishing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertTrue(screen.isFinishing());
		assertEquals("JournalA_1", manager.getProjectName2());
		assertEquals("ann", manager.getOperator());
		ArrayList<PointRecord3> points = ProjectDatabase.getInstance().getAllNonDeletedPoints();
		assertEquals(1, points.size());
		assertEquals("P7", points.get(0).name);
		assertEquals("TREE", points.get(0).code);
		assertEquals(500010.25, points.get(0).plainRecord.neh.getEast(), 1e-9);

		// a file without the journal header is refused and makes no project
		File other = new File(root, "plain.bak");
		try (FileOutputStream out = new FileOutputStream(other)) {
			out.write(new byte[200]);
		}
		assertEquals("", ProjectBackup.getInstance().readHeaderText(other.getPath()));
		assertFalse(ProjectBackup.getInstance().restoreBackup(other.getPath(), root, "JournalC"));
		assertFalse(new File(root, "JournalC").exists());
	}
}
