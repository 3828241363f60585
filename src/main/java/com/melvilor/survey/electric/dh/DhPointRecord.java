package com.melvilor.survey.electric.dh;

import com.melvilor.base.ByteUtils;
import com.melvilor.survey.record.RecordDataType;
import com.melvilor.survey.record.SurveyRecord;

import java.nio.charset.StandardCharsets;

/**
 * Attributes of a DH electric point. Which fields are filled depends on the point type: the code
 * for F points, span flag, pole type, pole height and span angle for type 3, the gutter road with
 * its width, room length or span angle for type 4 and the later points of types 5 and 6.
 */
public class DhPointRecord extends SurveyRecord
{
	public String name = "";
	public String remark = "";
	public PointType pointType = PointType.POINT_TYPE_F;
	/**
	 * Zero-based order of the point within its type's group (see PointType.getPointCount).
	 */
	public int subIndex = 0;
	public PointCode pointCode = PointCode.POINT_CODE_NULL;
	public SpanType flagSpan = SpanType.SPAN_TYPE_NULL;
	public PoleType poleType = PoleType.POLE_TYPE_NULL;
	public GutterRoad gutterRoad = GutterRoad.GUTTER_ROAD_NULL;
	public double poleHeight = 0.0;
	public double spanAngle = 0.0;
	public double width = 0.0;
	public double roomLength = 0.0;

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
	 * Layout: int data type code, then the codes of point type, point code, span flag, pole type
	 * and gutter road and the sub-index as ints, pole height, span angle, width and room length as
	 * doubles, then name and remark, each an int byte length and its UTF-8 bytes.
	 */
	@Override
	public byte[] toBytes()
	{
		byte[] btName = name.getBytes(StandardCharsets.UTF_8);
		byte[] btRemark = remark.getBytes(StandardCharsets.UTF_8);
		byte[] btOut = new byte[4 + 6 * 4 + 4 * 8 + 4 + btName.length + 4 + btRemark.length];
		int nPos = 0;
		ByteUtils.writeInt(RecordDataType.DATA_TYPE_ELECTRIC_DH.getCode(), btOut, nPos);
		nPos += 4;
		ByteUtils.writeInt(pointType.getCode(), btOut, nPos);
		nPos += 4;
		ByteUtils.writeInt(subIndex, btOut, nPos);
		nPos += 4;
		ByteUtils.writeInt(pointCode.getCode(), btOut, nPos);
		nPos += 4;
		ByteUtils.writeInt(flagSpan.getCode(), btOut, nPos);
		nPos += 4;
		ByteUtils.writeInt(poleType.getCode(), btOut, nPos);
		nPos += 4;
		ByteUtils.writeInt(gutterRoad.getCode(), btOut, nPos);
		nPos += 4;
		ByteUtils.writeDouble(poleHeight, btOut, nPos);
		nPos += 8;
		ByteUtils.writeDouble(spanAngle, btOut, nPos);
		nPos += 8;
		ByteUtils.writeDouble(width, btOut, nPos);
		nPos += 8;
		ByteUtils.writeDouble(roomLength, btOut, nPos);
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
		pointType = PointType.fromCode(ByteUtils.readInt(btData, nPos));
		nPos += 4;
		subIndex = ByteUtils.readInt(btData, nPos);
		nPos += 4;
		pointCode = PointCode.fromCode(ByteUtils.readInt(btData, nPos));
		nPos += 4;
		flagSpan = SpanType.fromCode(ByteUtils.readInt(btData, nPos));
		nPos += 4;
		poleType = PoleType.fromCode(ByteUtils.readInt(btData, nPos));
		nPos += 4;
		gutterRoad = GutterRoad.fromCode(ByteUtils.readInt(btData, nPos));
		nPos += 4;
		poleHeight = ByteUtils.readDouble(btData, nPos);
		nPos += 8;
		spanAngle = ByteUtils.readDouble(btData, nPos);
		nPos += 8;
		width = ByteUtils.readDouble(btData, nPos);
		nPos += 8;
		roomLength = ByteUtils.readDouble(btData, nPos);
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
