package com.melvilor.project.format;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melvilor.project.ConnectType;
import com.melvilor.project.StyledFeature;
import com.melvilor.software.settings.SystemConfig;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CodeImportFormatTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void codesExportedByTheCodeScreenImportBackInBothFormats() throws Exception
	{
		ArrayList<StyledFeature> codes = new ArrayList<>();
		StyledFeature wall = new StyledFeature("Wall", "WL");
		wall.connectType = ConnectType.TYPE_CONNECT_POLYLINE;
		wall.remark = "boundary";
		codes.add(wall);
		codes.add(new StyledFeature("Tree", "TR"));
		CodeImportFormat format = CodeImportFormat.getInstance();

		// the code library file keeps each code's style
		File cdb = new File(folder.getRoot(), "site.cdb");
		format.setRecords(codes);
		assertTrue(format.checkValue(FormatType.FormatType_CODE_CDB.getCode(), cdb.getPath()));
		assertTrue(format.load(FormatType.FormatType_CODE_CDB.getCode(), cdb.getPath()));
		assertEquals(2, format.getRecords().size());
		assertEquals("Wall", format.getRecords().get(0).name);
		assertEquals("WL", format.getRecords().get(0).code);
		assertEquals("boundary", format.getRecords().get(0).remark);
		assertEquals(ConnectType.TYPE_CONNECT_POLYLINE, format.getRecords().get(0).connectType);

		// the name,code text: rows end with the separator; surplus columns are ignored
		File csv = new File(folder.getRoot(), "codes.csv");
		format.setRecords(codes);
		assertTrue(format.checkValue(FormatType.FormatType_FIX_CSV1.getCode(), csv.getPath()));
		assertEquals("Wall,WL,\r\nTree,TR,\r\n", new String(Files.readAllBytes(csv.toPath()), StandardCharsets.UTF_8));
		assertFalse(format.checkValue(FormatType.FormatType_FIX_CSV1.getCode(), csv.getPath()));
		Files.write(csv.toPath(), "Wall,WL\r\nFence,FN,extra\r\nPole,PL\r\n".getBytes(SystemConfig.getInstance().getEffectiveTextEncoding()));
		assertTrue(format.load(FormatType.FormatType_FIX_CSV1.getCode(), csv.getPath()));
		assertEquals(3, format.getRecords().size());
		assertEquals("Fence", format.getRecords().get(1).name);
		assertEquals("FN", format.getRecords().get(1).code);
		assertEquals("PL", format.getRecords().get(2).code);
	}

	@Test
	public void aUtf8TextWithAByteOrderMarkKeepsTheFirstNameClean() throws Exception
	{
		File csv = new File(folder.getRoot(), "bom.csv");
		Files.write(csv.toPath(), "\uFEFFWall,WL\r\nTree,TR\r\n".getBytes(StandardCharsets.UTF_8));
		CodeImportFormat format = CodeImportFormat.getInstance();

		assertTrue(format.load(FormatType.FormatType_FIX_CSV1.getCode(), csv.getPath()));
		assertEquals(2, format.getRecords().size());
		assertEquals("Wall", format.getRecords().get(0).name);
		assertEquals("WL", format.getRecords().get(0).code);
	}
}
