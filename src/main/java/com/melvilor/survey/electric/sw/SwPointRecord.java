package com.melvilor.survey.electric.sw;

import com.melvilor.base.ByteUtils;
import com.melvilor.base.TextUtil;
import com.melvilor.survey.record.RecordDataType;
import com.melvilor.survey.record.SurveyRecord;

import java.nio.charset.StandardCharsets;

/**
 * Attributes of a SW electric point: object and geology type, the object's width, height (or
 * depth) and crossing angle in degrees, its offset to the stake line and its mileage.
 */
public class SwPointRecord extends SurveyRecord
{
	public String name = "";
	public String remark = "";
	public SwPointType pointType = SwPointType.POINT_TYPE_NULL;
	public GeologyType geologyType = GeologyType.GEOLOGY_TYPE_NULL;
	public double width = 0.0;
	public double height = 0.0;
	public double angle = 0.0;
	public double distance = 0.0;
	public double mileage = 0.0;

	public String getPointName()
	{
		return name;
	}

	/**
	 * The remark is kept as the point's code.
	 */
	public String getPointCode()
	{
		return remark;
	}

	/**
	 * The object code of a crossed object: mileage, offset, width, height and angle joined by "/".
	 */
	public String getCode()
	{
		return TextUtil.format2("%s/%s/%s/%s/%s", TextUtil.formatDouble(mileage), TextUtil.formatDouble(distance),
				TextUtil.formatDouble(width), TextUtil.formatDouble(height), TextUtil.formatDouble(angle));
	}

	/**
	 * Layout: int data type code, int point type and int geology type values, width, height,
	 * angle, distance and mileage as doubles, then name and remark, each an int byte length and its
	 * UTF-8 bytes.
	 */
	@Override
	public byte[] toBytes()
	{
		byte[] btName = name.getBytes(StandardCharsets.UTF_8);
		byte[] btRemark = remark.getBytes(StandardCharsets.UTF_8);
		byte[] btOut = new byte[4 + 2 * 4 + 5 * 8 + 4 + btName.length + 4 + btRemark.length];
		int nPos = 0;
		ByteUtils.writeInt(RecordDataType.DATA_TYPE_ELECTRIC_SW.getCode(), btOut, nPos);
		nPos += 4;
		ByteUtils.writeInt(pointType.getValue(), btOut, nPos);
		nPos += 4;
		ByteUtils.writeInt(geologyType.getValue(), btOut, nPos);
		nPos += 4;
		ByteUtils.writeDouble(width, btOut, nPos);
		nPos += 8;
		ByteUtils.writeDouble(height, btOut, nPos);
		nPos += 8;
		ByteUtils.writeDouble(angle, btOut, nPos);
		nPos += 8;
		ByteUtils.writeDouble(distance, btOut, nPos);
		nPos += 8;
		ByteUtils.writeDouble(mileage, btOut, nPos);
		nPos += 8;
		ByteUtils.writeInt(btName.length, btOut, nPos);
		nPos += 4;
		System.arraycopy(btName, 0, btOut, nPos, btName.length);
		nPos += btName.length;
		ByteUtils.writeInt(btRemark.length, btOut, nPos);
		nPos += 4;
		System.arraycopy(btRemark, 0, btOut, nPos, btRemark.length);
		return btOut;
	}

	@Override
	public void fromBytes(byte[] btData)
	{
		int nPos = 4;
		pointType = SwPointType.fromValue(ByteUtils.readInt(btData, nPos));
		nPos += 4;
		geologyType = GeologyType.fromValue(ByteUtils.readInt(btData, nPos));
		nPos += 4;
		width = ByteUtils.readDouble(btData, nPos);
		nPos += 8;
		height = ByteUtils.readDouble(btData, nPos);
		nPos += 8;
		angle = ByteUtils.readDouble(btData, nPos);
		nPos += 8;
		distance = ByteUtils.readDouble(btData, nPos);
		nPos += 8;
		mileage = ByteUtils.readDouble(btData, nPos);
		nPos += 8;
		int nSize = ByteUtils.readInt(btData, nPos);
		nPos += 4;
		name = new String(btData, nPos, nSize, StandardCharsets.UTF_8);
		nPos += nSize;
		nSize = ByteUtils.readInt(btData, nPos);
		nPos += 4;
		remark = new String(btData, nPos, nSize, StandardCharsets.UTF_8);
	}
}
