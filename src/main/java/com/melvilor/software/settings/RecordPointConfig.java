/*
 * Holds the point-recording conditions for each kind of survey, plus the TPS record count, the
 * static record time and whether base surveys go to the point library. It is shared through
 * getInstance and stored in ConfigRecordPoint.ini in the config folder. initDefaults seeds each
 * PointRecordParams with its record mode, then loadFromFile overwrites them through parse, and
 * saveToFile writes them back with toString. getCurrentCondition picks the set that applies from
 * the survey work mode and the PPK setting.
 */
package com.melvilor.software.settings;

import com.melvilor.base.AppHelper;
import com.melvilor.base.AppId;
import com.melvilor.base.IniFile;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.config.PointSurveyConfig;
import com.melvilor.survey.PointRecordMode;
import com.melvilor.survey.SurveyManager;
import com.melvilor.survey.WorkMode;

public class RecordPointConfig {

	private static RecordPointConfig  instance = null;

	public static RecordPointConfig getInstance()
	{
		if (null == instance)
		{
			instance = new RecordPointConfig();
			instance.initDefaults();
		}
		
		return instance;
	}
	
	/**
	 * One condition set per recording context; the getters return these objects themselves, so a
	 * caller editing one changes this singleton.
	 */
	protected PointRecordParams	continuum = new PointRecordParams();
	protected PointRecordParams	ppk = new PointRecordParams();
	protected PointRecordParams	smooth = new PointRecordParams();
	protected PointRecordParams	smoothControl = new PointRecordParams();
	protected PointRecordParams	control = new PointRecordParams();
	protected PointRecordParams	base = new PointRecordParams();
	protected PointRecordParams	gis = new PointRecordParams();
	protected PointRecordParams	electric = new PointRecordParams();
	
	private boolean	baseSurveySaveToLibrary = true;					// 基站测量是否保存到点库
	
	private int staticRecordTime = 900;							// 静态采集延时时间
	private int tpsRecordCount = 1;
	
	private IniFile iniFile = new IniFile();
	
	public PointRecordParams getBaseCondition() {
		return base;
	}

	public PointRecordParams getContinuumCondition() {
		return continuum;
	}
	
	public PointRecordParams getControlCondition() {
		return control;
	}
	
	public PointRecordParams getCurrentCondition() {

		// Checks run in priority order: text-control mode, then PPK, then any GIS mode, then the
		// electric, tower and bisector stakeout modes, and smooth for everything else. So PPK
		// enabled in a GIS mode returns ppk.
		if (SurveyManager.getInstance().getWorkMode() == WorkMode.WORK_MODE_SURVEY_TEXT_CONTROL)
		{
			return smoothControl;
		}
		
		if (PointSurveyConfig.getInstance().isEnablePPK())
		{
			return ppk;
		}
		
		if (SurveyManager.getInstance().getWorkMode().isGisMode())
		{
			return gis;
		}
		if (SurveyManager.getInstance().getWorkMode() == WorkMode.WORK_MODE_ELECTRIC_SURVEY || 
			SurveyManager.getInstance().getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_TOWER	|| 
			SurveyManager.getInstance().getWorkMode() == WorkMode.WORK_MODE_STAKEOUT_ANGLE_BISECTOR)
		{
			return electric;
		}
		
		return smooth;
	}

	public int getStaticRecordTime() {
		return staticRecordTime;
	}

	public int getTpsRecordCount() {
		// A zero or negative count is replaced by 1 and stored back, so after initDefaults sets 0
		// the first call returns 1.
		if (tpsRecordCount <= 0)
		{
			tpsRecordCount = 1;
		}
		return tpsRecordCount;
	}

	public boolean isBaseSurveySaveToLibrary() {
		return baseSurveySaveToLibrary;
	}
	
	public void initDefaults()
	{
		// 0 leaves the count for getTpsRecordCount to turn into 1; staticRecordTime and
		// baseSurveySaveToLibrary are not reset here.
		tpsRecordCount = 0;
		
		continuum.applyRecordMode(PointRecordMode.POINT_RECORD_MODE_CONTINUUM);
		
		ppk.applyRecordMode(PointRecordMode.POINT_RECORD_MODE_STOP_GO);
		smooth.applyRecordMode(PointRecordMode.POINT_RECORD_MODE_SMOOTH);
		smoothControl.applyRecordMode(PointRecordMode.POINT_RECORD_MODE_SMOOTH_CONTROL);
		gis.applyRecordMode(PointRecordMode.POINT_RECORD_MODE_GIS);
		electric.applyRecordMode(PointRecordMode.POINT_RECORD_MODE_ELECTRIC);
		control.applyRecordMode(PointRecordMode.POINT_RECORD_MODE_CONTROL);
		base.applyRecordMode(PointRecordMode.POINT_RECORD_MODE_BASE_SURVEY);
	}
	
	public boolean loadFromFile()
	{
		// Defaults are applied first, so a missing file or a rejected version still leaves every
		// condition set seeded with its mode.
		initDefaults();
		
		String strFilename = ProjectManager.getInstance().getConfigPath() + "/ConfigRecordPoint.ini";
		if (!iniFile.load(strFilename))
		{
			return false;
		}
		
		String strVersion = iniFile.getString("[Version]");
		// Versions compare as strings: an empty version sorts before V1.0 and aborts with defaults
		// only, while V1.0 and V1.1 pass.
		if (0 > strVersion.compareTo("V1.0"))
		{
			return false;
		}
		
		tpsRecordCount = iniFile.getInt("[TpsRecordCount]", 1);

		staticRecordTime = iniFile.getInt("[StaticRecordTimeCount]", 900);
		
		baseSurveySaveToLibrary = iniFile.getBoolean("[BaseSurveySaveToPointLibrary]");
		
		// ppk
		ppk.parse(iniFile.getString("[StoreCondition_PPK]", ppk.toString()));

		// Files older than V1.1 keep the default smooth condition unless the app is TAIXUAN_KPL;
		// saveToFile always writes V1.1, so after one save the smooth key is read.
		if (0 <= strVersion.compareTo("V1.1") || AppHelper.getConfig() == AppId.APP_ID_SURVEY_TAIXUAN_KPL)
		{
			smooth.parse(iniFile.getString("[StoreConditionSmooth]"));
		}
		// Keys read with the current toString as fallback keep their seeded values when absent;
		// smooth, continuum, control and base are read without a fallback.
		smoothControl.parse(iniFile.getString("[StoreConditionSmoothControl]", smoothControl.toString()));


		gis.parse(iniFile.getString("[StoreConditionGIS]", gis.toString()));
		electric.parse(iniFile.getString("[StoreConditionElectric]", electric.toString()));
		
		continuum.parse(iniFile.getString("[StoreConditionContinuum]"));
		control.parse(iniFile.getString("[StoreConditionControl]"));
		base.parse(iniFile.getString("[StoreConditionBase]"));
		
		return true;
	}

	public boolean saveToFile()
	{
		String strFilename = ProjectManager.getInstance().getConfigPath() + "/ConfigRecordPoint.ini";

		// Written as V1.1 so the next load passes both version checks.
		iniFile.setString("[Version]", "V1.1");
		
		// Stores the raw field, so a count left at 0 by initDefaults is saved as 0 unless
		// getTpsRecordCount ran first.
		iniFile.setInt("[TpsRecordCount]", tpsRecordCount);
		
		iniFile.setInt("[StaticRecordTimeCount]", staticRecordTime);
		
		iniFile.setBoolean("[BaseSurveySaveToPointLibrary]", baseSurveySaveToLibrary);

		iniFile.setString("[StoreCondition_PPK]", ppk.toString());
		iniFile.setString("[StoreConditionSmooth]", smooth.toString());
		iniFile.setString("[StoreConditionSmoothControl]", smoothControl.toString());
		iniFile.setString("[StoreConditionGIS]", gis.toString());
		iniFile.setString("[StoreConditionElectric]", electric.toString());
		
		iniFile.setString("[StoreConditionContinuum]", continuum.toString());
		iniFile.setString("[StoreConditionControl]", control.toString());
		iniFile.setString("[StoreConditionBase]", base.toString());
		
		return iniFile.save(strFilename);
	}

	public void setBaseSurveySaveToLibrary(boolean baseSurveySaveToLibrary)
	{
		this.baseSurveySaveToLibrary = baseSurveySaveToLibrary;
	}

	public void setStaticRecordTime(int staticRecordTime)
	{
		this.staticRecordTime = staticRecordTime;
	}

	public void setTpsRecordCount(int tpsRecordCount)
	{
		this.tpsRecordCount = tpsRecordCount;
	}
}
