/*
 * Holds the curve stakeout options in one shared instance and persists them to
 * ConfigCurveStakeout.ini in the project config folder. getInstance builds the object with
 * constructor values only. loadConfig first replaces everything with resetDefaults and then reads
 * each key, and saveConfig writes all seven fields with version V1.0.0, so the set of keys in both
 * methods must match.
 */
package com.melvilor.project.config;

import com.melvilor.base.IniFile;
import com.melvilor.lineroadlib.MakeType;
import com.melvilor.project.ProjectManager;

public class CurveStakeoutConfig 
{
	private double 									stakeOffset;
	private boolean									stakePoint;
	private MakeType								makeType;
	private double									stakeInterval;
	private boolean									displayAllLine;			// 是否显示全部线
	private boolean									displayKeyPoint;		// 是否显示关键点
	private boolean									displayCalculatePoint;	// 是否显示计算点

	private IniFile		config;

	private static CurveStakeoutConfig instance = null;
	
	/**
	 * These starting values differ from resetDefaults (interval 25.0 here against 50.0, and the
	 * all-line and calculated-point flags swapped), so they apply only until the first loadConfig.
	 */
	public CurveStakeoutConfig()
	{
		this.displayAllLine	= true;
		this.displayKeyPoint = true;
		this.displayCalculatePoint = false;
		
		this.stakePoint = true;
		this.makeType = MakeType.MAKE_TYPE_INTEGRAL_MARK;
		this.stakeOffset = 0.0;
		this.stakeInterval = 25.0;

		config = new IniFile();
	}

	static public CurveStakeoutConfig getInstance()
	{
		if (null == instance)
		{
			instance = new CurveStakeoutConfig();
		}
		return instance;
	}
	
	public MakeType getMakeType()
	{
		return makeType;
	}

	public double getStakeInterval()
	{
		return stakeInterval;
	}

	public double getStakeOffset()
	{
		return stakeOffset;
	}

	/**
	 * Called by loadConfig before the file is opened, so a missing or unreadable file leaves these
	 * values rather than the constructor's; for example the interval becomes 50.0.
	 */
	public void resetDefaults()
	{
		this.stakeOffset = 0.0;
		this.stakePoint = true;
		this.makeType = MakeType.MAKE_TYPE_INTEGRAL_MARK;
		this.stakeInterval = 50.0;
		this.displayAllLine	= false;
		this.displayKeyPoint = true;
		this.displayCalculatePoint = true;
	}
	
	public boolean isDisplayCalculatePoint()
	{
		return displayCalculatePoint;
	}

	public boolean isDisplayKeyPoint()
	{
		return displayKeyPoint;
	}

	public boolean isStakePoint()
	{
		return stakePoint;
	}

	/**
	 * Returns false when the file cannot be loaded, with every field at its resetDefaults value.
	 */
	public boolean loadConfig()
	{
		this.resetDefaults();
		
		String strThePath = ProjectManager.getInstance().getProjectConfigPath() + "/ConfigCurveStakeout.ini";
		if (!config.load(strThePath))
		{
			return false;
		}

		config.getString("[Version]");			
		this.stakeOffset = config.getDouble("[StakeOffset]");
		this.stakePoint = config.getBoolean("[StakePoint]");
		// The stored integer goes back through MakeType.fromValue, matching getValue in
		// saveConfig, so both must use the same numbering.
		this.makeType = MakeType.fromValue(config.getInt("[MakeType]"));
		this.stakeInterval = config.getDouble("[StakeInterval]");			
		this.displayAllLine = config.getBoolean("[DisplayAllLine]");
		this.displayKeyPoint = config.getBoolean("[DisplayKeyPoint]");
		this.displayCalculatePoint = config.getBoolean("[DisplayCalculatePoint]");

		return true;
	}
	
	public boolean saveConfig()
	{
		String strThePath = ProjectManager.getInstance().getProjectConfigPath() + "/ConfigCurveStakeout.ini";
		
		config.setString("[Version]", "V1.0.0");
		
		config.setBoolean("[StakePoint]", this.stakePoint);
		config.setDouble("[StakeOffset]", this.stakeOffset);
		config.setInt("[MakeType]", this.makeType.getValue());
		config.setDouble("[StakeInterval]", this.stakeInterval);
		config.setBoolean("[DisplayAllLine]", this.displayAllLine);
		config.setBoolean("[DisplayKeyPoint]", this.displayKeyPoint);
		config.setBoolean("[DisplayCalculatePoint]", this.displayCalculatePoint);
		
		return config.save(strThePath);
	}

	public void setDisplayCalculatePoint(boolean displayCalculatePoint)
	{
		this.displayCalculatePoint = displayCalculatePoint;
	}

	public void setDisplayKeyPoint(boolean displayKeyPoint)
	{
		this.displayKeyPoint = displayKeyPoint;
	}

	public void setMakeType(MakeType makeType)
	{
		this.makeType = makeType;
	}

	public void setStakeInterval(double stakeInterval)
	{
		this.stakeInterval = stakeInterval;
	}

	public void setStakeOffset(double stakeOffset)
	{
		this.stakeOffset = stakeOffset;
	}

	public void setStakePoint(boolean stakePoint)
	{
		this.stakePoint = stakePoint;
	}
}
