package com.melvilor.project.format;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melvilor.base.NumberParser;
import com.melvilor.base.PointType;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagCoordinateSystemParameter;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.coordconvert.tagVerticalBalancingParameter;
import com.melvilor.coordconvert.tagVerticalTransformParameter;
import com.melvilor.coordconvert.VerticalTransformType;
import com.melvilor.layer.BackgroundFileLayersTest;
import com.melvilor.nmeaparse.tagDateTime;
import com.melvilor.nmeaparse.tagGnssRefStationItem;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.survey.record.CoordSystemRecord;
import com.melvilor.survey.record.PointRecord3;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import jxl.Sheet;
import jxl.Workbook;
import lib.gis.tools.data.esri.shape.reader.ShapeFileReader;
import lib.gis.tools.data.esri.shape.reader.record.points.PointZRecord;

import org.junit.Test;
import org.w3c.dom.Element;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FormatFieldListTest
{
	@Test
	public void pointsExportedAsKmzGpxAndShapefileReadBack() throws Exception
	{
		BackgroundFileLayersTest.openProject("Export");
		ProjectManager manager = ProjectManager.getInstance();
		double[][] coords = {{3400020.5, 500010.25, 12.75}, {3400000.0, 500030.0, -1.5}};
		for (int i = 0; i < coords.length; i++) {
			PointRecord3 point = new PointRecord3(PointType.POINT_TYPE_INPUT);
			point.name = "K" + (i + 1);
			point.code = "WALL";
			point.plainRecord.neh.setNorth(coords[i][0]);
			point.plainRecord.neh.setEast(coords[i][1]);
			point.plainRecord.neh.setHeight(coords[i][2]);
			// as the add-point screen stores it: both coordinate forms
			point.plainRecord.blh.copyFrom(CoordSystemManager2.getInstance().nehToBlh(coords[i][0], coords[i][1], coords[i][2]));
			ProjectDatabase.getInstance().insertPoint(point);
		}
		// the export screen: nothing ticked means every point
		FormatFieldList formats = FormatFieldList.getInstance();
		formats.clearSelection();
		File dir = new File(manager.getProjectExportPath());
		dir.mkdirs();

		File kmz = new File(dir, "points.kmz");
		assertTrue(formats.checkValue(FormatType.FormatType_KMZ.getCode(), kmz.getPath()));
		assertTrue(PointFileFormat.getInstance().importFile(FormatType.FormatType_KMZ.getCode(), kmz.getPath()));
		ArrayList<PointRecord3> back = PointFileFormat.getInstance().getPointRecords();
		assertEquals(2, back.size());
		for (int i = 0; i < coords.length; i++) {
			assertEquals("K" + (i + 1), back.get(i).name);
			assertEquals(coords[i][0], back.get(i).getNehCoord().getNorth(), 1e-3);
			assertEquals(coords[i][1], back.get(i).getNehCoord().getEast(), 1e-3);
		}

		File gpx = new File(dir, "points.gpx");
		assertTrue(formats.checkValue(FormatType.FormatType_GPX.getCode(), gpx.getPath()));
		String text = new String(Files.readAllBytes(gpx.toPath()), StandardCharsets.UTF_8);
		// one track point a point, inside bounds given as min lat, min lon, max lat, max lon
		assertEquals(2, text.split("<trkpt").length - 1);
		Matcher bounds = Pattern.compile("minlat=\"([-.0-9]+)\" minlon=\"([-.0-9]+)\" maxlat=\"([-.0-9]+)\" maxlon=\"([-.0-9]+)\"").matcher(text);
		assertTrue(text, bounds.find());
		double lat0 = CoordSystemManager2.getInstance().nehToBlh(coords[0][0], coords[0][1], coords[0][2]).getLatitude();
		double lat1 = CoordSystemManager2.getInstance().nehToBlh(coords[1][0], coords[1][1], coords[1][2]).getLatitude();
		double lon0 = CoordSystemManager2.getInstance().nehToBlh(coords[0][0], coords[0][1], coords[0][2]).getLongitude();
		double lon1 = CoordSystemManager2.getInstance().nehToBlh(coords[1][0], coords[1][1], coords[1][2]).getLongitude();
		assertEquals(Math.min(lat0, lat1), Double.parseDouble(bounds.group(1)), 1e-9);
		assertEquals(Math.min(lon0, lon1), Double.parseDouble(bounds.group(2)), 1e-9);
		assertEquals(Math.max(lat0, lat1), Double.parseDouble(bounds.group(3)), 1e-9);
		assertEquals(Math.max(lon0, lon1), Double.parseDouble(bounds.group(4)), 1e-9);

		File shp = new File(dir, "points.shp");
		assertTrue(formats.checkValue(FormatType.FormatType_SHP_NEh.getCode(), shp.getPath()));
		try (InputStream is = new FileInputStream(shp)) {
			ShapeFileReader reader = new ShapeFileReader(is);
			for (double[] c : coords) {
				PointZRecord record = (PointZRecord) reader.nextRecord();
				assertEquals(c[1], record.getX(), 1e-6);
				assertEquals(c[0], record.getY(), 1e-6);
				assertEquals(c[2], record.getZ(), 1e-6);
			}
			assertNull(reader.nextRecord());
		}
		assertTrue(new File(dir, "points.dbf").exists());
	}

	@Test
	public void anAveragedPointsSubPointRowsKeepTheirColumns() throws Exception
	{
		BackgroundFileLayersTest.openProject("Average");
		ProjectManager manager = ProjectManager.getInstance();
		// a point averaged from two smoothing sub-points, stored as the survey screen stores it
		PointRecord3 average = new PointRecord3(PointType.POINT_TYPE_SURVEY_AVERAGE);
		average.name = "A1";
		double[][] coords = {{3400020.5, 500010.25, 12.75}, {3400021.5, 500011.25, 13.75}};
		for (double[] c : coords) {
			CoordSystemRecord record = new CoordSystemRecord();
			record.setRecordDateTime(new tagDateTime());
			tagNEhCoord neh = new tagNEhCoord();
			neh.setNorth(c[0]);
			neh.setEast(c[1]);
			neh.setHeight(c[2]);
			record.setNeCoord(neh);
			record.setBlhCoord(CoordSystemManager2.getInstance().nehToBlh(c[0], c[1], c[2]));
			average.averageRecord.addPoint(-1, record);
		}
		average.averageRecord.computeAverage();
		ProjectDatabase.getInstance().insertPoint(average);

		// the survey-point CSV: Name,Code,North,East,Elevation,... and a row for each sub-point
		FormatFieldList formats = FormatFieldList.getInstance();
		formats.clearSelection();
		File dir = new File(manager.getProjectExportPath());
		dir.mkdirs();
		File csv = new File(dir, "average.csv");
		assertTrue(formats.checkValue(FormatType.FormatType_SURVEY_POINT_CSV.getCode(), csv.getPath()));
		String[] lines = new String(Files.readAllBytes(csv.toPath()), StandardCharsets.UTF_8).split("\r\n");
		for (int i = 0; i < coords.length; i++) {
			String[] cells = lines[2 + i].split(",");
			assertEquals("A1_" + (i + 1), cells[0]);
			assertEquals(coords[i][0], Double.parseDouble(cells[2]), 1e-6);
			assertEquals(coords[i][1], Double.parseDouble(cells[3]), 1e-6);
			assertEquals(coords[i][2], Double.parseDouble(cells[4]), 1e-6);
		}
	}

	@Test
	public void gnssReportGivesEachMeasuredPointItsOwnXyz() throws Exception
	{
		BackgroundFileLayersTest.openProject("Gnss");
		ProjectManager manager = ProjectManager.getInstance();
		// a point measured at 30 N 114 E from a base about 140 km away
		PointRecord3 point = new PointRecord3(PointType.POINT_TYPE_SURVEY_SMOOTH);
		point.name = "G7";
		point.surveyRecord.setLatitude(30.0);
		point.surveyRecord.setLongitude(114.0);
		point.surveyRecord.setAltitude(10.0);
		tagDateTime time = new tagDateTime();
		time.setYear(2026);
		time.setMonth(1);
		time.setDay(2);
		point.surveyRecord.setDateTime(time);
		point.surveyRecord.setRecordDateTime(time);
		tagGnssRefStationItem base = new tagGnssRefStationItem();
		base.setBaseId("0042");
		base.setLatitude(31.0);
		base.setLongitude(115.0);
		base.setAltitude(20.0);
		base.setDateTime(time);
		point.surveyRecord.setRefStation(base);
		assertTrue(ProjectDatabase.getInstance().insertRefStation(base));
		point.surveyRecord.recalculateCoords();
		point.surveyRecord.setNeCoord(CoordSystemManager2.getInstance().blhToNeh(30.0, 114.0, 10.0));
		long id = ProjectDatabase.getInstance().insertPoint(point);
		tagBLHCoord blh = ProjectDatabase.getInstance().getPoint(id).getCoord();
		double[] x = new double[1], y = new double[1], z = new double[1];
		NumberParser.blhToXyz(blh.getLatitude(), blh.getLongitude(), blh.getHeight(), x, y, z);

		FormatFieldList formats = FormatFieldList.getInstance();
		formats.clearSelection();
		File dir = new File(manager.getProjectExportPath());
		dir.mkdirs();
		File xls = new File(dir, "gnss.xls");
		assertTrue(formats.checkValue(FormatType.FormatType_GNSS_REPORT_XLS.getCode(), xls.getPath()));
		// the measurement row: Nr, Date, Time, GMT, Mode, B, L, H, X, Y, Z, ...
		Workbook book = Workbook.getWorkbook(xls);
		try {
			Sheet sheet = book.getSheet(0);
			int row = sheet.findCell("G7").getRow();
			assertEquals(x[0], Double.parseDouble(sheet.getCell(8, row).getContents()), 1e-3);
			assertEquals(y[0], Double.parseDouble(sheet.getCell(9, row).getContents()), 1e-3);
			assertEquals(z[0], Double.parseDouble(sheet.getCell(10, row).getContents()), 1e-3);
		} finally {
			book.close();
		}
	}

	@Test
	public void jobXmlGivesTheInclinedPlaneItsOwnOriginEast() throws Exception
	{
		BackgroundFileLayersTest.openProject("JobXml");
		ProjectManager manager = ProjectManager.getInstance();
		// the project's vertical adjustment: an inclined plane through N 3400000, E 500000
		tagCoordinateSystemParameter system = CoordSystemManager2.getInstance().getCoordinateSystemParameter();
		tagVerticalTransformParameter vertical = system.getVerticalParameter();
		vertical.setMode(VerticalTransformType.TYPE_VERTUCAL_TGO);
		tagVerticalBalancingParameter plane = vertical.getVerBalancing();
		plane.setOriginNorth(3400000.0);
		plane.setOriginEast(500000.0);
		plane.setNorthSlope(0.00001);
		plane.setEastSlope(0.00002);
		plane.setDh(0.25);
		vertical.setVerBalancing(plane);
		system.setVerticalParameter(vertical);
		CoordSystemManager2.getInstance().setCoordinateSystemParameter(system);
		PointRecord3 point = new PointRecord3(PointType.POINT_TYPE_INPUT);
		point.name = "J1";
		point.plainRecord.neh.setNorth(3400020.5);
		point.plainRecord.neh.setEast(500010.25);
		point.plainRecord.neh.setHeight(12.75);
		point.plainRecord.blh.copyFrom(CoordSystemManager2.getInstance().nehToBlh(3400020.5, 500010.25, 12.75));
		ProjectDatabase.getInstance().insertPoint(point);

		FormatFieldList formats = FormatFieldList.getInstance();
		formats.clearSelection();
		File dir = new File(manager.getProjectExportPath());
		dir.mkdirs();
		File jxl = new File(dir, "job.jxl");
		assertTrue(formats.checkValue(FormatType.FormatType_JXL.getCode(), jxl.getPath()));
		Element adjustment = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(jxl)
				.getElementsByTagName("VerticalAdjustment").item(0);
		assertEquals("InclinedPlane", adjustment.getElementsByTagName("Type").item(0).getTextContent());
		assertEquals(3400000.0, Double.parseDouble(adjustment.getElementsByTagName("OriginNorth").item(0).getTextContent()), 1e-6);
		assertEquals(500000.0, Double.parseDouble(adjustment.getElementsByTagName("OriginEast").item(0).getTextContent()), 1e-6);
	}
}
