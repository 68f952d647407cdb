/*
 * Holds static ad load and show counters; isAdBlocked always returns false.
 */
package com.dalvitix.dev2.edoaudiobible;

public final class AdFlags
{
	public static int adLoadCount = 0;
	public static int adShowCount = 0;
	
	public static boolean isAdBlocked()
	{
		return false;
	}
}
