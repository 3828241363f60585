package com.melvilor.tools;

import com.melvilor.nmeaparse.tagGnssRefStationItem;
import com.melvilor.project.data.ProjectDatabase;
import com.melvilor.software.settings.BaseCorrectData;

import java.util.ArrayList;

/**
 * Points of the project surveyed from one reference station with one base correction.
 */
public class BaseStationItem
{
	public String baseKey = "";

	private String correctKey = "";

	public ArrayList<Long> pointIds = new ArrayList<Long>();

	public String getCorrectKey()
	{
		return correctKey;
	}

	public void setCorrectKey(String key)
	{
		correctKey = key == null ? "" : key;
	}

	public tagGnssRefStationItem getRefStationItem()
	{
		return ProjectDatabase.getInstance().getRefStation(baseKey);
	}

	/** The base correction of the group, or null when the points have none. */
	public BaseCorrectData getCorrectData()
	{
		if (correctKey.isEmpty())
		{
			return null;
		}
		return ProjectDatabase.getInstance().getBaseChangeCorrect(correctKey);
	}
}
