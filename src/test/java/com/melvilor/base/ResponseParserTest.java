package com.melvilor.base;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ResponseParserTest
{
	@Test
	public void checksumCoversOnlyTheGivenRange()
	{
		byte[] text = "123456789".getBytes();
		assertEquals(0xA24ECCC3L, ResponseParser.calcChecksum(text, 0, text.length));

		// a payload framed by a header and a trailer, as in a camera frame
		byte[] frame = "HEAD123456789TAIL".getBytes();
		assertEquals(0xA24ECCC3L, ResponseParser.calcChecksum(frame, 4, 9));

		// bytes above 0x7F are taken unsigned; an empty range sums to 0
		assertEquals(0xE80EB597L, ResponseParser.calcChecksum(new byte[] { (byte) 0xFF, (byte) 0x80 }, 0, 2));
		assertEquals(0L, ResponseParser.calcChecksum(frame, 3, 0));
	}
}
