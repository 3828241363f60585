package com.melvilor.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alpha.surpro.R;
import com.melvilor.base.PointType;
import com.melvilor.base.StorageUtils;
import com.melvilor.coordconvert.CCoordinateSystemManage;
import com.melvilor.coordconvert.CoordinateConvertTest;
import com.melvilor.coordconvert.tagCoordinateSystemParameter;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.setting.coordsystem.SystemType;
import com.melvilor.survey.record.PointRecord3;
import com.melvilor.testutil.Finger;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProjectScreensTest
{
	private static void setText(android.app.Activity screen, int id, String text)
	{
		((TextView) screen.findViewById(id)).setText(text);
	}

	@Test
	public void wizardWritesTheProjectBesideTheOpenOneWithTheChosenSystemAndDetailsRenameIt() throws Exception
	{
		ProjectManager manager = ProjectManager.getInstance();
		String root = manager.getProjectsPath();
		new File(root).mkdirs();
		Robolectric.buildActivity(ProjectManageActivity.class).setup();
		assertTrue(manager.createProject(root, "Old", "", "", "2026-01-02 03:04:05", SystemType.SYSTEM_TYPE_LOCAL, new tagCoordinateSystemParameter()));

		// the project screen's "new" opens the wizard; an empty name stays on page 0 and makes nothing
		ProjectCreateActivity wizard = Robolectric.buildActivity(ProjectCreateActivity.class).setup().get();
		setText(wizard, R.id.editText_ProjectName, "");
		wizard.findViewById(R.id.button_OK).performClick();
		assertFalse(wizard.isFinishing());
		assertEquals("Old", manager.getOpenProjectName());

		setText(wizard, R.id.editText_ProjectName, "Site9");
		setText(wizard, R.id.editText_Operator, "ann");
		wizard.findViewById(R.id.button_Next).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		setText(wizard, R.id.editText_SystemName, "SiteGrid");
		wizard.findViewById(R.id.button_OK).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(wizard.isFinishing());
		assertEquals(100, shadowOf(wizard).getResultCode());
		// the new project stands in the projects folder, not inside the project that was open
		assertTrue(new File(root, "Site9/config.job").exists());
		assertFalse(new File(root, "Old/Site9").exists());
		assertEquals("Site9", manager.getOpenProjectName());
		assertEquals("ann", manager.getOperator());
		assertTrue(new File(root, "Site9/surveydata.db").exists());
		CCoordinateSystemManage written = new CCoordinateSystemManage();
		written.loadFile(root + "/Site9/coordparam.sys");
		assertEquals("SiteGrid", written.getCoordinateSystemParameter().getName());

		// a second project of the same name is refused
		ProjectCreateActivity again = Robolectric.buildActivity(ProjectCreateActivity.class).setup().get();
		setText(again, R.id.editText_ProjectName, "Site9");
		again.findViewById(R.id.button_OK).performClick();
		assertFalse(again.isFinishing());

		// project details: a new name and operator rename the folder and are saved in config.job
		ProjectDetailsActivity details = Robolectric.buildActivity(ProjectDetailsActivity.class).setup().get();
		setText(details, R.id.editText_ProjectName, "Old");
		details.findViewById(R.id.button_OK).performClick();
		assertFalse(details.isFinishing());
		setText(details, R.id.editText_ProjectName, "Site10");
		setText(details, R.id.editText_Operator, "bob");
		details.findViewById(R.id.button_OK).performClick();
		for (int i = 0; i < 500 && !details.isFinishing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(details.isFinishing());
		assertEquals("Site10", manager.getOpenProjectName());
		assertFalse(new File(root, "Site9").exists());
		ProjectSettings saved = new ProjectSettings();
		saved.load(root + "/Site10/config.job");
		assertEquals("bob", saved.getOperator());
	}

	/** The project screen's import: the file picker answers with the chosen file; the screen closes once it is open. */
	private static ProjectManageActivity importThroughScreen(String path) throws Exception
	{
		ProjectManageActivity screen = Robolectric.buildActivity(ProjectManageActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(screen);
		screen.importItems();
		Intent picker = shadow.getNextStartedActivityForResult().intent;
		shadow.receiveResult(picker, 998, new Intent().putExtra("RootPath", path));
		for (int i = 0; i < 600 && !screen.isFinishing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		return screen;
	}

	@Test
	public void zippedAndJobProjectsImportThroughTheProjectScreen() throws Exception
	{
		ProjectManager manager = ProjectManager.getInstance();
		String root = manager.getProjectsPath();
		new File(root).mkdirs();
		Robolectric.buildActivity(ProjectManageActivity.class).setup();
		assertTrue(manager.createProject(root, "Shared", "ann", "", "2026-01-02 03:04:05", SystemType.SYSTEM_TYPE_LOCAL, new tagCoordinateSystemParameter()));
		PointRecord3 point = new PointRecord3(PointType.POINT_TYPE_INPUT);
		point.name = "Z1";
		point.plainRecord.neh.setNorth(3400020.5);
		assertTrue(ProjectDatabase.getInstance().insertPoint(point) > 0);
		// the share of a project zips its folder
		File zip = new File(root, "../Shared.zip");
		StorageUtils.zipFolder(root + "/Shared", zip.getPath());
		assertTrue(manager.createProject(root, "Other", "", "", "2026-01-02 03:04:05", SystemType.SYSTEM_TYPE_LOCAL, new tagCoordinateSystemParameter()));

		// the zip comes in beside the project of its name and is opened
		assertTrue(importThroughScreen(zip.getPath()).isFinishing());
		assertEquals("Shared_1", manager.getOpenProjectName());
		assertEquals("ann", manager.getOperator());
		ArrayList<PointRecord3> points = ProjectDatabase.getInstance().getAllNonDeletedPoints();
		assertEquals(1, points.size());
		assertEquals("Z1", points.get(0).name);

		// a project file (.job) opens that project
		assertTrue(importThroughScreen(root + "/Other/config.job").isFinishing());
		assertEquals("Other", manager.getOpenProjectName());

		// a zip without a project makes nothing and leaves the screen open
		File junk = new File(root, "../Junk.zip");
		File junkDir = new File(root, "../junk");
		junkDir.mkdirs();
		Files.write(new File(junkDir, "readme.txt").toPath(), "x".getBytes(StandardCharsets.UTF_8));
		StorageUtils.zipFolder(junkDir.getPath(), junk.getPath());
		assertFalse(importThroughScreen(junk.getPath()).isFinishing());
		assertFalse(new File(root, "Junk").exists());
		assertEquals("Other", manager.getOpenProjectName());
	}

	@Test
	public void aNewProjectKeepsTheCodesAddedInItsCodeLibrary() throws Exception
	{
		ProjectManager manager = ProjectManager.getInstance();
		new File(manager.getProjectsPath()).mkdirs();
		Robolectric.buildActivity(ProjectManageActivity.class).setup();
		ProjectCreateActivity wizard = Robolectric.buildActivity(ProjectCreateActivity.class).setup().get();
		setText(wizard, R.id.editText_ProjectName, "Codes1");
		wizard.findViewById(R.id.button_Next).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		wizard.findViewById(R.id.button_OK).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(wizard.isFinishing());

		// the menu's code library: add a code in the code editor, then OK
		EntityCodeLibraryActivity library = Robolectric.buildActivity(EntityCodeLibraryActivity.class).setup().get();
		assertEquals(View.VISIBLE, library.findViewById(R.id.button_Add).getVisibility());
		library.findViewById(R.id.button_Add).performClick();
		Intent add = shadowOf(library).getNextStartedActivityForResult().intent;
		CodeEditActivity editor = Robolectric.buildActivity(CodeEditActivity.class, add).setup().get();
		setText(editor, R.id.editText_Name, "Tree");
		setText(editor, R.id.editText_Code, "TR");
		editor.findViewById(R.id.button_OK).performClick();
		assertEquals(998, shadowOf(editor).getResultCode());
		shadowOf(library).receiveResult(add, 998, shadowOf(editor).getResultIntent());
		library.findViewById(R.id.button_OK).performClick();
		// saved: the screen closes without asking to save again
		assertTrue(library.isFinishing());
		assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

		// read back from its file when the project is opened again: the code is there
		assertTrue(manager.openProject(manager.getProjectsPath() + "/Codes1/config.job"));
		EntityCodeLibraryActivity again = Robolectric.buildActivity(EntityCodeLibraryActivity.class).setup().get();
		GridView grid = again.findViewById(R.id.gridView_DataList);
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("TR", ((ProjectNode) grid.getAdapter().getItem(0)).code);
		assertEquals("Tree", ((ProjectNode) grid.getAdapter().getItem(0)).name);
	}

	/** A new user's first screen at 720x1280: the name typed, Next and OK tapped with a finger; the project opens on the coordinate page's default system. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void wizardByFingerOpensTheProjectOnThePagesDefaultSystem()
	{
		new File(ProjectManager.getInstance().getProjectsPath()).mkdirs();
		ProjectCreateActivity wizard = Robolectric.buildActivity(ProjectCreateActivity.class).setup().get();
		Finger.tap(wizard.getWindow().getDecorView(), wizard.findViewById(R.id.editText_ProjectName));
		setText(wizard, R.id.editText_ProjectName, "Finger1");
		Finger.tapText(wizard, "Next");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		((ViewPager) wizard.findViewById(R.id.viewPager_Fragment)).computeScroll();
		shadowOf(Looper.getMainLooper()).idle();
		// the page's default system shown whole (no fix): meridian 114, false easting 500000, k0 1, latitude of origin 0
		for (String shown : new String[] {"E114°00′00″", "500000.000m", "1.0000000000", "N0°00′00″"})
		{
			Finger.find(wizard.getWindow().getDecorView(), shown);
		}
		Finger.tapText(wizard, "OK");
		assertTrue(wizard.isFinishing());
		assertEquals("Finger1", ProjectManager.getInstance().getOpenProjectName());
		// WGS84 TM as above, checked as GridToGroundCalculateActivityTest does (Snyder 8-9/8-10 at 30.5N 114.3E)
		tagNEhCoord neh = CoordSystemManager2.getInstance().blhToNeh(30.5, 114.3, 50);
		assertEquals(3375580.000, neh.getNorth(), 0.005);
		assertEquals(528799.743, neh.getEast(), 0.005);
	}

	/** A coordinate message from the correction stream while the wizard is open reaches its RTCM projection. */
	@Test
	public void rtcmProjectionReceivedWhileTheWizardIsOpenReachesItsPage()
	{
		new File(ProjectManager.getInstance().getProjectsPath()).mkdirs();
		ProjectCreateActivity wizard = Robolectric.buildActivity(ProjectCreateActivity.class).setup().get();
		ProjectCoordinateSystemFragment page = null;
		for (Fragment fragment : wizard.getSupportFragmentManager().getFragments())
		{
			if (fragment instanceof ProjectCoordinateSystemFragment)
			{
				page = (ProjectCoordinateSystemFragment) fragment;
			}
		}
		page.getRtcmCoordinateSystemParameter().setUseProjectRtcm(true);

		// 1025: transverse Mercator, origin 49N 2W, k 0.9996012717, FE 400000, FN -100000
		byte[] projection = new CoordinateConvertTest.FrameWriter().put(1025, 12).put(0, 8).put(1, 6)
				.put(Math.round(49 / 1.1e-8), 34).put(Math.round(-2 / 1.1e-8), 35).put(660127170L, 30)
				.put(400000000L, 36).put(-100000000L, 35).frame();
		CoordSystemManager2.getInstance().applyData(projection, projection.length);
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(page.getRtcmCoordinateSystemParameter().isProjectValid());
		assertEquals(-2, page.getRtcmCoordinateSystemParameter().getProjectParam().getCentralMeridian(), 1e-7);
	}
}
