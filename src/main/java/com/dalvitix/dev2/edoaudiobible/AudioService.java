package com.dalvitix.dev2.edoaudiobible;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's player. Screens bind it with the START action, hand it their playlist and start it
 * with the PLAY, PAUSE, STOP, SKIP and REWIND actions that its getters name. Asset tracks play
 * from the playlist's asset folder, downloaded files from the cache when the cache has told where
 * it keeps them, other tracks from their URL. Every change of state, track and text is broadcast
 * for the screens' receivers. SoundboardService overrides the action names, ids and hooks.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnSeekCompleteListener {

    /** What the current player can do. */
    enum PlayerFeature {
        SEEK_TO
    }

    /** Whether the service holds audio focus, or plays quieter while another app speaks. */
    enum FocusState {
        NoFocus, Ducked, Focused
    }

    /** A MediaPlayer that knows whether its source can seek; a live stream can't. */
    static class AudioPlayer extends MediaPlayer {
        boolean seekable;

        boolean supports(PlayerFeature feature) {
            return feature == PlayerFeature.SEEK_TO && seekable;
        }
    }

    /** Requests and gives up audio focus, and pauses or ducks when another app takes it. */
    class FocusManager implements AudioManager.OnAudioFocusChangeListener {
        private final AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        boolean requestAudioFocus(int stream) {
            return audioManager.requestAudioFocus(this, stream, AudioManager.AUDIOFOCUS_GAIN)
                    == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }

        void abandonAudioFocus() {
            audioManager.abandonAudioFocus(this);
            focusState = FocusState.NoFocus;
        }

        @Override
        public void onAudioFocusChange(int change) {
            if (change == AudioManager.AUDIOFOCUS_GAIN) {
                focusState = FocusState.Focused;
                if (player != null) {
                    player.setVolume(1.0f, 1.0f);
                    if (state == PlayerState.Paused) {
                        startPlayback();
                    }
                }
            } else if (change == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                focusState = FocusState.Ducked;
                if (player != null) {
                    player.setVolume(0.2f, 0.2f);
                }
            } else {
                // A transient loss keeps the listener, so that the service hears the gain.
                focusState = FocusState.NoFocus;
                pause(change == AudioManager.AUDIOFOCUS_LOSS);
            }
        }
    }

    /** Returned by onBind; hands the bound screen this service. */
    public static class AudioServiceBinder extends ServiceBinder {
        AudioServiceBinder(AudioService service) {
            super(service);
        }

        @Override
        public AudioService getService() {
            return (AudioService) super.getService();
        }
    }

    PlayerState state = PlayerState.Stopped;
    AudioPlayer player;
    FocusState focusState = FocusState.NoFocus;
    FocusManager focusManager;

    private Playlist playlist;
    /** The track the player holds, which the playlist's current index need not point at. */
    private AudioItem currentItem;
    /** The playlist it came from: another screen's list repeats the asset names in its own folder. */
    private Playlist currentPlaylist;
    private int playerType;
    private boolean autoPlay;
    private boolean streaming;
    /** Downloaded files by track URI, as the cache service reports them. */
    private final Map<String, String> cachedFiles = new HashMap<String, String>();

    private final BroadcastReceiver cacheReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String uri = intent.getStringExtra("com.example.dev2.edoaudiobible.extra.FROM_URI");
            if ("com.example.dev2.edoaudiobible.AudioCache.broadcast.DELETED".equals(intent.getAction())) {
                cachedFiles.remove(uri);
                return;
            }
            cachedFiles.put(uri, intent.getStringExtra("com.example.dev2.edoaudiobible.extra.TO_PATH"));
            // "Download and play": the track is played once it is in the cache.
            if (intent.getBooleanExtra("com.example.dev2.edoaudiobible.extra.AUTOPLAY", false)
                    && playlist != null && playlist.indexOfUri(uri) != -1) {
                Intent play = new Intent(getPlayAction());
                play.putExtra("com.dalvitix.dev2.edoaudiobible.extra.TRACK_INDEX", playlist.indexOfUri(uri));
                handlePlay(play);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        focusManager = new FocusManager();
        IntentFilter filter = new IntentFilter("com.example.dev2.edoaudiobible.AudioCache.broadcast.DOWNLOADED");
        filter.addAction("com.example.dev2.edoaudiobible.AudioCache.broadcast.ALREADY_IN_CACHE");
        filter.addAction("com.example.dev2.edoaudiobible.AudioCache.broadcast.DELETED");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(cacheReceiver, filter);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new AudioServiceBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (getPlayAction().equals(action)) {
                handlePlay(intent);
            } else if (getPauseAction().equals(action)) {
                pause(true);
            } else if (getStopAction().equals(action)) {
                stop();
            } else if (getSkipAction().equals(action)) {
                skip();
            } else if (getRewindAction().equals(action)) {
                rewind();
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(cacheReceiver);
        releasePlayer();
        focusManager.abandonAudioFocus();
        super.onDestroy();
    }

    public String getPlayAction() {
        return "com.dalvitix.dev2.edoaudiobible.audio.action.PLAY";
    }

    public String getPauseAction() {
        return "com.dalvitix.dev2.edoaudiobible.audio.action.PAUSE";
    }

    public String getStopAction() {
        return "com.dalvitix.dev2.edoaudiobible.audio.action.STOP";
    }

    public String getSkipAction() {
        return "com.dalvitix.dev2.edoaudiobible.audio.action.SKIP";
    }

    public String getRewindAction() {
        return "com.dalvitix.dev2.edoaudiobible.audio.action.REWIND";
    }

    /** The notification's id. */
    int getServiceId() {
        return 2;
    }

    /** The notification channel's number. */
    int getChannel() {
        return 1;
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /** The PLAYER_TYPE the screens pass: 0 for the lists, 3 for the radios. */
    public void setPlayerType(int playerType) {
        this.playerType = playerType;
    }

    /** Set on connect, and cleared before a user's play, pause or stop. */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /** Whether a screen should start its playlist: the service waits, stopped, to auto-play. */
    public boolean shouldAutoPlay() {
        return autoPlay && state == PlayerState.Stopped;
    }

    /** Whether a screen should start its playlist if the paused one is another. */
    public boolean shouldAutoPlayNewPlaylist() {
        return autoPlay && state == PlayerState.Paused;
    }

    public PlayerState getPlayerState() {
        return state;
    }

    public boolean isPlaying() {
        return state == PlayerState.Playing;
    }

    public boolean isPaused() {
        return state == PlayerState.Paused;
    }

    public boolean isStopped() {
        return state == PlayerState.Stopped;
    }

    /** Whether the player holds a prepared track. */
    public boolean hasCurrentTrack() {
        return player != null && (state == PlayerState.Playing || state == PlayerState.Paused);
    }

    /** Whether the current track plays from its URL rather than from the assets or the cache. */
    public boolean isStreaming() {
        return streaming;
    }

    public AudioItem getCurrentItem() {
        return currentItem;
    }

    /** The current track's title; empty when there is none. */
    public String getNowPlayingText() {
        return currentItem != null ? currentItem.getTitle() : "";
    }

    public int getDuration() {
        return hasCurrentTrack() ? player.getDuration() : 0;
    }

    public int getCurrentPosition() {
        return hasCurrentTrack() ? player.getCurrentPosition() : 0;
    }

    /** Moves within the current track; POSITION_CHANGED follows once the player is there. */
    public void seekTo(int position) {
        if (hasCurrentTrack() && player.supports(PlayerFeature.SEEK_TO)) {
            player.seekTo(position);
        }
    }

    public RepeatMode getRepeatMode() {
        return playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
    }

    public void setRepeatMode(RepeatMode mode) {
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
    }

    public PlayOrder getPlayOrder() {
        return playlist != null ? playlist.getPlayOrder() : PlayOrder.SEQUENTIAL;
    }

    /**
     * Plays track TRACK_INDEX of the playlist (-1: its current track, or else its first). The
     * track the player already holds is resumed if paused and otherwise left playing.
     */
    void handlePlay(Intent intent) {
        playerType = intent.getIntExtra("com.dalvitix.dev2.edoaudiobible.extra.PLAYER_TYPE", playerType);
        if (playlist == null) {
            return;
        }
        int index = intent.getIntExtra("com.dalvitix.dev2.edoaudiobible.extra.TRACK_INDEX", -1);
        if (index == -1) {
            index = playlist.getCurrentIndex();
        }
        if (index == -1) {
            playlist.moveToNext(AdvanceReason.MANUAL);
            index = playlist.getCurrentIndex();
        }
        AudioItem item = playlist.getItem(index);
        if (item == null) {
            return;
        }
        if (player != null && item.isSameAs(currentItem) && playlist.matches(currentPlaylist)) {
            if (state == PlayerState.Paused) {
                startPlayback();
            }
        } else {
            playlist.setCurrentIndex(index);
            playItem(item);
        }
    }

    /** Plays the URL in the intent's data, outside the playlist. */
    void playUrl(Intent intent) {
        String url = intent.getDataString();
        if (url != null) {
            playItem(new AudioItem(url, url, "", MediaType.FILE));
        }
    }

    void playIfPaused(Intent intent) {
        if (state == PlayerState.Paused) {
            handlePlay(intent);
        }
    }

    void pauseIfPlaying() {
        if (state == PlayerState.Playing) {
            pause(true);
        }
    }

    /** Pauses a playing track; releaseFocus gives up audio focus, which a transient loss keeps. */
    void pause(boolean releaseFocus) {
        if (state == PlayerState.Playing) {
            player.pause();
            setPlayerState(PlayerState.Paused);
            stopForeground(true);
            if (releaseFocus) {
                focusManager.abandonAudioFocus();
            }
        }
    }

    void stop() {
        releasePlayer();
        currentItem = null;
        setPlayerState(PlayerState.Stopped);
        broadcastNowPlayingText();
        stopForeground(true);
        focusManager.abandonAudioFocus();
        stopSelf();
    }

    /** Plays the next track in the playlist's order. */
    void skip() {
        if (playlist != null) {
            playlist.moveToNext(AdvanceReason.MANUAL);
            playCurrentItem();
        }
    }

    /** Plays the previous track in the playlist's order. */
    void rewind() {
        if (playlist != null) {
            playlist.moveToPrevious();
            playCurrentItem();
        }
    }

    private void playCurrentItem() {
        AudioItem item = playlist.getCurrentItem();
        if (item != null) {
            playItem(item);
        }
    }

    /** Opens the track and prepares it; onPrepared starts it. */
    private void playItem(AudioItem item) {
        releasePlayer();
        currentItem = item;
        currentPlaylist = playlist;
        setPlayerState(PlayerState.Preparing);
        broadcastNowPlayingText();
        Intent changed = new Intent("com.dalvitix.dev2.edoaudiobible.broadcast.TRACK_CHANGED");
        changed.putExtra("com.dalvitix.dev2.edoaudiobible.extra.TRACK_INDEX", playlist != null ? playlist.indexOf(item) : -1);
        sendBroadcast(changed);
        onTrackStart();

        player = new AudioPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnSeekCompleteListener(this);
        player.seekable = !item.getType().isLive();
        String source = item.getUri();
        streaming = false;
        try {
            if (item.isAsset()) {
                source = playlist.getAudioFolder() + "/" + item.getUri();
                AssetFileDescriptor fd = getAssets().openFd(source);
                player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                fd.close();
            } else {
                String path = cachedFiles.get(item.getUri());
                if (path != null && new File(path).exists()) {
                    source = path;
                } else {
                    streaming = true;
                }
                player.setDataSource(source);
            }
            onFileLoaded(source);
            player.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            playbackError();
        }
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
            onTrackReset();
        }
    }

    /** Stops, then reports that the current track can't be played. */
    private void playbackError() {
        String title = getNowPlayingText();
        onTrackError();
        stop();
        Intent intent = new Intent("com.dalvitix.dev2.edoaudiobible.broadcast.ERROR");
        intent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.ERROR_MESSAGE",
                getString(R.string.audio_error_opening_track, title));
        sendBroadcast(intent);
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        startPlayback();
    }

    private void startPlayback() {
        setPlayerState(PlayerState.Playing);
        showNotification(getNowPlayingText() + " (" + getString(R.string.audio_notification_playing) + ")");
        onPlaybackReady();
    }

    void onPlaybackReady() {
        requestFocus();
        player.start();
    }

    void requestFocus() {
        if (focusManager.requestAudioFocus(AudioManager.STREAM_MUSIC)) {
            focusState = FocusState.Focused;
        }
    }

    /** Moves on in the playlist's order and repeat mode, or stops at its end. */
    @Override
    public void onCompletion(MediaPlayer player) {
        onTrackEnd();
        AudioItem next = null;
        if (playlist != null) {
            playlist.moveToNext(AdvanceReason.COMPLETED);
            next = playlist.getCurrentItem();
        }
        if (next != null) {
            playItem(next);
        } else {
            stop();
        }
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        playbackError();
        return true;
    }

    @Override
    public void onSeekComplete(MediaPlayer player) {
        Intent intent = new Intent("com.dalvitix.dev2.edoaudiobible.broadcast.POSITION_CHANGED");
        intent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.SEEK_POSITION", player.getCurrentPosition());
        sendBroadcast(intent);
    }

    void setPlayerState(PlayerState state) {
        this.state = state;
        if (playlist != null) {
            playlist.setPlayerState(state);
        }
        Intent intent = new Intent("com.dalvitix.dev2.edoaudiobible.broadcast.STATE_CHANGED");
        intent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.STATE", state.name());
        intent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.PLAYER_TYPE", playerType);
        sendBroadcast(intent);
    }

    private void broadcastNowPlayingText() {
        Intent intent = new Intent("com.dalvitix.dev2.edoaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED");
        intent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.NOW_PLAYING_TEXT", getNowPlayingText());
        sendBroadcast(intent);
    }

    /** Keeps the service in the foreground while it plays, with this text; a tap opens the screen. */
    void showNotification(String text) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            String channel = String.valueOf(getChannel());
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(channel,
                    getString(R.string.audio_notification_channel), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, channel);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(text)
                .setOngoing(true);
        if (playlist != null && playlist.getOwnerClass() != null) {
            Intent screen = new Intent().setClassName(this, playlist.getOwnerClass());
            builder.setContentIntent(PendingIntent.getActivity(this, 0, screen,
                    Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0));
        }
        startForeground(getServiceId(), builder.getNotification());
    }

    /** Hooks for subclasses, called as a track is opened, started, ended, reset or fails. */
    protected void onFileLoaded(String directUrl) {
        onFileLoadedAt(directUrl, 0);
    }

    protected void onFileLoadedAt(String directUrl, long startAt) {
    }

    protected void onTrackStart() {
    }

    protected void onTrackEnd() {
    }

    protected void onTrackReset() {
    }

    protected void onTrackError() {
    }
}
