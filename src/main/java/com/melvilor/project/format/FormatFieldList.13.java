package com.melvilor.project.format;

import com.melvilor.base.AppHelper;
import com.melvilor.project.config.PointSurveyConfig;
import java.util.ArrayList;

// Builds the ordered list of output fields for a data format, adding fields depending on app features and configuration.
public class FormatFieldList extends DataFormat {

	/**
	 * Builds a new list on each call and reads the configuration at that moment, so a
	 * configuration change shows up on the next call. Fields appear in the order they are added,
	 * and there are no duplicates. Only the attribute, GNSS and total station fields vary; all
	 * others are always present.
	 */
	@Override
	public ArrayList<FormatField> getFields() {
		ArrayList<FormatField> fieldList = new ArrayList<>();

		fieldList.add(FormatField.FORMAT_FIELD_ID);
		fieldList.add(FormatField.FORMAT_FIELD_NAME);
		fieldList.add(FormatField.FORMAT_FIELD_CODE);
		fieldList.add(FormatField.FORMAT_FIELD_CODE_NAME);
		fieldList.add(FormatField.FORMAT_FIELD_LINE_NAME);
		fieldList.add(FormatField.FORMAT_FIELD_NORTH);
		fieldList.add(FormatField.FORMAT_FIELD_EAST);
		fieldList.add(FormatField.FORMAT_FIELD_ELEVATION);
		fieldList.add(FormatField.FORMAT_FIELD_LOCAL_TIME);

		// The attribute field goes before the point type. When the feature is off, every later
		// field sits one position earlier.
		if (PointSurveyConfig.getInstance().isAppFeatureEnabled()) {
			fieldList.add(FormatField.FORMAT_FIELD_POINT_ATTRIBUTE);
		}

		fieldList.add(FormatField.FORMAT_FIELD_POINT_TYPE);

		// GNSS related fields
		if (AppHelper.getConfig().isGnssSupported()) {
			// The GNSS and total station blocks are checked separately, so both, either or neither
			// may be added. With neither, the list holds only the ten leading fields (eleven with
			// the attribute) and the nine closing ones.
			fieldList.add(FormatField.FORMAT_FIELD_LATITUDE);
			fieldList.add(FormatField.FORMAT_FIELD_LONGITUDE);
			fieldList.add(FormatField.FORMAT_FIELD_ALTITUDE);
			fieldList.add(FormatField.FORMAT_FIELD_X);
			fieldList.add(FormatField.FORMAT_FIELD_Y);
			fieldList.add(FormatField.FORMAT_FIELD_Z);
			fieldList.add(FormatField.FORMAT_FIELD_UTC_TIME);
			fieldList.add(FormatField.FORMAT_FIELD_SOLUTION_STATE);
			fieldList.add(FormatField.FORMAT_FIELD_DIFF_DELAY);
			fieldList.add(FormatField.FORMAT_FIELD_DIFF_DELAY_WORST);
			fieldList.add(FormatField.FORMAT_FIELD_DIFF_DELAY_BEST);
			fieldList.add(FormatField.FORMAT_FIELD_SOLUTION_NUM);
			fieldList.add(FormatField.FORMAT_FIELD_TRACKED_SATE_NUM);
			fieldList.add(FormatField.FORMAT_FIELD_ELEV_MASK);
			fieldList.add(FormatField.FORMAT_FIELD_MOUNT_POINT);
			fieldList.add(FormatField.FORMAT_FIELD_RECORD_MODE);
			fieldList.add(FormatField.FORMAT_FIELD_EPOCH_COUNT);
			fieldList.add(FormatField.FORMAT_FIELD_START_TIME);
			fieldList.add(FormatField.FORMAT_FIELD_END_TIME);
			fieldList.add(FormatField.FORMAT_FIELD_RMS);
			fieldList.add(FormatField.FORMAT_FIELD_HRMS);
			fieldList.add(FormatField.FORMAT_FIELD_VRMS);
			fieldList.add(FormatField.FORMAT_FIELD_NRMS);
			fieldList.add(FormatField.FORMAT_FIELD_ERMS);
			fieldList.add(FormatField.FORMAT_FIELD_PDOP);
			fieldList.add(FormatField.FORMAT_FIELD_HDOP);
			fieldList.add(FormatField.FORMAT_FIELD_VDOP);
			fieldList.add(FormatField.FORMAT_FIELD_SPEED);
			fieldList.add(FormatField.FORMAT_FIELD_HEADING);
			fieldList.add(FormatField.FORMAT_FIELD_ANTENNA_TYPE);
			fieldList.add(FormatField.FORMAT_FIELD_ANTENNA_MEASURE_TYPE);
			fieldList.add(FormatField.FORMAT_FIELD_ANTENNA_MEASURE_HEIGHT);
			fieldList.add(FormatField.FORMAT_FIELD_ANTENNA_HEIGHT);
			fieldList.add(FormatField.FORMAT_FIELD_INSTRUMENT_SERIAL);

			fieldList.add(FormatField.FORMAT_FIELD_REF_ID);
			fieldList.add(FormatField.FORMAT_FIELD_REF_LATITUDE);
			fieldList.add(FormatField.FORMAT_FIELD_REF_LONGITUDE);
			fieldList.add(FormatField.FORMAT_FIELD_REF_ALTITUDE);
			fieldList.add(FormatField.FORMAT_FIELD_REF_DISTANCE);

			fieldList.add(FormatField.FORMAT_FIELD_ORG_LATITUDE);
			fieldList.add(FormatField.FORMAT_FIELD_ORG_LONGITUDE);
			fieldList.add(FormatField.FORMAT_FIELD_ORG_ALTITUDE);
			fieldList.add(FormatField.FORMAT_FIELD_UNDULATION_HEIGHT);

			fieldList.add(FormatField.FORMAT_FIELD_BASE_CORRECTION_NORTH);
			fieldList.add(FormatField.FORMAT_FIELD_BASE_CORRECTION_EAST);
			fieldList.add(FormatField.FORMAT_FIELD_BASE_CORRECTION_HEIGHT);

			fieldList.add(FormatField.FORMAT_FIELD_LASER_DISTANCE);
			fieldList.add(FormatField.FORMAT_FIELD_SENSOR_CORRECTION_TYPE);
			fieldList.add(FormatField.FORMAT_FIELD_SENSOR_PITCH);
			fieldList.add(FormatField.FORMAT_FIELD_SENSOR_ROLL);
			fieldList.add(FormatField.FORMAT_FIELD_SENSOR_YAW);
			fieldList.add(FormatField.FORMAT_FIELD_INCLINED_ANGLE);
			fieldList.add(FormatField.FORMAT_FIELD_PROJECTED_ANGLE);
		}

		// Total station related fields
		if (AppHelper.getConfig().isTpsSupported()) {
			fieldList.add(FormatField.FORMAT_FIELD_TPS_S_DIST);
			fieldList.add(FormatField.FORMAT_FIELD_TPS_H_DIST);
			fieldList.add(FormatField.FORMAT_FIELD_TPS_V_DIFF);
			fieldList.add(FormatField.FORMAT_FIELD_TPS_H_ANGLE);
			fieldList.add(FormatField.FORMAT_FIELD_TPS_V_ANGLE);
			fieldList.add(FormatField.FORMAT_FIELD_TPS_TARGET_TYPE);
			fieldList.add(FormatField.FORMAT_FIELD_TPS_PRISM_CONSTANT);
			fieldList.add(FormatField.FORMAT_FIELD_TPS_TARGET_HEIGHT);
			
			fieldList.add(FormatField.FORMAT_FIELD_TPS_STATION_COORD_NAME);
			fieldList.add(FormatField.FORMAT_FIELD_TPS_STATION_COORD_NORTH);
			fieldList.add(FormatField.FORMAT_FIELD_TPS_STATION_COORD_EAST);
			fieldList.add(FormatField.FORMAT_FIELD_TPS_STATION_COORD_HEIGHT);
			fieldList.add(FormatField.FORMAT_FIELD_TPS_INSTRUMENT_HEIGHT);
		}
		
		// These nine fields are always added last, so their positions depend on which optional
		// blocks came before them. An index for any of them holds for one configuration only.
		fieldList.add(FormatField.FORMAT_FIELD_POINT_DISTANCE);
		fieldList.add(FormatField.FORMAT_FIELD_POINT_DISTANCE_3D);
		fieldList.add(FormatField.FORMAT_FIELD_STAKE_TYPE);
		fieldList.add(FormatField.FORMAT_FIELD_TARGET);
		fieldList.add(FormatField.FORMAT_FIELD_MILEAGE);
		fieldList.add(FormatField.FORMAT_FIELD_OFFSET);
		fieldList.add(FormatField.FORMAT_FIELD_NORTH_DIFF);
		fieldList.add(FormatField.FORMAT_FIELD_EAST_DIFF);
		fieldList.add(FormatField.FORMAT_FIELD_HEIGHT_DIFF);

		return fieldList;
	}

}
