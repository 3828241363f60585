/*
 * Holds one offset-point correction, a PointPairRecord with an extra heading, shared through
 * getInstance and stored in the project's ConfigOffsetPointCorrect.ini. getLength and getHeading
 * pick their source by flags. The source is either the live receiver's values, a distance and
 * bearing computed from the reference position to the current fix, or values stored on the record.
 * saveToProjectData adds the record to the project database and then logs a backup entry.
 */
package com.melvilor.software.settings;

import com.melvilor.base.IniFile;
import com.melvilor.base.NumberParser;
import com.melvilor.coordconvert.tagNEhCoord;
import com.melvilor.device.location.LiveLocationCache;
import com.melvilor.device.location.ReferenceLocation;
import com.melvilor.project.ProjectManager;
import com.melvilor.project.backup.BackupType;
import com.melvilor.project.backup.ProjectBackup;
import com.melvilor.project.data.ProjectDatabase;

public class OffsetPointCorrectConfig extends PointPairRecord {

	private static OffsetPointCorrectConfig  instance = null;
	
	/**
	 * Used only when flags is 2; saveToFile and loadFromFile do not touch it, so it lasts only as
	 * long as this instance.
	 */
	private float heading = 0.0f;
	
	private IniFile iniFile = new IniFile();
	
	public static OffsetPointCorrectConfig getInstance()
	{
		if (null == instance)
		{
			instance = new OffsetPointCorrectConfig();
		}
		
		return instance;
	}
	
	public double getLength()
	{
		// 0 reads the live base length, 1 measures the plane distance from the reference point to
		// the current fix, and 2 returns the angle field, which loadFromFile fills from [Length].
		// Any other value, or case 1 without a recent fix and a valid reference, gives 0.0.
		switch (flags) 
		{
		case 0:
			return LiveLocationCache.getInstance().getBaseLength();
			
		case 1:
			if (LiveLocationCache.getInstance().isFixRecent() && ReferenceLocation.getInstance().isValid())
			{
				tagNEhCoord coordTarget = LiveLocationCache.getInstance().getNeCoord();
				tagNEhCoord coordBase = ReferenceLocation.getInstance().getNeCoord();
				// Arguments go base first, then target, each as north then east.
				return NumberParser.calcDistance(coordBase.getNorth(), coordBase.getEast(), coordTarget.getNorth(), coordTarget.getEast());
			}
			break;
			
		case 2:
			return this.angle;

		default:
			break;
		}
		
		return 0.0;
		
	}
	
	public double getHeading()
	{
		switch (flags) 
		{
		case 0:
			return LiveLocationCache.getInstance().getHeading();
			
		case 1:
			if (LiveLocationCache.getInstance().isFixRecent() && ReferenceLocation.getInstance().isValid())
			{
				tagNEhCoord coordTarget = LiveLocationCache.getInstance().getNeCoord();
				tagNEhCoord coordBase = ReferenceLocation.getInstance().getNeCoord();
				// Azimuth runs from the reference point toward the current fix; without both
				// positions case 1 falls through to 0.0.
				return NumberParser.calcAzimuth(coordBase.getNorth(), coordBase.getEast(), coordTarget.getNorth(), coordTarget.getEast());
			}
			break;
			
		case 2:
			return this.heading;

		default:
			break;
		}
		
		return 0.0;
	}
	
	public void setHeading(float heading)
	{
		// Wraps only once and leaves negatives alone: 370 becomes 10, 720 becomes 360, and -10
		// stays -10.
		if (heading >= 360.0f)
		{
			heading -= 360.0f;
		}
		this.heading = heading;
	}
	
	public boolean loadFromFile() 
	{
		// reset() runs before the file is opened, so it takes effect whether or not the load
		// succeeds.
		this.reset();
		
		String strFilename = ProjectManager.getInstance().getProjectConfigPath() + "/ConfigOffsetPointCorrect.ini";
		if (!iniFile.load(strFilename))
		{
			return false;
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
		
		// distance is filled from [CornerAngle] and angle from [Length]; saveToFile writes the
		// same pairing, so a round trip keeps each value in its field.
		this.distance = iniFile.getDouble("[CornerAngle]");
		this.angle = iniFile.getDouble("[Length]");
		this.heightDifference = iniFile.getDouble("[HeightDiff]");


		return true;
	}

	public boolean saveToFile() 
	{
		String strFilename = ProjectManager.getInstance().getProjectConfigPath() + "/ConfigOffsetPointCorrect.ini";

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

	// 保存到工程数据
	public void saveToProjectData()
	{
		// The database insert comes first, then the backup entry records the change.
		ProjectDatabase.getInstance().insertOffsetPointCorrect(this);

		// backup
		ProjectBackup.getInstance().writeRecord(BackupType.TYPE_BACKUP_OFFSET_POINT_CORRECT_CHANGE);
	}
}
