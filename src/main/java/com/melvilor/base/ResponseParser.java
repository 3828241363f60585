package com.melvilor.base;

/**
 * 数据帧校验
 */
public class ResponseParser
{
	/** CRC 校验，多项式 0xEDB88480，从 offset 开始的 length 个字节 */
	public static long calcChecksum(byte[] data, int offset, int length)
	{
		long crc32 = 0;
		for (int i = offset; i < offset + length; i++)
		{
			long crc = ((int) crc32 ^ data[i]) & 0x000000FF;
			for (int j = 8; j > 0; --j)
			{
				if ((crc & 1L) > 0L) crc = (crc >> 1) ^ 0xEDB88480L;
				else crc = crc >> 1;
			}
			crc32 = crc ^ ((crc32 >> 8) & 0x00FFFFFFL);
		}
		return crc32;
	}
}
