package com.dalvitix.dev2.edoaudiobible;

import android.graphics.Color;

/**
 * Parses a colour such as "#bebebe" for the track title view.
 */
final class ColorParser
{
	private ColorParser()
	{
	}

	// Throws IllegalArgumentException on a string that is no colour.
	static int parse(String color)
	{
		return Color.parseColor(color);
	}
}
