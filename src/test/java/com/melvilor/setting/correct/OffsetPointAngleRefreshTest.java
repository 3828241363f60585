package com.melvilor.setting.correct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.device.command.DeviceLinkType;
import com.melvilor.device.command.DeviceModel;
import com.melvilor.device.location.LiveLocationCache;
import com.melvilor.layer.BackgroundFileLayersTest;
import com.melvilor.software.settings.OffsetPointCorrectConfig;
import com.melvilor.testutil.Finger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.GnssReceiver;

/** Adjust offset point: the angle's Refresh, reached by finger on a phone. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OffsetPointAngleRefreshTest
{
	@Test
	public void aFingerOnRefreshTakesTheAngleFromTheReceiver() throws Exception
	{
		// the last adjustment kept a 45° angle from the receiver's heading (orientation type 0)
		OffsetPointCorrectConfig.getInstance().reset();
		OffsetPointCorrectConfig.getInstance().azimuthOffset = 45.0;

		// the Project menu's "Adjust offset point" entry (MainMenuController, no TPS device)
		Intent menu = new Intent(RuntimeEnvironment.getApplication(), OffsetPointCorrectCalculateActivity.class);
		OffsetPointCorrectCalculateActivity screen = Robolectric.buildActivity(OffsetPointCorrectCalculateActivity.class, menu).setup().get();
		assertEquals(0, ((CustomTextViewLayoutSelect) screen.findViewById(R.id.linearLayout_OrientationType)).getSelectedId());
		TextView angle = screen.findViewById(R.id.editText_Angle);
		assertEquals("45°00′00.0000″", angle.getText().toString());

		// no receiver: refreshAngle says there is no GNSS data and keeps the angle
		Finger.tapText(screen, screen.getString(R.string.button_refresh));
		assertEquals(screen.getString(R.string.string_prompt_no_gnss_data), ShadowToast.getTextOfLatestToast());
		assertEquals("45°00′00.0000″", angle.getText().toString());

		// the receiver stand-in connected over TCP, as the connect page sets it; it sends no heading
		// sentence (HDT), so the receiver's heading is 0°
		GnssReceiver receiver = new GnssReceiver(30.5, 114.25, 20.0, 4, 0, 0);
		receiver.start(0);
		try
		{
			DeviceLinkManager.getInstance().setConnectionTypeWithFlags(DeviceLinkType.NETWORK_TCP, 115200);
			DeviceLinkManager.getInstance().setDeviceType(DeviceModel.TYPE_MODEL_TX_RTK);
			DeviceLinkManager.getInstance().sendSetting("127.0.0.1:" + receiver.getPort());
			assertTrue(DeviceLinkManager.getInstance().connect());
			BackgroundFileLayersTest.waitFor(() -> LiveLocationCache.getInstance().isFixRecent());
			assertTrue(LiveLocationCache.getInstance().isFixRecent());

			Finger.tapText(screen, screen.getString(R.string.button_refresh));
			assertEquals("0°00′00.0000″", angle.getText().toString());
		}
		finally
		{
			DeviceLinkManager.getInstance().disconnect();
			receiver.stop();
		}
	}
}
