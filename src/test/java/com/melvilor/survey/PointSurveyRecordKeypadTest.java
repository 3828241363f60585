package com.melvilor.survey;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.device.setting.ReceiverSettingScreensTest;
import com.melvilor.layer.BackgroundFileLayersTest;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.survey.record.RecordBase;
import com.melvilor.survey.record.TpsRecordUnderKeypadTest;
import com.melvilor.testutil.Finger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class PointSurveyRecordKeypadTest
{
	/** Record dragged over the point survey's keypad letters; a finger on the key under it types the key. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void aKeyUnderADraggedRecordTypesItsLetterAndRecordsNothing() throws Exception
	{
		BackgroundFileLayersTest.openProject("RecordKey");
		// the receiver stand-in connected as the connect page does: a finger on Record would start a record
		ReceiverSettingScreensTest receiver = new ReceiverSettingScreensTest();
		receiver.connect();
		try
		{
			Intent menu = new Intent(RuntimeEnvironment.getApplication(), MainPointSurveyActivity.class)
					.putExtra("SurveyWordModeId", WorkMode.WORK_MODE_SURVEY.getCode());
			MainPointSurveyActivity screen = Robolectric.buildActivity(MainPointSurveyActivity.class, menu).setup().windowFocusChanged(true).get();
			TextView g = TpsRecordUnderKeypadTest.dragRecordOntoG(screen);

			// a finger on g types g after the 5; no record starts and no point is stored
			Finger.tap(screen.getWindow().getDecorView(), g);
			assertEquals("5g", ((TextView) screen.findViewById(R.id.editText_Name)).getText().toString());
			assertEquals(RecordState.RECORD_STATE_NULL, RecordBase.getInstance().getRecordState());
			assertEquals(0, ProjectDatabase.getInstance().getAllNonDeletedPoints().size());
		}
		finally
		{
			receiver.disconnect();
		}
	}
}
