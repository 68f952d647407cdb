/*
 * Turns player service broadcasts into screen updates on the activity passed in at construction.
 * Every broadcast is dropped unless the service is playing this screen's playlist. After that the
 * action picks the branch. A state change switches the play/pause buttons, the seek bar and the
 * blinking time, then redraws the list rows. A position change moves the seek bar and the elapsed
 * time. Text and error broadcasts set the title line, and a track change does nothing here.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio26781$AudioServiceReceiver extends BroadcastReceiver
{
    final Audio26781 activity;

    public Audio26781$AudioServiceReceiver(final Audio26781 activity) {
        super();
        this.activity = activity;
    }

    /**
     * Maps the state extra to a PlayerState. A missing extra or a name that is not a constant
     * gives null, so a bad broadcast is ignored instead of throwing from valueOf.
     */
    private static PlayerState parseState(final String name) {
        if (name == null) {
            return null;
        }
        try {
            return PlayerState.valueOf(name);
        }
        catch (IllegalArgumentException ex) {
            return null;
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        // The filter accepts these actions whatever playlist the service holds, so broadcasts
        // about another playlist reach this point and are dropped. This check is also false while
        // no service is bound.
        if (!this.activity.isPlayingThisPlaylist()) {
            return;
        }
        if ("com.dalvitix.dev2.edoaudiobible.broadcast.STATE_CHANGED".equals(action)) {
            final String stringExtra = intent.getStringExtra("com.dalvitix.dev2.edoaudiobible.extra.STATE");
            intent.getIntExtra("com.dalvitix.dev2.edoaudiobible.extra.PLAYER_TYPE", 0);
            final PlayerState playerState = parseState(stringExtra);
            if (playerState == null) {
                return;
            }
            switch (playerState) {
                // A new track is being prepared: the title comes from the service, Pause is
                // offered, the blink stops, and the seek bar and elapsed time start again from
                // zero.
                case Preparing:
                    if (this.activity.audioService != null) {
                        this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                    }
                    Audio26781.showPlayPause(this.activity, true);
                    Audio26781.stopTimeBlink(this.activity);
                    if (this.activity.seekBar != null) {
                        this.activity.seekBar.setProgress(0);
                    }
                    Audio26781.showCurrentTime(this.activity, "0:00");
                    break;
                case Stopped:
                    Audio26781.resetProgress(this.activity);
                    Audio26781.showPlayPause(this.activity, false);
                    Audio26781.stopTimeBlink(this.activity);
                    // The title is blanked only when it shows something other than the no-track
                    // string, so that string stays once it is shown.
                    if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                        this.activity.setTrackTitle("");
                    }
                    break;
                case Playing:
                    Audio26781.isPlaybackTraceOn();
                    // updateSeekBar re-reads duration and position from the service and restarts
                    // the one-second progress updates.
                    this.activity.updateSeekBar();
                    Audio26781.showPlayPause(this.activity, true);
                    Audio26781.stopTimeBlink(this.activity);
                    break;
                case Paused:
                    Audio26781.showPlayPause(this.activity, false);
                    // While paused the elapsed time blinks, driven by the activity's
                    // progressController.
                    Audio26781.startTimeBlink(this.activity);
                    break;
                default:
                    break;
            }
            // Rows are redrawn after each known state so their per-track look follows the service;
            // an unknown state has already returned above and skips this.
            final BaseAdapter baseAdapter = (BaseAdapter)this.activity.getListAdapter();
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
        else if ("com.dalvitix.dev2.edoaudiobible.broadcast.POSITION_CHANGED".equals(action)) {
            if (this.activity.seekBar != null) {
                // The position is in the same unit as the seek bar's max, which updateSeekBar sets
                // from the service's duration, and formatTime turns it into the shown text.
                final int seekPosition = intent.getIntExtra("com.dalvitix.dev2.edoaudiobible.extra.SEEK_POSITION", 0);
                this.activity.seekBar.setProgress(seekPosition);
                Audio26781.showCurrentTime(this.activity, Audio26781.formatTime(seekPosition));
            }
            else {
                Audio26781.isPositionTraceOn();
            }
        }
        else if ("com.dalvitix.dev2.edoaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            Audio26781.isTextTraceOn();
            String nowPlayingText = intent.getStringExtra("com.dalvitix.dev2.edoaudiobible.extra.NOW_PLAYING_TEXT");
            // A missing or empty text becomes the no-track string. Otherwise, when the service is
            // stopped and the title holds something other than the no-track string, the title is
            // blanked; in every other case the new text is shown.
            if (nowPlayingText == null || nowPlayingText.length() == 0) {
                nowPlayingText = this.activity.getString(R.string.no_track);
            }
            else if (this.activity.audioService != null && this.activity.audioService.getPlayerState() == PlayerState.Stopped && this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                nowPlayingText = "";
            }
            this.activity.setTrackTitle(nowPlayingText);
        }
        else if ("com.dalvitix.dev2.edoaudiobible.broadcast.TRACK_CHANGED".equals(action)) {
        }
        else if ("com.dalvitix.dev2.edoaudiobible.broadcast.ERROR".equals(action)) {
            // Only a present message replaces the title; without one the title is left as it was.
            final String errorMessage = intent.getStringExtra("com.dalvitix.dev2.edoaudiobible.extra.ERROR_MESSAGE");
            if (errorMessage != null) {
                this.activity.setTrackTitle(errorMessage);
            }
        }
    }
}
