package com.melvilor.base;

import java.util.ArrayList;

/**
 * 按分隔符(正则表达式)拆分字符串，按序号取出各段，越界时返回空串或0
 */
public class StringSplitter
{
	private final ArrayList<String> items = new ArrayList<>();

	public StringSplitter()
	{
	}

	/** 拆分 text，保留空段，返回段数 */
	public int split(String text, String separator)
	{
		items.clear();
		if (text == null)
		{
			return 0;
		}
		for (String item : text.split(separator, -1))
		{
			items.add(item);
		}
		return items.size();
	}

	public int getCount()
	{
		return items.size();
	}

	/** 去掉空白段 */
	public void removeEmpty()
	{
		for (int i = items.size() - 1; i >= 0; i--)
		{
			if (items.get(i).trim().isEmpty())
			{
				items.remove(i);
			}
		}
	}

	public String getString(int index)
	{
		if (index < 0 || index >= items.size())
		{
			return "";
		}
		return items.get(index);
	}

	public int getInt(int index)
	{
		return NumberParser.parseInt(getString(index));
	}

	public long getLong(int index)
	{
		return NumberParser.parseLong(getString(index));
	}

	public double getDouble(int index)
	{
		return NumberParser.parseDouble(getString(index));
	}

	/** "1"、"true" 为 true */
	public boolean getBoolean(int index)
	{
		String value = getString(index).trim();
		return value.equals("1") || value.equalsIgnoreCase("true");
	}

	/** 段的第一个字符，空段返回 '\0' */
	public char getChar(int index)
	{
		String value = getString(index);
		return value.isEmpty() ? '\0' : value.charAt(0);
	}
}
