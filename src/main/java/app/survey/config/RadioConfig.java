/*
 * Radio link settings plus one static frequency table that every instance shares. The channel
 * number is converted to a table index according to the device's channel start index, either 0 or
 * 1. The frequency field is an override, and -1 means the table entry is used. parseFrom and
 * toString exchange six comma-separated fields. parseFrequencies and getFrequencyList exchange the
 * table as a "|"-separated list. The resolve methods check stored choices against the lists the
 * device supports.
 */
package app.survey.config;

import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextUtil;
import com.melvilor.device.command.DeviceCommand;
import com.melvilor.device.command.DeviceManager;

import java.util.ArrayList;

public class RadioConfig
{
	/**
	 * This table is static, so setFrequencies, parseFrequencies and setFrequency change it for
	 * every RadioConfig.
	 */
	private static double[] frequencies = new double[] {438.125, 440.125, 441.125, 442.125, 443.125, 444.125, 446.125, 447.125};
	
	public int deviceType = -1;

	public int channel = 5;

	/**
	 * getFrequency treats any value below 0.0001, including this -1, as "use the table entry for
	 * the channel".
	 */
	public double frequency = -1.0;
	
	public RadioPower power = RadioPower.High;

	public String protocolName = "";

	public int			mode = 0;

	public double			txPower = 25.0;
	
	public double minFrequency = 0;
	
	public double maxFrequency = 0;
	
	public int baudRate = 9600;
	
	public String info = "";
	
	public int reserved = 0;

	public String band = "900M";
	
	public int dataRate = 19200;

	public int			slot = 0;

	public int			fecLevel = 2;

	public int channelCount = 13;

	public static double[] getFrequencies() {
		return frequencies;
	}

	public static void setFrequencies(double[] frequencies) {
		RadioConfig.frequencies = frequencies;
	}

	/**
	 * Returns the stored rate when the resolved protocol lists it, or when the list is empty.
	 * Otherwise it returns the first listed rate; for example, 9600 against [19200, 38400] gives
	 * 19200. The stored field is not changed.
	 */
	public int resolveBaudRate()
	{
		ArrayList<Integer> arrayBaudRates = resolveDeviceType().getBaudRates();
		
		if(!arrayBaudRates.contains(baudRate))
		{
			if(arrayBaudRates.size() > 0)
			{
				return arrayBaudRates.get(0);
			}
		}
		
		return baudRate;
	}
	
	public double getFrequencyValue()
	{
		// An index outside the table gives 0.0 instead of throwing.
		if (getChannelIndex() >= 0 && getChannelIndex() < frequencies.length)
		{
			return frequencies[getChannelIndex()];
		}

		return 0.0;
	}

	/**
	 * With start index 0 the channel is used as is. Otherwise it is shifted down by one. Values
	 * below the start clamp to 0, but there is no upper clamp, so callers check the table length.
	 * Example: start 1 with channel 5 gives index 4, which is 443.125 in the default table.
	 */
	public int getChannelIndex()
	{
		DeviceCommand deviceCommand = DeviceCommand.getInstance();

		if (deviceCommand.getChannelStartIndex() == 0)
		{
			if (channel < 0)
			{
				return 0;
			}
			else
			{
				return channel;
			}
		}
		else
		{
			if (channel < 1)
			{
				return 0;
			}
			else
			{
				return channel - 1;
			}
		}
	}
	
	public double getFrequency()
	{
		// With no override, returns the table entry. If the index is past the table's end, the
		// unset -1 is returned as is.
		if(frequency < 0.0001 &&
				getChannelIndex() < frequencies.length)
		{
			return frequencies[getChannelIndex()];
		}

		return frequency;
	}
	
	public String getFrequencyList() 
	{
		String strList = "";
		
		for(int i = 0; i < frequencies.length; ++i)
		{
			if(0 != i)
			{
				strList += "|";
			}
			// Entries are joined with "|" and four decimals, the separator parseFrequencies splits
			// on.
			strList += TextUtil.formatFixed(frequencies[i], 4, true);
		}
		
		return strList;
	}

	public RadioPower resolvePower()
	{
		ArrayList<RadioPower> arrayRadioPowers = DeviceManager.getInstance().getRadioPowers();
		// A null or empty supported list keeps the stored power.
		if(null != arrayRadioPowers && arrayRadioPowers.size() > 0)
		{
			if(!arrayRadioPowers.contains(power))
			{
				return arrayRadioPowers.get(0);
			}
		}
		
		return power;
	}
	
	public RadioProtocol resolveDeviceType()
	{
		ArrayList<RadioProtocol> arrayDeviceTypes = DeviceManager.getInstance().getRadioProtocols();
		
		if(arrayDeviceTypes.size() > 0)
		{
			// Matches deviceType against each protocol's port index and falls back to the first
			// protocol. With no protocols listed it builds a placeholder that carries deviceType.
			for(RadioProtocol radioType : arrayDeviceTypes)
			{
				if(radioType.getPortIndex() == deviceType)
				{
					return radioType;
				}
			}
			
			return arrayDeviceTypes.get(0);
		}
		else
		{
			return new RadioProtocol("Unkown", deviceType);
		}
	}

	public void parseFrequencies(String strMessage)
	{
		if(null == strMessage || strMessage.isEmpty())
		{
			return ;
		}

		StringSplitter stringSplitter = new StringSplitter();
		int nCount = stringSplitter.split(strMessage, "\\|");
		// The table is reallocated only when the entry count changes; otherwise it is overwritten
		// in place.
		if(nCount != frequencies.length)
		{
			frequencies = new double[nCount];
		}
		
		for(int i = 0; i < nCount; ++i)
		{
			frequencies[i] = stringSplitter.getDouble(i);
		}

		// Sets the override to the new table entry for the current channel, so frequency is no
		// longer -1 afterwards.
		if (getChannelIndex() >= 0 && getChannelIndex() < frequencies.length)
		{
			frequency = frequencies[getChannelIndex()];
		}
	}
	
	public void parseFrom(String strMessage)
	{
		if(null == strMessage || strMessage.isEmpty())
		{
			return ;
		}

		StringSplitter stringSplitter = new StringSplitter();
	    stringSplitter.split(strMessage, ",");
		
	    // Field order matches toString: device type, channel, frequency, power code, baud rate,
	    // protocol name.
	    deviceType = stringSplitter.getInt(0);

	    channel = stringSplitter.getInt(1);

	    frequency = stringSplitter.getDouble(2);
		
	    power = RadioPower.fromCode(stringSplitter.getInt(3));
		
	    baudRate = stringSplitter.getInt(4);
		
	    protocolName = stringSplitter.getString(5);
	}
	
	public void copyFrom(RadioConfig source)
	{
		channel = source.channel;
		frequency = source.frequency;
		deviceType = source.deviceType;
		mode = source.mode;
		txPower = source.txPower;
		minFrequency = source.minFrequency;
		maxFrequency = source.maxFrequency;
		baudRate = source.baudRate;
		info = source.info;
		power = source.power;
		protocolName = source.protocolName;
		reserved = source.reserved;
		slot = source.slot;
		fecLevel = source.fecLevel;
		channelCount = source.channelCount;
		band = source.band;
		dataRate = source.dataRate;
	}
	
	/**
	 * Stores the value in the shared table at the current channel's index and clears the override,
	 * so getFrequency reads it back from the table. An out-of-range index changes nothing.
	 */
	public void setFrequency(double frequency)
	{
		if (getChannelIndex() >= 0 && getChannelIndex() < frequencies.length)
		{
			this.frequency = -1.0;
			frequencies[getChannelIndex()] = frequency;
		}
	}
	
	public void setChannel(int nChannel)
	{
		channel = nChannel;
		frequency = -1.0;
	}
	
	public void selectFrequency(double frequency)
	{
		for(int i = 0; i < frequencies.length; ++i)
		{
			// A match within 1e-6 selects that channel. The start index is added back so the
			// number reverses getChannelIndex.
			if (Math.abs(frequency - frequencies[i]) < 0.000001) 
			{
				setChannel(i + DeviceCommand.getInstance().getChannelStartIndex());
				return;
			}
		}
		
		// With no match and start index 1, the eight-entry default table gives channel 8, index 7,
		// so the last entry is replaced by the new frequency.
		channel = frequencies.length;
		setFrequency(frequency);
	}
	
	@Override
    public String toString() 
	{
		// Uses getFrequency, so the table value is written when no override is set.
		return TextUtil.format2("%d,%d,%s,%d,%d,%s",
				deviceType,
				channel,
				TextUtil.formatFixed(getFrequency(), 4, true),
				power.getCode(),
				baudRate,
				protocolName);
    }
}
