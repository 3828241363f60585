package com.melvilor.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.device.command.DeviceLinkType;
import com.melvilor.device.command.DeviceModel;
import com.melvilor.device.connect.DeviceConnectActivity;
import com.melvilor.device.gnssinfo.GnssStateActivity;
import com.melvilor.layer.BackgroundFileLayersTest;
import com.melvilor.survey.record.RecordBase;
import com.melvilor.survey.record.SmoothSurveyRecord;
import com.melvilor.testutil.Finger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.device.link.ConnectListener;
import standin.GnssReceiver;

@RunWith(RobolectricTestRunner.class)
public class MainPointSurveyActivityTest
{
	private static void start(WorkMode mode)
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainPointSurveyActivity.class);
		intent.putExtra("SurveyWordModeId", mode.getCode());
		Robolectric.buildActivity(MainPointSurveyActivity.class, intent).setup();
	}

	@Test
	public void menuStartsTheMainScreenInTheModeItPasses()
	{
		// Point survey: the screen records smoothed points.
		start(WorkMode.WORK_MODE_SURVEY);
		assertEquals(WorkMode.WORK_MODE_SURVEY, SurveyManager.getInstance().getWorkMode());
		assertTrue(RecordBase.getInstance() instanceof SmoothSurveyRecord);

		// Point stakeout runs on the same screen.
		start(WorkMode.WORK_MODE_STAKEOUT_POINT);
		assertEquals(WorkMode.WORK_MODE_STAKEOUT_POINT, SurveyManager.getInstance().getWorkMode());
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void aFingerOnTheTitlesSatelliteCountOpensTheConnectPageThenTheSatellitePage() throws Exception
	{
		// the point survey entry's Intent, as the menu builds it (buildMenuIntent answers only device entries)
		Intent menu = new Intent(RuntimeEnvironment.getApplication(), MainPointSurveyActivity.class)
				.putExtra("SurveyWordModeId", WorkMode.WORK_MODE_SURVEY.getCode());
		MainPointSurveyActivity screen = Robolectric.buildActivity(MainPointSurveyActivity.class, menu).setup().get();

		// no receiver: the connect page
		Finger.tap(screen.getWindow().getDecorView(), screen.findViewById(R.id.textView_sate));
		assertEquals(DeviceConnectActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		// the receiver stand-in connected over TCP, as the connect page sets it: the satellite page (tab 4)
		GnssReceiver receiver = new GnssReceiver(30.5, 114.25, 20.0, 4, 0, 0);
		receiver.start(0);
		try
		{
			DeviceLinkManager.getInstance().setConnectionTypeWithFlags(DeviceLinkType.NETWORK_TCP, 115200);
			DeviceLinkManager.getInstance().setDeviceType(DeviceModel.TYPE_MODEL_TX_RTK);
			DeviceLinkManager.getInstance().sendSetting("127.0.0.1:" + receiver.getPort());
			assertTrue(DeviceLinkManager.getInstance().connect());
			// the title shows the receiver's satellites ("10/10") once its epochs come in
			TextView satellites = screen.findViewById(R.id.textView_sate);
			BackgroundFileLayersTest.waitFor(() -> DeviceLinkManager.getInstance().getConnectState() == ConnectListener.ConnectState.SUCCESS
					&& satellites.getText().toString().contains("/"));
			Finger.tap(screen.getWindow().getDecorView(), screen.findViewById(R.id.textView_sate));
			// (after the command-send screen that the connection may start first)
			Intent[] next = new Intent[1];
			BackgroundFileLayersTest.waitFor(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null
					&& GnssStateActivity.class.getName().equals(next[0].getComponent().getClassName()));
			assertEquals(GnssStateActivity.class.getName(), next[0].getComponent().getClassName());
			assertEquals(4, next[0].getIntExtra("CurrentItem", -1));
		}
		finally
		{
			DeviceLinkManager.getInstance().disconnect();
			receiver.stop();
		}
	}
}
