/*
 * Checks that TimeFormatter.format renders milliseconds as minutes and zero-padded seconds.
 */
package com.dalvitix.dev2.edoaudiobible;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeFormatterTest
{
	@Test
	public void minutesAndPaddedSeconds()
	{
		assertEquals("0:00", TimeFormatter.format(0));
		// 59999 ms shows 0:59, so partial seconds are dropped, not rounded.
		assertEquals("0:59", TimeFormatter.format(59999));
		assertEquals("1:05", TimeFormatter.format(65000));
		// 4500000 ms is 75 minutes, which stays in the minutes field rather than becoming hours.
		assertEquals("75:00", TimeFormatter.format(4500000));
	}
}
