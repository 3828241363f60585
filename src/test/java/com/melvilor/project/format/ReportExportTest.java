package com.melvilor.project.format;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melvilor.base.PointType;
import com.melvilor.coordconvert.tagCoordinateSystemParameter;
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
		manager.createProject(root, "Reports", "ann", "", "2026-01-02 03:04:05", SystemType.SYSTEM_TYPE_LOCAL, new tagCoordinateSystemParameter());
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
		assertFalse(page, page.contains(">R1<"));

		// a blank file name writes no report
		assertFalse(formats.exportHtmlReport(new java.util.ArrayList<Long>(), "  "));
	}
}
