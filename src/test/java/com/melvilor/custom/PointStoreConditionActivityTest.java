package com.melvilor.custom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.melvilor.base.UnitType;
import com.melvilor.software.settings.PointRecordParams;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.PointRecordMode;
import com.melvilor.testutil.Finger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PointStoreConditionActivityTest
{
	@After
	public void backToMeters()
	{
		SystemConfig.getInstance().setLengthUnitType(UnitType.UNIT_TYPE_METER);
	}

	@Test
	public void aFeetProjectStoresTheFixedPresetsAsTheirMeterValues()
	{
		SystemConfig.getInstance().setLengthUnitType(UnitType.UNIT_TYPE_FEET_IOS);
		PointRecordParams start = new PointRecordParams();
		start.applyRecordMode(PointRecordMode.POINT_RECORD_MODE_SMOOTH);
		Intent open = new Intent(RuntimeEnvironment.getApplication(), PointStoreConditionActivity.class).putExtra("RecordStoreCondition", start.toString());
		PointStoreConditionActivity screen = Robolectric.buildActivity(PointStoreConditionActivity.class, open).setup().get();

		// the solution-type picker answers with its fourth entry, Fixed
		Finger.tapText(screen, "Record solution limit");
		ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
		shadowOf(screen).receiveResult(picker.intent, 998, new Intent().putExtra("selectedIndex", 3));
		Finger.tapText(screen, "OK");

		PointRecordParams saved = new PointRecordParams();
		saved.parse(shadowOf(screen).getResultIntent().getStringExtra("RecordStoreCondition"));
		// Fixed means 0.05 m horizontally and 0.1 m vertically, whatever unit they are shown in
		assertEquals(0.05, saved.horizontalTolerance, 1e-3);
		assertEquals(0.1, saved.verticalTolerance, 1e-3);
	}
}
