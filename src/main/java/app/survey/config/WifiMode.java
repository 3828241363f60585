/*
 * Wi-Fi modes with integer codes. TYPE_NULL is pinned to 0, and the next three constants take 1, 2
 * and 3 from the counter. Since each code equals its position, fromCode hits directly for 0 to 3,
 * and any other code gives TYPE_NULL.
 */
package app.survey.config;

public enum WifiMode 
{
	TYPE_NULL(0),
	TYPE_AP,
	TYPE_CLIENT,
	TYPE_AP_CLIENT,
	;
	
	
	private final int code;
	
	private WifiMode()
	{
		code = WifiCodeCounter.nextCode;
		++WifiCodeCounter.nextCode;
	}
	
	private WifiMode(int code)
	{
		this.code = code;
		// Resets the counter so that the constants declared after this one number on from code +
		// 1.
		WifiCodeCounter.nextCode = code + 1;
	}
	
	public static WifiMode fromCode(int code)
	{
	    WifiMode [] values = WifiMode.class.getEnumConstants();
	    if (code < values.length && code >= 0 && values[code].getCode() == code)
		{
	        return values[code];
	    }
		for(WifiMode wifiMode : values)
		{
			if(wifiMode.getCode() == code)
			{
				return wifiMode;
			}
			
		}
		return TYPE_NULL;
	}
	
	public int getCode()
	{
		return code;
	}

	private static class WifiCodeCounter
	{
		private static int nextCode = 0;
	}
}
