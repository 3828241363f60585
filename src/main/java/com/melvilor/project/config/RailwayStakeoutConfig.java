/*
 * Reads the railway stakeout settings from the XML file Stakeout_Railway.cfg in the project config
 * folder using an Android pull parser. Nothing here writes the file, so values change only through
 * load and the two runtime setters. load walks the document event by event, remembering the last
 * opened tag name and assigning each non-blank text to the field that tag names. Before parsing it
 * clears only the stakeout bound flag and its mileage limits; other fields keep their previous
 * values, which are the constructor defaults on the first call. The target index and maximum
 * distance never come from the file.
 */
package com.melvilor.project.config;

import android.util.Xml;

import com.melvilor.base.AppHelper;
import com.melvilor.base.NumberParser;
import com.melvilor.project.ProjectManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RailwayStakeoutConfig
{
	private static RailwayStakeoutConfig	instance				= null;
	
	/**
	 * Runtime value only: it starts at -1 and changes only through setTargetIndex.
	 */
	private int							targetIndex					= -1;
	
	/**
	 * Starts at 1e10 and changes only through setMaxDistance; load never touches it.
	 */
	private double								maxDistance					= 10000000000.0;
	
	private double mileageLimitDiff;	//	里程限差
	
	private String roadPathName;
	
	private double promptRange;			//	提示范围
	
	private boolean displayKeyPoint;	//	显示曲线要素	
	
	private boolean displayCalculatePoint;//显示逐点计算

	private boolean displayAllCrossSection;//显示全部横断面

	private boolean autoZoom;			//	自动居中缩放
	
	private int stakeoutReference;      //  放样点参照
	
	private boolean useStakeoutBound;	//	使用放样范围
	
	private double stakeoutMinMileage;	//	放样最小里程
	
	private double stakeoutMaxMileage;	//	放样最大里程
	
	private double stakeoutMinOffset;	//	放样最小偏距
	
	private double stakeoutMaxOffset;	//	放样最大偏距
	
	public RailwayStakeoutConfig()
	{
		mileageLimitDiff = 25.0;
		
		roadPathName = "";
		
		promptRange = 1.0;
		
		displayKeyPoint  = true;		//	显示曲线要素	
		
		displayCalculatePoint = false;//显示逐点计算	
		
		displayAllCrossSection = false;//显示全部横断面

		autoZoom = false;
		
		stakeoutReference = 0;
		
		useStakeoutBound = false;
		
		stakeoutMinMileage = 0.0;
		
		stakeoutMaxMileage = 0.0;
		
		stakeoutMinOffset = -50.0;
		
		stakeoutMaxOffset = 50.0;
	}
	
	public static RailwayStakeoutConfig getInstance()
	{
		if (instance == null)
		{
			instance = new RailwayStakeoutConfig();
		}
		
		return instance;
	}

	public double getMileageLimitDiff() 
	{
		return mileageLimitDiff;
	}
	
	public double getPromptRange() 
	{
		return promptRange;
	}
	
	public double getMaxDistance()
	{
		return maxDistance;
	}
	
	public int getTargetIndex()
	{
		return targetIndex;
	}
	
	public String getRoadPathName() 
	{
		// A name that starts with '@' and is longer than four characters is resolved against the
		// project path. For example, "@/road/a.xml" with project path "/data/p" becomes
		// "/data/p/road/a.xml". Shorter names, and names without the marker, are returned
		// unchanged.
		if(roadPathName.length() > 4 && roadPathName.charAt(0) == '@')
			return ProjectManager.getInstance().getProjectPath() + roadPathName.substring(1);
		else
			return roadPathName;
	}
	
	public double getStakeoutMaxMileage()
	{
		return stakeoutMaxMileage;
	}
	
	public double getStakeoutMaxOffset()
	{
		return stakeoutMaxOffset;
	}
	
	public double getStakeoutMinMileage()
	{
		return stakeoutMinMileage;
	}
	
	public double getStakeoutMinOffset()
	{
		return stakeoutMinOffset;
	}
	
	public int getStakeoutReference()
	{
		// On a TPS device the stored choice is flipped: 0 is reported as 1, and any other value,
		// such as 1 or 2, as 0. Other devices get the stored value.
		return AppHelper.isTpsDevice() ? ((stakeoutReference == 0) ? 1 : 0) : stakeoutReference;
	}
	
	/**
	 * Resets only the prompt range and the stakeout reference, and load does not call this method.
	 */
	public void reset()
	{
		promptRange = 1.0;
		
		stakeoutReference = 0;
	}
	
	public boolean isAutoZoom()
	{
		return autoZoom;
	}
	
	public boolean isDisplayAllCrossSection()
	{
		return displayAllCrossSection;
	}
	
	public boolean isDisplayCalculatePoint()
	{
		return displayCalculatePoint;
	}
	
	public boolean isDisplayKeyPoint()
	{
		return displayKeyPoint;
	}
	
	public boolean isUseStakeoutBound()
	{
		return useStakeoutBound;
	}
	
	public boolean load()
	{		
		// These are cleared before the file check, so a missing file still leaves the bound off.
		// mileageLimitDiff, the offsets and the display flags are not cleared.
		useStakeoutBound = false;
		
		stakeoutMaxMileage = 0.0;
		
		stakeoutMinMileage = 0.0;
			
		String pathName = ProjectManager.getInstance().getProjectConfigPath() + "/Stakeout_Railway.cfg";
		File file = new File(pathName);
		if(!file.exists())
			return false;
			
		XmlPullParser parser = Xml.newPullParser();
		
		InputStream inputStream = null;
		try
		{
			inputStream = new FileInputStream(file);
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		
		// A file that exists but cannot be opened is reported as a failure; the exception is only
		// printed.
		if(inputStream == null)
			return false;
		
		boolean result = true;
		int event;
		try
		{
			parser.setInput(inputStream, "UTF-8");
			event = parser.getEventType();
			
			String strTempTagName = "";
			String strTempText = "";
			
			while (event != XmlPullParser.END_DOCUMENT) 
			{
				switch (event) 
				{
					case XmlPullParser.START_DOCUMENT:
						break;
						
					case XmlPullParser.START_TAG:
						strTempTagName = parser.getName();
						break;
		            	
					case XmlPullParser.TEXT:
						// Whitespace-only text is skipped. The tag name is not cleared on
						// END_TAG, so text after a closing tag is applied to the last opened tag
						// until the next START_TAG.
						if(parser.isWhitespace())
							break;
						strTempText = parser.getText();
						
						// Tag names are matched case-sensitively, and text under a tag not listed
						// here is ignored.
						if(strTempTagName.equals("MileageLimitDiff"))
						{
							mileageLimitDiff = NumberParser.parseDouble(strTempText);
						}
						else if(strTempTagName.equals("PromptRange"))
						{
							promptRange = NumberParser.parseDouble(strTempText);
						}
						else if(strTempTagName.equals("ShowTrack"))
						{
							NumberParser.parseInt(strTempText);
						}
						else if(strTempTagName.equals("DisplayKeyPoint"))
						{
							displayKeyPoint = (NumberParser.parseInt(strTempText) == 1);
						}
						else if(strTempTagName.equals("DisplayCalculatePoint"))
						{
							displayCalculatePoint = (NumberParser.parseInt(strTempText) == 1);
						}
						else if(strTempTagName.equals("DisplayAllCrossSection"))
						{
							displayAllCrossSection = (NumberParser.parseInt(strTempText) == 1);
						}
						else if(strTempTagName.equals("ShowInfo"))
						{
							NumberParser.parseInt(strTempText);
						}
						else if(strTempTagName.equals("RoadPathName"))
						{
							roadPathName = strTempText;
						}
						else if(strTempTagName.equals("AutoZoom"))
						{
							autoZoom = (NumberParser.parseInt(strTempText) == 1);
						}
						else if(strTempTagName.equals("StakeoutSound"))
						{
							// A StakeoutSound value of 2 sets the reference to 1, and other values
							// leave it alone. A StakeoutReference tag read later overrides it,
							// because the last assignment wins.
							if(NumberParser.parseInt(strTempText) == 2)
							{
								stakeoutReference = 1;
							}
						}
						else if(strTempTagName.equals("StakeoutReference"))
						{
							stakeoutReference = NumberParser.parseInt(strTempText);
						}
						else if(strTempTagName.equals("UseStakeoutBound"))
						{
							useStakeoutBound = (NumberParser.parseInt(strTempText) == 1);							
						}
						else if(strTempTagName.equals("StakeoutMinMileage"))
						{
							stakeoutMinMileage = NumberParser.parseDouble(strTempText);						
						}
						else if(strTempTagName.equals("StakeoutMaxMileage"))
						{
							stakeoutMaxMileage = NumberParser.parseDouble(strTempText);
						}
						else if(strTempTagName.equals("StakeoutMinOffset"))
						{
							stakeoutMinOffset = NumberParser.parseDouble(strTempText);						
						}
						else if(strTempTagName.equals("StakeoutMaxOffset"))
						{
							stakeoutMaxOffset = NumberParser.parseDouble(strTempText);
						}
						break;
		            	
					case XmlPullParser.END_TAG:
						break;
		            	
					}
		        // Advances to the next event; the loop ends only at END_DOCUMENT or on an
		        // exception.
		        event = parser.next();
		    }
		} catch (XmlPullParserException e)
		{
			e.printStackTrace();
			// A parse or read error stops the loop and makes load return false, but fields
			// assigned before the error keep their new values.
			result = false;
		} catch (IOException e)
		{
			e.printStackTrace();
			result = false;
		}
		
		try
		{
			// Reached on every path after a successful open, so the stream is closed whether
			// parsing succeeded or failed.
			inputStream.close();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		
		return result;
	}

	public void setMaxDistance(double maxDistance) 
	{
		this.maxDistance = maxDistance;
	}
	
	public void setTargetIndex(int targetIndex)
	{
		this.targetIndex = targetIndex;
	}
}
