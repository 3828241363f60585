package com.melvilor.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SafeBufferedReaderTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String readFirstLine(byte[] content) throws Exception
	{
		File file = folder.newFile();
		Files.write(file.toPath(), content);
		SafeBufferedReader reader = new SafeBufferedReader(SafeBufferedReader.openDetectedReader(file.getPath()));
		String line = reader.readLine();
		reader.close();
		return line;
	}

	@Test
	public void encodingComesFromTheMarkOrTheContent() throws Exception
	{
		byte[] utf16 = "\uFEFF点1,2".getBytes("UTF-16LE");
		assertEquals("点1,2", readFirstLine(utf16));
		byte[] utf8Bom = concat(new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF }, "点A".getBytes("UTF-8"));
		assertEquals("点A", readFirstLine(utf8Bom));
		assertEquals("点B", readFirstLine("点B\r\n".getBytes("UTF-8")));

		Locale locale = Locale.getDefault();
		try
		{
			Locale.setDefault(Locale.CHINA);
			assertEquals("控制点", readFirstLine("控制点".getBytes(Charset.forName("GB18030"))));
		}
		finally
		{
			Locale.setDefault(locale);
		}
		assertNull(SafeBufferedReader.openDetectedReader(new File(folder.getRoot(), "none.csv").getPath()));
		assertNull(SafeBufferedReader.openReader(new File(folder.getRoot(), "none.csv").getPath(), "UTF-8"));
	}

	private static byte[] concat(byte[] a, byte[] b)
	{
		byte[] result = new byte[a.length + b.length];
		System.arraycopy(a, 0, result, 0, a.length);
		System.arraycopy(b, 0, result, a.length, b.length);
		return result;
	}
}
