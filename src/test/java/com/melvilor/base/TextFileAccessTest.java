package com.melvilor.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TextFileAccessTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void writesToTempThenMovesOntoTheTarget() throws Exception
	{
		File target = new File(folder.getRoot(), "AntennaList.csv");
		Files.write(target.toPath(), "old".getBytes("UTF-8"));
		TextFileAccess file = new TextFileAccess(target.getPath() + ".temp");
		assertTrue(file.openForWrite());
		assertTrue(file.writeString("名,1\r\n"));
		assertTrue(file.writeStringWithCharset("名\r\n", "GB18030"));
		assertTrue(file.moveTo(target.getPath()));
		assertFalse(new File(target.getPath() + ".temp").exists());

		byte[] expected = concat("名,1\r\n".getBytes("UTF-8"), "名\r\n".getBytes("GB18030"));
		assertArrayEquals(expected, Files.readAllBytes(target.toPath()));

		ByteQueue queue = new TextFileAccess(target.getPath()).readContent(3);
		assertEquals(expected.length - 3, queue.size());
		assertEquals("1", queue.readLine().substring(1));
		assertNull(new TextFileAccess(new File(folder.getRoot(), "none").getPath()).readContent(0));
	}

	@Test
	public void readsInChunksUntilTheEnd() throws Exception
	{
		File source = folder.newFile("data.bin");
		Files.write(source.toPath(), new byte[] { 1, 2, 3, 4, 5 });
		TextFileAccess file = new TextFileAccess("unused");
		assertEquals(-1, file.readChunk(new byte[2]));
		assertTrue(file.open(source.getPath(), true));
		byte[] buffer = new byte[3];
		assertEquals(3, file.readChunk(buffer));
		assertEquals(2, file.readChunk(buffer));
		assertEquals(-1, file.readChunk(buffer));
		assertFalse(file.writeBytes(buffer, 1));
		file.closeStreams();
		assertTrue(file.fileExists());
		assertTrue(file.deleteFile());
		assertFalse(file.fileExists());
	}

	private static byte[] concat(byte[] a, byte[] b)
	{
		byte[] result = new byte[a.length + b.length];
		System.arraycopy(a, 0, result, 0, a.length);
		System.arraycopy(b, 0, result, a.length, b.length);
		return result;
	}
}
