package com.melvilor.base;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Line reader whose readLine and close report a read error as the end of the text instead of
 * throwing. The open helpers give null for a file that can't be opened.
 */
public class SafeBufferedReader extends BufferedReader
{
	public SafeBufferedReader(Reader reader)
	{
		super(reader);
	}

	public SafeBufferedReader(InputStream stream)
	{
		super(new InputStreamReader(stream, StandardCharsets.UTF_8));
	}

	@Override
	public String readLine()
	{
		try
		{
			return super.readLine();
		}
		catch (IOException e)
		{
			return null;
		}
	}

	@Override
	public void close()
	{
		try
		{
			super.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public static InputStreamReader openReader(String filePath, String charsetName)
	{
		FileInputStream stream = null;
		try
		{
			stream = new FileInputStream(filePath);
			return new InputStreamReader(stream, charsetName);
		}
		catch (IOException e)
		{
			if (stream != null)
			{
				try
				{
					stream.close();
				}
				catch (IOException ignored)
				{
				}
			}
			return null;
		}
	}

	/**
	 * Opens a text file in the encoding of its byte-order mark (UTF-8, UTF-16 LE/BE, mark
	 * skipped); without a mark UTF-8 when the whole file is valid UTF-8, else the ANSI encoding of
	 * the device language.
	 */
	public static InputStreamReader openDetectedReader(String filePath)
	{
		byte[] content;
		try (InputStream stream = new FileInputStream(new File(filePath)))
		{
			java.io.ByteArrayOutputStream buffer = new java.io.ByteArrayOutputStream();
			byte[] chunk = new byte[8192];
			int n;
			while ((n = stream.read(chunk)) > 0)
			{
				buffer.write(chunk, 0, n);
			}
			content = buffer.toByteArray();
		}
		catch (IOException e)
		{
			return null;
		}

		int skip = 0;
		Charset charset;
		if (content.length >= 3 && (content[0] & 0xff) == 0xEF && (content[1] & 0xff) == 0xBB && (content[2] & 0xff) == 0xBF)
		{
			charset = StandardCharsets.UTF_8;
			skip = 3;
		}
		else if (content.length >= 2 && (content[0] & 0xff) == 0xFF && (content[1] & 0xff) == 0xFE)
		{
			charset = StandardCharsets.UTF_16LE;
			skip = 2;
		}
		else if (content.length >= 2 && (content[0] & 0xff) == 0xFE && (content[1] & 0xff) == 0xFF)
		{
			charset = StandardCharsets.UTF_16BE;
			skip = 2;
		}
		else if (isValidUtf8(content))
		{
			charset = StandardCharsets.UTF_8;
		}
		else
		{
			String name = EncodingHelper.getDefaultEncoding(Locale.getDefault());
			charset = Charset.isSupported(name) ? Charset.forName(name) : StandardCharsets.ISO_8859_1;
		}
		return new InputStreamReader(new ByteArrayInputStream(content, skip, content.length - skip), charset);
	}

	private static boolean isValidUtf8(byte[] content)
	{
		try
		{
			StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(content));
			return true;
		}
		catch (CharacterCodingException e)
		{
			return false;
		}
	}
}
