/*
 * Holds four static int tables that turn an enum constant into a small case number. Each table is
 * indexed by ordinal(); the listed constants get 1, 2, 3 in the order shown, and any ordinal not
 * listed keeps 0. A switch reads table[value.ordinal()] and branches on that number, so its cases
 * stay stable even if the enum's constants are reordered. Each store sits in its own try, so a
 * constant missing at run time (NoSuchFieldError) leaves its slot at 0 instead of failing class
 * initialisation.
 */
package com.dalvitix.dev2.edoaudiobible;

// Ordinal lookup tables for switch statements over these enums.
final class EnumSwitchMaps6
{

    static final int $SwitchMap$com$dalvitix$dev2$edoaudiobible$PlayOrder[] = new int[PlayOrder.values().length];
    /**
     * Sized from PlaylistStatus.values() and filled with three PlaylistStatus ordinals below.
     */
    static final int $SwitchMap$com$dalvitix$dev2$edoaudiobible$StorageError[];
    static final int $SwitchMap$com$dalvitix$dev2$edoaudiobible$PlayerState[];
    static final int $SwitchMap$com$dalvitix$dev2$edoaudiobible$RepeatMode[];

    static 
    {
        try
        {
        	$SwitchMap$com$dalvitix$dev2$edoaudiobible$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) { }
        try
        {
        	$SwitchMap$com$dalvitix$dev2$edoaudiobible$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) { }
        $SwitchMap$com$dalvitix$dev2$edoaudiobible$StorageError = new int[PlaylistStatus.values().length];
        try
        {
        	$SwitchMap$com$dalvitix$dev2$edoaudiobible$StorageError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) { }
        try
        {
        	$SwitchMap$com$dalvitix$dev2$edoaudiobible$StorageError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) { }
        try
        {
        	$SwitchMap$com$dalvitix$dev2$edoaudiobible$StorageError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch(NoSuchFieldError e) { }
        $SwitchMap$com$dalvitix$dev2$edoaudiobible$PlayerState = new int[PlayerState.values().length];
        try
        {
        	$SwitchMap$com$dalvitix$dev2$edoaudiobible$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) { }
        try
        {
        	$SwitchMap$com$dalvitix$dev2$edoaudiobible$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) { }
        try
        {
        	$SwitchMap$com$dalvitix$dev2$edoaudiobible$PlayerState[PlayerState.Playing.ordinal()] = 3;
        }
        catch(NoSuchFieldError e) { }
        try
        {
        	// Example: PlayerState.Paused maps to 4, so a switch on a paused state takes its case
        	// 4. A PlayerState constant not listed here would read 0 and match no listed case.
        	$SwitchMap$com$dalvitix$dev2$edoaudiobible$PlayerState[PlayerState.Paused.ordinal()] = 4;
        }
        catch(NoSuchFieldError e) { }
        $SwitchMap$com$dalvitix$dev2$edoaudiobible$RepeatMode = new int[RepeatMode.values().length];
        try
        {
        	$SwitchMap$com$dalvitix$dev2$edoaudiobible$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) { }
        try
        {
        	$SwitchMap$com$dalvitix$dev2$edoaudiobible$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) { }
        try
        {
        	$SwitchMap$com$dalvitix$dev2$edoaudiobible$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch(NoSuchFieldError e) { }
    }
}
