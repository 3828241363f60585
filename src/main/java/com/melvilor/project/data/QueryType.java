/*
 * Enumerates point query kinds with integer codes 0 to 4 assigned in declaration order; fromValue
 * turns a stored code back into a constant.
 */
package com.melvilor.project.data;

public enum QueryType
{
	TYPE_QUERY_ALL(0), // 模糊查询
	TYPE_QUERY_NAME, // 模糊查询(点名)
	TYPE_QUERY_CODE, // 模糊查询(编码)
	TYPE_QUERY_REMARK, // 模糊查询(备注)
	TYPE_EQUAL_NAME; // 等于查询

	private final int value;

	public static QueryType fromValue(int code)
	{
		QueryType[] arrayFormatConfig = QueryType.class.getEnumConstants();
		// Ordinals match codes here, so any code from 0 to 4 returns by direct index without the
		// scan.
		if ((code < arrayFormatConfig.length) && (0 <= code) && (arrayFormatConfig[code].value == code))
			return arrayFormatConfig[code];
		for (QueryType formatType : arrayFormatConfig)
		{
			if (formatType.value == code)
				return formatType;
		}

		// Unknown codes such as -1 or 5 fall back to TYPE_QUERY_ALL rather than failing.
		return TYPE_QUERY_ALL;
	}

	private QueryType(int value)
	{
		this.value = value;
		OrdinalCounter.nextOrdinal = this.value + 1;
	}

	private QueryType()
	{
		this.value = OrdinalCounter.nextOrdinal++;
	}

	public int getValue()
	{
		return value;
	}

	private static class OrdinalCounter
	{
		private static int nextOrdinal = 0;
	}
}
