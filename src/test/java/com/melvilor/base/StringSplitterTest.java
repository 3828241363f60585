package com.melvilor.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringSplitterTest
{
	@Test
	public void keepsEmptyFieldsAndAnswersOutOfRangeWithBlanks()
	{
		StringSplitter splitter = new StringSplitter();
		assertEquals(6, splitter.split("$GPGGA,,4807.038,N,,", ","));
		assertEquals("", splitter.getString(1));
		assertEquals(4807.038, splitter.getDouble(2), 0);
		assertEquals('N', splitter.getChar(3));
		assertEquals('\0', splitter.getChar(4));
		assertEquals("", splitter.getString(6));
		assertEquals("", splitter.getString(-1));
		assertEquals(0, splitter.getInt(9));

		splitter.removeEmpty();
		assertEquals(3, splitter.getCount());
		assertEquals("N", splitter.getString(2));
	}

	@Test
	public void separatorIsAPattern()
	{
		StringSplitter splitter = new StringSplitter();
		assertEquals(3, splitter.split("a|b|c", "\\|"));
		assertEquals("c", splitter.getString(2));
		assertEquals(3, splitter.split("1.5  2", " "));
		assertEquals(2, splitter.split("1.5  2", " +"));
		assertEquals(0, splitter.split(null, ","));
	}

	@Test
	public void readsFlagsAndNumbers()
	{
		StringSplitter splitter = new StringSplitter();
		splitter.split("1,0,true,x, 12 ,9000000000", ",");
		assertTrue(splitter.getBoolean(0));
		assertFalse(splitter.getBoolean(1));
		assertTrue(splitter.getBoolean(2));
		assertFalse(splitter.getBoolean(3));
		assertEquals(12, splitter.getInt(4));
		assertEquals(9000000000L, splitter.getLong(5));
	}
}
