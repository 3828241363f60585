/*
 * Stores the chosen height measurement mode and the height value entered for it. getMeasuredHeight
 * converts that pair into a height using the device manager's baseInfo record. The
 * SLANTING_FORM_ALTIMETRY mode also uses the system's extend pole length.
 */
package app.survey.config;

import com.melvilor.device.command.DeviceManager;
import com.melvilor.software.settings.SystemConfig;

public class HeightSettings
{
	private HeightMeasureMode 	mode = HeightMeasureMode.PHASE_CENTER;
	
	private double							height = 0.0;			//天线高
	
	/**
	 * Starts from antennaParam.elevation and adjusts it by mode. Example for
	 * SLANTING_FORM_MEASEURING_LINE: height 1.5, northing 0.9 and elevation 0.1 give 0.1 +
	 * sqrt(2.25 − 0.81) = 0.1 + 1.2 = 1.3.
	 */
	private double computeHeight(CoordRecord antennaParam)
	{
		double l = antennaParam.elevation;
		switch(mode)
		{
		case PHASE_CENTER:
			// In this mode the entered height is returned alone, ignoring elevation.
			l = height;
			break;

		case SLANTING_FORM_MEASEURING_LINE:
			{
				// Skips the square root when height is not longer than northing (difference ≤
				// 1e-6). This avoids NaN and leaves just the elevation.
				if (height*height - antennaParam.northing*antennaParam.northing > 0.000001)
				{
					l = l + Math.sqrt(height*height-antennaParam.northing*antennaParam.northing);
				}
			}
			break;

		case UPRIGHT_FORM_MEASEURING_LINE:
			l = l + height;
			break;
		case SLANTING_FORM_ALTIMETRY:
			{
				double diff = height*height - SystemConfig.getInstance().getExtendPoleLength()*SystemConfig.getInstance().getExtendPoleLength();
				// When height does not exceed the pole length, the square-root term is dropped and
				// only easting plus elevation remain.
				if (diff > 0.000001)
				{
					l = Math.sqrt(diff) + antennaParam.easting + l;
				}
				else
				{
					l = antennaParam.easting + l;
				}
			}
			break;
		case UPRIGHT_DEVICE_BOTTON:
			l = l + (height + antennaParam.easting);
			break;
		default:
			l = 0.0;
			break;
		}
		
		return l;
	}

	public double getMeasuredHeight()
	{
		return computeHeight(DeviceManager.getInstance().deviceInfo.baseInfo);
	}
	
	public double getHeight()
	{
		return height;
	}
	
	public HeightMeasureMode getMode()
	{
		return mode;
	}
	
	/**
	 * UPRIGHT_FORM_MEASEURING_LINE has no branch of its own and ends at the final Pole return.
	 */
	public AntennaType getHeightType()
	{
		if (HeightMeasureMode.PHASE_CENTER.equals(mode))
		{
			return AntennaType.Upright;
		}
		else if (HeightMeasureMode.UPRIGHT_DEVICE_BOTTON.equals(mode))
		{
			return AntennaType.Pole;
		}
		else if (HeightMeasureMode.SLANTING_FORM_MEASEURING_LINE.equals(mode))
		{
			return AntennaType.Slanting;
		}
		else if (HeightMeasureMode.SLANTING_FORM_ALTIMETRY.equals(mode))
		{
			return AntennaType.AltimetryTablet;
		}
		
		return AntennaType.Pole;
	}
	
	public void setHeight(double antennaHeight)
	{
		this.height = antennaHeight;
	}
	
	public void setMode(HeightMeasureMode heightMeasureMode)
	{
		this.mode = heightMeasureMode;
	}
}
