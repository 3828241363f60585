package com.melvilor.survey.railway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.layer.BackgroundFileLayersTest;
import com.melvilor.lineroadlib.RoadStakeType;
import com.melvilor.testutil.Finger;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The railway point list: a finger on a row picks it, and Stakeout stakes that point. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RailwayNodeListRowPickTest
{
	/** The list's Add: the peg screen given a name and a mileage, its OK handed back to the list. */
	private static void addPeg(RailwayStakeObjectNodeListActivity list, String name, String mileage)
	{
		Finger.tapText(list, "Add");
		Intent add = shadowOf(list).getNextStartedActivityForResult().intent;
		RailwayAddPegActivity peg = Robolectric.buildActivity(RailwayAddPegActivity.class, add).setup().get();
		((TextView) peg.findViewById(R.id.editText_Name)).setText(name);
		((TextView) peg.findViewById(R.id.editText_Mileage)).setText(mileage);
		peg.findViewById(R.id.button_OK).performClick();
		shadowOf(list).receiveResult(add, shadowOf(peg).getResultCode(), shadowOf(peg).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aFingerOnTheSecondRowThenStakeoutStakesThatPoint()
	{
		BackgroundFileLayersTest.openProject("RailRows");
		// the line: start (0,0) due north, 100 m straight; point stakeout, as the stake-type pick sets it
		RailwayStakeManager line = RailwayStakeoutTransectSettingActivityTest.straightLine();
		line.setStakeType(RoadStakeType.ROAD_STAKE_TYPE_POINT);

		RailwayStakeObjectNodeListActivity list = Robolectric.buildActivity(RailwayStakeObjectNodeListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), RailwayStakeObjectNodeListActivity.class)).setup().visible().get();
		addPeg(list, "P1", "20");
		addPeg(list, "P2", "60");

		// a finger on the second row (its mileage, a column that scrolls with the header), then on
		// Stakeout: the list closes with P2 the point to stake
		View window = list.getWindow().getDecorView();
		Finger.tap(window, Finger.find(window, "60"));
		// the list clicks its row once the pressed state has shown
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration()));
		Finger.tapText(list, "Stakeout");
		assertTrue(list.isFinishing());
		assertEquals("P2", line.getCurrentName());
		assertEquals(60.0, line.getCurrentNode().getMileage(), 1e-9);
		assertEquals(60.0, line.getCurrentNode().getNorth(), 1e-9);
	}
}
