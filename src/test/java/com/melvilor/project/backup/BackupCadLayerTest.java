package com.melvilor.project.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class BackupCadLayerTest
{
	@Test
	public void journalRecordRestoresTheLayer()
	{
		BackupCadLayer layer = new BackupCadLayer();
		layer.recordId = 42;
		layer.name = "道路 A";
		layer.color = 0xff00ff00;
		layer.visible = false;
		layer.locked = true;
		layer.weight = 0.35;
		layer.style = 3;

		byte[] record = layer.toBytes();
		assertEquals(36 + "道路 A".getBytes(java.nio.charset.StandardCharsets.UTF_8).length, record.length);
		assertEquals(BackupType.TYPE_BACKUP_CAD_LAYER_INSERT, layer.getDataType());

		BackupCadLayer restored = new BackupCadLayer();
		restored.fromBytes(record);
		assertEquals(42, restored.recordId);
		assertEquals("道路 A", restored.name);
		assertEquals(0xff00ff00, restored.color);
		assertFalse(restored.visible);
		assertTrue(restored.locked);
		assertEquals(0.35, restored.weight, 0);
		assertEquals(3, restored.style);
	}

	@Test
	public void recordEndingAfterTheFlagsKeepsWeightAndStyle()
	{
		BackupCadLayer layer = new BackupCadLayer();
		layer.recordId = 7;
		layer.name = "";
		layer.weight = 2.0;
		layer.style = 5;
		byte[] full = layer.toBytes();
		byte[] older = Arrays.copyOf(full, full.length - 12);

		BackupCadLayer restored = new BackupCadLayer();
		restored.fromBytes(older);
		assertEquals(7, restored.recordId);
		assertEquals("", restored.name);
		assertEquals(0.0, restored.weight, 0);
		assertEquals(0, restored.style);
	}
}
