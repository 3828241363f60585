package com.melvilor.survey.piling;

import com.melvilor.survey.record.SurveyRecord;

/**
 * Piling values of a pile point for the report, read from the point's piling record: the type is
 * the correct mode, the angle the azimuth. Length and north/east differences are not recorded by
 * the piling screens and stay 0.
 */
public class PilingData
{
	public int type = -1;
	public double angle = 0.0;
	public double length = 0.0;
	public String startTime = "";
	public String endTime = "";
	public double northDiff = 0.0;
	public double eastDiff = 0.0;

	public void parse(SurveyRecord record)
	{
		if (record instanceof PilingInfoRecord)
		{
			PilingInfoRecord info = (PilingInfoRecord) record;
			type = info.correctMode;
			angle = info.azimuth;
			startTime = info.startTime;
			endTime = info.finishTime;
		}
	}
}
