package com.melvilor.base;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * 配置文件：每行一项 "键=值"(UTF-8)，键如 "[Version]"，按加入顺序保存。
 * 值中的 \、回车、换行转义保存。
 */
public class IniFile
{
	public static class CommandItem
	{
		public String label;
		public String command;

		public CommandItem(String label, String command)
		{
			this.label = label;
			this.command = command;
		}
	}

	private final ArrayList<CommandItem> items = new ArrayList<>();

	public IniFile()
	{
	}

	public void clear()
	{
		items.clear();
	}

	public int size()
	{
		return items.size();
	}

	public CommandItem get(int index)
	{
		return items.get(index);
	}

	/** 读取文件(替换现有内容)，文件不存在或不能读取返回 false */
	public boolean load(String filePath)
	{
		items.clear();
		File file = new File(filePath);
		if (!file.isFile())
		{
			return false;
		}
		String text;
		try (InputStream stream = new FileInputStream(file))
		{
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = stream.read(buffer)) > 0)
			{
				content.write(buffer, 0, n);
			}
			text = new String(content.toByteArray(), StandardCharsets.UTF_8);
		}
		catch (IOException e)
		{
			return false;
		}
		for (String line : text.split("\n"))
		{
			if (line.endsWith("\r"))
			{
				line = line.substring(0, line.length() - 1);
			}
			int pos = line.indexOf('=');
			if (pos <= 0)
			{
				continue;
			}
			setString(line.substring(0, pos), unescape(line.substring(pos + 1)));
		}
		return true;
	}

	public boolean save(String filePath)
	{
		StringBuilder builder = new StringBuilder();
		for (CommandItem item : items)
		{
			builder.append(item.label).append('=').append(escape(item.command)).append("\r\n");
		}
		File parent = new File(filePath).getAbsoluteFile().getParentFile();
		if (parent != null && !parent.exists())
		{
			parent.mkdirs();
		}
		try (OutputStream stream = new FileOutputStream(filePath))
		{
			stream.write(builder.toString().getBytes(StandardCharsets.UTF_8));
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}

	private static String escape(String value)
	{
		return value.replace("\\", "\\\\").replace("\r", "\\r").replace("\n", "\\n");
	}

	private static String unescape(String value)
	{
		StringBuilder builder = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			if (c == '\\' && i + 1 < value.length())
			{
				char next = value.charAt(++i);
				builder.append(next == 'n' ? '\n' : next == 'r' ? '\r' : next);
			}
			else
			{
				builder.append(c);
			}
		}
		return builder.toString();
	}

	private CommandItem find(String key)
	{
		for (CommandItem item : items)
		{
			if (item.label.equals(key))
			{
				return item;
			}
		}
		return null;
	}

	/** 设置键值，已有的键替换原值，否则加在最后 */
	public void setString(String key, String value)
	{
		if (key == null)
		{
			return;
		}
		String text = value == null ? "" : value;
		CommandItem item = find(key);
		if (item != null)
		{
			item.command = text;
		}
		else
		{
			items.add(new CommandItem(key, text));
		}
	}

	public String getString(String key)
	{
		return getString(key, "");
	}

	public String getString(String key, String defaultValue)
	{
		CommandItem item = find(key);
		return item == null ? defaultValue : item.command;
	}

	public void setInt(String key, int value)
	{
		setString(key, Integer.toString(value));
	}

	public int getInt(String key)
	{
		return getInt(key, 0);
	}

	public int getInt(String key, int defaultValue)
	{
		CommandItem item = find(key);
		return item == null ? defaultValue : NumberParser.parseInt(item.command);
	}

	public void setLong(String key, long value)
	{
		setString(key, Long.toString(value));
	}

	public long getLong(String key)
	{
		return getLong(key, 0);
	}

	public long getLong(String key, long defaultValue)
	{
		CommandItem item = find(key);
		return item == null ? defaultValue : NumberParser.parseLong(item.command);
	}

	public void setDouble(String key, double value)
	{
		setString(key, Double.toString(value));
	}

	public double getDouble(String key)
	{
		return getDouble(key, 0.0);
	}

	public double getDouble(String key, double defaultValue)
	{
		CommandItem item = find(key);
		return item == null ? defaultValue : NumberParser.parseDouble(item.command);
	}

	public void setBoolean(String key, boolean value)
	{
		setString(key, value ? "1" : "0");
	}

	public boolean getBoolean(String key)
	{
		return getBoolean(key, false);
	}

	/** "1"、"true" 为 true */
	public boolean getBoolean(String key, boolean defaultValue)
	{
		CommandItem item = find(key);
		if (item == null)
		{
			return defaultValue;
		}
		String value = item.command.trim();
		return value.equals("1") || value.equalsIgnoreCase("true");
	}
}
