package com.melvilor.cad.mxcad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.MxDraw.MxFunction;
import com.alpha.surpro.R;
import com.melvilor.coordconvert.tagCoordinateSystemParameter;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.layer.BackgroundFileLayersTest;
import com.melvilor.lineroadlib.tagStakeResult;
import com.melvilor.project.ProjectManageActivity;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.data.CadDataManager;
import com.melvilor.project.data.PointLibraryPointAddActivity;
import com.melvilor.setting.coordsystem.SystemType;
import com.melvilor.survey.MainCadStakeoutActivity;
import com.melvilor.survey.SurveyManager;
import com.melvilor.survey.WorkMode;
import com.melvilor.survey.display.FunctionDispatcher;
import com.melvilor.survey.display.FunctionType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.cad.entity.EntityRecord;
import app.cad.entity.PointEntity;
import app.map.MapTransform;

import java.io.File;
import java.io.FileWriter;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CadStakeoutScreenTest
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

	/** A finger put down and lifted on the drawing view where the drawing has east x, north y. */
	private static void tap(View view, double east, double north) throws Exception
	{
		// The view maps drawing to screen linearly: solve it from three screen points.
		double[] o = MxFunction.viewToDoc(0, 0);
		double[] ux = MxFunction.viewToDoc(1, 0);
		double[] uy = MxFunction.viewToDoc(0, 1);
		double a = ux[0] - o[0], b = uy[0] - o[0], c = ux[1] - o[1], d = uy[1] - o[1];
		double det = a * d - b * c;
		float x = (float) ((d * (east - o[0]) - b * (north - o[1])) / det);
		float y = (float) ((-c * (east - o[0]) + a * (north - o[1])) / det);
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		for (int i = 0; i < 30; i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Whether a red pixel lies within 2 px of (x, y). */
	private static boolean redNear(Bitmap bitmap, int x, int y)
	{
		for (int dx = -2; dx <= 2; dx++)
		{
			for (int dy = -2; dy <= 2; dy++)
			{
				int c = bitmap.getPixel(x + dx, y + dy);
				if (Color.red(c) > 200 && Color.green(c) < 100 && Color.alpha(c) > 200)
				{
					return true;
				}
			}
		}
		return false;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aTappedLineIsStakedAlongItsLengthAndACaughtPointKeepsItsHeight() throws Exception
	{
		ProjectManager manager = ProjectManager.getInstance();
		new File(manager.getProjectsPath()).mkdirs();
		Robolectric.buildActivity(ProjectManageActivity.class).setup();
		assertTrue(manager.createProject(manager.getProjectsPath(), "CadStake", "", "", "2026-01-02 03:04:05", SystemType.SYSTEM_TYPE_LOCAL, new tagCoordinateSystemParameter()));

		// Our own drawing, x = east and y = north: a 3D line A(500000, 3400000, 10) to
		// B(500030, 3400040, 14), a point P at (500020, 3400010, 12.5), a polyline and a block.
		File dxf = folder.newFile("site.dxf");
		try (FileWriter w = new FileWriter(dxf))
		{
			w.write("0\nSECTION\n2\nBLOCKS\n0\nBLOCK\n2\nPILE\n8\n0\n10\n0\n20\n0\n30\n0\n"
					+ "0\nCIRCLE\n8\n0\n10\n0\n20\n0\n30\n0\n40\n0.5\n0\nENDBLK\n0\nENDSEC\n"
					+ "0\nSECTION\n2\nENTITIES\n"
					+ "0\nLINE\n8\nROAD\n10\n500000\n20\n3400000\n30\n10\n11\n500030\n21\n3400040\n31\n14\n"
					+ "0\nPOINT\n8\nPTS\n10\n500020\n20\n3400010\n30\n12.5\n"
					+ "0\nLWPOLYLINE\n8\nROAD\n90\n2\n70\n0\n10\n500040\n20\n3400000\n10\n500040\n20\n3400030\n"
					+ "0\nINSERT\n8\n0\n2\nPILE\n10\n500005\n20\n3400035\n30\n0\n"
					+ "0\nENDSEC\n0\nEOF\n");
		}

		// Survey menu, CAD stakeout: the screen in CAD function mode; its open button takes the file
		// the file list returns.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainCadStakeoutActivity.class);
		intent.putExtra("SurveyWordModeId", WorkMode.WORK_MODE_CAD_FUNCTION.getCode());
		MainCadStakeoutActivity screen = Robolectric.buildActivity(MainCadStakeoutActivity.class, intent).setup().get();
		waitFor(() -> CadSettings.initialized);
		// The pad's screen: the drawing and its overlay get their size and the overlay draws once.
		View drawing = screen.findViewById(R.id.mxdrawSurfaceView);
		View panel = screen.findViewById(R.id.view_DrawPanel);
		drawing.layout(0, 0, 480, 640);
		panel.layout(0, 0, 480, 640);
		panel.draw(new Canvas(Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888)));
		FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_MX_CAD_OPEN.getId());
		ShadowActivity.IntentForResult open = shadowOf(screen).getNextStartedActivityForResult();
		shadowOf(screen).receiveResult(open.intent, 998, new Intent().putExtra("RootPath", dxf.getPath()));
		waitFor(() -> !MxFunction.isAsyncRunning() && MxFunction.currentFileName().equals(dxf.getPath()));

		// Map point pick with catch on: a finger next to P takes P itself, height included, to the
		// new point's screen.
		FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_SCREEN_SURVEY.getId());
		FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_MX_CAD_CATCH.getId());
		Thread.sleep(100);
		tap(drawing, 500020.3, 3400010.2);
		Intent added = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(PointLibraryPointAddActivity.class.getName(), added.getComponent().getClassName());
		assertEquals(3400010.0, added.getDoubleExtra("PointNorth", 0), 1e-9);
		assertEquals(500020.0, added.getDoubleExtra("PointEast", 0), 1e-9);
		assertEquals(12.5, added.getDoubleExtra("PointHeight", 0), 1e-9);
		FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_MX_CAD_CATCH.getId());
		FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_SCREEN_SURVEY.getId());

		// A finger on the line 25 m from A picks it; its stakeout button stakes it.
		tap(drawing, 500015, 3400020);
		waitFor(() -> screen.findViewById(R.id.linearLayout_SelectButton).getVisibility() == View.VISIBLE);
		screen.findViewById(R.id.button_selected_stakeout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(WorkMode.WORK_MODE_STAKEOUT_OBJECT, SurveyManager.getInstance().getWorkMode());
		// The stakeout map centred on the line's middle (N 3400020, E 500015) at 0.1 m a pixel draws
		// the line in red through (240, 320); 5 m to its right, N 3400017, E 500019, lies at
		// (240 + 40, 320 + 30) with nothing but the map's ground, as in a corner
		tagNEhCoord centre = new tagNEhCoord();
		centre.setNorth(3400020);
		centre.setEast(500015);
		MapTransform map = ((MxCadDrawPanelView) panel).getScreenMapConvert();
		map.setCenter(centre);
		map.setScale(0.1);
		Bitmap overlay = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
		panel.draw(new Canvas(overlay));
		assertTrue(redNear(overlay, 240, 320));
		assertEquals(overlay.getPixel(5, 635), overlay.getPixel(280, 350));

		// The line runs (0.6, 0.8) east/north. Standing 20 m along it and 5 m to its right,
		// (500000 + 12 + 4, 3400000 + 16 - 3) = (500016, 3400013) at height 11: the foot is
		// (500012, 3400016), 4 m west and 3 m north; the design height 10 + 4 * 20 / 50 = 11.6.
		tagStakeResult result = SurveyManager.getInstance().calculateStake(3400013, 500016, 11);
		assertEquals(20.0, result.getMileage(), 1e-6);
		assertEquals(-4.0, result.getDeltaEast(), 1e-6);
		assertEquals(3.0, result.getDeltaNorth(), 1e-6);
		assertEquals(5.0, result.getDistance(), 1e-6);
		assertEquals(0.6, result.getDeltaHeight(), 1e-6);

		// A finger on the polyline (east 500040, north 3400000 to 3400030) and the prompt's OK
		// stake it instead: from 2 m east of it at north 3400010, 10 m along, the foot 2 m west.
		tap(drawing, 500040, 3400020);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
		result = SurveyManager.getInstance().calculateStake(3400010, 500042, 0);
		assertEquals(10.0, result.getMileage(), 1e-6);
		assertEquals(-2.0, result.getDeltaEast(), 1e-6);
		assertEquals(0.0, result.getDeltaNorth(), 1e-6);
	}

	@Test
	public void catchModeTurnsOffWhileACadPointIsSelected() throws Exception
	{
		BackgroundFileLayersTest.openProject("CadCatch");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainCadStakeoutActivity.class);
		intent.putExtra("SurveyWordModeId", WorkMode.WORK_MODE_CAD_FUNCTION.getCode());
		MainCadStakeoutActivity screen = Robolectric.buildActivity(MainCadStakeoutActivity.class, intent).setup().get();
		waitFor(() -> CadSettings.initialized);
		MxCadDrawPanelView panel = screen.findViewById(R.id.view_DrawPanel);

		// Map point pick with catch on, then a CAD point becomes the selected one.
		FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_SCREEN_SURVEY.getId());
		FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_MX_CAD_CATCH.getId());
		assertTrue(panel.isScreenCatchCadPoint());
		PointEntity point = new PointEntity();
		point.x = 3400010;
		point.y = 500020;
		EntityRecord selected = new EntityRecord();
		selected.bounds = point;
		CadDataManager.getInstance().setSelectedPoint(selected);

		// The catch button again turns catching off, the selection notwithstanding.
		FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_MX_CAD_CATCH.getId());
		shadowOf(Looper.getMainLooper()).idle();
		boolean catching = panel.isScreenCatchCadPoint();
		CadDataManager.getInstance().setSelectedPoint(null);
		assertFalse(catching);
	}
}
