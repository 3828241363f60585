package com.melvilor.project.format;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melvilor.base.AppId;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.record.PointRecord3;

import app.cad.entity.PointEntity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PointFileFormatTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void pointFilesOfThePresetFormatsImportAsSurveyPoints() throws Exception
	{
		PointFileFormat format = PointFileFormat.getInstance();
		String encoding = SystemConfig.getInstance().getEffectiveTextEncoding();

		// CASS: name,code,E,N,H
		File cass = new File(folder.getRoot(), "points.dat");
		Files.write(cass.toPath(), "P1,TREE,500010.25,3400020.5,12.75\r\nP2,,500030,3400000,-1.5\r\n".getBytes(encoding));
		assertTrue(format.importFile(FormatType.FormatType_CASS.getCode(), cass.getPath()));
		ArrayList<PointRecord3> points = format.getPointRecords();
		assertEquals(2, points.size());
		assertEquals("P1", points.get(0).name);
		assertEquals("TREE", points.get(0).code);
		assertEquals(3400020.5, points.get(0).getNehCoord().getNorth(), 1e-6);
		assertEquals(500010.25, points.get(0).getNehCoord().getEast(), 1e-6);
		assertEquals(12.75, points.get(0).getNehCoord().getHeight(), 1e-6);
		assertEquals(-1.5, points.get(1).getNehCoord().getHeight(), 1e-6);

		// the brand in force offers WSP: name N E H code, separated by spaces
		assertEquals(AppId.APP_ID_SURVEY_ART_GEO, AppId.getDefault());
		File wsp = new File(folder.getRoot(), "points.txt");
		Files.write(wsp.toPath(), "Q7 3400001.5 500002.5 3.25 CURB\r\n".getBytes(encoding));
		assertTrue(format.importFile(FormatType.FormatType_WSP.getCode(), wsp.getPath()));
		points = format.getPointRecords();
		assertEquals(1, points.size());
		assertEquals("Q7", points.get(0).name);
		assertEquals("CURB", points.get(0).code);
		assertEquals(3400001.5, points.get(0).getNehCoord().getNorth(), 1e-6);
		assertEquals(500002.5, points.get(0).getNehCoord().getEast(), 1e-6);

		// a missing file imports nothing
		assertFalse(format.importFile(FormatType.FormatType_CASS.getCode(), new File(folder.getRoot(), "none.dat").getPath()));
		assertEquals(0, format.getPointRecords().size());
	}

	@Test
	public void rowsAfterALongRunOfRowsWithoutCoordinatesAreImported() throws Exception
	{
		PointFileFormat format = PointFileFormat.getInstance();
		String encoding = SystemConfig.getInstance().getEffectiveTextEncoding();

		// rows without coordinates fill the first 4096 bytes of the file exactly
		StringBuilder text = new StringBuilder();
		for (int i = 0; text.length() < 4096 - 40; ++i)
		{
			text.append("N").append(1000 + i).append(",NOTE,,,\r\n");
		}
		while (text.length() < 4096 - 2)
		{
			text.append('x');
		}
		text.append("\r\n");
		text.append("P1,TREE,500010.25,3400020.5,12.75\r\nP2,,500030,3400000,-1.5\r\n");
		File cass = new File(folder.getRoot(), "long.dat");
		Files.write(cass.toPath(), text.toString().getBytes(encoding));

		assertTrue(format.importFile(FormatType.FormatType_CASS.getCode(), cass.getPath()));
		ArrayList<PointRecord3> points = format.getPointRecords();
		assertEquals(2, points.size());
		assertEquals("P1", points.get(0).name);
		assertEquals(3400020.5, points.get(0).getNehCoord().getNorth(), 1e-6);
	}

	@Test
	public void aKmlLineStringImportsOnePointPerVertex() throws Exception
	{
		File kml = new File(folder.getRoot(), "line.kml");
		Files.write(kml.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n"
				+ "<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document><Placemark><name>L1</name>\r\n"
				+ "<LineString><coordinates>\r\n"
				+ "      114.1,22.5,10\r\n"
				+ "      114.2,22.6,11\r\n"
				+ "      114.3,22.7,12\r\n"
				+ "</coordinates></LineString></Placemark></Document></kml>\r\n").getBytes("UTF-8"));

		PointFileFormat2 format = PointFileFormat2.getInstance();
		assertTrue(format.importFile(FormatType.FormatType_KML.getCode(), kml.getPath()));
		ArrayList<PointEntity> points = format.getPoints();
		assertEquals(3, points.size());
		assertEquals("Pt1", points.get(0).name);
		assertEquals("Pt3", points.get(2).name);
	}

	@Test
	public void aKmlPlacemarkAfterALineStringIsImportedToo() throws Exception
	{
		File kml = new File(folder.getRoot(), "line-and-point.kml");
		Files.write(kml.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n"
				+ "<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document>\r\n"
				+ "<Placemark><name>L1</name><LineString><coordinates>114.1,22.5,10 114.2,22.6,11</coordinates></LineString></Placemark>\r\n"
				+ "<Placemark><name>BM7</name><Point><coordinates>114.3,22.7,12</coordinates></Point></Placemark>\r\n"
				+ "</Document></kml>\r\n").getBytes("UTF-8"));

		PointFileFormat format = PointFileFormat.getInstance();
		assertTrue(format.importFile(FormatType.FormatType_KML.getCode(), kml.getPath()));
		ArrayList<PointRecord3> points = format.getPointRecords();
		assertEquals(3, points.size());
		assertEquals("Pt2", points.get(1).name);
		assertEquals("BM7", points.get(2).name);
		assertEquals(22.7, points.get(2).getCoord().getLatitude(), 1e-9);
	}
}
