/*
 * Builds four lookup tables, each indexed by an enum constant's ordinal. Each table gives the
 * constant's position 1, 2, … in a fixed order here, and 0 for any constant not listed. The tables
 * cover PlayOrder, PlaylistStatus, PlayerState and RepeatMode. They are filled once, in the static
 * initializer, when the class is first used, and each array is sized from values() so every
 * ordinal has a slot.
 */
package com.dalvitix.dev2.edoaudiobible;

/**
 * Ordinal mappings used by switch statements over enums.
 */
final class EnumSwitchMaps7 {
	
	/** An array of mappings for switch statements. */
	static final int[]	$SwitchMap$com$dalvitix$dev2$edoaudiobible$PlayOrder;
	
	/** An array of mappings for switch statements. */
	static final int[]	$SwitchMap$com$dalvitix$dev2$edoaudiobible$ErrorType;
	
	/** An array of mappings for switch statements. */
	static final int[]	$SwitchMap$com$dalvitix$dev2$edoaudiobible$PlayerState;
	
	/** An array of mappings for switch statements. */
	static final int[]	$SwitchMap$com$dalvitix$dev2$edoaudiobible$RepeatMode;
	
	static {
		
		$SwitchMap$com$dalvitix$dev2$edoaudiobible$PlayOrder = new int[PlayOrder.values().length];
		
		// Each assignment has its own try: if a named constant is absent from the enum at run
		// time, the NoSuchFieldError is dropped, only that slot stays 0, and the other slots are
		// still filled.
		try {
			$SwitchMap$com$dalvitix$dev2$edoaudiobible$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
		} catch (final NoSuchFieldError ex) {}
		
		try {
			$SwitchMap$com$dalvitix$dev2$edoaudiobible$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
		} catch (final NoSuchFieldError ex) {}
		
		// This table is sized and indexed by PlaylistStatus ordinals under a field named for
		// ErrorType; only the three ERROR_ constants get the nonzero values 1 to 3.
		$SwitchMap$com$dalvitix$dev2$edoaudiobible$ErrorType = new int[PlaylistStatus.values().length];
		
		try {
			$SwitchMap$com$dalvitix$dev2$edoaudiobible$ErrorType[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (final NoSuchFieldError ex) {}
		
		try {
			$SwitchMap$com$dalvitix$dev2$edoaudiobible$ErrorType[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (final NoSuchFieldError ex) {}
		
		try {
			$SwitchMap$com$dalvitix$dev2$edoaudiobible$ErrorType[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (final NoSuchFieldError ex) {}
		
		// The order here is Preparing, Stopped, Playing, Paused, so Paused maps to 4 whatever its
		// declared ordinal.
		$SwitchMap$com$dalvitix$dev2$edoaudiobible$PlayerState = new int[PlayerState.values().length];
		
		try {
			$SwitchMap$com$dalvitix$dev2$edoaudiobible$PlayerState[PlayerState.Preparing.ordinal()] = 1;
		} catch (final NoSuchFieldError ex) {}
		
		try {
			$SwitchMap$com$dalvitix$dev2$edoaudiobible$PlayerState[PlayerState.Stopped.ordinal()] = 2;
		} catch (final NoSuchFieldError ex) {}
		
		try {
			$SwitchMap$com$dalvitix$dev2$edoaudiobible$PlayerState[PlayerState.Playing.ordinal()] = 3;
		} catch (final NoSuchFieldError ex) {}
		
		try {
			$SwitchMap$com$dalvitix$dev2$edoaudiobible$PlayerState[PlayerState.Paused.ordinal()] = 4;
		} catch (final NoSuchFieldError ex) {}
		
		// OFF maps to 1, ONE_TRACK to 2 and ALL_TRACKS to 3, independent of the order in which
		// RepeatMode declares them.
		$SwitchMap$com$dalvitix$dev2$edoaudiobible$RepeatMode = new int[RepeatMode.values().length];
		
		try {
			$SwitchMap$com$dalvitix$dev2$edoaudiobible$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		} catch (final NoSuchFieldError ex) {}
		
		try {
			$SwitchMap$com$dalvitix$dev2$edoaudiobible$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (final NoSuchFieldError ex) {}
		
		try {
			$SwitchMap$com$dalvitix$dev2$edoaudiobible$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (final NoSuchFieldError ex) {}
	}
}
