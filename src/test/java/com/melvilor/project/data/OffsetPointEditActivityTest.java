package com.melvilor.project.data;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.alpha.surpro.R;
import com.melvilor.base.PointType;
import com.melvilor.layer.BackgroundFileLayersTest;
import com.melvilor.survey.record.OffsetSurveyRecord;
import com.melvilor.survey.record.PointRecord3;
import com.melvilor.testutil.Finger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class OffsetPointEditActivityTest
{
	/** An offset point's detail, as the point library opens it, shows the speed (km/h) and course it was measured on. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void theDetailShowsTheSpeedAndHeadingOfTheMeasurement()
	{
		BackgroundFileLayersTest.openProject("OffsetDetail");
		OffsetSurveyRecord offset = new OffsetSurveyRecord();
		offset.surveyData.setVelocity(2.5f);
		offset.surveyData.setAzimuth(45f);
		offset.surveyData.setAgeOfDiff(1f);
		PointRecord3 point = new PointRecord3(PointType.POINT_TYPE_OFFSET_SURVEY);
		point.name = "O1";
		point.offsetRecord = offset;
		OffsetPointEditActivity.editingPoint = point;

		OffsetPointEditActivity form = Robolectric.buildActivity(OffsetPointEditActivity.class).setup().get();
		View row = (View) Finger.find(form.getWindow().getDecorView(), form.getString(R.string.label_point_detail_speed)).getParent();
		assertEquals("9.000", ((TextView) row.findViewById(R.id.textView_Value)).getText().toString());
		assertEquals("45\u00b000\u203200.0000\u2033", ((TextView) row.findViewById(R.id.textView_Value2)).getText().toString());
	}
}
