package com.melvilor.software.settings;

import com.melvilor.base.IniFile;
import com.melvilor.project.ProjectManager;
import com.melvilor.survey.WorkMode;
import com.melvilor.survey.display.LevelPanelConfig;
import com.melvilor.survey.display.PadPanelConfig;
import com.melvilor.survey.display.PointStakeDisplayConfig;
import com.melvilor.survey.display.SurveyDisplayConfig;
import com.melvilor.survey.display.TpsSurveyPanelConfig;

import java.util.HashMap;

/**
 * Display items and menu buttons of the survey screens, one SurveyDisplayConfig per work mode,
 * kept in the project's ConfigDisplayInfo.ini (one line per work mode that was shown).
 */
public class DisplayInfoService {

	private static DisplayInfoService  instance = null;

	private final HashMap<WorkMode, SurveyDisplayConfig> configs = new HashMap<>();

	private final IniFile iniFile = new IniFile();

	public static DisplayInfoService getInstance()
	{
		if (null == instance)
		{
			instance = new DisplayInfoService();
		}

		return instance;
	}

	/**
	 * CAD and piling screens get the CAD panel, point stakeout its own (previous/next point), the
	 * other stakeout screens the stake panel, and the survey screens the level panel. A mode's
	 * saved selection is read on its first use.
	 */
	public SurveyDisplayConfig getDisplayConfig(WorkMode workMode)
	{
		SurveyDisplayConfig config = configs.get(workMode);
		if (null == config)
		{
			if (workMode.isCadMode() || workMode == WorkMode.WORK_MODE_STAKEOUT_OBJECT || workMode == WorkMode.WORK_MODE_STAKEOUT_PILING)
			{
				config = new TpsSurveyPanelConfig();
			}
			else if (workMode == WorkMode.WORK_MODE_STAKEOUT_POINT)
			{
				config = new PointStakeDisplayConfig();
			}
			else if (workMode.isStakeoutMode())
			{
				config = new PadPanelConfig();
			}
			else
			{
				config = new LevelPanelConfig();
			}
			config.loadSettings(iniFile.getString(getKey(workMode)), true);
			configs.put(workMode, config);
		}

		return config;
	}

	private String getKey(WorkMode workMode)
	{
		return "[WorkMode" + workMode.getCode() + "]";
	}

	public boolean load()
	{
		// A project without the file starts from the defaults of each panel.
		configs.clear();
		return iniFile.load(ProjectManager.getInstance().getProjectConfigPath() + "/ConfigDisplayInfo.ini");
	}

	public boolean save()
	{
		for (WorkMode workMode : configs.keySet())
		{
			iniFile.setString(getKey(workMode), configs.get(workMode).toString());
		}

		return iniFile.save(ProjectManager.getInstance().getProjectConfigPath() + "/ConfigDisplayInfo.ini");
	}
}
