package com.melvilor.survey.stakeout;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.alpha.surpro.R;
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

import app.cad.entity.PointEntity;
import app.cad.tools.SelectionHistory;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MapPointInvertSelectionTest
{
	@Test
	public void invertSelectionSelectsTheOtherPoints() throws Exception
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

		// B picked on the map, as the draw panel hands a picked point to the screen (a finger on the
		// CAD map in this mode takes polylines only): B alone is selected and the bar shows
		screen.onPointSelectedForStake(points.get(1));
		assertEquals(true, SelectionHistory.getInstance().isSelected(points.get(1)));
		assertEquals(false, SelectionHistory.getInstance().isSelected(points.get(0)));

		shadowOf(Looper.getMainLooper()).idle();
		Finger.tapText(screen, "Invert selection");
		assertEquals(true, SelectionHistory.getInstance().isSelected(points.get(0)));
		assertEquals(false, SelectionHistory.getInstance().isSelected(points.get(1)));
		assertEquals(true, SelectionHistory.getInstance().isSelected(points.get(2)));

		// OK hands back the points now selected: A and C
		Finger.tap(screen.getWindow().getDecorView(), screen.findViewById(R.id.button_multi_selected_ok));
		assertEquals(2, PointLibraryActivityV2.selectedPointIds.size());
		assertEquals(false, PointLibraryActivityV2.selectedPointIds.contains(points.get(1).getEntityId()));
	}
}
