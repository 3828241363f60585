package com.melvilor.project.format;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;
import static com.melvilor.layer.BackgroundFileLayersTest.waitFor;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.base.PointType;
import com.melvilor.coordconvert.ProjectType;
import com.melvilor.coordconvert.tagCoordinateSystemParameter;
import com.melvilor.project.ProjectCreateActivity;
import com.melvilor.project.ProjectManageActivity;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.setting.coordsystem.SystemType;
import com.melvilor.survey.record.PointRecord3;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReportExportTest
{
	private static String allCells(File xls) throws Exception
	{
		StringBuilder text = new StringBuilder();
		Workbook book = Workbook.getWorkbook(xls);
		try {
			for (Sheet sheet : book.getSheets()) {
				for (int r = 0; r < sheet.getRows(); r++) {
					for (Cell cell : sheet.getRow(r)) {
						text.append(cell.getContents()).append('|');
					}
					text.append('\n');
				}
			}
		} finally {
			book.close();
		}
		return text.toString();
	}

	@Test
	public void surveyPointsGoIntoTheXlsAndHtmlReports() throws Exception
	{
		ProjectManager manager = ProjectManager.getInstance();
		String root = manager.getProjectsPath();
		new File(root).mkdirs();
		Robolectric.buildActivity(ProjectManageActivity.class).setup();
		// a transverse Mercator system at 114 E
		tagCoordinateSystemParameter system = new tagCoordinateSystemParameter();
		system.getProjectParameter().setProjectType(ProjectType.PRJ_TRANSVERSE_MERCATOR);
		system.getProjectParameter().setCentralMeridian(114);
		manager.createProject(root, "Reports", "ann", "", "2026-01-02 03:04:05", SystemType.SYSTEM_TYPE_LOCAL, system);
		double[][] coords = {{3400020.5, 500010.25, 12.75}, {3400000.125, 500030.5, -1.5}};
		for (int i = 0; i < coords.length; i++) {
			PointRecord3 point = new PointRecord3(PointType.POINT_TYPE_INPUT);
			point.name = "R" + (i + 1);
			point.code = "WALL";
			point.plainRecord.neh.setNorth(coords[i][0]);
			point.plainRecord.neh.setEast(coords[i][1]);
			point.plainRecord.neh.setHeight(coords[i][2]);
			point.plainRecord.blh.copyFrom(CoordSystemManager2.getInstance().nehToBlh(coords[i][0], coords[i][1], coords[i][2]));
			ProjectDatabase.getInstance().insertPoint(point);
		}
		// the export screen with nothing ticked: every point
		FormatFieldList formats = FormatFieldList.getInstance();
		formats.clearSelection();
		File dir = new File(manager.getProjectExportPath());
		dir.mkdirs();

		File brief = new File(dir, "brief.xls");
		assertTrue(formats.checkValue(FormatType.FormatType_REPORT_XLS_BRIEF.getCode(), brief.getPath()));
		String cells = allCells(brief);
		assertTrue(cells, cells.contains("R1|") && cells.contains("R2|"));
		assertTrue(cells, cells.contains("3400020.5") && cells.contains("500030.5"));
		File complete = new File(dir, "complete.xls");
		assertTrue(formats.checkValue(FormatType.FormatType_REPORT_XLS_COMPLETE.getCode(), complete.getPath()));
		cells = allCells(complete);
		assertTrue(cells, cells.contains("R2|") && cells.contains("3400000.125"));

		File html = new File(dir, "report.html");
		assertTrue(formats.checkValue(FormatType.FormatType_DOL_HTML.getCode(), html.getPath()));
		String page = new String(Files.readAllBytes(html.toPath()), StandardCharsets.UTF_8);
		// the project's details head the page; its survey part lists surveyed points only, not typed-in ones
		assertTrue(page, page.contains("<td class=\"td_left\">Reports</td>") && page.contains(">ann</td>"));
		assertTrue(page, page.trim().endsWith("</html>"));
		// the coordinate-system part names the central meridian of the system
		assertTrue(page, page.contains("E114\u00b000\u203200\u2033</td>"));
		assertFalse(page, page.contains(">R1<"));

		// a blank file name writes no report
		assertFalse(formats.exportHtmlReport(new java.util.ArrayList<Long>(), "  "));
	}

	@Test
	public void theWizardsProjectNamePrefixesTheExportAndHeadsTheXlsReport() throws Exception
	{
		ProjectManager manager = ProjectManager.getInstance();
		new File(manager.getProjectsPath()).mkdirs();
		Robolectric.buildActivity(ProjectManageActivity.class).setup();
		// the wizard makes "Osprey88"
		ProjectCreateActivity wizard = Robolectric.buildActivity(ProjectCreateActivity.class).setup().get();
		((TextView) wizard.findViewById(R.id.editText_ProjectName)).setText("Osprey88");
		wizard.findViewById(R.id.button_Next).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		wizard.findViewById(R.id.button_OK).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(wizard.isFinishing());

		// the export menu's screen with the brief XLS report chosen, the project-name prefix it
		// starts with and the name "rep": Osprey88rep.xls, whose "Project name" cell is Osprey88
		RuntimeEnvironment.getApplication().getSharedPreferences("Format_Config", Context.MODE_PRIVATE).edit()
				.putInt("ExportFormatKeyId" + FormatCategory.FORMAT_TYPE_SURVEY_DATA_EXPORT.getCode(), FormatType.FormatType_REPORT_XLS_BRIEF.getCode()).commit();
		Intent menu = new Intent(RuntimeEnvironment.getApplication(), DataFormatExportActivityV2.class)
				.putExtra("DataFormatType", FormatCategory.FORMAT_TYPE_SURVEY_DATA_EXPORT.getCode());
		DataFormatExportActivityV2 export = Robolectric.buildActivity(DataFormatExportActivityV2.class, menu).setup().get();
		((TextView) export.findViewById(R.id.editText_FileName)).setText("rep");
		File report = new File(((TextView) export.findViewById(R.id.editText_FilePath)).getText().toString(), "Osprey88rep.xls");
		export.findViewById(R.id.button_OK).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(() -> report.length() > 0 && export.findViewById(R.id.waittingLayout).getVisibility() != View.VISIBLE);
		assertTrue(report.getPath(), report.exists());
		Workbook book = Workbook.getWorkbook(report);
		try {
			Cell label = book.getSheet(0).findCell(RuntimeEnvironment.getApplication().getString(R.string.label_project_name));
			assertEquals("Osprey88", book.getSheet(0).getCell(label.getColumn() + 1, label.getRow()).getContents());
		} finally {
			book.close();
		}
	}
}
