package com.dalvitix.dev2.edoaudiobible;

/** What happens after a track ends: stop at the end of the list, repeat the track, or repeat the list. */
public enum RepeatMode {
    OFF, ONE_TRACK, ALL_TRACKS
}
