package com.melvilor.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.alpha.surpro.R;

import com.melvilor.base.AppHelper;
import com.melvilor.base.IniFile;
import com.melvilor.base.PointType;
import com.melvilor.cloud.InputShareCodeActivity;
import com.melvilor.cloud.OpenProjectShareDataActivity;
import com.melvilor.cloud.ShareDataUploadActivity;
import com.melvilor.coordconvert.tagCoordinateSystemParameter;
import com.melvilor.project.backup.ProjectBackup;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.setting.coordsystem.SystemType;
import com.melvilor.splash.MenuType;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.record.PointRecord3;
import com.melvilor.testutil.Finger;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.CloudShareServer;
import standin.CodeServer;

@RunWith(RobolectricTestRunner.class)
public class ProjectManageActivityTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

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
		assertEquals("JournalA_1", manager.getOpenProjectName());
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

	/** Selects the project's row with a click and presses one of the row's buttons. */
	private static void pressRowButton(ProjectManageActivity screen, String name, int button)
	{
		GridView grid = screen.findViewById(R.id.gridView_DataList);
		int row = -1;
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (name.equals(((FileEntry) grid.getAdapter().getItem(i)).name)) {
				row = i;
			}
		}
		grid.getAdapter().getView(row, null, grid).findViewById(R.id.grid_item_layout).performClick();
		View selected = grid.getAdapter().getView(row, null, grid);
		assertEquals(View.VISIBLE, selected.findViewById(R.id.linearLayout_ItemButton).getVisibility());
		selected.findViewById(button).performClick();
	}

	@Test
	public void aListedProjectOpensAndIsDeletedFromItsRow() throws Exception
	{
		ProjectManager manager = ProjectManager.getInstance();
		String root = manager.getProjectsPath();
		new File(root).mkdirs();
		Robolectric.buildActivity(ProjectManageActivity.class).setup();
		assertTrue(manager.createProject(root, "RowA", "ann", "", "2026-01-02 03:04:05", SystemType.SYSTEM_TYPE_LOCAL, new tagCoordinateSystemParameter()));
		assertTrue(manager.createProject(root, "RowB", "bob", "", "2026-01-02 03:04:05", SystemType.SYSTEM_TYPE_LOCAL, new tagCoordinateSystemParameter()));

		// the row's open button opens the project and the screen closes
		ProjectManageActivity screen = Robolectric.buildActivity(ProjectManageActivity.class).setup().get();
		pressRowButton(screen, "RowA", R.id.button_Apply);
		for (int i = 0; i < 300 && !screen.isFinishing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertTrue(screen.isFinishing());
		assertEquals("RowA", manager.getOpenProjectName());
		assertEquals("ann", manager.getOperator());

		// the row's delete button, confirmed with its files, takes the other project off the list and the disk
		screen = Robolectric.buildActivity(ProjectManageActivity.class).setup().get();
		pressRowButton(screen, "RowB", R.id.button_Delete);
		((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.checkBox_DeleteFile)).setChecked(true);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
		assertFalse(new File(root, "RowB").exists());
		GridView grid = screen.findViewById(R.id.gridView_DataList);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			assertFalse("RowB".equals(((FileEntry) grid.getAdapter().getItem(i)).name));
		}
		assertTrue(new File(root, "RowA/config.job").exists());
	}

	@Test
	public void aProjectSharedFromItsRowGoesToTheCloudAndComesBackByItsCode() throws Exception
	{
		CodeServer code = new CodeServer(folder.newFolder("code"), null, null);
		code.start(0);
		CloudShareServer cloud = new CloudShareServer(folder.newFolder("cloud"));
		cloud.start(0);
		try {
			// the code server and, in the cloud share settings, the custom cloud server
			SystemConfig.getInstance().saveConfig();
			String ini = ProjectManager.getInstance().getConfigPath() + "/ConfigSystem.ini";
			IniFile config = new IniFile();
			config.load(ini);
			config.setString("[CodeServerHost]", "127.0.0.1");
			config.setInt("[CodeServerPort]", code.getPort());
			config.setInt("[CloudServerIndex]", -1);
			config.setString("[CloudServerAddress]", "127.0.0.1:" + cloud.getPort());
			config.save(ini);
			SystemConfig.getInstance().loadConfig();

			ProjectManager manager = ProjectManager.getInstance();
			String root = manager.getProjectsPath();
			new File(root).mkdirs();
			// the start's splash makes the cache folder downloads go to
			new File(manager.getCachePath()).mkdirs();
			Robolectric.buildActivity(ProjectManageActivity.class).setup();
			assertTrue(manager.createProject(root, "Shared3", "ann", "", "2026-01-02 03:04:05", SystemType.SYSTEM_TYPE_LOCAL, new tagCoordinateSystemParameter()));
			PointRecord3 point = new PointRecord3(PointType.POINT_TYPE_INPUT);
			point.name = "S7";
			point.plainRecord.neh.setNorth(3400020.5);
			assertTrue(ProjectDatabase.getInstance().insertPoint(point) > 0);
			// another project is open
			assertTrue(manager.createProject(root, "Other3", "", "", "2026-01-02 03:04:05", SystemType.SYSTEM_TYPE_LOCAL, new tagCoordinateSystemParameter()));

			// the project list: the project's row, its share button
			ProjectManageActivity projects = Robolectric.buildActivity(ProjectManageActivity.class).setup().get();
			pressRowButton(projects, "Shared3", R.id.button_Share);
			Intent[] upload = new Intent[1];
			waitFor(() -> (upload[0] = shadowOf(projects).getNextStartedActivity()) != null);
			assertEquals(ShareDataUploadActivity.class.getName(), upload[0].getComponent().getClassName());
			ShareDataUploadActivity sharing = Robolectric.buildActivity(ShareDataUploadActivity.class, upload[0]).setup().get();
			TextView codeView = sharing.findViewById(R.id.textView_ShareCode);
			waitFor(() -> codeView.getVisibility() == View.VISIBLE);
			String shown = codeView.getText().toString();
			String shareCode = shown.substring(shown.lastIndexOf(':') + 1).trim();
			// the zip is kept on the cloud server the settings name, not on the code server
			assertEquals(1, new File(folder.getRoot(), "cloud/share").listFiles().length);
			assertFalse(new File(folder.getRoot(), "code/share").exists());

			// the code typed on the receive screen offers the project
			Application app = RuntimeEnvironment.getApplication();
			AppHelper.currentActivity = Robolectric.buildActivity(InputShareCodeActivity.class, new Intent(app, InputShareCodeActivity.class).putExtra("ShareCode", shareCode)).setup().get();
			Intent[] offered = new Intent[1];
			waitFor(() -> {
				Intent next = shadowOf(app).getNextStartedActivity();
				if (next != null && OpenProjectShareDataActivity.class.getName().equals(next.getComponent().getClassName())) {
					offered[0] = next;
				}
				return offered[0] != null;
			});
			assertEquals(OpenProjectShareDataActivity.class.getName(), offered[0].getComponent().getClassName());
			OpenProjectShareDataActivity download = Robolectric.buildActivity(OpenProjectShareDataActivity.class, offered[0]).setup().get();
			((TextView) download.findViewById(R.id.editText_ProjectName)).setText("Shared3b");
			download.findViewById(R.id.button_Download).performClick();
			waitFor(download::isFinishing);
			assertTrue(download.isFinishing());
			// the downloaded project is unpacked beside the others, listed, and holds the shared point
			assertTrue(new File(root, "Shared3b/config.job").exists());
			boolean listed = false;
			for (FileEntry entry : manager.getProjectList()) {
				listed |= "Shared3b".equals(entry.name);
			}
			assertTrue(listed);
			assertTrue(manager.openProject(root + "/Shared3b/config.job"));
			ArrayList<PointRecord3> points = ProjectDatabase.getInstance().getAllNonDeletedPoints();
			assertEquals(1, points.size());
			assertEquals("S7", points.get(0).name);
		} finally {
			code.stop();
			cloud.stop();
		}
	}

	/** Two projects made as the wizard makes them (the second stays open); the project screen opened as the launcher's project entry opens it. */
	private static ProjectManageActivity openProjectsFromTheMenu(String listed, String open)
	{
		ProjectManager manager = ProjectManager.getInstance();
		new File(manager.getProjectsPath()).mkdirs();
		Robolectric.buildActivity(ProjectManageActivity.class).setup();
		assertTrue(manager.createProject(manager.getProjectsPath(), listed, "ann", "", "2026-01-02 03:04:05", SystemType.SYSTEM_TYPE_LOCAL, new tagCoordinateSystemParameter()));
		assertTrue(manager.createProject(manager.getProjectsPath(), open, "bob", "", "2026-01-02 03:04:05", SystemType.SYSTEM_TYPE_LOCAL, new tagCoordinateSystemParameter()));
		// the menu's project entry (MainMenuController.launchMenuItem; the static buildMenuIntent has no project entries)
		Intent menu = new Intent(RuntimeEnvironment.getApplication(), ProjectManageActivity.class).putExtra("Name", MenuType.MENU_TYPE_PROJECT_MANAGE.getTitle());
		return Robolectric.buildActivity(ProjectManageActivity.class, menu).setup().visible().get();
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void aFingerOnAProjectsNameSelectsItsRowAndItsOpenOpensIt() throws Exception
	{
		ProjectManageActivity screen = openProjectsFromTheMenu("TapA", "TapB");
		GridView grid = screen.findViewById(R.id.gridView_DataList);
		View row = Finger.find(grid, "TapA");
		Finger.tap(screen.getWindow().getDecorView(), row);
		while (row.getParent() != grid) {
			row = (View) row.getParent();
		}
		assertEquals(View.VISIBLE, row.findViewById(R.id.linearLayout_ItemButton).getVisibility());
		Finger.tap(screen.getWindow().getDecorView(), Finger.find(row, "Open"));
		waitFor(screen::isFinishing);
		assertTrue(screen.isFinishing());
		assertEquals("TapA", ProjectManager.getInstance().getOpenProjectName());
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void aFingerOnTheOpenProjectsNameOpensItsDetails()
	{
		ProjectManageActivity screen = openProjectsFromTheMenu("DetailsA", "DetailsB");
		Finger.tapText(screen, "DetailsB");
		assertEquals(ProjectDetailsActivity.class.getName(), shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException
	{
		for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}
}
