package com.dalvitix.dev2.edoaudiobible;

/**
 * Formats a play position for the time views.
 */
final class TimeFormatter
{
	private TimeFormatter()
	{
	}

	// Milliseconds as minutes:seconds, e.g. 0 gives "0:00" and 754999 gives "12:34"; minutes
	// are not wrapped into hours.
	static String format(int ms)
	{
		int seconds = ms / 1000;
		return (seconds / 60) + (seconds % 60 < 10 ? ":0" : ":") + (seconds % 60);
	}
}
