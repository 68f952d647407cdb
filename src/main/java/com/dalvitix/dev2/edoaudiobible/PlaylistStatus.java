package com.dalvitix.dev2.edoaudiobible;

/** The state of a playlist manager's last load, expand or save; stored and broadcast by name. */
public enum PlaylistStatus {
    UNKNOWN, LOADING, STALE, FRESH, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING,
    EXPANDING, EXPANDED, ERROR_EXPANDING, CANCELLED_EXPANDING, SAVING, SAVED, ERROR_SAVING
}
