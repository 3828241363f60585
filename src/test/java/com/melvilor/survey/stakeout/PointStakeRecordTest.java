package com.melvilor.survey.stakeout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.base.PointType;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.device.command.DeviceLinkType;
import com.melvilor.device.command.DeviceModel;
import com.melvilor.device.location.LiveLocationCache;
import com.melvilor.layer.BackgroundFileLayersTest;
import com.melvilor.nmeaparse.FixType;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.project.data.StakeoutPointManager;
import com.melvilor.software.settings.PointRecordParams;
import com.melvilor.software.settings.RecordPointConfig;
import com.melvilor.survey.MainPointSurveyActivity;
import com.melvilor.survey.WorkMode;
import com.melvilor.survey.record.PointRecord3;
import com.melvilor.testutil.Finger;

import java.net.InetAddress;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.cad.entity.PointEntity2;
import app.device.link.ConnectListener;
import standin.GnssReceiver;

@RunWith(RobolectricTestRunner.class)
public class PointStakeRecordTest
{
	private static PointRecord3 stakeRecord()
	{
		for (PointRecord3 point : ProjectDatabase.getInstance().getAllNonDeletedPoints())
		{
			if (point.getPointType() == PointType.POINT_TYPE_SURVEY_SMOOTH)
			{
				return point;
			}
		}
		return null;
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void recordOnTheFirstPointStakesItAndNextGoesToTheSecond() throws Exception
	{
		BackgroundFileLayersTest.openProject("StakeRecord");
		PointRecordParams params = RecordPointConfig.getInstance().getCurrentCondition();
		params.fixType = FixType.FIX_TYPE_FIXED;
		params.horizontalTolerance = 0.03;
		params.verticalTolerance = 0.05;
		params.pdopLimit = 3;
		params.minSatellites = 0;
		params.heightCorrection = 0;
		params.diffAge = 0;
		params.recordInterval = 1;

		// the receiver stand-in, fixed, connected over TCP as the connect page sets it
		GnssReceiver receiver = new GnssReceiver(30.5, 114.25, 20.0, 4, 0, 0);
		receiver.start(0);
		try
		{
			DeviceLinkManager.getInstance().setConnectionTypeWithFlags(DeviceLinkType.NETWORK_TCP, 115200);
			DeviceLinkManager.getInstance().setDeviceType(DeviceModel.TYPE_MODEL_TX_RTK);
			DeviceLinkManager.getInstance().sendSetting(InetAddress.getLoopbackAddress().getHostAddress() + ":" + receiver.getPort());
			assertTrue(DeviceLinkManager.getInstance().connect());
			BackgroundFileLayersTest.waitFor(() -> DeviceLinkManager.getInstance().getConnectState() == ConnectListener.ConnectState.SUCCESS
					&& LiveLocationCache.getInstance().getNeCoord().getNorth() != 0);
			tagNEhCoord here = new tagNEhCoord();
			here.copyFrom(LiveLocationCache.getInstance().getNeCoord());

			// A1 where the receiver stands, A2 and A3 further on
			StakeoutModesTest.stakePoint("A1", here.getNorth(), here.getEast(), here.getHeight());
			StakeoutModesTest.stakePoint("A2", here.getNorth() + 10, here.getEast() + 5, here.getHeight());
			StakeoutModesTest.stakePoint("A3", here.getNorth() + 20, here.getEast() + 10, here.getHeight());
			StakeoutPointManager stake = StakeoutPointManager.getInstance();
			stake.loadStakePoints();
			PointEntity2 a1 = stake.getStakePoints().get(0);
			stake.selectStakePoint(a1);

			Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainPointSurveyActivity.class)
					.putExtra("SurveyWordModeId", WorkMode.WORK_MODE_STAKEOUT_POINT.getCode());
			MainPointSurveyActivity screen = Robolectric.buildActivity(MainPointSurveyActivity.class, intent).setup().windowFocusChanged(true).get();
			TextView target = screen.findViewById(R.id.textView_ModeValue);
			assertEquals("Target:A1", target.getText().toString());

			// a finger on Record, standing on A1: the point is stored with A1's id, and A1 is staked
			Finger.tapText(screen, "Record");
			BackgroundFileLayersTest.waitFor(() -> stakeRecord() != null);
			PointRecord3 record = stakeRecord();
			assertNotNull(record);
			// A1's stake details list the stored point (read by its stake id), and its stake state is done (1 -> 2)
			ArrayList<PointRecord3> staked = ProjectDatabase.getInstance().getStakeoutPointsByTarget(a1.getEntityId());
			assertEquals(1, staked.size());
			assertEquals(record.name, staked.get(0).name);
			assertTrue(a1.isStakeDone());
			assertEquals(2, ProjectDatabase.getInstance().getPoint(a1.getEntityId()).extraType);
			assertEquals("Target:A1", target.getText().toString());

			// Next point: A2
			Finger.tapText(screen, "Next point");
			assertEquals("A2", stake.getSelectedPoint().name);
			assertEquals("Target:A2", target.getText().toString());
		}
		finally
		{
			DeviceLinkManager.getInstance().disconnect();
			receiver.stop();
		}
	}
}
