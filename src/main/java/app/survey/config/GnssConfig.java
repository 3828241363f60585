/*
 * Holds which satellite systems are switched on, plus a mode value. parse reads eight
 * comma-separated fields, and toString writes them back in the same order with booleans as 1/0.
 * getOption turns the mode into one of the options the device manager offers, and builds an
 * enable/disable option when the device lists none.
 */
package app.survey.config;

import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextUtil;
import com.melvilor.device.command.DeviceManager;

import java.util.ArrayList;

public class GnssConfig
{
	public boolean gpsEnabled = false;
	
	public boolean glonassEnabled = false;
	
	public boolean beidouEnabled = false;

	public boolean galileoEnabled = false;
	
	public int mode = 0;				//0:关  1:开 

    //SBAS
	public boolean sbasEnabled = false;

	//qzss
	public boolean qzssEnabled = false;

	public boolean irnssEnabled = false;
	
	/**
	 * Returns the device option whose value equals mode. When no option matches, it returns the
	 * first listed option. With an empty list it builds one from isEnabled; for example, mode 2
	 * gives DISABLE/0.
	 */
	public GnssOption getOption()
	{
		ArrayList<GnssOption> arraySystems = DeviceManager.getInstance().getGnssOptions();
		if(arraySystems.size() > 0)
		{
			for(GnssOption option : arraySystems)
			{
				if(option.getValue() == mode)
				{
					return option;
				}
			}
			return arraySystems.get(0);
		}
		else
		{
			if(isEnabled())
			{
				return new GnssOption("ENABLE", 1);
			}
			
			return new GnssOption("DISABLE", 0);
		}
	}
	
	public boolean isEnabled()
	{
		// Only mode 1 counts as enabled. Any other value, such as 2, reads as disabled.
		return (mode == 1);
	}
	
	public void parse(String strMessage)
	{
		// An empty message keeps the current values.
		if(strMessage.isEmpty())
		{
			return ;
		}

		StringSplitter    stringSplitter = new StringSplitter();
	    stringSplitter.split(strMessage, ",");
		
	    gpsEnabled = stringSplitter.getBoolean(0);
	    glonassEnabled = stringSplitter.getBoolean(1);
	    beidouEnabled = stringSplitter.getBoolean(2);
	    galileoEnabled = stringSplitter.getBoolean(3);

	    mode = stringSplitter.getInt(4);

	    sbasEnabled = stringSplitter.getBoolean(5);
		qzssEnabled = stringSplitter.getBoolean(6);
		irnssEnabled = stringSplitter.getBoolean(7);
	}
	
	public void copyFrom(GnssConfig source)
	{
		gpsEnabled = source.gpsEnabled;
		glonassEnabled = source.glonassEnabled;
		beidouEnabled = source.beidouEnabled;
		galileoEnabled = source.galileoEnabled;

		mode = source.mode;

		sbasEnabled = source.sbasEnabled;
		irnssEnabled = source.irnssEnabled;
		qzssEnabled = source.qzssEnabled;
	}
	
	@Override
	public String toString() 
	{
		// The eight values follow the same order as the indices parse reads, so the output can be
		// parsed back.
		return TextUtil.format2("%d,%d,%d,%d,%d,%d,%d,%d",
				gpsEnabled ? 1 : 0,
				glonassEnabled ? 1 : 0,
				beidouEnabled ? 1 : 0,
				galileoEnabled ? 1 : 0,
				mode,
				sbasEnabled? 1 : 0,
				qzssEnabled? 1 : 0,
				irnssEnabled? 1 : 0);
	}
}
