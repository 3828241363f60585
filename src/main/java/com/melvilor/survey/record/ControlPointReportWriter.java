package com.melvilor.survey.record;

import com.alpha.surpro.R;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.nmeaparse.SolutionType;
import com.melvilor.nmeaparse.tagDateTime;
import com.melvilor.setting.coordsystem.CoordSystemType;
import com.melvilor.survey.RecordState;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Records a control point only after a fixed solution has held for tolerance.timeoutSeconds, and
 * spaces points apart by tolerance.stableCount seconds.
 */
public class ControlPointReportWriter extends com.melvilor.survey.record.RecordBase{
	
	private RecordSettings 	settings = null;
	
	int 	letterIndex			= 0;
	int 	pointInGroup		= 0;
	
	int fixedSeconds = 0;
	
	int 		intervalSeconds = 0;
	
	long fixStartMillis = 0;
	long lastMillis = 0;
	
	public ControlPointReportWriter()
	{
		// Each getter below falls back to these defaults while settings is null.
		tolerance = getDefaultSettings();
	}

	
	
	@Override
	public CoordSystemType getCoordSystem()
	{
		return settings != null ? settings.coordSystemType : super.getCoordSystem();
	}
	
	@Override
	public int getDeviceId()
	{
		return settings != null ? settings.decimalDigits : super.getDeviceId();
	}
	
	@Override
	public double getHorizontalTolerance()
	{
		return settings != null ? settings.threshold : tolerance.heightTolerance ;
	}
	
	@Override
	public double getVerticalTolerance()
	{
		return settings != null ? settings.tolerance : tolerance.planeTolerance ;
	}
	
	@Override
	public String getInstrumentName()
	{
		return settings != null ? settings.description : super.getInstrumentName();		
	}
	
	@Override
	public int getReadingsPerSolution()
	{
		return settings != null ? settings.multiplier : tolerance.stableEpochs;		
	}
	
	@Override
	public int getCountFactor()
	{
		return settings != null ? settings.step : tolerance.sampleCount;		
	}
	
	@Override
	public ArrayList<GnssSurveyRecord> getRecordEpochList()
	{
		ArrayList<GnssSurveyRecord> currentRecordEpochList = new ArrayList<GnssSurveyRecord>();		
		ArrayList<GnssSurveyRecord> candidateList = new ArrayList<GnssSurveyRecord>();		

		//读取所有差异在指定限差内的点
		{
			tagNEhCoord pt = getReferenceCoord();
			
			int indexEpoch = 0;
			for (indexEpoch = 0; indexEpoch < readings.size(); indexEpoch++)
			{
				tagNEhCoord ptPoint = (readings.get(indexEpoch)).getNeCoord();

				// 平面限差
				double dPlaneDist = Math.sqrt(Math.pow(pt.getNorth() - ptPoint.getNorth(), 2) + Math.pow(pt.getEast() - ptPoint.getEast(), 2));
				// 高程限差
				double dH = Math.abs(pt.getHeight() - ptPoint.getHeight());
				
				// A reading is kept if either test passes; it does not need to pass both.
				if(dPlaneDist <= getVerticalTolerance() || dH <= getHorizontalTolerance())
				{
					candidateList.add(readings.get(indexEpoch));
				}
			}
		}
		
		// With fewer than four candidates the result is empty, never a partial list.
		if(candidateList.size() < 4)
		{
			return currentRecordEpochList;
		}
		
		//计算当前中心点
		final double centerE;
		final double centerC;
		{
			// Each term is divided by the count as it is added. For example, two norths of 10 and
			// 12 give 5 + 6 = 11.
			double dFactor = candidateList.size();
			
			double e = 0;
			double c = 0;
			for(int i =0; i < candidateList.size(); i++)
			{
				tagNEhCoord pt2 = (candidateList.get(i)).getNeCoord();
				e += pt2.getNorth() / dFactor;
				c += pt2.getEast() / dFactor;
			}
			centerE = e;
			centerC = c;
		}
		
		//按照距离中心的距离排列 从小到大
		{
			// Squared distances give the same order as true distances, so no square root is
			// needed. Collections.sort is stable, so equal distances keep their reading order.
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
		// Size is at least four here, so exactly the four closest readings are returned.
		for(int i =0; i < Math.min(candidateList.size(), 4); i++)
		{
			currentRecordEpochList.add(candidateList.get(i));
		}
		
		return currentRecordEpochList;		
	}
	

	@Override
	public void initRecord() 
	{
        if (RecordState.RECORD_STATE_NULL == recordState)
        {
        	return;
	    }
        
        // Stop once the total is reached and no record is open.
        if (getReadingCount() >= getTotalCount() && null == currentRecord)
        {
        	return;
        }
        
        if (RecordState.RECORD_STATE_RECORDING != recordState)
        {
        	return;
        }

        GnssSurveyRecord locationRecord = getCurrentLocation();
        //无数据则返回
		if (null == locationRecord)
	    {
			String strMessage = com.melvilor.base.AppContext.getString(R.string.string_prompt_no_gnss_data);
			
			if (viewCallback != null)
			{
				viewCallback.showRecordPrompt(false, strMessage);
			}
        	return;
        }
		
		//记录首次成功定位时间
	    if (startTime == null && locationRecord.getSolutionType() != SolutionType.FIX_TYPE_INVALID)
	    {
	    	startTime = new tagDateTime();
	    	startTime.copyFrom(locationRecord.getDateTime());
	    }
	    
	    // An epoch with the same date and time as the first stored reading is ignored.
	    if (readings.size()>0 && locationRecord.getDateTime().getTime() == (readings.get(0).getDateTime().getTime()) && locationRecord.getDateTime().getDate() == (readings.get(0).getDateTime().getDate()))
	    {
	    	return;
	    }

	    //检查固定观测与否
		//若定位解状态不为 FIX_TYPE_FIXED， FIX_TYPE_PPP 或者 FIX_TYPE_FIXED_TAP , 即为非固定解
		if (locationRecord.getSolutionType() != SolutionType.FIX_TYPE_FIXED && locationRecord.getSolutionType() != SolutionType.FIX_TYPE_PPP && locationRecord.getSolutionType() != SolutionType.FIX_TYPE_FIXED_TAP)
		{
			String strMessage = com.melvilor.base.AppContext.getString(R.string.string_record_fixed_wait);
			
			if (viewCallback != null)
			{
				viewCallback.showRecordPrompt(locationRecord == null ? false : true, strMessage);
			}
			
			// Any non-fixed epoch restarts the fix timer, so the delay counts only an unbroken
			// fix.
			fixedSeconds = 0;
			fixStartMillis = System.currentTimeMillis();
			
			return;
		}
	    
		//出现固定解 记录时间
		long currentMillis = System.currentTimeMillis();		
		// Integer division truncates; 2999 ms counts as 2 s.
		fixedSeconds = (int)((currentMillis - fixStartMillis) / 1000);
		// lastMillis starts at 0, so the first point always passes the interval check.
		intervalSeconds = (int)((currentMillis - lastMillis) / 1000);
		
		
		//首次点时间要求
		if (fixedSeconds < tolerance.timeoutSeconds)
		{
			// Shows the seconds left, e.g. timeout 5 with 2 elapsed shows 3.
			String strMessage =  com.melvilor.base.TextUtil.format(com.melvilor.base.AppContext.context.getString(R.string.string_record_fixed_delay_wait) + "%d", tolerance.timeoutSeconds - fixedSeconds);			
			if (null != viewCallback)
			{
				viewCallback.showRecordPrompt(locationRecord != null, strMessage);
			}
            return;
		}
		
		//检查记录条件
		if(!checkRecordCondition(locationRecord))
		{
			return;
		}
		
		//记录间隔时间
		if (intervalSeconds < tolerance.stableCount)
		{
			String strMessage = com.melvilor.base.TextUtil.format(com.melvilor.base.AppContext.getString(R.string.string_record_interval_wait) + "%d", tolerance.stableCount - intervalSeconds);			
			if (null != viewCallback)
			{
				viewCallback.showRecordPrompt(locationRecord != null, strMessage);
			}
            return;
		}
		
		//记录点
		appendPoint(locationRecord);		

		// Restart interval timing from this appended point.
		intervalSeconds = 0;
		lastMillis = System.currentTimeMillis();			
	}
}
