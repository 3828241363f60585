/*
 * Keeps two point stakeout flags in a lazily created shared instance and persists them to
 * ConfigPointStakeout.ini in the project config folder. load resets both flags first. If the file
 * cannot be loaded, it returns false without reading, so the defaults stay. save writes both flags
 * with a fixed version string.
 */
package com.melvilor.project.config;

import com.melvilor.base.IniFile;
import com.melvilor.project.ProjectManager;

public class PointStakeoutConfig 
{
	private static PointStakeoutConfig instance = null;
	
	private boolean autoMarkStakeout;//点放样时自动保存放样点
	
	private boolean skipStakedPoint;//跳过已放样点		
	
	private IniFile		iniFile;
	
	public PointStakeoutConfig() 
	{	
		autoMarkStakeout = false;
		
		skipStakedPoint = true;
		
		iniFile =  new IniFile();
	}
	
	public static PointStakeoutConfig getInstance() 
	{		
		if (instance == null) 
		{
			instance = new PointStakeoutConfig();
		}
		
		return instance; 
	}
	
	/**
	 * Restores the constructor defaults: no automatic saving of staked points, and staked points
	 * skipped.
	 */
	public void reset()
	{
		autoMarkStakeout = false;
		
		skipStakedPoint = true;
	}
	
	public boolean isAutoMarkStakeout()
	{
		return autoMarkStakeout;
	}
	
	public boolean isSkipStakedPoint()
	{
		return skipStakedPoint;
	}
	
	public boolean load()
	{
		reset();
		
		String pathName = ProjectManager.getInstance().getProjectConfigPath() + "/ConfigPointStakeout.ini";
		
		if (!iniFile.load(pathName))
		{
			return false;
		}
		
		iniFile.getString("[Version]");
		
		autoMarkStakeout = iniFile.getBoolean("[AutoMarkStakeout]");
				
		skipStakedPoint = iniFile.getBoolean("[SkipStakedPoint]");
		
		return true;
	}
	
	public boolean save()
	{
		String pathName = ProjectManager.getInstance().getProjectConfigPath() + "/ConfigPointStakeout.ini";
		
		iniFile.setString("[Version]", "V1.0.0");
		
		iniFile.setBoolean("[AutoMarkStakeout]", autoMarkStakeout);
		
		iniFile.setBoolean("[SkipStakedPoint]", skipStakedPoint);
				
		return iniFile.save(pathName);
	}

	public void setAutoMarkStakeout(boolean autoMarkStakeout)
	{
		this.autoMarkStakeout = autoMarkStakeout;
	}
	
	public void setSkipStakedPoint(boolean skipStakedPoint)
	{
		this.skipStakedPoint = skipStakedPoint;
	}
}
