/*
 * Bundles the acceptance and sampling settings for recording a point: fix type, tolerances, PDOP
 * limit, satellite count, interval, smoothing, sampling and stability counts, and timeout. The
 * constructor sets defaults, applyRecordMode overwrites a subset with presets for one
 * PointRecordMode, and parse and toString convert to and from a comma-separated line of up to 20
 * values. The text order differs from the field declaration order, so the indexes in parse and the
 * argument list in toString must be changed together.
 */
package com.melvilor.software.settings;

import com.melvilor.base.AppHelper;
import com.melvilor.base.AppId;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextUtil;
import com.melvilor.nmeaparse.FixType;
import com.melvilor.survey.PointRecordMode;

/**********************************************************************************/
public class PointRecordParams
{
	public FixType fixType;
	public double horizontalTolerance;
	public double verticalTolerance;
	public double pdopLimit;
	public int minSatellites;
	public double heightCorrection;
	public int recordInterval;
	public int diffAge;
	public boolean enableCheck;
	public int filterMode;
	public double smoothCount;
	public double smoothDistance;
	public int smoothEpochs;
	public double smoothThreshold;
	public int   sampleCount;
	public int   stableCount;
	public int   stableEpochs;
	public int   timeoutSeconds;
	public double planeTolerance;
	public double heightTolerance;

	/**********************************************************************************/
	public PointRecordParams()
	{
		// Defaults here stay in place for any field a later parse or applyRecordMode does not set.
		fixType = FixType.FIX_TYPE_GPS;
		horizontalTolerance = 0.10;
		verticalTolerance = 0.10;
		pdopLimit = 3;
		minSatellites = 0;
		heightCorrection = 0.0;
		diffAge = 0;
		recordInterval = 1;
		enableCheck = false;
		filterMode = 0;
		smoothCount = 2;
		smoothDistance = 5;
		smoothEpochs = 5;
		smoothThreshold = 0.10;
		sampleCount = 10;
		stableCount = 3;
		stableEpochs = 3;
		timeoutSeconds = 15;
		planeTolerance = 0.10;
		heightTolerance = 0.10;
	}
	
	/**********************************************************************************/
	public void parse(final String strText)
	{
		// Null or empty text leaves every current value unchanged; unlike BaseCorrectData.parse
		// nothing is reset first.
		if (null == strText || strText.isEmpty())
		{
			return;
		}
		
		StringSplitter param = new StringSplitter();
		// The field count is not checked before indexes 0 to 16 are read.
		param.split(strText, ",");
		
		// Text order: fixType, horizontal, vertical, PDOP, satellites, interval, diff age, check
		// flag, filter, smooth count and distance, sample, stable count and epochs, timeout, plane
		// and height tolerance, then the optional fields below.
		fixType = FixType.fromValue(param.getInt(0));
		horizontalTolerance = param.getDouble(1);
		verticalTolerance = param.getDouble(2);
		pdopLimit = param.getDouble(3);
		minSatellites = param.getInt(4);
		recordInterval = param.getInt(5);
		diffAge = param.getInt(6);
		enableCheck = param.getBoolean(7);
		filterMode = param.getInt(8);
		smoothCount = param.getDouble(9);
		smoothDistance = param.getDouble(10);
		sampleCount = param.getInt(11);
		stableCount = param.getInt(12);
		stableEpochs = param.getInt(13);
		timeoutSeconds = param.getInt(14);
		planeTolerance = param.getDouble(15);
		heightTolerance = param.getDouble(16);
		// More than 18 fields means indexes 17 and 18 exist; a 17-field line keeps the current
		// smoothing epochs and threshold.
		if (param.getCount() > 18)
		{
			smoothEpochs = param.getInt(17);
			smoothThreshold = param.getDouble(18);
		}
		// A full 20-field line, as toString writes, also restores heightCorrection at index 19.
		if (param.getCount() > 19)
		{
			heightCorrection = param.getDouble(19);
		}
	}
	/*********************************************************************************************/
	public void applyRecordMode(PointRecordMode mode)
	{
		// Each case overwrites only the fields it names, so the result still depends on values set
		// earlier; for example STOP_GO leaves the smoothing, sample and stable counts as they
		// were, and unknown modes change nothing.
		switch (mode)
		{
		case POINT_RECORD_MODE_CONTROL:
			fixType = FixType.FIX_TYPE_FIXED;
			horizontalTolerance = 0.03;
			verticalTolerance = 0.05;
			pdopLimit = 3.0;
			minSatellites = 5;
			heightCorrection = 0;
			planeTolerance = 0.03;
			heightTolerance = 0.05;
			diffAge = 0;
			recordInterval = 10;
			enableCheck = false;
			filterMode = 0;
			smoothCount = 2;
			smoothDistance = 5;
			sampleCount = 10;
			stableCount = 2;
			stableEpochs = 2;
			timeoutSeconds = 15;
			break;
		case POINT_RECORD_MODE_CONTINUUM:
			fixType = FixType.FIX_TYPE_FIXED;
			horizontalTolerance = 0.05;
			verticalTolerance = 0.10;
			pdopLimit = 3;
			minSatellites = 5;
			heightCorrection = 0;
			planeTolerance = 0.05;
			heightTolerance = 0.10;
			diffAge = 0;
			recordInterval = 1;
			enableCheck = false;
			filterMode = 0;
			smoothCount = 2;
			smoothDistance = 5;
			smoothEpochs = 5;
			smoothThreshold = 0.10;
			break;
		case POINT_RECORD_MODE_STOP_GO:
			fixType = FixType.FIX_TYPE_GPS;
			// Values of 99.99 set these limits far above the other presets.
			horizontalTolerance = 99.99;
			verticalTolerance = 99.99;
			pdopLimit = 99.99;
			minSatellites = 0;
			heightCorrection = 0;
			diffAge = 0;
			planeTolerance = 0.1;
			heightTolerance = 0.2;
			recordInterval = 30;
			enableCheck = false;
			filterMode = 0;
			break;
		case POINT_RECORD_MODE_BASE_SURVEY:
			fixType = FixType.FIX_TYPE_GPS;
			horizontalTolerance = 10.0;
			verticalTolerance = 20.0;
			pdopLimit = 10.0;
			minSatellites = 0;
			heightCorrection = 0;
			diffAge = 0;
			planeTolerance = 0.05;
			heightTolerance = 0.10;
			recordInterval = 1;
			enableCheck = false;
			filterMode = 0;
			break;
		case POINT_RECORD_MODE_GIS:
		case POINT_RECORD_MODE_ELECTRIC:
			fixType = FixType.FIX_TYPE_FIXED;
			horizontalTolerance = 0.05;
			verticalTolerance = 0.10;
			pdopLimit = 3.0;
			minSatellites = 5;
			heightCorrection = 0;
			diffAge = 0;
			planeTolerance = 0.05;
			heightTolerance = 0.10;
			recordInterval = 1;
			enableCheck = false;
			filterMode = 0;
			break;
		case POINT_RECORD_MODE_SMOOTH_CONTROL:
		case POINT_RECORD_MODE_SMOOTH:
			fixType = FixType.FIX_TYPE_FIXED;
			horizontalTolerance = 0.05;
			verticalTolerance = 0.10;
			pdopLimit = 3.0;
			minSatellites = 5;
			heightCorrection = 0;
			diffAge = 0;
			planeTolerance = 0.02;
			heightTolerance = 0.03;
			// The interval is 1 when AppHelper.getConfig() equals this AppId constant and 5
			// otherwise.
			if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_TAIXUAN_KPL)
			{
				recordInterval = 1;
			}
			else
			{
				recordInterval = 5;
			}
			enableCheck = false;
			filterMode = 0;
			break;
		default:
			break;
		}
	}
	
	/*********************************************************************************************/
	public void copyFrom(PointRecordParams recordParams)
	{
		// All 20 fields are copied, including those applyRecordMode does not touch.
		fixType = recordParams.fixType;
		horizontalTolerance = recordParams.horizontalTolerance;
		verticalTolerance = recordParams.verticalTolerance;
		pdopLimit = recordParams.pdopLimit;
		minSatellites = recordParams.minSatellites;
		heightCorrection = recordParams.heightCorrection;
		recordInterval = recordParams.recordInterval;
		diffAge = recordParams.diffAge;
		enableCheck = recordParams.enableCheck;
		filterMode = recordParams.filterMode;
		smoothCount = recordParams.smoothCount;
		smoothDistance = recordParams.smoothDistance;
		smoothEpochs = recordParams.smoothEpochs;
		smoothThreshold = recordParams.smoothThreshold;
		sampleCount = recordParams.sampleCount;
		stableCount = recordParams.stableCount;
		stableEpochs = recordParams.stableEpochs;
		timeoutSeconds = recordParams.timeoutSeconds;
		planeTolerance = recordParams.planeTolerance;
		heightTolerance = recordParams.heightTolerance;
	}
	
	/**********************************************************************************/
	@Override
	public String toString()
	{
		// enableCheck is written as 1 or 0 and doubles through formatDoubleAuto, in the order
		// parse reads, ending with the three optional fields.
		return TextUtil.format2("%d,%s,%s,%s,%d,%d,%d,%d,%d,%s,%s,%d,%d,%d,%d,%s,%s,%d,%s,%s", 
				fixType.getValue(),
				TextUtil.formatDoubleAuto(horizontalTolerance, true),
				TextUtil.formatDoubleAuto(verticalTolerance, true),
				TextUtil.formatDoubleAuto(pdopLimit, true),
				minSatellites,
				recordInterval,
				diffAge,
				enableCheck ? 1 : 0,
				filterMode,
				TextUtil.formatDoubleAuto(smoothCount, true),
				TextUtil.formatDoubleAuto(smoothDistance, true),
				sampleCount,
				stableCount,
				stableEpochs,
				timeoutSeconds,
				TextUtil.formatDoubleAuto(planeTolerance, true),
				TextUtil.formatDoubleAuto(heightTolerance, true),
				smoothEpochs,
				TextUtil.formatDoubleAuto(smoothThreshold, true),
				TextUtil.formatDoubleAuto(heightCorrection, true));
	}
}
