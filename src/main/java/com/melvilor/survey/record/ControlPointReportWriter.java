/*
 * Collects GNSS readings for one control point in lettered rounds, then writes the result as an
 * HTML or an Excel report. Each position report drives initRecord, which admits an epoch only
 * after checks on recording state, solution type, a delay after the fixed solution, the base
 * class's record conditions and a minimum interval; appendPoint then stores the epoch and ends
 * recording after the last round. The tolerance getters read settings once setStartTime has
 * supplied them, and otherwise read the defaults loaded into tolerance. Both exporters combine
 * currentRecord, the stored readings and getRecordEpochList, which picks the four readings nearest
 * their centroid.
 */
package com.melvilor.survey.record;

import com.alpha.surpro.R;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.nmeaparse.FixType;
import com.melvilor.nmeaparse.tagDateTime;
import com.melvilor.survey.RecordState;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import app.survey.config.AntennaHeight;
import app.survey.config.CoordRecord;
import com.melvilor.base.AngleFormat;
import com.melvilor.base.AppHelper;
import com.melvilor.base.NumberParser;
import com.melvilor.base.TextUtil;
import com.melvilor.base.UnitType;
import com.melvilor.coordconvert.CCoordinateConvert;
import com.melvilor.coordconvert.DatumType;
import com.melvilor.coordconvert.HorizontalTransformType;
import com.melvilor.coordconvert.ItrfType;
import com.melvilor.coordconvert.VerticalTransformType;
import com.melvilor.coordconvert.tagBLHCoord;
import com.melvilor.coordconvert.tagCoordinateSystemParameter;
import com.melvilor.coordconvert.tagCorrectParameter;
import com.melvilor.coordconvert.tagDatumTransformParameter;
import com.melvilor.coordconvert.tagEllipsoidParameter;
import com.melvilor.coordconvert.tagHeightFitParameter;
import com.melvilor.coordconvert.tagHorizontalTransformParameter;
import com.melvilor.coordconvert.tagItrfParameter;
import com.melvilor.coordconvert.tagProjectParameter;
import com.melvilor.coordconvert.tagVerticalBalancingParameter;
import com.melvilor.coordconvert.tagVerticalTransformParameter;
import com.melvilor.nmeaparse.tagGnssRefStationItem;
import com.melvilor.project.ProjectManager;
import com.melvilor.setting.coordsystem.CoordSystemLabels;
import com.melvilor.setting.coordsystem.CoordSystemManager2;
import com.melvilor.software.settings.BaseCorrectData;
import com.melvilor.survey.PointRecordMode;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import com.melvilor.software.settings.SystemConfig;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.format.Alignment;
import jxl.format.Colour;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import com.melvilor.base.PointType;
import com.melvilor.device.command.CommandItem;
import com.melvilor.device.command.DeviceCommand;
import com.melvilor.device.command.NtripCommandSender;
import com.melvilor.setting.coordsystem.SystemType;
import com.melvilor.software.settings.PointRecordParams;
import com.melvilor.software.settings.RecordPointConfig;
import com.melvilor.survey.StakeoutAlarmManager;

/**
 * Extends RecordBase and works through its shared fields readings, currentRecord, tolerance,
 * recordState, startTime, viewCallback and pointCode. An instance keeps per-session state.
 * initRecord stores nothing unless recordState is RECORD_STATE_RECORDING, and reset() is the
 * method here that sets that state, reloads tolerance, zeroes the round counters and starts both
 * timers at the current time.
 */
public class ControlPointReportWriter extends com.melvilor.survey.record.RecordBase{
	
	/**
	 * Stays null until setStartTime stores an object. While it is null, every overridden getter
	 * falls back to tolerance or to the base class. Once it is set, it replaces all of those
	 * values together, so a caller cannot override a single value and keep the defaults for the
	 * rest.
	 */
	private RecordSettings 	settings = null;
	
	/**
	 * Zero-based index of the current round. appendPoint turns it into the description letter,
	 * where 0 gives 'a' and 1 gives 'b', and recording ends when it reaches
	 * tolerance.stableEpochs.
	 */
	int 	letterIndex			= 0;
	/**
	 * Number of readings stored so far in the current round. appendPoint uses pointInGroup+1 as
	 * the number in each description and sets it back to 0 once it reaches tolerance.sampleCount.
	 */
	int 	pointInGroup		= 0;
	
	/**
	 * Whole seconds since fixStartMillis. initRecord recomputes it on every epoch with a fixed
	 * solution and compares it with tolerance.timeoutSeconds; epochs without a fixed solution set
	 * it to 0.
	 */
	int fixedSeconds = 0;
	
	/**
	 * Whole seconds since lastMillis, the time the previous reading was stored. initRecord stores
	 * nothing while this is below tolerance.stableCount.
	 */
	int 		intervalSeconds = 0;
	
	/**
	 * Wall-clock time from System.currentTimeMillis at which the current run of fixed epochs
	 * began. Every epoch without a fixed solution moves it to the present, so any loss of the
	 * fixed solution restarts the delay countdown.
	 */
	long fixStartMillis = 0;
	/**
	 * Wall-clock time of the last appended reading. Both timers start at 0 and change only in
	 * reset() and initRecord. While one is still 0, the elapsed seconds derived from it count from
	 * the clock's epoch, not from a real event in this session.
	 */
	long lastMillis = 0;
	
	/**
	 * Loads the default control-point conditions into tolerance at construction, so the fallback
	 * getters and initRecord have values before reset() or setStartTime runs. reset() loads the
	 * same defaults again, which picks up any change made to the configuration in between.
	 */
	public ControlPointReportWriter()
	{
		tolerance = getDefaultSettings();
	}

	
	
	/**
	 * With settings present, returns the coordinate system selected there; otherwise the base
	 * class decides.
	 */
	@Override
	public SystemType getCoordSystem()
	{
		return settings != null ? settings.coordSystemType : super.getCoordSystem();
	}
	
	/**
	 * With settings present, returns settings.decimalDigits as the device id; otherwise the base
	 * class value.
	 */
	@Override
	public int getDeviceId()
	{
		return settings != null ? settings.decimalDigits : super.getDeviceId();
	}
	
	/**
	 * This class applies this limit to height differences: getRecordEpochList and both reports
	 * compare the absolute height difference with it. Without settings it is
	 * tolerance.heightTolerance, and with settings it is settings.threshold. For example, a limit
	 * of 0.03 accepts a reading that lies 0.02 above or below the reference.
	 */
	@Override
	public double getHorizontalTolerance()
	{
		return settings != null ? settings.threshold : tolerance.heightTolerance ;
	}
	
	/**
	 * This class applies this limit to plane distances, the square root of the squared north and
	 * east differences. Without settings it is tolerance.planeTolerance, and with settings it is
	 * settings.tolerance. A reading 0.006 north and 0.008 east of the reference lies 0.010 away
	 * and passes a limit of 0.02.
	 */
	@Override
	public double getVerticalTolerance()
	{
		return settings != null ? settings.tolerance : tolerance.planeTolerance ;
	}
	
	/**
	 * With settings present, returns settings.description; otherwise the base class name.
	 */
	@Override
	public String getInstrumentName()
	{
		return settings != null ? settings.description : super.getInstrumentName();		
	}
	
	/**
	 * Without settings this returns tolerance.stableEpochs, which appendPoint also uses as the
	 * number of rounds. With settings it returns settings.multiplier.
	 */
	@Override
	public int getReadingsPerSolution()
	{
		return settings != null ? settings.multiplier : tolerance.stableEpochs;		
	}
	
	/**
	 * Without settings this returns tolerance.sampleCount, the readings per round that appendPoint
	 * counts toward. With settings it returns settings.step.
	 */
	@Override
	public int getCountFactor()
	{
		return settings != null ? settings.step : tolerance.sampleCount;		
	}
	
	/**
	 * Builds a new list on every call. Both exporters call it separately and each gets its own
	 * copy. The readings list keeps its order, because only candidateList is sorted. The result is
	 * either empty or holds exactly four readings chosen from the candidates.
	 */
	@Override
	public ArrayList<GnssSurveyRecord> getRecordEpochList()
	{
		// The list returned to the caller. It stays empty unless at least four readings pass the
		// tolerance filter below.
		ArrayList<GnssSurveyRecord> currentRecordEpochList = new ArrayList<GnssSurveyRecord>();		
		// Working copy of the readings that pass the filter. It is sorted in place, so readings
		// itself is never reordered.
		ArrayList<GnssSurveyRecord> candidateList = new ArrayList<GnssSurveyRecord>();		

		//读取所有差异在指定限差内的点
		{
			// getAverageCoord supplies the reference for the first filter. Each reading's plane
			// distance and height difference from it decide whether that reading becomes a
			// candidate.
			tagNEhCoord pt = getAverageCoord();
			
			int indexEpoch = 0;
			// Visits every stored reading in collection order. Readings are only copied into
			// candidateList and are never removed from readings.
			for (indexEpoch = 0; indexEpoch < readings.size(); indexEpoch++)
			{
				// The north, east and height read here are in metres; the reports convert these
				// same values for display with fromMeters.
				tagNEhCoord ptPoint = (readings.get(indexEpoch)).getNeCoord();

				// 平面限差
				double dPlaneDist = Math.sqrt(Math.pow(pt.getNorth() - ptPoint.getNorth(), 2) + Math.pow(pt.getEast() - ptPoint.getEast(), 2));
				// 高程限差
				double dH = Math.abs(pt.getHeight() - ptPoint.getHeight());
				
				// A reading becomes a candidate when either test passes, and is dropped only when
				// both fail. For example, a plane distance of 0.05 against a limit of 0.02 still
				// keeps the reading if its height difference of 0.01 is within a limit of 0.03.
				if(dPlaneDist <= getVerticalTolerance() || dH <= getHorizontalTolerance())
				{
					candidateList.add(readings.get(indexEpoch));
				}
			}
		}
		
		// With fewer than four candidates the method returns the empty list. The HTML and Excel
		// best-measured-data tables then have no reading rows, while the statistics still use all
		// readings.
		if(candidateList.size() < 4)
		{
			return currentRecordEpochList;
		}
		
		//计算当前中心点
		final double centerE;
		final double centerC;
		{
			// Each coordinate is divided by the count before it is added, so the loop builds the
			// mean directly without a final division. For example, norths of 0, 0, 2, 2 and 1 over
			// five candidates give 0.2 per unit and a mean of 1.
			double dFactor = candidateList.size();
			
			double e = 0;
			double c = 0;
			for(int i =0; i < candidateList.size(); i++)
			{
				tagNEhCoord pt2 = (candidateList.get(i)).getNeCoord();
				// centerE collects the mean north and centerC the mean east. The comparator below
				// reads the same two fields, so they must stay paired with getNorth and getEast in
				// that order.
				e += pt2.getNorth() / dFactor;
				c += pt2.getEast() / dFactor;
			}
			centerE = e;
			centerC = c;
		}
		
		//按照距离中心的距离排列 从小到大
		{
			// Sorting by squared distance gives the same order as true distance and needs no
			// square root per comparison. Collections.sort is stable, so candidates at equal
			// distance keep their earlier order. Worked case: candidates at north/east (0,0),
			// (0,2), (2,0), (2,2), (1,6) give a centre of (1,2) and squared distances 5, 1, 5, 1,
			// 16, so (0,2), (2,2), (0,0), (2,0) are kept and (1,6) is dropped.
			Collections.sort(candidateList, new Comparator<GnssSurveyRecord>() 
			{
		        @Override
		        public int compare(GnssSurveyRecord lhs, GnssSurveyRecord rhs) 
		        {
					double distance1 = Math.pow(lhs.getNeCoord().getNorth() - centerE, 2) + Math.pow(lhs.getNeCoord().getEast() - centerC, 2);
					double distance2 = Math.pow(rhs.getNeCoord().getNorth() - centerE, 2) + Math.pow(rhs.getNeCoord().getEast() - centerC, 2);
					
					if(distance1 < distance2) return -1;
					if(distance1 > distance2) return 1;
					return 0;
		        }
		    });
		}
		
		currentRecordEpochList.clear();
		// Math.min allows any list size. Because the early return guarantees at least four
		// candidates here, exactly four are always copied, in order of distance from the centre.
		for(int i =0; i < Math.min(candidateList.size(), 4); i++)
		{
			currentRecordEpochList.add(candidateList.get(i));
		}
		
		return currentRecordEpochList;		
	}
	

	/**
	 * Handles one position report. The checks run in a fixed order and each returns early:
	 * recording state, reading count, data availability, duplicate epoch, fixed solution, delay
	 * after the fixed solution, record conditions, then interval. Only an epoch that passes all of
	 * them reaches appendPoint. Every user message is sent only when viewCallback is attached.
	 */
	@Override
	public void initRecord() 
	{
        // endRecording sets RECORD_STATE_NULL, so after the final round this method returns at
        // once until reset() sets the state back to recording.
        if (RecordState.RECORD_STATE_NULL == recordState)
        {
        	return;
	    }
        
        // Once getReadingCount reaches getTotalCount and no currentRecord exists, no further epoch
        // is taken. When a currentRecord exists, the state check that follows decides.
        if (getReadingCount() >= getTotalCount() && null == currentRecord)
        {
        	return;
        }
        
        // Any state other than RECORD_STATE_RECORDING ignores the epoch without showing a message.
        if (RecordState.RECORD_STATE_RECORDING != recordState)
        {
        	return;
        }

        // getCurrentLocation can return null. The user is then told that no GNSS data is
        // available, and no field of this object changes.
        GnssSurveyRecord locationRecord = getCurrentLocation();
        //无数据则返回
		if (null == locationRecord)
	    {
			// The first argument of showMessage is false here because there is no location.
			String strMessage = com.melvilor.base.AppHelper.getStringById(R.string.string_prompt_no_gnss_data);
			
			if (viewCallback != null)
			{
				viewCallback.showMessage(false, strMessage);
			}
        	return;
        }
		
		//记录首次成功定位时间
	    if (startTime == null && locationRecord.getSolutionType() != FixType.FIX_TYPE_INVALID)
	    {
	    	// startTime is set only once, from the first epoch with any valid solution type, fixed
	    	// or not, and only when setStartTime has not already supplied it. copyFrom keeps the
	    	// stored value separate from the record's own date-time object.
	    	startTime = new tagDateTime();
	    	startTime.copyFrom(locationRecord.getDateTime());
	    }
	    
	    // An epoch with the same date and time as the latest stored reading is ignored.
	    if (readings.size()>0 && isSameEpoch(locationRecord.getDateTime(), readings.get(readings.size()-1).getDateTime()))
	    {
	    	// isSameEpoch compares down to the millisecond, so a second report of the newest
	    	// stored epoch is dropped before any timer or counter changes.
	    	return;
	    }

	    //检查固定观测与否
		//若定位解状态不为 FIX_TYPE_FIXED， FIX_TYPE_PPP 或者 FIX_TYPE_FIXED_TAP , 即为非固定解
		if (locationRecord.getSolutionType() != FixType.FIX_TYPE_FIXED && locationRecord.getSolutionType() != FixType.FIX_TYPE_PPP && locationRecord.getSolutionType() != FixType.FIX_TYPE_FIXED_TAP)
		{
			// The three accepted solution types are fixed, PPP and FIXED_TAP. Every other type,
			// including float, shows this waiting message.
			String strMessage = com.melvilor.base.AppHelper.getStringById(R.string.string_record_fixed_wait);
			
			if (viewCallback != null)
			{
				// locationRecord has already been checked for null above, so the first argument is
				// always true here.
				viewCallback.showMessage(locationRecord == null ? false : true, strMessage);
			}
			
			// Resetting both values on every epoch without a fixed solution makes the delay below
			// count from the last such epoch. For example, if the fixed solution is lost at 10 s
			// and back at 12 s, the countdown starts again from about 12 s.
			fixedSeconds = 0;
			fixStartMillis = System.currentTimeMillis();
			
			return;
		}
	    
		//出现固定解 记录时间
		long currentMillis = System.currentTimeMillis();		
		// Both elapsed values are truncated to whole seconds by integer division, so 4,999 ms
		// counts as 4 s.
		fixedSeconds = (int)((currentMillis - fixStartMillis) / 1000);
		intervalSeconds = (int)((currentMillis - lastMillis) / 1000);
		
		
		//首次点时间要求
		if (fixedSeconds < tolerance.timeoutSeconds)
		{
			// Worked case: with timeoutSeconds 5 and the fixed solution regained 3 s ago,
			// fixedSeconds is 3 and the message shows 2 remaining. From 5 s on, this check passes.
			// The remaining count is appended as a number after the localized text.
			String strMessage =  com.melvilor.base.TextUtil.format2(com.melvilor.base.AppHelper.appContext.getString(R.string.string_record_fixed_delay_wait) + "%d", tolerance.timeoutSeconds - fixedSeconds);			
			if (null != viewCallback)
			{
				viewCallback.showMessage(locationRecord != null, strMessage);
			}
            return;
		}
		
		//检查记录条件
		if(!checkRecordCondition(locationRecord))
		{
			// checkRecordCondition has already shown its own reason to the user, so nothing more
			// is shown here.
			return;
		}
		
		//记录间隔时间
		if (intervalSeconds < tolerance.stableCount)
		{
			// tolerance.stableCount is used as the minimum number of seconds between stored
			// readings. Worked case: with stableCount 2 and a reading stored 1 s ago,
			// intervalSeconds is 1 and the message shows 1 more second. The delay check above runs
			// first, so this message cannot appear during that delay.
			String strMessage = com.melvilor.base.TextUtil.format2(com.melvilor.base.AppHelper.getStringById(R.string.string_record_interval_wait) + "%d", tolerance.stableCount - intervalSeconds);			
			if (null != viewCallback)
			{
				viewCallback.showMessage(locationRecord != null, strMessage);
			}
            return;
		}
		
		//记录点
		appendPoint(locationRecord);		

		// appendPoint may have called endRecording, which sets the state to null. The timers are
		// still updated, and lastMillis now marks this reading, so the next reading must wait
		// stableCount seconds from here.
		intervalSeconds = 0;
		lastMillis = System.currentTimeMillis();			
	}


    /**
     * Writes the HTML report to strHtmlFileName, replacing any earlier content, and returns true
     * on success. It returns false without touching the file when there are fewer than four
     * readings or no currentRecord, and also on IOException. Each section is built in one
     * StringBuilder and written to the stream before the next one starts, so a failure partway
     * leaves a partial file behind.
     */
    public boolean exportHtmlReport(String strHtmlFileName) {
        if (this.readings.size() < 4 || this.currentRecord == null) {
            return false;
        }

        // Project settings are read once per export. The latitude/longitude format is used for
        // geodetic angles, the angle format for the grid angle, azimuth and rotation, and the
        // length unit for every metre value through fromMeters and getSuffix.
        AngleFormat angleFormatProjectAngle = ProjectManager.getInstance().getLatLonFormat();
        AngleFormat angleFormatLocateAngle = ProjectManager.getInstance().getAngleFormat();
        UnitType unitTypeLocal = ProjectManager.getInstance().getLengthUnit();

        // Declared outside the try so that the finally block can close it on every path, including
        // exceptions thrown before the normal close.
        FileOutputStream fileOutputStream = null;
        try {
            File file = new File(strHtmlFileName);
            // createNewFile runs only when the file is missing. The FileOutputStream opened next
            // creates or truncates the file either way, as long as its directory exists.
            if (!file.exists()) {
                file.createNewFile();
            }

            fileOutputStream = new FileOutputStream(strHtmlFileName);
            // Starts with 4 KiB of capacity. The per-record table near the end writes the builder
            // out once its content comes within 1024 characters of the current capacity.
            StringBuilder stringBuilder = new StringBuilder(1024 * 4);

            // The head section is written on its own before the body begins.
            stringBuilder.append("<head>\r\n");
            stringBuilder.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />\r\n");
            stringBuilder.append("<title>").append(AppHelper.getStringById(R.string.string_gps_control_point_report)).append("</title>\r\n");

            stringBuilder.append("<style type=\"text/css\">\r\n");
            stringBuilder.append("<!--\r\n");
            // STYLE4 is the red used to mark values outside the tolerance, large datum rotations
            // and the negative conclusion. STYLE5 and STYLE_CAPTION colour the title and the table
            // captions.
            stringBuilder.append(".STYLE4 {color: #FF0000}\r\n");
            stringBuilder.append(".STYLE5 {color: #225AD9}\r\n");
            stringBuilder.append(".STYLE_CAPTION {font-size:18;color:#225AD9;}\r\n");
            stringBuilder.append("-->\r\n");
            stringBuilder.append("</style>\r\n");
            stringBuilder.append("</head>\r\n\r\n");
            // Every flush writes the builder's text and then empties it with setLength(0), so
            // memory use stays within one section at a time.
            fileOutputStream.write(stringBuilder.toString().getBytes());
            stringBuilder.setLength(0);

            stringBuilder.append("<body>\r\n");
            // The heading shows the localized report title followed by the point name in
            // parentheses.
            stringBuilder.append("<h3 align=\"center\" class=\"STYLE5\">").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_gps_control_point_report), getPointName())).append("</h2>\r\n");


            // print base information
            stringBuilder.append("<table border=\"1\" bgcolor=\"#c9daf8\" cellspacing=\"0\" cellpadding=\"4\">\r\n");
            stringBuilder.append("<caption class=\"STYLE_CAPTION\">").append(AppHelper.getStringById(R.string.label_info)).append("</caption>\r\n");
            stringBuilder.append("<tr>\r\n");
                stringBuilder.append("<th >").append(AppHelper.getStringById(R.string.label_project_name)).append("</th>\r\n");
                // The project name is wrapped in parentheses inside the cell, the same way the
                // Excel report shows it.
                String strTmp = TextUtil.format2("(%s)", ProjectManager.getInstance().getOpenProjectName());
                stringBuilder.append("<td>").append(strTmp).append("</td>\r\n");
                stringBuilder.append("</tr>\r\n");

                strTmp = ProjectManager.getInstance().getOperator();
                stringBuilder.append("<tr>\r\n");
                stringBuilder.append("<th >").append(AppHelper.getStringById(R.string.label_operator)).append("</th>\r\n");
                stringBuilder.append("<td>").append(strTmp).append("</td>\r\n");
                stringBuilder.append("</tr>\r\n");

                stringBuilder.append("<tr>\r\n");
                stringBuilder.append("<th >").append(AppHelper.getStringById(R.string.string_instrument_serial_no)).append("</th>\r\n");
                // The instrument serial row takes its value from currentRecord.getSiteName().
                stringBuilder.append("<td>").append(currentRecord.getSiteName()).append("</td>\r\n");
                stringBuilder.append("</tr>\r\n");

                // The report time is the device's local time at export, not the observation time;
                // the observation times follow in later rows.
                strTmp = TextUtil.formatDate("yyyy-MM-dd HH:mm:ss", Calendar.getInstance().getTime());
                stringBuilder.append("<tr>\r\n");
                stringBuilder.append("<th >").append(AppHelper.getStringById(R.string.label_report_time)).append("</th>\r\n");
                stringBuilder.append("<td>").append(strTmp).append("</td>\r\n");
                stringBuilder.append("</tr>\r\n");

                // survey time analyze

                tagDateTime dateTimeStart = this.currentRecord.getRecordDateTime();
                // The record date-time marks the start of observation and getDateTime the end.
                // Both are shown below with toString and are also reduced to seconds of the day
                // for the duration.
                tagDateTime dateTimeEnd = this.currentRecord.getDateTime();

                // Start and end become seconds of the day, and the start is moved back by one
                // second so that both end seconds are counted. For example, 10:00:00 to 10:05:00
                // gives 36300 − 35999 = 301.
                int nSecondsTime = dateTimeStart.getHour()*3600 + dateTimeStart.getMinute()*60 + dateTimeStart.getSecond();
                int nSecondsTimeEnd = dateTimeEnd.getHour()*3600 + dateTimeEnd.getMinute()*60 + dateTimeEnd.getSecond();
                nSecondsTime -= 1;
                // the observation crossed midnight
                if (nSecondsTime > nSecondsTimeEnd) {
                    // Worked case: a start of 23:59:50 gives 86389 after the adjustment, and an
                    // end of 00:00:10 gives 10, which becomes 86410, so the row shows 21 seconds.
                    nSecondsTimeEnd += 24 * 3600;
                }

                stringBuilder.append("<tr>\r\n");
                stringBuilder.append("<th>").append(TextUtil.format2("%s(S)", AppHelper.getStringById(R.string.string_observation_time))).append("</th>\r\n");
                stringBuilder.append("<td>").append(TextUtil.formatInt(nSecondsTimeEnd-nSecondsTime)).append("</td>\r\n");
                stringBuilder.append("</tr>\r\n");

                stringBuilder.append("<tr>\r\n");
                stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_start_time)).append("</th>\r\n");
                stringBuilder.append("<td>").append(dateTimeStart.toString()).append("</td>\r\n");
                stringBuilder.append("</tr>\r\n");

                stringBuilder.append("<tr>\r\n");
                stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_adjust_station_refresh_end_time)).append("</th>\r\n");
                stringBuilder.append("<td>").append(dateTimeEnd.toString()).append("</td>\r\n");
                stringBuilder.append("</tr>\r\n");

                // 天线和天线高信息
                CoordRecord coordRecord = this.currentRecord.getCoordSystem();
                // AntennaHeight combines the antenna record, the stored height value and its
                // measurement type. The next rows show the stored value as measured height and
                // getCalculatedHeight() as antenna height, both converted to the project unit.
                AntennaHeight antennaHeightReport = new AntennaHeight();
                antennaHeightReport.setAntenna(coordRecord);
                antennaHeightReport.setHeightValue(this.currentRecord.getGeoidHeight());
                antennaHeightReport.setHeightType(this.currentRecord.getProjectionType());

                stringBuilder.append("<tr>\r\n");
                stringBuilder.append("<th >").append(AppHelper.getStringById(R.string.label_antenna_type)).append("</th>\r\n");
                // The antenna type cell shows the antenna record's pointName field.
                stringBuilder.append("<td>").append(coordRecord.pointName).append("</td>\r\n");
                stringBuilder.append("</tr>\r\n");

                stringBuilder.append("<tr>\r\n");
                stringBuilder.append("<th >").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.label_point_detail_measuring_height), unitTypeLocal.getSuffix())).append("</th>\r\n");
                stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(antennaHeightReport.getHeightValue()))).append("</td>\r\n");
                stringBuilder.append("</tr>\r\n");

                stringBuilder.append("<tr>\r\n");
                stringBuilder.append("<th >").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_antenna_height), unitTypeLocal.getSuffix())).append("</th>\r\n");
                stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(antennaHeightReport.getCalculatedHeight()))).append("</td>\r\n");
                stringBuilder.append("</tr>\r\n");

                stringBuilder.append("<tr>\r\n");
                stringBuilder.append("<th >").append(AppHelper.getStringById(R.string.label_point_detail_measuring_type)).append("</th>\r\n");
                // The measuring type row uses the label of the height type that was just set on
                // antennaHeightReport.
                stringBuilder.append("<td>").append(antennaHeightReport.getHeightType().getLabel()).append("</td>\r\n");
                stringBuilder.append("</tr>\r\n");
            stringBuilder.append("</table>\r\n");

            // Ends the basic information table and writes it out before the optional coordinate
            // system table.
            fileOutputStream.write(stringBuilder.toString().getBytes());
            stringBuilder.setLength(0);

            // print coord system parameter
            tagCoordinateSystemParameter coordinateSystemParameter = this.currentRecord.getLocalCoordSystemParameter();
            // The whole coordinate system table is written only when the record carries its own
            // local parameters. When it does not, the base station section later uses the
            // manager's current parameters for its conversion.
            if (coordinateSystemParameter != null) {
                stringBuilder.append("</br>\r\n</br>\r\n");
                stringBuilder.append("<table border=\"1\" bgcolor=\"#c9daf8\" cellspacing=\"0\" cellpadding=\"4\">\r\n");
                stringBuilder.append("<caption class=\"STYLE_CAPTION\">").append(AppHelper.getStringById(R.string.title_coordinate_system_parameter)).append("</caption>\r\n");

                // coord-system name
                stringBuilder.append("<tr>\r\n");
                stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_coordinate_system_name)).append("</th>\r\n");
                // colspan 2 lets the name span the two columns that later groups use for label and
                // value under their rowspan header.
                stringBuilder.append("<td colspan=\"2\">").append(coordinateSystemParameter.getName()).append("</td>");
                stringBuilder.append("</tr>\r\n");

                // ellipsoid
                tagEllipsoidParameter ellipsoidParameter = coordinateSystemParameter.getEllipsoidParameter();
                stringBuilder.append("<tr>\r\n");
                // rowspan 3 covers the name, semi-major axis and inverse flattening rows that
                // follow.
                stringBuilder.append("<th rowspan=\"3\">").append(AppHelper.getStringById(R.string.title_ellipsoid_param)).append("</th>\r\n");
                stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_ellipsoid_name)).append("</th>\r\n");
                stringBuilder.append("<td>").append(ellipsoidParameter.getName()).append("</td>");
                stringBuilder.append("</tr>\r\n");

                stringBuilder.append("<tr>\r\n");
                stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_ellipsoid_axis), unitTypeLocal.getSuffix())).append("</th>\r\n");
                // The semi-major axis is converted to the project unit and shown with 6 decimals.
                // The inverse flattening has no unit, so it is not converted and is shown with 12
                // decimals.
                stringBuilder.append("<td>").append(TextUtil.formatFixed(unitTypeLocal.fromMeters(ellipsoidParameter.getSemiMajorAxis()), 6, true)).append("</td>\r\n");
                stringBuilder.append("</tr>\r\n");

                stringBuilder.append("<tr>\r\n");
                stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_ellipsoid_1_f)).append("</th>\r\n");
                stringBuilder.append("<td>").append(TextUtil.formatFixed(ellipsoidParameter.getInverseFlattening(), 12, true)).append("</td>\r\n");
                stringBuilder.append("</tr>\r\n");

                // projection
                fileOutputStream.write(stringBuilder.toString().getBytes());
                // Writes the ellipsoid rows before the projection group. The table element stays
                // open.
                stringBuilder.setLength(0);

                {
                    // Only one projection group is written, chosen by the switch below according
                    // to the projection type.
                    tagProjectParameter projectParameter = coordinateSystemParameter.getProjectParameter();
                    // Each angle is formatted once before the switch so that every case can reuse
                    // the ones it shows. Latitudes, longitudes and parallels use the project
                    // latitude/longitude format; the grid angle and azimuth use the plain angle
                    // format with MODE_DEFAULT.
                    String strLongitude = angleFormatProjectAngle.formatSigned(projectParameter.getCentralMeridian(), AngleFormat.AXIS_EAST_WEST, 6, true);
                    String strLatitude = angleFormatProjectAngle.formatSigned(projectParameter.getOriginLatitude(), AngleFormat.AXIS_NORTH_SOUTH, 6, true);
                    String strParallel1 = angleFormatProjectAngle.formatSigned(projectParameter.getStandardParallel1(), AngleFormat.AXIS_NORTH_SOUTH, 6, true);
                    String strParallel2 = angleFormatProjectAngle.formatSigned(projectParameter.getStandardParallel2(), AngleFormat.AXIS_NORTH_SOUTH, 6, true);
                    String strAngle = angleFormatLocateAngle.formatSigned(projectParameter.getGridAngle(), AngleFormat.MODE_DEFAULT, 6, true);
                    String strAzimuth = angleFormatLocateAngle.formatSigned(projectParameter.getAzimuth(), AngleFormat.MODE_DEFAULT, 6, true);

                    // Each case opens the parameter group with a header whose rowspan equals the
                    // rows it writes. Lambert 2SP has 7, Swiss oblique Mercator 6, oblique Mercator 8,
                    // the transverse Mercator and Gauss group 7, the stereographic and Lambert 1SP
                    // group 6, UTM 3, Cassini 6, Krovak 8, Romania 1 and default 7. Any row added to or
                    // removed from a case must be matched in its rowspan.
                    switch (projectParameter.getProjectType()) {
                        case PRJ_LAMBERT_CONFORMAL_CONIC_2SP:
                            stringBuilder.append("<tr>\r\n");
                            // Lambert 2SP rows in order: type, false northing, false easting,
                            // reference longitude, reference latitude, first and second standard
                            // parallel. There is no scale row.
                            stringBuilder.append("<th rowspan=\"7\">").append(AppHelper.getStringById(R.string.title_project_param)).append("</th>\r\n");

                            stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_projection_type)).append("</th>\r\n");
                            stringBuilder.append("<td>").append(CoordSystemLabels.getProjectTypeName(projectParameter.getProjectType())).append("</td>");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_northing), unitTypeLocal.getSuffix())).append("</th>\r\n");
                            stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(projectParameter.getFalseNorthing()))).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_easting), unitTypeLocal.getSuffix())).append("</th>\r\n");
                            stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(projectParameter.getFalseEasting()))).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_projection_reference_longitude)).append("</th>\r\n");
                            stringBuilder.append("<td>").append(strLongitude).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");
                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_projection_reference_latitude)).append("</th>\r\n");
                            stringBuilder.append("<td>").append(strLatitude).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_projection_parallel1)).append("</th>\r\n");
                            stringBuilder.append("<td>").append(strParallel1).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");
                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_projection_parallel2)).append("</th>\r\n");
                            stringBuilder.append("<td>").append(strParallel2).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");
                            // Each case ends with break, so no rows from a later case are added.
                            break;

                        case PRJ_SOMERC:
                            stringBuilder.append("<tr>\r\n");
                            // PRJ_SOMERC rows in order: type, false northing, false easting,
                            // scale, reference longitude and reference latitude.
                            stringBuilder.append("<th rowspan=\"6\">").append(AppHelper.getStringById(R.string.title_project_param)).append("</th>\r\n");

                            stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_projection_type)).append("</th>\r\n");
                            stringBuilder.append("<td>").append(CoordSystemLabels.getProjectTypeName(projectParameter.getProjectType())).append("</td>");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_northing), unitTypeLocal.getSuffix())).append("</th>\r\n");
                            stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(projectParameter.getFalseNorthing()))).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_easting), unitTypeLocal.getSuffix())).append("</th>\r\n");
                            stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(projectParameter.getFalseEasting()))).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_projection_scale)).append("</th>\r\n");
                            stringBuilder.append("<td>").append(TextUtil.formatDouble(projectParameter.getScale(), 10)).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_projection_reference_longitude)).append("</th>\r\n");
                            stringBuilder.append("<td>").append(strLongitude).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");
                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_projection_reference_latitude)).append("</th>\r\n");
                            stringBuilder.append("<td>").append(strLatitude).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");
                            break;

                        case PRJ_OMERC:
                            stringBuilder.append("<tr>\r\n");
                            // PRJ_OMERC has the six PRJ_SOMERC rows followed by the grid angle and
                            // the azimuth.
                            stringBuilder.append("<th rowspan=\"8\">").append(AppHelper.getStringById(R.string.title_project_param)).append("</th>\r\n");

                            stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_projection_type)).append("</th>\r\n");
                            stringBuilder.append("<td>").append(CoordSystemLabels.getProjectTypeName(projectParameter.getProjectType())).append("</td>");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_northing), unitTypeLocal.getSuffix())).append("</th>\r\n");
                            stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(projectParameter.getFalseNorthing()))).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_easting), unitTypeLocal.getSuffix())).append("</th>\r\n");
                            stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(projectParameter.getFalseEasting()))).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_projection_scale)).append("</th>\r\n");
                            stringBuilder.append("<td>").append(TextUtil.formatDouble(projectParameter.getScale(),10)).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_projection_reference_longitude)).append("</th>\r\n");
                            stringBuilder.append("<td>").append(strLongitude).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");
                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_projection_reference_latitude)).append("</th>\r\n");
                            stringBuilder.append("<td>").append(strLatitude).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_projection_grid_angle)).append("</th>\r\n");
                            stringBuilder.append("<td>").append(strAngle).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_projection_azimuth)).append("</th>\r\n");
                            stringBuilder.append("<td>").append(strAzimuth).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");
                            break;

                        // For transverse Mercator and the Gauss projections, the origin longitude appears under
                        // the central-meridian label, followed by the projection height and
                        // reference latitude.
                        case PRJ_TRANSVERSE_MERCATOR:
                        // The central meridian row shows strLongitude, which comes from
                        // getCentralMeridian, the same value other cases label as reference
                        // longitude.
                        case PRJ_TRANSVERSE_MERCATOR_SOUTH:
                        case ProjectType_Gauss_3:
                        case ProjectType_Gauss_6:
                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th rowspan=\"7\">").append(AppHelper.getStringById(R.string.title_project_param)).append("</th>\r\n");

                            stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_projection_type)).append("</th>\r\n");
                            stringBuilder.append("<td>").append(CoordSystemLabels.getProjectTypeName(projectParameter.getProjectType())).append("</td>");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_projection_central_meridian)).append("</th>\r\n");
                            stringBuilder.append("<td>").append(strLongitude).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_northing), unitTypeLocal.getSuffix())).append("</th>\r\n");
                            stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(projectParameter.getFalseNorthing()))).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_easting), unitTypeLocal.getSuffix())).append("</th>\r\n");
                            stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(projectParameter.getFalseEasting()))).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_projection_scale)).append("</th>\r\n");
                            stringBuilder.append("<td>").append(TextUtil.formatDouble(projectParameter.getScale(),10)).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_projection_projection_height)).append("</th>\r\n");
                            // In this group the projection height is shown with 4 decimals,
                            // without unit conversion or a unit in the label. The Cassini and
                            // default groups convert it with fromMeters and show 6 decimals.
                            stringBuilder.append("<td>").append(TextUtil.formatDouble(projectParameter.getProjectionHeight(),4)).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_projection_reference_latitude)).append("</th>\r\n");
                            stringBuilder.append("<td>").append(strLatitude).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");
                            break;

                        // The stereographic and Lambert 1SP types show the transverse Mercator rows
                        // except for the projection height, hence rowspan 6.
                        case PRJ_STERE:
                        // Same order as the transverse Mercator group: type, central meridian,
                        // false northing, false easting, scale and reference latitude.
                        case PRJ_STEREA:
                        case PRJ_LAMBERT_CONFORMAL_CONIC_1SP:
                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th rowspan=\"6\">").append(AppHelper.getStringById(R.string.title_project_param)).append("</th>\r\n");

                            stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_projection_type)).append("</th>\r\n");
                            stringBuilder.append("<td>").append(CoordSystemLabels.getProjectTypeName(projectParameter.getProjectType())).append("</td>");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_projection_central_meridian)).append("</th>\r\n");
                            stringBuilder.append("<td>").append(strLongitude).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_northing), unitTypeLocal.getSuffix())).append("</th>\r\n");
                            stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(projectParameter.getFalseNorthing()))).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_easting), unitTypeLocal.getSuffix())).append("</th>\r\n");
                            stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(projectParameter.getFalseEasting()))).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_projection_scale)).append("</th>\r\n");
                            stringBuilder.append("<td>").append(TextUtil.formatDouble(projectParameter.getScale(),10)).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_projection_reference_latitude)).append("</th>\r\n");
                            stringBuilder.append("<td>").append(strLatitude).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");
                            break;

                        // UTM shows only the type, central meridian and false northing,
                        // matching rowspan 3.
                        case PRJ_UTM:
                            // The scale, false easting and reference latitude are not listed for
                            // UTM.
                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th rowspan=\"3\">").append(AppHelper.getStringById(R.string.title_project_param)).append("</th>\r\n");

                            stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_projection_type)).append("</th>\r\n");
                            stringBuilder.append("<td>").append(CoordSystemLabels.getProjectTypeName(projectParameter.getProjectType())).append("</td>");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_projection_central_meridian)).append("</th>\r\n");
                            stringBuilder.append("<td>").append(strLongitude).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_northing), unitTypeLocal.getSuffix())).append("</th>\r\n");
                            stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(projectParameter.getFalseNorthing()))).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");
                            break;

                        // Cassini rows in order: type, central meridian, false northing, false
                        // easting, projection height with unit, and reference latitude. There is
                        // no scale row.
                        case PRJ_CASSINI:
                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th rowspan=\"6\">").append(AppHelper.getStringById(R.string.title_project_param)).append("</th>\r\n");

                            stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_projection_type)).append("</th>\r\n");
                            stringBuilder.append("<td>").append(CoordSystemLabels.getProjectTypeName(projectParameter.getProjectType())).append("</td>");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_projection_central_meridian)).append("</th>\r\n");
                            stringBuilder.append("<td>").append(strLongitude).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_northing), unitTypeLocal.getSuffix())).append("</th>\r\n");
                            stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(projectParameter.getFalseNorthing()))).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_easting), unitTypeLocal.getSuffix())).append("</th>\r\n");
                            stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(projectParameter.getFalseEasting()))).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_projection_height), unitTypeLocal.getSuffix())).append("</th>\r\n");
                            // The projection height is converted to the project unit and shown
                            // with 6 decimals.
                            stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(projectParameter.getProjectionHeight()),6)).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_projection_reference_latitude)).append("</th>\r\n");
                            stringBuilder.append("<td>").append(strLatitude).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");
                            break;

                        // Krovak rows in order: type, false northing, false easting, scale,
                        // reference longitude, reference latitude, the single parallel from
                        // strParallel1, and the azimuth.
                        case PRJ_KROVAK:
                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th rowspan=\"8\">").append(AppHelper.getStringById(R.string.title_project_param)).append("</th>\r\n");

                            stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_projection_type)).append("</th>\r\n");
                            stringBuilder.append("<td>").append(CoordSystemLabels.getProjectTypeName(projectParameter.getProjectType())).append("</td>");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_northing), unitTypeLocal.getSuffix())).append("</th>\r\n");
                            stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(projectParameter.getFalseNorthing()))).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_easting), unitTypeLocal.getSuffix())).append("</th>\r\n");
                            stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(projectParameter.getFalseEasting()))).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_projection_scale)).append("</th>\r\n");
                            stringBuilder.append("<td>").append(TextUtil.formatDouble(projectParameter.getScale(),10)).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_projection_reference_longitude)).append("</th>\r\n");
                            stringBuilder.append("<td>").append(strLongitude).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");
                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_projection_reference_latitude)).append("</th>\r\n");
                            stringBuilder.append("<td>").append(strLatitude).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_projection_parallel)).append("</th>\r\n");
                            // The first standard parallel is reused for Krovak's single parallel
                            // row, which has its own label.
                            stringBuilder.append("<td>").append(strParallel1).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");
                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_projection_azimuth)).append("</th>\r\n");
                            stringBuilder.append("<td>").append(strAzimuth).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");

                            break;

                        // The Romania types list only the projection type, so the group header
                        // spans a single row.
                        case ProjectType_Romania_70:
                        // Only the type row is written for either Romania type, and no other
                        // parameter of projectParameter is read.
                        case ProjectType_Romania_30:
                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th rowspan=\"1\">").append(AppHelper.getStringById(R.string.title_project_param)).append("</th>\r\n");

                            stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_projection_type)).append("</th>\r\n");
                            stringBuilder.append("<td>").append(CoordSystemLabels.getProjectTypeName(projectParameter.getProjectType())).append("</td>");
                            stringBuilder.append("</tr>\r\n");
                            break;

                        // Any projection type not named above is reported with the transverse Mercator and Gauss
                        // layout.
                        default:
                            // Seven rows in order: type, central meridian, false northing, false
                            // easting, scale, projection height and reference latitude.
                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th rowspan=\"7\">").append(AppHelper.getStringById(R.string.title_project_param)).append("</th>\r\n");

                            stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_projection_type)).append("</th>\r\n");
                            stringBuilder.append("<td>").append(CoordSystemLabels.getProjectTypeName(projectParameter.getProjectType())).append("</td>");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_projection_central_meridian)).append("</th>\r\n");
                            stringBuilder.append("<td>").append(strLongitude).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_northing), unitTypeLocal.getSuffix())).append("</th>\r\n");
                            stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(projectParameter.getFalseNorthing()))).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_easting), unitTypeLocal.getSuffix())).append("</th>\r\n");
                            stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(projectParameter.getFalseEasting()))).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_projection_scale)).append("</th>\r\n");
                            stringBuilder.append("<td>").append(TextUtil.formatDouble(projectParameter.getScale(),10)).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            // Unlike the explicit transverse Mercator case, the projection height
                            // label here carries the unit suffix and the value is converted from
                            // metres.
                            stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_projection_height), unitTypeLocal.getSuffix())).append("</th>\r\n");
                            stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(projectParameter.getProjectionHeight()),6)).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_projection_reference_latitude)).append("</th>\r\n");
                            stringBuilder.append("<td>").append(strLatitude).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");
                            break;
                    }
                    // Writes the projection group. The table is still open, and the groups that
                    // follow append their rows to it until the closing tag further down.
                    fileOutputStream.write(stringBuilder.toString().getBytes());
                    stringBuilder.setLength(0);
                }

                // The record's antenna object supplies the base correction. The group appears only
                // when that object exists and reports hasCorrection().
                BaseCorrectData baseItem = this.currentRecord.getAntenna();
                // rowspan 3 covers the north, east and height rows of the correction, each
                // converted to the project unit.
                if (baseItem != null && baseItem.hasCorrection()) {
                    tagNEhCoord baseCorrectionCoord = baseItem.getCorrection();
                    stringBuilder.append("<tr>\r\n");
                    stringBuilder.append("<th rowspan=\"3\">").append(AppHelper.getStringById(R.string.string_station_calibrate_point)).append("</th>\r\n");

                    stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_calibrate_parameter_north), unitTypeLocal.getSuffix())).append("</th>\r\n");
                    stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(baseCorrectionCoord.getNorth()))).append("</td>");
                    stringBuilder.append("</tr>\r\n");

                    stringBuilder.append("<tr>\r\n");
                    stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_calibrate_parameter_east), unitTypeLocal.getSuffix())).append("</th>\r\n");
                    stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(baseCorrectionCoord.getEast()))).append("</td>\r\n");
                    stringBuilder.append("</tr>\r\n");

                    stringBuilder.append("<tr>\r\n");
                    stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_calibrate_parameter_height), unitTypeLocal.getSuffix())).append("</th>\r\n");
                    stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(baseCorrectionCoord.getHeight()))).append("</td>\r\n");
                    stringBuilder.append("</tr>\r\n");
                }

                // ITRF parameter
                {
                    tagItrfParameter itrfParameter = coordinateSystemParameter.getItrfParameter();
                    // TYPE_ITRF_NULL hides this group. Otherwise the header spans 5 rows when
                    // velocities are entered (type, epoch, Vx, Vy, Vz) and 2 rows without them
                    // (type and epoch).
                    if (itrfParameter.getType() != ItrfType.TYPE_ITRF_NULL) {
                        boolean bVelocity = itrfParameter.isInputVelocity();

                        stringBuilder.append("<tr>\r\n");
                        if (bVelocity) {
                            stringBuilder.append("<th rowspan=\"5\">").append(AppHelper.getStringById(R.string.title_itrf_param)).append("</th>\r\n");
                        } else {
                            stringBuilder.append("<th rowspan=\"2\">").append(AppHelper.getStringById(R.string.title_itrf_param)).append("</th>\r\n");
                        }

                        // CoordSystemLabels turns the enum into the text shown in the report.
                        String strItrfType = CoordSystemLabels.getItrfTypeName(itrfParameter.getType());
                        stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.label_itrf_type)).append("</th>\r\n");
                        stringBuilder.append("<td>").append(strItrfType).append("</td>");
                        stringBuilder.append("</tr>\r\n");

                        stringBuilder.append("<tr>\r\n");
                        stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.label_src_ellipsoid_itrf_eph)).append("</th>\r\n");
                        // The epoch is shown with the default formatDouble precision and no unit.
                        stringBuilder.append("<td>").append(TextUtil.formatDouble(itrfParameter.getEpoch())).append("</td>\r\n");
                        stringBuilder.append("</tr>\r\n");

                        if (bVelocity) {
                            stringBuilder.append("<tr>\r\n");
                            // Velocity labels are fixed text in millimetres; the values are shown
                            // as stored, with no conversion to the project unit.
                            stringBuilder.append("<th>").append("Vx(mm)").append("</th>\r\n");
                            stringBuilder.append("<td>").append(TextUtil.formatDouble(itrfParameter.getVelocityX())).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append("Vy(mm)").append("</th>\r\n");
                            stringBuilder.append("<td>").append(TextUtil.formatDouble(itrfParameter.getVelocityY())).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append("Vz(mm)").append("</th>\r\n");
                            stringBuilder.append("<td>").append(TextUtil.formatDouble(itrfParameter.getVelocityZ())).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");
                        }
                    }
                }

                // 基准转换
                {
                    // TYPE_DATUM_NULL hides the group and also skips its flush, because nothing
                    // was appended for it.
                    tagDatumTransformParameter datumTransformParameter = coordinateSystemParameter.getDatumParameter();
                    // The header rowspan is chosen from the type before any row is written.
                    // Molodensky has type, Dx, Dy and Dz, which is 4 rows. Bursa and Helmert with
                    // origin add Rx, Ry, Rz, K and X0, Y0, Z0, which is 11 rows. Every other type
                    // has 8 rows, without the origin rows.
                    if (datumTransformParameter.getType() != DatumType.TYPE_DATUM_NULL) {
                        String strDatumType = CoordSystemLabels.getDatumTypeName(datumTransformParameter.getType());

                        stringBuilder.append("<tr>\r\n");
                        if (datumTransformParameter.getType() == DatumType.TYPE_DATUM_MOLODENSKY) {
                            stringBuilder.append("<th rowspan=\"4\">");
                        } else if (datumTransformParameter.getType() == DatumType.TYPE_DATUM_BURSA_ORIGIN || datumTransformParameter.getType() == DatumType.TYPE_DATUM_HELMERT_ORIGIN) {
                            stringBuilder.append("<th rowspan=\"11\">");
                        } else {
                            stringBuilder.append("<th rowspan=\"8\">");
                        }
                        stringBuilder.append(AppHelper.getStringById(R.string.title_coord_system_datum_convert)).append("</th>\r\n");

                        // The mode row heads the group, and its value is the localized name of the
                        // datum type.
                        stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_seven_parameter_mode)).append("</th>\r\n");
                        stringBuilder.append("<td>").append(strDatumType).append("</td>");
                        stringBuilder.append("</tr>\r\n");

                        stringBuilder.append("<tr>\r\n");
                        stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_seven_parameter_dx), unitTypeLocal.getSuffix())).append("</th>\r\n");
                        // Dx, Dy and Dz are converted to the project unit and shown with 6
                        // decimals.
                        stringBuilder.append("<td>").append(TextUtil.formatFixed(unitTypeLocal.fromMeters(datumTransformParameter.getDx()), 6, true)).append("</td>\r\n");
                        stringBuilder.append("</tr>\r\n");

                        stringBuilder.append("<tr>\r\n");
                        stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_seven_parameter_dy), unitTypeLocal.getSuffix())).append("</th>\r\n");
                        stringBuilder.append("<td>").append(TextUtil.formatFixed(unitTypeLocal.fromMeters(datumTransformParameter.getDy()), 6, true)).append("</td>\r\n");
                        stringBuilder.append("</tr>\r\n");

                        stringBuilder.append("<tr>\r\n");
                        stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_seven_parameter_dz), unitTypeLocal.getSuffix())).append("</th>\r\n");
                        stringBuilder.append("<td>").append(TextUtil.formatFixed(unitTypeLocal.fromMeters(datumTransformParameter.getDz()), 6, true)).append("</td>\r\n");
                        stringBuilder.append("</tr>\r\n");

                        if (datumTransformParameter.getType() != DatumType.TYPE_DATUM_MOLODENSKY && datumTransformParameter.getType() != DatumType.TYPE_DATUM_NULL) {
                            {
                                // Rotations are scaled by 3600 for display. For the Bursa types, a
                                // rotation whose magnitude times 60 exceeds 1 is shown in the red
                                // STYLE4 class. For example, a stored 0.02 gives 1.2, which is
                                // flagged and shown as 72 to 6 decimals; a stored 0.01 gives 0.6,
                                // which is not flagged.
                                if ((datumTransformParameter.getType() == DatumType.TYPE_DATUM_BURSA || datumTransformParameter.getType() == DatumType.TYPE_DATUM_BURSA_ORIGIN)
                                        && Math.abs(datumTransformParameter.getRx() * 60.0) > 1.0) {
                                    stringBuilder.append("<tr>\r\n");
                                    stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_seven_parameter_rx)).append("</th>\r\n");
                                    // Only the colour differs between the two branches. The value
                                    // and its format are the same.
                                    stringBuilder.append("<td class=\"STYLE4\">").append(TextUtil.formatFixed(datumTransformParameter.getRx() * 3600.0, 6, true)).append("</td>\r\n");
                                    stringBuilder.append("</tr>\r\n");
                                } else {
                                    stringBuilder.append("<tr>\r\n");
                                    stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_seven_parameter_rx)).append("</th>\r\n");
                                    stringBuilder.append("<td>").append(TextUtil.formatFixed(datumTransformParameter.getRx() * 3600.0, 6, true)).append("</td>\r\n");
                                    stringBuilder.append("</tr>\r\n");
                                }
                            }

                            {

                                // Ry follows the same rule as Rx: scaled by 3600 and flagged red
                                // for the two Bursa types when its magnitude times 60 exceeds 1.
                                if ((datumTransformParameter.getType() == DatumType.TYPE_DATUM_BURSA || datumTransformParameter.getType() == DatumType.TYPE_DATUM_BURSA_ORIGIN)
                                        && Math.abs(datumTransformParameter.getRy() * 60.0) > 1.0) {
                                    stringBuilder.append("<tr>\r\n");
                                    stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_seven_parameter_ry)).append("</th>\r\n");
                                    stringBuilder.append("<td class=\"STYLE4\">").append(TextUtil.formatFixed(datumTransformParameter.getRy() * 3600.0, 6, true)).append("</td>\r\n");
                                    stringBuilder.append("</tr>\r\n");
                                } else {
                                    stringBuilder.append("<tr>\r\n");
                                    stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_seven_parameter_ry)).append("</th>\r\n");
                                    stringBuilder.append("<td>").append(TextUtil.formatFixed(datumTransformParameter.getRy() * 3600.0, 6, true)).append("</td>\r\n");
                                    stringBuilder.append("</tr>\r\n");
                                }
                            }

                            {
                                // Rz follows the same rule as Rx and Ry. Helmert types never get
                                // the red flag, whatever the size of the rotation.
                                if ((datumTransformParameter.getType() == DatumType.TYPE_DATUM_BURSA || datumTransformParameter.getType() == DatumType.TYPE_DATUM_BURSA_ORIGIN)
                                        && Math.abs(datumTransformParameter.getRz() * 60.0) > 1.0) {
                                    stringBuilder.append("<tr>\r\n");
                                    stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_seven_parameter_rz)).append("</th>\r\n");
                                    stringBuilder.append("<td class=\"STYLE4\">").append(TextUtil.formatFixed(datumTransformParameter.getRz() * 3600.0, 6, true)).append("</td>\r\n");
                                    stringBuilder.append("</tr>\r\n");
                                } else {
                                    stringBuilder.append("<tr>\r\n");
                                    stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_seven_parameter_rz)).append("</th>\r\n");
                                    stringBuilder.append("<td>").append(TextUtil.formatFixed(datumTransformParameter.getRz() * 3600.0, 6, true)).append("</td>\r\n");
                                    stringBuilder.append("</tr>\r\n");
                                }
                            }

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_seven_parameter_k)).append("</th>\r\n");
                            // The scale is shown multiplied by 1,000,000 with 10 decimals. For
                            // example, a stored 3.2e-6 is displayed as 3.2. Only the Molodensky
                            // type skips this row and the three rotation rows.
                            stringBuilder.append("<td>").append(TextUtil.formatFixed(datumTransformParameter.getScale() * 1000000.0, 10, true)).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");
                        }

                        // The origin coordinates appear only for the two origin-based types, which
                        // are also the types given rowspan 11 above.
                        if (datumTransformParameter.getType() == DatumType.TYPE_DATUM_BURSA_ORIGIN || datumTransformParameter.getType() == DatumType.TYPE_DATUM_HELMERT_ORIGIN) {
                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_seven_parameter_x0), unitTypeLocal.getSuffix())).append("</th>\r\n");
                            stringBuilder.append("<td>").append(TextUtil.formatFixed(unitTypeLocal.fromMeters(datumTransformParameter.getX0()), 6, true)).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_seven_parameter_y0), unitTypeLocal.getSuffix())).append("</th>\r\n");
                            stringBuilder.append("<td>").append(TextUtil.formatFixed(unitTypeLocal.fromMeters(datumTransformParameter.getY0()), 6, true)).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_seven_parameter_z0), unitTypeLocal.getSuffix())).append("</th>\r\n");
                            stringBuilder.append("<td>").append(TextUtil.formatFixed(unitTypeLocal.fromMeters(datumTransformParameter.getZ0()), 6, true)).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");
                        }
                        // The datum group is flushed only when it was written, inside the same
                        // type check.
                        fileOutputStream.write(stringBuilder.toString().getBytes());
                        stringBuilder.setLength(0);
                    }
                }

                // 平面转换
                {
                    tagHorizontalTransformParameter horizontalTransformParameter = coordinateSystemParameter.getHorizontalParameter();
                    // TYPE_HORIZONTAL_NULL hides the plane transform group, and its flush is
                    // skipped with it.
                    if (horizontalTransformParameter.getType() != HorizontalTransformType.TYPE_HORIZONTAL_NULL) {
                        stringBuilder.append("<tr>\r\n");
                        // TGO spans 7 rows: type, north offset, east offset, rotation, scale,
                        // origin north and origin east. Every other type spans 5 rows, without the
                        // origin rows.
                        if (horizontalTransformParameter.getType() == HorizontalTransformType.TYPE_HORIZONTAL_TGO) {
                            stringBuilder.append("<th rowspan=\"7\">");
                        } else {
                            stringBuilder.append("<th rowspan=\"5\">");
                        }
                        stringBuilder.append(AppHelper.getStringById(R.string.title_horizontal_param)).append("</th>\r\n");

                        stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_correction_type)).append("</th>\r\n");
                        stringBuilder.append("<td>").append(CoordSystemLabels.getHorizontalTypeName(horizontalTransformParameter.getType())).append("</td>");
                        stringBuilder.append("</tr>\r\n");


                        // The north offset and the offsets below are converted to the project unit
                        // and shown with 6 decimals.
                        stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_horizontal_parameter_north), unitTypeLocal.getSuffix()))
                                .append("</th>\r\n");
                        stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(horizontalTransformParameter.getNorthOffset()), 6))
                                .append("</td>");
                        stringBuilder.append("</tr>\r\n");

                        stringBuilder.append("<tr>\r\n");
                        stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_horizontal_parameter_east), unitTypeLocal.getSuffix())).append("</th>\r\n");
                        stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(horizontalTransformParameter.getEastOffset()), 6)).append("</td>\r\n");
                        stringBuilder.append("</tr>\r\n");

                        // The rotation is formatted with the angle format's own mode.
                        strTmp = angleFormatLocateAngle.formatWithMode(horizontalTransformParameter.getRotation());
                        stringBuilder.append("<tr>\r\n");
                        stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_horizontal_parameter_ca)).append("</th>\r\n");
                        stringBuilder.append("<td>").append(strTmp).append("</td>\r\n");
                        stringBuilder.append("</tr>\r\n");

                        stringBuilder.append("<tr>\r\n");
                        stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_horizontal_parameter_k)).append("</th>\r\n");
                        // The scale is shown as stored with 18 decimals, with no ×1e6 factor,
                        // unlike the datum scale.
                        stringBuilder.append("<td>").append(TextUtil.formatFixed(horizontalTransformParameter.getScale(), 18, true)).append("</td>\r\n");
                        stringBuilder.append("</tr>\r\n");

                        // Origin rows are written only for TGO, matching its larger rowspan.
                        if (horizontalTransformParameter.getType() == HorizontalTransformType.TYPE_HORIZONTAL_TGO) {
                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_horizontal_parameter_org_north), unitTypeLocal.getSuffix())).append("</th>\r\n");
                            stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(horizontalTransformParameter
                                    .getOriginNorth()), 6)).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");

                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_horizontal_parameter_org_east), unitTypeLocal.getSuffix())).append("</th>\r\n");
                            stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(horizontalTransformParameter.getOriginEast()), 6)).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");
                        }
                        fileOutputStream.write(stringBuilder.toString().getBytes());
                        stringBuilder.setLength(0);
                    }
                }

                // 高程拟合
                {
                    tagVerticalTransformParameter verticalTransformParameter = coordinateSystemParameter.getVerticalParameter();
                    // TYPE_VERTUCAL_NULL hides the height fitting group and skips its flush.
                    if (verticalTransformParameter.getMode() != VerticalTransformType.TYPE_VERTUCAL_NULL) {
                        stringBuilder.append("<tr>\r\n");

                        // FIX_HEIGHT spans 2 rows: type and A0. PLANE and STRIP span 6: type, A0,
                        // A1, A2, N0, E0. TGO also spans 6: type, dh, two slopes and two origin
                        // rows. Any other mode spans 9, which is SURFACE's type, A0 to A5, N0 and
                        // E0.
                        if (verticalTransformParameter.getMode() == VerticalTransformType.TYPE_VERTUCAL_FIX_HEIGHT) {
                            stringBuilder.append("<th rowspan=\"2\">");
                        } else if (verticalTransformParameter.getMode() == VerticalTransformType.TYPE_VERTUCAL_PLANE
                                || verticalTransformParameter.getMode() == VerticalTransformType.TYPE_VERTUCAL_STRIP
                                || verticalTransformParameter.getMode() == VerticalTransformType.TYPE_VERTUCAL_TGO
                                ) {
                            stringBuilder.append("<th rowspan=\"6\">");
                        } else {
                            stringBuilder.append("<th rowspan=\"9\">");
                        }
                        stringBuilder.append(AppHelper.getStringById(R.string.title_vertical_param)).append("</th>\r\n");

                        stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_correction_type)).append("</th>\r\n");
                        stringBuilder.append("<td>").append(CoordSystemLabels.getVerticalTypeName(verticalTransformParameter.getMode())).append("</td>");
                        stringBuilder.append("</tr>\r\n");

                        // 平衡单点
                        if (verticalTransformParameter.getMode() == VerticalTransformType.TYPE_VERTUCAL_TGO) {
                            // The balancing parameters are used only in TGO mode; every other mode
                            // reads getHeightFit instead.
                            tagVerticalBalancingParameter balancingParameter = verticalTransformParameter.getVerBalancing();
                            {
                                stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_vertical_parameter_dh), unitTypeLocal.getSuffix())).append("</th>\r\n");
                                stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(balancingParameter.getDh()), 6)).append("</td>");
                                stringBuilder.append("</tr>\r\n");
                            }

                            {
                                stringBuilder.append("<tr>\r\n");
                                stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_vertical_parameter_north_slope)).append("</th>\r\n");
                                // Slopes are shown multiplied by 1e6 with 6 decimals. For example,
                                // a stored 2.5e-6 is displayed as 2.5.
                                stringBuilder.append("<td>").append(TextUtil.formatDouble(balancingParameter.getNorthSlope()*1e6, 6)).append("</td>\r\n");
                                stringBuilder.append("</tr>\r\n");
                            }

                            {
                                stringBuilder.append("<tr>\r\n");
                                stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_vertical_parameter_east_slope)).append("</th>\r\n");
                                stringBuilder.append("<td>").append(TextUtil.formatDouble(balancingParameter.getEastSlope()*1e6, 6)).append("</td>\r\n");
                                stringBuilder.append("</tr>\r\n");
                            }

                            {
                                stringBuilder.append("<tr>\r\n");
                                stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_horizontal_parameter_org_north), unitTypeLocal.getSuffix())).append("</th>\r\n");
                                stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(balancingParameter.getOriginNorth()), 6)).append("</td>\r\n");
                                stringBuilder.append("</tr>\r\n");
                            }


                            {
                                stringBuilder.append("<tr>\r\n");
                                stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_horizontal_parameter_org_east), unitTypeLocal.getSuffix())).append("</th>\r\n");
                                stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(balancingParameter.getOriginEast()), 6)).append("</td>\r\n");
                                stringBuilder.append("</tr>\r\n");
                            }
                        } else {
                            // A0 is converted to the project unit. A1 and A2 are shown as stored
                            // with 10 decimals, and A3 to A5 with 15 decimals.
                            tagHeightFitParameter heightFitParameter = verticalTransformParameter.getHeightFit();
                            {
                                stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_height_fitting_parameter_a0), unitTypeLocal.getSuffix())).append("</th>\r\n");
                                stringBuilder.append("<td>").append(TextUtil.formatFixed(unitTypeLocal.fromMeters(heightFitParameter.getA0()), 6, true)).append("</td>");
                                stringBuilder.append("</tr>\r\n");
                            }

                            // FIX_HEIGHT stops after A0, so its group has no coefficient or origin
                            // rows.
                            if (verticalTransformParameter.getMode() != VerticalTransformType.TYPE_VERTUCAL_FIX_HEIGHT) {
                                stringBuilder.append("<tr>\r\n");
                                stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_height_fitting_parameter_a1)).append("</th>\r\n");
                                stringBuilder.append("<td>").append(TextUtil.formatFixed(heightFitParameter.getA1(), 10, true)).append("</td>\r\n");
                                stringBuilder.append("</tr>\r\n");

                                stringBuilder.append("<tr>\r\n");
                                stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_height_fitting_parameter_a2)).append("</th>\r\n");
                                stringBuilder.append("<td>").append(TextUtil.formatFixed(heightFitParameter.getA2(), 10, true)).append("</td>\r\n");
                                stringBuilder.append("</tr>\r\n");

                                // Only SURFACE adds the three higher-order coefficients, which
                                // brings its group to nine rows.
                                if (verticalTransformParameter.getMode() == VerticalTransformType.TYPE_VERTUCAL_SURFACE) {
                                    stringBuilder.append("<tr>\r\n");
                                    stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_height_fitting_parameter_a3)).append("</th>\r\n");
                                    stringBuilder.append("<td>").append(TextUtil.formatFixed(heightFitParameter.getA3(), 15, true)).append("</td>\r\n");
                                    stringBuilder.append("</tr>\r\n");

                                    stringBuilder.append("<tr>\r\n");
                                    stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_height_fitting_parameter_a4)).append("</th>\r\n");
                                    stringBuilder.append("<td>").append(TextUtil.formatFixed(heightFitParameter.getA4(), 15, true)).append("</td>\r\n");
                                    stringBuilder.append("</tr>\r\n");

                                    stringBuilder.append("<tr>\r\n");
                                    stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_height_fitting_parameter_a5)).append("</th>\r\n");
                                    stringBuilder.append("<td>").append(TextUtil.formatFixed(heightFitParameter.getA5(), 15, true)).append("</td>\r\n");
                                    stringBuilder.append("</tr>\r\n");
                                }

                                {
                                    stringBuilder.append("<tr>\r\n");
                                    stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_height_fitting_parameter_n0), unitTypeLocal.getSuffix())).append("</th>\r\n");
                                    // N0 and E0 follow the coefficients for every mode except
                                    // FIX_HEIGHT and TGO.
                                    stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(heightFitParameter.getOriginNorth()), 6)).append("</td>\r\n");
                                    stringBuilder.append("</tr>\r\n");
                                }

                                {
                                    stringBuilder.append("<tr>\r\n");
                                    stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_height_fitting_parameter_e0), unitTypeLocal.getSuffix())).append("</th>\r\n");
                                    stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(heightFitParameter.getOriginEast()), 6)).append("</td>\r\n");
                                    stringBuilder.append("</tr>\r\n");
                                }
                            }
                        }
                        // Writes the height fitting group, still inside the open table.
                        fileOutputStream.write(stringBuilder.toString().getBytes());
                        stringBuilder.setLength(0);
                    }
                }

                // 似大地水准面
                {
                    tagVerticalTransformParameter verticalTransformParameter = coordinateSystemParameter.getVerticalParameter();
                    // The geoid row is shown only when a geoid file is set. The path is cut to the
                    // text after its last '/', but a '/' found only at position 0 leaves the path
                    // whole. For example, /data/geoid/g.bin becomes g.bin.
                    if (verticalTransformParameter.getGeoidFile().length() > 0) {
                        String strFileGeoid = verticalTransformParameter.getGeoidFile();
                        if (strFileGeoid.lastIndexOf('/') > 0) {
                            strFileGeoid = strFileGeoid.substring(strFileGeoid.lastIndexOf('/') + 1);
                        }

                        // A grid file mode of 1 on the projection blanks the file name, but the
                        // row itself is still written.
                        if (coordinateSystemParameter.getProjectParameter().getGridFileMode() == 1) {
                            strFileGeoid = "";
                        }

                        stringBuilder.append("<tr>\r\n");
                        // rowspan 2 covers the geoid mode row and the file row.
                        stringBuilder.append("<th rowspan=\"2\">").append(AppHelper.getStringById(R.string.title_geoid_file)).append("</th>\r\n");
                        {
                            stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.label_geoid_mode)).append("</th>\r\n");
                            stringBuilder.append("<td>").append(CoordSystemLabels.getGeoidModeName(verticalTransformParameter.getGeoidMode())).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");
                        }

                        {
                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.label_file)).append("</th>\r\n");
                            stringBuilder.append("<td>").append(strFileGeoid).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");
                        }
                    }
                }

                // 网格文件
                {
                    tagHorizontalTransformParameter horizontalTransformParameter = coordinateSystemParameter.getHorizontalParameter();
                    // The grid file row follows the same rules as the geoid row: it is shown only
                    // when a file is set, the name is cut after the last '/', and it is blanked
                    // when the grid file mode is 1.
                    if (horizontalTransformParameter.getGridFile().length() > 0) {
                        String strFileGrid = horizontalTransformParameter.getGridFile();
                        if (strFileGrid.lastIndexOf('/') > 0) {
                            strFileGrid = strFileGrid.substring(strFileGrid.lastIndexOf('/') + 1);
                        }

                        if (coordinateSystemParameter.getProjectParameter().getGridFileMode() == 1) {
                            strFileGrid = "";
                        }

                        stringBuilder.append("<tr>\r\n");
                        stringBuilder.append("<th rowspan=\"2\">").append(AppHelper.getStringById(R.string.title_grid_file)).append("</th>\r\n");
                        {
                            stringBuilder.append("<tr>\r\n");
                            stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.label_file)).append("</th>\r\n");
                            stringBuilder.append("<td>").append(strFileGrid).append("</td>\r\n");
                            stringBuilder.append("</tr>\r\n");
                        }
                    }
                }

                // correct
                {
                    tagCorrectParameter correctParameter = coordinateSystemParameter.getCorrectParameter();
                    // isValid decides whether the correction group appears. The Excel report uses
                    // a size test on the three values instead.
                    if (correctParameter.isValid()) {
                        stringBuilder.append("<tr>\r\n");
                        stringBuilder.append("<th rowspan=\"3\">").append(AppHelper.getStringById(R.string.title_correct_param)).append("</th>\r\n");

                        stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_correct_parameter_north), unitTypeLocal.getSuffix())).append("</th>\r\n");
                        stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(correctParameter.getNorth()), 6)).append("</td>");
                        stringBuilder.append("</tr>\r\n");

                        stringBuilder.append("<tr>\r\n");
                        stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_correct_parameter_east), unitTypeLocal.getSuffix())).append("</th>\r\n");
                        stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(correctParameter.getEast()), 6)).append("</td>\r\n");
                        stringBuilder.append("</tr>\r\n");

                        stringBuilder.append("<tr>\r\n");
                        stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_correct_parameter_height), unitTypeLocal.getSuffix())).append("</th>\r\n");
                        stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(correctParameter.getHeight()), 6)).append("</td>\r\n");
                        stringBuilder.append("</tr>\r\n");
                    }
                }

                {
                    // Closes the coordinate system table that opened after the basic information
                    // and writes it out.
                    stringBuilder.append("</table>");
                    fileOutputStream.write(stringBuilder.toString().getBytes());
                    stringBuilder.setLength(0);

                }
            }


            // print survey record
            stringBuilder.append("</br>\r\n");
            // This table lists the readings chosen by getRecordEpochList beside the final result,
            // all in the project unit.
            stringBuilder.append("</br>\r\n");
            // Two header rows: name and number span both rows, then best measured data and
            // coordinate result each span three columns over north, east and height.
            stringBuilder.append("<table width=\"934\" border=\"1\" bgcolor=\"#c9daf8\" cellspacing=\"0\" cellpadding=\"4\">\r\n");
            stringBuilder.append("<caption class=\"STYLE_CAPTION\">").append(AppHelper.getStringById(R.string.string_gps_control_point_coordinate)).append("</caption>\r\n");
            stringBuilder.append("<tr>\r\n");
            stringBuilder.append("<th width=\"91\" rowspan=\"2\" scope=\"col\">").append(AppHelper.getStringById(R.string.string_export_field_define_name)).append("</th>\r\n");
            stringBuilder.append("<th width=\"58\" rowspan=\"2\" align=\"center\" valign=\"middle\" nowrap scope=\"col\">").append(AppHelper.getStringById(R.string.string_number)).append("</th>\r\n");
            stringBuilder.append("<th colspan=\"3\" scope=\"col\">").append(AppHelper.getStringById(R.string.string_gps_control_point_best_measured_data)).append("</th>\r\n");
            stringBuilder.append("<th colspan=\"3\" scope=\"col\">").append(AppHelper.getStringById(R.string.string_coordinate_result)).append("</th>\r\n");
            stringBuilder.append("</tr>\r\n");
            stringBuilder.append("<tr>\r\n");
            stringBuilder.append("<td height=\"19\">").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_export_field_define_north), unitTypeLocal.getSuffix())).append("</td>\r\n");
            stringBuilder.append("<td>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_export_field_define_east), unitTypeLocal.getSuffix())).append("</td>\r\n");
            stringBuilder.append("<td>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_export_field_define_height), unitTypeLocal.getSuffix())).append("</td>\r\n");
            stringBuilder.append("<td height=\"19\">").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_export_field_define_north), unitTypeLocal.getSuffix())).append("</td>\r\n");
            stringBuilder.append("<td>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_export_field_define_east), unitTypeLocal.getSuffix())).append("</td>\r\n");
            stringBuilder.append("<td>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_export_field_define_height), unitTypeLocal.getSuffix())).append("</td>\r\n");
            stringBuilder.append("</tr>\r\n");

            stringBuilder.append("<tr>\r\n");
            // The point name cell spans four rows, matching the four readings getRecordEpochList
            // returns. The result cells written with the first reading span the same four rows.
            stringBuilder.append(TextUtil.format2("<th rowspan=\"4\" scope=\"row\">%s</th>\r\n", getPointName()));
            fileOutputStream.write(stringBuilder.toString().getBytes());
            stringBuilder.setLength(0);

            // Two lists are used. The survey records from getRecordEpochList() fill the two
            // coordinate tables. The reading items from getReadingItems() feed the error analysis,
            // the statistics and the per-record table at the end. Their sizes are counted
            // separately from the check at the top.
            ArrayList<GnssSurveyRecord> listReadingTmp = this.getReadingItems();
            // This call filters and sorts the readings again, separately from the call inside the
            // Excel export. It returns an empty list when fewer than four readings pass the
            // filter.
            ArrayList<GnssSurveyRecord> listReading = this.getRecordEpochList();
            // The final result coordinates are shown beside the first reading and serve as the
            // reference for every difference in the error analysis below.
            tagNEhCoord neCoordResult = currentRecord.getNeCoord();
            tagBLHCoord blhCoordResult = currentRecord.getBlhCoord();

            // Each reading is written out right after it is built, so only one row is held in
            // memory.
            for (int i = 0; i < listReading.size(); ++i){
                GnssSurveyRecord surveyRecord = listReading.get(i);
                tagNEhCoord neCoord = surveyRecord.getNeCoord();

                // The first reading shares the row opened above with the name cell and adds the
                // three result cells with rowspan 4. Later readings open their own rows and fill
                // only the description and coordinate columns.
                if (i == 0) {
                    strTmp = TextUtil.format2("<td height=\"19\" width=\"58\">%s</td>\r\n", surveyRecord.getDescription());
                    stringBuilder.append(strTmp);

                    strTmp = TextUtil.format2("<td width=\"106\">%s</td>\r\n", TextUtil.formatDouble(unitTypeLocal.fromMeters(neCoord.getNorth())));
                    stringBuilder.append(strTmp);
                    strTmp = TextUtil.format2("<td width=\"106\">%s</td>\r\n", TextUtil.formatDouble(unitTypeLocal.fromMeters(neCoord.getEast())));
                    stringBuilder.append(strTmp);
                    strTmp = TextUtil.format2("<td width=\"106\">%s</td>\r\n", TextUtil.formatDouble(unitTypeLocal.fromMeters(neCoord.getHeight())));
                    stringBuilder.append(strTmp);

                    strTmp = TextUtil.format2("<td width=\"106\" rowspan=\"4\">%s</td>\r\n", TextUtil.formatDouble(unitTypeLocal.fromMeters(neCoordResult.getNorth())));
                    stringBuilder.append(strTmp);

                    strTmp = TextUtil.format2("<td width=\"106\" rowspan=\"4\">%s</td>\r\n", TextUtil.formatDouble(unitTypeLocal.fromMeters(neCoordResult.getEast())));
                    stringBuilder.append(strTmp);

                    strTmp = TextUtil.format2("<td width=\"106\" rowspan=\"4\">%s</td>\r\n", TextUtil.formatDouble(unitTypeLocal.fromMeters(neCoordResult.getHeight())));
                    stringBuilder.append(strTmp);

                    stringBuilder.append("</tr>\r\n");
                } else {
                    // Later rows hold four cells, because the name and the result columns are
                    // covered by rowspans from the first row.
                    stringBuilder.append("<tr>\r\n");

                    strTmp = TextUtil.format2("<td height=\"19\">%s</td>\r\n", surveyRecord.getDescription());
                    stringBuilder.append(strTmp);

                    strTmp = TextUtil.format2("<td>%s</td>\r\n", TextUtil.formatDouble(unitTypeLocal.fromMeters(neCoord.getNorth())));
                    stringBuilder.append(strTmp);
                    strTmp = TextUtil.format2("<td>%s</td>\r\n", TextUtil.formatDouble(unitTypeLocal.fromMeters(neCoord.getEast())));
                    stringBuilder.append(strTmp);
                    strTmp = TextUtil.format2("<td>%s</td>\r\n", TextUtil.formatDouble(unitTypeLocal.fromMeters(neCoord.getHeight())));
                    stringBuilder.append(strTmp);


                    stringBuilder.append("</tr>\r\n");
                }
                fileOutputStream.write(stringBuilder.toString().getBytes());
                stringBuilder.setLength(0);
            }

            // Closes the grid coordinate table and opens the WGS84 table, which has the same
            // layout.
            stringBuilder.append("</table>\r\n");
            stringBuilder.append("</br>\r\n");
            stringBuilder.append("</br>\r\n");
            stringBuilder.append("<table width=\"934\" border=\"1\" bgcolor=\"#c9daf8\" cellspacing=\"0\" cellpadding=\"4\">\r\n");
            stringBuilder.append("<caption class=\"STYLE_CAPTION\">").append(AppHelper.getStringById(R.string.string_gps_control_point_wgs84_coordinate)).append("</caption>\r\n");
            stringBuilder.append("<tr>\r\n");
            stringBuilder.append("<th width=\"91\" rowspan=\"2\" scope=\"col\">").append(AppHelper.getStringById(R.string.string_export_field_define_name)).append("</th>\r\n");
            stringBuilder.append("<th width=\"58\" rowspan=\"2\" align=\"center\" valign=\"middle\" nowrap scope=\"col\">").append(AppHelper.getStringById(R.string.string_number)).append("</th>\r\n");
            // Each side spans six columns: latitude, longitude, altitude and the Earth-centred X,
            // Y and Z.
            stringBuilder.append("<th colspan=\"6\" scope=\"col\">").append(AppHelper.getStringById(R.string.string_gps_control_point_best_measured_data)).append("</th>\r\n");
            stringBuilder.append("<th colspan=\"6\" scope=\"col\">").append(AppHelper.getStringById(R.string.string_coordinate_result)).append("</th>\r\n");
            stringBuilder.append("</tr>\r\n");
            stringBuilder.append("<tr>\r\n");
            stringBuilder.append("<td height=\"19\">").append(AppHelper.getStringById(R.string.string_export_field_define_latitude)).append("</td>\r\n");
            stringBuilder.append("<td>").append(AppHelper.getStringById(R.string.string_export_field_define_longitude)).append("</td>\r\n");
            stringBuilder.append("<td>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_export_field_define_altitude), unitTypeLocal.getSuffix())).append("</td>\r\n");
            stringBuilder.append("<td>").append(TextUtil.format2("%s(%s)", "WGS84 X", unitTypeLocal.getSuffix())).append("</td>\r\n");
            stringBuilder.append("<td>").append(TextUtil.format2("%s(%s)", "WGS84 Y", unitTypeLocal.getSuffix())).append("</td>\r\n");
            stringBuilder.append("<td>").append(TextUtil.format2("%s(%s)", "WGS84 Z", unitTypeLocal.getSuffix())).append("</td>\r\n");
            stringBuilder.append("<td height=\"19\">").append(AppHelper.getStringById(R.string.string_export_field_define_latitude)).append("</td>\r\n");
            stringBuilder.append("<td>").append(AppHelper.getStringById(R.string.string_export_field_define_longitude)).append("</td>\r\n");
            stringBuilder.append("<td>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_export_field_define_altitude), unitTypeLocal.getSuffix())).append("</td>\r\n");
            stringBuilder.append("<td>").append(TextUtil.format2("%s(%s)", "WGS84 X", unitTypeLocal.getSuffix())).append("</td>\r\n");
            stringBuilder.append("<td>").append(TextUtil.format2("%s(%s)", "WGS84 Y", unitTypeLocal.getSuffix())).append("</td>\r\n");
            stringBuilder.append("<td>").append(TextUtil.format2("%s(%s)", "WGS84 Z", unitTypeLocal.getSuffix())).append("</td>\r\n");
            stringBuilder.append("</tr>\r\n");

            stringBuilder.append("<tr>\r\n");
            // As in the grid table, the name cell spans four rows, and the result cells are added
            // with the first reading.
            stringBuilder.append(TextUtil.format2("<th rowspan=\"4\" scope=\"row\">%s</th>\r\n", getPointName()));
            fileOutputStream.write(stringBuilder.toString().getBytes());
            stringBuilder.setLength(0);
            for (int i = 0; i < listReading.size(); ++i){
                GnssSurveyRecord surveyRecord = listReading.get(i);
                // The geodetic coordinates of each reading feed both the latitude/longitude
                // columns and the X, Y, Z conversion.
                tagBLHCoord blhCoord = surveyRecord.getBlhCoord();

                // WGS84 X,Y,Z as output parameters
                double[] dX = new double[1];
                double[] dY = new double[1];
                double[] dZ = new double[1];
                // blhToXyz writes its results into the first element of each array. The reading's
                // values are written before the same arrays are reused for the result.
                NumberParser.blhToXyz(blhCoord.getLatitude(), blhCoord.getLongitude(), blhCoord.getHeight(), dX, dY, dZ);

                // Only the first iteration also writes the result columns, each with rowspan 4.
                if (i == 0) {
                    strTmp = TextUtil.format2("<td height=\"19\" width=\"58\">%s</td>\r\n", surveyRecord.getDescription());
                    stringBuilder.append(strTmp);

                    // B,L,H
                    strTmp = TextUtil.format2("<td width=\"106\">%s</td>\r\n", angleFormatProjectAngle.formatDirected(blhCoord.getLatitude(), AngleFormat.AXIS_NORTH_SOUTH));
                    stringBuilder.append(strTmp);
                    strTmp = TextUtil.format2("<td width=\"106\">%s</td>\r\n", angleFormatProjectAngle.formatDirected(blhCoord.getLongitude(), AngleFormat.AXIS_EAST_WEST));
                    stringBuilder.append(strTmp);
                    strTmp = TextUtil.format2("<td width=\"106\">%s</td>\r\n", TextUtil.formatDouble(unitTypeLocal.fromMeters(blhCoord.getHeight())));
                    stringBuilder.append(strTmp);

                    strTmp = TextUtil.format2("<td width=\"106\">%s</td>\r\n", TextUtil.formatDouble(unitTypeLocal.fromMeters(dX[0])));
                    stringBuilder.append(strTmp);
                    strTmp = TextUtil.format2("<td width=\"106\">%s</td>\r\n", TextUtil.formatDouble(unitTypeLocal.fromMeters(dY[0])));
                    stringBuilder.append(strTmp);
                    strTmp = TextUtil.format2("<td width=\"106\">%s</td>\r\n", TextUtil.formatDouble(unitTypeLocal.fromMeters(dZ[0])));
                    stringBuilder.append(strTmp);

                    // Result latitude and longitude carry direction letters from formatDirected,
                    // and the altitude is converted to the project unit.
                    strTmp = TextUtil.format2("<td width=\"106\" rowspan=\"4\">%s</td>\r\n", angleFormatProjectAngle.formatDirected(blhCoordResult.getLatitude(), AngleFormat.AXIS_NORTH_SOUTH));
                    stringBuilder.append(strTmp);
                    strTmp = TextUtil.format2("<td width=\"106\" rowspan=\"4\">%s</td>\r\n", angleFormatProjectAngle.formatDirected(blhCoordResult.getLongitude(), AngleFormat.AXIS_EAST_WEST));
                    stringBuilder.append(strTmp);

                    strTmp = TextUtil.format2("<td width=\"106\" rowspan=\"4\">%s</td>\r\n", TextUtil.formatDouble(unitTypeLocal.fromMeters(blhCoordResult.getHeight())));
                    stringBuilder.append(strTmp);

                    // Overwrites the arrays with the result's X, Y, Z. This is safe because the
                    // reading's values are already appended, and the next iteration converts its
                    // own reading again.
                    NumberParser.blhToXyz(blhCoordResult.getLatitude(), blhCoordResult.getLongitude(), blhCoordResult.getHeight(), dX, dY, dZ);

                    strTmp = TextUtil.format2("<td width=\"106\" rowspan=\"4\">%s</td>\r\n", TextUtil.formatDouble(unitTypeLocal.fromMeters(dX[0])));
                    stringBuilder.append(strTmp);
                    strTmp = TextUtil.format2("<td width=\"106\" rowspan=\"4\">%s</td>\r\n", TextUtil.formatDouble(unitTypeLocal.fromMeters(dY[0])));
                    stringBuilder.append(strTmp);
                    strTmp = TextUtil.format2("<td width=\"106\" rowspan=\"4\">%s</td>\r\n", TextUtil.formatDouble(unitTypeLocal.fromMeters(dZ[0])));
                    stringBuilder.append(strTmp);

                    stringBuilder.append("</tr>\r\n");
                } else {
                    // Later rows hold seven cells: description, latitude, longitude, altitude and
                    // X, Y, Z of that reading.
                    stringBuilder.append("<tr>\r\n");

                    strTmp = TextUtil.format2("<td height=\"19\">%s</td>\r\n", surveyRecord.getDescription());
                    stringBuilder.append(strTmp);

                    // B,L,H
                    strTmp = TextUtil.format2("<td>%s </td>\r\n", angleFormatProjectAngle.formatDirected(blhCoord.getLatitude(), AngleFormat.AXIS_NORTH_SOUTH));
                    stringBuilder.append(strTmp);
                    strTmp = TextUtil.format2("<td>%s </td>\r\n", angleFormatProjectAngle.formatDirected(blhCoord.getLongitude(), AngleFormat.AXIS_EAST_WEST));
                    stringBuilder.append(strTmp);
                    strTmp = TextUtil.format2("<td>%s</td>\r\n", TextUtil.formatDouble(unitTypeLocal.fromMeters(blhCoord.getHeight())));
                    stringBuilder.append(strTmp);

                    strTmp = TextUtil.format2("<td width=\"106\">%s</td>\r\n", TextUtil.formatDouble(unitTypeLocal.fromMeters(dX[0])));
                    stringBuilder.append(strTmp);
                    strTmp = TextUtil.format2("<td width=\"106\">%s</td>\r\n", TextUtil.formatDouble(unitTypeLocal.fromMeters(dY[0])));
                    stringBuilder.append(strTmp);
                    strTmp = TextUtil.format2("<td width=\"106\">%s</td>\r\n", TextUtil.formatDouble(unitTypeLocal.fromMeters(dZ[0])));
                    stringBuilder.append(strTmp);

                    stringBuilder.append("</tr>\r\n");
                }
                // Each row is flushed as soon as it is complete.
                fileOutputStream.write(stringBuilder.toString().getBytes());
                stringBuilder.setLength(0);
            }

            // Closes the WGS84 table and starts the error analysis table on its own.
            stringBuilder.append("</table>\r\n");
            stringBuilder.append("</br>\r\n</br>\r\n");


            // print error distribution
            stringBuilder.append("<table width=\"200\" border=\"1\" bgcolor=\"#c9daf8\" cellspacing=\"0\" cellpadding=\"4\">\r\n");
            // The error table is laid out sideways: one column per reading and four rows for
            // number, Δx, Δy and Δh.
            stringBuilder.append("<caption class=\"STYLE_CAPTION\">").append(AppHelper.getStringById(R.string.label_error_analysis)).append("</caption>\r\n");

            fileOutputStream.write(stringBuilder.toString().getBytes());
            stringBuilder.setLength(0);

            // Four row builders are filled in a single pass over the readings and joined
            // afterwards, because HTML writes a table row by row while each reading supplies one
            // column. The capacities are estimates per reading, and the builders grow if needed.
            StringBuilder stringBuilderThead = new StringBuilder(16 * listReadingTmp.size());
            StringBuilder stringBuilderDX = new StringBuilder(31 * listReadingTmp.size());
            StringBuilder stringBuilderDy = new StringBuilder(31 * listReadingTmp.size());
            StringBuilder stringBuilderDh = new StringBuilder(31 * listReadingTmp.size());

            // Each builder starts its row with a header cell; the closing row tags are added when
            // they are joined.
            stringBuilderThead.append("<tr>\r\n<th>").append(AppHelper.getStringById(R.string.string_number)).append("</th>\r\n");
            stringBuilderDX.append("<tr>\r\n<th>").append("\u0394x").append("</th>\r\n");
            stringBuilderDy.append("<tr>\r\n<th>").append("\u0394y").append("</th>\r\n");
            stringBuilderDh.append("<tr>\r\n<th>").append("\u0394h").append("</th>\r\n");

            // The ±1e10 values are starting sentinels so the first reading always replaces them.
            // The loop tracks the extremes of the raw north, east and
            // height coordinates, not of the differences. dMaxCloss and dMaxDeltaVer start at 0
            // because they only ever grow in magnitude.
            double dMaxCloss = 0.0;
            double dMaxEast = -1e10;
            double dMaxNorth = -1e10;
            double dMinEast = 1e10;
            double dMinNorth = 1e10;
            double dMaxHeight = -1e10;
            double dMinHeight = 1e10;
            double dMaxDeltaVer = 0.0;

            // nCount counts readings that pass both the plane test and the height test; dResult
            // first collects squared plane distances.
            int nCount = 0;
            double dResult = 0;
            // This loop runs over every reading from getReadingItems, not just the four chosen
            // ones, so all statistics describe the whole session.
            for (int i = 0; i < listReadingTmp.size(); ++i){
                GnssSurveyRecord surveyRecord = listReadingTmp.get(i);
                tagNEhCoord neCoord = surveyRecord.getNeCoord();
                // Extremes are tracked in metres here and converted to the display unit after the
                // loop.
                dMaxNorth = Math.max(dMaxNorth, neCoord.getNorth());
                dMinNorth = Math.min(dMinNorth, neCoord.getNorth());

                dMaxEast = Math.max(dMaxEast, neCoord.getEast());
                dMinEast = Math.min(dMinEast, neCoord.getEast());

                dMaxHeight = Math.max(dMaxHeight, neCoord.getHeight());
                dMinHeight = Math.min(dMinHeight, neCoord.getHeight());

                // dx is the north difference and dy the east difference from the final result, in
                // metres. All three differences are printed in metres without unit conversion,
                // unlike the coordinate tables.
                double dx = neCoord.getNorth() - neCoordResult.getNorth();
                double dy = neCoord.getEast() - neCoordResult.getEast();
                double dh = neCoord.getHeight() - neCoordResult.getHeight();

                // dCloss is the plane distance from the result. Its square feeds the
                // root-mean-square error, and its maximum is the largest plane offset.
                double dCloss = Math.sqrt(dx * dx + dy * dy);
                dResult += Math.pow(dCloss, 2.0);
                dMaxCloss = Math.max(dMaxCloss, dCloss);

                // Keeps the signed difference with the largest magnitude. For example, −0.04
                // replaces +0.03 and is later reported as −40.0 mm.
                if (Math.abs(dMaxDeltaVer) < Math.abs(dh)) {
                    dMaxDeltaVer = dh;
                }

                // a point is qualified only when both the plane and the height difference are within tolerance
                boolean bQualified = true;
                // The number row shows each reading's description, such as a1 or b2, as set by
                // appendPoint.
                stringBuilderThead.append("<td>").append(surveyRecord.getDescription()).append("</td>\r\n");
                // The plane test uses getVerticalTolerance and the height test uses
                // getHorizontalTolerance. A failing value is wrapped in the red STYLE4 span and
                // makes the reading unqualified. For example, with a limit of 0.02, dx 0.012 and
                // dy 0.016 give 0.020, which passes.
                if (Math.abs(dCloss) <= getVerticalTolerance()) {
                    stringBuilderDX.append("<td width=\"80\">").append(TextUtil.formatDouble(dx)).append("</td>\r\n");
                    stringBuilderDy.append("<td width=\"80\">").append(TextUtil.formatDouble(dy)).append("</td>\r\n");
                } else {
                    stringBuilderDX.append("<td width=\"80\"><span class=\"STYLE4\">").append(TextUtil.formatDouble(dx)).append("</span></td>\r\n");
                    stringBuilderDy.append("<td width=\"80\"><span class=\"STYLE4\">").append(TextUtil.formatDouble(dy)).append("</span></td>\r\n");
                    bQualified = false;
                }

                // A height difference outside the limit turns only the Δh cell red; the plane
                // cells keep the result of their own test.
                if (Math.abs(dh) <= getHorizontalTolerance()) {
                    stringBuilderDh.append("<td width=\"80\">").append(TextUtil.formatDouble(dh)).append("</td>\r\n");
                } else {
                    stringBuilderDh.append("<td width=\"80\"><span class=\"STYLE4\">").append(TextUtil.formatDouble(dh)).append("</span></td>\r\n");
                    bQualified = false;
                }

                // A reading counts as qualified only when neither test cleared the flag.
                if (bQualified) {
                    nCount++;
                }
             }
            // Root-mean-square of the plane distances. Worked case: distances 0.003, 0.004 and 0
            // give squares summing to 0.000025; divided by 3 that is 8.33e-6, whose root is
            // 0.00289, later shown as 2.9 mm.
            dResult = Math.sqrt(dResult/listReadingTmp.size());

            // The four rows are joined in a fixed order: numbers, Δx, Δy, Δh.
            stringBuilder.append(stringBuilderThead.toString());
            stringBuilder.append("</tr>\r\n");

            stringBuilder.append(stringBuilderDX.toString());
            stringBuilder.append("</tr>\r\n");

            stringBuilder.append(stringBuilderDy.toString());
            stringBuilder.append("</tr>\r\n");

            stringBuilder.append(stringBuilderDh.toString());
            stringBuilder.append("</tr>\r\n");
            stringBuilder.append("</table>");
            fileOutputStream.write(stringBuilder.toString().getBytes());
            stringBuilder.setLength(0);

            stringBuilder.append("</table>\r\n");
            stringBuilder.append("</br>\r\n</br>\r\n");


            // statistics
            stringBuilder.append("<table border=\"1\" bgcolor=\"#c9daf8\" cellspacing=\"0\" cellpadding=\"4\">\r\n");
            // The statistics table reuses the values computed in the loop above, and its rows
            // follow in the order the code writes them.
            stringBuilder.append("<caption class=\"STYLE_CAPTION\">").append(AppHelper.getStringById(R.string.string_gps_control_point_statistics)).append("</caption>");

            // The extremes are converted to the project unit only now, after all comparisons in
            // metres have finished.
            dMaxNorth = unitTypeLocal.fromMeters(dMaxNorth);
            dMaxEast = unitTypeLocal.fromMeters(dMaxEast);
            dMaxHeight = unitTypeLocal.fromMeters(dMaxHeight);
            dMinNorth = unitTypeLocal.fromMeters(dMinNorth);
            dMinEast = unitTypeLocal.fromMeters(dMinEast);
            dMinHeight = unitTypeLocal.fromMeters(dMinHeight);
            // The root-mean-square error, plane maximum and height maximum are shown in
            // millimetres with one decimal, by multiplying metre values by 1000, whatever the
            // project length unit.
            strTmp = TextUtil.format2("<td>%s</td>\r\n", TextUtil.formatDouble(dResult*1000, 1));
            stringBuilder.append("<tr>\r\n");
            stringBuilder.append("<th scope=\"row\">").append(AppHelper.getStringById(R.string.string_gps_control_point_mean_square_error)).append(" (mm)").append("</th>\r\n").append(strTmp);

            strTmp = TextUtil.format2("<td>%s</td>\r\n", TextUtil.formatDouble(dMaxCloss*1000, 1));
            stringBuilder.append("<tr>\r\n");
            stringBuilder.append("<th scope=\"row\">").append(AppHelper.getStringById(R.string.string_gps_control_point_plane_max)).append("</th>\r\n").append(strTmp);

            strTmp = TextUtil.format2("<td>%s</td>\r\n", TextUtil.formatDouble(dMaxDeltaVer*1000, 1));
            stringBuilder.append("<tr>\r\n");
            stringBuilder.append("<th scope=\"row\">").append(AppHelper.getStringById(R.string.string_gps_control_point_height_max)).append("</th>\r\n").append(strTmp);

            // The record count is the size of the reading list, and the out-of-limit count below
            // is that size minus nCount.
            strTmp = TextUtil.format2("<td>%d</td>\r\n", listReadingTmp.size());
            stringBuilder.append("<tr>\r\n");
            stringBuilder.append("<th scope=\"row\">").append(AppHelper.getStringById(R.string.string_gps_control_point_record_number)).append("</th>\r\n").append(strTmp);
            stringBuilder.append("</tr>\r\n");

            // Qualified readings are those that passed both tests in the error loop.
            strTmp = TextUtil.format2("<td>%d</td>\r\n", nCount);
            stringBuilder.append("<tr>\r\n");
            stringBuilder.append("<th scope=\"row\">").append(AppHelper.getStringById(R.string.string_gps_control_point_qualified_point)).append("</th>\r\n").append(strTmp);
            stringBuilder.append("</tr>\r\n");

            strTmp = TextUtil.format2("<td>%d</td>\r\n", listReadingTmp.size()-nCount);
            stringBuilder.append("<tr>\r\n");
            stringBuilder.append("<th scope=\"row\">").append(AppHelper.getStringById(R.string.string_gps_control_point_limit_point)).append("</th>\r\n").append(strTmp);
            stringBuilder.append("</tr>\r\n");

            // Maximum and minimum north, east and height are shown in the project unit with the
            // default precision.
            strTmp = TextUtil.format2("<td>%s</td>\r\n", TextUtil.formatDouble(dMaxNorth));
            stringBuilder.append("<tr>\r\n");
            stringBuilder.append("<th scope=\"row\">").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_gps_control_point_max_north), unitTypeLocal.getSuffix()))
                    .append("</th>\r\n").append(strTmp);
            stringBuilder.append("</tr>\r\n");

            strTmp = TextUtil.format2("<td>%s</td>\r\n", TextUtil.formatDouble(dMinNorth));
            stringBuilder.append("<tr>\r\n");
            stringBuilder.append("<th scope=\"row\">").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_gps_control_point_min_north), unitTypeLocal.getSuffix()))
                    .append("</th>\r\n").append(strTmp);
            stringBuilder.append("</tr>\r\n");

            strTmp = TextUtil.format2("<td>%s</td>\r\n", TextUtil.formatDouble(dMaxEast));
            stringBuilder.append("<tr>\r\n");
            stringBuilder.append("<th scope=\"row\">").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_gps_control_point_max_east), unitTypeLocal.getSuffix()))
                    .append("</th>\r\n").append(strTmp);
            stringBuilder.append("</tr>\r\n");

            strTmp = TextUtil.format2("<td>%s</td>\r\n", TextUtil.formatDouble(dMinEast));
            stringBuilder.append("<tr>\r\n");
            stringBuilder.append("<th scope=\"row\">").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_gps_control_point_min_east), unitTypeLocal.getSuffix()))
                    .append("</th>\r\n").append(strTmp);
            stringBuilder.append("</tr>\r\n");

            strTmp = TextUtil.format2("<td>%s</td>\r\n", TextUtil.formatDouble(dMaxHeight));
            stringBuilder.append("<tr>\r\n");
            stringBuilder.append("<th scope=\"row\">").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_gps_control_point_max_height), unitTypeLocal.getSuffix()))
                    .append("</th>\r\n").append(strTmp);
            stringBuilder.append("</tr>\r\n");

            strTmp = TextUtil.format2("<td>%s</td>\r\n", TextUtil.formatDouble(dMinHeight));
            stringBuilder.append("<tr>\r\n");
            stringBuilder.append("<th scope=\"row\">").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_gps_control_point_min_height), unitTypeLocal.getSuffix()))
                    .append("</th>\r\n").append(strTmp);
            stringBuilder.append("</tr>\r\n");

            stringBuilder.append("<tr>\r\n");
            stringBuilder.append("<th scope=\"row\">").append(AppHelper.getStringById(R.string.string_gps_control_point_qualification_rate)).append("</th>\r\n");
            // Integer division rounds the percentage down. For example, 7 qualified out of 12
            // gives 700 / 12 = 58, which is below 60, while 8 out of 12 gives 66.
            int nPercent = nCount * 100 / listReadingTmp.size();
            stringBuilder.append(TextUtil.format2("<td>%d</td>\r\n", nPercent));
            stringBuilder.append("</tr>\r\n");
            stringBuilder.append("</table>\r\n");

            fileOutputStream.write(stringBuilder.toString().getBytes());
            stringBuilder.setLength(0);
            // At 60 percent or more the report states that the point can be used; below that it
            // shows the negative conclusion in red.
            if (nPercent >= 60) {
                stringBuilder.append("<p>").append(AppHelper.getStringById(R.string.string_gps_control_point_conclusion_point_can_used)).append("</p>\r\n");
            }
            else {
                stringBuilder.append("<p>").append("<span class=\"STYLE4\">").append(AppHelper.getStringById(R.string.string_gps_control_point_conclusion_point_can_not_used)).append("</span></p>\r\n");
            }
            fileOutputStream.write(stringBuilder.toString().getBytes());
            stringBuilder.setLength(0);

            // base information
            tagGnssRefStationItem refStationItem = this.currentRecord.getRefStation();
            // The base station section is written only when the record holds reference station
            // data.
            if (refStationItem != null) {
                stringBuilder.append("</br>\r\n</br>\r\n");
                stringBuilder.append("<table border=\"1\" bgcolor=\"#c9daf8\" cellspacing=\"0\" cellpadding=\"4\">\r\n");
                stringBuilder.append("<caption class=\"STYLE_CAPTION\">").append(AppHelper.getStringById(R.string.string_base_information)).append("</caption>\r\n");

                // The base coordinates are converted with the record's own parameters when it has
                // them, so the base north, east and height are in the same system as the result;
                // otherwise the manager's current parameters are used.
                CCoordinateConvert coordinateConvert = new CCoordinateConvert();
                if (coordinateSystemParameter != null) {
                    coordinateConvert.setCoordinateSystemParameter(coordinateSystemParameter);
                } else {
                    coordinateConvert.setCoordinateSystemParameter(CoordSystemManager2.getInstance().getCoordinateSystemParameter());
                }

                // The station's latitude, longitude and altitude form the geodetic input for the
                // conversion.
                tagBLHCoord blhCoordBase = new tagBLHCoord();
                blhCoordBase.setLatitude(refStationItem.getLatitude());
                blhCoordBase.setLongitude(refStationItem.getLongitude());
                blhCoordBase.setHeight(refStationItem.getAltitude());

                tagNEhCoord neCoordBase = new tagNEhCoord();
                // blhToNeh fills neCoordBase in place. The values are in metres and converted for
                // display below.
                coordinateConvert.blhToNeh(blhCoordBase, neCoordBase);

                {
                    stringBuilder.append("<tr>\r\n");
                    stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.label_point_detail_base_id)).append("</th>\r\n");
                    stringBuilder.append("<td>").append(refStationItem.getBaseId()).append("</td>\r\n");
                    stringBuilder.append("</tr>\r\n");

                    stringBuilder.append("<tr>\r\n");
                    stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.label_point_detail_latitude)).append("</th>\r\n");
                    // Latitude and longitude use formatDirected, which adds the hemisphere
                    // direction to each value.
                    stringBuilder.append("<td>").append(angleFormatProjectAngle.formatDirected(refStationItem.getLatitude(), AngleFormat.AXIS_NORTH_SOUTH)).append("</td>\r\n");
                    stringBuilder.append("</tr>\r\n");

                    stringBuilder.append("<tr>\r\n");
                    stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.label_point_detail_longitude)).append("</th>\r\n");
                    stringBuilder.append("<td>").append(angleFormatProjectAngle.formatDirected(refStationItem.getLongitude(), AngleFormat.AXIS_EAST_WEST)).append("</td>\r\n");
                    stringBuilder.append("</tr>\r\n");

                    stringBuilder.append("<tr>\r\n");
                    stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.label_point_detail_altitude), unitTypeLocal.getSuffix())).append("</th>\r\n");
                    stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(refStationItem.getAltitude()))).append("</td>\r\n");
                    stringBuilder.append("</tr>\r\n");

                    stringBuilder.append("<tr>\r\n");
                    stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_export_field_define_north), unitTypeLocal.getSuffix())).append("</th>\r\n");
                    stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(neCoordBase.getNorth()))).append("</td>\r\n");
                    stringBuilder.append("</tr>\r\n");

                    stringBuilder.append("<tr>\r\n");
                    stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_export_field_define_east), unitTypeLocal.getSuffix())).append("</th>\r\n");
                    stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(neCoordBase.getEast()))).append("</td>\r\n");
                    stringBuilder.append("</tr>\r\n");

                    stringBuilder.append("<tr>\r\n");
                    stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.label_point_detail_elevation), unitTypeLocal.getSuffix())).append("</th>\r\n");
                    stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(neCoordBase.getHeight()))).append("</td>\r\n");
                    stringBuilder.append("</tr>\r\n");

                    stringBuilder.append("<tr>\r\n");
                    stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.label_point_detail_ref_distance), unitTypeLocal.getSuffix())).append("</th>\r\n");
                    // The reference station distance stored with the record is converted to the
                    // project unit.
                    stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(this.currentRecord.getRefStationDistance()))).append("</td>\r\n");
                    stringBuilder.append("</tr>\r\n");

                    stringBuilder.append("</table>\r\n");
                    fileOutputStream.write(stringBuilder.toString().getBytes());
                    stringBuilder.setLength(0);
                }
            }

            stringBuilder.append("</br>\r\n");
            stringBuilder.append("</br>\r\n");
            {
                // The final table lists every reading from getReadingItems with grid, geodetic and
                // Earth-centred coordinates and quality figures, one row each.
                stringBuilder.append("<table border=\"1\" bgcolor=\"#c9daf8\" cellspacing=\"0\" cellpadding=\"4\">\r\n");
                stringBuilder.append("<caption class=\"STYLE_CAPTION\">").append(AppHelper.getStringById(R.string.label_control_point_record)).append("</caption>\r\n");

                stringBuilder.append("<tr>\r\n");
                stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_number)).append("</th>\r\n");

                stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_export_field_define_name)).append("</th>\r\n");
                stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_export_field_define_code)).append("</th>\r\n");

                stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_export_field_define_north), unitTypeLocal.getSuffix())).append("</th>\r\n");
                stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_export_field_define_east), unitTypeLocal.getSuffix()))
                        .append("</th>\r\n");
                stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_export_field_define_height), unitTypeLocal.getSuffix())).append("</th>\r\n");

                stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_export_field_define_latitude)).append("</th>\r\n");
                stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_export_field_define_longitude)).append("</th>\r\n");
                stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_export_field_define_altitude), unitTypeLocal.getSuffix())).append("</th>\r\n");

                stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", "WGS84 X", unitTypeLocal.getSuffix())).append("</th>\r\n");
                stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", "WGS84 Y", unitTypeLocal.getSuffix())).append("</th>\r\n");
                stringBuilder.append("<th>").append(TextUtil.format2("%s(%s)", "WGS84 Z", unitTypeLocal.getSuffix())).append("</th>\r\n");

                // The header order here must match the cell order written in the loop below, one
                // cell per header.
                stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_base_information)).append("</th>\r\n");
                stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_observation_time)).append("</th>\r\n");
                // PDOP, HDOP, VDOP, HRMS and VRMS headers are fixed text, not localized resources.
                stringBuilder.append("<th>").append("PDOP").append("</th>\r\n");
                stringBuilder.append("<th>").append("HDOP").append("</th>\r\n");
                stringBuilder.append("<th>").append("VDOP").append("</th>\r\n");
                stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_export_field_define_track_sat)).append("</th>\r\n");
                stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_export_field_define_solution_sat)).append("</th>\r\n");
                stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.label_point_detail_solution_state)).append("</th>\r\n");
                stringBuilder.append("<th>").append("HRMS").append("</th>\r\n");
                stringBuilder.append("<th>").append("VRMS").append("</th>\r\n");
                stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.string_cut_angle)).append("</th>\r\n");
                stringBuilder.append("<th>").append(AppHelper.getStringById(R.string.label_point_detail_diff_delay)).append("</th>\r\n");
                stringBuilder.append("</tr>\r\n");
                fileOutputStream.write(stringBuilder.toString().getBytes());
                stringBuilder.setLength(0);
            }

            // print every point record
            for (int i = 0; i < listReadingTmp.size(); ++i){
                // Rows are numbered from 0, using the loop index.
                GnssSurveyRecord surveyRecord = listReadingTmp.get(i);
                tagNEhCoord neCoord = surveyRecord.getNeCoord();
                stringBuilder.append("<tr>\r\n");

                // The number cell is the zero-based loop index, so a session of 12 readings is
                // numbered 0 to 11.
                stringBuilder.append("<td>").append(i).append("</td>\r\n");

                stringBuilder.append("<td>").append(surveyRecord.getDescription()).append("</td>\r\n");
                // pointCode is the same for every row.
                stringBuilder.append("<td>").append(pointCode).append("</td>\r\n");

                // N,E
                stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(neCoord.getNorth()))).append("</td>\r\n");
                stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(neCoord.getEast()))).append("</td>\r\n");
                stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(neCoord.getHeight()))).append("</td>\r\n");

                // Each row converts its own geodetic coordinates to X, Y, Z with new arrays.
                tagBLHCoord blhCoord = surveyRecord.getBlhCoord();

                // B,L,H
                stringBuilder.append("<td>").append(angleFormatProjectAngle.formatDirected(blhCoord.getLatitude(), AngleFormat.AXIS_NORTH_SOUTH)).append("</td>\r\n");
                stringBuilder.append("<td>").append(angleFormatProjectAngle.formatDirected(blhCoord.getLongitude(), AngleFormat.AXIS_EAST_WEST)).append("</td>\r\n");
                stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(blhCoord.getHeight()))).append("</td>\r\n");

                double[] dX = new double[1];
                double[] dY = new double[1];
                double[] dZ = new double[1];
                NumberParser.blhToXyz(blhCoord.getLatitude(), blhCoord.getLongitude(), blhCoord.getHeight(), dX, dY, dZ);

                stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(dX[0]))).append("</td>\r\n");
                stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(dY[0]))).append("</td>\r\n");
                stringBuilder.append("<td>").append(TextUtil.formatDouble(unitTypeLocal.fromMeters(dZ[0]))).append("</td>\r\n");

                // The base id is left empty when a reading has no reference station.
                stringBuilder.append("<td>").append((surveyRecord.getRefStation() == null) ? "" : surveyRecord.getRefStation().getBaseId()).append("</td>\r\n");
                // This table shows each reading's local date-time. The Excel observation sheet
                // uses getDateTime instead.
                stringBuilder.append("<td>").append(surveyRecord.getLocalDateTime().toString()).append("</td>\r\n");

                stringBuilder.append("<td>").append(TextUtil.formatDouble(surveyRecord.getPdop())).append("</td>\r\n");
                stringBuilder.append("<td>").append(TextUtil.formatDouble(surveyRecord.getHdop())).append("</td>\r\n");
                stringBuilder.append("<td>").append(TextUtil.formatDouble(surveyRecord.getVdop())).append("</td>\r\n");
                stringBuilder.append("<td>").append(surveyRecord.getVisibleSatelliteCount()).append("</td>\r\n");

                stringBuilder.append("<td>").append(surveyRecord.getUsedSatelliteCount()).append("</td>\r\n");
                // The solution column holds the literal text FIXED for every row. The Excel report
                // uses getSolutionDescription.
                stringBuilder.append("<td>").append("FIXED").append("</td>\r\n");
                stringBuilder.append("<td>").append(TextUtil.formatDouble(surveyRecord.getHrms())).append("</td>\r\n");
                stringBuilder.append("<td>").append(TextUtil.formatDouble(surveyRecord.getVrms())).append("</td>\r\n");

                // The same currentRecord value, getMinSatellites, is written in every row.
                stringBuilder.append("<td>").append(TextUtil.formatInt(this.currentRecord.getMinSatellites())).append("</td>\r\n");
                // The age of differential corrections is rounded up before formatting, so 1.2 is
                // shown as 2.
                stringBuilder.append("<td>").append(TextUtil.formatDoubleAuto(Math.ceil(surveyRecord.getAgeOfDiff()), true)).append("</td>\r\n");

                stringBuilder.append("</tr>\r\n");

                // 写一次文件
                if (stringBuilder.length() > (stringBuilder.capacity() - 1024)) {
                    // The builder grows as rows are added, so its capacity can exceed the initial
                    // 4096. It is written out once its length comes within 1024 characters of the
                    // current capacity; for example, a length of 3100 with capacity 4096 triggers
                    // a write.
                    fileOutputStream.write(stringBuilder.toString().getBytes());
                    // 初始化
                    stringBuilder.setLength(0);
                }
            }

            // Closes the last table and the document; the rest is written in the final flush.
            stringBuilder.append("</table>");

            stringBuilder.append("<p>&nbsp; </p>\r\n");
            stringBuilder.append("</body>\r\n");
            stringBuilder.append("</html>\r\n");

            // Last write; the builder is emptied afterwards as with every flush.
            fileOutputStream.write(stringBuilder.toString().getBytes());
            stringBuilder.setLength(0);
            // The stream is closed after the last write. Any exception before this point
            // leaves the close to the finally block below.
            fileOutputStream.close();

            // Logs the path of the written file.
            AppHelper.logDebug(strHtmlFileName);
        } catch (IOException e) {
            // IOException returns false after printing the trace. Any other exception leaves the
            // method after the finally block has closed the stream.
            e.printStackTrace();
            return false;
        } finally {
            // Closing again here also covers a stream that is already closed; a failure to close
            // is only printed.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        // Reached only when no IOException occurred.
        return true;
    }

    /**
     * Tells the caller that this recorder works in control-point mode.
     */
    @Override
    public PointRecordMode getSurveyConfig() {
        return PointRecordMode.POINT_RECORD_MODE_CONTROL;
    }

	// Control point record; this part writes the control point report as an Excel sheet.
	public boolean exportControlPointReport(String strFileName)
	{
		// Same preconditions as the HTML export: with fewer than four readings or no
		// currentRecord, the method returns false before any file is created.
		if (readings.size() < 4 || this.currentRecord == null) {
			return false;
		}
		// The same project formats as the HTML report: the latitude/longitude format, the angle
		// format for rotations, and the length unit.
		AngleFormat latLonFormat = ProjectManager.getInstance().getLatLonFormat();
		AngleFormat rotateAngleFormat = ProjectManager.getInstance().getAngleFormat();
		UnitType lengthUnit = ProjectManager.getInstance().getLengthUnit();
		// Four cell formats are shared by every cell. p_sheet_big is 12-point text on grey for the
		// title and the conclusion, p_sheet_small is bold on grey for section titles,
		// p_sheet_small_center is bold for column headers, and p_sheet_middle_center is plain for
		// data.
		WritableCellFormat p_sheet_small = null;
		WritableCellFormat p_sheet_big = null;
		WritableCellFormat p_sheet_small_center = null;
		WritableCellFormat p_sheet_middle_center = null;
		try {
			p_sheet_small = new WritableCellFormat(new WritableFont(WritableFont.ARIAL, 10, WritableFont.BOLD));
			p_sheet_small.setAlignment(Alignment.CENTRE);
			p_sheet_small.setBackground(Colour.GRAY_25);
			p_sheet_small_center = new WritableCellFormat(new WritableFont(WritableFont.ARIAL, 10, WritableFont.BOLD));
			p_sheet_small_center.setAlignment(Alignment.CENTRE);
			p_sheet_middle_center = new WritableCellFormat(new WritableFont(WritableFont.ARIAL, 10));
			p_sheet_middle_center.setAlignment(Alignment.CENTRE);
			WritableFont bigFont = new WritableFont(WritableFont.ARIAL, 12);
			bigFont.setColour(Colour.BLACK);
			p_sheet_big = new WritableCellFormat(bigFont);
			p_sheet_big.setAlignment(Alignment.CENTRE);
			p_sheet_big.setBackground(Colour.GRAY_25);
		} catch (WriteException e) {
			// A WriteException while the formats are built is only printed, and the export goes on
			// with whatever formats were created.
			e.printStackTrace();
		}

		// Declared outside the try so that the finally block can close the workbook on every path.
		WritableWorkbook p_Report = null;
		try {
			new WorkbookSettings().setEncoding(SystemConfig.getInstance().getEffectiveTextEncoding());

			// Workbook.createWorkbook writes a new workbook to the file whether or not it existed.
			// The only difference between the branches is that a missing file is created first.
			File objFile = new File(strFileName);
			if (!objFile.exists()) {
				objFile.createNewFile();
				p_Report = Workbook.createWorkbook(objFile);
			} else {
				p_Report = Workbook.createWorkbook(objFile);
			}

			// Everything is written to a single sheet at index 0. nRow is the next free row, and
			// nColumn is used where a row is filled left to right.
			WritableSheet p_table = p_Report.createSheet("ControlPointReport", 0);
			int nRow = 0;
			int nColumn = 0;

			String strName = AppHelper.getStringById(R.string.string_gps_control_point_report) + "(" + getPointName() + ")";
			// The title is the localized report title with the point name in parentheses, in row
			// 0.
			p_table.addCell(new Label(nColumn++, nRow, strName, p_sheet_big));
			// Java evaluates arguments left to right, so this merges columns 0 to 7 of row 0 and
			// then advances nRow to 1. The next increment leaves row 1 blank.
			p_table.mergeCells(0, nRow++, 7, 0);
			nRow++;

			nColumn = 0;
			// The section title goes in row 2.
			p_table.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.label_info), p_sheet_small));
			// This merges columns 0 to 1 of row 2 and then advances to row 3.
			p_table.mergeCells(0, nRow++, 1, 2);

			nColumn = 0;
			// Each information row follows the same pattern: nColumn starts at 0, the label goes
			// in column 0, the value in column 1, and the value cell's nRow++ moves to the next
			// row.
			p_table.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.label_project_name), p_sheet_middle_center));
			// The project name is wrapped in parentheses, as in the HTML report.
			p_table.addCell(new Label(nColumn++, nRow++, TextUtil.format2("(%s)", ProjectManager.getInstance().getOpenProjectName()), p_sheet_middle_center));
			nColumn = 0;
			p_table.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.label_operator), p_sheet_middle_center));
			p_table.addCell(new Label(nColumn++, nRow++, ProjectManager.getInstance().getOperator(), p_sheet_middle_center));
			nColumn = 0;
			p_table.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.string_instrument_serial_no), p_sheet_middle_center));
			p_table.addCell(new Label(nColumn++, nRow++, this.currentRecord.getSiteName(), p_sheet_middle_center));
			nColumn = 0;
			p_table.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.label_report_time), p_sheet_middle_center));
			p_table.addCell(new Label(nColumn++, nRow++, TextUtil.formatDate("yyyy-MM-dd HH:mm:ss", Calendar.getInstance().getTime()), p_sheet_middle_center));


			tagDateTime cBeginTime = this.currentRecord.getRecordDateTime();
			tagDateTime cEndTime = this.currentRecord.getDateTime();
			// The start is moved back by one second so both end seconds count. For example,
			// 08:00:00 to 08:00:59 gives 28859 − 28799 = 60.
			int nTime1 = cBeginTime.getHour() * 3600 + cBeginTime.getMinute() * 60 + cBeginTime.getSecond() - 1;
			int nTime2 = cEndTime.getHour() * 3600 + cEndTime.getMinute() * 60 + cEndTime.getSecond();
			// observation passed midnight: add one day in seconds
			if(nTime1>nTime2) {
				// Worked case: a start of 23:59:58 gives 86397, and an end of 00:00:02 gives 2,
				// which becomes 86402, so the duration cell shows 5.
				nTime2 += 24 * 3600;
			}

			nColumn = 0;
			p_table.addCell(new Label(nColumn++, nRow, TextUtil.format2("%s(S)", AppHelper.getStringById(R.string.string_observation_time)), p_sheet_middle_center));
			// String.valueOf writes the duration as plain text, so the cell holds a label, not a
			// number.
			p_table.addCell(new Label(nColumn++, nRow++, String.valueOf(nTime2 - nTime1), p_sheet_middle_center));
			nColumn = 0;
			p_table.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.string_start_time), p_sheet_middle_center));
			p_table.addCell(new Label(nColumn++, nRow++, cBeginTime.toString(), p_sheet_middle_center));
			nColumn = 0;
			p_table.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.string_adjust_station_refresh_end_time), p_sheet_middle_center));
			p_table.addCell(new Label(nColumn++, nRow++, cEndTime.toString(), p_sheet_middle_center));


			// The antenna record's pointName is shown as the antenna type.
			CoordRecord antennaInfo = this.currentRecord.getCoordSystem();
			nColumn = 0;
			p_table.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.label_antenna_type), p_sheet_middle_center));
			p_table.addCell(new Label(nColumn++, nRow++, antennaInfo.pointName, p_sheet_middle_center));
			nColumn = 0;
			p_table.addCell(new Label(nColumn++, nRow, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.label_point_detail_measuring_height), lengthUnit.getSuffix()), p_sheet_middle_center));
			p_table.addCell(new Label(nColumn++, nRow++, TextUtil.formatDouble(this.currentRecord.getGeoidHeight()), p_sheet_middle_center));
			// AntennaHeight is built from the same three inputs as in the HTML report, so both
			// reports derive the same antenna height.
			AntennaHeight d = new AntennaHeight();
			d.setAntenna(antennaInfo);
			d.setHeightValue(this.currentRecord.getGeoidHeight());
			d.setHeightType(this.currentRecord.getProjectionType());
			nColumn = 0;
			p_table.addCell(new Label(nColumn++, nRow, TextUtil.format2("%s(%s)",AppHelper.getStringById(R.string.string_antenna_height), lengthUnit.getSuffix()), p_sheet_middle_center));
			// The calculated antenna height is written as formatDouble gives it.
			p_table.addCell(new Label(nColumn++, nRow++, TextUtil.formatDouble(d.getCalculatedHeight()), p_sheet_middle_center));
			nColumn = 0;
			p_table.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.label_point_detail_measuring_type), p_sheet_middle_center));
			// The measuring type label comes directly from the record's stored type.
			p_table.addCell(new Label(nColumn++, nRow++, this.currentRecord.getProjectionType().getLabel(), p_sheet_middle_center));

			// one empty row before the coordinate system block
			nRow++;

			// The whole parameter block is skipped when the record has no local parameters, as in
			// the HTML report.
			tagCoordinateSystemParameter coordinateSystemParam = this.currentRecord.getLocalCoordSystemParameter();
			if (coordinateSystemParam != null) {
				p_table.addCell(new Label(0, nRow, AppHelper.getStringById(R.string.title_coordinate_system_parameter), p_sheet_small));
				// Left-to-right evaluation passes the current row to both row arguments: nRow++
				// supplies it, and nRow − 1 then reads the same value. The title therefore covers
				// columns 0 to 2 of a single row.
				p_table.mergeCells(0, nRow++, 2, nRow - 1);

				p_table.addCell(new Label(0, nRow, AppHelper.getStringById(R.string.string_coordinate_system_name), p_sheet_middle_center));
				p_table.addCell(new Label(1, nRow++, coordinateSystemParam.getName(), p_sheet_middle_center));
				// The coordinate system name spans columns 1 and 2 of its row.
				p_table.mergeCells(1, nRow - 1, 2, nRow - 1);

				tagEllipsoidParameter ellipsoidParameter = coordinateSystemParam.getEllipsoidParameter();
				p_table.addCell(new Label(0, nRow, AppHelper.getStringById(R.string.title_ellipsoid_param), p_sheet_middle_center));
				p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_ellipsoid_name), p_sheet_middle_center));
				p_table.addCell(new Label(2, nRow++, ellipsoidParameter.getName(), p_sheet_middle_center));
				// The ellipsoid title in column 0 spans its own row and the next two rows, which
				// hold the axis and inverse flattening.
				p_table.mergeCells(0, nRow-1, 0, nRow+1);
				p_table.addCell(new Label(1, nRow, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_ellipsoid_axis),
						lengthUnit.getSuffix()), p_sheet_middle_center));
				// The semi-major axis has 5 decimals here, against 6 in the HTML report.
				p_table.addCell(new Label(2, nRow++, TextUtil.formatFixed(lengthUnit.fromMeters(ellipsoidParameter.getSemiMajorAxis()),5, true), p_sheet_middle_center));
				p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_ellipsoid_1_f), p_sheet_middle_center));
				p_table.addCell(new Label(2, nRow++, TextUtil.formatFixed(ellipsoidParameter.getInverseFlattening(),12, true), p_sheet_middle_center));

				tagProjectParameter projectParameter = coordinateSystemParam.getProjectParameter();
				p_table.addCell(new Label(0, nRow, AppHelper.getStringById(R.string.title_project_param), p_sheet_middle_center));
				p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_projection_type), p_sheet_middle_center));
				// The projection type row is written for every type before the type-specific rows.
				p_table.addCell(new Label(2, nRow++, CoordSystemLabels.getProjectTypeName(projectParameter.getProjectType()), p_sheet_middle_center));

				// Each angle is formatted once to 6 decimals for the type-specific rows.
				String strCentralMeridian = latLonFormat.formatSigned(projectParameter.getCentralMeridian(), AngleFormat.AXIS_EAST_WEST, 6, true);
				// The grid angle and azimuth strings below use the rotation angle format with
				// MODE_DEFAULT.
				String strReferenceLatitude = latLonFormat.formatSigned(projectParameter.getOriginLatitude(), AngleFormat.AXIS_NORTH_SOUTH, 6, true);
				String strParallel1 = latLonFormat.formatSigned(projectParameter.getStandardParallel1(), AngleFormat.AXIS_NORTH_SOUTH, 6, true);
				String strParallel2 = latLonFormat.formatSigned(projectParameter.getStandardParallel2(), AngleFormat.AXIS_NORTH_SOUTH, 6, true);
				String strGridAngle = rotateAngleFormat.formatSigned(projectParameter.getGridAngle(), AngleFormat.MODE_DEFAULT, 6, true);
				String strAzimuth = rotateAngleFormat.formatSigned(projectParameter.getAzimuth(), AngleFormat.MODE_DEFAULT, 6, true);

				// rows of the projection title cell to merge
				int nProjectRows;
				// nProjectRows counts the rows below the type row that the second switch writes.
				// Types absent from this switch, including Lambert 2SP, transverse Mercator and
				// the Gauss types, take 6, which matches the six rows each of their cases writes.
				switch (projectParameter.getProjectType())
				{
					case PRJ_SOMERC:
					case PRJ_STERE:
					case PRJ_STEREA:
					case PRJ_LAMBERT_CONFORMAL_CONIC_1SP:
					case PRJ_CASSINI:
						nProjectRows = 5;
						break;
					case PRJ_OMERC:
					case PRJ_KROVAK:
						nProjectRows = 7;
						break;
					case PRJ_UTM:
						nProjectRows = 2;
						break;
					case ProjectType_Romania_70:
					case ProjectType_Romania_30:
						nProjectRows = 0;
						break;
					default:
						nProjectRows = 6;
						break;
				}

				// The Romania types write no extra rows, so no merge is made and the title stays a
				// single cell.
				if (nProjectRows > 0) {
					// For UTM with the type row at r, nRow is r+1 here and the merge covers rows r
					// to r+2.
					p_table.mergeCells(0, nRow - 1, 0, nRow - 1 + nProjectRows);
				}

				// Appends the rows specific to each projection type.
				// The Romania types add nothing.
				switch (projectParameter.getProjectType())
				{
					// Lambert 2SP rows below the type: false northing, false easting, reference
					// longitude, reference latitude and both parallels, which is six rows and
					// matches the default count.
					case PRJ_LAMBERT_CONFORMAL_CONIC_2SP:
						p_table.addCell(new Label(1, nRow, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_northing), lengthUnit.getSuffix()), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, TextUtil.formatDouble(lengthUnit.fromMeters(projectParameter.getFalseNorthing())), p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_easting), lengthUnit.getSuffix()), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, TextUtil.formatDouble(lengthUnit.fromMeters(projectParameter.getFalseEasting())), p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_projection_reference_longitude), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, strCentralMeridian, p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_projection_reference_latitude), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, strReferenceLatitude, p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_projection_parallel1), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, strParallel1, p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_projection_parallel2), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, strParallel2, p_sheet_middle_center));
						break;
					// Five rows below the type, matching nProjectRows 5: false northing, false
					// easting, scale, reference longitude and reference latitude.
					case PRJ_SOMERC:
						p_table.addCell(new Label(1, nRow, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_northing), lengthUnit.getSuffix()), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, TextUtil.formatDouble(lengthUnit.fromMeters(projectParameter.getFalseNorthing())), p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_easting), lengthUnit.getSuffix()), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, TextUtil.formatDouble(lengthUnit.fromMeters(projectParameter.getFalseEasting())), p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_projection_scale), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, TextUtil.formatDouble(projectParameter.getScale(), 10), p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_projection_reference_longitude), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, strCentralMeridian, p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_projection_reference_latitude), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, strReferenceLatitude, p_sheet_middle_center));
						break;
					// Seven rows below the type, matching nProjectRows 7: the five PRJ_SOMERC rows
					// followed by grid angle and azimuth.
					case PRJ_OMERC:
						p_table.addCell(new Label(1, nRow, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_northing), lengthUnit.getSuffix()), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, TextUtil.formatDouble(lengthUnit.fromMeters(projectParameter.getFalseNorthing())), p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_easting), lengthUnit.getSuffix()), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, TextUtil.formatDouble(lengthUnit.fromMeters(projectParameter.getFalseEasting())), p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_projection_scale), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, TextUtil.formatDouble(projectParameter.getScale(), 10), p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_projection_reference_longitude), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, strCentralMeridian, p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_projection_reference_latitude), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, strReferenceLatitude, p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_projection_grid_angle), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, strGridAngle, p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_projection_azimuth), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, strAzimuth, p_sheet_middle_center));
						break;
					// Only the two transverse Mercator types are listed here. The Gauss types fall
					// through to the default case, whose projection height label carries the unit
					// and whose value is converted from metres.
					case PRJ_TRANSVERSE_MERCATOR:
					case PRJ_TRANSVERSE_MERCATOR_SOUTH:
						p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_projection_central_meridian), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, strCentralMeridian, p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_northing), lengthUnit.getSuffix()), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, TextUtil.formatDouble(lengthUnit.fromMeters(projectParameter.getFalseNorthing())), p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_easting), lengthUnit.getSuffix()), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, TextUtil.formatDouble(lengthUnit.fromMeters(projectParameter.getFalseEasting())), p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_projection_scale), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, TextUtil.formatDouble(projectParameter.getScale(), 10), p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_projection_projection_height), p_sheet_middle_center));
						// The projection height is shown as stored with 4 decimals and no unit, as
						// in the HTML transverse Mercator group.
						p_table.addCell(new Label(2, nRow++, TextUtil.formatDouble(projectParameter.getProjectionHeight(), 4), p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_projection_reference_latitude), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, strReferenceLatitude, p_sheet_middle_center));
						break;
					// Five rows below the type, matching nProjectRows 5: central meridian, false
					// northing, false easting, scale and reference latitude.
					case PRJ_STERE:
					case PRJ_STEREA:
					case PRJ_LAMBERT_CONFORMAL_CONIC_1SP:
						p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_projection_central_meridian), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, strCentralMeridian, p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_northing), lengthUnit.getSuffix()), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, TextUtil.formatDouble(lengthUnit.fromMeters(projectParameter.getFalseNorthing())), p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_easting), lengthUnit.getSuffix()), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, TextUtil.formatDouble(lengthUnit.fromMeters(projectParameter.getFalseEasting())), p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_projection_scale), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, TextUtil.formatDouble(projectParameter.getScale(), 10), p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_projection_reference_latitude), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, strReferenceLatitude, p_sheet_middle_center));
						break;
					// Two rows below the type, matching nProjectRows 2.
					case PRJ_UTM:
						p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_projection_central_meridian), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, strCentralMeridian, p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_northing), lengthUnit.getSuffix()), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, TextUtil.formatDouble(lengthUnit.fromMeters(projectParameter.getFalseNorthing())), p_sheet_middle_center));
						break;
					// Five rows below the type: central meridian, false northing, false easting,
					// projection height with unit, and reference latitude.
					case PRJ_CASSINI:
						p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_projection_central_meridian), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, strCentralMeridian, p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_northing), lengthUnit.getSuffix()), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, TextUtil.formatDouble(lengthUnit.fromMeters(projectParameter.getFalseNorthing())), p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_easting), lengthUnit.getSuffix()), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, TextUtil.formatDouble(lengthUnit.fromMeters(projectParameter.getFalseEasting())), p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_projection_height), lengthUnit.getSuffix()), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, TextUtil.formatDouble(lengthUnit.fromMeters(projectParameter.getProjectionHeight()), 6), p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_projection_reference_latitude), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, strReferenceLatitude, p_sheet_middle_center));
						break;
					// Seven rows below the type, matching nProjectRows 7; strParallel1 fills the
					// single parallel row.
					case PRJ_KROVAK:
						p_table.addCell(new Label(1, nRow, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_northing), lengthUnit.getSuffix()), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, TextUtil.formatDouble(lengthUnit.fromMeters(projectParameter.getFalseNorthing())), p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_easting), lengthUnit.getSuffix()), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, TextUtil.formatDouble(lengthUnit.fromMeters(projectParameter.getFalseEasting())), p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_projection_scale), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, TextUtil.formatDouble(projectParameter.getScale(), 10), p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_projection_reference_longitude), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, strCentralMeridian, p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_projection_reference_latitude), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, strReferenceLatitude, p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_projection_parallel), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, strParallel1, p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_projection_azimuth), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, strAzimuth, p_sheet_middle_center));
						break;
					// Nothing is written for the Romania types, matching nProjectRows 0.
					case ProjectType_Romania_70:
					case ProjectType_Romania_30:
						break;
					// Six rows below the type, matching the default count of 6.
					default:
						p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_projection_central_meridian), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, strCentralMeridian, p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_northing), lengthUnit.getSuffix()), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, TextUtil.formatDouble(lengthUnit.fromMeters(projectParameter.getFalseNorthing())), p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_false_easting), lengthUnit.getSuffix()), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, TextUtil.formatDouble(lengthUnit.fromMeters(projectParameter.getFalseEasting())), p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_projection_scale), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, TextUtil.formatDouble(projectParameter.getScale(), 10), p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_projection_projection_height), lengthUnit.getSuffix()), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, TextUtil.formatDouble(lengthUnit.fromMeters(projectParameter.getProjectionHeight()), 6), p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_projection_reference_latitude), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, strReferenceLatitude, p_sheet_middle_center));
						break;
				}

				// TYPE_ITRF_NULL skips the group, as in the HTML report.
				tagItrfParameter itrfParameter = coordinateSystemParam.getItrfParameter();
				if (itrfParameter.getType() != ItrfType.TYPE_ITRF_NULL)
				{
					String strItrfTypeName = CoordSystemLabels.getItrfTypeName(itrfParameter.getType());
					// When true, three velocity rows follow the epoch row.
					boolean bCoordOffset = itrfParameter.isInputVelocity();
					p_table.addCell(new Label(0, nRow, AppHelper.getStringById(R.string.title_itrf_param), p_sheet_middle_center));
					p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.label_itrf_type), p_sheet_middle_center));
					p_table.addCell(new Label(2, nRow++, strItrfTypeName, p_sheet_middle_center));

					// The type row is nRow − 1. With velocities, the merge reaches nRow + 3, which
					// makes 5 rows; without them it reaches nRow, which makes 2 rows.
					p_table.mergeCells(0, nRow - 1, 0, bCoordOffset ? nRow + 3 : nRow);

					p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.label_src_ellipsoid_itrf_eph), p_sheet_middle_center));
					p_table.addCell(new Label(2, nRow++, TextUtil.formatDouble(itrfParameter.getEpoch()), p_sheet_middle_center));

					// Velocities are written as stored, with labels in millimetres.
					if (bCoordOffset)
					{
						p_table.addCell(new Label(1, nRow, "Vx(mm)", p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, TextUtil.formatDouble(itrfParameter.getVelocityX()), p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, "Vy(mm)", p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, TextUtil.formatDouble(itrfParameter.getVelocityY()), p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, "Vz(mm)", p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, TextUtil.formatDouble(itrfParameter.getVelocityZ()), p_sheet_middle_center));
					}
				}


				// TYPE_DATUM_NULL skips the datum group.
				tagDatumTransformParameter datumTransformParameter = coordinateSystemParam.getDatumParameter();
				if (datumTransformParameter.getType() != DatumType.TYPE_DATUM_NULL)
				{
					String strBurshModeName = CoordSystemLabels.getDatumTypeName(datumTransformParameter.getType());

					p_table.addCell(new Label(0, nRow, AppHelper.getStringById(R.string.title_coord_system_datum_convert), p_sheet_middle_center));
					p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_seven_parameter_mode), p_sheet_middle_center));
					p_table.addCell(new Label(2, nRow++, strBurshModeName, p_sheet_middle_center));

					// nRow2 is the total number of rows in the group, type row included: 8 by
					// default, 4 for Molodensky and 11 for the origin-based types.
					int nRow2 = 8;
					if (datumTransformParameter.getType() == DatumType.TYPE_DATUM_MOLODENSKY) {
						nRow2 = 4;
					}
					else if (datumTransformParameter.getType() == DatumType.TYPE_DATUM_BURSA_ORIGIN
							|| datumTransformParameter.getType() == DatumType.TYPE_DATUM_HELMERT_ORIGIN) {
						nRow2 = 11;
					}

					// With the type row at r, nRow is r+1 and the merge ends at r − 1 + nRow2. For
					// the default of 8 that is r+7, eight rows in all.
					p_table.mergeCells(0, nRow - 1, 0, nRow - 2 + nRow2);

					// Dx、Dy、Dz
					p_table.addCell(new Label(1, nRow, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_seven_parameter_dx), lengthUnit.getSuffix()), p_sheet_middle_center));
					p_table.addCell(new Label(2, nRow++, TextUtil.formatFixed(lengthUnit.fromMeters(datumTransformParameter.getDx()),6, true), p_sheet_middle_center));

					p_table.addCell(new Label(1, nRow, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_seven_parameter_dy), lengthUnit.getSuffix()), p_sheet_middle_center));
					p_table.addCell(new Label(2, nRow++, TextUtil.formatFixed(lengthUnit.fromMeters(datumTransformParameter.getDy()),6, true), p_sheet_middle_center));

					p_table.addCell(new Label(1, nRow, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_seven_parameter_dz), lengthUnit.getSuffix()), p_sheet_middle_center));
					p_table.addCell(new Label(2, nRow++, TextUtil.formatFixed(lengthUnit.fromMeters(datumTransformParameter.getDz()),6, true), p_sheet_middle_center));

					// Rx、Ry、Rz、K
					if (!(datumTransformParameter.getType() == DatumType.TYPE_DATUM_MOLODENSKY
							|| datumTransformParameter.getType() == DatumType.TYPE_DATUM_NULL))
					{
						// Rotations are scaled by 3600 as in the HTML report, but no value is
						// highlighted here.
						p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_seven_parameter_rx), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, TextUtil.formatFixed(datumTransformParameter.getRx()*3600.0,6, true), p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_seven_parameter_ry), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, TextUtil.formatFixed(datumTransformParameter.getRy()*3600.0,6, true), p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_seven_parameter_rz), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, TextUtil.formatFixed(datumTransformParameter.getRz()*3600.0,6, true), p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_seven_parameter_k), p_sheet_middle_center));
						// The scale ×1e6 has 6 decimals here, against 10 in the HTML report.
						p_table.addCell(new Label(2, nRow++, TextUtil.formatFixed(datumTransformParameter.getScale()*1000000.0,6, true), p_sheet_middle_center));
					}


					// The origin rows are written for the same two types that get nRow2 11.
					if (datumTransformParameter.getType() == DatumType.TYPE_DATUM_BURSA_ORIGIN
							|| datumTransformParameter.getType() == DatumType.TYPE_DATUM_HELMERT_ORIGIN)
					{
						p_table.addCell(new Label(1, nRow, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_seven_parameter_x0), lengthUnit.getSuffix()), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, TextUtil.formatFixed(lengthUnit.fromMeters(datumTransformParameter.getX0()),6, true), p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_seven_parameter_y0), lengthUnit.getSuffix()), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, TextUtil.formatFixed(lengthUnit.fromMeters(datumTransformParameter.getY0()),6, true), p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_seven_parameter_z0), lengthUnit.getSuffix()), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, TextUtil.formatFixed(lengthUnit.fromMeters(datumTransformParameter.getZ0()),6, true), p_sheet_middle_center));
					}
				}

				// This object is also read later for the grid file name, even when the type is
				// TYPE_HORIZONTAL_NULL.
				tagHorizontalTransformParameter horizontalTransformParameter = coordinateSystemParam.getHorizontalParameter();
				if (horizontalTransformParameter.getType() != HorizontalTransformType.TYPE_HORIZONTAL_NULL)
				{
					p_table.addCell(new Label(0, nRow, AppHelper.getStringById(R.string.title_horizontal_param), p_sheet_middle_center));
					p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_correction_type), p_sheet_middle_center));
					p_table.addCell(new Label(2, nRow++, CoordSystemLabels.getHorizontalTypeName(horizontalTransformParameter.getType()), p_sheet_middle_center));

					// TGO merges 7 rows (type, two offsets, rotation, scale and two origins);
					// every other type merges 5.
					if(horizontalTransformParameter.getType() == HorizontalTransformType.TYPE_HORIZONTAL_TGO)
					{
						p_table.mergeCells(0, nRow - 1, 0, nRow - 1 + 6);
					}
					else
					{
						p_table.mergeCells(0, nRow - 1, 0, nRow - 1 + 4);
					}

					p_table.addCell(new Label(1, nRow, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_horizontal_parameter_north), lengthUnit.getSuffix()), p_sheet_middle_center));
					p_table.addCell(new Label(2, nRow++, TextUtil.formatDouble(lengthUnit.fromMeters(horizontalTransformParameter.getNorthOffset()),6), p_sheet_middle_center));

					p_table.addCell(new Label(1, nRow, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_horizontal_parameter_east), lengthUnit.getSuffix()), p_sheet_middle_center));
					p_table.addCell(new Label(2, nRow++, TextUtil.formatDouble(lengthUnit.fromMeters(horizontalTransformParameter.getEastOffset()),6), p_sheet_middle_center));

					// The rotation uses the rotation angle format with its own mode, as in the
					// HTML report.
					String strHeightJointAngle = rotateAngleFormat.formatWithMode(horizontalTransformParameter.getRotation());
					p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_horizontal_parameter_ca), p_sheet_middle_center));
					p_table.addCell(new Label(2, nRow++, strHeightJointAngle, p_sheet_middle_center));

					p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_horizontal_parameter_k), p_sheet_middle_center));
					// The scale is shown as stored with 18 decimals.
					p_table.addCell(new Label(2, nRow++, TextUtil.formatFixed(horizontalTransformParameter.getScale(),18, true), p_sheet_middle_center));

					if (horizontalTransformParameter.getType() == HorizontalTransformType.TYPE_HORIZONTAL_TGO)
					{
						p_table.addCell(new Label(1, nRow, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_horizontal_parameter_org_north), lengthUnit.getSuffix()), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, TextUtil.formatDouble(lengthUnit.fromMeters(horizontalTransformParameter.getOriginNorth()),6), p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_horizontal_parameter_org_east), lengthUnit.getSuffix()), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, TextUtil.formatDouble(lengthUnit.fromMeters(horizontalTransformParameter.getOriginEast()),6), p_sheet_middle_center));
					}
				}


				// TYPE_VERTUCAL_NULL skips the height fitting group.
				tagVerticalTransformParameter verticalTransformParameter = coordinateSystemParam.getVerticalParameter();
				if (verticalTransformParameter.getMode() != VerticalTransformType.TYPE_VERTUCAL_NULL)
				{
					p_table.addCell(new Label(0, nRow, AppHelper.getStringById(R.string.title_vertical_param), p_sheet_middle_center));
					p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_correction_type), p_sheet_middle_center));
					p_table.addCell(new Label(2, nRow++, CoordSystemLabels.getVerticalTypeName(verticalTransformParameter.getMode()), p_sheet_middle_center));

					// The merge sizes match the HTML rowspans: FIX_HEIGHT 2 rows, SURFACE 9, and
					// PLANE, STRIP or TGO 6. Any other mode gets no merge.
					if (verticalTransformParameter.getMode() == VerticalTransformType.TYPE_VERTUCAL_FIX_HEIGHT)
					{
						p_table.mergeCells(0, nRow - 1, 0, nRow - 1 + 1);
					}
					else if (verticalTransformParameter.getMode() == VerticalTransformType.TYPE_VERTUCAL_SURFACE)
					{
						p_table.mergeCells(0, nRow - 1, 0, nRow - 1 + 8);
					}
					else if (verticalTransformParameter.getMode() == VerticalTransformType.TYPE_VERTUCAL_PLANE
							|| verticalTransformParameter.getMode() == VerticalTransformType.TYPE_VERTUCAL_STRIP
							|| verticalTransformParameter.getMode() == VerticalTransformType.TYPE_VERTUCAL_TGO)
					{
						p_table.mergeCells(0, nRow - 1, 0, nRow - 1 + 5);
					}

					// type name in the first column of the next row, beside the first parameter
					p_table.addCell(new Label(0, nRow, CoordSystemLabels.getVerticalTypeName(verticalTransformParameter.getMode()), p_sheet_middle_center));

					// getHeightFit is read for every mode but used only in the first branch below;
					// TGO reads the balancing parameters instead.
					tagHeightFitParameter heightFitParameter = verticalTransformParameter.getHeightFit();
					// These four modes use polynomial coefficients; TGO is handled in the next
					// branch.
					if (verticalTransformParameter.getMode() == VerticalTransformType.TYPE_VERTUCAL_FIX_HEIGHT
							|| verticalTransformParameter.getMode() == VerticalTransformType.TYPE_VERTUCAL_PLANE
							|| verticalTransformParameter.getMode() == VerticalTransformType.TYPE_VERTUCAL_STRIP
							|| verticalTransformParameter.getMode() == VerticalTransformType.TYPE_VERTUCAL_SURFACE)
					{
						p_table.addCell(new Label(1, nRow, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_height_fitting_parameter_a0), lengthUnit.getSuffix()), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, TextUtil.formatFixed(lengthUnit.fromMeters(heightFitParameter.getA0()),6,true), p_sheet_middle_center));

						// FIX_HEIGHT writes only A0 in this part.
						if(verticalTransformParameter.getMode() != VerticalTransformType.TYPE_VERTUCAL_FIX_HEIGHT)
						{
							p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_height_fitting_parameter_a1), p_sheet_middle_center));
							p_table.addCell(new Label(2, nRow++, TextUtil.formatFixed(heightFitParameter.getA1(),10,true), p_sheet_middle_center));

							p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_height_fitting_parameter_a2), p_sheet_middle_center));
							// A2 is written without advancing nRow. For SURFACE, the increment
							// that follows moves past it; for other modes, the increment after
							// this block does.
							p_table.addCell(new Label(2, nRow, TextUtil.formatFixed(heightFitParameter.getA2(),10,true), p_sheet_middle_center));

							if(verticalTransformParameter.getMode() == VerticalTransformType.TYPE_VERTUCAL_SURFACE)
							{
								// Advances past A2 before the SURFACE coefficients A3 to A5. A5 is
								// also written without advancing, and the increment after this
								// block moves past it.
								nRow++;
								p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_height_fitting_parameter_a3), p_sheet_middle_center));
								p_table.addCell(new Label(2, nRow++, TextUtil.formatFixed(heightFitParameter.getA3(),15,true), p_sheet_middle_center));

								p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_height_fitting_parameter_a4), p_sheet_middle_center));
								p_table.addCell(new Label(2, nRow++, TextUtil.formatFixed(heightFitParameter.getA4(),15,true), p_sheet_middle_center));

								p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_height_fitting_parameter_a5), p_sheet_middle_center));
								p_table.addCell(new Label(2, nRow, TextUtil.formatFixed(heightFitParameter.getA5(),15,true), p_sheet_middle_center));
							}
						}
						// Advances past the last coefficient written. N0 and E0 follow in the next
						// two rows.
						nRow++;

						p_table.addCell(new Label(1, nRow, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_height_fitting_parameter_n0), lengthUnit.getSuffix()), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, TextUtil.formatDouble(lengthUnit.fromMeters(heightFitParameter.getOriginNorth()),6), p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_height_fitting_parameter_e0), lengthUnit.getSuffix()), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, TextUtil.formatDouble(lengthUnit.fromMeters(heightFitParameter.getOriginEast()),6), p_sheet_middle_center));
					}
					else if (verticalTransformParameter.getMode() == VerticalTransformType.TYPE_VERTUCAL_TGO)
					{
						// TGO rows in order: dh, north slope, east slope, origin north and origin
						// east, with the slopes scaled by 1e6.
						tagVerticalBalancingParameter balancingParameter = verticalTransformParameter.getVerBalancing();

						p_table.addCell(new Label(1, nRow, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_vertical_parameter_dh), lengthUnit.getSuffix()), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, TextUtil.formatDouble(lengthUnit.fromMeters(balancingParameter.getDh()),6), p_sheet_middle_center));

						p_table.mergeCells(0, nRow - 1, 0, nRow - 1 + 4);

						p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_vertical_parameter_north_slope), p_sheet_middle_center));
						// A stored slope of 1.5e-6 is shown as 1.5 to 6 decimals.
						p_table.addCell(new Label(2, nRow++, TextUtil.formatDouble(balancingParameter.getNorthSlope()*1000000.0,6), p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_vertical_parameter_east_slope), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, TextUtil.formatDouble(balancingParameter.getEastSlope()*1000000.0,6), p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, TextUtil.format2("%s(%s)",
								AppHelper.getStringById(R.string.string_horizontal_parameter_org_north), lengthUnit.getSuffix()), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, TextUtil.formatDouble(lengthUnit.fromMeters(balancingParameter.getOriginNorth()),6), p_sheet_middle_center));

						p_table.addCell(new Label(1, nRow, TextUtil.format2("%s(%s)",
								AppHelper.getStringById(R.string.string_horizontal_parameter_org_east), lengthUnit.getSuffix()), p_sheet_middle_center));
						p_table.addCell(new Label(2, nRow++, TextUtil.formatDouble(lengthUnit.fromMeters(balancingParameter.getOriginEast()),6), p_sheet_middle_center));
					}

				}

				// A geoid row is written only when a geoid file is set.
				String strGeoidFormat = coordinateSystemParam.getVerticalParameter().getGeoidFile();
				if (strGeoidFormat.length() > 0) {
					// File.getName gives the part after the last path separator. Unlike the HTML
					// report, the name is not blanked by grid file mode.
					File objGeoidFile = new File(strGeoidFormat);

					p_table.addCell(new Label(0, nRow, AppHelper.getStringById(R.string.title_geoid_file), p_sheet_middle_center));
					CoordSystemLabels.getGeoidModeName(coordinateSystemParam.getVerticalParameter().getGeoidMode());
					p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.label_file), p_sheet_middle_center));
					// The geoid row has a title, a label and the file name, and no geoid mode row.
					p_table.addCell(new Label(2, nRow++, objGeoidFile.getName(), p_sheet_middle_center));

				}

				// Grid-based transform
				String strGridTransform = horizontalTransformParameter.getGridFile();
				// The grid file row follows the HTML rules: the name is cut after the last '/'
				// found beyond position 0, and it is blanked when the grid file mode is 1.
				if (strGridTransform.length() > 0) {
					String strGridTransformFormat = strGridTransform;
					if (strGridTransform.lastIndexOf('/') > 0) {
						strGridTransformFormat = strGridTransform.substring(strGridTransform.lastIndexOf('/') + 1);
					}

					// The row is still written when the name is blanked, so the title and label
					// appear with an empty value.
					strGridTransformFormat = (coordinateSystemParam.getProjectParameter().getGridFileMode() == 1) ? "" : strGridTransformFormat;

					p_table.addCell(new Label(0, nRow, AppHelper.getStringById(R.string.title_grid_file), p_sheet_middle_center));
					p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.label_file), p_sheet_middle_center));
					p_table.addCell(new Label(2, nRow++, strGridTransformFormat, p_sheet_middle_center));
				}

				// Coordinate correction
				tagCorrectParameter correctParameter = coordinateSystemParam.getCorrectParameter();
				// The correction group appears only when the sum of the absolute north, east and
				// height corrections exceeds 0.0001. For example, 0.00005, 0.00004 and 0 sum to
				// 0.00009, and the group is hidden.
				if ((Math.abs(correctParameter.getNorth()) + Math.abs(correctParameter.getEast())
						+ Math.abs(correctParameter.getHeight())) > 0.0001) {
					p_table.addCell(new Label(0, nRow, AppHelper.getStringById(R.string.title_correct_param), p_sheet_middle_center));
					p_table.addCell(new Label(1, nRow, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_correct_parameter_north), lengthUnit.getSuffix()), p_sheet_middle_center));
					p_table.addCell(new Label(2, nRow++, TextUtil.formatDouble(lengthUnit.fromMeters(correctParameter.getNorth())), p_sheet_middle_center));

					// The title in column 0 spans the north row and the two rows below it.
					p_table.mergeCells(0, nRow - 1, 0, nRow - 1 + 2);

					p_table.addCell(new Label(1, nRow, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_correct_parameter_east), lengthUnit.getSuffix()), p_sheet_middle_center));
					// North is shown with default precision, while east and height are shown with
					// 6 decimals.
					p_table.addCell(new Label(2, nRow++, TextUtil.formatDouble(lengthUnit.fromMeters(correctParameter.getEast()),6), p_sheet_middle_center));

					p_table.addCell(new Label(1, nRow, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_correct_parameter_height), lengthUnit.getSuffix()), p_sheet_middle_center));
					p_table.addCell(new Label(2, nRow++, TextUtil.formatDouble(lengthUnit.fromMeters(correctParameter.getHeight()),6), p_sheet_middle_center));

				}
			}

			// Base station information
			nRow++;
			// The base section is written only when the record holds reference station data.
			// Otherwise only the blank row above separates the parameters from the result.
			tagGnssRefStationItem referenceStation = this.currentRecord.getRefStation();
			if (referenceStation != null) {
				p_table.addCell(new Label(0, nRow, AppHelper.getStringById(R.string.string_base_information), p_sheet_small));
				// The section title covers columns 0 and 1 of one row, using the same
				// left-to-right evaluation as the title merges above.
				p_table.mergeCells(0, nRow++, 1, nRow - 1);

				p_table.addCell(new Label(0, nRow, AppHelper.getStringById(R.string.label_point_detail_base_id), p_sheet_middle_center));
				p_table.addCell(new Label(1, nRow++, "" + referenceStation.getBaseId(), p_sheet_middle_center));

				p_table.addCell(new Label(0, nRow, AppHelper.getStringById(R.string.label_point_detail_latitude), p_sheet_middle_center));
				p_table.addCell(new Label(1, nRow++, latLonFormat.formatDirected(referenceStation.getLatitude(), AngleFormat.AXIS_NORTH_SOUTH), p_sheet_middle_center));

				p_table.addCell(new Label(0, nRow, AppHelper.getStringById(R.string.label_point_detail_longitude), p_sheet_middle_center));
				p_table.addCell(new Label(1, nRow++, latLonFormat.formatDirected(referenceStation.getLongitude(), AngleFormat.AXIS_EAST_WEST), p_sheet_middle_center));

				p_table.addCell(new Label(0, nRow, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.label_point_detail_altitude), lengthUnit.getSuffix()), p_sheet_middle_center));
				p_table.addCell(new Label(1, nRow++, TextUtil.formatDouble(lengthUnit.fromMeters(referenceStation.getAltitude())), p_sheet_middle_center));

				// The same converter choice as in the HTML report: the record's own parameters
				// when present, otherwise the manager's current ones.
				CCoordinateConvert coordinateConvert = new CCoordinateConvert();
				if (coordinateSystemParam != null) {
					coordinateConvert.setCoordinateSystemParameter(coordinateSystemParam);
				} else {
					coordinateConvert.setCoordinateSystemParameter(CoordSystemManager2.getInstance().getCoordinateSystemParameter());
				}

				tagBLHCoord baseBLHCoord = new tagBLHCoord();
				baseBLHCoord.setLatitude(referenceStation.getLatitude());
				baseBLHCoord.setLongitude(referenceStation.getLongitude());
				baseBLHCoord.setHeight(referenceStation.getAltitude());

				tagNEhCoord NEhCoord = new tagNEhCoord();
				// blhToNeh fills NEhCoord in place. This local is declared inside the if block and
				// does not affect the result variable of the same name declared below.
				coordinateConvert.blhToNeh(baseBLHCoord, NEhCoord);

				p_table.addCell(new Label(0, nRow, TextUtil.format2("%s(%s)",
						AppHelper.getStringById(R.string.string_export_field_define_north), lengthUnit.getSuffix()), p_sheet_middle_center));
				p_table.addCell(new Label(1, nRow++, TextUtil.formatDouble(lengthUnit.fromMeters(NEhCoord.getNorth())), p_sheet_middle_center));
				p_table.addCell(new Label(0, nRow, TextUtil.format2("%s(%s)",
						AppHelper.getStringById(R.string.string_export_field_define_east), lengthUnit.getSuffix()), p_sheet_middle_center));
				p_table.addCell(new Label(1, nRow++, TextUtil.formatDouble(lengthUnit.fromMeters(NEhCoord.getEast())), p_sheet_middle_center));
				p_table.addCell(new Label(0, nRow, TextUtil.format2("%s(%s)",
						AppHelper.getStringById(R.string.string_export_field_define_height), lengthUnit.getSuffix()), p_sheet_middle_center));
				p_table.addCell(new Label(1, nRow++, TextUtil.formatDouble(lengthUnit.fromMeters(NEhCoord.getHeight())), p_sheet_middle_center));

				p_table.addCell(new Label(0, nRow, TextUtil.format2("%s(%s)",
						AppHelper.getStringById(R.string.label_point_detail_ref_distance), lengthUnit.getSuffix()), p_sheet_middle_center));
				// The reference station distance is converted to the project unit.
				p_table.addCell(new Label(1, nRow++, TextUtil.formatDouble(lengthUnit.fromMeters(this.currentRecord.getRefStationDistance())), p_sheet_middle_center));

				// Leaves a blank row before the result section.
				nRow++;
			}

			// Coordinate result
			p_table.addCell(new Label(0, nRow, AppHelper.getStringById(R.string.string_coordinate_result), p_sheet_small));
			// This merges columns 0 to 2 of the title row and then advances.
			p_table.mergeCells(0, nRow++, 2, nRow - 1);
			p_table.addCell(new Label(0, nRow, TextUtil.format2("%s(%s)",
					AppHelper.getStringById(R.string.string_export_field_define_north), lengthUnit.getSuffix()), p_sheet_small_center));
			p_table.addCell(new Label(1, nRow, TextUtil.format2("%s(%s)",
					AppHelper.getStringById(R.string.string_export_field_define_east), lengthUnit.getSuffix()), p_sheet_small_center));
			p_table.addCell(new Label(2, nRow++, TextUtil.format2("%s(%s)",
					AppHelper.getStringById(R.string.string_export_field_define_height), lengthUnit.getSuffix()), p_sheet_small_center));
			// These two hold the final result until the per-record loop near the end reuses them
			// for each reading.
			tagNEhCoord NEhCoord = this.currentRecord.getNeCoord();
			tagBLHCoord BLHCoord = this.currentRecord.getBlhCoord();
			// Grid coordinates of the result are shown with 3 decimals in the project unit.
			p_table.addCell(new Label(0, nRow, TextUtil.formatDouble(lengthUnit.fromMeters(NEhCoord.getNorth()), 3), p_sheet_middle_center));
			p_table.addCell(new Label(1, nRow, TextUtil.formatDouble(lengthUnit.fromMeters(NEhCoord.getEast()), 3), p_sheet_middle_center));
			p_table.addCell(new Label(2, nRow++, TextUtil.formatDouble(lengthUnit.fromMeters(NEhCoord.getHeight()), 3), p_sheet_middle_center));
			p_table.addCell(new Label(0, nRow, AppHelper.getStringById(R.string.string_export_field_define_latitude), p_sheet_small_center));
			p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_export_field_define_longitude), p_sheet_small_center));
			p_table.addCell(new Label(2, nRow++, TextUtil.format2("%s(%s)",
					AppHelper.getStringById(R.string.string_export_field_define_altitude), lengthUnit.getSuffix()), p_sheet_small_center));
			p_table.addCell(new Label(0, nRow, latLonFormat.formatDirected(BLHCoord.getLatitude(), AngleFormat.AXIS_NORTH_SOUTH), p_sheet_middle_center));
			p_table.addCell(new Label(1, nRow, latLonFormat.formatDirected(BLHCoord.getLongitude(), AngleFormat.AXIS_EAST_WEST), p_sheet_middle_center));
			p_table.addCell(new Label(2, nRow++, TextUtil.formatDouble(lengthUnit.fromMeters(BLHCoord.getHeight()), 3), p_sheet_middle_center));

			p_table.addCell(new Label(0, nRow, TextUtil.format2("%s(%s)", "X", lengthUnit.getSuffix()), p_sheet_small_center));
			p_table.addCell(new Label(1, nRow, TextUtil.format2("%s(%s)", "Y", lengthUnit.getSuffix()), p_sheet_small_center));
			p_table.addCell(new Label(2, nRow++, TextUtil.format2("%s(%s)", "Z", lengthUnit.getSuffix()), p_sheet_small_center));
			// These arrays receive the result's X, Y, Z and are reused in the WGS84 loop below.
			double[] dX = new double[1];
			double[] dY = new double[1];
			double[] dZ = new double[1];
			// blhToXyz writes into the first element of each array.
			NumberParser.blhToXyz(BLHCoord.getLatitude(), BLHCoord.getLongitude(), BLHCoord.getHeight(), dX, dY, dZ);
			p_table.addCell(new Label(0, nRow, TextUtil.formatDouble(lengthUnit.fromMeters(dX[0])), p_sheet_middle_center));
			p_table.addCell(new Label(1, nRow, TextUtil.formatDouble(lengthUnit.fromMeters(dY[0])), p_sheet_middle_center));
			p_table.addCell(new Label(2, nRow++, TextUtil.formatDouble(lengthUnit.fromMeters(dZ[0])), p_sheet_middle_center));
			nRow++;



			// The best measured data blocks list the readings from getRecordEpochList in three
			// consecutive tables: grid, geodetic and X, Y, Z.
			p_table.addCell(new Label(0, nRow, AppHelper.getStringById(R.string.string_gps_control_point_best_measured_data), p_sheet_small));
			// The section title covers columns 0 to 3 of one row.
			p_table.mergeCells(0, nRow++, 3, nRow - 1);
			p_table.addCell(new Label(0, nRow, AppHelper.getStringById(R.string.string_number), p_sheet_small_center));
			p_table.addCell(new Label(1, nRow, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_export_field_define_north), lengthUnit.getSuffix()), p_sheet_small_center));
			p_table.addCell(new Label(2, nRow, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_export_field_define_east), lengthUnit.getSuffix()), p_sheet_small_center));
			p_table.addCell(new Label(3, nRow++, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_export_field_define_height), lengthUnit.getSuffix()), p_sheet_small_center));

			// The raw list is read with a cast to GnssSurveyRecord in each loop.
			ArrayList listRecord = getReadingItems();
			// Empty when fewer than four readings pass the filter, in which case the three tables
			// below have headers only.
			ArrayList<GnssSurveyRecord> listControlPointRecord = getRecordEpochList();

			// One row per chosen reading, with grid coordinates to 3 decimals.
			for (int i = 0; i < listControlPointRecord.size(); i++) {
				GnssSurveyRecord point = listControlPointRecord.get(i);
				tagNEhCoord Pt = point.getNeCoord();
				p_table.addCell(new Label(0, nRow, point.getDescription(), p_sheet_middle_center));
				p_table.addCell(new Label(1, nRow, TextUtil.formatDouble(lengthUnit.fromMeters(Pt.getNorth()), 3), p_sheet_middle_center));
				p_table.addCell(new Label(2, nRow, TextUtil.formatDouble(lengthUnit.fromMeters(Pt.getEast()), 3), p_sheet_middle_center));
				p_table.addCell(new Label(3, nRow++, TextUtil.formatDouble(lengthUnit.fromMeters(Pt.getHeight()), 3), p_sheet_middle_center));
			}

			nRow++;
			// Header row for the geodetic coordinates of the same readings, after one blank row.
			p_table.addCell(new Label(0, nRow, AppHelper.getStringById(R.string.string_number), p_sheet_small_center));
			p_table.addCell(new Label(1, nRow, AppHelper.getStringById(R.string.string_export_field_define_latitude), p_sheet_small_center));
			p_table.addCell(new Label(2, nRow, AppHelper.getStringById(R.string.string_export_field_define_longitude), p_sheet_small_center));
			p_table.addCell(new Label(3, nRow++, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.string_export_field_define_altitude), lengthUnit.getSuffix()), p_sheet_small_center));

			// Latitude and longitude carry direction letters; altitude is converted to the project
			// unit.
			for (int i = 0; i < listControlPointRecord.size(); i++) {
				GnssSurveyRecord point = listControlPointRecord.get(i);
				tagBLHCoord Pt = point.getBlhCoord();
				p_table.addCell(new Label(0, nRow, point.getDescription(), p_sheet_middle_center));
				p_table.addCell(new Label(1, nRow, latLonFormat.formatDirected(Pt.getLatitude(), AngleFormat.AXIS_NORTH_SOUTH), p_sheet_middle_center));
				p_table.addCell(new Label(2, nRow, latLonFormat.formatDirected(Pt.getLongitude(), AngleFormat.AXIS_EAST_WEST), p_sheet_middle_center));
				p_table.addCell(new Label(3, nRow++, TextUtil.formatDouble(lengthUnit.fromMeters(Pt.getHeight())), p_sheet_middle_center));
			}

			nRow++;
			p_table.addCell(new Label(0, nRow, AppHelper.getStringById(R.string.string_number), p_sheet_small_center));
			p_table.addCell(new Label(1, nRow, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.label_point_detail_wgs84_X), lengthUnit.getSuffix()), p_sheet_small_center));
			p_table.addCell(new Label(2, nRow, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.label_point_detail_wgs84_Y), lengthUnit.getSuffix()), p_sheet_small_center));
			p_table.addCell(new Label(3, nRow++, TextUtil.format2("%s(%s)", AppHelper.getStringById(R.string.label_point_detail_wgs84_Z), lengthUnit.getSuffix()), p_sheet_small_center));

			// Reuses the arrays from the result row; each iteration converts its own reading
			// before writing it.
			for (int i = 0; i < listControlPointRecord.size(); i++) {
				GnssSurveyRecord point = listControlPointRecord.get(i);
				tagBLHCoord Pt = point.getBlhCoord();
				NumberParser.blhToXyz(Pt.getLatitude(), Pt.getLongitude(), Pt.getHeight(), dX, dY, dZ);
				p_table.addCell(new Label(0, nRow, point.getDescription(), p_sheet_middle_center));
				p_table.addCell(new Label(1, nRow, TextUtil.formatDouble(lengthUnit.fromMeters(dX[0])), p_sheet_middle_center));
				p_table.addCell(new Label(2, nRow, TextUtil.formatDouble(lengthUnit.fromMeters(dY[0])), p_sheet_middle_center));
				p_table.addCell(new Label(3, nRow++, TextUtil.formatDouble(lengthUnit.fromMeters(dZ[0])), p_sheet_middle_center));
			}

			nRow++;
			// The error section compares every reading with the final result and shows the
			// differences in millimetres.
			p_table.addCell(new Label(0, nRow, AppHelper.getStringById(R.string.label_rms_error), p_sheet_small));
			p_table.mergeCells(0, nRow++, 3, nRow - 1);
			p_table.addCell(new Label(0, nRow, AppHelper.getStringById(R.string.string_number), p_sheet_small_center));
			p_table.addCell(new Label(1, nRow, "\u0394N(mm)", p_sheet_small_center));
			p_table.addCell(new Label(2, nRow, "\u0394E(mm)", p_sheet_small_center));
			p_table.addCell(new Label(3, nRow++, "\u0394h(mm)", p_sheet_small_center));

			// The extremes start at ±1e10 so that the first reading replaces them. The offset
			// maxima start at 0, and the loop compares values in metres.
			double dRecordMaxNorth = -10000000000.0;
			double dRecordMinNorth = 10000000000.0;
			double dRecordMaxEast = -10000000000.0;
			double dRecordMinEast = 10000000000.0;
			double dRecordMaxHeight = -10000000000.0;
			double dRecordMinHeigh = 10000000000.0;
			// dRecordMaxOff is the largest plane distance; dRecordMaxOffHeight keeps the signed
			// height difference with the largest magnitude.
			double dRecordMaxOff = 0.0;
			double dRecordMaxOffHeight = 0.0;
			int nQualificationCount = 0;
			double dMeanSquare = 0.0;
			// Runs over all readings from getReadingItems, not just the four chosen ones, like the
			// HTML statistics.
			for (int i = 0; i < listRecord.size(); i++) {
				GnssSurveyRecord point = (GnssSurveyRecord) listRecord.get(i);
				tagNEhCoord Pt = point.getNeCoord();
				dRecordMaxNorth = Math.max(dRecordMaxNorth, Pt.getNorth());
				dRecordMinNorth = Math.min(dRecordMinNorth, Pt.getNorth());
				dRecordMaxEast = Math.max(dRecordMaxEast, Pt.getEast());
				dRecordMinEast = Math.min(dRecordMinEast, Pt.getEast());
				dRecordMaxHeight = Math.max(dRecordMaxHeight, Pt.getHeight());
				dRecordMinHeigh = Math.min(dRecordMinHeigh, Pt.getHeight());

				// NEhCoord still holds the final result here. This loop must stay before the
				// per-record loop that reassigns it.
				double dDeltaN = Pt.getNorth() - NEhCoord.getNorth();
				double dDeltaE = Pt.getEast() - NEhCoord.getEast();
				double dDeltaH = Pt.getHeight() - NEhCoord.getHeight();

				// The plane distance from the result. Its square adds to dMeanSquare for the
				// root-mean-square error.
				double dOff = Math.sqrt(Math.pow(dDeltaN, 2.0) + Math.pow(dDeltaE, 2.0));
				dMeanSquare += Math.pow(dOff, 2.0);
				dRecordMaxOff = Math.max(dRecordMaxOff, dOff);
				// For example, a difference of −0.02 replaces +0.015 and is later shown as −20.0.
				if (Math.abs(dRecordMaxOffHeight) < Math.abs(dDeltaH)) {
					dRecordMaxOffHeight = dDeltaH;
				}

				// The same qualification rule as the HTML report: plane distance within
				// getVerticalTolerance and height difference within getHorizontalTolerance.
				if (dOff <= getVerticalTolerance() // m
						&& Math.abs(dDeltaH) <= getHorizontalTolerance()) // m
				{
					nQualificationCount++;
				}

				p_table.addCell(new Label(0, nRow, point.getDescription(), p_sheet_middle_center));
				// Differences are shown in millimetres with one decimal, whatever the project
				// unit.
				p_table.addCell(new Label(1, nRow, TextUtil.formatDouble(dDeltaN * 1000.0, 1), p_sheet_middle_center));
				p_table.addCell(new Label(2, nRow, TextUtil.formatDouble(dDeltaE * 1000.0, 1), p_sheet_middle_center));
				p_table.addCell(new Label(3, nRow++, TextUtil.formatDouble(dDeltaH * 1000.0, 1), p_sheet_middle_center));
			}

			// The same root-mean-square formula as the HTML report: square root of the summed
			// squared plane distances divided by the reading count.
			double dHRmsError = Math.sqrt(dMeanSquare / (double) (listRecord.size()));
			// Integer division rounds the rate down. For example, 9 of 15 gives 60, which still
			// counts as usable below.
			int nQualificationRate = nQualificationCount * 100 / listRecord.size();
			nRow++;
			p_table.addCell(new Label(0, nRow, AppHelper.getStringById(R.string.label_statistical_analysis), p_sheet_small));
			p_table.mergeCells(0, nRow++, 1, nRow - 1);
			p_table.addCell(new Label(0, nRow, TextUtil.format2("%s(mm)", AppHelper.getStringById(R.string.string_gps_control_point_mean_square_error)), p_sheet_middle_center));
			p_table.addCell(new Label(1, nRow++, TextUtil.formatDouble(dHRmsError * 1000.0, 1), p_sheet_middle_center));
			p_table.addCell(new Label(0, nRow, AppHelper.getStringById(R.string.string_gps_control_point_plane_max), p_sheet_middle_center));
			p_table.addCell(new Label(1, nRow++, TextUtil.formatDouble(dRecordMaxOff * 1000.0, 1), p_sheet_middle_center));
			p_table.addCell(new Label(0, nRow, AppHelper.getStringById(R.string.string_gps_control_point_height_max), p_sheet_middle_center));
			p_table.addCell(new Label(1, nRow++, TextUtil.formatDouble(dRecordMaxOffHeight * 1000.0, 1), p_sheet_middle_center));
			p_table.addCell(new Label(0, nRow, AppHelper.getStringById(R.string.string_gps_control_point_record_number), p_sheet_middle_center));
			p_table.addCell(new Label(1, nRow++, "" + listRecord.size(), p_sheet_middle_center));
			p_table.addCell(new Label(0, nRow, AppHelper.getStringById(R.string.string_gps_control_point_qualified_point), p_sheet_middle_center));
			p_table.addCell(new Label(1, nRow++, "" + nQualificationCount, p_sheet_middle_center));
			p_table.addCell(new Label(0, nRow, TextUtil.format2("%s(%s)",
					AppHelper.getStringById(R.string.string_gps_control_point_max_north), lengthUnit.getSuffix()), p_sheet_middle_center));
			p_table.addCell(new Label(1, nRow++, TextUtil.formatDouble(lengthUnit.fromMeters(dRecordMaxNorth)), p_sheet_middle_center));
			p_table.addCell(new Label(0, nRow, TextUtil.format2("%s(%s)",
					AppHelper.getStringById(R.string.string_gps_control_point_min_north), lengthUnit.getSuffix()), p_sheet_middle_center));
			p_table.addCell(new Label(1, nRow++, TextUtil.formatDouble(lengthUnit.fromMeters(dRecordMinNorth)), p_sheet_middle_center));
			p_table.addCell(new Label(0, nRow, TextUtil.format2("%s(%s)",
					AppHelper.getStringById(R.string.string_gps_control_point_max_east), lengthUnit.getSuffix()), p_sheet_middle_center));
			p_table.addCell(new Label(1, nRow++, TextUtil.formatDouble(lengthUnit.fromMeters(dRecordMaxEast)), p_sheet_middle_center));
			p_table.addCell(new Label(0, nRow, TextUtil.format2("%s(%s)",
					AppHelper.getStringById(R.string.string_gps_control_point_min_east), lengthUnit.getSuffix()), p_sheet_middle_center));
			p_table.addCell(new Label(1, nRow++, TextUtil.formatDouble(lengthUnit.fromMeters(dRecordMinEast)), p_sheet_middle_center));
			p_table.addCell(new Label(0, nRow, TextUtil.format2("%s(%s)",
					AppHelper.getStringById(R.string.string_gps_control_point_max_height), lengthUnit.getSuffix()), p_sheet_middle_center));
			p_table.addCell(new Label(1, nRow++, TextUtil.formatDouble(lengthUnit.fromMeters(dRecordMaxHeight)), p_sheet_middle_center));
			p_table.addCell(new Label(0, nRow, TextUtil.format2("%s(%s)",
					AppHelper.getStringById(R.string.string_gps_control_point_min_height), lengthUnit.getSuffix()), p_sheet_middle_center));
			p_table.addCell(new Label(1, nRow++, TextUtil.formatDouble(lengthUnit.fromMeters(dRecordMinHeigh)), p_sheet_middle_center));
			p_table.addCell(new Label(0, nRow, AppHelper.getStringById(R.string.string_gps_control_point_qualification_rate), p_sheet_middle_center));
			p_table.addCell(new Label(1, nRow++, "" + nQualificationRate, p_sheet_middle_center));
			// The conclusion is written in row nRow, and nRow++ then advances, so the merge that
			// follows uses nRow − 1 to reach the same row.
			p_table.addCell(new Label(0, nRow++, (nQualificationRate >= 60)
					? AppHelper.getStringById(R.string.string_gps_control_point_conclusion_point_can_used)  : AppHelper.getStringById(R.string.string_gps_control_point_conclusion_point_can_not_used), p_sheet_big));
			// The conclusion text covers columns 0 and 1.
			p_table.mergeCells(0, nRow-1, 1, nRow-1);
			nRow++;

			// Per-record coordinate table. Its title covers columns 0 to 7, the same width as the
			// eight columns of data.
			p_table.addCell(new Label(0, nRow, AppHelper.getStringById(R.string.label_control_point_record), p_sheet_small));
			p_table.mergeCells(0, nRow++, 7, nRow - 1);
			nColumn = 0;
			p_table.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.string_number), p_sheet_small_center));
			p_table.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.string_display_bar_name), p_sheet_small_center));
			p_table.addCell(new Label(nColumn++, nRow, TextUtil.format2("%s(%s)",
					AppHelper.getStringById(R.string.string_export_field_define_north), lengthUnit.getSuffix()), p_sheet_small_center));
			p_table.addCell(new Label(nColumn++, nRow, TextUtil.format2("%s(%s)",
					AppHelper.getStringById(R.string.string_export_field_define_east), lengthUnit.getSuffix()), p_sheet_small_center));
			p_table.addCell(new Label(nColumn++, nRow, TextUtil.format2("%s(%s)",
					AppHelper.getStringById(R.string.string_export_field_define_height), lengthUnit.getSuffix()), p_sheet_small_center));
			p_table.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.string_export_field_define_latitude), p_sheet_small_center));
			p_table.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.string_export_field_define_longitude), p_sheet_small_center));
			p_table.addCell(new Label(nColumn++, nRow++, TextUtil.format2("%s(%s)",
					AppHelper.getStringById(R.string.string_export_field_define_altitude), lengthUnit.getSuffix()), p_sheet_small_center));

			// One row per reading, numbered from 0.
			for (int i = 0; i < listRecord.size(); i++) {
				GnssSurveyRecord point = (GnssSurveyRecord) listRecord.get(i);
				// The result variables are reused as loop variables here, so after this loop they
				// hold the last reading's coordinates, and nothing later reads them as the result.
				NEhCoord = point.getNeCoord();
				BLHCoord = point.getBlhCoord();

				nColumn = 0;
				// The row number is the zero-based index, written as text.
				p_table.addCell(new Label(nColumn++, nRow, "" + i, p_sheet_middle_center));
				p_table.addCell(new Label(nColumn++, nRow, point.getDescription(), p_sheet_middle_center));
				p_table.addCell(new Label(nColumn++, nRow, TextUtil.formatDouble(lengthUnit.fromMeters(NEhCoord.getNorth())), p_sheet_middle_center));
				p_table.addCell(new Label(nColumn++, nRow, TextUtil.formatDouble(lengthUnit.fromMeters(NEhCoord.getEast())), p_sheet_middle_center));
				p_table.addCell(new Label(nColumn++, nRow, TextUtil.formatDouble(lengthUnit.fromMeters(NEhCoord.getHeight())), p_sheet_middle_center));

				p_table.addCell(new Label(nColumn++, nRow, latLonFormat.formatDirected(BLHCoord.getLatitude(), AngleFormat.AXIS_NORTH_SOUTH), p_sheet_middle_center));
				p_table.addCell(new Label(nColumn++, nRow, latLonFormat.formatDirected(BLHCoord.getLongitude(), AngleFormat.AXIS_EAST_WEST), p_sheet_middle_center));
				p_table.addCell(new Label(nColumn++, nRow++, TextUtil.formatDouble(lengthUnit.fromMeters(BLHCoord.getHeight())), p_sheet_middle_center));
			}

			nRow++;
			// Observation table: time, dilution of precision and satellite counts for each
			// reading.
			p_table.addCell(new Label(0, nRow, AppHelper.getStringById(R.string.label_observation_message), p_sheet_small));
			p_table.mergeCells(0, nRow++, 7, nRow - 1);
			nColumn = 0;
			p_table.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.string_number), p_sheet_small_center));
			p_table.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.string_display_bar_name), p_sheet_small_center));
			p_table.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.string_observation_time), p_sheet_small_center));
			p_table.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.label_point_detail_pdop), p_sheet_small_center));
			p_table.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.label_point_detail_hdop), p_sheet_small_center));
			p_table.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.label_point_detail_vdop), p_sheet_small_center));
			p_table.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.string_export_field_define_track_sat), p_sheet_small_center));
			p_table.addCell(new Label(nColumn++, nRow++, AppHelper.getStringById(R.string.string_export_field_define_solution_sat), p_sheet_small_center));

			// Rows are in the same order and numbering as the coordinate table above.
			for (int i = 0; i < listRecord.size(); i++) {
				GnssSurveyRecord point = (GnssSurveyRecord) listRecord.get(i);
				nColumn = 0;
				p_table.addCell(new Label(nColumn++, nRow, "" + i, p_sheet_middle_center));
				p_table.addCell(new Label(nColumn++, nRow, point.getDescription(), p_sheet_middle_center));
				// The Excel report shows getDateTime, while the HTML report shows
				// getLocalDateTime.
				p_table.addCell(new Label(nColumn++, nRow, point.getDateTime().toString(), p_sheet_middle_center));
				p_table.addCell(new Label(nColumn++, nRow, TextUtil.formatDouble(point.getPdop()), p_sheet_middle_center));
				p_table.addCell(new Label(nColumn++, nRow, TextUtil.formatDouble(point.getHdop()), p_sheet_middle_center));
				p_table.addCell(new Label(nColumn++, nRow, TextUtil.formatDouble(point.getVdop()), p_sheet_middle_center));
				p_table.addCell(new Label(nColumn++, nRow, TextUtil.formatInt(point.getVisibleSatelliteCount()), p_sheet_middle_center));// tracked satellites
				p_table.addCell(new Label(nColumn++, nRow++, TextUtil.formatInt(point.getUsedSatelliteCount()), p_sheet_middle_center));// solution satellites
			}

			nRow++;
			// RTK solution table: solution text, HRMS, VRMS, the record's minimum satellite value
			// and the age of differential corrections.
			p_table.addCell(new Label(0, nRow, AppHelper.getStringById(R.string.string_rtk_calculate_message), p_sheet_small));
			p_table.mergeCells(0, nRow++, 6, nRow - 1);
			nColumn = 0;
			p_table.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.string_number), p_sheet_small_center));
			p_table.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.string_display_bar_name), p_sheet_small_center));
			p_table.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.string_solution), p_sheet_small_center));
			p_table.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.label_point_detail_hrms), p_sheet_small_center));
			p_table.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.label_point_detail_vrms), p_sheet_small_center));
			p_table.addCell(new Label(nColumn++, nRow, AppHelper.getStringById(R.string.string_cut_angle), p_sheet_small_center));
			p_table.addCell(new Label(nColumn++, nRow++, AppHelper.getStringById(R.string.label_point_detail_diff_delay), p_sheet_small_center));// differential delay

			// One row per reading, numbered from 0 like the other per-record tables.
			for (int i = 0; i < listRecord.size(); i++) {
				GnssSurveyRecord point = (GnssSurveyRecord) listRecord.get(i);
				nColumn = 0;
				p_table.addCell(new Label(nColumn++, nRow, "" + i, p_sheet_middle_center));
				p_table.addCell(new Label(nColumn++, nRow, point.getDescription(), p_sheet_middle_center));
				p_table.addCell(new Label(nColumn++, nRow, point.getSolutionDescription(), p_sheet_middle_center));
				// HRMS and VRMS are converted with fromMeters here; the HTML report prints them as
				// stored.
				p_table.addCell(new Label(nColumn++, nRow, TextUtil.formatDouble(lengthUnit.fromMeters(point.getHrms())), p_sheet_middle_center));
				p_table.addCell(new Label(nColumn++, nRow, TextUtil.formatDouble(lengthUnit.fromMeters(point.getVrms())), p_sheet_middle_center));
				// The record's getMinSatellites value repeats in every row.
				p_table.addCell(new Label(nColumn++, nRow, currentRecord.getMinSatellites()+"", p_sheet_middle_center));
				// The age is rounded up and formatted with no decimals, so 0.3 is shown as 1.
				p_table.addCell(new Label(nColumn++, nRow, "" + TextUtil.formatFixed(Math.ceil(point.getAgeOfDiff()), 0, false), p_sheet_middle_center));// differential delay
				nRow++;
			}

			// Covers every row used so far, since nRow is one past the last row written.
			for (int i = 0; i < nRow; i++) {
				// jxl measures row height in twentieths of a point, so 20 × 18 gives each row 18
				// points.
				p_table.setRowView(i, 20 * 18);
			}
			// Columns 0 to 7, the widest span of any merged title, each get a width of 24
			// characters.
			p_table.setColumnView(0, 4 * 6);
			p_table.setColumnView(1, 4 * 6);
			p_table.setColumnView(2, 4 * 6);
			p_table.setColumnView(3, 4 * 6);
			p_table.setColumnView(4, 4 * 6);
			p_table.setColumnView(5, 4 * 6);
			p_table.setColumnView(6, 4 * 6);
			p_table.setColumnView(7, 4 * 6);

			// write() produces the file contents from the cells added above. close is called here
			// and again in finally, and a failure of either only prints its trace.
			p_Report.write();
			try {
				p_Report.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// Logs the path of the written workbook.
			AppHelper.logDebug(strFileName);
		}
		catch (WriteException e) {
			// WriteException and IOException each return false after printing their trace; the
			// finally block still closes the workbook.
			e.printStackTrace();
			return false;
		}
		catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		finally {
			// p_Report is null only when createWorkbook was never reached or failed, in which case
			// there is nothing to close.
			if (p_Report != null) {
				try {
					p_Report.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

		// Reached only when neither WriteException nor IOException occurred.
		return true;
	}

	@Override
	public PointType getPointType() {
		// Marks records produced by this class as survey control points.
		return PointType.POINT_TYPE_SURVEY_CONTROL;
	}

	/**
	 * Replaces the stored readings with listRecord. For the local system type, each record's
	 * north, east and height are first recomputed in place from its geodetic coordinates, using
	 * the record's own date. The records themselves are added, so those changes stay visible in
	 * the caller's list.
	 */
	public void setRecordList(ArrayList<GnssSurveyRecord> listRecord, SystemType eSystemType) {
		// Clearing first means a second call replaces the list instead of appending to it.
		readings.clear();

		for (int i = 0; i < listRecord.size(); i++) {
			GnssSurveyRecord recItem = listRecord.get(i);

			// Only SYSTEM_TYPE_LOCAL triggers recomputation; other types keep the grid coordinates
			// they already have.
			if (eSystemType == SystemType.SYSTEM_TYPE_LOCAL) {
				tagDateTime dateTime = recItem.getDateTime();
				// The year, month and day of each record are passed to the conversion together
				// with its coordinates.
				CoordSystemManager2.getInstance().blhToNeh(
						recItem.blhCoord, recItem.neCoord, dateTime.getYear(), dateTime.getMonth(), dateTime.getDay());
			}
		}
		// Every record in listRecord is added, including those that were not recomputed.
		readings.addAll(listRecord);
	}

	/**
	 * Ends the session. A true result from buildSummary sounds alert 1 and reports the record as
	 * saved; false sounds alert 2 and reports it as finished. Alerts and callbacks happen only
	 * when viewCallback is attached. The state becomes RECORD_STATE_NULL on both paths, which
	 * stops initRecord until reset().
	 */
	public void endRecording() {
		// buildSummary comes from the base class and decides which callback runs.
		if (buildSummary()) { 
			if (viewCallback != null) { 
				StakeoutAlarmManager.getInstance().alertNow(1);
				viewCallback.onRecordSaved();
			}
		} else {
			if (viewCallback != null) { 
				StakeoutAlarmManager.getInstance().alertNow(2);
				viewCallback.onRecordFinished();
			}
		}

		// Set after the callbacks, so a callback still sees the previous state.
		recordState = RecordState.RECORD_STATE_NULL;
	}

	/**
	 * initRecord performs every check, so this method adds no state of its own.
	 */
	public void onDisconnected() {
		// The screen calls this on each position report of the link: the epoch is taken here.
		initRecord();
	}

	/**
	 * Returns the control-point condition set from RecordPointConfig. The constructor and reset()
	 * both load it into tolerance.
	 */
	public PointRecordParams getDefaultSettings() {
		return RecordPointConfig.getInstance().getControlCondition();
	}

	/**
	 * Prepares a new session: loads the default conditions, zeroes the round counters, starts both
	 * timers now, sets the state to recording and discards any previous result and readings.
	 */
	@Override
	public void reset() {
		// Default conditions are reloaded, while settings keeps whatever setStartTime last stored,
		// so the getters still prefer settings when it is present.
		tolerance = getDefaultSettings();

		letterIndex = 0;
		pointInGroup = 0;
		fixedSeconds = 0;

		intervalSeconds = 0;
		// Starting both timers now means the first reading waits for the full delay after the
		// fixed solution and, after that, the full interval measured from this reset.
		fixStartMillis = System.currentTimeMillis();
		lastMillis = System.currentTimeMillis();

		// Switching to recording is what lets initRecord pass its state checks.
		recordState = RecordState.RECORD_STATE_RECORDING;
		currentRecord = null;
		// A null currentRecord and empty readings make both exporters return false until enough
		// new readings exist.
		readings.clear();
	}

	/**
	 * Stores a copy of dateTime as startTime, so initRecord will not replace it, and installs
	 * settings, which changes what every overridden getter returns from now on.
	 */
	public void setStartTime(tagDateTime dateTime, RecordSettings settings) {
		startTime = new tagDateTime();
		startTime.copyFrom(dateTime);

		// Passing null returns the getters to the values from tolerance and the base class.
		this.settings = settings;
	}

	/**
	 * Stores one reading and advances the round counters. The description uses the round letter
	 * and a one-based number. Worked case: with sampleCount 3 and stableEpochs 2, the readings are
	 * named a1, a2, a3, b1, b2, b3, and endRecording runs right after b3. The fixed solution delay
	 * in initRecord applies before every reading.
	 */
	protected void appendPoint(GnssSurveyRecord recordPoint) {
		// description like "a1", "a2", ... "b1": letter per round, number per reading
		recordPoint.setDescription(TextUtil.format2("%c%d", (char) ('a' + letterIndex), pointInGroup+1));
		// The reading is added before the counters change, so getReadingCount below already
		// includes it.
		readings.add(recordPoint);

		// Counts this reading within the current round.
		pointInGroup++;

		// Builds the progress text from round and count. For example, the second reading of round
		// 1 with stableEpochs 2 and sampleCount 3 produces 1/2 after the times label and 2/3 after
		// the counts label.
		String statusText = TextUtil.format2("<" +
				AppHelper.getStringById(R.string.string_times) + "%d/%d," +
				AppHelper.getStringById(R.string.string_counts) + "%d/%d>",
				letterIndex + 1, tolerance.stableEpochs,
				pointInGroup, tolerance.sampleCount);

		// showCollecting receives the total number of readings together with the progress text.
		if (viewCallback != null) {
			viewCallback.showCollecting(getReadingCount(), statusText);
		}

		// Completing a round resets the count and moves to the next letter.
		if (pointInGroup >= tolerance.sampleCount) {
			pointInGroup = 0;
			
			letterIndex++;
			// After the last round, endRecording runs and sets the state to null; otherwise the
			// next round begins.
			if (letterIndex >= tolerance.stableEpochs) {
				endRecording();
			} else {
				// Between rounds, when timeoutSeconds is positive and the device command list is
				// not empty, the NTRIP commands are handed to the sender and sending starts again.
				if (tolerance.timeoutSeconds > 0) {
					ArrayList<CommandItem> commandList = DeviceCommand.getInstance().getCommandList();
					if (commandList != null && commandList.size() > 0) {
						NtripCommandSender.getInstance().setCommands(commandList);
						NtripCommandSender.getInstance().startSending();
					}
				}

				// Sets the stored seconds to 0 at the start of each new round.
				fixedSeconds = 0;
			}
		}
	}

	/**
	 * Delegates to refreshRecord in the base class, so each call returns the value it builds at
	 * that moment.
	 */
	@Override
	public PointRecord3 getRecord() {
		return refreshRecord();
	}

	/**
	 * Two date-times match only when year, month, day, hour, minute, second and millisecond are
	 * all equal. Neither argument may be null, because every field is read without a check.
	 */
	private static boolean isSameEpoch(tagDateTime a, tagDateTime b) {
		return a.getYear() == b.getYear() && a.getMonth() == b.getMonth() && a.getDay() == b.getDay()
				&& a.getHour() == b.getHour() && a.getMinute() == b.getMinute()
				&& a.getSecond() == b.getSecond() && a.getMillisecond() == b.getMillisecond();
	}

	/**
	 * Asks the base class for a reason that blocks recording. A null reason allows the epoch; any
	 * other value is shown to the user and rejects it.
	 */
	@Override
	protected boolean checkRecordCondition(final GnssSurveyRecord pointCoord) {
		// getRecordBlockReason returns the text to display, or null when nothing blocks recording.
		final String strReason = getRecordBlockReason(pointCoord);
		if (null != strReason) {
			if (viewCallback != null) {
				viewCallback.showMessage(null != pointCoord, strReason);
			}
			// Returning false makes initRecord skip this epoch without touching the interval
			// timer.
			return false;
		}

		return true;
	}
}
