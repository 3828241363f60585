/*
 * Collects survey points continuously. Each initRecord call tests the latest fix against the
 * active filter mode and then either reports progress or saves the fix as a point. Mode 0 waits a
 * set time after the previous record and mode 1 waits for a set distance from it. Mode 2 waits
 * until the receiver has stayed near an anchor position for a set time. Saving clears the
 * per-point state, raises collectedCount and calls restartRecording, which pauses recording,
 * builds the record and then resumes.
 */
package com.melvilor.survey.record;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.NumberParser;
import com.melvilor.base.PointType;
import com.melvilor.base.TextUtil;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.device.setting.DeviceSettings;
import com.melvilor.nmeaparse.tagDateTime;
import com.melvilor.software.settings.AntennaConfig;
import com.melvilor.software.settings.PointRecordParams;
import com.melvilor.software.settings.RecordPointConfig;
import com.melvilor.survey.PointRecordMode;
import com.melvilor.survey.RecordState;
import com.melvilor.survey.StakeoutAlarmManager;
import com.melvilor.survey.SurveyManager;

public class ContinuumRecord extends RecordBase {
	private int collectedCount = 0;
	private tagNEhCoord anchorCoord = null;
	private tagDateTime anchorTime = null;
	
	public ContinuumRecord() {
		tolerance = createDefaultSettings();
	}

	@Override
	public int getRecordCount() {
		// This is the full scale of the progress value passed to showCollecting. It is 100 in
		// distance mode, where progress is a percentage, and 1 in mode 2. Otherwise it is the time
		// limit in whole seconds, so a smoothCount of 2.5 gives 3.
		if (2 == tolerance.filterMode) {
			// 按增量采集
			return 1;
		}
		else if (1 == tolerance.filterMode) {
			// 按距离采集
			return 100;
		}

		return (int) Math.ceil(tolerance.smoothCount);
	}


	@Override
	public int getMinCount() {
		return (1 == tolerance.filterMode ? 0 : 1);
	}

	@Override
	public void initRecord() {
		// While paused, initRecord ignores fixes, and restartRecording depends on this because it
		// pauses while it builds a record.
		if (RecordState.RECORD_STATE_NULL == recordState || RecordState.RECORD_STATE_PAUSE == recordState) {
			return;
		}

		GnssSurveyRecord pRecordInfo = getCurrentLocation();
		if (null == pRecordInfo) {
			String sInfo = AppHelper.getStringById(R.string.string_prompt_no_gnss_data);
			if (null != viewCallback) {
				viewCallback.showMessage(false, sInfo);
			}
			return;
		}

		if (!checkRecordCondition(pRecordInfo)) {
			return;
		}

		if (DeviceSettings.tiltMeasureEnabled) {
			// The masked value is either 0 or 2, so a result of <= 0 means bit 0x02 of the tilt
			// state is clear.
			if ((pRecordInfo.getTiltState() & 0x02) <= 0) {
				if (null != viewCallback) {
					viewCallback.showMessage(false, AppHelper.currentActivity.getString(R.string.string_ins_status_not_Ready));
				}
				return;
			}

			// restartRecording sets height to 0, so in tilt mode each new point waits until height
			// rises above 0.0001 again.
			if (height < 0.0001) {
				if (null != viewCallback) {
					viewCallback.showMessage(false, AppHelper.currentActivity.getString(R.string.string_record_wait));
				}
				return;
			}
		}

		if (2 == tolerance.filterMode) {
			// 按增量采集
			tagNEhCoord pCurrentCoord = pRecordInfo.getNeCoord();
			// When a laser offset point can be built, it replaces the receiver position in every
			// distance test in this mode.
			OffsetRecordBase pPoint = buildLaserRecord(pRecordInfo);
			if (pPoint != null) {
				pCurrentCoord = pPoint.nehCoord;
			}

			if (currentRecord != null) {
				tagNEhCoord neh = currentRecord.getNeCoord();
				OffsetRecordBase offsetRecord = getOffsetRecord();
				// A new point needs the position to be at least twice smoothThreshold away from
				// the previous record or its offset point.
				if (NumberParser.calcDistance(offsetRecord != null ? offsetRecord.nehCoord : neh, pCurrentCoord) < 2.0 * tolerance.smoothThreshold) {
					return;
				}
			}

			// A missing anchor counts as 10000000000.0 away, so the first fix always becomes the
			// anchor. Any later fix more than smoothThreshold from the anchor moves it and
			// restarts the wait.
			if ((anchorCoord != null ? NumberParser.calcDistance(anchorCoord, pCurrentCoord) : 10000000000.0) > tolerance.smoothThreshold) {
				anchorCoord = pCurrentCoord;
				anchorTime = pRecordInfo.getDateTime();
				if (null != viewCallback) {
					viewCallback.showMessage(false, AppHelper.getStringById(R.string.string_record_wait) + "<" + (collectedCount + 1) + ">");
				}
				return;
			}

			tagDateTime stopDateTime = pRecordInfo.getDateTime();
			// Elapsed seconds are taken by time of day, and a negative result means midnight has
			// passed. For example, an anchor at 23:59:58.500 and a fix at 00:00:01.000 give
			// -86397.5 + 86400 = 2.5 s.
			double dTime = (double) (3600 * stopDateTime.getHour() + 60 * stopDateTime.getMinute() + stopDateTime.getSecond()) + (double) stopDateTime.getMillisecond() * 0.001;
			dTime -= ((double) (3600 * anchorTime.getHour() + 60 * anchorTime.getMinute() + anchorTime.getSecond()) + (double) anchorTime.getMillisecond() * 0.001);
			if (dTime < 0.0) {
				dTime += 24.0 * 3600.0;
			}

			// The point is saved only after the receiver has stayed near the anchor for at least
			// smoothEpochs seconds.
			if (dTime < tolerance.smoothEpochs) {
				if (null != viewCallback) {
					viewCallback.showMessage(false, AppHelper.getStringById(R.string.string_record_wait) + "<" + (collectedCount + 1) + ">" + (" [" + (int) (dTime) + "s]"));
				}
				return;
			}
		}
		else {
			// With no previous record, the fix is saved at once in any mode other than 2.
			if (currentRecord != null) {
				if (0 == tolerance.filterMode) {
					// 按时间采集
					tagDateTime stopDateTime = currentRecord.getDateTime();
					tagDateTime startDateTime = pRecordInfo.getDateTime();

					double dTime = (double) (3600 * startDateTime.getHour() + 60 * startDateTime.getMinute()
							+ startDateTime.getSecond()) + (double) startDateTime.getMillisecond() * 0.001;
					dTime -= ((double) (3600 * stopDateTime.getHour() + 60 * stopDateTime.getMinute() + stopDateTime.getSecond()) + (double) stopDateTime.getMillisecond() * 0.001);
					if (dTime < 0.0) {
						dTime += 24.0 * 3600.0;
					}

					// Here smoothCount is the interval in seconds, and the elapsed seconds serve
					// as the progress value measured against getRecordCount.
					if (dTime < tolerance.smoothCount) {
						if (null != viewCallback)
							viewCallback.showCollecting((int) (dTime), AppHelper.getStringById(R.string.string_collecting) + "<" + (collectedCount + 1) + "> [" + ((int) (dTime)) + "s]");
						return;
					}
				} else if (1 == tolerance.filterMode) {
					// 按距离采集
					tagNEhCoord pLastCoord = currentRecord.getNeCoord();

					OffsetRecordBase pPoint = getOffsetRecord();
					if (pPoint != null) {
						pLastCoord = pPoint.nehCoord;
					}

					tagNEhCoord pCurrentCoord = pRecordInfo.getNeCoord();
					pPoint = buildLaserRecord(pRecordInfo);
					if (pPoint != null) {
						pCurrentCoord = pPoint.nehCoord;
					}

					double dDistance = NumberParser.calcDistance(pLastCoord, pCurrentCoord);
					if (dDistance < tolerance.smoothDistance) {
						if (null != viewCallback) {
							// Progress is a percentage of smoothDistance, so 0.6 m against a 2 m
							// limit shows 30.
							viewCallback.showCollecting((int) (100.0 * dDistance / tolerance.smoothDistance), AppHelper.getStringById(R.string.string_collecting)
									+ "<" + (collectedCount + 1) + "> [" + TextUtil.formatDouble(dDistance) + "m]");
						}
						return;
					}
				} else {
					// Any other mode never saves a point while a previous record exists.
					return;
				}
			}
		}

		saveCollectedPoint(pRecordInfo);
	}
	
	public void restartRecording() {
		// Pausing first makes initRecord return early while the record is built and the antenna
		// settings are reloaded.
		recordState = RecordState.RECORD_STATE_PAUSE;

		if (buildSummary()) {
			StakeoutAlarmManager.getInstance().alertNow(1);
			getRecord();
		}

		if (null != viewCallback) {
			viewCallback.onRecordReset();
		}

		height = 0.0;
		setAntennaType(SurveyManager.getInstance().getAntennaType());
		setAntennaHeight(SurveyManager.getInstance().getAntennaHeight());
		
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		// Recording resumes only if the state did not become RECORD_STATE_NULL in the meantime,
		// and the progress display restarts at 0 for the next point.
		if (RecordState.RECORD_STATE_NULL != recordState) {
			recordState = RecordState.RECORD_STATE_RECORDING;
			
			if (null != viewCallback)
				viewCallback.showCollecting(0, AppHelper.getStringById(R.string.string_collecting) + "<"+(collectedCount+1)+">");
		}
	}
	
	@Override
	public PointRecordMode getSurveyConfig() {
		return PointRecordMode.POINT_RECORD_MODE_CONTINUUM;
	};

	public PointRecordParams createDefaultSettings() {
		return RecordPointConfig.getInstance().getContinuumCondition();
	}

	@Override
	public PointType getPointType() {
		return PointType.POINT_TYPE_SURVEY_CONTINUUM;
	};
	
	protected void saveCollectedPoint(GnssSurveyRecord pRecordInfo) {
		// The anchor, previous record and readings are cleared so that this fix becomes the only
		// reading of the new point.
		anchorCoord = null;
		anchorTime = null;
		currentRecord = null;
		readings.clear();
		startTime = new tagDateTime();
		startTime.copyFrom(pRecordInfo.getDateTime());

		pRecordInfo.setDescription("a"+1);
		pRecordInfo.setProjectionType(getAntennaType());
		pRecordInfo.setGeoidHeight(getAntennaHeight());
		pRecordInfo.setCoordSystem(AntennaConfig.getInstance().getAntenna());
		readings.add(pRecordInfo);
		
		//increase collected point count.
		++collectedCount;
		
		if (null != viewCallback) {
			viewCallback.showCollecting(getRecordCount(), AppHelper.getStringById(R.string.string_collected)+"<"+collectedCount+">");
		}

		restartRecording();
	}

	@Override
	public void reset() {
		// Reloads the continuum filter settings and restarts the point count at zero; startTime is
		// left unchanged.
		tolerance = createDefaultSettings();
		currentRecord = null;
		anchorCoord = null;
		anchorTime = null;

		collectedCount = 0;
		readings.clear();
	}

	@Override
	public PointRecord3 getRecord() {
		return refreshRecord();
	};

	@Override
	public int getCountFactor() {
		return 1;
	}
}
