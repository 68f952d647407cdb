package com.dalvitix.dev2.edoaudiobible;

/** The playback service's state; broadcast as the STATE extra by name. */
public enum PlayerState {
    Preparing, Stopped, Playing, Paused
}
