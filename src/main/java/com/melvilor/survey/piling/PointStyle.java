package com.melvilor.survey.piling;

import com.melvilor.survey.record.SurveyRecord;

/**
 * Symbol style carried by a point's description record: symbol type (-1 keeps the configured
 * symbol; the low 8 bits pick the shape), rotation and size.
 */
public class PointStyle extends SurveyRecord
{
	public int symbolType = -1;
	public double rotation = 0.0;
	public double size = 0.0;

	/**
	 * Takes over the values of a point's description record when it is a style record.
	 */
	public void setRecord(SurveyRecord record)
	{
		if (record instanceof PointStyle)
		{
			PointStyle style = (PointStyle) record;
			symbolType = style.symbolType;
			rotation = style.rotation;
			size = style.size;
		}
	}
}
