/*
 * Stores the line stakeout settings in a lazily created shared instance tied to
 * ConfigLineStakeout.ini under the project config folder. load calls reset first. If the file
 * cannot be loaded, it returns false without reading anything, leaving every field at its default.
 * On success each field is overwritten from its key. save writes all of them, plus a fixed version
 * string, through the same IniFile object.
 */
package com.melvilor.project.config;

import com.melvilor.base.IniFile;
import com.melvilor.lineroadlib.MakeType;
import com.melvilor.project.ProjectManager;

public class LineStakeoutConfig 
{
	private static LineStakeoutConfig instance = null; 
	
	private boolean displayAllLine;

	private boolean stakePoint;

	private MakeType makeType;

	private double stakeInterval;
	
	private boolean slopeDistance;
	
	/**
	 * Kept as one string and passed to and from the file unchanged.
	 */
	private String mileageList;	
	
	private IniFile		iniFile;
	
	public LineStakeoutConfig() 
	{	
		displayAllLine = true;
		
		stakePoint = false;
		
		makeType = MakeType.MAKE_TYPE_INTEGRAL_MARK;
		
		stakeInterval = 50;
		
		slopeDistance = false;
		
		mileageList = "";
		
		iniFile =  new IniFile();
	}
	
	public static LineStakeoutConfig getInstance() 
	{		
		if (instance == null) 
		{
			instance = new  LineStakeoutConfig();  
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
	
	/**
	 * Restores every field to the constructor defaults, so a failed load always leaves a known
	 * state.
	 */
	public void reset()
	{
		displayAllLine = true;
		
		stakePoint = false;
		
		makeType = MakeType.MAKE_TYPE_INTEGRAL_MARK;
		
		stakeInterval = 50;
		
		slopeDistance = false;	
		
		mileageList = "";
	}
	
	public boolean isDisplayAllLine() 
	{
		return displayAllLine;
	}

	public boolean isSlopeDistance() 
	{
		return slopeDistance;
	}

	public boolean isStakePoint() 
	{
		return stakePoint;
	}

	public boolean load()
	{
		reset();
		
		String pathName = ProjectManager.getInstance().getProjectConfigPath() + "/ConfigLineStakeout.ini";
		
		if (!iniFile.load(pathName))
		{
			return false;
		}
		
		iniFile.getString("[Version]");
		
		displayAllLine = iniFile.getBoolean("[DisplayAllLine]");
		
		stakePoint = iniFile.getBoolean("[StakePoint]");
		
		// MakeType.fromValue turns the stored integer back into the enum that save wrote with
		// getValue.
		makeType = MakeType.fromValue(iniFile.getInt("[MakeType]"));
		
		stakeInterval = iniFile.getDouble("[StakeInterval]");
		
		slopeDistance = iniFile.getBoolean("[SlopeDistance]");
		
		mileageList = iniFile.getString("[StakeMileageList]");
		
		return true;
	}
	
	public boolean save()
	{
		String pathName = ProjectManager.getInstance().getProjectConfigPath() + "/ConfigLineStakeout.ini";
		
		iniFile.setString("[Version]", "V1.0.0");
		
		iniFile.setBoolean("[DisplayAllLine]", displayAllLine);
		
		iniFile.setBoolean("[StakePoint]", stakePoint);
		
		iniFile.setInt("[MakeType]", makeType.getValue());
		
		iniFile.setDouble("[StakeInterval]", stakeInterval);
		
		// Written as the integer 1 or 0, while load reads it back with getBoolean. The other flags
		// are written with setBoolean.
		iniFile.setInt("[SlopeDistance]", (slopeDistance ? 1 : 0));
		
		iniFile.setString("[StakeMileageList]", mileageList);
				
		return iniFile.save(pathName);
	}

	public void setDisplayAllLine(boolean displayAllLine) 
	{
		this.displayAllLine = displayAllLine;
	}

	public void setMakeType(MakeType makeType) 
	{
		this.makeType = makeType;
	}

	public void setSlopeDistance(boolean slopeDistance) 
	{
		this.slopeDistance = slopeDistance;
	}

	public void setStakeInterval(double stakeInterval) 
	{
		this.stakeInterval = stakeInterval;
	}

	public void setStakePoint(boolean stakePoint) 
	{
		this.stakePoint = stakePoint;
	}
}
