package com.melvilor.software.settings;

import com.melvilor.base.IniFile;
import com.melvilor.project.ProjectManager;

/**
 * Singleton for the piling correction. It uses the same key layout as the offset point correction.
 */
public class PilingCorrectConfig extends PointPairRecord {

	private static PilingCorrectConfig  instance = null;
	
	private IniFile iniFile = new IniFile();
	
	public static PilingCorrectConfig getInstance()
	{
		if (null == instance)
		{
			instance = new PilingCorrectConfig();
		}
		
		return instance;
	}
	
	
	public void reset2()
	{	
	}
	
	
	public boolean loadFromFile() 
	{
		this.reset();
		
		String strFilename = ProjectManager.getInstance().getProjectConfigPath() + "/ConfigPilingCorrect.ini";
		
		// Looks in the project config folder first, then falls back to the project data folder.
		// Either way the record is reset before loading.
		if (!iniFile.loadFile(strFilename))
		{
			strFilename = ProjectManager.getInstance().getProjectDataPath() + "/ConfigPilingCorrect.ini";
			if (!iniFile.loadFile(strFilename))
			{
				return false;
			}
		}
		
		iniFile.getString("[Version]");

		code = iniFile.getString("[Name]");
		timestamp = iniFile.getString("[KeyId]");
		this.flags = iniFile.getInt("[OrientationType]");
		this.name = iniFile.getString("[GnssPointName]");
		this.pointA.setN(iniFile.getDouble("[GnssCoordNorth]"));
		this.pointA.setE(iniFile.getDouble("[GnssCoordEast]"));
		this.pointA.setH(iniFile.getDouble("[GnssCoordHeight]"));
		this.azimuthOffset = iniFile.getDouble("[ReferenceAzimuth]");
		this.remark = iniFile.getString("[TargetPointName]");
		this.pointB.setN(iniFile.getDouble("[TargetCoordNorth]"));
		this.pointB.setE(iniFile.getDouble("[TargetCoordEast]"));
		this.pointB.setH(iniFile.getDouble("[TargetCoordHeight]"));
		this.displayTime = iniFile.getString("[CorrectTime]");
		
		this.distance = iniFile.getDouble("[CornerAngle]");
		this.angle = iniFile.getDouble("[Length]");
		this.heightDifference = iniFile.getDouble("[HeightDiff]");


		return true;
	}

	public boolean saveToFile() 
	{
		// Always writes to the config folder, so a file found only in the data folder moves there
		// on the next save.
		String strFilename = ProjectManager.getInstance().getProjectConfigPath() + "/ConfigPilingCorrect.ini";

		iniFile.putString("[Version]", "V1.0.0");
		
		iniFile.putString("[Name]", code);
		iniFile.putString("[KeyId]", timestamp);
		iniFile.putInt("[OrientationType]", this.flags);
		iniFile.putString("[GnssPointName]", this.name);
		iniFile.putDouble("[GnssCoordNorth]", this.pointA.getN());
		iniFile.putDouble("[GnssCoordEast]", this.pointA.getE());
		iniFile.putDouble("[GnssCoordHeight]", this.pointA.getH());
		iniFile.putDouble("[ReferenceAzimuth]", this.azimuthOffset);
		iniFile.putString("[TargetPointName]", this.remark);
		iniFile.putDouble("[TargetCoordNorth]", this.pointB.getN());
		iniFile.putDouble("[TargetCoordEast]", this.pointB.getE());
		iniFile.putDouble("[TargetCoordHeight]", this.pointB.getH());
		iniFile.putString("[CorrectTime]", this.displayTime);

		iniFile.putDouble("[CornerAngle]", this.distance);
		iniFile.putDouble("[Length]", this.angle);
		iniFile.putDouble("[HeightDiff]", this.heightDifference);

		return iniFile.saveFile(strFilename);
	}
}
