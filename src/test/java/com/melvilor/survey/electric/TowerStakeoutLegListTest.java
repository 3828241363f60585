package com.melvilor.survey.electric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.alpha.surpro.R;
import com.melvilor.project.config.ElectricLineStakeoutConfig;
import com.melvilor.project.data.StakePointRowNumbersTest;
import com.melvilor.testutil.Finger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class TowerStakeoutLegListTest
{
	/** A new project whose line A-B-C running north is chosen for the electric line stakeout. */
	private static void lineChosen(String project) throws Exception
	{
		ElectricLineStakeoutScreensTest.projectWithLine(project);
		ElectricLineActivity lineScreen = Robolectric.buildActivity(ElectricLineActivity.class).setup().get();
		lineScreen.toggleBatchMode();
		ShadowActivity.IntentForResult library = shadowOf(lineScreen).getNextStartedActivityForResult();
		shadowOf(lineScreen).receiveResult(library.intent, 998, new Intent().putExtra("Position", 0));
	}

	/** Four legs 50 m from B (1100, 2000, 11) on the diagonals: 50 / sqrt(2) = 35.355 m north and east of it or back. */
	private static GridView assertLegsAroundB(ElectricTowerStakeActivity tower)
	{
		View window = tower.getWindow().getDecorView();
		GridView legs = tower.findViewById(R.id.gridView_DataList);
		assertEquals(4, legs.getChildCount());
		String n = tower.getString(R.string.string_display_bar_north);
		String e = tower.getString(R.string.string_display_bar_east);
		StakePointRowNumbersTest.assertReadable(window, legs.getChildAt(0), n, "1064.645");
		StakePointRowNumbersTest.assertReadable(window, legs.getChildAt(0), e, "1964.645");
		StakePointRowNumbersTest.assertReadable(window, legs.getChildAt(2), n, "1135.355");
		StakePointRowNumbersTest.assertReadable(window, legs.getChildAt(2), e, "2035.355");
		return legs;
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theLegListShowsEachLegsCoordinates() throws Exception
	{
		lineChosen("Legs");

		// the menu's tower stakeout; a finger on the tower row picks tower B
		ElectricTowerStakeActivity tower = Robolectric.buildActivity(ElectricTowerStakeActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ElectricTowerStakeActivity.class)).setup().get();
		View window = tower.getWindow().getDecorView();
		Finger.tap(window, tower.findViewById(R.id.viewListLayoutTowerPoint).findViewById(R.id.linearLayout_Content));
		ShadowActivity.IntentForResult pick = shadowOf(tower).getNextStartedActivityForResult();
		assertEquals(ElectricLineActivity.class.getName(), pick.intent.getComponent().getClassName());
		shadowOf(tower).receiveResult(pick.intent, 998, new Intent().putExtra("Position", 1));
		shadowOf(android.os.Looper.getMainLooper()).idle();

		GridView legs = assertLegsAroundB(tower);
		StakePointRowNumbersTest.assertReadable(window, legs.getChildAt(0), tower.getString(R.string.string_display_bar_height), "11.000");
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theTowerStakedLastOpensWithItsLegsTurnedToTheLine() throws Exception
	{
		// the line A-B-C running north; tower B was the last one staked, its layout is not kept
		lineChosen("LastTower");
		ElectricLineStakeoutConfig.getInstance().setTowerPoint(StakeoutDisplay.getInstance().getPoint(1));

		// the menu's tower stakeout opens on B with the legs it shows when B is picked
		ElectricTowerStakeActivity tower = Robolectric.buildActivity(ElectricTowerStakeActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ElectricTowerStakeActivity.class)).setup().get();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertLegsAroundB(tower);
	}
}
