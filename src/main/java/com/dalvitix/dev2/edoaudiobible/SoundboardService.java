/*
 * Soundboard variant of AudioService: it fixes the service id to 1 and the channel to 2, supplies
 * soundboard action strings, leaves the track callbacks empty, and routes onStartCommand actions
 * to base-class playback methods. handlePlay rewinds first, so PLAY on a sound that is already
 * playing restarts it from the beginning. onPrepared marks the player as playing, shows the
 * notification, and signals readiness. START_NOT_STICKY means the system does not recreate the
 * service after killing it.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService {
    /**
     * Restarts the current track from the beginning when it is already playing, then plays.
     *
     * @param intent The intent to play a soundboard item.
     */
    @Override
    final void handlePlay(Intent intent) {
        // The seek happens only while playing and only if the player supports SEEK_TO; otherwise
        // the base handlePlay runs with the position unchanged.
        if (state == PlayerState.Playing && player != null) {
            boolean canSeek = player.supports(PlayerFeature.SEEK_TO);
            if (canSeek) {
                player.seekTo(0);
            }
        }
        super.handlePlay(intent);
    }

    @Override
    final int getServiceId() {
        return 1;
    }

    @Override
    protected final void onFileLoaded(String directUrl) {

    }

    @Override
    protected final void onFileLoadedAt(String directUrl, long startAt) {

    }

    @Override
    final int getChannel() {
        return 2;
    }

    @Override
    public final String getPlayAction() {
        return "com.dalvitix.dev2.edoaudiobible.soundboard.action.PLAY";
    }

    @Override
    public final String getPauseAction() {
        return "com.dalvitix.dev2.edoaudiobible.soundboard.action.PAUSE";
    }

    @Override
    public final String getStopAction() {
        return "com.dalvitix.dev2.edoaudiobible.soundboard.action.STOP";
    }

    @Override
    public final String getSkipAction() {
        return "com.dalvitix.dev2.edoaudiobible.soundboard.action.SKIP";
    }

    @Override
    public final String getRewindAction() {
        return "com.dalvitix.dev2.edoaudiobible.soundboard.action.REWIND";
    }

    @Override
    protected final void onTrackReset() { }

    @Override
    protected final void onTrackStart() {
        // nothing to do.
    }

    @Override
    protected final void onTrackEnd() {
        // nothing to do.
    }

    @Override
    protected final void onTrackError() {

    }

    @Override
    final void requestFocus() {
        // Audio focus is requested only when not already held, and focusState changes only if
        // requestAudioFocus grants it.
        if (focusState != FocusState.Focused && focusManager != null && focusManager.requestAudioFocus(AudioManager.STREAM_MUSIC)) {
            focusState = FocusState.Focused;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new ServiceBinder wrapping this service.
        return new ServiceBinder(this);
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        setPlayerState(PlayerState.Playing);
        // The notification shows the now-playing text followed by the localized playing label in
        // parentheses.
        showNotification(getNowPlayingText() + " (" + getString(R.string.audio_notification_playing) + ")");
        onPlaybackReady();
    }

    /**
     * Dispatches the soundboard actions.
     *
     * @param intent
     * @param flags
     * @param startId
     * @return START_NOT_STICKY.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();

            // Only the first five literals match the getter actions above; URL, PAUSE_IF_PLAYING
            // and PLAY_IF_PAUSED are accepted here as well, and any other action, or a null
            // intent, is ignored.
            if ("com.dalvitix.dev2.edoaudiobible.soundboard.action.PLAY".equals(action)) {
                handlePlay(intent);

            } else if ("com.dalvitix.dev2.edoaudiobible.soundboard.action.PAUSE".equals(action)) {
                pause(true);

            } else if ("com.dalvitix.dev2.edoaudiobible.soundboard.action.SKIP".equals(action)) {
                skip();

            } else if ("com.dalvitix.dev2.edoaudiobible.soundboard.action.STOP".equals(action)) {
                stop();
            } else if ("com.dalvitix.dev2.edoaudiobible.soundboard.action.REWIND".equals(action)) {
                rewind();
            } else if ("com.dalvitix.dev2.edoaudiobible.soundboard.action.URL".equals(action)) {
                playUrl(intent);
            } else if ("com.dalvitix.dev2.edoaudiobible.soundboard.action.PAUSE_IF_PLAYING".equals(action)) {
                pauseIfPlaying();
            } else if ("com.dalvitix.dev2.edoaudiobible.soundboard.action.PLAY_IF_PAUSED".equals(action)) {
                playIfPaused(intent);
            }
        }

        return START_NOT_STICKY;
    }
}
