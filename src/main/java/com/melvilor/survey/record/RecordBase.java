/*
 * Collects GNSS readings for one survey point, gates each one against tolerance limits and the
 * stakeout record range, and reduces the accepted list to one averaged CoordSystemRecord. One
 * static instance is shared, and setInstance passes the previous instance's view callback to its
 * replacement. checkRecordCondition decides whether a reading may be taken. buildSummary averages
 * the readings into currentRecord, and buildRecord turns that record, or a laser offset point
 * built from it, into a PointRecord3. refreshRecord then writes backup epochs, a captured image
 * and raw-data text lines. The height and offset fields set through setAntennaOffset or setHeight
 * switch buildRecord to laser points and are cleared once buildRecord has read them.
 */
package com.melvilor.survey.record;

import android.os.Build;

import com.alpha.surpro.R;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.AppHelper;
import com.melvilor.base.NumberParser;
import com.melvilor.base.PointType;
import com.melvilor.base.TextUtil;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.coordconvert.tagXYZCoord;
import com.melvilor.device.command.CommandDeviceType;
import com.melvilor.device.command.CommandType;
import com.melvilor.device.command.DeviceCommand;
import com.melvilor.device.command.DeviceManager;
import com.melvilor.device.laser.CameraFloatLayout;
import com.melvilor.device.location.LiveLocationCache;
import com.melvilor.device.ntrip.ConnectMode;
import com.melvilor.lineroadlib.tagStakeResult;
import com.melvilor.nmeaparse.FixType;
import com.melvilor.nmeaparse.tagDateTime;
import com.melvilor.nmeaparse.tagGnssRefStationItem;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.config.PointSurveyConfig;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.project.data.RawDataWriter;
import com.melvilor.project.data.StakeoutPointManager;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.software.settings.AntennaConfig;
import com.melvilor.software.settings.DeviceConnectConfig;
import com.melvilor.software.settings.NtripCorsConfig;
import com.melvilor.software.settings.PointRecordParams;
import com.melvilor.software.settings.StakeoutSettings;
import com.melvilor.survey.SurveyManager;
import com.melvilor.survey.WorkMode;
import com.melvilor.survey.display.FunctionDispatcher;
import app.gis.layer.GisLayerManager;
import app.survey.config.AntennaHeight;
import app.survey.config.AntennaType;
import app.survey.config.CoordRecord;
import app.survey.config.DataLinkType;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Subclasses must implement initRecord and may override getMinCount and getReadingsPerSolution.
 * getReadingsPerSolution is multiplied by getCountFactor to give the target reading count.
 */
public abstract class RecordBase extends SurveyRecordBase
{
	/**
	 * Shared instance, null until setInstance is first called.
	 */
	private static RecordBase		g_Instance = null;
	
	public static RecordBase getInstance()
	{
		return g_Instance;
	}

	/**
	 * When an earlier instance holds a view callback, that callback is handed to the new record so
	 * the UI keeps getting updates. If there is no earlier instance, or its callback is null, the
	 * new record keeps its own callback. A null record with an existing callback throws
	 * NullPointerException.
	 */
	public static void setInstance(RecordBase record) {
		if (g_Instance != null) {
			if (g_Instance.viewCallback != null) {
				record.setViewCallback(g_Instance.viewCallback);
			}
		}
		g_Instance = record;
	}

	/**
	 * Time of the first reading of the current point. buildSummary sets it only while it is null,
	 * resetRecord clears it, and it becomes the summary's record date time.
	 */
	protected tagDateTime							startTime = null;
	
	/**
	 * True when the latest rejection came from the stakeout range check. It tells resumeRecording
	 * which override flag to set.
	 */
	private boolean								stakePending = false;

	/**
	 * Once resumeRecording sets this, readings that fail a tolerance check are still accepted,
	 * provided checkRecordCondition judges them passible.
	 */
	protected boolean								blockPending = false;
	
	/**
	 * When true, the stakeout record-range check is skipped until resetRecord clears it.
	 */
	protected boolean								stakePassed = false;

    /**
     * Measured distance for laser points. Above 0.0001 it makes buildLaserRecord return a point,
     * sets the count factor to 1 and skips the tilt-angle limit.
     */
    protected double  height = 0.0;
    /**
     * Code passed with the height to configure on SDK and TX devices; it stays in place when
     * buildRecord zeroes the other fields.
     */
    private String heightCode = "";
    /**
     * The three offsets reach only TYPE_GOOD_SURVEY points, as mountRoll, mountPitch and
     * laserOffset.
     */
    private double offsetNorth = 0.0;
    private double offsetEast = 0.0;
    private double offsetUp = 0.0;
	
	/**
	 * Summary built by buildSummary; null when there are no readings, and buildRecord refuses to
	 * proceed while it is null.
	 */
	protected CoordSystemRecord							currentRecord = null;

	/**
	 * Accepted epochs. getRecordEpochList and getReadingItems hand out this same list object, so
	 * changes made by callers affect the summary.
	 */
	protected ArrayList<GnssSurveyRecord>				readings = new ArrayList<>();
	
	/**
	 * Must be assigned before getRecordBlockReason, getCountFactor or the tolerance getters run,
	 * or they throw NullPointerException; refreshRecord checks it for null.
	 */
	protected PointRecordParams				tolerance = null;
	
	public abstract void initRecord();
	
	/**
	 * Each value is divided by the count before it is added, so the sums are already means. For
	 * example, norths of 10 and 12 give 5 + 6 = 11. An empty list skips the loop and returns 0, 0,
	 * 0. dbSumE holds north, dbSumC east and dbSumD height.
	 */
	public tagNEhCoord getAverageCoord()
	{
		double dbSumE = 0.0;
		double dbSumC = 0.0;
		double dbSumD = 0.0;
		
		for (int i = 0; i < readings.size(); ++i)
		{
			tagNEhCoord neAdd = readings.get(i).getNeCoord();
			dbSumE += neAdd.getNorth() * 1.0 / readings.size();
			dbSumC += neAdd.getEast() * 1.0 / readings.size();
			dbSumD += neAdd.getHeight() * 1.0 / readings.size();
		}

		tagNEhCoord neAverage = new tagNEhCoord();
		neAverage.setNorth(dbSumE);
		neAverage.setEast(dbSumC);
		neAverage.setHeight(dbSumD);
		return neAverage;
	}
	
	/**
	 * A limit whose magnitude is under 1e-6 counts as disabled and always passes. Otherwise the
	 * value must lie more than 1e-6 below the limit, so limit 0.05 with value 0.05 fails while
	 * 0.049 passes.
	 */
	private boolean isWithinLimit(double actualValue, double limit)
	{
		if (Math.abs(limit) < 0.000001)
		{
			return true;
		}
		return (limit - actualValue > 0.000001);
	}

	/**
	 * Ranks are positions in this list, and the solution passes when the required type's index is
	 * at or below its own. For example, required FIX_TYPE_FIXED (7) against FIX_TYPE_PPP (8)
	 * passes. A type not in the list gets index -1, so an unlisted required type always passes and
	 * an unlisted solution fails unless the required type is also unlisted.
	 */
	private boolean isSolutionAtLeast(FixType solutionType, FixType requiredType) {
		// Solution types ordered from worst to best
		ArrayList<FixType> list = new ArrayList<FixType>();
		list.add(FixType.FIX_TYPE_INVALID);
		list.add(FixType.FIX_TYPE_GPS);
		list.add(FixType.FIX_TYPE_FIXEDPOS);
		list.add(FixType.FIX_TYPE_DGPS);
		list.add(FixType.FIX_TYPE_FRTK);
		list.add(FixType.FIX_TYPE_PPP_CONVERGING);
		list.add(FixType.FIX_TYPE_FRTK_TAP);
		list.add(FixType.FIX_TYPE_FIXED);
		list.add(FixType.FIX_TYPE_PPP);
		list.add(FixType.FIX_TYPE_FIXED_TAP);

		return (list.indexOf(requiredType) <= list.indexOf(solutionType));
	}

	public CoordSystemRecord getCurrentRecord() {
		return currentRecord;
	}

    public com.melvilor.setting.coordsystem.SystemType getCoordSystem() {
		return ProjectManager.getInstance().getUseCoordSystemType();
	}

	public int getReadingCount() {
		return readings.size();
	}

	/**
	 * Returns the rover poll interval; buildSummary stores this value through setMinSatellites.
	 */
	public int getDeviceId() {
		return DeviceManager.getInstance().rtkConfig.roverSettings.pollInterval;
	}

	public double getHeight() {
		return height;
	}

	/**
	 * Returns tolerance.heightTolerance; buildSummary hands this value to setVerticalSigma.
	 */
	public double getHorizontalTolerance() {
		return tolerance.heightTolerance;
	}

	/**
	 * Returns tolerance.planeTolerance; buildSummary hands this value to setHorizontalSigma.
	 */
	public double getVerticalTolerance() {
		return tolerance.planeTolerance;
	}

	public int getRecordCount() {
		return getTotalCount();
	}

	public String getInstrumentName() {
		return DeviceManager.getInstance().deviceInfo.serialNumber;
	}

	/**
	 * Snapshot of the latest position held by the live location cache.
	 */
	protected GnssSurveyRecord getCurrentLocation() {
		return LiveLocationCache.getInstance().buildSnapshot();
	}

	/**
	 * Null unless a height above 0.0001 is set and the device or command type matches a branch of
	 * buildLaserRecord.
	 */
	public OffsetRecordBase getOffsetRecord() {
		return buildLaserRecord(currentRecord);
	}

	/**
	 * There are three branches, chosen first by device type and then by command type. Each copies
	 * the GNSS observation into a TiltLaserRecord, sets its laser parameters and calls
	 * updatePoint. Any enabled survey check is used once: its limits are copied, the check is
	 * switched off and the menu refreshed, so later points do not reuse it. The method returns
	 * null when no height is set or no branch matches.
	 */
	public OffsetRecordBase buildLaserRecord(GnssSurveyRecord gnssRecord) {
		if (height <= 0.0001) {
			return null;
		}

		TiltLaserRecord newPoint = new TiltLaserRecord();
		newPoint.observation.copyFrom(gnssRecord);
		// Only this branch uses the stored north, east and up offsets.
		if (DeviceManager.getInstance().getDeviceType() == CommandDeviceType.TYPE_GOOD_SURVEY) {
			newPoint.deviceType = DeviceManager.getInstance().getDeviceType();
			newPoint.measuredDistance = height;
			newPoint.mountRoll = offsetNorth;
			newPoint.mountPitch = offsetEast;
			newPoint.laserOffset = offsetUp;
			if (PointSurveyConfig.getInstance().isEnableSurveyCheck()) {
				newPoint.horizontalOffset = PointSurveyConfig.getInstance().getLimitHorizontal();
				newPoint.verticalOffset = PointSurveyConfig.getInstance().getLimitVertical();
				PointSurveyConfig.getInstance().setEnableSurveyCheck(false);
				FunctionDispatcher.getInstance().refreshMenu();
			}
			newPoint.updatePoint();
			return newPoint;
		}
		// SDK and TX devices receive the height and height code through configure instead of
		// through the raw fields.
		if (DeviceManager.getInstance().getDeviceType() == CommandDeviceType.TYPE_GOOD_SURVEY_SDK
				|| DeviceManager.getInstance().getDeviceType() == CommandDeviceType.TYPE_TX) {
			newPoint.configure(DeviceManager.getInstance().getDeviceType(), height, heightCode);
			if (PointSurveyConfig.getInstance().isEnableSurveyCheck()) {
				newPoint.horizontalOffset = PointSurveyConfig.getInstance().getLimitHorizontal();
				newPoint.verticalOffset = PointSurveyConfig.getInstance().getLimitVertical();
				PointSurveyConfig.getInstance().setEnableSurveyCheck(false);
				FunctionDispatcher.getInstance().refreshMenu();
			}
			newPoint.updatePoint();
			return newPoint;
		}
		// Any device on the Alpha command type gets zero roll and pitch and a fixed laser offset
		// instead of the stored offsets.
		if (DeviceCommand.getInstance().getCommandType() == CommandType.TYPE_COMMAND_ALPHA) {
			newPoint.deviceType = DeviceManager.getInstance().getDeviceType();
			newPoint.measuredDistance = height;
			newPoint.mountRoll = 0.0;
			newPoint.mountPitch = 0.0;
			newPoint.laserOffset = 0.044;
			if (PointSurveyConfig.getInstance().isEnableSurveyCheck()) {
				newPoint.horizontalOffset = PointSurveyConfig.getInstance().getLimitHorizontal();
				newPoint.verticalOffset = PointSurveyConfig.getInstance().getLimitVertical();
				PointSurveyConfig.getInstance().setEnableSurveyCheck(false);
				FunctionDispatcher.getInstance().refreshMenu();
			}
			newPoint.updatePoint();
			return newPoint;
		}
		return null;
	}

	/**
	 * With a height set, each point needs one reading; otherwise the tolerance record interval
	 * applies. With 1 reading per solution and an interval of 5, getTotalCount is 5; with height
	 * 1.2 it is 1.
	 */
	public int getCountFactor() {
		if (Math.abs(height) > 0.0001) {
			return 1;
		}
		return tolerance.recordInterval;
	}

	public int getTotalCount() {
		return getReadingsPerSolution() * getCountFactor();
	}
	
	public ArrayList<GnssSurveyRecord>	getRecordEpochList()
	{
		return readings;
	}

	public ArrayList<GnssSurveyRecord>	getReadingItems()
	{
		return readings;
	}

	/**
	 * Checks run in a fixed order and return the localized message of the first one that fails, so
	 * reordering changes which reason the user sees. A null result means the reading passes every
	 * check.
	 */
	protected String getRecordBlockReason(GnssSurveyRecord tempCoord) {
		if (tempCoord == null) {
			return AppHelper.getStringById(R.string.string_prompt_no_gnss_data);
		}
		// A nonzero tilt state must have bit 0x0002 set; a zero state skips this check.
		if (tempCoord.getTiltState() != 0) {
			if ((tempCoord.getTiltState() & 0x0002) != 0x0002) {
				return AppHelper.getStringById(R.string.string_prompt_record_not_in_ready);
			}
		}
		// Four required types have dedicated messages; any other required type uses the generic
		// over-limit message.
		if (!isSolutionAtLeast(tempCoord.getSolutionType(), tolerance.fixType)) {
			if (tolerance.fixType == FixType.FIX_TYPE_GPS) {
				return AppHelper.getStringById(R.string.string_prompt_record_not_in_single);
			}
			if (tolerance.fixType == FixType.FIX_TYPE_DGPS) {
				return AppHelper.getStringById(R.string.string_prompt_record_not_in_dgnss);
			}
			if (tolerance.fixType == FixType.FIX_TYPE_FRTK) {
				return AppHelper.getStringById(R.string.string_prompt_record_not_in_float);
			}
			if (tolerance.fixType == FixType.FIX_TYPE_FIXED) {
				return AppHelper.getStringById(R.string.string_prompt_record_not_in_fixed);
			}
			return AppHelper.getStringById(R.string.string_prompt_record_over_solution_limit);
		}
		if (!isWithinLimit(tempCoord.getHrms(), tolerance.horizontalTolerance)) {
			return TextUtil.format2(AppHelper.getStringById(R.string.string_hrms_over_limit), tolerance.horizontalTolerance);
		}
		if (!isWithinLimit(tempCoord.getVrms(), tolerance.verticalTolerance)) {
			return TextUtil.format2(AppHelper.getStringById(R.string.string_vrms_over_limit), tolerance.verticalTolerance);
		}
		if (!isWithinLimit(tempCoord.getPdop(), tolerance.pdopLimit)) {
			return TextUtil.format2(AppHelper.getStringById(R.string.string_pdop_over_limit), tolerance.pdopLimit);
		}
		// The tilt angle is limited only when no height is set and the tilt state is zero. The
		// heightCorrection field is the limit, and a degree sign is appended to the message.
		if ((height < 0.0001) && (tempCoord.getTiltState() == 0)) {
			if (!isWithinLimit(tempCoord.getTiltAngle(), tolerance.heightCorrection)) {
				return TextUtil.format2(AppHelper.getStringById(R.string.string_incline_over_limit), tolerance.heightCorrection)
						+ "\u00b0";
			}
		}
		// Age of differential is compared against tolerance.minSatellites. The check is skipped
		// when the required fix is FIX_TYPE_GPS, and "%d" is appended to the resource text to take
		// that limit.
		if (!isWithinLimit(tempCoord.getAgeOfDiff(), tolerance.minSatellites)
				&& (tolerance.fixType != FixType.FIX_TYPE_GPS)) {
			return TextUtil.format2(AppHelper.getStringById(R.string.string_prompt_record_delay_value) + "%d",
					tolerance.minSatellites);
		}
		return null;
	}

	/**
	 * Applies only in point stakeout mode with a stake result present. A distance greater than the
	 * record range blocks recording; a distance exactly equal to it passes.
	 */
	protected String getStakeoutRangeError() {
		StakeoutPointManager record = null;
		tagStakeResult result = null;
		if (SurveyManager.getInstance().getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_POINT) {
			record = StakeoutPointManager.getInstance();
			result = record.getStakeResult();
		}
		if (result == null) {
			return null;
		}
		if (result.getDistance() > StakeoutSettings.getInstance().getRecordRange()) {
			return AppHelper.getStringById(R.string.string_stakeout_out_of_record_range);
		}
		return null;
	}

	/**
	 * User override after a wait. A stakeout block sets stakePassed; any other block sets
	 * blockPending. The state returns to RECORDING only from the matching waiting state, and the
	 * progress view is hidden in either case.
	 */
	public void resumeRecording() {
		if (stakePending) {
			stakePassed = true;
			if (recordState == com.melvilor.survey.RecordState.RECORD_STATE_STAKE_WAITING) {
				recordState = com.melvilor.survey.RecordState.RECORD_STATE_RECORDING;
			}
		} else {
			blockPending = true;
			if (recordState == com.melvilor.survey.RecordState.RECORD_STATE_BLOCK_WAITING) {
				recordState = com.melvilor.survey.RecordState.RECORD_STATE_RECORDING;
			}
		}
		if (viewCallback != null) {
			viewCallback.hideProgress();
		}
	}

	/**
	 * These values are read by the next buildRecord through getOffsetRecord and are then zeroed.
	 */
	public void setAntennaOffset(double height, double north, double east, double up) {
		this.height = height;
		offsetNorth = north;
		offsetEast = east;
		offsetUp = up;
	}

	public void setHeight(double height, String code) {
		this.height = height;
		heightCode = code;
	}

	/**
	 * currentRecord must exist, otherwise a toast is shown and null is returned. The laser point
	 * is built first because the reset below clears the height and offsets it reads. A new point
	 * (dirty false) updates the map position; an existing point (dirty or needRecalc) is reloaded
	 * by recordId.
	 */
	@Override
	protected PointRecord3 buildRecord() {
		if (currentRecord == null) {
			AppHelper.showToast(AppHelper.getStringById(R.string.string_prompt_record_no_finish));
			return null;
		}

		OffsetRecordBase newPoint = getOffsetRecord();
		// The reset comes after getOffsetRecord so the next point starts without laser parameters;
		// heightCode is left as it is.
		height = 0.0;
		offsetNorth = 0.0;
		offsetEast = 0.0;
		offsetUp = 0.0;

		// Stays -1 unless the recalculation path below copies in the stored id.
		long recordIdNew = -1L;
		if (!dirty) {
			// In GIS mode only non-laser points are inserted into the layer, so a laser point
			// reports layer id -1. When GIS saving of survey points is off, the method returns
			// null and no PointRecord3 is produced.
			if (SurveyManager.getInstance().getWorkMode().isGisMode()) {
				long layerRecordId = -1L;
				if (newPoint == null) {
					layerRecordId = GisLayerManager.getInstance().insertPointRecord(currentRecord, getPointType());
				}
				if (viewCallback != null) {
					tagNEhCoord coord = newPoint != null ? newPoint.nehCoord : currentRecord.getNeCoord();
					viewCallback.updatePosition(layerRecordId, coord.getNorth(), coord.getEast(), coord.getHeight());
				}

				if (!PointSurveyConfig.getInstance().isGisSaveSurveyPoint()) {
					return null;
				}
			}
			else if (SurveyManager.getInstance().getWorkMode() == WorkMode.WORK_MODE_CAD_EDIT
					|| SurveyManager.getInstance().getWorkMode() == WorkMode.WORK_MODE_CAD_FUNCTION
					|| SurveyManager.getInstance().getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_MOUNTAIN
					|| SurveyManager.getInstance().getWorkMode() == WorkMode.WORK_MODE_SURVEY) {
					
				// These modes only move the view to the new position, always passing id -1.
				if (viewCallback != null) {
					tagNEhCoord coord = newPoint != null ? newPoint.nehCoord : currentRecord.getNeCoord();
					viewCallback.updatePosition(recordIdNew, coord.getNorth(), coord.getEast(), coord.getHeight());
				}
			}
		}

		PointRecord3 record = null;

		// A laser point takes its point type from the offset record and ignores the dirty and
		// recalculation paths.
		if (newPoint != null)
		{
			record = new PointRecord3(newPoint.getPointType());
			record.offsetRecord.copyFrom(newPoint);
		}
		else
		{
			if (dirty || needRecalc)
			{
				record = ProjectDatabase.getInstance().getPoint(recordId);
				if (record != null)
				{
					// The stored id is kept and the loaded record discarded, so the fallback below
					// builds a fresh record from currentRecord under the old id.
					if (needRecalc)
					{
						// Keep the stored id, but build a new record from the current data
						recordIdNew = record.recordId;
						record = null;
					}
					else
					{
						// Appending to an existing point keeps its name and code. A smooth point
						// turns into an average group holding its stored observation plus the
						// current one, and an average point adds the current one to its group and
						// recomputes. Other types come back unchanged, without currentRecord
						// added.
						pointName = record.name;
						pointCode = record.code;
						
						PointGroupRecord	pointGroup = null;

						if (record.getPointType() == PointType.POINT_TYPE_SURVEY_SMOOTH)
						{
							pointGroup = new PointGroupRecord();
							pointGroup.addPoint(record.recordId, record.surveyRecord);

							record.setPointType(PointType.POINT_TYPE_SURVEY_AVERAGE);
						}
						else if (record.getPointType() == PointType.POINT_TYPE_SURVEY_AVERAGE)
						{
							pointGroup = record.averageRecord;
						}
						
						if (pointGroup != null)
						{
							pointGroup.addPoint(record.recordId, currentRecord);
							pointGroup.computeAverage();
							record.averageRecord = pointGroup;
						}
					}
				}
			}

			// Reached for a new point, for a recalculation, or when the stored point was not
			// found; in that last case the id is -1.
			if (record == null)
			{
				record = new PointRecord3(getPointType());
				record.recordId = recordIdNew;
				record.surveyRecord.copyFrom(currentRecord);
			}
		}

		return record;
	}

	/**
	 * Continues only when super.refreshRecord returns a record. It stores antenna info, backup
	 * epochs and a laser image, and for non-Chinese UI languages it writes raw-data lines through
	 * writeRawData and then writeRw5Data, in the order the file expects.
	 */
	@Override
	protected PointRecord3 refreshRecord() {
		PointRecord3 record = super.refreshRecord();
		if (record == null) {
			return null;
		}
		CoordSystemRecord sysRecord = record.getSurveyData();
		if (sysRecord != null) {
			ProjectDatabase.getInstance().insertAntennaInfo(sysRecord.getCoordSystem());
		}
		// Backup epochs are kept only for point types at or below POINT_TYPE_SURVEY_END, and only
		// when more than one reading was averaged.
		if (getPointType().getValue() <= PointType.POINT_TYPE_SURVEY_END.getValue() && readings.size() > 1) {
			for (int i = 0; i < readings.size(); i++) {
				ProjectDatabase.getInstance().insertBackupSurveyPoint(record.recordId, readings.get(i));
			}
		}
		// The image is saved only for laser points, once the capture flag is cleared and a JPEG
		// exists.
		if (record.getPointType() == PointType.POINT_TYPE_LASER_SURVEY
				&& !CameraFloatLayout.captureNextFrame
				&& CameraFloatLayout.capturedJpeg != null) {
			ProjectDatabase.getInstance().saveImage(record.recordId, CameraFloatLayout.capturedJpeg);
		}
        CoordSystemRecord recordReading;

		if (!AppHelper.isChineseLanguage()) {
			String instrumentInfo;
			if (record.getPointType() == PointType.POINT_TYPE_LASER_SURVEY) {
				instrumentInfo = TextUtil.format2("--Instrument Selected:Type=Laser,profile=%s,Model=%s\r\n",
						DeviceConnectConfig.getInstance().getFactoryType().getDisplayName(), Build.MODEL);
			} else {
				recordReading = sysRecord;
				// The instrument type is GNSS when there is no survey data or the tilt state is
				// zero or negative, and IMU otherwise.
				String type = (recordReading == null || recordReading.getTiltState() <= 0) ? "GNSS" : "IMU";
				instrumentInfo = TextUtil.format2("--Instrument Selected:Type=%s,profile=%s,Model=%s\r\n",
						type, DeviceConnectConfig.getInstance().getFactoryType().getDisplayName(), Build.MODEL);
			}
			RawDataWriter.getInstance().writeRawData(instrumentInfo);

			// Maps the required fix type to a label. FIX_TYPE_FIXEDPOS has no branch and writes an
			// empty Solution field.
			if (tolerance != null) {
				String solutionStr = "";
				if (tolerance.fixType == FixType.FIX_TYPE_INVALID) {
					solutionStr = "NONE";
				} else if (tolerance.fixType == FixType.FIX_TYPE_GPS) {
					solutionStr = "Autonomous";
				} else if (tolerance.fixType == FixType.FIX_TYPE_DGPS) {
					solutionStr = "DGPS";
				} else if (tolerance.fixType == FixType.FIX_TYPE_FRTK) {
					solutionStr = "RTK FLOAT";
				} else if (tolerance.fixType == FixType.FIX_TYPE_PPP_CONVERGING
						|| tolerance.fixType == FixType.FIX_TYPE_FRTK_TAP) {
					solutionStr = "PPP FLOAT";
				} else if (tolerance.fixType == FixType.FIX_TYPE_FIXED) {
					solutionStr = "RTK FIXED";
				} else if (tolerance.fixType == FixType.FIX_TYPE_PPP
						|| tolerance.fixType == FixType.FIX_TYPE_FIXED_TAP) {
					solutionStr = "PPP FIXED";
				}
                String toleranceLine = TextUtil.format2("--GNSS Profile Tolerance RT: Solution=%s,PDOP=%.3f,RefID=Any,StdDevH=%.3fm,StdDevV=%.3fm\r\n",
						solutionStr, tolerance.pdopLimit, tolerance.horizontalTolerance, tolerance.verticalTolerance);
				RawDataWriter.getInstance().writeRawData(toleranceLine);
				RawDataWriter.getInstance().writeRawData("--GNSS Profile Tolerance PP: Not Active\r\n");
			}

			// Maps the actual solution to a label and to the index written in the EP and BL lines.
			// Types without a branch write an empty label and index 0.
			String solutionStr = "";
			int gnssIndex = 0;
			if (currentRecord.getSolutionType() == FixType.FIX_TYPE_INVALID) {
				solutionStr = "NONE";
				gnssIndex = 0;
			} else if (currentRecord.getSolutionType() == FixType.FIX_TYPE_GPS) {
				solutionStr = "Autonomous";
				gnssIndex = 2;
			} else if (currentRecord.getSolutionType() == FixType.FIX_TYPE_DGPS) {
				solutionStr = "DGPS";
				gnssIndex = 7;
			} else if (currentRecord.getSolutionType() == FixType.FIX_TYPE_FRTK) {
				solutionStr = "RTK FLOAT";
				gnssIndex = 3;
			} else if (currentRecord.getSolutionType() == FixType.FIX_TYPE_FIXED) {
				solutionStr = "RTK FIXED";
				gnssIndex = 4;
			}
			// Both extremes start from the averaged record and are then widened over every
			// reading. An average PDOP of 1.5 with readings of 1.2 and 1.8 gives 1.8.
			double maxPdop = currentRecord.getPdop();
			int minValidSvCount = currentRecord.getUsedSatelliteCount();
			for (int idx = 0; idx < readings.size(); ++idx) {
				maxPdop = Math.max(maxPdop, readings.get(idx).getPdop());
				minValidSvCount = Math.min(minValidSvCount, readings.get(idx).getUsedSatelliteCount());
			}

            String statLine = TextUtil.format2("--GNSS Statistics RT: Obs=%d,Solution=%s,PDOPMax=%.3f,SVMin=%d,StdDevH=%.3fm,StdDevV=%.3fm",
					getReadingCount(), solutionStr, maxPdop, minValidSvCount, currentRecord.getHrms(), currentRecord.getVrms());

			// Reference fields are appended only when a reference station is present. The mount
			// point comes from an NTRIP or LNTRIP network link or an extended-source NTRIP CORS
			// link; otherwise it is empty.
			tagGnssRefStationItem refItem = currentRecord.getRefStation();
			if (refItem != null) {
				String mp = "";
				if (DeviceManager.getInstance().rtkConfig.linkSettings.workMode == DataLinkType.Network
						&& (DeviceManager.getInstance().rtkConfig.linkSettings.ntripSettings.connectMode == ConnectMode.NTRIP
						|| DeviceManager.getInstance().rtkConfig.linkSettings.ntripSettings.connectMode == ConnectMode.LNTRIP)) {
					mp = DeviceManager.getInstance().rtkConfig.linkSettings.ntripSettings.mountpoint;
				} else if (DeviceManager.getInstance().rtkConfig.linkSettings.workMode == DataLinkType.ExtendSource
						&& NtripCorsConfig.getInstance().selectConnectMode(app.survey.config.WorkMode.Rover) == ConnectMode.CORS_CONNECT_MODE_NTRIP) {
					mp = NtripCorsConfig.getInstance().getMountPoint();
				}
				String refPart = TextUtil.format2(",RefID=%s,RefLat=%s,RefLon=%s,RefHgt=%.3fm,RefFormat=%s,MountPoint=%s",
						refItem.getBaseId(),
						AngleFormat.FORMAT_ANGLE_DU_FEN_MIAO_UNIT.formatWithMode(refItem.getLatitude()),
						AngleFormat.FORMAT_ANGLE_DU_FEN_MIAO_UNIT.formatWithMode(refItem.getLongitude()),
						refItem.getAltitude(),
						"",
						mp);
				statLine += refPart;
			}
			statLine += "\r\n";
			RawDataWriter.getInstance().writeRawData(statLine);
			RawDataWriter.getInstance().writeRawData("--GNSS Statistics PP: Not Active\r\n");

			// One-element arrays act as output parameters for toGpsWeekSecond. The start uses the
			// record date time, which is the first reading, and the stop uses the latest reading
			// time.
			int[] ppStartWeek = new int[1];
			double[] ppStartSecond = new double[1];
			int[] ppEndWeek = new int[1];
			double[] ppEndSecond = new double[1];
			NumberParser.toGpsWeekSecond(currentRecord.getRecordDateTime(), NumberParser.getTimeZoneOffset(Calendar.getInstance()), ppStartWeek, ppStartSecond);
			NumberParser.toGpsWeekSecond(currentRecord.getDateTime(), NumberParser.getTimeZoneOffset(Calendar.getInstance()) - 1000, ppEndWeek, ppEndSecond);
			String ppTime = TextUtil.format2("--PP Time: StartWeek=%d,StartSec=%.1f,StopWeek=%d,StopSec=%.1f\r\n",
					ppStartWeek[0], ppStartSecond[0], ppEndWeek[0], ppEndSecond[0]);
			RawDataWriter.getInstance().writeRawData(ppTime);

			// NGS L1 and L2 are the antenna elevation and scaleFactor multiplied by 100. In the AH
			// line, ME is 2 for Pole, 1 for Upright and 0 for any other type.
			AntennaHeight antennaHeight = AntennaConfig.getInstance();
			if (antennaHeight != null) {
				String antennaLine = TextUtil.format2("--Antenna: Desc=%s,True=%.3fm,Meas=%.3fm,ARP_V=%.1fmm,ARP_H=%.1fmm,NGS_ID=%s,NGS_L1=%.1fmm,NGS_L2=%.1fmm\r\n",
						antennaHeight.getAntenna().pointName,
						antennaHeight.getCalculatedHeight(),
						antennaHeight.getHeightValue(),
						0.0,
						0.0,
						"",
						antennaHeight.getAntenna().elevation * 100,
						antennaHeight.getAntenna().scaleFactor * 100);
				RawDataWriter.getInstance().writeRawData(antennaLine);
				String ahLine = TextUtil.format2("AH,DC2,MA%.3f,ME%d,RA%.3f\r\n",
						antennaHeight.getHeightValue(),
						antennaHeight.getHeightType() == AntennaType.Pole ? 2 : antennaHeight.getHeightType() == AntennaType.Upright ? 1 : 0,
						antennaHeight.getCalculatedHeight());
				RawDataWriter.getInstance().writeRawData(ahLine);
				String hcat = TextUtil.format2("HCAT,AT  %s\r\n", antennaHeight.getAntenna().pointName);
				RawDataWriter.getInstance().writeRawData(hcat);
			}

			// The epoch line uses the averaged BLH and statistics with the latest reading's time,
			// and CL is always 1.
			tagDateTime dateTime = currentRecord.getDateTime();
			String epLine = TextUtil.format2("EP,TM%02d:%02d:%02d.%03d,LA%.10f,LN%.10f,HT%.4f,RH%.4f,RN%.4f,RE%.4f,RV%.4f,DH%.4f,DV%.4f,GM%d,CL%d\r\n",
					dateTime.getHour(),
					dateTime.getMinute(),
					dateTime.getSecond(),
					dateTime.getMillisecond(),
					currentRecord.getBlhCoord().getLatitude(),
					currentRecord.getBlhCoord().getLongitude(),
					currentRecord.getBlhCoord().getHeight(),
					currentRecord.getHrms(),
					currentRecord.getNrms(),
					currentRecord.getErms(),
					currentRecord.getVrms(),
					currentRecord.getPdop(),
					currentRecord.getVdop(),
					gnssIndex,
					1);
			RawDataWriter.getInstance().writeRawData(epLine);
			String hcdp = TextUtil.format2("HCDP,DOP %.4f,DIF %d\r\n", currentRecord.getPdop(), currentRecord.getSolutionType().getValue());
			RawDataWriter.getInstance().writeRawData(hcdp);

			// A single reading gives a duration of 1 second and only the start stamp. Otherwise
			// the seconds-of-day difference is taken, with 86400 added when it is negative, plus
			// one so the count is inclusive. For example, 23:59:58 to 00:00:02 gives 2 - 86398 +
			// 86400 + 1 = 5.
			int drtSeconds = 1;
			tagDateTime startTime = currentRecord.getRecordDateTime();
			tagDateTime endTime = startTime;
			String hctm = "";
			hctm = TextUtil.format2("%dY%02dM%02dD%02dH%02dM%02dS",
					startTime.getYear(),
					startTime.getMonth(),
					startTime.getDay(),
					startTime.getHour(),
					startTime.getMinute(),
					startTime.getSecond());
			if (getReadingCount() > 1) {
				endTime = currentRecord.getDateTime();
				hctm += TextUtil.format2("---%dY%02dM%02dD%02dH%02dM%02dS",
						endTime.getYear(),
						endTime.getMonth(),
						endTime.getDay(),
						endTime.getHour(),
						endTime.getMinute(),
						endTime.getSecond());
				int totalSeconds = endTime.getHour() * 3600 + endTime.getMinute() * 60 + endTime.getSecond();
				int startSeconds = startTime.getHour() * 3600 + startTime.getMinute() * 60 + startTime.getSecond();
				int duration = totalSeconds - startSeconds;
				// Readings spanning midnight
				if (duration < 0) {
					duration += 24 * 3600;
				}
				drtSeconds = duration + 1;
			}
			String hcrv = TextUtil.format2("HCRV,HCTM%s,RVWB%.10f,RVWL%.10f,RVWH%.4f,DRTM%d,EPCH%d,NGPS0,NGNS0,NALL%d\r\n",
					hctm,
					currentRecord.getBlhCoord().getLatitude(),
					currentRecord.getBlhCoord().getLongitude(),
					currentRecord.getBlhCoord().getHeight(),
					drtSeconds,
					getReadingCount(),
					currentRecord.getUsedSatelliteCount());
			RawDataWriter.getInstance().writeRawData(hcrv);

			tagGnssRefStationItem reference = currentRecord.getRefStation();
			// The baseline is written only when the reference's latitude and longitude magnitudes
			// sum to more than 0.01. DX, DY and DZ are rover minus reference in the XYZ frame
			// returned by blhToXyz.
			if (reference != null && Math.abs(reference.getLatitude()) + Math.abs(reference.getLongitude()) > 0.01) {
				tagXYZCoord xyzRover = CoordSystemManager2.getInstance().blhToXyz(currentRecord.getBlhCoord());
				tagBLHCoord refBl = new tagBLHCoord();
				refBl.setLatitude(reference.getLatitude());
				refBl.setLongitude(reference.getLongitude());
				refBl.setHeight(reference.getAltitude());
				tagXYZCoord xyzRef = CoordSystemManager2.getInstance().blhToXyz(refBl);
                String blLine = TextUtil.format2("BL,DCROVER,PN%s,DX%.4f,DY%.4f,DZ%.4f,--RS,GM%d,CL%d,HP%.4f,VP%.4f\r\n",
						pointName,
						xyzRover.getX() - xyzRef.getX(),
						xyzRover.getY() - xyzRef.getY(),
						xyzRover.getZ() - xyzRef.getZ(),
						gnssIndex,
						1,
						currentRecord.getPdop(),
						currentRecord.getVdop());
				RawDataWriter.getInstance().writeRawData(blLine);

				// The base is converted to grid coordinates using the date of the latest reading.
				tagDateTime refDate = currentRecord.getDateTime();
				tagNEhCoord refPoint = new tagNEhCoord();
                CoordSystemManager2.getInstance().blhToNeh(refBl, refPoint, refDate.getYear(), refDate.getMonth(), refDate.getDay());
                String baseLine = TextUtil.format2("HCBS,BSNM%s,BSN %.6f,BSE %.6f,BSH %.6f,BSWB%.12f,BSWL%.12f,BSWH%.6f,BSATUNKNOWN,BSMA0.000000000000000,BSME2\r\n",
						"base_" + reference.getBaseId(),
						refPoint.getNorth(),
						refPoint.getEast(),
						refPoint.getHeight(),
						reference.getLatitude(),
						reference.getLongitude(),
						reference.getAltitude());
				RawDataWriter.getInstance().writeRawData(baseLine);
			}

			// The grid coordinate comes from the stored record, which may be a laser or averaged
			// point, not from currentRecord.
			tagNEhCoord neh = record.getNehCoord();
			String gsLine = TextUtil.format2("GS,PN%s,N %.4f,E %.4f,EL%.4f,--%s\r\n",
					pointName,
					neh.getNorth(),
					neh.getEast(),
					neh.getHeight(),
					pointCode);
			RawDataWriter.getInstance().writeRawData(gsLine);
			RawDataWriter.getInstance().writeRawData("Initialization time 0,00s\r\n");

			// From here the lines go to writeRw5Data instead of writeRawData.
			AngleFormat angleFormat2 = AngleFormat.FORMAT_ANGLE_DU_FENMIAO;
			String info = TextUtil.format2("--Entered Rover HR: %.4f m, %s\r\n",
					antennaHeight.getHeightValue(), antennaHeight.getHeightType().getLabel());
			RawDataWriter.getInstance().writeRw5Data(info);

			CoordRecord at = antennaHeight.getAntenna();
			info = TextUtil.format2("--Antenna Type: [%s],RA%.4fm,SHMP%.4fm,L1%.4fm,L2%.4fm,--\r\n",
					at.pointName,
					at.northing,
					at.easting,
					at.elevation,
					at.scaleFactor);
			RawDataWriter.getInstance().writeRw5Data(info);
			info = TextUtil.format2("LS,HR%.4f\r\n", antennaHeight.getCalculatedHeight());
			RawDataWriter.getInstance().writeRw5Data(info);
            info = TextUtil.format2("GPS,PN%s,LA%s,LN%s,EL%.6f,--%s\r\n",
					pointName,
					angleFormat2.formatWithMode(currentRecord.getBlhCoord().getLatitude()),
					angleFormat2.formatWithMode(currentRecord.getBlhCoord().getLongitude()),
					currentRecord.getBlhCoord().getHeight(),
					pointCode);
			RawDataWriter.getInstance().writeRw5Data(info);
            info = TextUtil.format2("--GS,PN%s,N %.4f,E %.4f,EL%.4f,--%s\r\n",
					pointName,
					neh.getNorth(),
					neh.getEast(),
					neh.getHeight(),
					pointCode);
			RawDataWriter.getInstance().writeRw5Data(info);
            // Seconds are multiplied by 1000 and truncated, so 345600.5 gives 345600500; a full
            // week of 604800 s still fits in an int.
            info = TextUtil.format2("--GT,PN%s,SW%d,ST%d,EW%d,ET%d\r\n",
					pointName,
					ppStartWeek[0],
					(int)(ppStartSecond[0] * 1000),
					ppEndWeek[0],
					(int)(ppEndSecond[0] * 1000));
			RawDataWriter.getInstance().writeRw5Data(info);

			// With several readings, min, max, mean and deviation statistics are written; with
			// one, a single summary line is written instead.
			if (getReadingCount() > 1) {
				info = TextUtil.format2("--Valid Readings: %d of %d\r\n",
						getReadingCount(),
						getTotalCount());
				RawDataWriter.getInstance().writeRw5Data(info);

				// The ±1e10 sentinels are replaced by the first reading in each min and max.
				double northMin = 10000000000.0;
				double northMax = -10000000000.0;
				double eastMin = 10000000000.0;
				double eastMax = -10000000000.0;
				double elvMin = 10000000000.0;
				double elvMax = -10000000000.0;
				double nrmsMin = 10000000000.0;
				double nrmsMax = -10000000000.0;
				double sumNrms = 0.0;
				double ermsMin = 10000000000.0;
				double ermsMax = -10000000000.0;
				double sumErms = 0.0;
				double hrmsMin = 10000000000.0;
				double hrmsMax = -10000000000.0;
				double sumHrms = 0.0;
				double vrmsMin = 10000000000.0;
				double vrmsMax = -10000000000.0;
				double sumVrms = 0.0;
				double hdopMin = 10000000000.0;
				double hdopMax = -10000000000.0;
				double vdopMin = 10000000000.0;
				double vdopMax = -10000000000.0;
				double pdopMin = 10000000000.0;
				double pdopMax = -10000000000.0;
				double sumAge = 0.0;
				double ageMin = 10000000000.0;
				double ageMax = -10000000000.0;
				double satMin = 10000000000.0;
				double satMax = -10000000000.0;
				double sumSat = 0.0;
                double sumNorthTmp = 0.0;
                double sumEastTmp = 0.0;
				double sumElvTmp = 0.0;
				double sumHdopTmp = 0.0;
				double sumVdopTmp = 0.0;
				double sumPdopTmp = 0.0;
				int fixedCount = 0;

				// The first pass counts readings with FIXED or FIXED_TAP solutions, tracks
				// extremes and builds means by adding value/n. Satellite figures here use the
				// visible count, while the statistics line above uses the used count.
				for (int idx = 0; idx < readings.size(); ++idx) {
					if (readings.get(idx).getSolutionType() == FixType.FIX_TYPE_FIXED
							|| readings.get(idx).getSolutionType() == FixType.FIX_TYPE_FIXED_TAP) {
						fixedCount++;
					}
					tagNEhCoord temp = readings.get(idx).getNeCoord();
					double en = temp.getNorth();
					double ec = temp.getEast();
					double ed = temp.getHeight();
					northMin = Math.min(northMin, en);
					northMax = Math.max(northMax, en);
					eastMin = Math.min(eastMin, ec);
					eastMax = Math.max(eastMax, ec);
					elvMin = Math.min(elvMin, ed);
					elvMax = Math.max(elvMax, ed);

                    sumNorthTmp += en / readings.size();
                    sumEastTmp += ec / readings.size();
					sumElvTmp += ed / readings.size();

					nrmsMin = Math.min(nrmsMin, readings.get(idx).getNrms());
					nrmsMax = Math.max(nrmsMax, readings.get(idx).getNrms());
					ermsMin = Math.min(ermsMin, readings.get(idx).getErms());
					ermsMax = Math.max(ermsMax, readings.get(idx).getErms());
					hrmsMin = Math.min(hrmsMin, readings.get(idx).getHrms());
					hrmsMax = Math.max(hrmsMax, readings.get(idx).getHrms());
					vrmsMin = Math.min(vrmsMin, readings.get(idx).getVrms());
					vrmsMax = Math.max(vrmsMax, readings.get(idx).getVrms());
					sumNrms += readings.get(idx).getNrms() / readings.size();
					sumErms += readings.get(idx).getErms() / readings.size();
					sumHrms += readings.get(idx).getHrms() / readings.size();
					sumVrms += readings.get(idx).getVrms() / readings.size();

					hdopMin = Math.min(hdopMin, readings.get(idx).getHdop());
					hdopMax = Math.max(hdopMax, readings.get(idx).getHdop());
					vdopMin = Math.min(vdopMin, readings.get(idx).getVdop());
					vdopMax = Math.max(vdopMax, readings.get(idx).getVdop());
					pdopMin = Math.min(pdopMin, readings.get(idx).getPdop());
					pdopMax = Math.max(pdopMax, readings.get(idx).getPdop());
					sumHdopTmp += readings.get(idx).getHdop() / readings.size();
					sumVdopTmp += readings.get(idx).getVdop() / readings.size();
					sumPdopTmp += readings.get(idx).getPdop() / readings.size();

					ageMin = Math.min(ageMin, readings.get(idx).getAgeOfDiff());
					ageMax = Math.max(ageMax, readings.get(idx).getAgeOfDiff());
					sumAge += readings.get(idx).getAgeOfDiff() * 1.0 / readings.size();

					satMin = Math.min(satMin, readings.get(idx).getVisibleSatelliteCount());
					satMax = Math.max(satMax, readings.get(idx).getVisibleSatelliteCount());
					sumSat += readings.get(idx).getVisibleSatelliteCount() * 1.0 / readings.size();
				}

				// Passed as an explicit Object array, so the date prints as month-day-year.
				Object[] args = {endTime.getMonth(), endTime.getDay(), endTime.getYear()};
				info = TextUtil.format2("--DT%02d-%02d-%04d\r\n", args);
				RawDataWriter.getInstance().writeRw5Data(info);
				info = TextUtil.format2("--TM%02d:%02d:%02d\r\n",
						endTime.getHour(),
						endTime.getMinute(),
						endTime.getSecond());
				RawDataWriter.getInstance().writeRw5Data(info);
				info = TextUtil.format2("--Fixed Readings: %d of %d\r\n",
						fixedCount,
						getTotalCount());
				RawDataWriter.getInstance().writeRw5Data(info);
				info = TextUtil.format2("--Nor Min: %.4f  Max: %.4f\r\n",
						northMin,
						northMax);
				RawDataWriter.getInstance().writeRw5Data(info);
				info = TextUtil.format2("--Eas Min: %.4f  Max: %.4f\r\n",
						eastMin,
						eastMax);
				RawDataWriter.getInstance().writeRw5Data(info);
				info = TextUtil.format2("--Elv Min: %.4f  Max: %.4f\r\n",
						elvMin,
						elvMax);
				RawDataWriter.getInstance().writeRw5Data(info);

				// The second pass gives the population standard deviation about the first-pass
				// means, dividing by n. Norths of 10 and 12 have mean 11, variance (1 + 1) / 2 = 1
				// and SD 1.
				double sumNorthTmp2 = 0.0;
				double sumEastTmp2 = 0.0;
				double sumElvTmp2 = 0.0;
				double sumNrmsTmp = 0.0;
				double sumErmsTmp = 0.0;
				double sumHrmsTmp = 0.0;
				double sumVrmsTmp = 0.0;
				for (int idx = 0; idx < readings.size(); ++idx) {
                    sumNorthTmp2 += Math.pow(Math.abs(readings.get(idx).getNeCoord().getNorth() - sumNorthTmp), 2) / readings.size();
                    sumEastTmp2 += Math.pow(Math.abs(readings.get(idx).getNeCoord().getEast() - sumEastTmp), 2) / readings.size();
					sumElvTmp2 += Math.pow(Math.abs(readings.get(idx).getNeCoord().getHeight() - sumElvTmp), 2) / readings.size();
					sumNrmsTmp += Math.pow(Math.abs(readings.get(idx).getNrms() - sumNrms), 2) / readings.size();
					sumErmsTmp += Math.pow(Math.abs(readings.get(idx).getErms() - sumErms), 2) / readings.size();
					sumHrmsTmp += Math.pow(Math.abs(readings.get(idx).getHrms() - sumHrms), 2) / readings.size();
					sumVrmsTmp += Math.pow(Math.abs(readings.get(idx).getVrms() - sumVrms), 2) / readings.size();
				}
				double nor = Math.sqrt(sumNorthTmp2);
				double eas = Math.sqrt(sumEastTmp2);
				double elv = Math.sqrt(sumElvTmp2);
				double nrms = Math.sqrt(sumNrmsTmp);
				double erms = Math.sqrt(sumErmsTmp);
				double hrms = Math.sqrt(sumHrmsTmp);
				double vrms = Math.sqrt(sumVrmsTmp);
                info = TextUtil.format2("--Nor Avg: %.4f  SD: %.4f\r\n",
                        sumNorthTmp,
                        nor);
                RawDataWriter.getInstance().writeRw5Data(info);
                info = TextUtil.format2("--Eas Avg: %.4f  SD: %.4f\r\n",
                        sumEastTmp,
                        eas);
                RawDataWriter.getInstance().writeRw5Data(info);
                info = TextUtil.format2("--Elv Avg: %.4f  SD: %.4f\r\n",
                        sumElvTmp,
                        elv);
                RawDataWriter.getInstance().writeRw5Data(info);
                info = TextUtil.format2("--NRMS Avg: %.4f SD: %.4f Min: %.4f Max: %.4f\r\n",
                        sumNrms,
                        nrms,
                        nrmsMin,
                        nrmsMax);
                RawDataWriter.getInstance().writeRw5Data(info);
				info = TextUtil.format2("--ERMS Avg: %.4f SD: %.4f Min: %.4f Max: %.4f\r\n",
						sumErms,
						erms,
						ermsMin,
						ermsMax);
				RawDataWriter.getInstance().writeRw5Data(info);
				info = TextUtil.format2("--HSDV Avg: %.4f SD: %.4f Min: %.4f Max: %.4f\r\n",
						sumHrms,
						hrms,
						hrmsMin,
						hrmsMax);
				RawDataWriter.getInstance().writeRw5Data(info);
				info = TextUtil.format2("--VSDV Avg: %.4f SD: %.4f Min: %.4f Max: %.4f\r\n",
						sumVrms,
						vrms,
						vrmsMin,
						vrmsMax);
				RawDataWriter.getInstance().writeRw5Data(info);
				info = TextUtil.format2("--HDOP Avg: %.4f Min: %.4f Max: %.4f\r\n",
						sumHdopTmp,
						hdopMin,
						hdopMax);
				RawDataWriter.getInstance().writeRw5Data(info);
				info = TextUtil.format2("--VDOP Avg: %.4f Min: %.4f Max: %.4f\r\n",
						sumVdopTmp,
						vdopMin,
						vdopMax);
				RawDataWriter.getInstance().writeRw5Data(info);
				info = TextUtil.format2("--PDOP Avg: %.4f Min: %.4f Max: %.4f\r\n",
						sumPdopTmp,
						pdopMin,
						pdopMax);
				RawDataWriter.getInstance().writeRw5Data(info);
				info = TextUtil.format2("--AGE Avg: %.4f Min: %.4f Max: %.4f\r\n",
						sumAge,
						ageMin,
						ageMax);
				RawDataWriter.getInstance().writeRw5Data(info);
				// Casting truncates the satellite figures, so an average of 7.6 prints as 7.
				info = TextUtil.format2("--Number of Satellites Avg: %d Min: %d Max: %d\r\n",
						(int) sumSat,
						(int) satMin,
						(int) satMax);
				RawDataWriter.getInstance().writeRw5Data(info);
			} else {
				// The age is rounded up, so 1.2 prints as 2.
				info = TextUtil.format2("--HSDV:%.4f, VSDV:%.4f, STATUS:%s, SATS:%s, AGE:%d, PDOP:%.4f, HDOP:%.4f, VDOP:%.4f, NSDV:%.4f, ESDV:%.4f\r\n",
						currentRecord.getHrms(),
						currentRecord.getVrms(),
						currentRecord.getSolutionDescription(),
						currentRecord.getUsedSatelliteCount(),
						(int) Math.ceil(currentRecord.getAgeOfDiff()),
						currentRecord.getPdop(),
						currentRecord.getHdop(),
						currentRecord.getVdop(),
						currentRecord.getNrms(),
						currentRecord.getErms());
				RawDataWriter.getInstance().writeRw5Data(info);
			}
		}
		return record;
	}

	/**
	 * startTime is cleared so the next summary takes its time from the new first reading. The
	 * override flags are dropped, the state returns to RECORDING and progress restarts at
	 * getMinCount of getRecordCount.
	 */
	public void resetRecord() {
		startTime = null;

		reset();

		baseAntenna = null;
		blockPending = false;
		stakePassed = false;
		midTransect = false;
		recordState = com.melvilor.survey.RecordState.RECORD_STATE_RECORDING;
		if (viewCallback != null) {
			viewCallback.updateProgress(getMinCount(), getRecordCount());
		}
	}

	/**
	 * Readings are cleared even when the state is already NULL; in that case false is returned and
	 * the flags, height and offsets stay as they are. Otherwise they are all reset, the state
	 * becomes NULL and the view refreshes.
	 */
	public boolean discardRecords() {
		readings.clear();
		if (recordState == com.melvilor.survey.RecordState.RECORD_STATE_NULL) {
			return false;
		}
		needRecalc = false;
		dirty = false;
		height = 0.0;
		heightCode = "";
		offsetNorth = 0.0;
		offsetEast = 0.0;
		offsetUp = 0.0;
		recordState = com.melvilor.survey.RecordState.RECORD_STATE_NULL;
		if (viewCallback != null) {
			viewCallback.refreshView();
		}
		return true;
	}

	/**
	 * Leaves currentRecord null and returns false when there are no readings. One reading is
	 * copied directly; several are averaged field by field onto a copy of the last reading. The
	 * common tail then stamps the coordinate system, device data, count factors, sigmas and
	 * antenna data.
	 */
	protected boolean buildSummary() {
		currentRecord = null;
		if (readings.size() > 0) {
			if (readings.size() == 1) {
				currentRecord = new CoordSystemRecord();
				currentRecord.copyFrom(readings.get(0));
				currentRecord.setDescription("");
				// With a single reading, both antenna height fields are set from its age of
				// differential.
				currentRecord.setAntennaHeight(currentRecord.getAgeOfDiff());
				currentRecord.setAntennaHeightOffset(currentRecord.getAgeOfDiff());
				currentRecord.setOffset(0, 0, 0);
				if (startTime == null) {
					startTime = new tagDateTime();
					startTime.copyFrom(currentRecord.getDateTime());
				}
			} else {
				ArrayList<GnssSurveyRecord> tempReadingList = getRecordEpochList();
				if (tempReadingList.size() < 1) {
					return false;
				}
				if (startTime == null) {
					startTime = new tagDateTime();
					startTime.copyFrom(readings.get(0).getDateTime());
				}
				// A base coordinate is averaged only when the first reading has one. Any later
				// reading without one drops the total to null, and the summary then gets no base
				// coordinate.
				tagBLHCoord blhCoordTotal = null;
				if (readings.get(0).getBaseCoord() != null) {
					blhCoordTotal = new tagBLHCoord();
				}
				int count = tempReadingList.size();
				double sumOfNorth = 0.0;
				double sumOfHeight = 0.0;
				double sumOfEast = 0.0;
				double sumOfOffsetNorth = 0.0;
				double sumOfOffsetEast = 0.0;
				double sumOfOffsetHeight = 0.0;
				double sumOfBlhLatitude = 0.0;
				double sumOfBlhLongitude = 0.0;
				double sumOfBlhHeight = 0.0;
				double sumOfHrms = 0.0;
				double sumOfLatitude = 0.0;
				double sumOfLongitude = 0.0;
				double sumOfAltitude = 0.0;
				double sumOfVrms = 0.0;
				double sumOfPdop = 0;
				double sumOfHdop = 0.0;
				double sumOfVdop = 0.0;

				// Only positive ages update max and min. If none are positive, the antenna height
				// fields keep the values copied from the last reading.
				float maxAge = -1.0f;
				float minAge = 999.0f;
				double sumOfAge = 0.0;
				double nrms = 0;
				double erms = 0;
				double baseLine = 0;
				double dir = 0;

				double pitch = 0.0;
				double roll = 0.0;
				double yaw = 0.0;
				double hubAngle = 0.0;
				int sumOfSat = 0;
				int sumOfVisibleSat = 0;
				for (int i = 0; i < tempReadingList.size(); i++) {
					tagNEhCoord neCoord = tempReadingList.get(i).getNeCoord();
					sumOfNorth = sumOfNorth + neCoord.getNorth();
					sumOfEast = sumOfEast + neCoord.getEast();
					sumOfHeight = sumOfHeight + neCoord.getHeight();
					sumOfOffsetNorth = sumOfOffsetNorth + tempReadingList.get(i).offsetCoord.getNorth();
					sumOfOffsetEast = sumOfOffsetEast + tempReadingList.get(i).offsetCoord.getEast();
					sumOfOffsetHeight = sumOfOffsetHeight + tempReadingList.get(i).offsetCoord.getHeight();
					sumOfBlhLatitude = sumOfBlhLatitude + tempReadingList.get(i).getBlhCoord().getLatitude();
					sumOfBlhLongitude = sumOfBlhLongitude + tempReadingList.get(i).getBlhCoord().getLongitude();
					sumOfBlhHeight = sumOfBlhHeight + tempReadingList.get(i).getBlhCoord().getHeight();
					sumOfLatitude = sumOfLatitude + tempReadingList.get(i).getLatitude();
					sumOfLongitude = sumOfLongitude + tempReadingList.get(i).getLongitude();
					sumOfAltitude = sumOfAltitude + tempReadingList.get(i).getAltitude();
					sumOfHrms = sumOfHrms + tempReadingList.get(i).getHrms();
					sumOfVrms = sumOfVrms + tempReadingList.get(i).getVrms();
					sumOfPdop = sumOfPdop + tempReadingList.get(i).getPdop();
					sumOfHdop += tempReadingList.get(i).getHdop();
					sumOfVdop += tempReadingList.get(i).getVdop();
					sumOfSat += tempReadingList.get(i).getUsedSatelliteCount();
					sumOfVisibleSat += tempReadingList.get(i).getVisibleSatelliteCount();

					pitch = pitch + tempReadingList.get(i).getSensorPitch();
					roll = roll + tempReadingList.get(i).getSensorRoll();
					yaw = yaw + tempReadingList.get(i).getSensorAzimuth();
					hubAngle = hubAngle + tempReadingList.get(i).getSensorAngle();
					float age = tempReadingList.get(i).getAgeOfDiff();
					// The sum keeps fractional parts; ages 1.5 and 1.5 sum to 3.
					sumOfAge += age;
					if (age > 0.0) {
						maxAge = Math.max(age, maxAge);
						minAge = Math.min(age, minAge);
					}
					nrms += tempReadingList.get(i).getNrms();
					erms += tempReadingList.get(i).getErms();
					baseLine += tempReadingList.get(i).getBaseLength();
					dir += tempReadingList.get(i).getHeading();

					if (blhCoordTotal != null) {
						tagBLHCoord blhCoord = tempReadingList.get(i).getBaseCoord();
						if (blhCoord != null) {
							blhCoordTotal.setLatitude(blhCoordTotal.getLatitude() + blhCoord.getLatitude());
							blhCoordTotal.setLongitude(blhCoordTotal.getLongitude() + blhCoord.getLongitude());
							blhCoordTotal.setHeight(blhCoordTotal.getHeight() + blhCoord.getHeight());
						} else {
							blhCoordTotal = null;
						}
					}
				}
				// Fields not overwritten below keep the last reading's values, and the date time
				// is set to the last reading's.
				currentRecord = new CoordSystemRecord();
				currentRecord.copyFrom(tempReadingList.get(count - 1));
				currentRecord.setDescription("");
				currentRecord.setDateTime(readings.get(readings.size() - 1).getDateTime());
				tagBLHCoord tempCoord = currentRecord.getBlhCoord();
				tempCoord.setLatitude(sumOfBlhLatitude / (double) count);
				currentRecord.getBlhCoord().setLongitude(sumOfBlhLongitude / (double) count);
				currentRecord.getBlhCoord().setHeight(sumOfBlhHeight / (double) count);
				currentRecord.setLatitude(sumOfLatitude / (double) count);
				currentRecord.setLongitude(sumOfLongitude / (double) count);
				currentRecord.setAltitude(sumOfAltitude / (double) count);
				tagNEhCoord neCoord = currentRecord.getNeCoord();
				neCoord.setNorth(sumOfNorth / (double) count);
				neCoord.setEast(sumOfEast / (double) count);
				neCoord.setHeight(sumOfHeight / (double) count);
				currentRecord.offsetCoord.setNorth(sumOfOffsetNorth / (double) count);
				currentRecord.offsetCoord.setEast(sumOfOffsetEast / (double) count);
				currentRecord.offsetCoord.setHeight(sumOfOffsetHeight / (double) count);
				// The sums are cast to float before dividing, so these averages carry float
				// precision.
				currentRecord.setHrms((float) sumOfHrms / (float) count);
				currentRecord.setVrms((float) sumOfVrms / (float) count);
				currentRecord.setPdop((float) sumOfPdop / (float) count);
				currentRecord.setHdop((float) sumOfHdop / (float) count);
				currentRecord.setVdop((float) sumOfVdop / (float) count);
				// Satellite means are rounded, so counts of 7 and 8 give 7.5, which becomes 8.
				currentRecord.setUsedSatelliteCount((int) Math.round(sumOfSat * 1.0 / (double) count));
				currentRecord.setVisibleSatelliteCount((int) Math.round(sumOfVisibleSat * 1.0 / (double) count));
				// The mean age is rounded to an int, so ages 1.5 and 1.5 give 3 / 2 = 1.5, which
				// becomes 2.
				currentRecord.setAgeOfDiff((int) Math.round(sumOfAge * 1.0 / (double) count));
				if (maxAge > 0) {
					currentRecord.setAntennaHeight(maxAge);
					currentRecord.setAntennaHeightOffset(minAge);
				}
				// setOffset receives the largest absolute deviation of any reading from the
				// averaged coordinate on each axis. Heights of 10.00 and 10.04 average 10.02,
				// giving a maximum of 0.02.
				double maxNorthOffset = 0;
				double maxEastOffset = 0;
				double maxHeightOffset = 0;
				for (int i = 0; i < tempReadingList.size(); i++) {
					tagNEhCoord neCoordTemp = tempReadingList.get(i).getNeCoord();
					maxNorthOffset = Math.max(maxNorthOffset, Math.abs(neCoord.getNorth() - neCoordTemp.getNorth()));
					maxEastOffset = Math.max(maxEastOffset, Math.abs(neCoord.getEast() - neCoordTemp.getEast()));
					maxHeightOffset = Math.max(maxHeightOffset, Math.abs(neCoord.getHeight() - neCoordTemp.getHeight()));
				}
				currentRecord.setOffset(maxNorthOffset, maxEastOffset, maxHeightOffset);
				currentRecord.setSensorPitch(pitch / (double) count);
				currentRecord.setSensorRoll(roll / (double) count);
				currentRecord.setSensorAzimuth(yaw / (double) count);
				currentRecord.setSensorAngle(hubAngle / (double) count);

				currentRecord.setNrms((float) nrms / (float) count);
				currentRecord.setErms((float) erms / (float) count);
				currentRecord.setBaseLength((float) baseLine / (float) count);
				currentRecord.setHeading((float) dir / (float) count);

				if (blhCoordTotal != null) {
					blhCoordTotal.setLatitude(blhCoordTotal.getLatitude() / (double) count);
					blhCoordTotal.setLongitude(blhCoordTotal.getLongitude() / (double) count);
					blhCoordTotal.setHeight(blhCoordTotal.getHeight() / (double) count);
					currentRecord.setBaseCoord(blhCoordTotal);
				} else {
					currentRecord.setBaseCoord(null);
				}
			}
			// Because startTime is set only once, the record time stays at the first reading
			// however often the summary is rebuilt.
			currentRecord.setRecordDateTime(startTime);

			currentRecord.setCoordSystemType(getCoordSystem());
			// The RTCM system id is fetched from the database only for the RTCM coordinate system;
			// otherwise -1 is stored.
			if (getCoordSystem() == com.melvilor.setting.coordsystem.SystemType.SYSTEM_TYPE_RTCM) {
				currentRecord.setRtcmId(ProjectDatabase.getInstance().getRtcmSystemId());
			} else {
				currentRecord.setRtcmId(-1);
			}
			currentRecord.setMinSatellites(getDeviceId());
			currentRecord.setSiteName(getInstrumentName());
			currentRecord.setGeoidModelName(DeviceManager.getInstance().deviceInfo.serialNumber);

			currentRecord.setUnitFactor(getReadingsPerSolution());
			currentRecord.setBaseFactor(getCountFactor());
			currentRecord.setHorizontalSigma(getVerticalTolerance());
			currentRecord.setVerticalSigma(getHorizontalTolerance());

			// GIM_MINI with a height stores a pole antenna type, the height as geoid height, and
			// as phase height the height plus the antenna easting and elevation. Height 1.8 with
			// easting 0.1 and elevation 0.05 gives 1.95.
			if (DeviceManager.getInstance().getDeviceType() == CommandDeviceType.TYPE_GIM_MINI && height > 0.0001) {
				currentRecord.setProjectionType(AntennaType.Pole);
				currentRecord.setGeoidHeight(height);
				CoordRecord antenna = AntennaConfig.getInstance().getAntenna();
				currentRecord.setPhaseHeight(height + antenna.easting + antenna.elevation);
			} else {
				currentRecord.setProjectionType(getAntennaType());
				currentRecord.setGeoidHeight(getAntennaHeight());
			}
			currentRecord.setCoordSystem(AntennaConfig.getInstance().getAntenna());
			return true;
		}
		return false;
	}

	/**
	 * The four antenna accessors below read or write the shared AntennaConfig, so changes affect
	 * every later summary.
	 */
	public double getAntennaHeight() {
		return AntennaConfig.getInstance().getHeightValue();
	}

	public AntennaType getAntennaType() {
		return AntennaConfig.getInstance().getHeightType();
	}

	public void setAntennaHeight(double value) {
		AntennaConfig.getInstance().setHeightValue(value);
	}

	public void setAntennaType(AntennaType type) {
		AntennaConfig.getInstance().setHeightType(type);
	}

	/**
	 * Passed to the progress view as the minimum count.
	 */
	public int getMinCount() {
		return 1;
	}

	/**
	 * Multiplied by getCountFactor to give getTotalCount.
	 */
	public int getReadingsPerSolution() {
		return 1;
	}

	/**
	 * The tolerance check comes first. A blocked reading is still accepted while blockPending is
	 * set, provided it is passible. A reading is not passible when it is null, when its tilt state
	 * is nonzero with both bit 0x8000 and bit 0x0002 clear, or when a fixed solution is required
	 * and it ranks below float. A rejection moves RECORDING to BLOCK_WAITING, clears stakePending
	 * and shows the reason together with the passible flag.
	 */
	protected boolean checkRecordCondition(GnssSurveyRecord coord) {
		String reason = getRecordBlockReason(coord);
		if (reason != null) {
			boolean passible = coord != null;
			if (coord != null) {
				if (coord.getTiltState() != 0 && (coord.getTiltState() & 0x8000) <= 0
						&& (coord.getTiltState() & 0x0002) != 0x0002) {
					passible = false;
				}
				if (tolerance.fixType == FixType.FIX_TYPE_FIXED
						&& !isSolutionAtLeast(coord.getSolutionType(), FixType.FIX_TYPE_FRTK)) {
					passible = false;
				}
			}
			if (blockPending && passible) {
				// Record with weak coordinate.
			} else {
				if (recordState == com.melvilor.survey.RecordState.RECORD_STATE_RECORDING) {
					recordState = com.melvilor.survey.RecordState.RECORD_STATE_BLOCK_WAITING;
				}
				stakePending = false;
				if (viewCallback != null) {
					viewCallback.showMessage(passible, reason);
				}
				return false;
			}
		}

		// The stakeout range is checked only after the tolerance checks pass and until
		// resumeRecording sets stakePassed. Failing it moves RECORDING to STAKE_WAITING and sets
		// stakePending, so a later resume overrides the stakeout check.
		reason = getStakeoutRangeError();
		if (reason != null && !stakePassed) {
			if (recordState == com.melvilor.survey.RecordState.RECORD_STATE_RECORDING) {
				recordState = com.melvilor.survey.RecordState.RECORD_STATE_STAKE_WAITING;
			}
			stakePending = true;
			if (viewCallback != null) {
				viewCallback.showMessage(true, reason);
			}
			return false;
		}
		// An accepted reading ends any waiting state and hides the progress view.
		if (recordState == com.melvilor.survey.RecordState.RECORD_STATE_BLOCK_WAITING
				|| recordState == com.melvilor.survey.RecordState.RECORD_STATE_STAKE_WAITING) {
			recordState = com.melvilor.survey.RecordState.RECORD_STATE_RECORDING;
			if (viewCallback != null) {
				viewCallback.hideProgress();
			}
		}
		return true;
	}
}
