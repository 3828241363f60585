package com.melvilor.survey;

import java.util.ArrayList;

import com.melvilor.base.TextUtil;
import com.melvilor.lineroadlib.tagStakeResult;
import com.melvilor.project.config.DefaultValueType;
import com.melvilor.project.config.PointSurveyConfig;
import com.melvilor.project.data.StakeoutPointManager;
import com.melvilor.software.settings.AntennaConfig;
import com.melvilor.software.settings.StakeoutSettings;
import com.melvilor.survey.curve.StakeoutCurveController;
import com.melvilor.survey.electric.ElectricLineStakeout;
import com.melvilor.survey.electric.ElectricStakeout;
import com.melvilor.survey.electric.StakeoutDisplay;
import com.melvilor.survey.piling.PilingStakeoutManager;
import com.melvilor.survey.road.RoadManager;
import com.melvilor.survey.stakeout.LineStakeout;
import com.melvilor.survey.stakeout.StakeoutController;
import com.melvilor.survey.stakeout.ElementStakeoutController;
import com.melvilor.survey.stakeout.StakeoutManager;
import com.melvilor.survey.triangle.StakeTriangleController;

import app.cad.entity.PointEntity;
import app.survey.config.AntennaType;

/**
 * Current work mode of the survey screens, the default name and code of the next point, and the
 * stake calculation of the current mode at a measured position.
 */
public class SurveyManager
{
	private static SurveyManager instance = null;

	private WorkMode workMode = WorkMode.WORK_MODE_NULL;

	public static SurveyManager getInstance()
	{
		if (instance == null)
		{
			instance = new SurveyManager();
		}
		return instance;
	}

	public WorkMode getWorkMode()
	{
		return workMode;
	}

	public void setWorkMode(WorkMode mode)
	{
		workMode = mode == null ? WorkMode.WORK_MODE_NULL : mode;
	}

	/** Antenna height type of the current antenna setting, taken by each new record. */
	public AntennaType getAntennaType()
	{
		return AntennaConfig.getInstance().getHeightType();
	}

	/** Measured antenna height of the current antenna setting. */
	public double getAntennaHeight()
	{
		return AntennaConfig.getInstance().getHeightValue();
	}

	/** A survey or stakeout screen is open. */
	public boolean isSurveyEnabled()
	{
		return workMode != WorkMode.WORK_MODE_NULL;
	}

	/** The stakeout display shows the direction prompt. */
	public boolean isShowDirection()
	{
		return StakeoutSettings.getInstance().shouldPromptDirection() && workMode.isStakeoutMode();
	}

	/** Default name of the next point in the current mode. */
	public String getPointName()
	{
		return getPointName(workMode);
	}

	/**
	 * Default name of the next point: empty, the last point's name, or the last point's name
	 * stepped by the configured increment; the project's start name while no point exists.
	 */
	public String getPointName(WorkMode mode)
	{
		PointSurveyConfig config = PointSurveyConfig.getInstance();
		DefaultValueType nameType = config.getDefaultNameType();
		if (nameType == DefaultValueType.DEFAULT_TYPE_EMPTY)
		{
			return "";
		}

		String lastName = StakeoutPointManager.getInstance().getLastPointName();
		if (lastName == null || lastName.isEmpty())
		{
			return config.getPointName();
		}
		if (nameType == DefaultValueType.DEFAULT_TYPE_SAME_PRE)
		{
			return lastName;
		}
		return TextUtil.nextSerialName(lastName, config.getPointNameAddStep());
	}

	/** Default code of the next point in the current mode. */
	public String getPointCode()
	{
		return getPointCode(workMode);
	}

	/** Empty, or the last point's code when the code follows the previous point. */
	public String getPointCode(WorkMode mode)
	{
		DefaultValueType codeType = PointSurveyConfig.getInstance().getCurrentCodeType();
		if (codeType != DefaultValueType.DEFAULT_TYPE_SAME_PRE)
		{
			return "";
		}
		PointEntity lastPoint = StakeoutPointManager.getInstance().getLastPoint();
		return lastPoint == null || lastPoint.blockName == null ? "" : lastPoint.blockName;
	}

	/** Name types the settings offer: stakeout modes may also take the stake point's name. */
	public ArrayList<DefaultValueType> getPointNameList()
	{
		ArrayList<DefaultValueType> list = new ArrayList<DefaultValueType>();
		list.add(DefaultValueType.DEFAULT_TYPE_STEP_ADD);
		list.add(DefaultValueType.DEFAULT_TYPE_SAME_PRE);
		list.add(DefaultValueType.DEFAULT_TYPE_EMPTY);
		if (workMode.isStakeoutMode())
		{
			list.add(DefaultValueType.DEFAULT_TYPE_STAKE_POINT_NAME);
			list.add(DefaultValueType.DEFAULT_TYPE_STAKE_POINT_NAME_ADD);
			list.add(DefaultValueType.DEFAULT_TYPE_STAKE_POINT_NAME_K);
		}
		return list;
	}

	public ArrayList<DefaultValueType> getCodeTypeList()
	{
		return getCodeTypeList(workMode);
	}

	/** Code types a mode supports; PointSurveyConfig falls back to empty for any other. */
	public ArrayList<DefaultValueType> getCodeTypeList(WorkMode mode)
	{
		ArrayList<DefaultValueType> list = new ArrayList<DefaultValueType>();
		list.add(DefaultValueType.DEFAULT_TYPE_EMPTY);
		list.add(DefaultValueType.DEFAULT_TYPE_SAME_PRE);
		switch (mode)
		{
		case WORK_MODE_STAKEOUT_POINT:
		case WORK_MODE_STAKEOUT_CATCH_POINT:
			list.add(DefaultValueType.DEFAULT_TYPE_STAKE_POINT_NAME);
			break;
		case WORK_MODE_STAKEOUT_LINE:
		case WORK_MODE_STAKEOUT_CURVE:
		case WORK_MODE_STAKEOUT_ROAD:
		case WORK_MODE_STAKEOUT_OBJECT:
		case WORK_MODE_STAKEOUT_SLOPE:
		case WORK_MODE_STAKEOUT_EXCAVATION_LINE:
			list.add(DefaultValueType.DEFAULT_TYPE_TARGET_MILEAGE);
			list.add(DefaultValueType.DEFAULT_TYPE_STAKE_MILEAGE);
			list.add(DefaultValueType.DEFAULT_TYPE_TARGET_MILEAGE_K);
			break;
		case WORK_MODE_ELECTRIC_SURVEY:
			list.add(DefaultValueType.DEFAULT_TYPE_CENTER_SECTION);
			break;
		case WORK_MODE_SURVEY:
		case WORK_MODE_SURVEY_POLYLINE:
		case WORK_MODE_SURVEY_POLYGON:
		case WORK_MODE_CAD_EDIT:
			list.add(DefaultValueType.DEFAULT_TYPE_NEXT_CODE_SAME_DIRECTION);
			list.add(DefaultValueType.DEFAULT_TYPE_NEXT_CODE_ZIG_ZAG);
			break;
		default:
			break;
		}
		return list;
	}

	/**
	 * Stake result of the current mode for a measured position (north, east, height), or null
	 * when the mode stakes nothing or has no target.
	 */
	public tagStakeResult calculateStake(double north, double east, double height)
	{
		switch (workMode)
		{
		case WORK_MODE_STAKEOUT_POINT:
			return StakeoutPointManager.getInstance().updateStakeResult(north, east, height);
		case WORK_MODE_STAKEOUT_CATCH_POINT:
			return StakeoutManager.getInstance().calculateStake(north, east, height);
		case WORK_MODE_STAKEOUT_LINE:
		case WORK_MODE_STAKEOUT_GEOPHYSICAL:
			return LineStakeout.getInstance().computeStakeResult(north, east, height);
		case WORK_MODE_STAKEOUT_CURVE:
			return StakeoutCurveController.getInstance().calculateResult(north, east, height);
		case WORK_MODE_STAKEOUT_TRIANGLE:
			return StakeTriangleController.getInstance().updateStakeResult(north, east, height);
		case WORK_MODE_ELECTRIC_SURVEY:
			return StakeoutDisplay.getInstance().computeStakeOut(north, east, height);
		case WORK_MODE_STAKEOUT_TOWER:
			return ElectricLineStakeout.getInstance().calculateStakeResult(north, east, height);
		case WORK_MODE_STAKEOUT_ANGLE_BISECTOR:
			return ElectricStakeout.getInstance().computeStake(east, north, height);
		case WORK_MODE_STAKEOUT_ROAD:
			return RoadManager.getInstance().calculateStakeResult(north, east, height);
		case WORK_MODE_STAKEOUT_OBJECT:
		case WORK_MODE_STAKEOUT_SLOPE:
		case WORK_MODE_STAKEOUT_EXCAVATION_LINE:
			return ElementStakeoutController.getInstance().calcStakeResult(north, east, height);
		case WORK_MODE_STAKEOUT_MOUNTAIN:
			return StakeoutController.getInstance().computeResult(north, east, height);
		case WORK_MODE_STAKEOUT_PILING:
			return PilingStakeoutManager.getInstance().updateStakeResult(north, east, height);
		default:
			return null;
		}
	}

}
