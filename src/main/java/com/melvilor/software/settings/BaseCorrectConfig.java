/*
 * Persists one BaseCorrectData record either in a global ini under the config path or in a
 * per-project ini, chosen by the applyAllProject flag. load first reads the global file to decide
 * that flag, then reads every field from whichever file applies and clears the record if its
 * stored offset is out of range. save writes the fields to the chosen file and, in per-project
 * mode, also sets the global file's flag to false so the next load goes to the project file.
 * getInstance does not load, so callers must call load before relying on the values.
 */
package com.melvilor.software.settings;

import com.melvilor.base.AppHelper;
import com.melvilor.base.IniFile;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.backup.BackupType;
import com.melvilor.project.backup.ProjectBackup;
import com.melvilor.project.data.ProjectDatabase;

import java.io.File;

public class BaseCorrectConfig extends BaseCorrectData
{
	// 单例
	private static BaseCorrectConfig instance;

	private IniFile						iniFile;

	private boolean						checkBaseUpdate;
	
	private boolean						applyAllProject;

	/**********************************************************************************/
	public static BaseCorrectConfig getInstance()
	{
		if (instance == null)
		{
			// Unlike the other settings singletons, nothing is loaded here.
			instance = new BaseCorrectConfig();
		}
		return instance;
	}

	/**********************************************************************************/
	public BaseCorrectConfig()
	{
		iniFile = new IniFile();
		// checkBaseUpdate is true until load reads the stored value.
		checkBaseUpdate = true;
		applyAllProject = false;
	}
	
	/**********************************************************************************/
	public boolean isApplyAllProject()
	{
		return applyAllProject;
	}

	/**********************************************************************************/
	public boolean isCheckBaseUpdate()
	{
		return checkBaseUpdate;
	}

	/**********************************************************************************/
	// 加载配置
	public boolean load()
	{
		// Clearing first means a failed load leaves an empty record, not values from a previous
		// project.
		clear();

		String configFile = ProjectManager.getInstance().getConfigPath() + "/ConfigBaseCorrect.ini";
		// If the global file cannot be read, or the special edition is active, the per-project
		// file is always used.
		if (!iniFile.load(configFile) || AppHelper.getConfig().isSpecialEdition())
		{
			applyAllProject = false;
		}
		else
		{
			File project_config_ini = new File(ProjectManager.getInstance().getProjectConfigPath() + "/ConfigBaseCorrect.ini");
			// When the key is absent the default depends on the project file: no project file
			// gives true (use global), an existing one gives false.
			applyAllProject = iniFile.getBoolean("[ApplyAllProject]", !project_config_ini.exists());
		}

		if (!applyAllProject)
		{
			configFile = ProjectManager.getInstance().getProjectConfigPath()
					+ "/ConfigBaseCorrect.ini";
			// The same IniFile is reloaded from the project path; if that fails the method returns
			// false with the record already cleared.
			if (!iniFile.load(configFile))
			{
				return false;
			}
		}

		// The version is read but not checked.
		iniFile.getString("[Version]");
		timeTag = iniFile.getString("[KeyId]");
		baseName = iniFile.getString("[GnssPointName]");
		gnssCoord.setLatitude(iniFile.getDouble("[GnssCoordLatitude]"));
		gnssCoord.setLongitude(iniFile.getDouble("[GnssCoordLongitude]"));
		gnssCoord.setHeight(iniFile.getDouble("[GnssCoordAltitude]"));
		pointName = iniFile.getString("[KnownPointName]");
		knownCoord.setNorth(iniFile.getDouble("[KnownCoordNorth]"));
		knownCoord.setEast(iniFile.getDouble("[KnownCoordEast]"));
		knownCoord.setHeight(iniFile.getDouble("[KnownCoordHeight]"));
		remark = iniFile.getString("[BaseId]");

		checkBaseUpdate = iniFile.getBoolean("[CheckBaseUpdate]");

		displayTime = iniFile.getString("[CorrectTime]");
		correctOffset.setLatitude(iniFile.getDouble("[CorrectLatitude]"));
		correctOffset.setLongitude(iniFile.getDouble("[CorrectLongitude]"));
		correctOffset.setHeight(iniFile.getDouble("[CorrectAltitude]"));

		// 如果设置就不正常
		if (Math.abs(correctOffset.getLatitude()) > 1.0 || Math.abs(correctOffset.getLongitude()) > 1.0)
		{
			// An offset of more than 1.0 in latitude or longitude, for example 1.5, clears the
			// whole record, yet load still reports success.
			clear();
		}

		return true;
	}

	/**********************************************************************************/
	// 保存配置
	public boolean save()
	{
		// Fields are set on the IniFile that the last load filled, then written to the file chosen
		// below.
		iniFile.setString("[Version]", "V1.0.0");

		iniFile.setString("[KeyId]", timeTag);
		iniFile.setString("[GnssPointName]", baseName);
		iniFile.setDouble("[GnssCoordLatitude]", gnssCoord.getLatitude());
		iniFile.setDouble("[GnssCoordLongitude]", gnssCoord.getLongitude());
		iniFile.setDouble("[GnssCoordAltitude]", gnssCoord.getHeight());
		iniFile.setString("[KnownPointName]", pointName);
		iniFile.setDouble("[KnownCoordNorth]", knownCoord.getNorth());
		iniFile.setDouble("[KnownCoordEast]", knownCoord.getEast());
		iniFile.setDouble("[KnownCoordHeight]", knownCoord.getHeight());
		iniFile.setString("[BaseId]", remark);

		iniFile.setBoolean("[CheckBaseUpdate]", checkBaseUpdate);

		iniFile.setString("[CorrectTime]", displayTime);
		iniFile.setDouble("[CorrectLatitude]", correctOffset.getLatitude());
		iniFile.setDouble("[CorrectLongitude]", correctOffset.getLongitude());
		iniFile.setDouble("[CorrectAltitude]", correctOffset.getHeight());

		// The per-project file is the default target; global mode switches it below.
		String configFile = ProjectManager.getInstance().getProjectConfigPath() 
			+ "/ConfigBaseCorrect.ini";
		if (applyAllProject)
		{
			configFile = ProjectManager.getInstance().getConfigPath() + "/ConfigBaseCorrect.ini";
			// The flag is written only into the global file; the per-project file never carries
			// it.
			iniFile.setBoolean("[ApplyAllProject]", true);
		}
		else
		{
			String configFile2 = ProjectManager.getInstance().getConfigPath() 
				+ "/ConfigBaseCorrect.ini";

			IniFile oTempIniFile = new IniFile();
			// The global file is loaded, marked false and saved so that the next load, which reads
			// this flag first, picks the per-project file; results of this load and save are
			// ignored.
			oTempIniFile.load(configFile2);
			oTempIniFile.setBoolean("[ApplyAllProject]", false);
			oTempIniFile.save(configFile2);
		}

		// Only the main file's save result is returned.
		return iniFile.save(configFile);
	}

	/**********************************************************************************/
	public void notifyChanged()
	{
		// The current values are recorded in the project database and then a backup entry is
		// written; the ini file is not saved here.
		ProjectDatabase.getInstance().insertBaseChangeCorrect(this);
		
		ProjectBackup.getInstance().writeRecord(BackupType.TYPE_BACKUP_BASE_CORRECT_CHANGE);
	}

	/**********************************************************************************/
	public void setApplyAllProject(boolean applyAllProject)
	{
		// Takes effect only when save or load next runs.
		this.applyAllProject = applyAllProject;
	}

	/**********************************************************************************/
	public void setCheckBaseUpdate(boolean checkBaseUpdate)
	{
		this.checkBaseUpdate = checkBaseUpdate;
	}

}
