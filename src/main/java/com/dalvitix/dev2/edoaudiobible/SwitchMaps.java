/*
 * Holds lookup tables that turn enum constants into small case numbers. Each array is indexed by a
 * constant's ordinal and holds 1 to 4 for the listed constants in the order given. Any constant
 * not listed reads 0.
 */
package com.dalvitix.dev2.edoaudiobible;

final class SwitchMaps {

    /**
     * This table is created in its own initializer, before the static block runs; the other three
     * are assigned inside the block.
     */
    static final int[] $SwitchMap$com$dalvitix$dev2$edoaudiobible$PlayOrder = new int[PlayOrder.values().length];
    /**
     * This table is sized and indexed by PlaylistStatus values, so it has a slot for every
     * PlaylistStatus constant.
     */
    static final int[] $SwitchMap$com$dalvitix$dev2$edoaudiobible$PlaylistError;
    static final int[] $SwitchMap$com$dalvitix$dev2$edoaudiobible$PlayerState;
    static final int[] $SwitchMap$com$dalvitix$dev2$edoaudiobible$RepeatMode;

    /**
     * Each store sits in its own try, so a constant missing at run time raises NoSuchFieldError,
     * which is swallowed; only that entry stays 0 and the rest are still filled.
     */
    static
    {
        try {
            $SwitchMap$com$dalvitix$dev2$edoaudiobible$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) { }
        try {
            $SwitchMap$com$dalvitix$dev2$edoaudiobible$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) { }

        $SwitchMap$com$dalvitix$dev2$edoaudiobible$PlaylistError = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$dalvitix$dev2$edoaudiobible$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) { }
        try {
            $SwitchMap$com$dalvitix$dev2$edoaudiobible$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) { }
        try {
            $SwitchMap$com$dalvitix$dev2$edoaudiobible$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) { }

        // Example: the entry at PlayerState.Paused.ordinal() holds 4, while any PlayerState
        // constant not named here reads 0.
        $SwitchMap$com$dalvitix$dev2$edoaudiobible$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$com$dalvitix$dev2$edoaudiobible$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) { }
        try {
            $SwitchMap$com$dalvitix$dev2$edoaudiobible$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) { }
        try {
            $SwitchMap$com$dalvitix$dev2$edoaudiobible$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) { }
        try {
            $SwitchMap$com$dalvitix$dev2$edoaudiobible$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) { }

        $SwitchMap$com$dalvitix$dev2$edoaudiobible$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$dalvitix$dev2$edoaudiobible$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) { }
        try {
            $SwitchMap$com$dalvitix$dev2$edoaudiobible$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) { }
        try {
            $SwitchMap$com$dalvitix$dev2$edoaudiobible$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) { }
    }
}
