package com.melvilor.project.format;

import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.survey.record.PointRecord3;
import java.util.ArrayList;

public class AppSessionManager extends DataFormatManager {	
	/**
	 * Always returns false, whatever record list, name or time is passed in.
	 */
	public boolean acceptsRecord(ArrayList<Long> vRecord, String strLastName, String strLastTime)
	{
		return false;
	}
	
	/**
	 * Builds a new list in the order shown on every call, so a caller may change it without
	 * affecting later calls.
	 */
	public ArrayList<FormatField>	GetFormatFields3()
	{
		ArrayList<FormatField> vFormatField = new ArrayList<FormatField>();
		vFormatField.add(FormatField.FORMAT_FIELD_NAME);
		vFormatField.add(FormatField.FORMAT_FIELD_CODE);
		vFormatField.add(FormatField.FORMAT_FIELD_NORTH);
		vFormatField.add(FormatField.FORMAT_FIELD_EAST);
		vFormatField.add(FormatField.FORMAT_FIELD_ELEVATION);
		vFormatField.add(FormatField.FORMAT_FIELD_LATITUDE);
		vFormatField.add(FormatField.FORMAT_FIELD_LONGITUDE);
		vFormatField.add(FormatField.FORMAT_FIELD_ALTITUDE);
		
		vFormatField.add(FormatField.FORMAT_FIELD_LOCAL_TIME);
		vFormatField.add(FormatField.FORMAT_FIELD_BASE_CORRECTION_NORTH);
		vFormatField.add(FormatField.FORMAT_FIELD_BASE_CORRECTION_EAST);
		vFormatField.add(FormatField.FORMAT_FIELD_BASE_CORRECTION_HEIGHT);
		vFormatField.add(FormatField.FORMAT_FIELD_ORG_LATITUDE);
		vFormatField.add(FormatField.FORMAT_FIELD_ORG_LONGITUDE);
		vFormatField.add(FormatField.FORMAT_FIELD_ORG_ALTITUDE);

		vFormatField.add(FormatField.FORMAT_FIELD_ANTENNA_MEASURE_TYPE);
		vFormatField.add(FormatField.FORMAT_FIELD_ANTENNA_MEASURE_HEIGHT);
		vFormatField.add(FormatField.FORMAT_FIELD_ANTENNA_HEIGHT);
		
		vFormatField.add(FormatField.FORMAT_FIELD_START_TIME);
		vFormatField.add(FormatField.FORMAT_FIELD_END_TIME);
		vFormatField.add(FormatField.FORMAT_FIELD_DIFF_DELAY);
		
		vFormatField.add(FormatField.FORMAT_FIELD_SOLUTION_STATE);
		vFormatField.add(FormatField.FORMAT_FIELD_SOLUTION_NUM);
		vFormatField.add(FormatField.FORMAT_FIELD_TRACKED_SATE_NUM);
		vFormatField.add(FormatField.FORMAT_FIELD_RECORD_MODE);
		vFormatField.add(FormatField.FORMAT_FIELD_EPOCH_COUNT);
		
		vFormatField.add(FormatField.FORMAT_FIELD_NRMS);
		vFormatField.add(FormatField.FORMAT_FIELD_ERMS);
		vFormatField.add(FormatField.FORMAT_FIELD_HRMS);
		vFormatField.add(FormatField.FORMAT_FIELD_VRMS);
		
		vFormatField.add(FormatField.FORMAT_FIELD_PDOP);
		vFormatField.add(FormatField.FORMAT_FIELD_HDOP);
		vFormatField.add(FormatField.FORMAT_FIELD_VDOP);
        
        vFormatField.add(FormatField.FORMAT_FIELD_REF_ID);
        vFormatField.add(FormatField.FORMAT_FIELD_REF_LATITUDE);
        vFormatField.add(FormatField.FORMAT_FIELD_REF_LONGITUDE);
        vFormatField.add(FormatField.FORMAT_FIELD_REF_ALTITUDE);
        vFormatField.add(FormatField.FORMAT_FIELD_REF_DISTANCE);

		vFormatField.add(FormatField.FORMAT_FIELD_SENSOR_CORRECTION_TYPE);
		vFormatField.add(FormatField.FORMAT_FIELD_SENSOR_PITCH);
		vFormatField.add(FormatField.FORMAT_FIELD_SENSOR_ROLL);
		vFormatField.add(FormatField.FORMAT_FIELD_SENSOR_YAW);
        
		vFormatField.add(FormatField.FORMAT_FIELD_INCLINED_ANGLE);
		vFormatField.add(FormatField.FORMAT_FIELD_PROJECTED_ANGLE);

		return vFormatField;
	}
	
	/**
	 * This is an inner, non-static class, so each instance needs an enclosing AppSessionManager.
	 * Callers fill mVecRecord directly before averaging.
	 */
	class CoordAverager
	{
		public ArrayList<PointRecord3>	mVecRecord = new ArrayList<PointRecord3>();
		
		/**
		 * Returns the plain arithmetic mean of E, N and H over every record, with each record
		 * weighted equally.
		 */
		public tagNEhCoord averageCoord()
		{
			double	dE = 0.0;
			double	dN = 0.0;
			double	dH = 0.0;
			
			// An empty list skips the loop, so the result is 0, 0, 0 and no division by zero
			// happens. A null entry throws at the next line.
			for (int i = 0; i < mVecRecord.size(); ++i)
			{
				tagNEhCoord	R = mVecRecord.get(i).getNehCoord();
				
				// Each value is divided by the count before it is added, so the running sum ends
				// as the mean. For E values 100.0 and 102.0 this adds 50.0 and 51.0, giving 101.0.
				dE += R.getE() / mVecRecord.size();
				dN += R.getN() / mVecRecord.size();
				dH += R.getH() / mVecRecord.size();
			}
			
			tagNEhCoord	ave = new tagNEhCoord();
			
			ave.setE(dE);
			ave.setN(dN);
			ave.setH(dH);
			
			return ave;
		}
	}
}
