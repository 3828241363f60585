/*
 * Holds two settings for triangle stakeout: a thickness and whether all triangles are shown. They
 * are kept in one shared instance and written by save to ConfigTriangleStakeout.ini in the project
 * config folder.
 */
package com.melvilor.project.config;

import com.melvilor.base.IniFile;
import com.melvilor.project.ProjectManager;

public class TriangleStakeoutConfig
{
	//单例模式
	private static TriangleStakeoutConfig  instance;
	
	private double      thickness;	//三角形厚度
	/**
	 * Stored as "display", while the accessors speak of "hide", so each accessor negates it.
	 */
	private boolean     displayAllTriangle;	//是否显示全部三角形

	private IniFile     config;
	
	public TriangleStakeoutConfig()
	{
		thickness  = 0.0000;
		displayAllTriangle  = true;
		
		config = new IniFile();
	}
	
	public static TriangleStakeoutConfig getInstance()
	{
		if (instance == null)
		{
			instance = new TriangleStakeoutConfig();
		}
		return instance;
	}

	public double getThickness()
	{
		return thickness;
	}

	//判断是否隐藏全部三角形
	public boolean isHideAllTriangle()
	{
		return !displayAllTriangle;
	}
	
	/// <summary>
	/// 保存设置
	/// </summary>
	public boolean save()
	{
		// Returns the result of IniFile.save, so a write failure surfaces as false.
		String strFileName = ProjectManager.getInstance().getProjectConfigPath() + "/" + "ConfigTriangleStakeout.ini";
	
		config.setString("[Version]", "V1.0.0");
		
		config.setDouble("[TriangleThickness]", thickness);
		
		config.setBoolean("[DisplayAllTriangle]", displayAllTriangle);

		return config.save(strFileName);
	}

	public void setHideAllTriangle(boolean hideAllTriangle)
	{
		displayAllTriangle = !hideAllTriangle;
	}

	public void setThickness(double thickness)
	{
		this.thickness = thickness;
	}
}
