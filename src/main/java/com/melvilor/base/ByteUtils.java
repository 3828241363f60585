package com.melvilor.base;

/**
 * 数值与字节数组互转，低字节在前(little-endian)
 */
public class ByteUtils
{
	public static void writeLong(long value, byte[] data, int offset)
	{
		for (int i = 0; i < 8; i++)
		{
			data[offset + i] = (byte) (value >> (8 * i));
		}
	}

	public static long readLong(byte[] data, int offset)
	{
		long value = 0;
		for (int i = 7; i >= 0; i--)
		{
			value = (value << 8) | (data[offset + i] & 0xff);
		}
		return value;
	}

	public static void writeInt(int value, byte[] data, int offset)
	{
		for (int i = 0; i < 4; i++)
		{
			data[offset + i] = (byte) (value >> (8 * i));
		}
	}

	public static int readInt(byte[] data, int offset)
	{
		return (data[offset] & 0xff) | ((data[offset + 1] & 0xff) << 8)
				| ((data[offset + 2] & 0xff) << 16) | ((data[offset + 3] & 0xff) << 24);
	}

	public static void putShort(short value, byte[] data, int offset)
	{
		data[offset] = (byte) value;
		data[offset + 1] = (byte) (value >> 8);
	}

	/** 读取无符号16位整数 */
	public static int bytesToShort(byte[] data, int offset)
	{
		return (data[offset] & 0xff) | ((data[offset + 1] & 0xff) << 8);
	}

	public static void writeDouble(double value, byte[] data, int offset)
	{
		writeLong(Double.doubleToLongBits(value), data, offset);
	}

	public static double readDouble(byte[] data, int offset)
	{
		return Double.longBitsToDouble(readLong(data, offset));
	}

	public static void writeFloat(float value, byte[] data, int offset)
	{
		writeInt(Float.floatToIntBits(value), data, offset);
	}

	public static float readFloat(byte[] data, int offset)
	{
		return Float.intBitsToFloat(readInt(data, offset));
	}

	/** 十六进制字符串转字节数组，非法字符串返回空数组 */
	public static byte[] stringToBytes(String text)
	{
		if (text == null || text.length() % 2 != 0)
		{
			return new byte[0];
		}
		byte[] data = new byte[text.length() / 2];
		for (int i = 0; i < data.length; i++)
		{
			int hi = Character.digit(text.charAt(2 * i), 16);
			int lo = Character.digit(text.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0)
			{
				return new byte[0];
			}
			data[i] = (byte) ((hi << 4) | lo);
		}
		return data;
	}

	/** 字节数组转十六进制字符串(大写) */
	public static String bytesToString(byte[] data)
	{
		if (data == null)
		{
			return "";
		}
		StringBuilder builder = new StringBuilder(data.length * 2);
		for (byte b : data)
		{
			builder.append(Character.toUpperCase(Character.forDigit((b >> 4) & 0x0f, 16)));
			builder.append(Character.toUpperCase(Character.forDigit(b & 0x0f, 16)));
		}
		return builder.toString();
	}
}
