/*
 * Lists five ways an antenna height can be measured. Each constant gets a sequential code from its
 * declaration position (0 to 4), a distinct power-of-two flag, a short label and a localized
 * title. fromCode and fromFlag map numbers back to constants, each with its own fallback.
 */
package app.survey.config;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;

public enum HeightMeasureMode
{
	PHASE_CENTER,								//相位中心
	SLANTING_FORM_MEASEURING_LINE,				//斜高(量测线到地面距离)
	UPRIGHT_FORM_MEASEURING_LINE,				//垂高(量测线到地面距离)
	SLANTING_FORM_ALTIMETRY,					//斜高(地面到测绘板)
	UPRIGHT_DEVICE_BOTTON,						//点杆高(从设备底部算起)
	;

	/**
	 * A nested holder is needed because an enum's instance initializers may not read the enum's
	 * own non-constant static fields. The holder's counter is initialized when first used.
	 */
	private static class HeightModeCounter
	{
		private static int nextCode = 0;
	}

	/**
	 * Codes follow declaration order, from PHASE_CENTER = 0 to UPRIGHT_DEVICE_BOTTON = 4.
	 * Reordering the constants would change the codes that DeviceSettings writes and reads.
	 */
	private final int code = HeightModeCounter.nextCode++;

	/**
	 * PHASE_CENTER and UPRIGHT_FORM_MEASEURING_LINE share the label "Vertical".
	 * SLANTING_FORM_ALTIMETRY falls to the default and gets an empty label.
	 */
	public String getLabel() {
		switch (this) {
			case PHASE_CENTER: return "Vertical";
			case SLANTING_FORM_MEASEURING_LINE: return "Slant";
			case UPRIGHT_FORM_MEASEURING_LINE: return "Vertical";
			case UPRIGHT_DEVICE_BOTTON: return "Pole";
			default: return "";
		}
	}

	/**
	 * Each mode maps to one bit: 1, 2, 4, 8 or 16. fromFlag reverses this mapping.
	 */
	public int getFlag()
	{
		switch (this)
		{
			case PHASE_CENTER:
				return 1;
			case SLANTING_FORM_MEASEURING_LINE:
				return 2;
			case UPRIGHT_FORM_MEASEURING_LINE:
				return 4;
			case SLANTING_FORM_ALTIMETRY:
				return 8;
			case UPRIGHT_DEVICE_BOTTON:
				return 16;
		}
		return 1;
	}

	public static HeightMeasureMode fromFlag(int flag)
	{
		// Only an exact single flag matches. A combined value such as 3, or 0, falls back to
		// PHASE_CENTER.
		switch (flag)
		{
			case 1:
				return PHASE_CENTER;
			case 2:
				return SLANTING_FORM_MEASEURING_LINE;
			case 4:
				return UPRIGHT_FORM_MEASEURING_LINE;
			case 8:
				return SLANTING_FORM_ALTIMETRY;
			case 16:
				return UPRIGHT_DEVICE_BOTTON;
		}
		return PHASE_CENTER;
	}
	
	/**
	 * Codes equal declaration positions, so the direct index check hits for 0 to 4. Any other
	 * code, such as -1 or 7, passes through the scan and returns UPRIGHT_DEVICE_BOTTON, unlike
	 * fromFlag's PHASE_CENTER fallback.
	 */
	public static HeightMeasureMode fromCode(int code) 
	{
	    HeightMeasureMode [] values = HeightMeasureMode.class.getEnumConstants();
	    if (code < values.length && code >= 0 && values[code].getCode() == code) 
		{
	        return values[code];
	    }
		for(HeightMeasureMode type : values)
		{
			if(type.getCode() == code)
			{
				return type;
			}
			
		}
	    return UPRIGHT_DEVICE_BOTTON;
	}

	public int getCode() {
		return code;
	}

	public String getTitle()
	{
		// Each mode's title is looked up from the app's string resources through AppHelper.
		String strTitle = "";
		switch(this)
		{
		case PHASE_CENTER:
			strTitle = AppHelper.getStringById(R.string.string_height_from_phase_center);
			break;
		case SLANTING_FORM_MEASEURING_LINE:
			strTitle = AppHelper.getStringById(R.string.string_slanting_from_measuring_line);
			break;
		case UPRIGHT_FORM_MEASEURING_LINE:
			strTitle = AppHelper.getStringById(R.string.string_upright_from_measuring_line);
			break;
		case SLANTING_FORM_ALTIMETRY:
			strTitle = AppHelper.getStringById(R.string.string_slanting_from_altimetry_piece);
			break;
		case UPRIGHT_DEVICE_BOTTON:
			strTitle = AppHelper.getStringById(R.string.string_upright_from_device_bottom);
			break;
		default:
			break;
		}

		return strTitle;
	}
}
