package com.melvilor.project.format;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.alpha.surpro.R;
import com.melvilor.base.custom.FileItem;
import com.melvilor.cad.mxcad.MxCadFileSelectActivity;
import com.melvilor.coordconvert.tagControlPointItem;
import com.melvilor.coordconvert.tagCoordinateSystemParameter;
import com.melvilor.lineroadlib.tagPolylineItem;
import com.melvilor.project.ProjectManageActivity;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.project.data.StakeoutPointManager;
import com.melvilor.setting.coordsystem.SystemType;
import com.melvilor.setting.correct.ControlPointListEditor;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.record.PointRecord3;
import com.melvilor.survey.stakeout.LineStakeout;

import app.cad.entity.PointEntity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class DataFormatImportActivityV2Test
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static void openProject(String name)
	{
		ProjectManager manager = ProjectManager.getInstance();
		String root = manager.getProjectsPath();
		new File(root).mkdirs();
		Robolectric.buildActivity(ProjectManageActivity.class).setup();
		assertTrue(manager.createProject(root, name, "", "", "2026-01-02 03:04:05", SystemType.SYSTEM_TYPE_LOCAL, new tagCoordinateSystemParameter()));
	}

	/** The menu's import screen with the data type and format last chosen, fed the picked file. */
	private DataFormatImportActivityV2 importThroughScreen(FormatCategory type, FormatType format, String text) throws Exception
	{
		RuntimeEnvironment.getApplication().getSharedPreferences("Format_Config", Context.MODE_PRIVATE).edit()
				.putInt("DataFormatType", type.getCode())
				.putInt("ImportFormatKeyId" + type.getCode(), format.getCode()).commit();
		File file = folder.newFile();
		Files.write(file.toPath(), text.getBytes(SystemConfig.getInstance().getEffectiveTextEncoding()));
		DataFormatImportActivityV2 screen = Robolectric.buildActivity(DataFormatImportActivityV2.class).setup().get();
		ShadowActivity shadow = shadowOf(screen);
		screen.findViewById(R.id.button_OK).performClick();
		Intent picker = shadow.getNextStartedActivityForResult().intent;
		assertEquals(format.getCode(), picker.getIntExtra("FormatKeyId", -1));
		shadow.receiveResult(picker, 998, new Intent().putExtra("RootPath", file.getPath()).putExtra("FormatKeyId", format.getCode()));
		for (int i = 0; i < 300 && !screen.isFinishing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		return screen;
	}

	@Test
	public void stakePointsImportIntoTheStakeList() throws Exception
	{
		openProject("ImportStake");
		DataFormatImportActivityV2 screen = importThroughScreen(FormatCategory.FORMAT_TYPE_STAKE_POINT_DATA, FormatType.FormatType_CASS,
				"S1,WALL,500010.25,3400020.5,12.75\r\nS2,,500030,3400000,-1.5\r\n");
		assertTrue(screen.isFinishing());
		ArrayList<String> names = new ArrayList<>();
		for (PointEntity point : StakeoutPointManager.getInstance().getStakePoints()) {
			names.add(point.name);
			if (point.name.equals("S1")) {
				assertEquals(3400020.5, point.x, 1e-6);
				assertEquals(500010.25, point.y, 1e-6);
				assertEquals(12.75, point.z, 1e-6);
			}
		}
		assertTrue(names.toString(), names.contains("S1") && names.contains("S2"));

		// a file with no point in it fails and the screen stays for another try
		DataFormatImportActivityV2 empty = importThroughScreen(FormatCategory.FORMAT_TYPE_STAKE_POINT_DATA, FormatType.FormatType_CASS, "\r\n");
		assertFalse(empty.isFinishing());
	}

	@Test
	public void controlPointsAndCoordinateLinesImportThroughTheScreen() throws Exception
	{
		openProject("ImportControl");
		// name, known N E H, measured N E H
		DataFormatImportActivityV2 screen = importThroughScreen(FormatCategory.FORMAT_TYPE_CONTROL_POINT_DATA, FormatType.FormatType_FIX_CSV3,
				"K1,3400020.5,500010.25,12.75,3400021.5,500011.25,13.75\r\nK2,3400120.5,500110.25,22.75,3400121.5,500111.25,23.75\r\n");
		assertTrue(screen.isFinishing());
		ControlPointListEditor stored = new ControlPointListEditor();
		assertTrue(stored.loadPoints());
		assertEquals(2, stored.getPointCount());
		tagControlPointItem second = new tagControlPointItem();
		assertTrue(stored.getPoint(1, second));
		assertEquals("K2", second.getName());
		assertEquals(3400120.5, second.getLocalNorth(), 1e-6);
		assertEquals(500110.25, second.getLocalEast(), 1e-6);

		// a coordinate file becomes lines joining its points in order, mileage adding up
		int before = LineStakeout.getInstance().size();
		screen = importThroughScreen(FormatCategory.FORMAT_TYPE_POINT_DATA, FormatType.FormatType_CASS,
				"A,,0,0,1\r\nB,,4,3,2\r\nC,,4,13,3\r\n");
		assertTrue(screen.isFinishing());
		assertEquals(before + 2, LineStakeout.getInstance().size());
		tagPolylineItem line = new tagPolylineItem();
		assertTrue(LineStakeout.getInstance().getItem(before + 1, line));
		assertEquals("B_C", line.getName());
		assertEquals(5, line.getMileage(), 1e-9);
		assertEquals(13, line.getEndNorth(), 1e-9);
	}

	@Test
	public void aDxfBrowsedToInTheProjectsFilesImportsItsPoints() throws Exception
	{
		openProject("ImportDxf");
		// the app's own DXF layout: the point on SIMB_COOR, its name and code as texts on Name and
		// Code at the same place; the drawing's x is the east (X 500005), its y the north (Y 3400005)
		String dxf = "0\nSECTION\n2\nENTITIES\n"
				+ "0\nPOINT\n8\nSIMB_COOR\n10\n500005.0\n20\n3400005.0\n30\n1.5\n"
				+ "0\nTEXT\n8\nName\n10\n500005.0\n20\n3400005.0\n30\n1.5\n40\n0.5\n1\nK7\n"
				+ "0\nTEXT\n8\nCode\n10\n500005.0\n20\n3400005.0\n30\n1.5\n40\n0.5\n1\nWALL\n"
				+ "0\nENDSEC\n0\nEOF\n";
		File files = new File(ProjectManager.getInstance().getProjectFilesPath());
		files.mkdirs();
		Files.write(new File(files, "Site.dxf").toPath(), dxf.getBytes(StandardCharsets.US_ASCII));

		// the import menu with the CAD format: its OK opens the CAD file picker
		RuntimeEnvironment.getApplication().getSharedPreferences("Format_Config", Context.MODE_PRIVATE).edit()
				.putInt("DataFormatType", FormatCategory.FORMAT_TYPE_SURVEY_DATA_IMPORT.getCode())
				.putInt("ImportFormatKeyId" + FormatCategory.FORMAT_TYPE_SURVEY_DATA_IMPORT.getCode(), FormatType.FormatType_CAD.getCode()).commit();
		DataFormatImportActivityV2 screen = Robolectric.buildActivity(DataFormatImportActivityV2.class).setup().get();
		screen.findViewById(R.id.button_OK).performClick();
		Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(MxCadFileSelectActivity.class.getName(), request.getComponent().getClassName());

		// browsed to: the project's jump row, its Files folder, the drawing; then OK
		MxCadFileSelectActivity picker = Robolectric.buildActivity(MxCadFileSelectActivity.class, request).setup().get();
		ListView list = picker.findViewById(R.id.listView_FilePath);
		tapRow(list, ProjectManager.getInstance().getProjectPath());
		tapRow(list, files.getPath());
		tapRow(list, new File(files, "Site.dxf").getPath());
		picker.findViewById(R.id.button_OK).performClick();
		for (int i = 0; i < 3000 && !picker.isFinishing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		assertEquals(998, shadowOf(picker).getResultCode());
		shadowOf(screen).receiveResult(request, 998, shadowOf(picker).getResultIntent());
		for (int i = 0; i < 3000 && !screen.isFinishing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		assertTrue(screen.isFinishing());
		ArrayList<PointRecord3> points = ProjectDatabase.getInstance().getAllNonDeletedPoints();
		assertEquals(1, points.size());
		assertEquals("K7", points.get(0).name);
		assertEquals("WALL", points.get(0).code);
		assertEquals(3400005.0, points.get(0).getNehCoord().getNorth(), 1e-6);
		assertEquals(500005.0, points.get(0).getNehCoord().getEast(), 1e-6);
		assertEquals(1.5, points.get(0).getNehCoord().getHeight(), 1e-6);
	}

	/** A tap on the picker's row for the path. */
	private static void tapRow(ListView list, String path)
	{
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (path.equals(((FileItem) list.getAdapter().getItem(i)).path)) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("not listed: " + path);
	}
}
