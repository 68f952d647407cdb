package com.dalvitix.dev2.edoaudiobible;

/**
 * The kind of a track, given by the token in a screen's track_types array:
 * "asset" a sound file in the app's assets, under the playlist's folder;
 * "file" a sound file at a URL, which can be downloaded to the cache;
 * "stream" a live stream at a URL (never downloaded);
 * "playlist" an M3U playlist at a URL, expanded in the background into the file tracks it lists.
 */
public enum MediaType {
    ASSET("asset"), FILE("file"), STREAM("stream"), PLAYLIST("playlist");

    private final String token;

    MediaType(String token) {
        this.token = token;
    }

    /** Returns the type named by a track_types token; an unknown token is an error. */
    static MediaType parse(String token) {
        for (MediaType type : values()) {
            if (type.token.equalsIgnoreCase(token.trim())) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unknown track type: " + token);
    }

    String getToken() {
        return token;
    }

    public boolean isLive() {
        return this == STREAM;
    }
}
