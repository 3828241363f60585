package com.melvilor.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IniFileTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void savedValuesLoadBackInOrder() throws Exception
	{
		File file = new File(folder.getRoot(), "Config/ConfigTest.ini");
		IniFile ini = new IniFile();
		ini.setString("[Version]", "V1.0.0");
		ini.setInt("[Count]", 3);
		ini.setDouble("[Height]", -1.25);
		ini.setBoolean("[Enabled]", true);
		ini.setLong("[Mode]", 1L << 40);
		ini.setString("[Note]", "a=b\r\nc\\d");
		ini.setInt("[Count]", 4);
		assertTrue(ini.save(file.getPath()));

		IniFile loaded = new IniFile();
		assertTrue(loaded.load(file.getPath()));
		assertEquals(6, loaded.size());
		assertEquals("[Count]", loaded.get(1).label);
		assertEquals("V1.0.0", loaded.getString("[Version]"));
		assertEquals(4, loaded.getInt("[Count]"));
		assertEquals(-1.25, loaded.getDouble("[Height]"), 0);
		assertTrue(loaded.getBoolean("[Enabled]"));
		assertEquals(1L << 40, loaded.getLong("[Mode]"));
		assertEquals("a=b\r\nc\\d", loaded.getString("[Note]"));
		assertEquals(6, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).split("\r\n").length);
	}

	@Test
	public void missingKeysGiveDefaults()
	{
		IniFile ini = new IniFile();
		assertFalse(ini.load(new File(folder.getRoot(), "none.ini").getPath()));
		assertEquals("", ini.getString("[Name]"));
		assertEquals("x", ini.getString("[Name]", "x"));
		assertEquals(0, ini.getInt("[N]"));
		assertEquals(50, ini.getInt("[N]", 50));
		assertEquals(0.2, ini.getDouble("[D]", 0.2), 0);
		assertTrue(ini.getBoolean("[B]", true));
		ini.setString("[N]", "");
		assertEquals(0, ini.getInt("[N]", 50));
		ini.setString("[B]", "true");
		assertTrue(ini.getBoolean("[B]", false));
		ini.clear();
		assertEquals(0, ini.size());
	}

	@Test
	public void loadIgnoresLinesWithoutKey() throws Exception
	{
		File file = folder.newFile("hand.ini");
		Files.write(file.toPath(), "garbage\n=x\n[A]=1\n[B]= 2 \n".getBytes(StandardCharsets.UTF_8));
		IniFile ini = new IniFile();
		assertTrue(ini.load(file.getPath()));
		assertEquals(2, ini.size());
		assertEquals(2, ini.getInt("[B]"));
		assertEquals(" 2 ", ini.getString("[B]"));
	}
}
