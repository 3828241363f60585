package com.melvilor.survey.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Looper;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.cad.mxcad.MxCadDrawPanelView;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.device.location.LiveLocationCache;
import com.melvilor.nmeaparse.FixType;
import com.melvilor.nmeaparse.tagDateTime;
import com.melvilor.nmeaparse.tagGnssLocationItem;
import com.melvilor.software.settings.PointRecordParams;
import com.melvilor.software.settings.RecordPointConfig;
import com.melvilor.survey.MainPointSurveyActivity;
import com.melvilor.survey.RecordState;
import com.melvilor.survey.WorkMode;
import com.melvilor.survey.display.FunctionDispatcher;
import com.melvilor.survey.display.FunctionType;
import com.melvilor.survey.record.RecordBase;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static com.melvilor.layer.BackgroundFileLayersTest.openProject;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SurveyScreenMapTest
{
	private static int second = 0;

	/** The menu's point survey screen, its CAD view started, recording a point from fixed epochs. */
	private static MainPointSurveyActivity pointSurvey() throws InterruptedException
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainPointSurveyActivity.class);
		intent.putExtra("SurveyWordModeId", WorkMode.WORK_MODE_SURVEY.getCode());
		MainPointSurveyActivity main = Robolectric.buildActivity(MainPointSurveyActivity.class, intent).setup().get();
		run(5);
		PointRecordParams params = RecordPointConfig.getInstance().getCurrentCondition();
		params.fixType = FixType.FIX_TYPE_FIXED;
		params.horizontalTolerance = 0.03;
		params.verticalTolerance = 0.05;
		params.pdopLimit = 3;
		params.minSatellites = 0;
		params.heightCorrection = 0;
		params.diffAge = 0;
		params.recordInterval = 1;
		return main;
	}

	/** Fixed epochs at one place until the recorder has its point; the point's grid coordinate. */
	private static tagNEhCoord recordAt(double latitude, double longitude)
	{
		RecordBase.getInstance().resetRecord();
		for (int i = 0; i < 60 && RecordBase.getInstance().getRecordState() != RecordState.RECORD_STATE_NULL; i++)
		{
			tagGnssLocationItem item = new tagGnssLocationItem();
			item.setLatitude(latitude);
			item.setLongitude(longitude);
			item.setAltitude(10.0);
			item.setSolutionType(FixType.FIX_TYPE_FIXED);
			item.setHrms(0.01f);
			item.setVrms(0.02f);
			item.setPdop(1.5f);
			tagDateTime time = new tagDateTime();
			time.setMinute(++second / 60);
			time.setSecond(second % 60);
			item.setDateTime(time);
			LiveLocationCache.getInstance().updateFromLocation(item);
			RecordBase.getInstance().initRecord();
		}
		shadowOf(Looper.getMainLooper()).idle();
		tagNEhCoord point = new tagNEhCoord();
		point.copyFrom(LiveLocationCache.getInstance().getNeCoord());
		return point;
	}

	/** Runs the main looper for the given quarter seconds, letting the CAD engine's thread post to it. */
	static void run(int quarters) throws InterruptedException
	{
		for (int i = 0; i < quarters; i++)
		{
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		}
	}

	/** What the screen shows on a 720 x 1280 pad. */
	static Bitmap show(MainPointSurveyActivity main)
	{
		View root = main.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Zoom all, as the map's button does: the view takes the survey's points. */
	static Bitmap zoomAll(MainPointSurveyActivity main) throws InterruptedException
	{
		show(main);
		FunctionDispatcher.getInstance().executeFunction(FunctionType.FUNCTION_TYPE_ZOOM_ALL.getId());
		run(8);
		return show(main);
	}

	/** Something is drawn (not the white drawing background) within 2 px of the grid point. */
	static boolean drawnAt(Bitmap screen, MxCadDrawPanelView panel, double north, double east)
	{
		Point p = panel.getScreenMapConvert().coordToScreen(north, east);
		int[] at = new int[2];
		panel.getLocationInWindow(at);
		for (int dx = -2; dx <= 2; dx++)
		{
			for (int dy = -2; dy <= 2; dy++)
			{
				int x = at[0] + p.x + dx;
				int y = at[1] + p.y + dy;
				if (x >= 0 && y >= 0 && x < screen.getWidth() && y < screen.getHeight() && (screen.getPixel(x, y) | 0xff000000) != Color.WHITE)
				{
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void recordedPointsShowOnTheMapBetweenTheBars() throws Exception
	{
		openProject("SurveyMap");
		MainPointSurveyActivity main = pointSurvey();
		tagNEhCoord[] points = { recordAt(30.0, 114.0), recordAt(30.0002, 114.0), recordAt(30.0002, 114.0003) };
		Bitmap screen = zoomAll(main);
		File png = new File("target/start/survey-map.png");
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png))
		{
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		// the map (the CAD view and the panel over it) fills the space between the info bar and the survey settings bar
		View panel = main.findViewById(R.id.view_DrawPanel);
		View cad = main.findViewById(R.id.mxdrawSurfaceView);
		int[] panelAt = new int[2];
		int[] infoAt = new int[2];
		int[] settingsAt = new int[2];
		panel.getLocationInWindow(panelAt);
		main.findViewById(R.id.custom_display_info_view).getLocationInWindow(infoAt);
		main.findViewById(R.id.linearLayout_SurveySettings).getLocationInWindow(settingsAt);
		assertEquals(infoAt[1] + main.findViewById(R.id.custom_display_info_view).getHeight(), panelAt[1]);
		assertEquals(settingsAt[1], panelAt[1] + panel.getHeight());
		assertEquals(720, panel.getWidth());
		assertTrue(panel.getHeight() > 1280 * 2 / 3);
		assertEquals(panel.getHeight(), cad.getHeight());
		for (tagNEhCoord point : points)
		{
			assertTrue(drawnAt(screen, (MxCadDrawPanelView) panel, point.getNorth(), point.getEast()));
		}
	}
}
