package com.melvilor.base;

import java.nio.charset.StandardCharsets;

/**
 * 字节队列：尾部追加，头部读取，按行(\n 结尾，去掉 \r\n)取出
 */
public class ByteQueue
{
	private byte[] buffer;
	private int head = 0;
	private int count = 0;
	// 上次按行读取未找到行尾后，是否又追加过数据
	private boolean waitingMore = false;

	public ByteQueue()
	{
		this(4096);
	}

	public ByteQueue(int capacity)
	{
		buffer = new byte[Math.max(capacity, 16)];
	}

	public synchronized void append(byte[] data, int length)
	{
		if (data == null || length <= 0)
		{
			return;
		}
		length = Math.min(length, data.length);
		if (head + count + length > buffer.length)
		{
			if (count + length > buffer.length)
			{
				byte[] newBuffer = new byte[Math.max(buffer.length * 2, count + length)];
				System.arraycopy(buffer, head, newBuffer, 0, count);
				buffer = newBuffer;
			}
			else
			{
				System.arraycopy(buffer, head, buffer, 0, count);
			}
			head = 0;
		}
		System.arraycopy(data, 0, buffer, head + count, length);
		count += length;
		waitingMore = false;
	}

	public synchronized int size()
	{
		return count;
	}

	/** 查看第 index 个字节(不取出)，越界返回0 */
	public synchronized byte peek(int index)
	{
		if (index < 0 || index >= count)
		{
			return 0;
		}
		return buffer[head + index];
	}

	/** 第一个等于 value 的字节位置，没有返回-1 */
	public synchronized int indexOf(byte value)
	{
		for (int i = 0; i < count; i++)
		{
			if (buffer[head + i] == value)
			{
				return i;
			}
		}
		return -1;
	}

	/** 取出最多 length 个字节到 data，返回取出的字节数 */
	public synchronized int read(byte[] data, int length)
	{
		int n = Math.min(Math.min(length, data.length), count);
		if (n <= 0)
		{
			return 0;
		}
		System.arraycopy(buffer, head, data, 0, n);
		discard(n);
		return n;
	}

	/** 丢弃头部 length 个字节 */
	public synchronized void discard(int length)
	{
		int n = Math.max(0, Math.min(length, count));
		head += n;
		count -= n;
		if (count == 0)
		{
			head = 0;
		}
	}

	public synchronized void clear()
	{
		head = 0;
		count = 0;
		waitingMore = false;
	}

	/**
	 * 取出一行到 data(不含行尾)，返回行长度，队列为空返回-1。
	 * 没有行尾时先返回0(调用者补充数据后再读)；其后没有追加数据则把剩余内容作为最后一行返回。
	 */
	public synchronized int readLine(byte[] data)
	{
		if (count == 0)
		{
			return -1;
		}
		if (indexOf((byte) '\n') < 0 && !waitingMore)
		{
			waitingMore = true;
			return 0;
		}
		return readLine(data, true);
	}

	/**
	 * 取出一行到 data(不含行尾)，返回行长度；没有完整的行时，takeRest 为 true 取出剩余内容，否则返回-1
	 */
	public synchronized int readLine(byte[] data, boolean takeRest)
	{
		int end = indexOf((byte) '\n');
		int lineLength;
		int used;
		if (end >= 0)
		{
			lineLength = end;
			used = end + 1;
		}
		else if (takeRest && count > 0)
		{
			lineLength = count;
			used = count;
		}
		else
		{
			return -1;
		}
		if (lineLength > 0 && buffer[head + lineLength - 1] == '\r')
		{
			lineLength--;
		}
		lineLength = Math.min(lineLength, data.length);
		System.arraycopy(buffer, head, data, 0, lineLength);
		discard(used);
		waitingMore = false;
		return lineLength;
	}

	/** 取出一行(UTF-8)，没有数据返回 null，最后没有行尾的内容也作为一行返回 */
	public synchronized String readLine()
	{
		return readLine(true);
	}

	/** 取出一行(UTF-8)；没有完整的行时，takeRest 为 true 取出剩余内容，否则返回 null */
	public synchronized String readLine(boolean takeRest)
	{
		int end = indexOf((byte) '\n');
		if (end < 0 && (!takeRest || count == 0))
		{
			return null;
		}
		byte[] data = new byte[end >= 0 ? end : count];
		int length = readLine(data, takeRest);
		return new String(data, 0, length, StandardCharsets.UTF_8);
	}
}
