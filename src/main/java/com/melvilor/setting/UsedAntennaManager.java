/*
 * Keeps a most-recent-first list of antenna height settings, each made of a height type and a
 * value. The list is shared through getInstance and stored in RtkUsedAntenna.ini in the project
 * configuration folder. Loading rebuilds the list through addUsedAntenna. saveUsedAntennas writes
 * it back as a version key, a count and one numbered item per entry.
 */
package com.melvilor.setting;

import com.melvilor.base.IniFile;
import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextUtil;
import com.melvilor.project.ProjectManager;

import app.survey.config.AntennaHeight;
import app.survey.config.AntennaType;

import java.util.ArrayList;

public class UsedAntennaManager
{
	private static UsedAntennaManager						instance						= null;
	
	private IniFile											iniFile							= new IniFile();
	private ArrayList<AntennaHeight>						usedAntennas					= new ArrayList<AntennaHeight>();	//最新使用的仪器高类型在列表的最前面
	
    public static UsedAntennaManager getInstance()
    {
        if (instance == null)
        {
            instance = new UsedAntennaManager();            
            instance.loadUsedAntennas();
        }

        return instance;
    }

    private boolean loadUsedAntennas()
    {
    	// The list is emptied first, so a file that fails to load leaves it empty.
    	usedAntennas.clear();
    	
    	String iniFileName = ProjectManager.getInstance().getConfigPath() + "/RtkUsedAntenna.ini";
		if (!iniFile.load(iniFileName))
		{
			return false;
		}
		
		// 版本信息
		iniFile.getString("[Version]");

		int n = iniFile.getInt("[UsedItemCount]");
		
		StringSplitter splitter = new StringSplitter();
		// Items are read from last to first because each add inserts at the front. With a count of
		// 3, UsedItem3, UsedItem2 and UsedItem1 are added in turn, which leaves UsedItem1 first,
		// as it was saved.
		for (int i = n - 1; i >= 0; i--)
		{
			splitter.split(iniFile.getString(TextUtil.format2("[UsedItem%d]", i + 1)), ",");

			AntennaHeight usedAntenna = new AntennaHeight();
			usedAntenna.setHeightType(AntennaType.fromCode(splitter.getInt(0)));
			usedAntenna.setHeightValue(splitter.getDouble(1));
			
			this.addUsedAntenna(usedAntenna);
		}
    	
        return true;
    }
    
	public boolean addUsedAntenna(AntennaHeight newAntenna)
	{
		//check 
		for(int i = 0; i < this.getCount(); i++)
		{
			AntennaHeight antenna = this.getUsedAntenna(i);
			if (antenna.getHeightType() == newAntenna.getHeightType())
			{
				// Entries of the same type whose heights differ by less than 0.0001 count as
				// duplicates. For example, 1.50000 and 1.50005 are one entry, and the new one is
				// dropped without moving the old one to the front.
				if (Math.abs(antenna.getHeightValue() - newAntenna.getHeightValue()) < 0.0001)
				{
					return false;
				}
			}
		}
		
		AntennaHeight antenna1 = new AntennaHeight();
		antenna1.setHeightType(newAntenna.getHeightType());
		antenna1.setHeightValue(newAntenna.getHeightValue());
		
		// A copy goes to index 0, which makes it the most recent entry.
		usedAntennas.add(0, antenna1);
		
		return true;
	}
	
	public void removeUsedAntenna(int index)
	{
		if (index < 0 || index >= this.getCount())
		{
			return;
		}
		
		usedAntennas.remove(index);
	}
	
	public AntennaHeight getUsedAntenna(int index)
	{
		return usedAntennas.get(index);
	}
	
	public void saveUsedAntennas()
	{
		String iniFileName = ProjectManager.getInstance().getConfigPath() + "/RtkUsedAntenna.ini";
		
		iniFile.setString("[Version]", "V1.0.0");

		iniFile.setInt("[UsedItemCount]", usedAntennas.size());

		for (int n = 0; n < usedAntennas.size(); n++)
		{
			AntennaHeight antenna = usedAntennas.get(n);
			// Each item is stored as a type code and a height with four decimals, such as
			// 2,1.5000. Items are numbered from 1 in list order.
			iniFile.setString(TextUtil.format2("[UsedItem%d]", n + 1), TextUtil.format2("%d,%.4f", antenna.getHeightType().getCode(), antenna.getHeightValue()));
		}
		
		iniFile.save(iniFileName);
	}

	public int getCount()
	{
		return usedAntennas.size();
	}

}
