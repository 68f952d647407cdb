package com.dalvitix.dev2.edoaudiobible;

import android.content.Context;

/**
 * The player preferences shared by the screens.
 */
final class PodcastPreferences {
    private PodcastPreferences() {
    }

    /** The chosen player type; STREAM until one is stored. */
    static PlayerType getPlayerType(Context context) {
        return PlayerType.valueOf(context.getSharedPreferences(
                "com.dalvitix.dev2.edoaudiobible.PodcastPreferences", Context.MODE_PRIVATE)
                .getString("PLAYER_TYPE", PlayerType.STREAM.name()));
    }
}
