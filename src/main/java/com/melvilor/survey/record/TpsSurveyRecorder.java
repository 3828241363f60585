/*
 * Records total-station points from distance observations, optionally averaging several of them.
 * startRecording puts the shared instance into the recording state and starts distance
 * measurement. Each observation then passes through collectSample, and once the required count is
 * met it builds record and then completes, keeps tracking or stops. buildRecord and refreshRecord
 * wrap record in a PointRecord3 and update the view, and when the language is not Chinese they
 * write raw-data lines. reset clears record and samples, so each finished measurement is taken
 * once.
 */
package com.melvilor.survey.record;

import android.os.Build;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.PointType;
import com.melvilor.base.TextUtil;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.device.tps.command.SurveyModeManager;
import com.melvilor.project.config.PointSurveyConfig;
import com.melvilor.project.data.RawDataWriter;
import com.melvilor.software.settings.RecordPointConfig;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.software.settings.TpsDeviceConnectSettings;
import com.melvilor.software.settings.TpsOrientationSettings;
import com.melvilor.survey.PointRecordMode;
import com.melvilor.survey.RecordState;
import com.melvilor.survey.StakeoutAlarmManager;
import com.melvilor.survey.SurveyManager;
import com.melvilor.survey.WorkMode;
import app.gis.layer.GisLayerManager;
import survey.geometry.PolarObservation;
import survey.geometry.SurveyMode;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 全站仪测量记录器
 */
public class TpsSurveyRecorder extends SurveyRecordBase {
    /**
     * Created on the first getInstance call and shared by every caller after that.
     */
    private static TpsSurveyRecorder m_instance = null;

    public static TpsSurveyRecorder getInstance() {
        if (null == m_instance) {
            m_instance = new TpsSurveyRecorder();
        }
        return m_instance;
    }

    /**
     * The latest completed measurement; it stays null until enough samples arrive and becomes null
     * again after reset.
     */
    protected PointRecord record = null;

    /**
     * Slope distances of the current sample run.
     */
    protected ArrayList<Double> samples = new ArrayList<>();

    /**
     * Set by startRecordingWithAveraging. It decides the required sample count and whether a full
     * run completes the recording or stops it.
     */
    private boolean averaging = false;

    /**
     * While recording, this adds the observation's distance and returns null until the required
     * count is met; the call that completes the run returns the new record's grid observation.
     * Once the count is already met, later calls return null without adding anything. Outside the
     * recording state the observation passes through unchanged.
     */
    public PolarObservation collectSample(PolarObservation coord) {
        if (recordState == RecordState.RECORD_STATE_RECORDING) {
            if (getSampleCount() >= getRequiredCount()) {
                return null;
            }

            samples.add(coord.distance);

            String strMessage = AppHelper.getStringById(R.string.string_collecting) + "<" + getSampleCount() + "/" + getRequiredCount()
                    + ">";

            if (null != viewCallback) {
                viewCallback.showCollecting(getSampleCount(), strMessage);
            }

            // With averaging off the required count is 1, so the first sample completes the
            // record.
            if (getSampleCount() >= this.getRequiredCount()) {
                record = new PointRecord();
                record.setPointData(TpsOrientationSettings.getInstance());
                record.gridCoord.copyFrom(coord);

                // Averages only when there are several samples: 10.00, 10.02 and 10.01 give 10.01,
                // which replaces the distance copied from the last observation.
                if (samples.size() > 1) {
                    // 平均间距
                    double distance = 0;
                    for (int i = 0; i < samples.size(); ++i) {
                        distance += samples.get(i) / samples.size();
                    }
                    record.gridCoord.distance = distance;
                    // Offsets are recomputed from the averaged distance and the zenith angle of
                    // the last sample. For 60° and 100 this gives horizontalDistance 86.6 and
                    // heightDifference 50.
                    double cosA = Math.cos(coord.getZenithAngle() * Math.PI / 180.0);
                    double sinA = Math.sin(coord.getZenithAngle() * Math.PI / 180.0);
                    record.gridCoord.horizontalDistance = Math.abs(sinA) * distance;
                    record.gridCoord.heightDifference = cosA * distance;
                }

                record.calculateCoordinates();

                // With averaging on, the run completes. Otherwise tracking mode clears samples so
                // the next observation builds a fresh record, and any other distance mode stops
                // recording.
                if (this.averaging) {
                    completeRecording();
                } else {
                    if (SystemConfig.getInstance().getDistanceSurveyMode() == SurveyMode.MODE_SURVEY_DISTANCE_TRACKING) {
                        samples.clear();
                    } else {
                        stopRecording();
                    }
                }

                return record.gridCoord;
            }
            // Queues a precision query through SurveyModeManager before returning null for an
            // unfinished run.
            SurveyModeManager.getInstance().queuePrecisionQuery();
            return null;
        } else {
            return coord;
        }
    }

    /**
     * Clears record and samples, enters the recording state and starts distance measurement. The
     * progress shown starts at 1 of the required count.
     */
    public void startRecording() {
        reset();
        this.midTransect = false;
        this.recordState = RecordState.RECORD_STATE_RECORDING;

        SurveyModeManager.getInstance().startDistanceSurvey();

        if (null != viewCallback) {
            viewCallback.updateProgress(1, getRequiredCount());
        }
    }

    /**
     * The flag must be set before startRecording, because the required count that startRecording
     * shows depends on it.
     */
    public void startRecordingWithAveraging(boolean averaging) {
        this.averaging = averaging;

        startRecording();
    }

    /**
     * Returns false when already idle. Otherwise it stops tracking mode and tracking, goes idle
     * and refreshes the view. record is kept, so a completed measurement can still be built after
     * stopping.
     */
    public boolean stopRecording() {
        if (recordState == RecordState.RECORD_STATE_NULL) {
            return false;
        }

        SurveyModeManager.getInstance().stopTrackingMode();
        SurveyModeManager.getInstance().stopTracking();

        recordState = RecordState.RECORD_STATE_NULL;
        if (null != viewCallback) {
            viewCallback.refreshView();
        }
        return true;
    }

    /**
     * Shows a toast and returns null when no measurement has completed. In GIS mode the record is
     * first inserted into the layer and the view gets the new id; if the GIS setting does not keep
     * survey points, no PointRecord3 is built. In CAD edit, mountain stakeout and survey modes the
     * view gets the position with id -1.
     */
    @Override
    protected PointRecord3 buildRecord() {
        if (null == record) {
            AppHelper.showToast(AppHelper.getStringById(R.string.string_prompt_record_no_finish));
            return null;
        }

        // GIS模式下先保存到图层
        if (SurveyManager.getInstance().getWorkMode().isGisMode()) {
            long pointId = GisLayerManager.getInstance().insertRecord(record, getPointType());
            if (null != viewCallback) {
                tagNEhCoord pt = record.getNeCoord();
                viewCallback.updatePosition(pointId, pt.getNorth(), pt.getEast(), pt.getHeight());
            }
            if (!PointSurveyConfig.getInstance().isGisSaveSurveyPoint()) {
                return null;
            }
        } else if ((SurveyManager.getInstance().getWorkMode() == WorkMode.WORK_MODE_CAD_EDIT
                || SurveyManager.getInstance().getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_MOUNTAIN
                || SurveyManager.getInstance().getWorkMode() == WorkMode.WORK_MODE_SURVEY) && null != viewCallback) {
            tagNEhCoord pt = record.getNeCoord();
            viewCallback.updatePosition(-1L, pt.getNorth(), pt.getEast(), pt.getHeight());
        }

        PointRecord3 pointRecord3 = new PointRecord3(getPointType());
        pointRecord3.tpsRecord.copyFrom(record);
        return pointRecord3;
    }

    @Override
    public PointRecordMode getSurveyConfig() {
        return PointRecordMode.POINT_RECORD_MODE_TPS_SURVEY;
    }

    @Override
    public PointType getPointType() {
        return PointType.POINT_TYPE_TPS_SURVEY;
    }

    /**
     * Clears baseAntenna, record and samples. It runs at the start of each run and after
     * refreshRecord takes a record.
     */
    @Override
    public void reset() {
        baseAntenna = null;
        record = null;
        samples.clear();
    }

    /**
     * Goes through refreshRecord, so a non-null result also resets the recorder.
     */
    @Override
    public PointRecord3 getRecord() {
        return refreshRecord();
    }

    /**
     * Resets only after the base class returns a record, so a failed build keeps record and
     * samples for another try. When the language is not Chinese, it writes raw-data lines: an
     * instrument header and the current date and time, then a GS line with the point name, the
     * point code and north, east and elevation to four decimals, then an initialization line.
     */
    @Override
    protected PointRecord3 refreshRecord() {
        PointRecord3 pointRecord3 = super.refreshRecord();
        if (null == pointRecord3) {
            return null;
        }

        reset();

        if (!AppHelper.isChineseLanguage()) {
            String strData;

            // write raw file Head
            strData = TextUtil.format2(
                    "--Instrument Selected:Type=TPS,profile=%s,Model=%s\r\n", TpsDeviceConnectSettings.getInstance().getFactoryType().getDisplayName(), Build.MODEL);
            RawDataWriter.getInstance().writeRawData(strData);

            strData = TextUtil.format2("--DT%s\r\n--TM%s\r\n",
                    TextUtil.formatDate("MM-dd-yyyy", Calendar.getInstance().getTime()),
                    TextUtil.formatDate("HH:mm:ss", Calendar.getInstance().getTime()));
            RawDataWriter.getInstance().writeRw5Data(strData);

            tagNEhCoord pt = pointRecord3.getNehCoord();
            strData = TextUtil.format2("GS,PN%s,N %.4f,E %.4f,EL%.4f,--%s\r\n", this.pointName, pt.getNorth(), pt.getEast(), pt.getHeight(), this.pointCode);
            RawDataWriter.getInstance().writeRawData(strData);
            RawDataWriter.getInstance().writeRw5Data(strData);
            RawDataWriter.getInstance().writeRawData("Initialization time 0,00s\r\n");
        }

        return pointRecord3;
    }

    /**
     * Does nothing when idle. Otherwise it stops tracking and, if a record exists, sounds alert 1
     * and reports it saved; if not, it sounds alert 2 and reports the run finished. It then goes
     * idle.
     */
    public void completeRecording() {
        if (recordState == RecordState.RECORD_STATE_NULL) {
            return;
        }

        SurveyModeManager.getInstance().stopTracking();

        if (hasRecord()) {
            StakeoutAlarmManager.getInstance().alertNow(1);

            if (null != viewCallback) {
                viewCallback.onRecordSaved();
            }
        } else {
            StakeoutAlarmManager.getInstance().alertNow(2);

            if (null != viewCallback) {
                viewCallback.onRecordFinished();
            }
        }

        recordState = RecordState.RECORD_STATE_NULL;
    }

    public int getSampleCount() {
        return samples.size();
    }

    /**
     * Uses the configured TPS record count only when averaging; otherwise one sample is enough.
     */
    public int getRequiredCount() {
        return this.averaging ? RecordPointConfig.getInstance().getTpsRecordCount() : 1;
    }

    public PointRecord getPointRecord() {
        return record;
    }

    public boolean hasRecord() {
        return null == record ? false : true;
    }
}
