package com.melvilor.base.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import com.melvilor.base.AngleFormat;
import com.melvilor.project.ProjectManager;

/**
 * Edit field for an angle in degrees, shown and typed in an angle format (the project's unless
 * setAngleFormatType gives another). A latitude or longitude field shows its N/S or E/W mark.
 */
public class CustomAngleEditTextLayout extends CustomEditTextLayout
{
	private AngleFormat	angleFormat	= null;
	private int			axisType	= AngleFormat.MODE_DEFAULT;

	public CustomAngleEditTextLayout(Context context)
	{
		super(context);
	}

	public CustomAngleEditTextLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public AngleFormat getAngleFormatType()
	{
		return angleFormat != null ? angleFormat : ProjectManager.getInstance().getAngleFormat();
	}

	/** Changes the format; the value shown stays the same angle. */
	public void setAngleFormatType(AngleFormat format)
	{
		if (!isValueValid())
		{
			angleFormat = format;
			return;
		}
		double value = getValue();
		angleFormat = format;
		setValue(value, axisType);
	}

	/** The angle in degrees. */
	public double getValue()
	{
		return getAngleFormatType().parseAngle(getText().toString());
	}

	public boolean isValueValid()
	{
		String text = getText().toString().trim();
		if (text.isEmpty())
		{
			return false;
		}
		try
		{
			getAngleFormatType().parseAngle(text);
			return true;
		}
		catch (RuntimeException e)
		{
			return false;
		}
	}

	public void setValue(double value)
	{
		setValue(value, AngleFormat.MODE_DEFAULT);
	}

	/** axisType: AngleFormat.MODE_DEFAULT, AXIS_NORTH_SOUTH or AXIS_EAST_WEST. */
	public void setValue(double value, int axisType)
	{
		this.axisType = axisType;
		setTextSafely(getAngleFormatType().formatDirected(value, axisType));
	}

	public void requestEditFocus()
	{
		requestFocus();
		moveCursorToEnd(true);
	}

	/** Result of the angle input screen ("AngleValue", degrees). */
	public void onIntentResult(Intent data)
	{
		if (data != null && data.hasExtra("AngleValue"))
		{
			setValue(data.getDoubleExtra("AngleValue", 0.0), axisType);
		}
	}
}
