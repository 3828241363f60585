/*
 * Holds the pile stakeout settings, read from and written to ConfigPilingStakeout.ini in the
 * project config folder. Unlike the other stakeout configs, getInstance calls load as soon as it
 * creates the shared instance, so the first caller already sees the file values. load resets to
 * defaults and then reads the file. It takes the direction-prompt flag only from files whose
 * version string is greater than V1.0.0. save always stamps V1.0.1 and writes that flag, so a file
 * saved here carries it on the next load.
 */
package com.melvilor.project.config;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.IniFile;
import com.melvilor.project.ProjectManager;

public class PilingStakeoutConfig 
{
	private static PilingStakeoutConfig instance = null;
	
	private int pilingType;			//	算点方式
	
	private double pilingAzimuth;	//	桩线方位角
	
	private double pilingLength;	//	桩线长度限制

	private boolean promptDirection;

	private double promptRange;		//	方向提示范围
	
	private double stakeoutRecordRange;	//	放样记录范围

	private boolean correctedAzimuth;//是否纠正桩线方向	
	
	private boolean skipStakedPoint;//跳过已放样点		
		
	/**
	 * Passed through to the file as a plain string; reset clears it.
	 */
	private String cadMapFileConfig;	
		
	private IniFile iniFile;
	
	public PilingStakeoutConfig()
	{
		pilingType = 0;
		pilingAzimuth = 0.0;
		pilingLength = 0.5;
		promptDirection = true;
		promptRange = 1.0;
		stakeoutRecordRange = 0.1;
		correctedAzimuth = true;
		skipStakedPoint = true;
		
		cadMapFileConfig = "";
		iniFile =  new IniFile();
	}
	
	public static PilingStakeoutConfig getInstance()
	{
		if (instance == null)
		{
			instance = new PilingStakeoutConfig();
			// The result is ignored. If the file cannot be loaded, the instance keeps the defaults
			// that reset set at the start of load.
			instance.load();
		}
		
		return instance;
	}	
	
	public String getCadMapFileConfig() 
	{
		return cadMapFileConfig;
	}

	public double getPilingAzimuth() 
	{
		return pilingAzimuth;
	}

	public double getPilingLength() 
	{
		return pilingLength;
	}

	public int getPilingType() 
	{
		return pilingType;
	}

	public double getPromptRange() 
	{
		return promptRange;
	}
	
	public double getStakeoutRecordRange()
	{
		return stakeoutRecordRange;
	}
	
	/**
	 * Name of the pile symbol: the label of the piling type (1 square, drawn turned by the piling
	 * azimuth; otherwise round).
	 */
	public String getSymbolName()
	{
		// pilingType 1 picks the type-1 label; every other value, including 0 and any unknown
		// number, picks the type-0 label.
		return AppHelper.getStringById(pilingType == 1 ? R.string.string_piling_type_1 : R.string.string_piling_type_0);
	}
	
	/**
	 * Sets every field back to the constructor defaults; load depends on this before it reads the
	 * file.
	 */
	public void reset()
	{
		pilingType = 0;

		pilingAzimuth = 0.0;
		
		pilingLength = 0.5;

		promptDirection = true;
		
		promptRange = 1.0;

		stakeoutRecordRange = 0.1;
		
		correctedAzimuth = true;
		
		skipStakedPoint = true;
		
		cadMapFileConfig = "";
	}
	
	public boolean isCorrectedAzimuth()
	{
		return correctedAzimuth;
	}
	
	public boolean isPromptDirection() {
		return promptDirection;
	}	
	
	public boolean isSkipStakedPoint()
	{
		return skipStakedPoint;
	}
		
	public boolean load()
	{
		reset();
		
		String pathName = ProjectManager.getInstance().getProjectConfigPath() + "/ConfigPilingStakeout.ini";
		
		if (!iniFile.load(pathName))
		{
			return false;
		}
		
		String version = iniFile.getString("[Version]");
		
		// This is a plain string comparison. "V1.0.1" compares greater than "V1.0.0", so its flag
		// is read, while a V1.0.0 file leaves the reset default of true.
		if(version.compareTo("V1.0.0") > 0)
		{
			promptDirection = iniFile.getBoolean("[StakeoutPromptDirection]");
		}
		
		pilingType = iniFile.getInt("[PilingType]");
		
		pilingAzimuth = iniFile.getDouble("[PilingAzimuth]");
		
		pilingLength = iniFile.getDouble("[PilingLength]");
		// A length under 0.01, zero or negative, is replaced by the default 0.5. For example,
		// 0.005 becomes 0.5.
		if(pilingLength < 0.01)
		{
			pilingLength = 0.5;
		}
		
		promptRange = iniFile.getDouble("[PromptRange]");
		
		stakeoutRecordRange = iniFile.getDouble("[StakeoutRecordRange]");
		
		skipStakedPoint = iniFile.getBoolean("[SkipStakedPoint]");

		correctedAzimuth = iniFile.getBoolean("[CorrectedAzimuth]");
		
		cadMapFileConfig = iniFile.getString("[CadMapFileConfig]");
		
		return true;
	}
	
	public boolean save()
	{
		String pathName = ProjectManager.getInstance().getProjectConfigPath() + "/ConfigPilingStakeout.ini";
		
		// The version is stamped V1.0.1 whatever version was read, which makes the next load take
		// the prompt flag from the file.
		iniFile.setString("[Version]", "V1.0.1");

		iniFile.setBoolean("[StakeoutPromptDirection]", promptDirection);

		iniFile.setInt("[PilingType]", pilingType);
		
		iniFile.setDouble("[PilingAzimuth]", pilingAzimuth);
		
		iniFile.setDouble("[PilingLength]", pilingLength);

		iniFile.setDouble("[PromptRange]", promptRange);
		
		iniFile.setDouble("[StakeoutRecordRange]", stakeoutRecordRange);
		
		iniFile.setBoolean("[SkipStakedPoint]", skipStakedPoint);
		
		iniFile.setBoolean("[CorrectedAzimuth]", correctedAzimuth);
		
		iniFile.setString("[CadMapFileConfig]", cadMapFileConfig);
		
		return iniFile.save(pathName);
	}
	
	public void setCadMapFileConfig(String cadMapFileConfig) 
	{
		this.cadMapFileConfig = cadMapFileConfig;
	}

	public void setCorrectedAzimuth(boolean correctedAzimuth) 
	{
		this.correctedAzimuth = correctedAzimuth;
	}
	
	public void setPilingAzimuth(double pilingAzimuth) 
	{
		this.pilingAzimuth = pilingAzimuth;
	}

	public void setPilingLength(double pilingLength)
	{
		this.pilingLength = pilingLength;
	}

	public void setPilingType(int pilingType) 
	{
		this.pilingType = pilingType;
	}

	public void setPromptRange(double promptRange) 
	{
		this.promptRange = promptRange;
	}

	public void setPromptDirection(boolean promptDirection) {
		this.promptDirection = promptDirection;
	}

	public void setSkipStakedPoint(boolean skipStakedPoint)
	{
		this.skipStakedPoint = skipStakedPoint;
	}
	
	public void setStakeoutRecordRange(double stakeRecordRange)
	{
		this.stakeoutRecordRange = stakeRecordRange;
	}
}
