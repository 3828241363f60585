package com.melvilor.survey.stakeout;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.cad.mxcad.MxCadDrawPanelView;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.layer.BackgroundFileLayersTest;
import com.melvilor.project.data.StakeoutPointManager;
import com.melvilor.project.data.PointLibraryActivityV2;
import com.melvilor.survey.MainCadStakeoutActivity_Map;
import com.melvilor.setting.SurveyRangeSettingActivity;
import com.melvilor.testutil.Finger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.cad.entity.PointEntity;
import app.cad.tools.SelectionHistory;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapPointInvertSelectionTest
{
	@Test
	public void aFingerOnADrawnPointSelectsItAndInvertSelectsTheOthers() throws Exception
	{
		BackgroundFileLayersTest.openProject("Invert");
		StakeoutModesTest.stakePoint("A", 3400000, 500000, 10);
		StakeoutModesTest.stakePoint("B", 3400010, 500010, 10);
		StakeoutModesTest.stakePoint("C", 3400020, 500020, 10);
		ArrayList<PointEntity> points = StakeoutPointManager.getInstance().getPoints();

		// The survey range's coordinate list: its Map button opens the map to select points on
		SurveyRangeSettingActivity range = Robolectric.buildActivity(SurveyRangeSettingActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SurveyRangeSettingActivity.class)).setup().visible().windowFocusChanged(true).get();
		Finger.tap(range.getWindow().getDecorView(), Finger.find(range.findViewById(R.id.labelList), "Map"));
		Intent intent = shadowOf(range).getNextStartedActivityForResult().intent;
		MainCadStakeoutActivity_Map screen = Robolectric.buildActivity(MainCadStakeoutActivity_Map.class, intent).setup().visible().windowFocusChanged(true).get();
		BackgroundFileLayersTest.waitFor(() -> screen.findViewById(R.id.waittingLayout).getVisibility() == View.GONE);

		// The map centred on B (N 3400010, E 500010) at 0.1 m a pixel draws B in blue at the panel's
		// middle, C (10 m north and east) 100 px right and up, nothing 100 px straight up (N 3400020,
		// E 500010): a finger on B selects B alone and the bar shows
		MxCadDrawPanelView panel = screen.findViewById(R.id.view_DrawPanel);
		tagNEhCoord centre = new tagNEhCoord();
		centre.setNorth(3400010);
		centre.setEast(500010);
		panel.getScreenMapConvert().setCenter(centre);
		panel.getScreenMapConvert().setScale(0.1);
		Bitmap shown = Bitmap.createBitmap(panel.getWidth(), panel.getHeight(), Bitmap.Config.ARGB_8888);
		panel.draw(new Canvas(shown));
		assertEquals(Color.BLUE, shown.getPixel(panel.getWidth() / 2, panel.getHeight() / 2));
		assertEquals(Color.BLUE, shown.getPixel(panel.getWidth() / 2 + 100, panel.getHeight() / 2 - 100));
		assertEquals(0, shown.getPixel(panel.getWidth() / 2, panel.getHeight() / 2 - 100));
		int[] at = new int[2];
		panel.getLocationInWindow(at);
		float x = at[0] + panel.getWidth() / 2f, y = at[1] + panel.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		screen.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		screen.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(true, SelectionHistory.getInstance().isSelected(points.get(1)));
		assertEquals(false, SelectionHistory.getInstance().isSelected(points.get(0)));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.linearLayout_MultiSelectButton).getVisibility());

		Finger.tapText(screen, "Invert selection");
		assertEquals(true, SelectionHistory.getInstance().isSelected(points.get(0)));
		assertEquals(false, SelectionHistory.getInstance().isSelected(points.get(1)));
		assertEquals(true, SelectionHistory.getInstance().isSelected(points.get(2)));

		// OK hands back the points now selected: A and C
		Finger.tap(screen.getWindow().getDecorView(), screen.findViewById(R.id.button_multi_selected_ok));
		assertEquals(2, PointLibraryActivityV2.selectedPointIds.size());
		assertEquals(false, PointLibraryActivityV2.selectedPointIds.contains(points.get(1).getEntityId()));
	}

	@Test
	public void undoAfterANewPickKeepsAnEarlierPick()
	{
		// The multi-select bar's undo: B picked, B picked again (off), undo (B on again), A picked,
		// undo: A goes, B stays.
		SelectionHistory history = SelectionHistory.getInstance();
		history.clear();
		PointEntity a = new PointEntity();
		PointEntity b = new PointEntity();
		history.select(b);
		history.select(b);
		history.undo();
		history.select(a);
		history.undo();
		assertEquals(false, history.isSelected(a));
		assertEquals(true, history.isSelected(b));
		history.clear();
	}
}
