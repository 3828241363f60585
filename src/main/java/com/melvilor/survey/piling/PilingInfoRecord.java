package com.melvilor.survey.piling;

import com.melvilor.base.ByteUtils;
import com.melvilor.survey.record.RecordDataType;
import com.melvilor.survey.record.SurveyRecord;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * Piling state of a pile point: when piling started and finished, and the azimuth correction in
 * use (correctMode -1 when none).
 */
public class PilingInfoRecord extends PointStyle
{
	public String startTime = "";
	public String finishTime = "";
	public int correctMode = -1;
	public double azimuth = 0.0;
	public double offset = 0.0;

	@Override
	public void setRecord(SurveyRecord record)
	{
		super.setRecord(record);
		if (record instanceof PilingInfoRecord)
		{
			PilingInfoRecord info = (PilingInfoRecord) record;
			startTime = info.startTime;
			finishTime = info.finishTime;
			correctMode = info.correctMode;
			azimuth = info.azimuth;
			offset = info.offset;
		}
	}

	/**
	 * Layout: int data type code, int correct mode, double azimuth, double offset, then the start
	 * and finish times, each an int byte length and its UTF-8 bytes.
	 */
	@Override
	public byte[] toBytes()
	{
		byte[] btStart = toUtf8(startTime);
		byte[] btFinish = toUtf8(finishTime);
		byte[] btOut = new byte[4 + 4 + 8 + 8 + 4 + btStart.length + 4 + btFinish.length];
		int nPos = 0;
		ByteUtils.writeInt(RecordDataType.DATA_TYPE_PILING_INFO.getCode(), btOut, nPos);
		nPos += 4;
		ByteUtils.writeInt(correctMode, btOut, nPos);
		nPos += 4;
		ByteUtils.writeDouble(azimuth, btOut, nPos);
		nPos += 8;
		ByteUtils.writeDouble(offset, btOut, nPos);
		nPos += 8;
		ByteUtils.writeInt(btStart.length, btOut, nPos);
		nPos += 4;
		System.arraycopy(btStart, 0, btOut, nPos, btStart.length);
		nPos += btStart.length;
		ByteUtils.writeInt(btFinish.length, btOut, nPos);
		nPos += 4;
		System.arraycopy(btFinish, 0, btOut, nPos, btFinish.length);
		return btOut;
	}

	@Override
	public void fromBytes(byte[] btData)
	{
		int nPos = 4;
		correctMode = ByteUtils.readInt(btData, nPos);
		nPos += 4;
		azimuth = ByteUtils.readDouble(btData, nPos);
		nPos += 8;
		offset = ByteUtils.readDouble(btData, nPos);
		nPos += 8;
		int nSize = ByteUtils.readInt(btData, nPos);
		nPos += 4;
		startTime = fromUtf8(btData, nPos, nSize);
		nPos += nSize;
		nSize = ByteUtils.readInt(btData, nPos);
		nPos += 4;
		finishTime = fromUtf8(btData, nPos, nSize);
	}

	private static byte[] toUtf8(String text)
	{
		try
		{
			return text.getBytes("UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			return new byte[0];
		}
	}

	private static String fromUtf8(byte[] data, int offset, int size)
	{
		try
		{
			return new String(Arrays.copyOfRange(data, offset, offset + size), "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			return "";
		}
	}
}
