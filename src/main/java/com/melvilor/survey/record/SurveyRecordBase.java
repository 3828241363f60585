/*
 * Turns a measured point into a stored survey record. A subclass builds the raw PointRecord3
 * through buildRecord. refreshRecord then adds the name, code, note and work mode held here,
 * attaches stakeout details for the active work mode, and inserts or updates the record in the
 * project database. Before that, if a GNSS record names a base id other than the project's saved
 * one and base saving is enabled, it stores that base as its own point and writes base lines to
 * the RW5 raw file. The setters must be called before refreshRecord, which reads these fields at
 * the time of the call.
 */
package com.melvilor.survey.record;

import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.device.command.DeviceManager;
import com.melvilor.lineroadlib.tagPolylineItem;
import com.melvilor.lineroadlib.tagStakeNode;
import com.melvilor.lineroadlib.tagStakeResult;
import com.melvilor.nmeaparse.FixType;
import com.melvilor.nmeaparse.tagDateTime;
import com.melvilor.nmeaparse.tagGnssRefStationItem;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.NumberParser;
import com.melvilor.base.PointType;
import com.melvilor.base.TextUtil;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.project.data.RawDataWriter;
import com.melvilor.project.data.StakeoutPointManager;
import com.melvilor.project.config.ElectricLineStakeoutConfig;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.setting.coordsystem.SystemType;
import com.melvilor.software.settings.AntennaConfig;
import com.melvilor.software.settings.BaseCorrectConfig;
import com.melvilor.software.settings.SystemConfig;
import com.melvilor.survey.PointRecordMode;
import com.melvilor.survey.RecordState;
import com.melvilor.survey.StakeoutAlarmManager;
import com.melvilor.survey.SurveyManager;
import com.melvilor.survey.WorkMode;
import com.melvilor.survey.curve.CurveDesign;
import com.melvilor.survey.curve.StakeoutCurveController;
import com.melvilor.survey.electric.ElectricFileInfo;
import com.melvilor.survey.electric.ElectricLineLibrary;
import com.melvilor.survey.electric.ElectricLineStakeout;
import com.melvilor.survey.electric.ElectricStakeout;
import com.melvilor.survey.electric.StakeoutDisplay;
import com.melvilor.survey.road.RoadFileItem;
import com.melvilor.survey.road.RoadManager;
import com.melvilor.survey.road.RoadOverlay;
import com.melvilor.survey.road.RoadSectionItem;
import com.melvilor.survey.road.RoadStakeRecord;
import com.melvilor.survey.stakeout.LineStakeout;
import com.melvilor.survey.stakeout.StakeoutElement;
import com.melvilor.survey.stakeout.StakeoutManager;
import com.melvilor.survey.stakeout.StakeoutPointType;
import com.melvilor.survey.triangle.StakeTriangleController;
import com.melvilor.survey.triangle.TriangleNetModel;

import app.survey.config.AntennaHeight;
import app.survey.config.CoordRecord;
import app.cad.entity.PointEntity;
import app.cad.entity.PointEntity2;

import java.util.Calendar;
import java.util.Date;

/**
 * Holds per-point user input and flags, and leaves measurement and record construction to
 * subclasses through the abstract methods.
 */
public abstract class SurveyRecordBase
{
	/**
	 * Only stored and returned here; refreshRecord does not use it.
	 */
	protected RecordViewCallback viewCallback = null;

	protected String pointName = ""; // 点名
	
	protected String pointCode = ""; // 编号

	protected String pointNote=""; // 备注
	
	/**
	 * Attached to the record in survey, null and electric-survey modes; in electric-survey mode it
	 * also supplies the record's name and code when not null.
	 */
	protected SurveyRecord baseAntenna = null;
	
	/**
	 * Starts as RECORD_STATE_NULL; this class only reads it, so any change comes from subclasses.
	 */
	protected RecordState recordState = RecordState.RECORD_STATE_NULL;
	
	/**
	 * Set by setNeedRecalc and cleared by refreshRecord once buildRecord returns a record; left
	 * unchanged when buildRecord returns null.
	 */
	protected boolean needRecalc = false;
	
	/**
	 * Cleared together with needRecalc after a successful build, so a record that failed to build
	 * stays dirty.
	 */
	protected boolean dirty = false;
	
	protected long recordId = -1;
	
	/**
	 * When true, road transect stakeout records use the mid-transect element type and store a zero
	 * offset in the overlay entry.
	 */
	protected boolean midTransect = false;
	
	/**
	 * Subclass hook to clear its measurement state.
	 */
	abstract public void reset();
		
	abstract public PointRecordMode getSurveyConfig();
	
	public String getPointCode()
	{
		return this.pointCode;
	}

	public String getPointName()
	{
		return this.pointName;
	}
	
	public String getPointNote()
	{
		return this.pointNote;
	}
	
	public RecordState getRecordState()
	{
		return this.recordState;
	}
	
	public RecordViewCallback getViewCallback()
	{
		return this.viewCallback;
	}
	
	public void setViewCallback(RecordViewCallback mode)
	{
		this.viewCallback = mode;
	}
	
	/**
	 * The type each subclass reports for its points.
	 */
	abstract public PointType getPointType();
		
	/**
	 * Builds the record, stores a new base point if one is needed, fills in stakeout data for the
	 * current work mode, then saves the record. Returns the saved record, or null when building
	 * fails or the insert returns a negative id.
	 */
	protected PointRecord3 refreshRecord()
	{
		PointRecord3 pointRecord3 = this.buildRecord();
		
		// Returning here skips the flag reset, so the caller can retry with needRecalc and dirty
		// still set.
		if (null == pointRecord3)
		{
			return null;
		}
		
		// 基站变化时记录基站点
		GnssSurveyRecord gnssSurveyRecord = pointRecord3.getSurveyData();
		// A base point is written only when the record has a non-empty base id, base saving is on,
		// the id differs from the saved key and a reference station is present. Repeated refreshes
		// against the same base therefore store it only once.
		if (null != gnssSurveyRecord && !gnssSurveyRecord.getBaseId().isEmpty())
		{
			if (SystemConfig.getInstance().isSaveBaseCoordinate())
			{
				if (!gnssSurveyRecord.getBaseId().equals(ProjectManager.getInstance().getSaveBaseKeyId()))
				{
					tagGnssRefStationItem refStationItem= gnssSurveyRecord.getRefStation();
					
					if (null != refStationItem)
					{
						// The new base id is saved and the config reloaded before the base point
						// is built, so a later refresh with the same id skips this block even if
						// the insert below fails.
						ProjectManager.getInstance().setSaveBaseKeyId(gnssSurveyRecord.getBaseId());
						ProjectManager.getInstance().reloadConfig();
						
						CoordSystemRecord coordSystemRecord = new CoordSystemRecord();

						// The base position comes from the reference station message, so it is
						// marked as a fixed position and not as an RTK solution.
						coordSystemRecord.setSolutionType(FixType.FIX_TYPE_FIXEDPOS);
						coordSystemRecord.setLatitude(refStationItem.getLatitude());
						coordSystemRecord.setLongitude(refStationItem.getLongitude());
						coordSystemRecord.setAltitude(refStationItem.getAltitude());
						
						//计算改正坐标
						tagBLHCoord blhCoord = new tagBLHCoord();
						// This offset is filled only when a base correction is configured.
						// Otherwise the freshly constructed object is added as is.
						tagBLHCoord blhCoordCorrect = new tagBLHCoord();
						
						// With a correction, the correction config also becomes the record's
						// antenna source.
						if (BaseCorrectConfig.getInstance().hasCorrection())
						{
							blhCoordCorrect.copyFrom(BaseCorrectConfig.getInstance().correctOffset);
							coordSystemRecord.setAntenna(BaseCorrectConfig.getInstance());
						}
						
						// Height type, height value, antenna record and calculated height all come
						// from the base antenna settings and go into the matching record fields.
						AntennaHeight antennaHeight = AntennaConfig.getInstance().getBaseInfoAntenna();
						coordSystemRecord.setProjectionType(antennaHeight.getHeightType());
						coordSystemRecord.setGeoidHeight(antennaHeight.getHeightValue());
						//将记录天线高的天线记录加入测量记录
						coordSystemRecord.setCoordSystem(antennaHeight.getAntenna());
						//计算的天线高
						coordSystemRecord.setPhaseHeight(antennaHeight.getCalculatedHeight());
						
						// Final base BLH = station position + correction offset, with the
						// calculated antenna height taken off the ellipsoidal height. Example:
						// altitude 50.000, correction height 0.020, phase height 1.800 gives
						// 48.220.
						blhCoord.setLatitude(refStationItem.getLatitude() + blhCoordCorrect.getLatitude());
						blhCoord.setLongitude(refStationItem.getLongitude() + blhCoordCorrect.getLongitude());
						blhCoord.setHeight(refStationItem.getAltitude() + blhCoordCorrect.getHeight() - coordSystemRecord.getPhaseHeight());
						coordSystemRecord.setBlhCoord(blhCoord);
						
						//将经纬度转换成北东坐标
						tagDateTime dateTime = refStationItem.getDateTime();
						// Plane coordinates use the reference station's date, so a date-dependent
						// transform uses the epoch of the fix.
						tagNEhCoord neCoord = new tagNEhCoord();
						CoordSystemManager2.getInstance().blhToNeh(blhCoord,
								neCoord, dateTime.getYear(), dateTime.getMonth(), dateTime.getDay());
						coordSystemRecord.setNeCoord(neCoord);
						
						// 构造时间记录
						Calendar calendarGPS = Calendar.getInstance();
						// Calendar months are zero-based, so the station's 1-based month is
						// reduced by one here.
						calendarGPS.set(dateTime.getYear(), (dateTime.getMonth() - 1),
								dateTime.getDay(), dateTime.getHour(), dateTime.getMinute(),
								dateTime.getSecond());

						// 系统时区
						Calendar calendarLocal = Calendar.getInstance();
						// The offset is in milliseconds, since it is subtracted from epoch
						// milliseconds. The record time is the station time minus this value: with
						// an offset of -3,600,000, a station time of 10:00:00 is stored as
						// 11:00:00.
						int nZoneOffset = NumberParser
								.getTimeZoneOffset(Calendar.getInstance());

						// 将UTC时间转换成系统时间
						calendarLocal.setTime(new Date(
								calendarGPS.getTime().getTime()
										- nZoneOffset));

						// Calendar.MONTH is converted back to a 1-based month for tagDateTime.
						tagDateTime recordDateTime = new tagDateTime();
						recordDateTime.setYear(calendarLocal.get(Calendar.YEAR));
						recordDateTime.setMonth(calendarLocal.get(Calendar.MONTH) + 1);
						recordDateTime.setDay(calendarLocal.get(Calendar.DAY_OF_MONTH));
						recordDateTime.setHour(calendarLocal.get(Calendar.HOUR_OF_DAY));
						recordDateTime.setMinute(calendarLocal.get(Calendar.MINUTE));
						recordDateTime.setSecond(calendarLocal.get(Calendar.SECOND));

						coordSystemRecord.setDateTime(recordDateTime);
						// The same tagDateTime instance is stored as both the GNSS time and the record time.
						coordSystemRecord.setRecordDateTime(recordDateTime);
						// The offset is stored as well, so readers can recover the station time
						// from the stored local time.
						coordSystemRecord.setTimeOffset(nZoneOffset);

						coordSystemRecord.setCoordSystemType(CoordSystemManager2
								.getInstance().getSystemType());
						// Only RTCM coordinate systems get an RTCM id and a transformed base
						// coordinate. Other systems store -1 as the id.
						if (coordSystemRecord.getCoordSystemType() == SystemType.SYSTEM_TYPE_RTCM)
						{
							coordSystemRecord.setRtcmId(ProjectDatabase.getInstance().getRtcmSystemId());
							tagBLHCoord baseLLH1 = coordSystemRecord.getBlhCoord();
							tagBLHCoord baseLLH2 = new tagBLHCoord();
							// The transformed base coordinate is stored only when transformBlh
							// reports success. On failure the record keeps no base coordinate.
							if (CoordSystemManager2.getInstance().transformBlh(baseLLH1.getLatitude(),
									baseLLH1.getLongitude(), baseLLH2))
							{
								coordSystemRecord.setBaseCoord(baseLLH2);
							}
						} else
						{
							coordSystemRecord.setRtcmId(-1);
						}

						coordSystemRecord.setRefStation(refStationItem);
						coordSystemRecord.setGeoidModelName(DeviceManager.getInstance().deviceInfo.serialNumber);

						// The base becomes a separate point of type POINT_TYPE_SURVEY_BASE with an
						// empty code and no work mode, named by the stakeout point manager.
						PointRecord3 baseRecord = new PointRecord3(PointType.POINT_TYPE_SURVEY_BASE);

						baseRecord.name = StakeoutPointManager.getInstance().getBaseName();
						baseRecord.code = "";
						baseRecord.surveyRecord = coordSystemRecord;
						baseRecord.workMode = WorkMode.WORK_MODE_NULL;
						
						// The base point is inserted before the measured point, so the base always
						// has the earlier record in the database.
						ProjectDatabase.getInstance().insertPoint(baseRecord);
						
						// The antenna record used for the base height is also stored in the
						// project's antenna table.
						ProjectDatabase.getInstance().insertAntennaInfo(antennaHeight.getAntenna());
						
						// The DT/TM header uses the device clock at write time, not the reference
						// station time.
						String strTemp = TextUtil.format2("--DT%s\r\n--TM%s\r\n", TextUtil.formatDate("MM-dd-yyyy", Calendar.getInstance().getTime()), TextUtil.formatDate("HH:mm:ss", Calendar.getInstance().getTime()));
						RawDataWriter.getInstance().writeRw5Data(strTemp);
						
						// Writes the entered base height and its height type label.
						strTemp = TextUtil.format2("--Entered Base HR:%.4f m, %s\r\n", antennaHeight.getHeightValue(), antennaHeight.getHeightType().getLabel());
						RawDataWriter.getInstance().writeRw5Data(strTemp);
						
						CoordRecord coordRecord = antennaHeight.getAntenna();
						// The antenna record's pointName and four numeric fields fill the type,
						// RA, SHMP, L1 and L2 tags, in that order.
						strTemp = TextUtil.format2("--Antenna Type: [%s],RA%.4fm,SHMP%.4fm,L1%.4fm,L2%.4fm,--\r\n", coordRecord.pointName, coordRecord.northing, coordRecord.easting, coordRecord.elevation, coordRecord.scaleFactor);
						RawDataWriter.getInstance().writeRw5Data(strTemp);
						
						strTemp = TextUtil.format2("LS,HR%.4f\r\n", antennaHeight.getCalculatedHeight());
						RawDataWriter.getInstance().writeRw5Data(strTemp);
						
						// The GPS line is written from the stored base record's BLH, with latitude
						// and longitude formatted in the FORMAT_ANGLE_DU_FENMIAO angle format and
						// height to six decimals.
						blhCoord = baseRecord.getCoord();
						AngleFormat angleFormat = AngleFormat.FORMAT_ANGLE_DU_FENMIAO;
						strTemp = TextUtil.format2("GPS,PN%s,LA%s,LN%s,EL%.6f,--BASE\r\n", baseRecord.name, angleFormat.formatWithMode(blhCoord.getLatitude()), angleFormat.formatWithMode(blhCoord.getLongitude()), blhCoord.getHeight());
						RawDataWriter.getInstance().writeRw5Data(strTemp);
						
						// Plane coordinates are computed again from the base record's BLH, using
						// the station date, for the GS line.
						neCoord = new tagNEhCoord();
						CoordSystemManager2.getInstance().blhToNeh(blhCoord, neCoord, dateTime.getYear(), dateTime.getMonth(), dateTime.getDay());
						strTemp = TextUtil.format2("--GS,PN%s,N %.4f,E %.4f,EL%.4f,--Base\r\n", baseRecord.name, neCoord.getNorth(), neCoord.getEast(), neCoord.getHeight());
						RawDataWriter.getInstance().writeRw5Data(strTemp);
						
						
						// Single-element arrays act as output parameters for toGpsWeekSecond.
						int[] nWeek = new int[1];
						double[] dSecond = new double[1];
						
						int[] nWeek1 = new int[1];
						double[] dSecond1 = new double[1];
						tagDateTime dateTimeRecord =  coordSystemRecord.getEndDateTime();
						// Both week/second pairs come from the same record end time. The second
						// pair uses a time-zone offset 1000 ms smaller, so it is converted one
						// second apart from the first.
						NumberParser.toGpsWeekSecond(dateTimeRecord, NumberParser.getTimeZoneOffset(Calendar.getInstance()), nWeek, dSecond);
						NumberParser.toGpsWeekSecond(dateTimeRecord, NumberParser.getTimeZoneOffset(Calendar.getInstance())-1000, nWeek1, dSecond1);
						// Seconds of week are written as whole milliseconds, truncated by the int
						// cast. A value below 604,800 seconds gives at most 604,800,000, which
						// fits in an int.
						strTemp = TextUtil.format2("--GT,PN%s,SW%d,ST%d,EW%d,ET%d\r\n", baseRecord.name, nWeek[0], (int)(1000 * dSecond[0]), nWeek1[0], (int)(1000 * dSecond1[0]));
						RawDataWriter.getInstance().writeRw5Data(strTemp);
					}
				}
			}
		}
		
		// Both flags are cleared whether or not a base point was written.
		this.needRecalc = false;
		this.dirty = false;
		
		// Name, code and note come from this object's fields, so they must be set before the
		// refresh.
		pointRecord3.name = this.getPointName();
		pointRecord3.code = this.getPointCode();
		pointRecord3.remark = this.getPointNote();
		// The work mode is read once here and selects which stakeout branch runs below.
		pointRecord3.workMode = SurveyManager.getInstance().getWorkMode();
		// This measured N/E/height is the input to every stakeout calculation below.
		tagNEhCoord coord = pointRecord3.getNehCoord();
		
		StakeoutElement stakeoutElement = null;
		
		RoadOverlay roadOverlay = null;
		RoadSectionItem rodSectionItem = null;
		double dOffsetRightSide = 0.0;
		// Survey and null modes only attach the base antenna and add no stakeout data.
		if (pointRecord3.workMode == WorkMode.WORK_MODE_SURVEY || pointRecord3.workMode == WorkMode.WORK_MODE_NULL)
		{
			pointRecord3.attachment = baseAntenna;
		}
		else if (pointRecord3.workMode == WorkMode.WORK_MODE_STAKEOUT_POINT)
		{
			// 放样点
			StakeoutPointManager.getInstance().markSelectedDone();
            // The selected point is marked done before the stake result and selected point are
            // read below.
            stakeoutElement = new StakeoutElement();
           
            stakeoutElement.elementType = StakeoutPointType.TYPE_POINT;
            
            // The stake result is computed from the measured coordinate. Its foot point and height
            // fill coordX, coordY and height only when a result is returned.
            tagStakeResult tagStakeResult = StakeoutPointManager.getInstance().updateStakeResult(coord.getNorth(), coord.getEast(), coord.getHeight());
            PointEntity2 stakeoutPoint = StakeoutPointManager.getInstance().getSelectedPoint();
            // targetIndex and objectId both take the stake point's entity id, and the label and
            // aux coordinates take its name and design position.
            if (null != stakeoutPoint)
            {
            	// targetIndex holds the stake point's id in this mode.
            	pointRecord3.targetIndex = stakeoutPoint.getEntityId();
            	stakeoutElement.objectId = stakeoutPoint.getEntityId();
            	stakeoutElement.label = stakeoutPoint.name;
            	
            	stakeoutElement.auxX = stakeoutPoint.x;
            	stakeoutElement.auxY = stakeoutPoint.y;
            	stakeoutElement.auxZ = stakeoutPoint.z;
            }

            if (null != tagStakeResult)
            {
            	stakeoutElement.coordX = tagStakeResult.getFootNorth();
            	stakeoutElement.coordY = tagStakeResult.getFootEast();
            	stakeoutElement.height = tagStakeResult.getHeight();
            }
            
            pointRecord3.stakeoutData = stakeoutElement;
		}
		else if (pointRecord3.workMode == WorkMode.WORK_MODE_STAKEOUT_CATCH_POINT)
		{
            stakeoutElement = new StakeoutElement();

			// 获取捕捉点结果
			tagStakeResult tagStakeResult = StakeoutManager.getInstance().calculateStake(coord.getNorth(), coord.getEast(), coord.getHeight());
			// In catch-point mode no objectId or targetIndex is set; only the label and design
			// coordinates of the caught point are kept.
			PointEntity point = StakeoutManager.getInstance().getStakePoint();
			// In catch-point mode the caught point is marked staked only after the catch result and
			// catch point have been read.
			StakeoutPointManager.getInstance().markSelectedDone();
			stakeoutElement.elementType = StakeoutPointType.TYPE_CATCH_POINT;

			if (null != point)
			{
				stakeoutElement.label = point.name;
				
				stakeoutElement.auxX = point.x;
				stakeoutElement.auxY = point.y;
				stakeoutElement.auxZ = point.z;
			}

			if (null != tagStakeResult)
			{
				stakeoutElement.coordX = tagStakeResult.getFootNorth();
				stakeoutElement.coordY = tagStakeResult.getFootEast();
				stakeoutElement.height = tagStakeResult.getHeight();
			}

			pointRecord3.stakeoutData = stakeoutElement;
		}
		else if (pointRecord3.workMode == WorkMode.WORK_MODE_STAKEOUT_LINE)
		{
            stakeoutElement = new StakeoutElement();
           
            stakeoutElement.elementType = StakeoutPointType.TYPE_LINE;
            
            // With no active line, the element keeps TYPE_LINE and has no objectId or label, but
            // the stake result is still computed.
            tagPolylineItem workLine = LineStakeout.getInstance().getActiveLine();
            if (null != workLine)
            {
            	// The objectId is the value returned from inserting the active line into the
            	// project database during this refresh.
            	stakeoutElement.objectId = ProjectDatabase.getInstance().insertStakePolyline(workLine);
            	stakeoutElement.label = workLine.getName();

    			tagStakeNode stakeNode = LineStakeout.getInstance().getCurrentNode();
    			// A current node upgrades the type to TYPE_LINE_POINT and adds its station and
    			// offset.
    			if (null != stakeNode)
    			{
    				stakeoutElement.elementType = StakeoutPointType.TYPE_LINE_POINT;
    				
    				stakeoutElement.stationDistance = stakeNode.getMileage();
    				stakeoutElement.offsetDistance = stakeNode.getOffset();
    			}
            }

			// Start and end distances are copied only when a result is returned.
			tagStakeResult tagStakeResult = LineStakeout.getInstance().computeStakeResult(coord.getNorth(), coord.getEast(), coord.getHeight());
            if (null != tagStakeResult)
            {
            	stakeoutElement.coordX = tagStakeResult.getFootNorth();
            	stakeoutElement.coordY = tagStakeResult.getFootEast();
            	stakeoutElement.height = tagStakeResult.getHeight();
            	
            	stakeoutElement.endDistance = tagStakeResult.getEndDistance();
            	stakeoutElement.startDistance = tagStakeResult.getStartDistance();
            }
            
			pointRecord3.stakeoutData = stakeoutElement;
		}
		else if (pointRecord3.workMode == WorkMode.WORK_MODE_STAKEOUT_CURVE)
		{
            stakeoutElement = new StakeoutElement();
           
            stakeoutElement.elementType = StakeoutPointType.TYPE_CURVE;
            
            // Curves follow the line pattern but set no objectId. The type becomes
            // TYPE_CURVE_POINT only when a current stake node exists.
            CurveDesign curveDesign = StakeoutCurveController.getInstance().getCurrentDesign();
            if (null != curveDesign)
            {
            	stakeoutElement.label = curveDesign.name;

    			tagStakeNode stakeNode = StakeoutCurveController.getInstance().getCurrentStakeNode();
    			if (null != stakeNode)
    			{
    				stakeoutElement.elementType = StakeoutPointType.TYPE_CURVE_POINT;
    				
    				stakeoutElement.stationDistance = stakeNode.getMileage();
    				stakeoutElement.offsetDistance = stakeNode.getOffset();
    			}
            }

			tagStakeResult tagStakeResult = StakeoutCurveController.getInstance().calculateResult(coord.getNorth(), coord.getEast(), coord.getHeight());
            if (null != tagStakeResult)
            {
            	stakeoutElement.coordX = tagStakeResult.getFootNorth();
            	stakeoutElement.coordY = tagStakeResult.getFootEast();
            	stakeoutElement.height = tagStakeResult.getHeight();
            	
            	stakeoutElement.endDistance = tagStakeResult.getEndDistance();
            	stakeoutElement.startDistance = tagStakeResult.getStartDistance();
            }
            
			pointRecord3.stakeoutData = stakeoutElement;
		}
		else if (pointRecord3.workMode == WorkMode.WORK_MODE_STAKEOUT_TRIANGLE)
		{
			stakeoutElement = new StakeoutElement();
           
            stakeoutElement.elementType = StakeoutPointType.TYPE_TRIANGLE;
            
            // The surface is identified by a file object id looked up from its name, path and file
            // type.
            TriangleNetModel triangleNet = StakeTriangleController.getInstance().getCurrentItem();
            if (null != triangleNet)
            {
            	stakeoutElement.objectId = ProjectDatabase.getInstance().getFileObjectId(triangleNet.surfaceName, triangleNet.filePath, triangleNet.getFileType());
            	stakeoutElement.label = triangleNet.surfaceName;
            }

			// Only the height is taken from the triangle result; coordX and coordY are not set in
			// this mode.
			tagStakeResult tagStakeResult = StakeTriangleController.getInstance().updateStakeResult(coord.getNorth(), coord.getEast(), coord.getHeight());
            if (null != tagStakeResult)
            {
            	stakeoutElement.height = tagStakeResult.getHeight();
            }
            
			pointRecord3.stakeoutData = stakeoutElement;
		}
		else if (pointRecord3.workMode == WorkMode.WORK_MODE_ELECTRIC_SURVEY)
		{
			stakeoutElement = new StakeoutElement();
           
            stakeoutElement.elementType = StakeoutPointType.TYPE_ELECTRIC_LINE;
            
            // The electric line file is found from the configured file path. A missing file leaves
            // objectId unset.
            ElectricFileInfo electricFileInfo = ElectricLineLibrary.getInstance().findLine(ElectricLineStakeoutConfig.getInstance().getFilePath());
            if (null != electricFileInfo)
            {
            	stakeoutElement.objectId = ProjectDatabase.getInstance().getFileObjectId(electricFileInfo.name, electricFileInfo.filePath, electricFileInfo.getFileType());
            }

			// In this mode stakeoutData is attached only when a result is returned, unlike the
			// other stakeout modes.
			tagStakeResult tagStakeResult = StakeoutDisplay.getInstance().computeStakeOut(coord.getNorth(), coord.getEast(), coord.getHeight());
            if (null != tagStakeResult)
            {
            	// A non-negative index names a span. The tower at the index is stored as
            	// endTowerNo and the tower after it as startTowerNo.
            	if (tagStakeResult.getIndex() >= 0)
				{
	            	PointEntity pointTower = StakeoutDisplay.getInstance().getPoint(tagStakeResult.getIndex());
					PointEntity pointNextTower = StakeoutDisplay.getInstance().getPoint(tagStakeResult.getIndex() + 1);
	            	stakeoutElement.endTowerNo = pointTower.name;
	            	stakeoutElement.startTowerNo = pointNextTower.name;
				}
            	
            	// The label comes from the stake result, not from the line file.
            	stakeoutElement.label = tagStakeResult.getName();
            	stakeoutElement.coordX = tagStakeResult.getFootNorth();
            	stakeoutElement.coordY = tagStakeResult.getFootEast();
            	stakeoutElement.height = tagStakeResult.getHeight();
            	
            	stakeoutElement.endDistance = tagStakeResult.getEndDistance();
            	stakeoutElement.startDistance = tagStakeResult.getStartDistance();
            	
    			pointRecord3.stakeoutData = stakeoutElement;
            }

			// The base antenna is attached whether or not a result exists. When it is present, its
			// name and code replace the ones set from this object's fields.
			pointRecord3.attachment = baseAntenna;
			if (null != baseAntenna)
			{
				pointRecord3.name = baseAntenna.getPointName();
				pointRecord3.code = baseAntenna.getPointCode();
			}
		}
		else if (pointRecord3.workMode == WorkMode.WORK_MODE_STAKEOUT_TOWER)
		{
            stakeoutElement = new StakeoutElement();
           
            stakeoutElement.elementType = StakeoutPointType.TYPE_ELECTRIC_TOWER;

            // The current line item supplies the file object id, label, and start, back and offset
            // distances, stored as extraValue1 to 3.
            tagPolylineItem workLine = ElectricLineStakeout.getInstance().getCurrentItem();
            if (null != workLine)
            {
                ElectricFileInfo electricFileInfo = ElectricLineLibrary.getInstance().findLine(ElectricLineStakeoutConfig.getInstance().getFilePath());
                if (null != electricFileInfo)
                {
                	stakeoutElement.objectId = ProjectDatabase.getInstance().getFileObjectId(electricFileInfo.name, electricFileInfo.filePath, electricFileInfo.getFileType());
                }
                
                stakeoutElement.label = workLine.getName();
                stakeoutElement.extraValue1 = workLine.getStartDistance();
                stakeoutElement.extraValue2 = workLine.getBackDistance();
                stakeoutElement.extraValue3 = workLine.getOffsetDistance();
            }

            // The current tower's station is its chainage, found from its index in the displayed
            // tower list. The tower's name and design coordinates are stored as well.
            PointEntity stakeTower = ElectricLineStakeout.getInstance().getCurrentLine();
            if (null != stakeTower)
			{
				int iIndex = StakeoutDisplay.getInstance().indexOfPoint(stakeTower);

				stakeoutElement.stationDistance = StakeoutDisplay.getInstance().getChainageAt(iIndex);

				stakeoutElement.towerName = stakeTower.name;
				
				stakeoutElement.auxX = stakeTower.x;
				stakeoutElement.auxY = stakeTower.y;
				stakeoutElement.auxZ = stakeTower.z;
			}

			// The stake result supplies the foot point, height and span distances for the tower.
			tagStakeResult tagStakeResult = ElectricLineStakeout.getInstance().calculateStakeResult(coord.getNorth(), coord.getEast(), coord.getHeight());
            if (null != tagStakeResult)
            {
            	stakeoutElement.coordX = tagStakeResult.getFootNorth();
            	stakeoutElement.coordY = tagStakeResult.getFootEast();
            	stakeoutElement.height = tagStakeResult.getHeight();

            	stakeoutElement.endDistance = tagStakeResult.getEndDistance();
            	stakeoutElement.startDistance = tagStakeResult.getStartDistance();
            }
            
			pointRecord3.stakeoutData = stakeoutElement;
		}
		else if (pointRecord3.workMode == WorkMode.WORK_MODE_STAKEOUT_ANGLE_BISECTOR)
		{
			// 角平分线
            stakeoutElement = new StakeoutElement();
           
            // Angle-bisector stakeout records the current tower's file id, name, chainage and
            // design position, plus the stake line height when a line exists.
            stakeoutElement.elementType = StakeoutPointType.TYPE_ELECTRIC_ANGLE_BISECTOR;

            PointEntity stakeTower = ElectricStakeout.getInstance().getCurrentPoint();
            if (null != stakeTower)
            {
                ElectricFileInfo electricFileInfo = ElectricLineLibrary.getInstance().findLine(ElectricLineStakeoutConfig.getInstance().getFilePath());
                if (null != electricFileInfo)
                {
                	stakeoutElement.objectId = ProjectDatabase.getInstance().getFileObjectId(electricFileInfo.name, electricFileInfo.filePath, electricFileInfo.getFileType());
                }
                
                int iIndex = StakeoutDisplay.getInstance().indexOfPoint(stakeTower);
                stakeoutElement.label = stakeTower.name;
                stakeoutElement.stationDistance = StakeoutDisplay.getInstance().getChainageAt(iIndex);
                
                stakeoutElement.auxX = stakeTower.x;
				stakeoutElement.auxY = stakeTower.y;
				stakeoutElement.auxZ = stakeTower.z;
				
                tagPolylineItem workLine = ElectricStakeout.getInstance().getStakeLine();
                if (null != workLine)
                {
                	stakeoutElement.auxHeight = workLine.getHeight();
                }
            }

			// This call receives east before north, the reverse of the other stakeout calculations
			// here.
			tagStakeResult tagStakeResult = ElectricStakeout.getInstance().computeStake(coord.getEast(), coord.getNorth(), coord.getHeight());
            if (null != tagStakeResult)
            {
            	stakeoutElement.coordX = tagStakeResult.getFootNorth();
            	stakeoutElement.coordY = tagStakeResult.getFootEast();
            	stakeoutElement.height = tagStakeResult.getHeight();
            	
            	stakeoutElement.endDistance = tagStakeResult.getEndDistance();
            	stakeoutElement.startDistance = tagStakeResult.getStartDistance();
            }
            
			pointRecord3.stakeoutData = stakeoutElement;
		}
		else if (pointRecord3.workMode == WorkMode.WORK_MODE_STAKEOUT_ROAD)
		{
			// 道路放样
			stakeoutElement = new StakeoutElement();
			
			stakeoutElement.elementType = StakeoutPointType.TYPE_ROAD;
			
			// The current road supplies the file object id and label. The type set here is refined
			// by the stake-type switch below.
			RoadFileItem roadFileItem = RoadManager.getInstance().getCurrentRoad();
			if (null != roadFileItem)
			{
				stakeoutElement.objectId = ProjectDatabase.getInstance().getFileObjectId(roadFileItem.name, roadFileItem.filePath, roadFileItem.getFileType());
				stakeoutElement.label = roadFileItem.name;
			}

            // One road result feeds every stake type. Its offset is kept for the overlay entry and
            // for the assist-road fields.
            tagStakeResult tagStakeResult = RoadManager.getInstance().calculateStakeResult(coord.getNorth(), coord.getEast(), coord.getHeight());

            if (null != tagStakeResult)
            {
            	dOffsetRightSide = tagStakeResult.getOffset();
            	stakeoutElement.coordX = tagStakeResult.getFootNorth();
            	stakeoutElement.coordY = tagStakeResult.getFootEast();
            	stakeoutElement.height = tagStakeResult.getHeight();
            	
            	stakeoutElement.endDistance = tagStakeResult.getEndDistance();
            	stakeoutElement.startDistance = tagStakeResult.getStartDistance();
            	
            	stakeoutElement.stationDistance = tagStakeResult.getMileage();
            	
            	stakeoutElement.skewFlag = tagStakeResult.getSkewFlag();
            }

            // Point, transect and cross-section stakeout take station, width, left offset and
            // crossing angle from the current section item. Transect and cross-section also take
            // its design position and look up a road overlay.
            switch (RoadManager.getInstance().getStakeType())
            {
            case ROAD_STAKE_TYPE_POINT:	//点状图放样
            	stakeoutElement.elementType = StakeoutPointType.TYPE_ROAD_POINT;
            	rodSectionItem =  RoadManager.getInstance().getStakePoint();
            	if (null != rodSectionItem)
    			{
            		stakeoutElement.stationDistance = rodSectionItem.mileage;
            		stakeoutElement.rightWidth = rodSectionItem.width;

            		stakeoutElement.offsetDistance = rodSectionItem.leftOffset;
            		stakeoutElement.angle = rodSectionItem.crossAngle;
    			}
            	break;
            case ROAD_STAKE_TYPE_TRANSECT:		//横断面放样
            	// midTransect picks between the mid and normal transect types.
            	stakeoutElement.elementType = (midTransect ? StakeoutPointType.TYPE_ROAD_TRANSECT_MID : StakeoutPointType.TYPE_ROAD_TRANSECT);
            	rodSectionItem =  RoadManager.getInstance().getStakePoint();
            	if (null != rodSectionItem)
            	{
            		stakeoutElement.stationDistance = rodSectionItem.mileage;
            		stakeoutElement.rightWidth = rodSectionItem.width;

            		stakeoutElement.offsetDistance = rodSectionItem.leftOffset;	

            		stakeoutElement.angle = rodSectionItem.crossAngle;
            		
            		stakeoutElement.auxX = rodSectionItem.x;
            		stakeoutElement.auxY = rodSectionItem.y;
            		stakeoutElement.auxZ = rodSectionItem.height;
            		
            	    // The overlay is looked up by section station and width. When one is found,
            	    // its id is stored in targetIndex and the record is later appended to it.
            	    roadOverlay = ProjectDatabase.getInstance().getRoadOverlay(rodSectionItem.mileage, rodSectionItem.reversed);
            		// The overlay is looked up with the section's mileage and reversed flag. When
            		// found, its record id becomes the target index and the point is appended to
            		// it after saving.
            		if (null != roadOverlay)
            	    {
            	    	pointRecord3.targetIndex = roadOverlay.recordId;
            	    }
    			}
            	break;
            case ROAD_STAKE_TYPE_CROSS_SECTION:
            	stakeoutElement.elementType = StakeoutPointType.TYPE_ROAD_CROSS_SECTION;
            	rodSectionItem =  RoadManager.getInstance().getStakePoint();
            	if (null != rodSectionItem)
            	{
            		stakeoutElement.stationDistance = rodSectionItem.mileage;
            		stakeoutElement.rightWidth = rodSectionItem.width;

            		stakeoutElement.offsetDistance = rodSectionItem.leftOffset;
            		stakeoutElement.angle = rodSectionItem.crossAngle;
            		
            		stakeoutElement.auxX = rodSectionItem.x;
            		stakeoutElement.auxY = rodSectionItem.y;
            		stakeoutElement.auxZ = rodSectionItem.height;
            		
            	    // Cross-section stakeout links to an overlay the same way as transect
            	    // stakeout.
            	    roadOverlay = ProjectDatabase.getInstance().getRoadOverlay(rodSectionItem.mileage, rodSectionItem.reversed);
            		if (null != roadOverlay)
            	    {
            	    	pointRecord3.targetIndex = roadOverlay.recordId;
            	    }
            	}
            	break;
            case ROAD_STAKE_TYPE_ASSIST_ROAD:			//辅助路放样
            	// Assist-road stakeout stores the result offset as both the assist distance and
            	// the offset distance, and the design offset as the assist offset.
            	stakeoutElement.elementType = StakeoutPointType.TYPE_ROAD_ASSIST;
            	if (null != tagStakeResult)
            	{
            		stakeoutElement.assistDistance = tagStakeResult.getOffset();
            		stakeoutElement.offsetDistance = tagStakeResult.getOffset();
            		stakeoutElement.assistOffset = tagStakeResult.getDesignOffset();
            	}
            	break;
            default:
            	break;
            }
            
			pointRecord3.stakeoutData = stakeoutElement;
		}

		// A record that already has a non-negative id is updated in place. Otherwise it is
		// inserted, and the returned id is stored on the record.
		if (pointRecord3.recordId >= 0) 
		{
			// 更新记录
			ProjectDatabase.getInstance().updatePoint(pointRecord3);
		} 
		else 
		{
			// 增加记录
			pointRecord3.recordId = ProjectDatabase.getInstance().insertPoint(pointRecord3);
		}
		
		// 将本记录添加到横断面文件中
		if (null != roadOverlay)
		{
			// The overlay entry uses the saved record id and name, so it must be built after the
			// insert or update.
			RoadStakeRecord roadStakeRecord = new RoadStakeRecord();
			
			roadStakeRecord.recordId = pointRecord3.recordId;
			roadStakeRecord.name = pointRecord3.name;
			// Mid-transect entries sit on the centreline with offset 0. Others use the road result
			// offset, or 0.0 when no road result was returned.
			roadStakeRecord.offset = (midTransect ? 0.0 : dOffsetRightSide);
			roadStakeRecord.height = pointRecord3.getNehCoord().getHeight();

			roadOverlay.addStakeRecord(roadStakeRecord);
			
			ProjectDatabase.getInstance().updateRoadOverlay(roadOverlay);
		}
		
		// A non-negative id means the save succeeded: alarm 1 fires and the record is returned.
		if (pointRecord3.recordId >= 0)
		{
			StakeoutAlarmManager.getInstance().alertNow(1);
			return pointRecord3;
		}
		else
		{
			// A negative id from insertPoint fires alarm 2, and the method returns null.
			StakeoutAlarmManager.getInstance().alertNow(2);
		}
		return null;
	}
	
	/**
	 * Builds the raw record for the current measurement. Returning null makes refreshRecord stop
	 * without saving or clearing flags.
	 */
	abstract protected PointRecord3 buildRecord();

	/**
	 * Used by the next refreshRecord as the record attachment, and in electric-survey mode as the
	 * name and code source.
	 */
	public void setBaseAntenna(SurveyRecord baseAntenna)
	{
		this.baseAntenna = baseAntenna;
	}

	/**
	 * Subclass access to its current record.
	 */
	abstract public PointRecord3 getRecord();
	
	/**
	 * Only stores the id; refreshRecord uses the id held on the built record to choose between
	 * update and insert.
	 */
	public void setRecordId(long recordId)
	{
		this.recordId = recordId;
	}
	
	/**
	 * refreshRecord clears this flag after a successful build.
	 */
	public void setDirty(boolean isDirty)
	{
		this.dirty = isDirty;
	}
	
	public void setPointCode(String strPointCode)
	{
		this.pointCode = strPointCode;
	}
	
	public void setPointName(String strPointName)
	{
		this.pointName = strPointName;
	}
	
	public void setPointNote(String strPointNote)
	{
		this.pointNote = strPointNote;
	}
	
	/**
	 * refreshRecord clears this flag after a successful build.
	 */
	public void setNeedRecalc(boolean needRecalc)
	{
		this.needRecalc = needRecalc;
	}
	
	/**
	 * Read by refreshRecord in road transect mode for both the element type and the overlay
	 * offset, so set it before refreshing.
	 */
	public void setMidTransect(boolean midTransect)
	{
		this.midTransect = midTransect;
	}

}
