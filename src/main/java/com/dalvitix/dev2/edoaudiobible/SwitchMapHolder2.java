/*
 * Holds four ordinal-indexed int tables that give listed enum constants case numbers from 1
 * upward; unlisted constants read 0. The static initializer fills them on first use. Lookups use
 * table[constant.ordinal()], which keeps the cases stable when an enum is reordered.
 */
package com.dalvitix.dev2.edoaudiobible;

/* Switch tables for the enums that Audio26784 switches on. */
final class SwitchMapHolder2 {
    /**
     * Sizing each table to values().length keeps every ordinal in range; slots never assigned stay
     * 0.
     */
    static final int[] $SwitchMap$com$dalvitix$dev2$edoaudiobible$PlayOrder = new int[PlayOrder.values().length];
    static final int[] $SwitchMap$com$dalvitix$dev2$edoaudiobible$PlaylistError;
    static final int[] $SwitchMap$com$dalvitix$dev2$edoaudiobible$PlayerState;
    static final int[] $SwitchMap$com$dalvitix$dev2$edoaudiobible$RepeatMode;

    static {
        // Each slot is written in its own try, so a NoSuchFieldError for a missing constant skips
        // only that slot and initialization continues.
        try {
            $SwitchMap$com$dalvitix$dev2$edoaudiobible$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$dalvitix$dev2$edoaudiobible$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        // Indexed by PlaylistStatus ordinals: ERROR_SAVING gives 1, ERROR_LOADING gives 2,
        // ERROR_EXPANDING gives 3, and every other status gives 0.
        $SwitchMap$com$dalvitix$dev2$edoaudiobible$PlaylistError = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$dalvitix$dev2$edoaudiobible$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$dalvitix$dev2$edoaudiobible$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$dalvitix$dev2$edoaudiobible$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        // Preparing, Stopped, Playing and Paused map to 1 through 4, in that order. For example,
        // Stopped always reads 2 whatever its ordinal is.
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
        // OFF, ONE_TRACK and ALL_TRACKS map to 1, 2 and 3; any other RepeatMode gives 0.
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
