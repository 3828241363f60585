/*
 * Smoothed point survey: collects a series of GNSS readings for one point and, once the target
 * count is reached, builds a summary record. reset() stamps the start time and reloads the
 * tolerance. initRecord() is then called for each incoming position and checks the wait delay,
 * tilt/INS readiness, duplicate timestamps and checkRecordCondition before addPoint() stores the
 * reading. When the reading count reaches getTotalCount(), finishRecording() builds the summary,
 * raises an alert and notifies viewCallback. In PPK mode the device is sent start, stop and finish
 * commands, and the reading count comes from PpkMarkerLogger instead of the local list.
 */
package com.melvilor.survey.record;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.PointType;
import com.melvilor.base.TextUtil;
import com.melvilor.device.command.CommandDeviceType;
import com.melvilor.device.command.DeviceCommand;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.device.command.DeviceManager;
import com.melvilor.device.setting.DeviceSettings;
import com.melvilor.nmeaparse.FixType;
import com.melvilor.nmeaparse.tagDateTime;
import com.melvilor.project.config.PointSurveyConfig;
import com.melvilor.project.data.StakeoutPointManager;
import com.melvilor.software.settings.AntennaConfig;
import com.melvilor.software.settings.PointRecordParams;
import com.melvilor.software.settings.RecordPointConfig;
import com.melvilor.survey.PointRecordMode;
import com.melvilor.survey.RecordState;
import com.melvilor.survey.StakeoutAlarmManager;
import com.melvilor.survey.SurveyManager;
import com.melvilor.survey.WorkMode;
import com.melvilor.survey.display.FunctionDispatcher;

import app.cad.entity.DrawableElement;
import app.survey.config.AntennaType;
import app.survey.config.CoordRecord;
import app.survey.config.PpkMarkerLogger;

import java.util.ArrayList;

/**
 * 平滑测量
 */
public class SmoothSurveyRecord extends RecordBase {

    /**
     * Whole seconds since startMillis, recomputed on each initRecord() call to enforce the wait
     * delay.
     */
    private int elapsedSeconds = 0;
    /**
     * Wall-clock time of the last reset(), where the delay countdown starts. While it is still 0,
     * elapsedSeconds is large, so the delay check passes.
     */
    private long startMillis = 0;


    public SmoothSurveyRecord() {
        super();
        // Tolerance is loaded from the current record condition, so diffAge and the other limits
        // are set before any reading arrives.
        tolerance = getDefaultSetting();
    }


    @Override
    public int getReadingCount() {
        // In PPK mode with an output path set, samples are logged by PpkMarkerLogger, so its count
        // replaces the local list size. This count also drives the finish check in addPoint().
        if (isPpkMode() && !PpkMarkerLogger.outputPath.isEmpty()) {
            return PpkMarkerLogger.getSampleCount();
        }

        return readings.size();
    }


    /**
     * 获取测量记录: 用于平滑测量时的检核测量
     */
    @Override
    public OffsetRecordBase getOffsetRecord() {
        OffsetRecordBase surveyRecord = super.getOffsetRecord();

        // Survey check: when the base class gives no offset record and checking is enabled, an
        // offset record is built from currentRecord using the configured horizontal and vertical
        // limits.
        if (surveyRecord == null && PointSurveyConfig.getInstance().isEnableSurveyCheck()) {
            OffsetSurveyRecord offsetRecord = new OffsetSurveyRecord();
            offsetRecord.surveyData.copyFrom(currentRecord);

            offsetRecord.offsetDistance = PointSurveyConfig.getInstance().getLimitHorizontal();
            offsetRecord.offsetHeight = PointSurveyConfig.getInstance().getLimitVertical();
            offsetRecord.calculateLocalFinal();

            // The check flag is cleared, so later calls return the base result until checking is
            // enabled again. The menu is then refreshed.
            PointSurveyConfig.getInstance().setEnableSurveyCheck(false);

            FunctionDispatcher.getInstance().refreshMenu();

            return offsetRecord;
        } else {
            return surveyRecord;
        }
    }


    @Override
    public void initRecord() {
        // With no active recording, the position is ignored.
        if (RecordState.RECORD_STATE_NULL == recordState) {
            return;
        }

        // Outside PPK mode, positions stop being accepted once the target count is reached and no
        // record is pending.
        if (getReadingCount() >= getTotalCount() && null == currentRecord && !isPpkMode()) {
            return;
        }

        GnssSurveyRecord gpsRecord = getCurrentLocation();

        // Without a current GNSS position, the user is told so and nothing is recorded.
        if (null == gpsRecord) {
            String strMessage = AppHelper.getStringById(R.string.string_prompt_no_gnss_data);

            if (null != viewCallback) {
                viewCallback.showMessage(false, strMessage);
            }

            return;
        }

        if (!isPpkMode()) {
            int delay = tolerance.diffAge;

            // On this device type with a known height, the delay is at least 1 s and the record is
            // projected as a pole. The phase height adds antenna easting and elevation; for
            // example, 1.8 + 0.1 + 0.05 gives 1.95.
            if (DeviceManager.getInstance().getDeviceType() == CommandDeviceType.TYPE_GIM_MINI && height > 0.0001) {
                if (delay < 1) {
                    delay = 1;
                }

                gpsRecord.setProjectionType(AntennaType.Pole);
                gpsRecord.setGeoidHeight(height);

                CoordRecord amHeight = AntennaConfig.getInstance().getAntenna();
                gpsRecord.setPhaseHeight(height + amHeight.easting + amHeight.elevation);
            } else if (DeviceSettings.tiltMeasureEnabled) {
                // Bit value 2 of the tilt state must be set; otherwise the INS is reported not
                // ready and the reading is skipped.
                if ((gpsRecord.getTiltState() & 2) <= 0) {
                    String strMessage = AppHelper.currentActivity.getString(R.string.string_ins_status_not_Ready);

                    if (null != viewCallback) {
                        viewCallback.showMessage(false, strMessage);
                    }
                    return;
                }

                //当ins未能获取高程时, 暂不记录
                if (height < 0.0001) {
                    String strMessage = AppHelper.currentActivity.getString(R.string.string_record_wait);

                    if (null != viewCallback) {
                        viewCallback.showMessage(false, strMessage);
                    }
                    return;
                }
            }

            // Example: with a delay of 5 and a reset 3.4 s ago, elapsedSeconds is 3, so a
            // remaining wait of 2 is shown and the reading is dropped.
            elapsedSeconds = (int) ((System.currentTimeMillis() - startMillis) / 1000L);
            if (elapsedSeconds < delay) {
                // A %d placeholder is appended to the localized text, and format2 fills it with
                // the remaining seconds.
                String strMessage = AppHelper.currentActivity.getString(R.string.string_record_survey_delay_wait) + "%d";
                String strMessage2 = TextUtil.format2(strMessage,  delay - elapsedSeconds);

                if (null != viewCallback) {
                    viewCallback.showMessage(false, strMessage2);
                }
                return;
            }
        }

        // The start time is copied from the first position with a valid fix, only while startTime
        // is null.
        if (null == startTime && gpsRecord.getSolutionType() != FixType.FIX_TYPE_INVALID) {
            startTime = new tagDateTime();
            startTime.copyFrom(gpsRecord.getDateTime());
        }

        if (readings.size() > 0) {
            //该点时间戳值相同, 不记录
            if (gpsRecord.getDateTime().getSecond() == readings.get(readings.size() - 1).getDateTime().getSecond()
                    && gpsRecord.getDateTime().getMillisecond() == readings.get(readings.size() - 1).getDateTime().getMillisecond()) {
                return;
            }
        }

        // Readings that fail the record conditions are dropped without a message.
        if (!checkRecordCondition(gpsRecord)) {
            return;
        }

        addPoint(gpsRecord);
    }


    @Override
    public void resetRecord() {
        super.resetRecord();

        // In PPK mode, the base reset is followed by a start command to the receiver.
        if (isPpkMode()) {
            // 开始记录命令
            DrawableElement surveyDataBase = StakeoutPointManager.getInstance().getLastSurveyPoint();
            // The index is the last survey point's entity id plus one, wrapped below 10000, or 1
            // if there is none; for example, id 9999 gives 0.
            int nIndex = surveyDataBase != null ? (int)(surveyDataBase.getEntityId() + 1) % 10000 : 1;
            String cmd = DeviceCommand.getInstance().buildStartCommand(nIndex, getPointName(), getPointCode(), getTotalCount());
            // Commands are sent only when the builder returns non-empty text; the same check is
            // used for the stop and finish commands.
            if (null != cmd && !cmd.isEmpty()) {
                DeviceLinkManager.getInstance().sendCommand(cmd);
            }
        }
    }


    @Override
    public boolean discardRecords() {
        // If the base discard fails, nothing more is done; in PPK mode the receiver is then told
        // to stop.
        if (!super.discardRecords()) {
            return false;
        }

        if (isPpkMode()) {
            // 停止记录命令
            String cmd = DeviceCommand.getInstance().buildStopCommand();
            if (null != cmd && !cmd.isEmpty()) {
                DeviceLinkManager.getInstance().sendCommand(cmd);
            }
        }

        return true;
    }


    public void finishRecording() {
        if (isPpkMode()) {
            // 结束记录命令
            String cmd = DeviceCommand.getInstance().buildFinishCommand(getPointName(), getPointCode(), getReadingCount());
            if (null != cmd && !cmd.isEmpty()) {
                DeviceLinkManager.getInstance().sendCommand(cmd);
            }
        }

        // 测量记录结束, 生成测量记录
        if (buildSummary()) {
            StakeoutAlarmManager.getInstance().alertNow(1);

            if(null != viewCallback) {
                viewCallback.onRecordSaved();
            }
        }
        else {
            StakeoutAlarmManager.getInstance().alertNow(2);
            if(null != viewCallback) {
                viewCallback.onRecordFinished();
            }
        }

        // Recording ends in both cases, so later initRecord() calls return at once.
        recordState = RecordState.RECORD_STATE_NULL;
    }


    @Override
    public PointRecordMode getSurveyConfig() {
        return PointRecordMode.POINT_RECORD_MODE_SMOOTH;
    }


    /**
     * 当前记录条件
     */
    public PointRecordParams getDefaultSetting() {
        return RecordPointConfig.getInstance().getCurrentCondition();
    }


    /**
     * 测量点类型
     */
    @Override
    public PointType getPointType() {
        if (isPpkMode()) {
            return PointType.POINT_TYPE_SURVEY_PPK;
        }
        return PointType.POINT_TYPE_SURVEY_SMOOTH;
    }


    protected boolean isPpkMode() {
        // PPK applies only when it is enabled and the work mode is not WORK_MODE_SURVEY_TEXT.
        return SurveyManager.getInstance().getWorkMode() != WorkMode.WORK_MODE_SURVEY_TEXT
                && PointSurveyConfig.getInstance().isEnablePPK();
    }


    protected void addPoint(GnssSurveyRecord record) {
        // Each reading is labelled a1, a2, and so on by its position in the list.
        record.setDescription(String.format("a%d", readings.size()+1));;

        readings.add(record);

        String strMessage = AppHelper.getStringById(R.string.string_collecting) + "<" + getReadingCount() + "/" + getTotalCount() + ">";
        if (null != viewCallback) {
            viewCallback.showCollecting(getReadingCount(), strMessage);
        }

        // Reaching the target count finishes recording here, inside the initRecord() call that
        // added the reading.
        if (getReadingCount() >= getTotalCount()) {
            finishRecording();
        }
    }

    @Override
    public void reset() {
        // Pending data is cleared and the wait delay restarts; the tolerance is reloaded so
        // changed record settings apply to the next point.
        currentRecord = null;

        elapsedSeconds = 0;
        startMillis = System.currentTimeMillis();
        tolerance = getDefaultSetting();

        currentRecord = null;
        readings.clear();
    }


    @Override
    public PointRecord3 getRecord() {
        // The record is obtained from refreshRecord() on every call.
        return refreshRecord();
    }
}
