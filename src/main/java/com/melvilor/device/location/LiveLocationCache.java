/*
 * Holds one live GNSS fix as a shared record and derives from it the coordinates, heading, status
 * text and spoken announcements that callers read. Each incoming location passes through
 * updateFromLocation. That method copies the item into the record and rescales accuracy by
 * receiver type. It then fills satellite counts, antenna and ITRF settings and tilt flags,
 * refreshes the status text, projects BLH to NEh, picks a heading source, adds any point offset
 * and pushes a snapshot into the attached laser record. isFixRecent ages the fix out after 2.5
 * seconds without updates. The static lock guards the copies made by getRawCoord, getNeCoord and
 * buildSnapshot.
 */
package com.melvilor.device.location;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.AppId;
import com.melvilor.base.TextUtil;
import com.melvilor.base.NumberParser;
import com.melvilor.coordconvert.ItrfType;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.device.command.CommandParseType;
import com.melvilor.device.command.CommandType;
import com.melvilor.device.command.DeviceCommand;
import com.melvilor.device.command.DeviceLinkManager;
import com.melvilor.device.command.DeviceManager;
import com.melvilor.device.setting.DeviceSettings;
import com.melvilor.nmeaparse.FixType;
import com.melvilor.nmeaparse.SensorType;
import com.melvilor.nmeaparse.tagDateTime;
import com.melvilor.nmeaparse.tagGnssLocationItem;
import com.melvilor.nmeaparse.tagGnssRefStationItem;
import com.melvilor.nmeaparse.tagSatelliteInfoListItem;
import com.melvilor.project.ProjectManager;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.setting.coordsystem.SystemType;
import com.melvilor.software.setting.SpeechAnnouncer;
import com.melvilor.software.settings.AntennaConfig;
import com.melvilor.software.settings.BaseCorrectConfig;
import com.melvilor.software.settings.DirectionType;
import com.melvilor.software.settings.OffsetPointCorrectConfig;
import com.melvilor.software.settings.PointPairRecord;
import com.melvilor.software.settings.StakeoutSettings;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.software.settings.TtsSettings;
import com.melvilor.survey.record.GnssSurveyRecord;
import com.melvilor.survey.record.TiltLaserRecord;

import app.survey.config.EmptyConfig;
import app.survey.config.FixStatus;
import app.survey.config.GnssStatus;
import app.survey.config.WorkMode;

import java.util.Calendar;

/**
 * A single process-wide fix built on GnssSurveyRecord, so the inherited fields (neCoord, blhCoord,
 * coordTransform, offsetCoord, refStation) are filled in here on each update.
 */
public class LiveLocationCache extends GnssSurveyRecord
{
    /**
     * Only getRawCoord, getNeCoord and buildSnapshot synchronize on this object when they copy
     * fields out.
     */
    public static final Object lock = new Object();

    /**
     * Stamped by updateFromLocation; isFixRecent compares it with the clock to decide when the fix
     * has gone stale.
     */
    long lastFixTime = 0;
    /**
     * Stamped by setVoiceAlert and setSignalAlert; both alerts are marked invalid once 2.5 seconds
     * pass without either setter being called.
     */
    long lastDiffTime = 0;

    /**
     * Supplies the RTK and AR headings read when headingMode is 1 or 2; cleared by reset and
     * resetHeading.
     */
    private LocationState headingFilter = new LocationState();

    /**
     * Last text handed to the speech queue, so an unchanged status is not spoken again on every
     * fix.
     */
    private String lastStatusText = "";

    /**
     * When set, each update copies a snapshot into its observation, and getNeCoord may return its
     * laser coordinate instead of the GNSS one.
     */
    public static TiltLaserRecord currentRecord;

    private static LiveLocationCache instance;

    /**
     * Creates the instance lazily on the first call and returns the same one afterwards.
     */
    public static LiveLocationCache getInstance() {
        if (instance == null)
            instance = new LiveLocationCache();
        return instance;
    }

    @Override
    public void setRefStation(tagGnssRefStationItem refStation) {
        if (this.refStation == null) {
            this.refStation = new tagGnssRefStationItem();
        }
        this.refStation.set(refStation);
    }

    private tagNEhCoord rawCoord = new tagNEhCoord();

    /**
     * Returns neCoord with the point offset already applied but without the laser substitution
     * done in getNeCoord. The same rawCoord object comes back on every call, so each call
     * overwrites what the previous caller was given.
     */
    public tagNEhCoord getRawCoord() {
        synchronized (lock) {
            rawCoord.copyFrom(neCoord);
        }
        return rawCoord;
    }

    /**
     * Display text written by updateVoiceStatus; also the value getSolutionDescription returns.
     */
    String voiceStatus = "";

    /**
     * Modes 1 and 2 read the filter live on each call. Mode 0, or any other value, returns the
     * heading stored at the last update, which came from the sensor or tilt azimuth.
     */
    public double getHeadingValue() {
        switch (headingMode) {
            case 1:
                return headingFilter.getRtkHeading();
            case 2:
                return headingFilter.getArHeading();
        }
        return headingValue;
    }

    public String getStatusText() {
        // A nonzero tilt state appends the decoded INS flags in parentheses after the solution
        // text.
        if (getTiltState() != 0)
            return voiceStatus + TextUtil.format2("(%s)", getInsStatusText(getTiltState()));
        return voiceStatus;
    }

    public float getSensorHeading(){
        // With a point-pair transform present, the raw heading is passed through its azimuth
        // correction before it is returned.
        if (coordTransform != null)
            return (float) coordTransform.getCorrectedAzimuth(getHeading());
        return getHeading();
    }

    /**
     * Decodes the tilt state bit by bit and joins the matching messages with "|". For bits 4, 16
     * and 64, the message chosen depends on the receiver command type. For example, state 6 on a
     * receiver outside the bit-4 list gives the Ready text, then "|", then the Inaccurate text.
     */
    public String getInsStatusText(int state) {
        String statusText = "";
        if (state != 0) {
            if ((state & 2) > 0)
                statusText += AppHelper.getStringById(R.string.string_ins_status_Ready);

            if ((state & 4) > 0) {
                if (!statusText.isEmpty())
                    statusText += "|";
                if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_NMEA_GIM_MINI
                        || DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_QXWZ
                        || DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_HI_TARGET
                        || DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_EMLID_REACH_RS3) {
                    statusText += AppHelper.getStringById(R.string.string_ins_status_not_Ready);
                } else {
                    statusText += AppHelper.getStringById(R.string.string_ins_status_Inaccurate);
                }
            }

            if ((state & 8) > 0) {
                if (!statusText.isEmpty())
                    statusText += "|";
                statusText += AppHelper.getStringById(R.string.string_ins_status_TiltReject);
            }

            if ((state & 16) > 0) {
                if (!statusText.isEmpty())
                    statusText += "|";
                if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_HI_TARGET)
                    statusText += AppHelper.getStringById(R.string.string_ins_status_non_rtk_compensation);
                else
                    statusText += AppHelper.getStringById(R.string.string_ins_status_GnssReject);
            }

            if ((state & 32) > 0) {
                if (!statusText.isEmpty())
                    statusText += "|";
                statusText += AppHelper.getStringById(R.string.string_ins_status_GyrOverRange);
            }

            if ((state & 64) > 0) {
                if (!statusText.isEmpty())
                    statusText += "|";
                if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_EMLID_REACH_RS3)
                    statusText += AppHelper.getStringById(R.string.string_ins_status_MovingToFast);
                else
                    statusText += AppHelper.getStringById(R.string.string_ins_status_NeedMoving);
            }

            if ((state & 128) > 0) {
                if (!statusText.isEmpty())
                    statusText += "|";
                statusText += AppHelper.getStringById(R.string.string_ins_status_GnssLost);
            }

            if ((state & 256) > 0) {
                if (!statusText.isEmpty())
                    statusText += "|";
                statusText += AppHelper.getStringById(R.string.string_ins_status_AccOverRange);
            }

            if ((state & 512) > 0) {
                if (!statusText.isEmpty())
                    statusText += "|";
                statusText += AppHelper.getStringById(R.string.string_ins_status_MemsOnly);
            }

            if ((state & 1024) > 0) {
                if (!statusText.isEmpty())
                    statusText += "|";
                statusText += AppHelper.getStringById(R.string.string_ins_status_MagEnvChange);
            }

            // COMNAV and Emlid show a placeholder only when no other flag matched. Other receivers
            // prefix the Finit text when bit 1 is set, so state 3 gives the Finit text, then "|",
            // then the Ready text.
            if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_COMNAV) {
                if (statusText.isEmpty())
                    statusText = AppHelper.getStringById(R.string.string_ins_status_Finit);
            } else if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_EMLID_REACH_RS3) {
                if (statusText.isEmpty())
                    statusText = AppHelper.getStringById(R.string.string_record_wait);
            } else {
                if ((state & 1) > 0) {
                    if (statusText.isEmpty())
                        statusText = AppHelper.getStringById(R.string.string_ins_status_Finit);
                    else
                        statusText = AppHelper.getStringById(R.string.string_ins_status_Finit) + "|" + statusText;
                }
            }

            // Bit 0x8000 without bit 2 discards everything decoded above and shows only the
            // not-ready-center message; updateFromLocation sets that bit.
            if ((state & 2) <= 0 && (state & 0x8000) > 0)
                statusText = AppHelper.getStringById(R.string.string_ins_status_not_ready_center);
        }
        return statusText;
    }

    /**
     * Returns null for a stale or invalid fix. Note that isFixRecent, called here, can itself
     * downgrade the solution to no-data.
     */
    public GnssSurveyRecord buildSnapshot() {
        if (!isFixRecent() || getSolutionType() == FixType.FIX_TYPE_INVALID) {
            return null;
        }

        GnssSurveyRecord copy = null;
        synchronized (lock) {
            copy = new GnssSurveyRecord();
            // The copy is taken under the lock, so the later edits below change only the snapshot
            // and not the live record.
            copy.copyFrom(this);
        }

        if (copy.getSensorType().getValue() >= SensorType.TYPE_SENSOR_TILT.getValue() &&
                copy.getTiltState() > 0) {
            // When neither bit 1 nor bit 2 is set but 0x8000 is, the snapshot is stripped of tilt
            // data and becomes a plain GNSS record. This test uses mask 3, while the status text
            // uses mask 2.
            if ((copy.getTiltState() & 3) <= 0 && (copy.getTiltState() & 0x8000) > 0) {  // 倾斜杆超限
                copy.setTiltState(0);
                copy.setSensorType(SensorType.TYPE_SENSOR_NULL);
            }
        }

        // In RTCM coordinate-system mode, the transformed latitude and longitude become the
        // snapshot's base coordinate. If the transform fails, the copied base coordinate stays as
        // it was.
        if (ProjectManager.getInstance().getUseCoordSystemType() == SystemType.SYSTEM_TYPE_RTCM) {
            tagBLHCoord blhCoord = copy.getBlhCoord();
            tagBLHCoord blhCoordTransOut = new tagBLHCoord();
            if (CoordSystemManager2.getInstance().transformBlh(blhCoord.getLatitude(), blhCoord.getLongitude(), blhCoordTransOut)) {
                copy.setBaseCoord(blhCoordTransOut);
            }
        }
        return copy;
    }


    /**
     * Latest satellite list; updateFromLocation falls back to it when GGA reports zero satellites.
     */
    private tagSatelliteInfoListItem satelliteInfo = null;

    public tagSatelliteInfoListItem getSatelliteInfo() {
        return satelliteInfo;
    }

    /**
     * RESERVED_T solutions skip the timeout and only report whether data has arrived. For others,
     * a fix last stamped at 1000 ms and checked at 3600 ms is 2600 ms old, so it goes stale. The
     * solution then becomes NO_DATA, or FIXEDPOS for an ALLYNAV base. The status is announced and
     * the link report refreshed. Because fRawData is cleared, this runs once per outage.
     */
    public boolean isFixRecent() {
        if (getSolutionType() == FixType.FIX_TYPE_RESERVED_T) {
            return fRawData;
        }
        long currentTime = System.currentTimeMillis();
        if (fRawData && (currentTime - lastFixTime) > 2500) {  // 超过2.5秒没有数据.
            fRawData = false;
            if (DeviceManager.getInstance().getParseType() == CommandParseType.PARSE_TYPE_ALLYNAV) {
                if (DeviceManager.getInstance().rtkConfig.role == WorkMode.Base) {
                    setSolutionType(FixType.FIX_TYPE_FIXEDPOS);
                } else if (DeviceManager.getInstance().rtkConfig.role == WorkMode.Static) {
                    setSolutionType(FixType.FIX_TYPE_NO_DATA);
                } else {
                    setSolutionType(FixType.FIX_TYPE_NO_DATA);
                }
            } else {
                setSolutionType(FixType.FIX_TYPE_NO_DATA);
            }
            updateVoiceStatus();
            DeviceLinkManager.getInstance().refreshReport();
        }

        // The alert checks run even while a fix is current, because they follow lastDiffTime,
        // which only the alert setters stamp.
        if ((null != voiceAlert) && voiceAlert.valid &&
                ((currentTime - lastDiffTime) > 2500)) {    // 超过2.5秒没有数据.
            voiceAlert.valid = false;
        }

        if ((null != signalAlert) && signalAlert.valid &&
                ((currentTime - lastDiffTime) > 2500)) {    // 超过2.5秒没有数据.
            signalAlert.valid = false;

        }

        return fRawData;
    }

    public void reset() {
        // A first call only creates the instance and returns, so the field resets below are
        // skipped.
        if (null == instance) {
            instance = new LiveLocationCache();
            return;
        }

        // The transform is saved before clear and set back afterwards, so the point pair survives
        // a reset.
        PointPairRecord pointPairRecord = instance.getCoordTransform();
        instance.clear();
        instance.setCoordTransform(pointPairRecord);

        satelliteInfo = null;

        voiceAlert = null;
        signalAlert = null;
        headingFilter.reset();
        refStation = null;
        headingMode = 0;
        headingValue = 0;
    }

    public void resetHeading() {
        headingFilter.reset();
    }

    /**
     * Reused buffer returned by getNeCoord; each call overwrites it.
     */
    private tagNEhCoord outputCoord = new tagNEhCoord();
    /**
     * True from each updateFromLocation until isFixRecent finds the fix older than 2.5 seconds.
     */
    private boolean fRawData = false;

    public void updateFromLocation(tagGnssLocationItem locationItem) {
        // The time is stamped before anything else so that isFixRecent treats this item as fresh.
        lastFixTime = System.currentTimeMillis();
        fRawData = true;


        super.set(locationItem);
        // Fixed and float solutions always report an age of at least 1 second; for example, 0.0
        // becomes 1.0, while 1.4 is left unchanged.
        if (getAgeOfDiff() < 1.0) {
            if ((getSolutionType() == FixType.FIX_TYPE_FIXED) ||
                    (getSolutionType() == FixType.FIX_TYPE_FRTK)) {
                setAgeOfDiff(1.0f);
            }
        }

        // Accuracy is rescaled by receiver type. ALLYNAV, R10 and HI_TARGET halve both values.
        // GOOD_SURVEY, TX and ZX halve them only under the Meridian app config. ALPHA scales only
        // hrms, so 0.02 becomes 0.00625. COMNAV under DI_MAP divides hrms by 2.176.
        if ((DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_ALLYNAV) ||
                (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_ALLYNAV_R10) ||
                (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_HI_TARGET)) {
            setHrms((float) (locationItem.getHrms() * 0.5));
            setVrms((float) (locationItem.getVrms() * 0.5));
        } else if ((DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_GOOD_SURVEY) ||
                (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TX) ||
                (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_ZX)) {
            if (com.melvilor.base.AppHelper.getConfig() == AppId.APP_ID_SURVEY_MERIDIAN) {
                setHrms((float) (locationItem.getHrms() * 0.5));
                setVrms((float) (locationItem.getVrms() * 0.5));
            }
        } else if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_ALPHA) {
            setHrms((float) (locationItem.getHrms() * 0.3125));
        } else if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_COMNAV) {
            if (com.melvilor.base.AppHelper.getConfig() == AppId.APP_ID_SURVEY_DI_MAP) {
                setHrms((float) (locationItem.getHrms() / 2.176));
            }
        }
        // usedSatelliteCount and visibleSatelliteCount hold the satellites in lock and in view. When GGA reports zero,
        // they fall back to the last satellite list. In view is raised to at least the lock count,
        // so 12 in lock and 10 in view gives 12.
        this.usedSatelliteCount = this.getGgaSatInLock();
        this.visibleSatelliteCount = this.getGgaSatInView();

        if (this.usedSatelliteCount <= 0) {
            if (satelliteInfo != null) {
                this.usedSatelliteCount = satelliteInfo.getSatInLock();
            }
        }
        if (this.visibleSatelliteCount <= 0) {
            if (satelliteInfo != null) {
                this.visibleSatelliteCount = satelliteInfo.getSatInView();
                // The raise to the lock count happens only when the in-view count comes from the
                // satellite list; a nonzero GGA in-view count is kept as reported.
                if (this.visibleSatelliteCount < this.usedSatelliteCount) {
                    this.visibleSatelliteCount = this.usedSatelliteCount;
                }
            }
        }

        tagDateTime time = this.getDateTime();
        Calendar calendar = Calendar.getInstance();
        // The record's month is 1-based and Calendar's is 0-based, hence the minus one; the offset
        // is then taken for the fix's own date and time.
        calendar.set(time.getYear(), time.getMonth() - 1, time.getDay(), time.getHour(), time.getMinute(), time.getSecond());

        this.timeOffset = NumberParser.getTimeZoneOffset(calendar);
        // Antenna and height settings are copied into the record on each fix, so a settings change
        // takes effect on the next update.
        this.coordSystem = AntennaConfig.getInstance().getAntenna();
        this.projectionType = AntennaConfig.getInstance().getHeightType();
        this.geoidHeight = AntennaConfig.getInstance().getHeightValue();
        setPhaseHeight(AntennaConfig.getInstance().getCalculatedHeight());

        // Under the ITRF2014-to-1997 TAP type, the ITRF parameter is attached only to TAP fixed or
        // float solutions and cleared for all others. Every other ITRF type is always attached.
        if (CoordSystemManager2.getInstance().getCoordinateSystemParameter().getItrfParameter().getType() == ItrfType.TYPE_ITRF2014To1997_TAP) {
            if ((getSolutionType() == FixType.FIX_TYPE_FIXED_TAP) || (getSolutionType() == FixType.FIX_TYPE_FRTK_TAP)) {
                setItrfParameter(CoordSystemManager2.getInstance().getCoordinateSystemParameter().getItrfParameter());
            } else {
                setItrfParameter(null);
            }
        } else {
            setItrfParameter(CoordSystemManager2.getInstance().getCoordinateSystemParameter().getItrfParameter());
        }
        this.antenna = BaseCorrectConfig.getInstance();

        // Applies only to the four tilt sensor types, when the tilt has not converged (bit 1
        // clear) and is not in place (bit 2 clear). GEO receivers then get the phase height added
        // to the altitude. If the tilt angle is under the default scale, 0x8000 is ORed onto the
        // incoming item's state, except for ALLYNAV, GIM_MINI and QXWZ.
        if (getTiltState() > 0) {
            if ((getTiltState() & 1) <= 0 &&
                    ((getSensorType() == SensorType.TYPE_SENSOR_TILT) ||
                            (getSensorType() == SensorType.TYPE_SENSOR_TILT_COMVAV) ||
                            (getSensorType() == SensorType.TYPE_SENSOR_TILT_TERSUS) ||
                            (getSensorType() == SensorType.TYPE_SENSOR_TILT_EMILID))) { // 倾斜杆没有收敛.
                if ((getTiltState() & 2) <= 0) { // 倾斜杆未就位.
                    if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_GEO) {
                        super.setAltitude(getAltitude() + getPhaseHeight());
                    }

                    if (Math.abs(getTiltAngle()) < SystemConfig.getInstance().getDefaultScale()) {
                        if ((DeviceCommand.getInstance().getCommandType() != CommandType.TYPE_COMMAND_ALLYNAV) &&
                                (DeviceCommand.getInstance().getCommandType() != CommandType.TYPE_COMMAND_NMEA_GIM_MINI) &&
                                (DeviceCommand.getInstance().getCommandType() != CommandType.TYPE_COMMAND_QXWZ)) {
                            super.setTiltState(locationItem.getTiltState() | 0x8000);
                        }
                    }
                }
            }
        }

        // This runs after the solution type and tilt flags are final, so the announcement reflects
        // this fix.
        updateVoiceStatus();

        // neCoord is rebuilt from blhCoord on each update, so the offset added further down never
        // accumulates across fixes.
        this.recalculateCoords();

        CoordSystemManager2.getInstance().setReferencePoint(this.blhCoord.getLatitude(), this.blhCoord.getLongitude());
        CoordSystemManager2.getInstance().blhToNeh(this.blhCoord, this.neCoord, time.getYear(), time.getMonth(), time.getDay());

        // Sensors from INCLINE up choose their heading from the stakeout reference. TILT_HEADING
        // uses the sensor azimuth, shifted by -90 for TERSUS and SINGULAR and by +90 for TX.
        // TILT_AZIMUTH applies only above 5 degrees of tilt, and a tilt azimuth of 30 gives 210.
        // AR uses the AR filter, and anything else uses the RTK filter.
        if (this.getSensorType().getValue() >= SensorType.TYPE_SENSOR_INCLINE.getValue()) {
            if (StakeoutSettings.getInstance().getStakeoutReference() == DirectionType.TYPE_RTK_TILT_HEADING) {
                this.headingMode = 0;
                if ((DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TERSUS) ||
                        (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_SINGULAR)) {
                    this.headingValue = this.getSensorAzimuth() - 90.;
                } else if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_TX) {
                    this.headingValue = this.getSensorAzimuth() + 90.0;
                } else {
                    this.headingValue = this.getSensorAzimuth();
                }
            } else if ((StakeoutSettings.getInstance().getStakeoutReference() == DirectionType.TYPE_RTK_TILT_AZIMUTH)
                    && (this.getTiltAngle() > 5.0)) {
                this.headingMode = 0;
                this.headingValue = this.getTiltAzimuth() + 180.0;
            } else if (StakeoutSettings.getInstance().getStakeoutReference() == DirectionType.TYPE_AR_AZIMUTH) {
                this.headingMode = 2;
                this.headingValue = headingFilter.getArHeading();
            } else {
                this.headingMode = 1;
                this.headingValue = headingFilter.getRtkHeading();
            }
        } else {
            this.headingMode = 1;
            this.headingValue = headingFilter.getRtkHeading();
        }

        if (coordTransform != null) {
            double offdx, offdy, offdh;
            float MineSensorHeading = getHeading();
            // A nonzero flags value makes the offset follow the configured offset-point heading
            // instead of the receiver heading.
            if (coordTransform.flags != 0) {
                MineSensorHeading = (float) OffsetPointCorrectConfig.getInstance().getHeading();
            }
            // The offset is added to neCoord after projection; for example, east 1000.0 with an
            // offset of 0.5 becomes 1000.5. offsetCoord keeps the applied values for readers.
            offsetCoord.copyFrom(coordTransform.getOffsetCoord(MineSensorHeading));

            offdx = offsetCoord.getEast();
            offdy = offsetCoord.getNorth();
            offdh = offsetCoord.getHeight();

            neCoord.setEast(neCoord.getEast() + offdx);
            neCoord.setNorth(neCoord.getNorth() + offdy);
            neCoord.setHeight(neCoord.getHeight() + offdh);
        } else {
            // Without a transform, offsetCoord is zeroed so readers do not see the previous
            // offset.
            offsetCoord.setEast(0);
            offsetCoord.setNorth(0);
            offsetCoord.setHeight(0);
        }


        // This runs last, so the snapshot carries the offset coordinates and this update's status.
        if (currentRecord != null) {
            currentRecord.observation.copyFrom(buildSnapshot());
        }
    }

    /**
     * 0 returns the stored headingValue, 1 the RTK filter heading and 2 the AR filter heading;
     * reset sets it back to 0.
     */
    private int headingMode = 0;
    private double headingValue = 0;

    public void onAlert(EmptyConfig object) {
    }

    public void setVoiceAlert(FixStatus object) {
        // Stamping the time here keeps the alert valid for another 2.5 seconds in isFixRecent.
        lastDiffTime = System.currentTimeMillis();
        voiceAlert = object;
    }

    private FixStatus voiceAlert = null;
    private GnssStatus signalAlert = null;

    public void setSatelliteInfo(tagSatelliteInfoListItem satelliteInfo) {
        this.satelliteInfo = satelliteInfo;
    }

    public void setSignalAlert(GnssStatus object) {
        lastDiffTime = System.currentTimeMillis();
        signalAlert = object;
    }

    /**
     * Builds display text and spoken text. A valid signal alert overrides a valid voice alert, but
     * only when its fixType is FIXED. Both are ignored for NO_DATA and INVALID. With no alert
     * text, the display falls back to the superclass description and the spoken text comes from
     * the solution type.
     */
    public void updateVoiceStatus() {
        String statusText = "";

        if ((getSolutionType() != FixType.FIX_TYPE_NO_DATA) &&
                (getSolutionType() != FixType.FIX_TYPE_INVALID)) {
            if ((null != voiceAlert) && voiceAlert.valid) {
                statusText = voiceAlert.status;
            }

            if ((null != signalAlert) && signalAlert.valid) {
                if (signalAlert.fixType == FixType.FIX_TYPE_FIXED) {
                    statusText = signalAlert.statusText;
                }
            }
        }
        voiceStatus = statusText;

        if (statusText.isEmpty()) {
            voiceStatus = super.getSolutionDescription();

            switch (getSolutionType()) {
                // RESERVED_T, like any type not listed, leaves the spoken text empty.
                case FIX_TYPE_RESERVED_T:
                    break;
                case FIX_TYPE_OUTDATE:
                    statusText = AppHelper.getStringById(R.string.string_device_expired);
                    break;
                case FIX_TYPE_NO_DATA:
                    statusText = AppHelper.getStringById(R.string.string_solution_voice_no_data);
                    break;
                case FIX_TYPE_INVALID:
                    statusText = AppHelper.getStringById(R.string.string_solution_voice_no_signal);
                    break;
                case FIX_TYPE_GPS:
                    statusText = AppHelper.getStringById(R.string.string_solution_voice_single);
                    break;
                case FIX_TYPE_DGPS:
                    statusText = AppHelper.getStringById(R.string.string_solution_voice_dgnss);
                    break;
                case FIX_TYPE_FRTK:
                    statusText = AppHelper.getStringById(R.string.string_solution_voice_float);
                    break;
                case FIX_TYPE_FIXED:
                    statusText = AppHelper.getStringById(R.string.string_solution_voice_fixed);
                    break;
                case FIX_TYPE_FIXEDPOS:
                    statusText = AppHelper.getStringById(R.string.string_solution_voice_base);
                    break;
                case FIX_TYPE_PPP_CONVERGING:
                case FIX_TYPE_FRTK_TAP: {
                    statusText = AppHelper.getStringById(R.string.string_solution_voice_ppp_converging);
                }
                break;
                case FIX_TYPE_PPP:
                case FIX_TYPE_FIXED_TAP: {
                    statusText = AppHelper.getStringById(R.string.string_solution_voice_ppp);
                }
                break;
            }
        }

        // This clears only the spoken text; voiceStatus was already assigned, so the display is
        // unaffected.
        if (!TtsSettings.getInstance().isTtsEnableSolutionStatus())
            statusText = "";

        // The INS readiness suffix is spoken only for fixed solutions with a nonzero tilt state,
        // and bit 2 chooses between Ready and not Ready.
        if ((getTiltState() != 0) && (getSolutionType() == FixType.FIX_TYPE_FIXED)) {
            if (TtsSettings.getInstance().isTtsEnableInsStatus()) {
                if ((getTiltState() & 2) > 0)    // 倾斜杆已就位
                    statusText += TextUtil.format2("(%s)", AppHelper.getStringById(R.string.string_ins_status_Ready));
                else
                    statusText += TextUtil.format2("(%s)", AppHelper.getStringById(R.string.string_ins_status_not_Ready));
            }
        }

        // A run of identical statuses is enqueued once; a change from fixed to float enqueues
        // again, and a change to empty text is enqueued too.
        if (!lastStatusText.equalsIgnoreCase(statusText)) {
            SpeechAnnouncer.getInstance().enqueue(statusText);
            lastStatusText = statusText;
        }
    }

    @Override
    public tagNEhCoord getNeCoord() {
        synchronized (lock) {
            // The laser record's coordinate wins only when the laser is enabled, the measured
            // distance is above 0.0001 and its observation has bit 2 set. Otherwise the GNSS
            // neCoord is copied.
            if ((currentRecord != null) && DeviceSettings.laserEnabled &&
                    (currentRecord.measuredDistance > 0.0001) &&
                    ((currentRecord.observation.getTiltState() & 2) > 0)) {
                outputCoord.copyFrom(currentRecord.nehCoord);
            } else {
                outputCoord.copyFrom(neCoord);
            }
        }
        return outputCoord;
    }

    @Override
    public tagGnssRefStationItem getRefStation() {
        // Returns null when the age is about zero and the solution is neither fixed nor float. For
        // example, DGPS with age 0 gets no station.
        if ((getAgeOfDiff() <= 0.0001) &&
                (getSolutionType() != FixType.FIX_TYPE_FIXED) &&
                (getSolutionType() != FixType.FIX_TYPE_FRTK)) {
            return null;
        }

        // PPP and TAP solutions never report a base station, whatever the age of corrections.
        if ((getSolutionType() == FixType.FIX_TYPE_PPP_CONVERGING) ||
                (getSolutionType() == FixType.FIX_TYPE_PPP) ||
                (getSolutionType() == FixType.FIX_TYPE_FIXED_TAP) ||
                (getSolutionType() == FixType.FIX_TYPE_FRTK_TAP)) {
            return null;
        }
        return refStation;
    }

    /**
     * The height of the phase position above the base station; 0 when no station is known.
     */
    public double getRefStationHeightDiff() {
        tagGnssRefStationItem station = getRefStation();
        if (null == station) {
            return 0.0;
        }
        // For example, a phase altitude of 52.3 over a station at 50.0 gives 2.3.
        return getPhaseAltitude() - station.getAltitude();
    }

    @Override
    public String getSolutionDescription() {
        return voiceStatus;
    }
}
