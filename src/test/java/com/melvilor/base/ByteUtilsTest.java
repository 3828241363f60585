package com.melvilor.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ByteUtilsTest
{
	@Test
	public void valuesAreLittleEndianAtTheirOffset()
	{
		byte[] data = new byte[12];
		ByteUtils.writeInt(0x01020304, data, 2);
		assertArrayEquals(new byte[] { 0, 0, 4, 3, 2, 1, 0, 0, 0, 0, 0, 0 }, data);
		assertEquals(0x01020304, ByteUtils.readInt(data, 2));

		ByteUtils.writeInt(-2, data, 0);
		assertEquals(-2, ByteUtils.readInt(data, 0));
		ByteUtils.writeLong(-123456789012345L, data, 4);
		assertEquals(-123456789012345L, ByteUtils.readLong(data, 4));
		ByteUtils.writeDouble(-0.1, data, 1);
		assertEquals(-0.1, ByteUtils.readDouble(data, 1), 0);
		ByteUtils.writeFloat(2.5f, data, 0);
		assertEquals(2.5f, ByteUtils.readFloat(data, 0), 0);

		ByteUtils.putShort((short) -1, data, 0);
		assertEquals(0xffff, ByteUtils.bytesToShort(data, 0));
		assertEquals(-1, (short) ByteUtils.bytesToShort(data, 0));
	}

	@Test
	public void hexTextRoundTripsAndRejectsBadText()
	{
		byte[] data = { 0, (byte) 0xab, 0x7f, (byte) 0x80 };
		assertEquals("00AB7F80", ByteUtils.bytesToString(data));
		assertArrayEquals(data, ByteUtils.stringToBytes("00ab7F80"));
		assertEquals(0, ByteUtils.stringToBytes("abc").length);
		assertEquals(0, ByteUtils.stringToBytes("zz").length);
		assertEquals("", ByteUtils.bytesToString(null));
	}
}
