/*
 * Holds the receiver's device settings. parseFrom reads an eleven-field comma-separated message
 * into the antenna height settings and ten scalar fields. toString writes the same eleven fields
 * in the same order, with booleans as 1/0 and the height mode as its code. copyFrom copies a wider
 * set of fields between two instances, but leaves the receiver-reported recording, format and
 * protocol fields untouched.
 */
package app.survey.config;

import com.melvilor.base.StringSplitter;
import com.melvilor.base.TextUtil;

public class DeviceSettings
{
	public HeightSettings	heightSettings = new HeightSettings();

	public int			decimals = 10;

	public double			offset = 3.5;

	public String pinCode = "1234";
	
	public int timeout = 1000;

	public boolean autoSave = false;

	public boolean autoConnect = false;

	public int			channel = 1;

	public boolean		useTilt = false;

	public int			sequence = 0;

	public String		stationName = "";

	public String		pointName = "";

	public String		remark = "";

	public boolean enabled = false;

	public int maxRange = 900;
	
	public int updateRate = 50;

	public int			sortOrder = 0;
	
	public int			step = 1;
	
	public String		description = "";

	/**
	 * Has no default, so it stays null until copyFrom assigns it from a source.
	 */
	public String		label;

	// Recording state the receiver reports (file, minutes, size) and seconds recorded; not saved.
	public String		recordInfo = "";

	public int			recordTime = 0;

	// Data format, protocol code and point record setting the receiver reports; not saved.
	public String		dataFormat = "";

	public int			protocolCode = 0;

	public int			pointRecord = 0;

	public void parseFrom(String message)
	{
		// An empty message leaves every field as it was. A null message throws here, because
		// isEmpty is called on it.
		if (message.isEmpty())
		{
			return;
		}

		StringSplitter splitter = new StringSplitter();
		splitter.split(message, ",");
		
		// Field 0 is a HeightMeasureMode code, not a flag. An unknown code such as 9 resolves to
		// UPRIGHT_DEVICE_BOTTON through fromCode.
		heightSettings.setMode(HeightMeasureMode.fromCode(splitter.getInt(0)));
		heightSettings.setHeight(splitter.getDouble(1));

		decimals = splitter.getInt(2);

		offset = splitter.getDouble(3);

		pinCode = splitter.getString(4);

		timeout = splitter.getInt(5);

		autoSave = splitter.getBoolean(6);

		autoConnect = splitter.getBoolean(7);

		useTilt = splitter.getBoolean(8);

		channel = splitter.getInt(9);

		enabled = splitter.getBoolean(10);
	}
	
	public void copyFrom(DeviceSettings source)
	{
		// Copies the mode and height values into this instance's own HeightSettings rather than
		// sharing the source's object, so later edits to one do not reach the other.
		heightSettings.setMode(source.heightSettings.getMode());
		heightSettings.setHeight(source.heightSettings.getHeight());
		decimals = source.decimals;
		autoSave = source.autoSave;
		autoConnect = source.autoConnect;
		timeout = source.timeout;
		offset = source.offset;
		pinCode = source.pinCode;
		sequence = source.sequence;
		label = source.label;
		stationName = source.stationName;
		pointName = source.pointName;
		maxRange = source.maxRange;
		updateRate = source.updateRate;
		description = source.description;
		sortOrder = source.sortOrder;
		step = source.step;
		channel = source.channel;
		useTilt = source.useTilt;
		remark = source.remark;
		enabled = source.enabled;
	}
	
	@Override
	public String toString() 
	{
		// Field order matches the indices parseFrom reads. The mode is written through getCode so
		// that fromCode maps it back to the same constant.
		return TextUtil.format2("%d,%s,%d,%s,%s,%d,%d,%d,%d,%d,%d",
				heightSettings.getMode().getCode(),
				TextUtil.formatDoubleAuto(heightSettings.getHeight(), true),
				decimals,
				TextUtil.formatDoubleAuto(offset, true),
				pinCode,
				timeout,
				autoSave ? 1 : 0,
				autoConnect ? 1 : 0,
				useTilt ? 1 : 0,
				channel,
				enabled ? 1 : 0);
	}
}
