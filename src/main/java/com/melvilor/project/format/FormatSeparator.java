package com.melvilor.project.format;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;

/**
 * 格式分隔符，用于提供格式信息间的分隔符。
 * <br>预定义：TYPE_0 -- , 逗号; TYPE_1 -- ; 分号; TYPE_2 -- 空格; TYPE_3 -- \t 制表符.
 */
public enum FormatSeparator
{
	TYPE_NULL(-1),
	TYPE_0(0),
	/**
	 * Codes continue from the counter that TYPE_0 set to 1, so TYPE_1 to TYPE_3 are 1 to 3. These
	 * codes are stored in the ini file, so inserting a constant shifts stored meanings.
	 */
	TYPE_1,
	TYPE_2,
	TYPE_3,
	;

	private final int value;

	private FormatSeparator()
	{
		value = SeparatorCounter.count++;
	}

	private FormatSeparator(int value)
	{
		this.value = value;
		SeparatorCounter.count = value + 1;
	}

	/**
	 * Get an enum off its integer value
	 * 
	 * @param value
	 *            an enum's integer value
	 * @return the corresponding enum, or TYPE_0 if none matches
	 */
	public static FormatSeparator fromValue(int value)
	{
		FormatSeparator[] properties = FormatSeparator.class.getEnumConstants();

		// Ordinals run one ahead of codes because TYPE_NULL comes first, so an index is used only
		// after its code matches; otherwise the constants are scanned.
		if (value < properties.length && value >= 0 && properties[value].value == value)
		{
			return properties[value];
		}
		else
		{
			for (FormatSeparator property : properties)
			{
				if (property.value == value)
				{
					return property;
				}
			}
		}

		// Unknown codes map to the comma separator.
		return FormatSeparator.TYPE_0;
	}

	/**
	 * Get the integer value of this enum value
	 * 
	 * @return the integer value
	 */
	public int getCode()
	{
		return value;
	}

	/**
	 * @return 分隔符的真实字符
	 */
	public String getSymbol()
	{
		switch (this)
		{
		case TYPE_0:
			return ",";
		case TYPE_1:
			return ";";
		case TYPE_2:
			return " ";
		case TYPE_3:
			return "\t";
		// TYPE_NULL also yields a comma.
		default:
			return ",";
		}
	}

	/**
	 * @return 分隔符的显示名称
	 */
	public String getLabel()
	{
		switch (this)
		{
		case TYPE_0:
			return AppHelper.getStringById(R.string.string_format_separate_0);
		case TYPE_1:
			return AppHelper.getStringById(R.string.string_format_separate_1);
		case TYPE_2:
			return AppHelper.getStringById(R.string.string_format_separate_2);
		case TYPE_3:
			return AppHelper.getStringById(R.string.string_format_separate_3);
		default:
			return "";
		}
	}

	/**
	 * This inner class exists solely to prevent illegal forward reference of the
	 * static property 'count' from the enum. The enum may only access static
	 * variables after all static initializers are run. This class is only
	 * initialized by the creation of the first enum. Initializing the enum
	 * counter here guarantees that its value will be correct
	 */
	private static class SeparatorCounter
	{
		private static int count = 0;
	}
	
}
