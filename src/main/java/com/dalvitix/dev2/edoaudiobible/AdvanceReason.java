package com.dalvitix.dev2.edoaudiobible;

/** Why a playlist moves to the next track: the user asked for it, or the current track ended. */
public enum AdvanceReason {
    MANUAL, COMPLETED
}
