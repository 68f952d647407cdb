package com.dalvitix.dev2.edoaudiobible;

/**
 * Stand-in for the outside ad service's banner slots, which cannot be had here. NONE is the only
 * slot the screens use.
 */
public enum AdSlot
{
	NONE
}
