package com.melvilor.gis.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

import com.alpha.surpro.R;
import com.melvilor.layer.BackgroundFileLayersTest;
import com.map.shapelib.CDbfWriter;
import com.melvilor.project.ProjectManager;
import com.melvilor.survey.MainPointSurveyActivity;
import com.melvilor.survey.WorkMode;
import com.melvilor.survey.display.FunctionDispatcher;
import com.melvilor.survey.display.FunctionType;
import com.melvilor.survey.record.GisFeatureSurveyTest;
import com.melvilor.testutil.Finger;

import app.dict.io.CodeTable;
import app.gis.layer.GisLayerManager;
import app.shape.writer.ShapeBuilder;
import app.shape.writer.ShapeFileWriter;
import app.shape.writer.ShapePoint;
import lib.gis.tools.data.esri.shape.reader.ShapeFileReader;
import lib.gis.tools.data.esri.shape.reader.record.points.PointZRecord;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GisEntityLibraryActivityTest
{
	/** A point shapefile (.shp, .dbf) in the project's import folder, a NAME per point; its path. */
	private static String writePoints(String name, String... names) throws Exception
	{
		File in = new File(ProjectManager.getInstance().getImportPath());
		in.mkdirs();
		String base = new File(in, name).getPath();
		ShapeFileWriter writer = new ShapeFileWriter(11);
		for (int i = 0; i < names.length; i++)
		{
			ShapeBuilder shape = new ShapeBuilder(writer.getShapeType());
			shape.addPoint(new ShapePoint(528850.0 + 10 * i, 3375650.0, 12.5));
			writer.addShape(shape);
		}
		writer.write(base);
		CDbfWriter dbf = new CDbfWriter();
		assertTrue(dbf.create(base + ".dbf"));
		dbf.addField("NAME".getBytes(StandardCharsets.US_ASCII), 4, 0, 10, 0);
		for (int i = 0; i < names.length; i++)
		{
			dbf.writeStringAttribute(i, 0, names[i].getBytes(StandardCharsets.US_ASCII), names[i].length());
		}
		dbf.close();
		return base + ".shp";
	}

	/** The GIS survey screen (the menu's entry) with a layer "wells", its feature library opened. */
	private static GisEntityLibraryActivity openLibrary(String project) throws Exception
	{
		BackgroundFileLayersTest.openProject(project);
		GisLayerManager.getInstance().reset();
		MainPointSurveyActivity survey = GisFeatureSurveyTest.start(WorkMode.WORK_MODE_SURVEY_GIS);
		assertTrue(GisLayerManager.getInstance().importShapefile(writePoints("wells", "W1", "W2")));
		FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_GIS_ENTITY_LIBRARY.getId());
		Intent library = shadowOf(survey).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(GisEntityLibraryActivity.class, library).setup().get();
	}

	@Test
	public void theLibraryWithNoGisLayersClosesWithoutAPage() throws Exception
	{
		BackgroundFileLayersTest.openProject("GisNoLayers");
		GisLayerManager.getInstance().reset();
		assertEquals(0, GisLayerManager.getInstance().getEntityCount());
		GisEntityLibraryActivity screen = Robolectric.buildActivity(GisEntityLibraryActivity.class).setup().get();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void importedShapefileGetsItsTabAndPage() throws Exception
	{
		GisEntityLibraryActivity screen = openLibrary("GisImport");
		String posts = writePoints("posts", "P1", "P2", "P3");
		Finger.tapText(screen, "Import");
		Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
		shadowOf(screen).receiveResult(picker, 998, new Intent().putExtra("RootPath", posts));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, GisLayerManager.getInstance().getEntityCount());

		// the new layer's tab opens its page: its three posts
		Finger.tapText(screen, "posts");
		ViewPager pager = screen.findViewById(R.id.viewPager_Fragment);
		assertEquals(1, pager.getCurrentItem());
		GisEntityLibraryFragment page = (GisEntityLibraryFragment) screen.getSupportFragmentManager().getFragments().get(1);
		assertEquals(3, ((GridView) page.getView().findViewById(R.id.gridView_DataList)).getAdapter().getCount());
		Finger.find(page.getView(), "NAME: P3");
	}

	@Test
	public void selectedFeatureRowsButtonsDeleteAndStartEditing() throws Exception
	{
		GisEntityLibraryActivity screen = openLibrary("GisRows");
		View window = screen.getWindow().getDecorView();
		GridView rows = screen.findViewById(R.id.gridView_DataList);
		// the newest feature first: W2's row tapped, its Delete confirmed
		Finger.tapText(screen, "NAME: W2");
		Finger.tap(window, Finger.find(rows, "Delete"));
		View confirm = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		Finger.tap(confirm, Finger.find(confirm, "OK"));
		CodeTable wells = GisLayerManager.getInstance().getEntity(0);
		assertEquals(1, GisLayerManager.getInstance().findEntry(wells).getItemCount());
		assertEquals(1, rows.getAdapter().getCount());

		// W1's row tapped, its Apply: editing starts on W1 and the library answers 998
		Finger.tapText(screen, "NAME: W1");
		Finger.tap(window, Finger.find(rows, "Apply"));
		assertTrue(screen.isFinishing());
		assertEquals(998, shadowOf(screen).getResultCode());
		assertEquals(wells, GisLayerManager.getInstance().getCurrentLayer());
		assertEquals(GisLayerManager.getInstance().findEntry(wells).getItem(0), GisLayerManager.getInstance().getEditingEntities());
	}

	@Test
	public void shapefileNehExportWritesProjectCoordinates() throws Exception
	{
		GisEntityLibraryActivity screen = openLibrary("GisExportNeh");
		Finger.tapText(screen, "Export");
		Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
		// the picker's third entry, "GIS shapefile NEH"
		File out = new File(ProjectManager.getInstance().getProjectExportPath(), "neh");
		shadowOf(screen).receiveResult(picker, 998, new Intent().putExtra("RootPath", out.getPath() + ".shp").putExtra("selectedFormatIndex", 2));
		shadowOf(Looper.getMainLooper()).idle();
		try (InputStream is = new FileInputStream(new File(out, "wells.shp")))
		{
			PointZRecord record = (PointZRecord) new ShapeFileReader(is).nextRecord();
			assertEquals(528850.0, record.getX(), 1e-6);
			assertEquals(3375650.0, record.getY(), 1e-6);
		}
	}
}
