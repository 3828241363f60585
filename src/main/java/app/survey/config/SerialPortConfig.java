/*
 * Serial port settings exchanged as five comma-separated fields: port number, baud rate, enabled
 * (1/0), device name and device model. parseAt can read the fields from an offset inside a longer
 * message, and parse reads them from the start.
 */
package app.survey.config;

import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextUtil;

public class SerialPortConfig
{
	public int portNumber = 0;
	
	public int baudRate = 115200;
	
	public boolean enabled = false;
	
	public String deviceName = "";
	
	public String deviceModel = "";
	
	public void parse(String strMessage)
	{
		parseAt(strMessage, 0);
	}

	/**
	 * The index shifts every field; for example, index 5 reads fields 5 to 9. A null or empty
	 * message keeps the current values.
	 */
	public void parseAt(String strMessage, int index)
	{
		if((null == strMessage) || strMessage.isEmpty())
		{
			return ;
		}

		StringSplitter    stringSplitter = new StringSplitter();
	    stringSplitter.split(strMessage, ",");
		
		portNumber = stringSplitter.getInt(index + 0);
		
		baudRate = stringSplitter.getInt(index + 1);
		
		enabled = stringSplitter.getBoolean(index + 2);

		deviceName = stringSplitter.getString(index + 3);

		deviceModel = stringSplitter.getString(index + 4);
	}

	public void copyFrom(SerialPortConfig source)
	{
		portNumber = source.portNumber;
		baudRate = source.baudRate;
		enabled =  source.enabled;
		// A disabled source port leaves this copy with empty name and model, even if the source
		// still holds them.
		if (source.enabled)
		{
			deviceName = source.deviceName;
			deviceModel = source.deviceModel;
		}
		else
		{
			deviceName = "";
			deviceModel = "";
		}
	}
	
	@Override
	public String toString()
	{
		return TextUtil.format2("%d,%d,%d,%s,%s",
				portNumber,
				baudRate,
				enabled ? 1 : 0,
				deviceName,
				deviceModel);
	}
}
