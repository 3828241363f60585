/*
 * Holds the CAD stakeout settings in one lazily created shared instance, loaded from and saved to
 * ConfigCadStakeout.ini in the project config folder through a single IniFile kept for the
 * object's life. load calls reset first and then overwrites each field from the file. If the file
 * cannot be loaded, load returns false and the fields keep the values reset gave them. The two
 * fields reset does not touch keep their earlier values instead. save writes every field back
 * together with a fixed version string.
 */
package com.melvilor.project.config;

import com.melvilor.base.IniFile;
import com.melvilor.base.TextUtil;
import com.melvilor.lineroadlib.MakeType;
import com.melvilor.project.ProjectManager;

public class CadStakeoutConfig 
{
	private static CadStakeoutConfig	instance = null;
		
	private boolean includeKeyPoint;

	private boolean				stakePoint;

	private MakeType	makeType;

	private double				stakeInterval;

	private double				stakePileInterval;

	private int					segmentCount;

	private IniFile						iniFile;

	public CadStakeoutConfig()
	{
		includeKeyPoint = true;

		stakePoint = false;

		makeType = MakeType.MAKE_TYPE_INTEGRAL_MARK;

		stakeInterval = 5;

		stakePileInterval = 5;

		segmentCount = 5;

		iniFile = new IniFile();
	}

	public static CadStakeoutConfig getInstance()
	{
		if (instance == null)
		{
			instance = new CadStakeoutConfig();
		}

		return instance;
	}
	
	public double getStakeInterval()
	{
		return stakeInterval;
	}

	public double getStakePileInterval()
	{
		// Any value below 0.0001, including zero or a negative one, falls back to 5. For example,
		// a stored 0 returns 5, while 2.5 returns 2.5.
		return (stakePileInterval < 0.0001) ? 5 : stakePileInterval;
	}

	/**
	 * Leaves includeKeyPoint and stakePileInterval unchanged, so after a failed load they keep
	 * whatever they held before.
	 */
	public void reset()
	{
		stakePoint = false;

		makeType = MakeType.MAKE_TYPE_INTEGRAL_MARK;

		stakeInterval = 5;

		segmentCount = 5;
	}
	
	public boolean isIncludeKeyPoint()
	{
		return includeKeyPoint;
	}


	public boolean load()
	{
		reset();

		String pathName = ProjectManager.getInstance().getProjectConfigPath() + "/ConfigCadStakeout.ini";

		if (!iniFile.load(pathName))
		{
			return false;
		}

		iniFile.getString("[Version]");

		stakePoint = iniFile.getBoolean("[StakePoint]");

		// Unlike the plain reads around them, these two reads pass an extra value with the key:
		// true here and 5.0 for the pile interval.
		includeKeyPoint = iniFile.getBoolean("[IncludeKeyPoint]", true);
		
		stakePileInterval = iniFile.getDouble("[StakePileInterval]", 5.0);

		makeType = MakeType.fromValue(iniFile.getInt("[MakeType]"));

		stakeInterval = iniFile.getDouble("[StakeInterval]");

		segmentCount = iniFile.getInt("[SegmentCount]");

		return true;
	}

	public boolean save()
	{
		String pathName = ProjectManager.getInstance().getProjectConfigPath() + "/ConfigCadStakeout.ini";

		iniFile.setString("[Version]", "V1.0.0");

		iniFile.setBoolean("[StakePoint]", stakePoint);

		iniFile.setBoolean("[IncludeKeyPoint]", includeKeyPoint);		
		
		// Both intervals go through TextUtil.formatDouble and are written as strings, while load
		// reads them back with getDouble.
		iniFile.setString("[StakePileInterval]", TextUtil.formatDouble(stakePileInterval));

		iniFile.setInt("[MakeType]", makeType.getValue());

		iniFile.setString("[StakeInterval]", TextUtil.formatDouble(stakeInterval));

		iniFile.setInt("[SegmentCount]", segmentCount);

		return iniFile.save(pathName);
	}

	public void setIncludeKeyPoint(boolean includeKeyPoint)
	{
		this.includeKeyPoint = includeKeyPoint;
	}

	public void setStakeInterval(double stakeInterval)
	{
		this.stakeInterval = stakeInterval;
	}
	
	public void setStakePileInterval(double stakePileInterval)
	{
		this.stakePileInterval = stakePileInterval;
	}
}
