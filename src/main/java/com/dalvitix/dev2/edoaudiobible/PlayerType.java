package com.dalvitix.dev2.edoaudiobible;

/** The kind of player a screen asks for. */
public enum PlayerType {
    STREAM
}
