package com.melvilor.device.tps.command;

import com.melvilor.base.ByteQueue;
import com.melvilor.device.command.DeviceCommandBase;
import com.melvilor.device.command.DeviceModel;
import survey.geometry.ItemLabel;

public abstract class TpsCommand extends DeviceCommandBase
{	
	protected ByteQueue	reader = new  ByteQueue();

	private static TpsCommand instance = null;

	/**
	 * Created lazily on first call and may later be replaced by selectCommand, so callers should
	 * fetch it again rather than keep a reference.
	 */
	public static TpsCommand getInstance()
	{
		if (null == instance)
		{
			instance = new TpsAsciiParser();
		}
		return instance;
	}
	
	@Override
	public void initialize()
	{
		// Replaces label with a fresh ItemLabel, discarding any title, code or note already
		// parsed.
		label = new ItemLabel();
	}

	// Replaces the shared instance when the device uses a different parse type
	public void selectCommand(DeviceModel deviceModel)
	{
		if((null == instance) || (instance.getParseType() != deviceModel.getParseType()))
		{
			instance = createTpsCommand(deviceModel.getParseType());
		}
	}

	public abstract void onData(byte[] data, int nSize);
	
	public ItemLabel	label = new ItemLabel();

	public int	getCount()
	{
		return 0;
	}
	
	public void	setCount(int nValue)
	{
		
	}
	
	public int	getChannel()
	{
		return 0;
	}
}
