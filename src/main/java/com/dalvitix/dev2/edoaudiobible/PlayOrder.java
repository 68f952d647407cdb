package com.dalvitix.dev2.edoaudiobible;

/** The order in which a playlist's tracks are played; saved by name in the screens' preferences. */
public enum PlayOrder {
    SEQUENTIAL, SHUFFLE
}
