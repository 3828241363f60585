/*
 * Keeps one shared list of antenna coordinate records, read from AntennaList.csv in the project
 * configuration folder the first time getInstance is called and written back by saveAntennas.
 * Callers use a single combined index: the first positions map to defaultAntennas, which holds one
 * blank placeholder, and the rest map to the user list. Loading skips and adding merges any name
 * already present, ignoring letter case. The file holds each numeric field scaled by 1000; values
 * are divided by 1000 on load and multiplied back on save. User entries get point IDs numbered
 * from 256.
 */
package com.melvilor.setting;

import com.melvilor.base.AppHelper;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextFileAccess;
import com.melvilor.base.SafeBufferedReader;
import com.melvilor.base.TextUtil;
import com.melvilor.project.ProjectManager;

import app.survey.config.CoordRecord;

import java.io.InputStreamReader;
import java.util.ArrayList;

public class AntennaListManager
{
	private static AntennaListManager						instance						= null;
	private ArrayList<CoordRecord>							antennas						= new ArrayList<CoordRecord>();
	
	protected ArrayList<CoordRecord>						defaultAntennas					= new ArrayList<CoordRecord>();


    public static AntennaListManager getInstance()
    {
        if (instance == null)
        {
            instance = new AntennaListManager();
            
            // Loading happens only on the first call; later calls return the same list, including
            // any edits not yet saved.
            instance.loadAntennas();
        }

        return instance;
    }
    
    private void loadAntennas()
	{		
    	// The defaults are rebuilt before the file is read, so the index offset used by getAntenna
    	// is in place even when the file is missing and the method returns early.
    	resetDefaults(AppHelper.getConfig().getCode());

		//load from file
        InputStreamReader inReader = SafeBufferedReader.openDetectedReader(TextUtil.format2("%s/%s", ProjectManager.getInstance().getConfigPath(), "AntennaList.csv"));
        if (inReader == null)
        {
        	return;
        }
        
        SafeBufferedReader bufReader = new SafeBufferedReader(inReader);
        StringSplitter parser = new StringSplitter();

               
		String line;
		while ((line = bufReader.readLine()) != null)
		{
			if (line.isEmpty())
			{
				continue;
			}
			
			CoordRecord newAntenna = new CoordRecord();
			
			// Lines with fewer than four comma-separated fields are skipped.
			int i = parser.split(line, ",");
			if (i < 4)
			{
				continue;
			}
			
			newAntenna.pointName = parser.getString(0);
			// The file stores thousandths, so a northing field of 1500 becomes 1.5.
			newAntenna.northing = parser.getDouble(1) * 0.001;
			newAntenna.easting = parser.getDouble(2) * 0.001;
			newAntenna.elevation = parser.getDouble(3) * 0.001;
			newAntenna.scaleFactor = parser.getDouble(4) * 0.001;
        
			boolean bAdd = true;
			// A name already loaded, in any letter case, keeps its first row, and later rows with
			// that name are dropped.
			for(int n = 0; n < antennas.size(); n++)
			{
				CoordRecord antenna = antennas.get(n);
				if (newAntenna.pointName.equalsIgnoreCase(antenna.pointName))
				{
					bAdd = false;
					break;
				}
			}
			
			if (!bAdd)
			{
				continue;
			}
			
			// IDs follow list position, so the third user entry gets 256 + 2 = 258.
			newAntenna.pointId = antennas.size() + 256;
			antennas.add(newAntenna);
		}

		bufReader.close();     
	}

    private boolean resetDefaults(int whichone)
    {
    	defaultAntennas.clear();
    	
    	CoordRecord empty = new CoordRecord();
    	empty.pointId = 0;
    	empty.pointName = "";
    	defaultAntennas.add(empty);
    	
        return true;
    }
    
	public void addAntennas(ArrayList<CoordRecord> newAntennas)
	{
		for (CoordRecord i : newAntennas)
		{
			addAntenna(i);
		}
	}
    
	public boolean addAntenna(CoordRecord newAntenna)
	{
		if(newAntenna == null || newAntenna.pointName.isEmpty())
		{
			return false;
		}
		
		//check name
		for(int i = 0; i < this.getCount(); i++)
		{
			CoordRecord antenna = this.getAntenna(i);
			// A name match overwrites the existing record in place and returns false, so false
			// means the antenna was either rejected or merged.
			if (newAntenna.pointName.equalsIgnoreCase(antenna.pointName))
			{
				antenna.copyFrom(newAntenna);
				return false;
			}
		}
		
		// A copy is stored, so later changes to the caller's object do not alter the list.
		CoordRecord antenna1 = new CoordRecord();
		antenna1.copyFrom(newAntenna);
		antenna1.pointId = antennas.size() + 256;
		
		antennas.add(antenna1);
		
		return true;
	}
	
	public void removeAntenna(int index)
	{
		// Default entries cannot be removed. With one default, index 0 is ignored and index 3
		// removes element 2 of antennas.
		if (index < this.defaultAntennas.size() || index >= this.getCount())
		{
			return;
		}
		
		antennas.remove(index - this.defaultAntennas.size());
		
		//renumber
		for (int i = 0; i < antennas.size(); i++)
		{
			CoordRecord antenna = antennas.get(i);
			antenna.pointId = i + 256;
		}
	}
	
	public CoordRecord getAntenna(int index)
	{
		if (index >= 0 && index < defaultAntennas.size())
		{
			return defaultAntennas.get(index);
		}

		if (index >= defaultAntennas.size() && index < this.getCount())
		{		
			return antennas.get(index - defaultAntennas.size());
		}

		return null;
	}
	
	public void saveAntennas()
	{
		String configFileName = TextUtil.format2("%s/%s", ProjectManager.getInstance().getConfigPath(), "AntennaList.csv");
		// Rows go to a .temp file, which is moved over AntennaList.csv only after every row has
		// been written. If the temp file cannot be opened, the existing file is left as it is.
		TextFileAccess antennaFile = new TextFileAccess(configFileName + ".temp");
		if (!antennaFile.openForWrite())
		{
			return ;
		}
    	
    	for (int i = 0; i < antennas.size(); i++)
    	{
    		CoordRecord antenna = antennas.get(i);
    		// Records without a name are not written to the file.
    		if (antenna.pointName.isEmpty())
    		{
    			continue;
    		}
    		
    		antennaFile.writeString(TextUtil.format2("%s,%s,%s,%s,%s\r\n",
    				antenna.pointName,
    				TextUtil.formatDouble(antenna.northing * 1000.0),
    				TextUtil.formatDouble(antenna.easting * 1000.0),
    				TextUtil.formatDouble(antenna.elevation * 1000.0),
    				TextUtil.formatDouble(antenna.scaleFactor * 1000.0)));
    	}
    	
    	antennaFile.moveTo(configFileName);
	}
	
	//  设置天线数据
	public boolean setAntenna(int index, CoordRecord antenna)
	{
		CoordRecord item = this.getAntenna(index);
		if (item != null)
		{
			item.copyFrom(antenna);
		}
		
		return true;
	}
	
	/**
	 * This count covers both defaults and user entries and is the upper bound for the combined
	 * index used throughout this class.
	 */
	public int getCount()
	{
		return defaultAntennas.size() + antennas.size();
	}

}
