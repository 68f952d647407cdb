package com.dalvitix.dev2.edoaudiobible;

/** How a playlist's expandable entries are expanded. */
public enum ExpandMode {
    AUTOMATIC
}
