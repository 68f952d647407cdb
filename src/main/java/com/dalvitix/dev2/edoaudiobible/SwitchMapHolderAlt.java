/*
 * Builds ordinal-to-case tables for PlayOrder, PlaylistStatus, PlayerState and RepeatMode, filled
 * once in the static block. A switch indexes a table by value.ordinal() and branches on the
 * 1-based number it finds. An unlisted or missing constant reads as 0, the default branch.
 */
package com.dalvitix.dev2.edoaudiobible;

final class SwitchMapHolderAlt {
	/**
	 * The length matches PlayOrder.values(), so no ordinal can index past the end.
	 */
	static final int[] $SwitchMap$com$dalvitix$dev2$edoaudiobible$PlayOrder = new int[PlayOrder.values().length];
	static final int[] $SwitchMap$com$dalvitix$dev2$edoaudiobible$StorageError;
	static final int[] $SwitchMap$com$dalvitix$dev2$edoaudiobible$PlayerState;
	static final int[] $SwitchMap$com$dalvitix$dev2$edoaudiobible$RepeatMode;

	static {
		// NoSuchFieldError is caught per constant; if one is absent at run time, that entry stays
		// 0 and the rest are still set.
		try {
			$SwitchMap$com$dalvitix$dev2$edoaudiobible$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$dalvitix$dev2$edoaudiobible$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		// This table takes its size and entries from PlaylistStatus, whatever its name says.
		$SwitchMap$com$dalvitix$dev2$edoaudiobible$StorageError = new int[PlaylistStatus.values().length];
		try {
			$SwitchMap$com$dalvitix$dev2$edoaudiobible$StorageError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$dalvitix$dev2$edoaudiobible$StorageError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$dalvitix$dev2$edoaudiobible$StorageError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		// The values run in order: Preparing 1, Stopped 2, Playing 3, Paused 4. For Playing, the
		// lookup gives 3.
		$SwitchMap$com$dalvitix$dev2$edoaudiobible$PlayerState = new int[PlayerState.values().length];
		try {
			$SwitchMap$com$dalvitix$dev2$edoaudiobible$PlayerState[PlayerState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$dalvitix$dev2$edoaudiobible$PlayerState[PlayerState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$dalvitix$dev2$edoaudiobible$PlayerState[PlayerState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$dalvitix$dev2$edoaudiobible$PlayerState[PlayerState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
		}
		// The values run in order: OFF 1, ONE_TRACK 2, ALL_TRACKS 3.
		$SwitchMap$com$dalvitix$dev2$edoaudiobible$RepeatMode = new int[RepeatMode.values().length];
		try {
			$SwitchMap$com$dalvitix$dev2$edoaudiobible$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$dalvitix$dev2$edoaudiobible$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$dalvitix$dev2$edoaudiobible$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
	}
}
