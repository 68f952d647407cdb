/*
 * Holds four lookup tables that turn enum constants into small case numbers. Each array is sized
 * to its enum's constant count and indexed by ordinal. The static block fills entries for
 * PlayOrder, PlaylistStatus, PlayerState and RepeatMode with numbers starting at 1; constants not
 * listed keep 0. Each store sits in its own try, so a constant missing at run time raises
 * NoSuchFieldError, skips only that entry and still lets class initialization finish.
 */
package com.dalvitix.dev2.edoaudiobible;

final class EnumSwitchMaps
{
    /**
     * Only this array is sized at declaration; the other three are created in the static block
     * before their first store.
     */
    static final int $SwitchMap$com$dalvitix$dev2$edoaudiobible$PlayOrder[] = new int[PlayOrder.values().length];
    /**
     * Indexed by PlaylistStatus ordinals: ERROR_SAVING gives 1, ERROR_LOADING 2 and
     * ERROR_EXPANDING 3.
     */
    static final int $SwitchMap$com$dalvitix$dev2$edoaudiobible$PlaylistError[];
    static final int $SwitchMap$com$dalvitix$dev2$edoaudiobible$PlayerState[];
    static final int $SwitchMap$com$dalvitix$dev2$edoaudiobible$RepeatMode[];

    static 
    {
        try
        {
            $SwitchMap$com$dalvitix$dev2$edoaudiobible$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$dalvitix$dev2$edoaudiobible$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        }
        catch (NoSuchFieldError nosuchfielderror1) { }
        // Each array must exist before its first store, so it is created right before its try
        // blocks.
        $SwitchMap$com$dalvitix$dev2$edoaudiobible$PlaylistError = new int[PlaylistStatus.values().length];
        try
        {
            $SwitchMap$com$dalvitix$dev2$edoaudiobible$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError nosuchfielderror2) { }
        try
        {
            $SwitchMap$com$dalvitix$dev2$edoaudiobible$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError nosuchfielderror3) { }
        try
        {
            $SwitchMap$com$dalvitix$dev2$edoaudiobible$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError nosuchfielderror4) { }
        $SwitchMap$com$dalvitix$dev2$edoaudiobible$PlayerState = new int[PlayerState.values().length];
        try
        {
            // If Preparing had ordinal 0, index 0 would hold 1 and a switch on Preparing would
            // take case 1.
            $SwitchMap$com$dalvitix$dev2$edoaudiobible$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError nosuchfielderror5) { }
        try
        {
            $SwitchMap$com$dalvitix$dev2$edoaudiobible$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError nosuchfielderror6) { }
        try
        {
            $SwitchMap$com$dalvitix$dev2$edoaudiobible$PlayerState[PlayerState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError nosuchfielderror7) { }
        try
        {
            $SwitchMap$com$dalvitix$dev2$edoaudiobible$PlayerState[PlayerState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError nosuchfielderror8) { }
        $SwitchMap$com$dalvitix$dev2$edoaudiobible$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            // OFF, ONE_TRACK and ALL_TRACKS map to 1, 2 and 3; any other RepeatMode constant reads
            // 0 and matches no case.
            $SwitchMap$com$dalvitix$dev2$edoaudiobible$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError nosuchfielderror9) { }
        try
        {
            $SwitchMap$com$dalvitix$dev2$edoaudiobible$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError nosuchfielderror10) { }
        try
        {
            $SwitchMap$com$dalvitix$dev2$edoaudiobible$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError nosuchfielderror11) { }
    }
}
