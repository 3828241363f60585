package com.melvilor.survey.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.melvilor.device.location.LiveLocationCache;
import com.melvilor.nmeaparse.FixType;
import com.melvilor.nmeaparse.tagDateTime;
import com.melvilor.nmeaparse.tagGnssLocationItem;
import com.melvilor.software.settings.PointRecordParams;
import com.melvilor.software.settings.RecordPointConfig;
import com.melvilor.survey.RecordState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmoothSurveyRecordTest
{
	private int second = 0;
	private final SmoothSurveyRecord record = new SmoothSurveyRecord();

	@Before
	public void setTolerances()
	{
		PointRecordParams params = RecordPointConfig.getInstance().getCurrentCondition();
		params.fixType = FixType.FIX_TYPE_FIXED;
		params.horizontalTolerance = 0.03;
		params.verticalTolerance = 0.05;
		params.pdopLimit = 3;
		params.minSatellites = 0;
		params.heightCorrection = 0;
		params.diffAge = 0;
		params.recordInterval = 3;
	}

	/** One epoch from the receiver, as the position event hands it to the recorder. */
	private void epoch(FixType solution, double altitude, float hrms, boolean newTime)
	{
		epoch(solution, altitude, hrms, newTime, 0f);
	}

	/** As above, with the receiver's age of differential. */
	private void epoch(FixType solution, double altitude, float hrms, boolean newTime, float age)
	{
		tagGnssLocationItem item = new tagGnssLocationItem();
		item.setAgeOfDiff(age);
		item.setLatitude(30.0);
		item.setLongitude(114.0);
		item.setAltitude(altitude);
		item.setSolutionType(solution);
		item.setHrms(hrms);
		item.setVrms(0.02f);
		item.setPdop(1.5f);
		tagDateTime time = new tagDateTime();
		if (newTime)
		{
			second++;
		}
		time.setSecond(second);
		item.setDateTime(time);
		LiveLocationCache.getInstance().updateFromLocation(item);
		record.initRecord();
	}

	@Test
	public void smoothedPointAveragesTheFixedEpochs()
	{
		record.resetRecord();
		epoch(FixType.FIX_TYPE_FIXED, 10.00, 0.010f, true);
		epoch(FixType.FIX_TYPE_FIXED, 10.03, 0.020f, true);
		assertEquals(2, record.getReadingCount());
		epoch(FixType.FIX_TYPE_FIXED, 10.06, 0.027f, true);

		// The third epoch completes the point and stops recording.
		assertEquals(RecordState.RECORD_STATE_NULL, record.getRecordState());
		CoordSystemRecord point = record.getCurrentRecord();
		assertEquals(10.03, point.getAltitude(), 1e-9);
		assertEquals(30.0, point.getLatitude(), 1e-12);
		assertEquals(0.019, point.getHrms(), 1e-6);
	}

	@Test
	public void smoothedPointAveragesTheAgeOfDifferential()
	{
		// ages 1.5, 1.5 and 1.5 average to 1.5, stored rounded as 2
		record.resetRecord();
		epoch(FixType.FIX_TYPE_FIXED, 10.0, 0.01f, true, 1.5f);
		epoch(FixType.FIX_TYPE_FIXED, 10.0, 0.01f, true, 1.5f);
		epoch(FixType.FIX_TYPE_FIXED, 10.0, 0.01f, true, 1.5f);
		assertEquals(RecordState.RECORD_STATE_NULL, record.getRecordState());
		assertEquals(2.0f, record.getCurrentRecord().getAgeOfDiff(), 0f);
	}

	@Test
	public void epochsOutsideTheTolerancesAreNotCounted()
	{
		record.resetRecord();
		// Float when fixed is required, and an hrms equal to the limit, are refused and make the
		// recorder wait.
		epoch(FixType.FIX_TYPE_FRTK, 10.0, 0.01f, true);
		epoch(FixType.FIX_TYPE_FIXED, 10.0, 0.03f, true);
		assertEquals(0, record.getReadingCount());
		assertEquals(RecordState.RECORD_STATE_BLOCK_WAITING, record.getRecordState());

		// A good epoch resumes; the same epoch sent twice counts once.
		epoch(FixType.FIX_TYPE_FIXED, 10.0, 0.01f, true);
		epoch(FixType.FIX_TYPE_FIXED, 10.0, 0.01f, false);
		assertEquals(1, record.getReadingCount());
		assertEquals(RecordState.RECORD_STATE_RECORDING, record.getRecordState());

		// After the user chooses to go on, a float epoch is taken, a single one still is not.
		epoch(FixType.FIX_TYPE_GPS, 10.0, 0.01f, true);
		record.resumeRecording();
		epoch(FixType.FIX_TYPE_GPS, 10.0, 0.01f, true);
		assertEquals(1, record.getReadingCount());
		epoch(FixType.FIX_TYPE_FRTK, 10.0, 0.01f, true);
		assertEquals(2, record.getReadingCount());
	}

	@Test
	public void noPointWithoutAFix()
	{
		record.resetRecord();
		epoch(FixType.FIX_TYPE_INVALID, 10.0, 0.01f, true);
		assertEquals(0, record.getReadingCount());
		assertNull(record.getCurrentRecord());
	}
}
