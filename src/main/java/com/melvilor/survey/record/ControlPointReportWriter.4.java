package com.melvilor.survey.record;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.PointType;
import com.melvilor.base.TextUtil;
import com.melvilor.device.command.CommandItem;
import com.melvilor.device.command.DeviceCommand;
import com.melvilor.device.command.NtripCommandSender;
import com.melvilor.nmeaparse.tagDateTime;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.setting.coordsystem.SystemType;
import com.melvilor.software.settings.PointRecordParams;
import com.melvilor.software.settings.RecordPointConfig;
import com.melvilor.survey.RecordState;
import com.melvilor.survey.StakeoutAlarmManager;
import java.util.ArrayList;

public class ControlPointReportWriter extends RecordBase {

	@Override
	public PointType getPointType() {
		return PointType.POINT_TYPE_SURVEY_CONTROL;
	}

	public void setRecordList(ArrayList<GnssSurveyRecord> listRecord, SystemType eSystemType) {
		readings.clear();

		for (int i = 0; i < listRecord.size(); i++) {
			GnssSurveyRecord recItem = listRecord.get(i);

			// Only the local system converts each point, using that record's own date; the records
			// are then added unchanged in order.
			if (eSystemType == SystemType.SYSTEM_TYPE_LOCAL) {
				tagDateTime dateTime = recItem.getDateTime();
				CoordSystemManager2.getInstance().setPointCoord(
						recItem.blhCoord, recItem.neCoord, dateTime.getYear(), dateTime.getMonth(), dateTime.getDay());
			}
		}
		readings.addAll(listRecord);
	}

	public void endRecording() {
		if (isFinished()) { 
			if (callback != null) { 
				StakeoutAlarmManager.getInstance().alertNow(1);
				callback.onRecordSaved();
			}
		} else {
			if (callback != null) { 
				StakeoutAlarmManager.getInstance().alertNow(2);
				callback.onRecordFinished();
			}
		}

		// The state is cleared whether or not a callback is set.
		recordState = RecordState.RECORD_STATE_NULL;
	}

	public PointRecordParams getDefaultSettings() {
		return RecordPointConfig.getInstance().getControlCondition();
	}

	@Override
	public void reset() {
		params = getDefaultSettings();

		letterIndex = 0;
		pointInGroup = 0;
		fixedSeconds = 0;

		intervalSeconds = 0;
		fixStartMillis = System.currentTimeMillis();
		lastMillis = System.currentTimeMillis();

		recordState = RecordState.RECORD_STATE_RECORDING;
		currentRecord = null;
		readings.clear();
	}

	public void setStartTime(tagDateTime dateTime, RecordSettings settings) {
		startTime = new tagDateTime();
		startTime.setFrom(dateTime);

		this.settings = settings;
	}

	private RecordSettings settings = null;

	int letterIndex = 0;
	int pointInGroup = 0;
	int fixedSeconds = 0;
	int intervalSeconds = 0;
	long fixStartMillis = 0;
	long lastMillis = 0;

	protected void appendPoint(GnssSurveyRecord recordPoint) {
		// description like "a1", "a2", ... "b1": letter per round, number per reading
		recordPoint.setDescription(TextUtil.format2("%c%d", (char) ('a' + letterIndex), pointInGroup+1));
		readings.add(recordPoint);

		pointInGroup++;

		// pointInGroup is already incremented here, so both counters show 1-based.
		String statusText = TextUtil.format2("<" +
				AppHelper.getStringById(R.string.string_times) + "%d/%d," +
				AppHelper.getStringById(R.string.string_counts) + "%d/%d>",
				letterIndex + 1, params.stableEpochs,
				pointInGroup, params.sampleCount);

		if (callback != null) {
			callback.showCollecting(getReadingCount(), statusText);
		}

		// After sampleCount readings the round closes and the letter advances; after stableEpochs
		// rounds recording ends. With sampleCount 3 and stableEpochs 2: a1 a2 a3 b1 b2 b3, then
		// endRecording.
		if (pointInGroup >= params.sampleCount) {
			pointInGroup = 0;
			
			letterIndex++;
			if (letterIndex >= params.stableEpochs) {
				endRecording();
			} else {
				// Pending device commands are resent between rounds only when a timeout is set and
				// the list is non-empty, never after the last round.
				if (params.timeoutSeconds > 0) {
					ArrayList<CommandItem> commandList = DeviceCommand.getInstance().getPendingCommands();
					if (commandList != null && commandList.size() > 0) {
						NtripCommandSender.getInstance().setCommands(commandList);
						NtripCommandSender.getInstance().startSending();
					}
				}

				// Restarts the fixed-time count so the next round starts from zero.
				fixedSeconds = 0;
			}
		}
	}

	@Override
	public PointRecord3 getRecord() {
		return refreshRecord();
	}

	@Override
	protected boolean checkRecordCondition(final GnssSurveyRecord pointCoord) {
		final String strReason = getRecordBlockReason(pointCoord);
		// A null reason means the point may be recorded.
		if (null != strReason) {
			if (callback != null) {
				callback.showMessage(null != pointCoord, strReason);
			}
			return false;
		}

		return true;
	}
}
