package com.melvilor.cad.mxcad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Adapter;
import android.widget.GridView;

import com.MxDraw.McDbLayerTableRecord;
import com.MxDraw.MxFunction;
import com.alpha.surpro.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.function.BooleanSupplier;

import androidx.fragment.app.Fragment;

import com.melvilor.layer.LayerSettingActivity;

@RunWith(RobolectricTestRunner.class)
public class MxCadBlockLibraryActivityTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static void waitFor(BooleanSupplier done) throws Exception
	{
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void blocksOfTheOpenedDrawingAreListedWithTheirInsertPoints() throws Exception
	{
		// Block PILE (a circle) inserted twice, block SPARE never inserted.
		File dxf = folder.newFile("piles.dxf");
		try (FileWriter w = new FileWriter(dxf))
		{
			w.write("0\nSECTION\n2\nBLOCKS\n"
					+ "0\nBLOCK\n2\nPILE\n8\n0\n10\n0\n20\n0\n30\n0\n0\nCIRCLE\n8\n0\n10\n0\n20\n0\n30\n0\n40\n0.5\n0\nENDBLK\n"
					+ "0\nBLOCK\n2\nSPARE\n8\n0\n10\n0\n20\n0\n30\n0\n0\nCIRCLE\n8\n0\n10\n0\n20\n0\n30\n0\n40\n1.0\n0\nENDBLK\n"
					+ "0\nENDSEC\n0\nSECTION\n2\nENTITIES\n"
					+ "0\nINSERT\n8\n0\n2\nPILE\n10\n10\n20\n20\n30\n0\n"
					+ "0\nINSERT\n8\n0\n2\nPILE\n10\n30\n20\n40\n30\n0\n"
					+ "0\nENDSEC\n0\nEOF\n");
		}
		MxFunction.openFile(dxf.getPath());
		waitFor(() -> !MxFunction.isAsyncRunning());
		MxCadPointCollector.getInstance().clearEntries();

		MxCadBlockLibraryActivity activity = Robolectric.buildActivity(MxCadBlockLibraryActivity.class).setup().get();
		GridView grid = activity.findViewById(R.id.gridView_DataList);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		assertEquals(1, grid.getAdapter().getCount());
		BlockEntry block = (BlockEntry) grid.getAdapter().getItem(0);
		assertEquals("PILE", block.name);
		// One point a reference, in the CAD entities' fields: easting holds the north (DXF y, 20 and
		// 40), northing the east (DXF x, 10 and 30), as the app's DXF export writes east as x.
		assertEquals(2, block.points.size());
		assertEquals(10.0, block.points.get(0).northing, 1e-9);
		assertEquals(20.0, block.points.get(0).easting, 1e-9);
		assertEquals(30.0, block.points.get(1).northing, 1e-9);
		assertEquals(40.0, block.points.get(1).easting, 1e-9);
	}

	@Test
	public void aDrawingWithBlocksButNoEntitiesLeavesNoScanRunning() throws Exception
	{
		// Block PILE is defined but never inserted: the drawing has no entities.
		File dxf = folder.newFile("blocks.dxf");
		try (FileWriter w = new FileWriter(dxf))
		{
			w.write("0\nSECTION\n2\nBLOCKS\n"
					+ "0\nBLOCK\n2\nPILE\n8\n0\n10\n0\n20\n0\n30\n0\n0\nCIRCLE\n8\n0\n10\n0\n20\n0\n30\n0\n40\n0.5\n0\nENDBLK\n"
					+ "0\nENDSEC\n0\nSECTION\n2\nENTITIES\n0\nENDSEC\n0\nEOF\n");
		}
		MxFunction.openFile(dxf.getPath());
		waitFor(() -> !MxFunction.isAsyncRunning());
		MxCadPointCollector collector = MxCadPointCollector.getInstance();
		collector.clearEntries();

		// A scan left running would keep the block library screen from closing.
		assertFalse(collector.loadBlockEntries());
		assertFalse(collector.isScanning());
		assertEquals(0, collector.getEntryCount());
	}

	private static int positionOf(Adapter adapter, String name)
	{
		for (int i = 0; i < adapter.getCount(); i++)
		{
			if (name.equals(((McDbLayerTableRecord) adapter.getItem(i)).getName()))
			{
				return i;
			}
		}
		return -1;
	}

	@Test
	public void layersOfTheOpenedDrawingAreShownAndHiddenAndLocked() throws Exception
	{
		// Layer ROAD is on, BORDER is off (negative colour).
		File dxf = folder.newFile("layers.dxf");
		try (FileWriter w = new FileWriter(dxf))
		{
			w.write("0\nSECTION\n2\nTABLES\n0\nTABLE\n2\nLAYER\n"
					+ "0\nLAYER\n2\nROAD\n70\n0\n62\n1\n"
					+ "0\nLAYER\n2\nBORDER\n70\n0\n62\n-3\n"
					+ "0\nENDTAB\n0\nENDSEC\n0\nSECTION\n2\nENTITIES\n"
					+ "0\nLINE\n8\nROAD\n10\n0\n20\n0\n30\n0\n11\n10\n21\n0\n31\n0\n"
					+ "0\nENDSEC\n0\nEOF\n");
		}
		MxFunction.openFile(dxf.getPath());
		waitFor(() -> !MxFunction.isAsyncRunning());

		// As the CAD screen's layer button opens it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LayerSettingActivity.class).putExtra("MxCadLayer", true);
		LayerSettingActivity activity = Robolectric.buildActivity(LayerSettingActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		MxCadLayerSettingFragment page = null;
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
		{
			if (fragment instanceof MxCadLayerSettingFragment)
			{
				page = (MxCadLayerSettingFragment) fragment;
			}
		}
		GridView grid = page.getView().findViewById(R.id.gridView_DataList);
		int border = positionOf(grid.getAdapter(), "BORDER");
		int road = positionOf(grid.getAdapter(), "ROAD");
		assertTrue(border >= 0 && road >= 0);
		// A layer is off, so the bulk display button turns all on.
		assertTrue(!page.getView().findViewById(R.id.imageView_Display).isSelected());

		page.onDisplayClick(border);
		assertTrue(!((McDbLayerTableRecord) grid.getAdapter().getItem(border)).isOff());
		assertTrue(page.getView().findViewById(R.id.imageView_Display).isSelected());

		assertTrue(page.getView().findViewById(R.id.imageView_Lock).isSelected());
		page.onLockClick(road);
		assertTrue(((McDbLayerTableRecord) grid.getAdapter().getItem(road)).isLocked());
		assertTrue(!page.getView().findViewById(R.id.imageView_Lock).isSelected());
	}
}
