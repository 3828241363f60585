/*
 * Stamps each location from the parent SmoothSurveyRecord with the base antenna values from
 * AntennaConfig before handing it on. It reports the base-survey record mode and the base default
 * conditions, and is never in PPK mode. The antenna height and type getters feed
 * getCurrentLocation, so changing the base antenna in AntennaConfig changes later locations.
 */
package com.melvilor.survey.record;

import app.survey.config.AntennaType;
import com.melvilor.software.settings.AntennaConfig;
import com.melvilor.software.settings.PointRecordParams;
import com.melvilor.software.settings.RecordPointConfig;
import com.melvilor.survey.PointRecordMode;

public class BaseSurveyPointRecord extends SmoothSurveyRecord {
	// 获取点位记录方式和数据
	@Override
	protected GnssSurveyRecord getCurrentLocation() {
		GnssSurveyRecord gnssSurveyRecord = super.getCurrentLocation();
		if (null != gnssSurveyRecord) {
			// A null location from the parent skips all three steps and is returned as null.
			gnssSurveyRecord.setProjectionType(getAntennaType());
			gnssSurveyRecord.setGeoidHeight(getAntennaHeight());
			// Runs only after both setters, so it works on the stamped antenna type and height.
			gnssSurveyRecord.correctPhasePosition();
		}

		return gnssSurveyRecord;
	}

	// 获取采集配置
	@Override
	public PointRecordMode getSurveyConfig() {
		return PointRecordMode.POINT_RECORD_MODE_BASE_SURVEY;
	}

	// 获取默认采集配置
	@Override
	public PointRecordParams getDefaultSetting() {
		return RecordPointConfig.getInstance().getBaseCondition();
	}

	// 是否PPK采集模式
	@Override
	protected boolean isPpkMode() {
		return false;
	}

	@Override
	public double getAntennaHeight() {
		return AntennaConfig.getInstance().getBaseAntenna().getHeightValue();
	}

	@Override
	public AntennaType getAntennaType() {
		return AntennaConfig.getInstance().getBaseAntenna().getHeightType();
	}
}
