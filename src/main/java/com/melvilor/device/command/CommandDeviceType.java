/*
 * Defines the command device kinds, each carrying an integer index that can differ from its
 * ordinal. TYPE_NULL takes -1, and each later constant takes the next value in declaration order,
 * so TYPE_GOOD_SURVEY is 0 and TYPE_FMI_DEBUG is 4. fromIndex maps an index back to its constant
 * and falls back to TYPE_NULL.
 */
package com.melvilor.device.command;

public enum CommandDeviceType {
	TYPE_NULL(-1),
	TYPE_GOOD_SURVEY,
	TYPE_TX,
	TYPE_GOOD_SURVEY_SDK,
	TYPE_GIM_MINI,
	TYPE_FMI_DEBUG;
	
	private final int typeIndex;
	/**
	 * Enum constructors may not read the enum's own non-constant static fields, so the running
	 * counter lives in this nested class; every constructor call advances it.
	 */
	private static class OrdinalCounter {
		private static int next = 0;
	}
	CommandDeviceType() {
		this.typeIndex = OrdinalCounter.next++;
	}
	CommandDeviceType(int i) {
		this.typeIndex = i;
		OrdinalCounter.next = i + 1;
	}
	
	// index
	public int getIndex()
	{
		return typeIndex;
	}
	
	public static CommandDeviceType fromIndex(int index)
	{
		CommandDeviceType[] typeList = CommandDeviceType.class.getEnumConstants();
		// The fast path fails whenever the index differs from the ordinal. For example, index 0
		// finds TYPE_NULL at position 0, whose index is -1, so the scan returns TYPE_GOOD_SURVEY
		// instead. Index 99 matches nothing and yields TYPE_NULL.
		if (index < typeList.length && index >= 0)
		{
			if (typeList[index].getIndex() == index)
			{
				return typeList[index];
			}
		}
		for (CommandDeviceType deviceType : typeList)
		{
			if (deviceType.getIndex()  == index)
			{
				return deviceType;
			}
		}
		
		return TYPE_NULL;
	}
	
	public boolean isTxType()
	{
		switch(this)
		{
		case TYPE_TX:
			return true;
		default:
			return false;
		}
	}
	
	public boolean isTxOrSdkType()
	{
		switch(this)
		{
		case TYPE_TX:
		case TYPE_GOOD_SURVEY_SDK:
			return true;
		default:
			return false;
		}
	}
	
	public boolean isTxOrGoodSurveyType()
    {
        switch(this)
        {
            case TYPE_TX:
            case TYPE_GOOD_SURVEY:
                return true;
            default:
                return false;
        }
    }
}
