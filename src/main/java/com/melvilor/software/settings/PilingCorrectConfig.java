/*
 * Holds the piling correction in force, a shared PointPairRecord stored in ConfigPilingCorrect.ini
 * under the same keys as the offset-point correction. addRecord copies an incoming record in and
 * saves it at once. apply hands this object to the live location cache as its coordinate
 * transform. getInstance does not load anything, so loadFromFile must run before the stored
 * correction is available.
 */
package com.melvilor.software.settings;

import com.melvilor.base.IniFile;
import com.melvilor.device.location.LiveLocationCache;
import com.melvilor.project.ProjectManager;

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

	/**
	 * A received correction replaces the one in force and is stored at once.
	 */
	public void addRecord(PointPairRecord record)
	{
		// Copy before save, so the file receives the new values.
		copyFrom(record);
		saveToFile();
	}
	
	
	/**
	 * The correction in force goes to the live position at once.
	 */
	public void apply()
	{
		LiveLocationCache.getInstance().setCoordTransform(this);
	}
	
	public boolean loadFromFile() 
	{
		this.reset();
		
		String strFilename = ProjectManager.getInstance().getProjectConfigPath() + "/ConfigPilingCorrect.ini";
		
		// Falls back to the project data folder. saveToFile writes only to the config folder, so
		// after the next save the config copy is the one read.
		if (!iniFile.load(strFilename))
		{
			strFilename = ProjectManager.getInstance().getProjectDataPath() + "/ConfigPilingCorrect.ini";
			if (!iniFile.load(strFilename))
			{
				return false;
			}
		}
		
		// The version is read but not checked.
		iniFile.getString("[Version]");

		code = iniFile.getString("[Name]");
		timestamp = iniFile.getString("[KeyId]");
		this.flags = iniFile.getInt("[OrientationType]");
		this.name = iniFile.getString("[GnssPointName]");
		this.pointA.setNorth(iniFile.getDouble("[GnssCoordNorth]"));
		this.pointA.setEast(iniFile.getDouble("[GnssCoordEast]"));
		this.pointA.setHeight(iniFile.getDouble("[GnssCoordHeight]"));
		this.azimuthOffset = iniFile.getDouble("[ReferenceAzimuth]");
		this.remark = iniFile.getString("[TargetPointName]");
		this.pointB.setNorth(iniFile.getDouble("[TargetCoordNorth]"));
		this.pointB.setEast(iniFile.getDouble("[TargetCoordEast]"));
		this.pointB.setHeight(iniFile.getDouble("[TargetCoordHeight]"));
		this.displayTime = iniFile.getString("[CorrectTime]");
		
		// Same pairing as saveToFile: distance from [CornerAngle] and angle from [Length].
		this.distance = iniFile.getDouble("[CornerAngle]");
		this.angle = iniFile.getDouble("[Length]");
		this.heightDifference = iniFile.getDouble("[HeightDiff]");


		return true;
	}

	public boolean saveToFile() 
	{
		String strFilename = ProjectManager.getInstance().getProjectConfigPath() + "/ConfigPilingCorrect.ini";

		iniFile.setString("[Version]", "V1.0.0");
		
		iniFile.setString("[Name]", code);
		iniFile.setString("[KeyId]", timestamp);
		iniFile.setInt("[OrientationType]", this.flags);
		iniFile.setString("[GnssPointName]", this.name);
		iniFile.setDouble("[GnssCoordNorth]", this.pointA.getNorth());
		iniFile.setDouble("[GnssCoordEast]", this.pointA.getEast());
		iniFile.setDouble("[GnssCoordHeight]", this.pointA.getHeight());
		iniFile.setDouble("[ReferenceAzimuth]", this.azimuthOffset);
		iniFile.setString("[TargetPointName]", this.remark);
		iniFile.setDouble("[TargetCoordNorth]", this.pointB.getNorth());
		iniFile.setDouble("[TargetCoordEast]", this.pointB.getEast());
		iniFile.setDouble("[TargetCoordHeight]", this.pointB.getHeight());
		iniFile.setString("[CorrectTime]", this.displayTime);

		iniFile.setDouble("[CornerAngle]", this.distance);
		iniFile.setDouble("[Length]", this.angle);
		iniFile.setDouble("[HeightDiff]", this.heightDifference);

		return iniFile.save(strFilename);
	}
}
