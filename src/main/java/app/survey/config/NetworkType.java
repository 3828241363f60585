/*
 * Network types carry integer codes. TYPE_SIM is pinned to 0, and TYPE_WIFI takes the counter's
 * next value, 1. fromCode maps a code back to its constant, and an unknown code gives TYPE_SIM.
 */
package app.survey.config;

public enum NetworkType
{
	TYPE_SIM(0),   		//移动网络
	TYPE_WIFI,   		//wifi
	;
	
	
	private final int code;
	
	private NetworkType()
	{
		code = NetworkCodeCounter.nextCode;
		++NetworkCodeCounter.nextCode;
	}
	
	/**
	 * Resets the shared counter to code + 1, so any no-argument constant declared after this one
	 * continues numbering from here.
	 */
	private NetworkType(int code)
	{
		this.code = code;
		NetworkCodeCounter.nextCode = code + 1;
	}
	
	public static NetworkType fromCode(int code)
	{
	    NetworkType [] values = NetworkType.class.getEnumConstants();
	    if (code < values.length && code >= 0 && values[code].getCode() == code)
		{
	        return values[code];
	    }
		for(NetworkType networkType : values)
		{
			if(networkType.getCode() == code)
			{
				return networkType;
			}
			
		}
		return TYPE_SIM;
	}
	
	public int getCode()
	{
		return code;
	}

	private static class NetworkCodeCounter
	{
		private static int nextCode = 0;
	}
}
