package com.melvilor.base;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * 文件读写：按块读取、按字符串或字节写入
 */
public class TextFileAccess
{
	private String filePath;
	private InputStream inputStream = null;
	private OutputStream outputStream = null;

	public TextFileAccess(String filePath)
	{
		this.filePath = filePath;
	}

	/** 打开文件，bRead 为 true 读，否则写(覆盖) */
	public boolean open(String filePath, boolean bRead)
	{
		this.filePath = filePath;
		return bRead ? openForRead() : openForWrite();
	}

	public boolean openForRead()
	{
		closeStreams();
		try
		{
			inputStream = new FileInputStream(filePath);
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}

	/** 打开写入(覆盖原内容)，需要时创建上级目录 */
	public boolean openForWrite()
	{
		closeStreams();
		try
		{
			File parent = new File(filePath).getAbsoluteFile().getParentFile();
			if (parent != null && !parent.exists())
			{
				parent.mkdirs();
			}
			outputStream = new FileOutputStream(filePath);
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}

	public void closeStreams()
	{
		try
		{
			if (inputStream != null)
			{
				inputStream.close();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		try
		{
			if (outputStream != null)
			{
				outputStream.close();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		inputStream = null;
		outputStream = null;
	}

	/** 读取一块数据，返回读取的字节数，文件结束或未打开返回-1 */
	public int readChunk(byte[] buffer)
	{
		if (inputStream == null)
		{
			return -1;
		}
		try
		{
			return inputStream.read(buffer, 0, buffer.length);
		}
		catch (IOException e)
		{
			return -1;
		}
	}

	/** 从 offset 处读取整个文件，文件不能读取返回 null */
	public ByteQueue readContent(int offset)
	{
		File file = new File(filePath);
		if (!file.isFile())
		{
			return null;
		}
		ByteQueue queue = new ByteQueue((int) Math.min(Integer.MAX_VALUE - 16, file.length() + 16));
		try (InputStream stream = new FileInputStream(file))
		{
			long skipped = 0;
			while (skipped < offset)
			{
				long n = stream.skip(offset - skipped);
				if (n <= 0)
				{
					break;
				}
				skipped += n;
			}
			byte[] buffer = new byte[8192];
			int n;
			while ((n = stream.read(buffer)) > 0)
			{
				queue.append(buffer, n);
			}
		}
		catch (IOException e)
		{
			return null;
		}
		return queue;
	}

	public boolean writeBytes(byte[] data, int length)
	{
		if (outputStream == null)
		{
			return false;
		}
		try
		{
			outputStream.write(data, 0, length);
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}

	/** 按 UTF-8 写入 */
	public boolean writeString(String text)
	{
		return writeStringWithCharset(text, StandardCharsets.UTF_8.name());
	}

	/** 按指定编码写入，编码不支持时按 UTF-8 */
	public boolean writeStringWithCharset(String text, String charsetName)
	{
		if (text == null)
		{
			return false;
		}
		Charset charset;
		try
		{
			charset = Charset.forName(charsetName);
		}
		catch (Exception e)
		{
			charset = StandardCharsets.UTF_8;
		}
		byte[] data = text.getBytes(charset);
		return writeBytes(data, data.length);
	}

	public boolean fileExists()
	{
		return new File(filePath).exists();
	}

	public boolean isDirectory()
	{
		return new File(filePath).isDirectory();
	}

	public boolean deleteFile()
	{
		closeStreams();
		return new File(filePath).delete();
	}

	/** 关闭后移动(改名)到 newPath，覆盖已有文件 */
	public boolean moveTo(String newPath)
	{
		closeStreams();
		File target = new File(newPath);
		if (target.exists())
		{
			target.delete();
		}
		if (new File(filePath).renameTo(target))
		{
			filePath = newPath;
			return true;
		}
		return false;
	}
}
