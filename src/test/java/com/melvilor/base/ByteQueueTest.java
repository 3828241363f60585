package com.melvilor.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class ByteQueueTest
{
	private static void put(ByteQueue queue, String text)
	{
		byte[] data = text.getBytes(StandardCharsets.UTF_8);
		queue.append(data, data.length);
	}

	@Test
	public void linesLoseTheirEndingsAndTheLastOneComesOut()
	{
		ByteQueue queue = new ByteQueue();
		put(queue, "a,1\r\n\r\nb,2");
		assertEquals("a,1", queue.readLine());
		assertEquals("", queue.readLine());
		assertEquals("b,2", queue.readLine());
		assertNull(queue.readLine());
	}

	@Test
	public void partialLineWaitsForMoreDataOnceThenIsTaken()
	{
		ByteQueue queue = new ByteQueue();
		byte[] line = new byte[64];
		put(queue, "first\nsec");
		assertEquals(5, queue.readLine(line));
		assertEquals("first", new String(line, 0, 5, StandardCharsets.UTF_8));
		// no line end yet: the caller is asked to add data
		assertEquals(0, queue.readLine(line));
		put(queue, "ond\nlast");
		assertEquals(6, queue.readLine(line));
		assertEquals("second", new String(line, 0, 6, StandardCharsets.UTF_8));
		assertEquals(0, queue.readLine(line));
		// nothing was added since: the rest is the last line
		assertEquals(4, queue.readLine(line));
		assertEquals(-1, queue.readLine(line));
	}

	@Test
	public void withoutTakeRestAPartialLineStaysQueued()
	{
		ByteQueue queue = new ByteQueue();
		byte[] line = new byte[64];
		put(queue, "ACK\npart");
		assertEquals(3, queue.readLine(line, false));
		assertEquals(-1, queue.readLine(line, false));
		assertNull(queue.readLine(false));
		assertEquals(4, queue.size());
		put(queue, "ial\r\n");
		assertEquals("partial", queue.readLine(false));
		assertEquals(0, queue.size());
	}

	@Test
	public void keepsOrderWhileGrowingAndCompacting()
	{
		ByteQueue queue = new ByteQueue(16);
		byte[] chunk = new byte[10];
		byte[] out = new byte[7];
		int next = 0;
		int expected = 0;
		for (int round = 0; round < 50; round++)
		{
			for (int i = 0; i < chunk.length; i++)
			{
				chunk[i] = (byte) next++;
			}
			queue.append(chunk, chunk.length);
			int n = queue.read(out, out.length);
			for (int i = 0; i < n; i++)
			{
				assertEquals((byte) expected++, out[i]);
			}
		}
		assertEquals(next - expected, queue.size());
		assertEquals((byte) expected, queue.peek(0));
		assertEquals(0, queue.peek(queue.size()));
		assertEquals(2, queue.indexOf((byte) (expected + 2)));
		queue.discard(3);
		assertEquals((byte) (expected + 3), queue.peek(0));
		queue.discard(10000);
		assertEquals(0, queue.size());
		assertEquals(0, queue.read(out, out.length));
	}
}
