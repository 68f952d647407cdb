/*
 * Shows one audio playlist as a list with playback controls, and drives a bound AudioService, an
 * AudioCacheService and the Audio26778_PlaylistManager service through intents and direct calls.
 * The playlist is either built at once from resource arrays or, when expandable, requested from
 * the manager service; the manager's broadcasts then store it in the playlist field, hand it to
 * the player service and refresh the list. Playback state comes back as broadcasts, which
 * receivers registered in onStart turn into seek bar, time, title and button updates; onStop
 * unregisters them and releases both service bindings. Shuffle and repeat modes are kept in shared
 * preferences and pushed to both the local and the service playlist. List scroll position and
 * track-info dialog state survive recreation through preferences and the saved instance bundle.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

import java.io.File;
import java.io.IOException;

/**
 * Implements View.OnClickListener itself, so the transport buttons, shuffle box and repeat box
 * wired in onCreate all reach the single onClick, which dispatches on view id.
 */
public class Audio26778 extends SherlockListActivity
        implements View.OnClickListener{
    
    //=======================================================
    //
    // Constants
    
    private static final String FILENAME = "Audio26778_playlist.json";
    
    /**
     * Name of the shared preferences file holding REPEAT_MODE and PLAYLIST_MODE; the list position
     * goes to getPreferences instead, which is a separate per-activity file.
     */
    private static final String PREFS_NAME = "com.dalvitix.dev2.edoaudiobible.AudioActivity";
    
    //=======================================================
    
    //=======================================================
    //
    // Member variables
    private static boolean savedPlayMode = true;
    /**
     * Static, so all instances share it; only shouldUseHomeAsUp is called on it here.
     */
    private static ActionBarHelper2 actionBarHelper = new ActionBarHelper2();
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * The cache sync task now running; syncCache replaces it and onStop cancels it.
     */
    private CacheSyncTask26778 cacheSyncTask;
    /**
     * Content view of the track-info dialog, inflated in onCreateDialog and searched by
     * onPrepareDialog and onSaveInstanceState; null until that dialog is first created.
     */
    private View trackInfoView;
    /**
     * Vertical scroll offset of the track-info text, read from and written to the bundle under
     * TrackInfoScrollY; refreshTrackInfoView resets it to 0.
     */
    int scrollY;
    /**
     * The track-info texts shown by dialog 2; each is saved in the bundle, and a null or empty
     * value hides its section of the dialog.
     */
    String trackTitle;
    String trackAlbum;
    String trackArtist;
    String trackGenre;
    String trackDetails;
    String trackSubtitle;
    /**
     * Item whose details are being fetched for dialog 3; it is saved as GettingTrackInfo, so a
     * non-null value after recreation means a fetch was under way.
     */
    AudioItem trackInfoItem;
    /**
     * The fetch task started by onPrepareDialog for dialog 3, kept so onDestroy can cancel it.
     */
    ExpandTask metadataTask;
    /**
     * True when Playlist.isExpandable says the track arrays need the manager service; it chooses
     * between building the playlist directly and loading it, and decides whether onStop saves it.
     */
    private boolean playlistExpandable;
    boolean resumeRequested;
    private boolean retaining;
    /**
     * List state taken from the bundle, held until onResume applies it once.
     */
    private Parcelable listState;
    private MenuItem refreshItem;
    /**
     * Set when showRefreshProgress runs before the menu exists; onCreateOptionsMenu then shows the
     * spinner as soon as it finds refreshItem.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the options menu keeps the refresh item; it is true for expandable playlists.
     */
    private boolean needRefresh;
    boolean trackDialogShown;
    /**
     * Added to a list row position to get the playlist index in item clicks and context menu
     * handling; with 0, row 3 is playlist index 3.
     */
    private int positionOffset;
    /**
     * The playlist this screen shows; null while an expandable one is still loading, which is why
     * most handlers check it before acting.
     */
    Playlist playlist;
    PendingTask pendingTask;
    /**
     * Looked up again on each refreshUi and nulled in onStop, so it is only valid while the
     * activity is started.
     */
    SeekBar seekBar;
    /**
     * The current-time text view, found lazily by setCurrentTimeText; the receivers make it
     * visible again after stopping progressTicker.
     */
    TextView blinkView;
    private TextView totalTimeView;
    private TextView titleView;
    private ImageView backgroundView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Last text given to setTitleText, kept so it can be saved in the bundle and compared with the
     * no-track string.
     */
    String statusText;
    /**
     * Bound player service; onDestroy sets it to null and callers check it for null, since the
     * binding may not have connected yet.
     */
    AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * Tracks the cache service connection; onStop clears it together with cacheBindRequested.
     */
    boolean cacheBound;
    /**
     * Bound cache service; when it is null, download and delete requests fall back to startService
     * intents.
     */
    AudioCacheService audioCacheService;
    private SetRingtoneReceiver setRingtoneReceiver;
    private AudioCacheServiceReceiver audioCacheServiceReceiver;
    /**
     * Navigation mode from ActionBarHelper; -1 means it has not been read yet.
     */
    int themeId = -1;
    
    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Single toast reused by showToast.
     */
    private Toast toast = null;
    boolean serviceBound = false;
    /**
     * Set when bindService is called and cleared in onStop; together with serviceBound it keeps
     * onStart from binding twice and tells onStop that unbindService is due.
     */
    private boolean bindRequested = false;
    /**
     * Same role as bindRequested, for the cache service binding.
     */
    private boolean cacheBindRequested = false;
    /**
     * Feature switches: the ringtone, notification and alarm context entries and the share entries
     * appear only when their flag is true, and onContextItemSelected checks the flag again.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    boolean blinkOn = false;
    
    //=======================================================
    
    //=======================================================
    //
    // Member variables in common with Other Audio Activity
    
    private final Handler handler = new Handler();
    /**
     * -1 until onCreate records the default display's rotation.
     */
    private int lastRotation = -1;
    
    /**
     * Each connection object is created once per activity, because unbindService in onStop must
     * receive the same instance that bindService got.
     */
    private ServiceConnection playerConnection = new AudioServiceConnection(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection2(this);
    
    /**
     * Ticker wrapped around BlinkRunnable2; the Paused state starts it, and Preparing, Playing and
     * Stopped stop it.
     */
    ProgressTicker progressTicker = new ProgressTicker(new BlinkRunnable2(this));
    
    /**
     * Posted on the seek bar by refreshUi one second ahead, and only while the service is playing.
     */
    Runnable progressUpdater = new ProgressUpdateTask(this);

    /**
     * Builds the views, restores track-info and refresh state from the bundle, then either builds
     * the playlist from resource arrays, asks the manager service to load it, or, when the manager
     * is already loading, waits for its broadcast.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.audio_list);
        
        // inflate music controls view stub
        ViewStub musicControlsStub =
                (ViewStub) findViewById(R.id.music_controls);
        // The stub may be absent from the layout; the controls are then simply missing and the
        // lookups below return null.
        if (musicControlsStub != null) {
            musicControlsStub.setLayoutResource(R.layout.music_controls);
            // NO_ID keeps whatever id the inflated layout declares instead of overriding it with
            // the stub's.
            musicControlsStub.setInflatedId(View.NO_ID);
            View musicControlsContent = musicControlsStub.inflate();
            if (musicControlsContent == null) {
                musicControlsStub.setVisibility(View.GONE);
                
            } else {
                // This local shadows the titleView field, so the field stays null and setTitleText
                // looks the view up itself later.
                TextView titleView = (TextView)
                        musicControlsContent.findViewById(R.id.track_title);
                if (titleView != null) {
                    // set title text color to grey
                    try {
                        titleView.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException ignore) { }
                }
            }
        }
        
        // Play and pause are cached in fields because updatePlayPauseButtons toggles their
        // visibility; the other controls only need the click listener.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        
        final ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        
        final ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        
        final View shuffleBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null) {
            shuffleBox.setOnClickListener(this);
        }
        
        View repeatBox = findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null) {
            repeatBox.setOnClickListener(this);
        }
        
        Analytics.initialize(this);
        
        if (themeId == -1) {
            themeId = ActionBarHelper.getNavigationMode(this);
        }
        
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false,
                    actionBarHelper.shouldUseHomeAsUp(this, "list"));
            
            ActionBarHelper.setUpNavigation(this, actionBar, themeId);
        }
        
        ListView listView = getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        
        backgroundView = (ImageView) findViewById(R.id.background_image);
        if (backgroundView != null) {
            ImageLoader.loadImage(
                    backgroundView, getResources(),
                    R.drawable.audio26778_background_image);
        }
        
        // Becomes true when the bundle carries an item whose details were being fetched; with
        // trackDialogShown it makes the playlist load below ask for age 0.
        boolean needTrackInfoFetch = false;
        if (savedInstanceState != null) {
            // These keys must match the ones written in onSaveInstanceState; trackGenre,
            // trackDetails and trackSubtitle are stored under TrackInfoYear, TrackInfoShoutcast
            // and TrackInfoDescription.
            trackDialogShown = savedInstanceState.getBoolean("ShowingTrackInfo");
            
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            
            needTrackInfoFetch = trackInfoItem != null;
            
            trackTitle = savedInstanceState.getString("TrackInfoTitle");
            trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackArtist = savedInstanceState.getString("TrackInfoArtist");
            trackGenre = savedInstanceState.getString("TrackInfoYear");
            trackDetails = savedInstanceState.getString("TrackInfoShoutcast");
            trackSubtitle = savedInstanceState.getString("TrackInfoDescription");
            scrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            
            statusText = savedInstanceState.getString("StatusText");
            // Only a saved non-null status is written back, so the title shows it before the
            // service reconnects.
            if (statusText != null) {
                setTitleText(statusText);
            }
            
            startProgressWhenReady =
                    savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        
        // A new instance never resumes playback on its own; updateList plays track 0 only when
        // this flag is true.
        resumeRequested = false;
        
        // When the manager is not busy, this screen decides how to obtain its playlist; otherwise
        // it waits for the manager's broadcast.
        if (!Audio26778_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio26778_track_types,
                    R.array.Audio26778_track_files);
            
            if (playlistExpandable) {
                needRefresh = true;
                // 86400000 ms, one day, is the normal maximum age passed for the saved playlist;
                // while a track-info dialog or fetch is being restored, 0 is passed instead.
                long maxAge = (!trackDialogShown && !needTrackInfoFetch ? 86400000L : 0L);
                startPlaylistLoad(maxAge);
            } else {
                // A non-expandable playlist is built at once from the resource arrays, with the
                // stored play order and repeat mode, and shown straight away.
                playlist = new PlaylistExpander(this)
                        .setPlaylistId("Audio26778/playlist_255271_214224_26778")
                        .setTracks(this,
                                R.array.Audio26778_track_files,
                                R.array.Audio26778_track_titles,
                                R.array.Audio26778_track_descriptions,
                                R.array.Audio26778_track_types)
                        .setExpandMode(ExpandMode.AUTOMATIC)
                        .setPlayOrder(getPlayOrder())
                        .setRepeatMode(getRepeatMode())
                        .setOwnerClass(getClass().getName())
                        .build();
                
                updateList(listView);
            }
            
        } else {
            // After recreation the flags restored from the bundle are kept; only a fresh start
            // recomputes them.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audio26778_track_types,
                        R.array.Audio26778_track_files);
                needRefresh = playlistExpandable;
            }
            
            // refreshItem is still null at this point, so this only sets startProgressWhenReady,
            // and onCreateOptionsMenu shows the spinner later.
            if (Audio26778_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        
        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        ActivityTracker.onActivityCreated(this);
        ActivityInitializer.initialize(this);
        
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }
    
    /**
     * Rows map to playlist indexes through positionOffset; a negative result is ignored and the
     * click only reaches the superclass.
     */
    @Override
    protected void onListItemClick(ListView listView, View row, int position, long id) {
        int adjustedPos = position + positionOffset;
        if (adjustedPos >= 0) {
            playTrack(adjustedPos);
            Analytics.trackEvent("Audio", "Play", "Audio26778");
        }
        
        super.onListItemClick(listView, row, position, id);
    }
    
    /**
     * Re-creates each binding and receiver that onStop released, guarded by flags and null checks
     * so a repeated call adds nothing, then brings the controls in line with the service.
     */
    @Override
    protected void onStart() {
        super.onStart();
        
        ActivityTracker.onActivityStarted(this);
        
        ActionBar actionBar = getSupportActionBar();
        ActionBarHelper.applyNavigationMode(actionBar, themeId);
        
        playerType = PodcastPreferences.getPlayerType(this);
        
        // bindRequested is set before bindService so a later onStart does not bind again while the
        // connection is still pending.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            
            Intent intent = new Intent(
                    "com.dalvitix.dev2.edoaudiobible.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra(
                    "com.dalvitix.dev2.edoaudiobible.extra.PLAYER_TYPE",
                    0);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        
        if (!cacheBound && !cacheBindRequested) {
            cacheBindRequested = true;
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        
        // register any receivers
        if (audioServiceReceiver == null) {
            // Each receiver is registered only while its field is null; onStop unregisters it and
            // nulls the field, so every registration is paired with exactly one unregistration.
            IntentFilter filter =
                    new IntentFilter("com.dalvitix.dev2.edoaudiobible.broadcast.STATE_CHANGED");
            
            filter.addAction("com.dalvitix.dev2.edoaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.dalvitix.dev2.edoaudiobible.broadcast.POSITION_CHANGED");
            filter.addAction("com.dalvitix.dev2.edoaudiobible.broadcast.TRACK_CHANGED");
            filter.addAction("com.dalvitix.dev2.edoaudiobible.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            
            audioServiceReceiver = new AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.dalvitix.dev2.edoaudiobible.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.dalvitix.dev2.edoaudiobible.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            
            setRingtoneReceiver = new SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }
        
        if (playlistManagerReceiver == null) {
            // PLAYLIST_LOADED and PLAYLIST_EXPANDED install a playlist, PLAYLIST_NOT_LOADED
            // triggers an expand, and ERROR may hide the spinner.
            IntentFilter filter = new IntentFilter(
                    "com.exampledev.dev2.edoaudiobible.Audio26778.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.exampledev.dev2.edoaudiobible.Audio26778.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.exampledev.dev2.edoaudiobible.Audio26778.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.exampledev.dev2.edoaudiobible.Audio26778.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.exampledev.dev2.edoaudiobible.Audio26778.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            
            playlistManagerReceiver = new PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        
        if (audioCacheServiceReceiver == null) {
            // Any of these cache broadcasts makes the receiver run syncCache.
            IntentFilter filter = new IntentFilter(
                    "com.example.dev2.edoaudiobible.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.example.dev2.edoaudiobible.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.example.dev2.edoaudiobible.AudioCache.broadcast.DELETED");
            filter.addAction("com.example.dev2.edoaudiobible.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            
            audioCacheServiceReceiver = new AudioCacheServiceReceiver(this);
            registerReceiver(audioCacheServiceReceiver, filter);
        }
        
        // Updates the seek bar, times and buttons from the service if it is already connected;
        // otherwise the bar is disabled.
        refreshUi();
        
        Analytics.startSession(this, "Audio");
    }
    
    /**
     * Saves an expandable playlist, cancels the cache sync, and releases every binding and
     * receiver taken in onStart.
     */
    @Override
    protected void onStop() {
        super.onStop();
        
        // Only expandable playlists are written back, and the manager's saving flag keeps a second
        // save from being queued.
        if (playlistExpandable) {
            if (!Audio26778_PlaylistManager.isSaving(this)) {
                savePlaylist();
            }
        }
        
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        
        // bindRequested counts as well, because a binding that was asked for but has not connected
        // yet must still be released.
        if (serviceBound || bindRequested) {
            unbindService(playerConnection);
            serviceBound = false;
            bindRequested = false;
        }
        
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        
        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        
        if (cacheBindRequested) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheBindRequested = false;
        }
        
        if (audioCacheServiceReceiver != null) {
            unregisterReceiver(audioCacheServiceReceiver);
            audioCacheServiceReceiver = null;
        }
        
        // These views are dropped so the next refreshUi and setTitleText look them up again
        // and rewrite the title from the service.
        titleView = null;
        
        // refreshUi looks the seek bar up again on the next start.
        seekBar = null;
        
        // Clears both the spinner and any pending startProgressWhenReady request, so none survives
        // into the next start.
        hideRefreshProgress();
        
        ActivityTracker.onActivityStopped(this);
        
        Analytics.endSession(this);
    }
    
    /**
     * Cancels the metadata fetch, stops the ticker and drops the background image, so no work
     * continues for a finished activity.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onActivityDestroyed(this);
        super.onDestroy();
        
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        trackInfoItem = null;
        
        if (progressTicker != null) {
            progressTicker.stop();
        }
        audioService = null;
        
        // Both the image and the background drawable are cleared, so the view no longer holds the
        // loaded picture.
        if (backgroundView != null) {
            backgroundView.setImageDrawable(null);
            backgroundView.setBackgroundDrawable(null);
            backgroundView = null;
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // listState comes from onRestoreInstanceState, or from onSaveInstanceState when this same
        // instance resumes; it is applied once and then cleared.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        
        ActivityTracker.onActivityResumed(this);
    }
    
    @Override
    protected void onPause() {
        ActivityTracker.onActivityPaused(this);
        super.onPause();
        // The list position is stored each time the screen leaves the foreground, and updateList
        // reads it back on the next playlist update.
        saveListPosition();
        
        retaining = false;
    }
    
    @Override
    public void onBackPressed() {
        ActivityTracker.onActivityBackPressed(this);
        super.onBackPressed();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public Object onRetainNonConfigurationInstance() {
        retaining = true;
        return super.onRetainNonConfigurationInstance();
    }
    
    /**
     * Transport buttons send intents to the player service when it is bound; shuffle and repeat
     * boxes cycle the stored modes and toast the new one.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            Intent intent;
            // Play first hands this screen's playlist to the service, so the TRACK_INDEX extra,
            // the playlist's current index or 0 without a playlist, refers to it.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.setPlayerType(0);
                    
                    intent = new Intent(
                            audioService.getPlayAction(), null, this,
                            audioService.getClass());
                    intent.putExtra(
                            "com.dalvitix.dev2.edoaudiobible.extra.TRACK_INDEX",
                            (playlist != null ? playlist.getCurrentIndex() : 0));
                    intent.putExtra(
                            "com.dalvitix.dev2.edoaudiobible.extra.PLAYER_TYPE",
                            0);
                    startService(intent);
                    
                    Analytics.trackEvent("Audio", "Play", "Audio26778");
                }
                
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    intent = new Intent(
                            audioService.getPauseAction(), null, Audio26778.this,
                            audioService.getClass());
                    startService(intent);
                }
                
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    intent = new Intent(
                            audioService.getStopAction(), null, Audio26778.this,
                            audioService.getClass());
                    startService(intent);
                }
                
            } else if (id == R.id.prev) {
                // When the service plays this playlist, prev goes through it; otherwise only the
                // local cursor moves and the rows redraw, and no playback starts.
                if (isSeekable()) {
                    intent = new Intent(
                            audioService.getRewindAction(),
                            null, Audio26778.this,
                            audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.moveToPrevious();
                        
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        
                    } else {
                        Toast.makeText(
                                this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
                
            } else if (id == R.id.next) {
                // Same split as prev: skip through the service, or only advance the local cursor
                // with MANUAL as the reason.
                if (isSeekable()) {
                    intent = new Intent(
                            audioService.getSkipAction(),
                            null, Audio26778.this,
                            audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.moveToNext(AdvanceReason.MANUAL);
                        
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        
                    } else {
                        Toast.makeText(
                                this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
                
            } else if (id == R.id.indicator_shuffle_box) {
                // Toggles between the two orders; setPlayOrder also reshuffles when SHUFFLE is
                // chosen.
                if (getPlayOrder() == PlayOrder.SEQUENTIAL) {
                    setPlayOrder(
                            PlayOrder.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlayOrder(
                            PlayOrder.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
                
            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode repeatMode = getRepeatMode();
                // Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF.
                switch (repeatMode) {
                    case ALL_TRACKS: {
                        setRepeatMode(
                                RepeatMode.OFF,
                                getString(R.string.repeat_is_off));
                        break;
                    }
                    
                    case ONE_TRACK: {
                        setRepeatMode(
                                RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;
                    }
                    
                    case OFF: {
                        setRepeatMode(
                                RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * Runs each time a managed dialog is about to show: for dialog 2 it fills the text sections
     * from the track-info fields, and for dialog 3 it starts the metadata fetch for trackInfoItem.
     */
    @Override
    protected void onPrepareDialog(int dialogID, Dialog dialog) {
        super.onPrepareDialog(dialogID, dialog);
        // 2: track info, 3: fetching track info, 0: spinner
        if (dialogID == 2) {
            // The fields are filled only while trackDialogShown is set. Otherwise the dialog keeps
            // the text from its previous showing.
            if (trackDialogShown && (trackInfoView != null)) {
                // A missing title falls back to the no-title string, so the title row is never
                // hidden, unlike the four sections below.
                TextView titleView = (TextView)
                        trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    if ((trackTitle != null) && (trackTitle.length() > 0)) {
                        titleView.setText(trackTitle);
                    } else {
                        titleView.setText(
                                getString(R.string.track_has_no_title));
                    }
                }
                
                // Each section is a heading, a rule and a text; all three are shown together when
                // the field is non-empty and hidden together otherwise.
                View headingView = trackInfoView.findViewById(R.id.artist_heading);
                View ruledLineView = trackInfoView.findViewById(R.id.artist_line);
                TextView infoText = (TextView)
                        trackInfoView.findViewById(R.id.artist_text);
                if ((trackArtist != null) && (trackArtist.length() > 0)) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (ruledLineView != null) {
                        ruledLineView.setVisibility(View.VISIBLE);
                    }
                    if (infoText != null) {
                        infoText.setText(trackArtist);
                        infoText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (ruledLineView != null) {
                        ruledLineView.setVisibility(View.GONE);
                    }
                    if (infoText != null) {
                        infoText.setVisibility(View.GONE);
                    }
                }
                
                headingView = trackInfoView.findViewById(R.id.album_heading);
                ruledLineView = trackInfoView.findViewById(R.id.album_line);
                infoText = (TextView)
                        trackInfoView.findViewById(R.id.album_text);
                if ((trackAlbum != null) && (trackAlbum.length() > 0)) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (ruledLineView != null) {
                        ruledLineView.setVisibility(View.VISIBLE);
                    }
                    if (infoText != null) {
                        infoText.setText(trackAlbum);
                        infoText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (ruledLineView != null) {
                        ruledLineView.setVisibility(View.GONE);
                    }
                    if (infoText != null) {
                        infoText.setVisibility(View.GONE);
                    }
                }
                
                headingView = trackInfoView.findViewById(R.id.year_heading);
                ruledLineView = trackInfoView.findViewById(R.id.year_line);
                infoText = (TextView)
                        trackInfoView.findViewById(R.id.year_text);
                // The year views display trackGenre, the field restored from TrackInfoYear.
                if ((trackGenre != null) && (trackGenre.length() > 0)) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (ruledLineView != null) {
                        ruledLineView.setVisibility(View.VISIBLE);
                    }
                    if (infoText != null) {
                        infoText.setText(trackGenre);
                        infoText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (ruledLineView != null) {
                        ruledLineView.setVisibility(View.GONE);
                    }
                    if (infoText != null) {
                        infoText.setVisibility(View.GONE);
                    }
                }
                
                // The shoutcast views display trackDetails.
                headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                ruledLineView = trackInfoView.findViewById(R.id.shoutcast_line);
                infoText = (TextView)
                        trackInfoView.findViewById(R.id.shoutcast_text);
                if ((trackDetails != null) && (trackDetails.length() > 0)) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (ruledLineView != null) {
                        ruledLineView.setVisibility(View.VISIBLE);
                    }
                    if (infoText != null) {
                        infoText.setText(trackDetails);
                        infoText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (ruledLineView != null) {
                        ruledLineView.setVisibility(View.GONE);
                    }
                    if (infoText != null) {
                        infoText.setVisibility(View.GONE);
                    }
                }
                
                headingView = trackInfoView.findViewById(R.id.description_heading);
                ruledLineView = trackInfoView.findViewById(R.id.description_line);
                infoText = (TextView)
                        trackInfoView.findViewById(R.id.description_text);
                if ((trackSubtitle != null) && (trackSubtitle.length() > 0)) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (ruledLineView != null) {
                        ruledLineView.setVisibility(View.VISIBLE);
                    }
                    if (infoText != null) {
                        infoText.setText(trackSubtitle);
                        infoText.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView)
                                trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted to the ScrollView's queue, so it runs after the text set here
                            // has been laid out.
                            scrollView.post(new ScrollToPositionTask2(this, scrollView));
                        }
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (ruledLineView != null) {
                        ruledLineView.setVisibility(View.GONE);
                    }
                    if (infoText != null) {
                        infoText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (dialogID == 3) {
            // trackInfoItem is read once; each branch picks a fetch task by the item's kind and
            // records it in metadataTask, so a cancel or onDestroy can reach it.
            AudioItem item = trackInfoItem;
            if (item != null) {
                // Live items are handled by ExpandPlaylistTask on their URI, reporting through
                // OnlineTrackInfoCallback.
                if (item.getType().isLive()) {
                    // streaming track
                    trackInfoItem = item;
                    OnlineTrackInfoCallback loadedCallback =
                            new OnlineTrackInfoCallback(this, item);
                    ExpandPlaylistTask streamTask = new ExpandPlaylistTask(loadedCallback);
                    metadataTask = streamTask;
                    streamTask.execute(item.getUri());
                } else {
                    // local track
                    trackInfoItem = item;
                    
                    TrackInfoLoadedCallback2 loadedCallback =
                            new TrackInfoLoadedCallback2(this, item);
                    
                    // Asset items are opened from the app's assets through a file descriptor;
                    // other local items are read by path with FileInfoTask.
                    if (item.isAsset()) {
                        AssetTrackInfoTask assetTask = new AssetTrackInfoTask(loadedCallback);
                        metadataTask = assetTask;
                        try {
                            String path = item.getUri();
                            // Until the playlist is back, the folder is this screen's own.
                            String prefix = playlist != null ? playlist.getAudioFolder() : "Audio26778";
                            // Example: folder Audio26778 and URI a.mp3 give Audio26778/a.mp3; a
                            // null or empty folder leaves the URI as the asset path.
                            if ((prefix != null) && !"".equals(prefix)) {
                                path = prefix + "/" + path;
                            }
                            AssetFileDescriptor descriptor =
                                    getAssets().openFd(path);
                            assetTask.execute(descriptor);
                        } catch (IOException e) {
                            // On failure the fetch state is cleared and TrackInfoErrorTask2 is
                            // posted, so it runs after onPrepareDialog has returned.
                            e.printStackTrace();
                            
                            metadataTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new TrackInfoErrorTask2(this, item));
                            }
                        }
                    } else {
                        FileInfoTask fileTask = new FileInfoTask(loadedCallback);
                        metadataTask = fileTask;
                        fileTask.execute(item.getUri());
                    }
                }
            } else {
                // No item to fetch: a toast task is posted instead, and the case is logged to
                // analytics.
                if (handler != null) {
                    handler.post(new TrackInfoToastTask2(this));
                }
                Analytics.trackEvent("Audio", "Show Track Info", "Error (AudioItem null)");
            }
        } else if (dialogID == 0) {
            DialogFactory.prepareDialog(dialog);
        }
        
    }
    
    /**
     * Builds the row menu only for rows that map to a valid playlist index. Each entry uses the
     * unadjusted row position as its item id and the action as its group id: 1 ringtone, 2
     * notification, 3 alarm, 4 share, 6 track info. onContextItemSelected adds positionOffset to
     * the item id again.
     */
    @Override
    public void onCreateContextMenu(
            ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int adjustedPos = info.position + positionOffset;
        
        // only offer options for playlist items
        if (playlist != null) {
            if (playlist.isValidIndex(adjustedPos)) {
                AudioItem item = playlist.getItem(adjustedPos);
                // A null item still gets the action entries, under a generic header, but no
                // track-info entry.
                if (item != null) {
                    menu.setHeaderTitle(item.getTitle());
                    menu.add(
                            6,
                            info.position, 0,
                            R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(
                            R.string.audio_context_menu_title);
                }
                
                // Ringtone needs both its switch and a phone radio; notification and alarm only
                // need their switch.
                if (ringtoneEnabled && hasPhone()) {
                    menu.add(
                            1,
                            info.position, 0,
                            R.string.audio_context_menu_ringtone);
                }
                
                if (notificationEnabled) {
                    menu.add(
                            2,
                            info.position, 0,
                            R.string.audio_context_menu_notification_sound);
                }
                
                if (alarmEnabled) {
                    menu.add(
                            3,
                            info.position, 0,
                            R.string.audio_context_menu_alarm_sound);
                }
                
                if (shareEnabled) {
                    menu.add(
                            4,
                            info.position, 0,
                            R.string.audio_context_menu_share);
                }
            }
        }
    }
    
    /**
     * Without a TelephonyManager the device is treated as having a phone; otherwise any phone type
     * other than NONE counts.
     */
    private boolean hasPhone() {
        TelephonyManager tm =
                (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        boolean phoneAvailable = true;
        if (tm != null) {
            phoneAvailable =
                    (tm != null && (tm.getPhoneType() !=
                            TelephonyManager.PHONE_TYPE_NONE));
        }
        
        return phoneAvailable;
    }
    
    /**
     * Reads the row position from the item id and the action from the group id; for example, with
     * offset 0, group 1 on row 5 sets playlist item 5 as the ringtone. Each case re-checks its
     * flag, playlist or service, so an entry chosen in a stale state does nothing. An id of -1 and
     * unknown groups go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        final int position = menuItem.getItemId();
        if (position != -1) {
            boolean handled = true;
            int adjustedPos = position + positionOffset;
            switch (menuItem.getGroupId()) {
                case 1: {
                    if (ringtoneEnabled) {
                        setAsRingtone(adjustedPos, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                }
                
                case 2: {
                    if (notificationEnabled) {
                        setAsRingtone(
                                adjustedPos,
                                RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                }
                
                case 3: {
                    if (alarmEnabled) {
                        setAsRingtone(adjustedPos, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                }
                
                case 4: {
                    if (shareEnabled) {
                        Intent intent = null;
                        
                        if (playlist != null) {
                            AudioItem item = playlist.getItem(adjustedPos);
                            if (item != null) {
                                // describeItem already wraps its text in the listening_to string;
                                // the generic title text is used only if that result is empty.
                                String shareText = describeItem(item);
                                
                                // if shareText is blank, create generic text
                                if (shareText.length() == 0) {
                                    shareText = getString(
                                            R.string.listening_to,
                                            ActionBarHelper.getTitle(this, themeId));
                                }
                                
                                // Here is the Intent to send share text
                                intent = new Intent(android.content.Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
                                
                            } else {
                                Toast.makeText(
                                        this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(
                                    this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                }
                
                case 6: {
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(adjustedPos);
                        if (item != null) {
                            item.getType().isLive();
                            // trackInfoItem must be set before showDialog(3), because
                            // onPrepareDialog reads it to start the fetch and shows a toast if it
                            // is null.
                            trackInfoItem = item;
                            showDialog(3);
                        }
                    }
                    break;
                }
                
                case 11: {
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(adjustedPos);
                        // Only downloadable, non-live items can be cached. The bound service is
                        // called directly when it is connected; otherwise a DOWNLOAD intent starts
                        // it.
                        if (item != null && item.isDownloadable() && !item.getType().isLive()) {
                            if (audioCacheService != null) {
                                audioCacheService.requestDownload(item.getUri(), false, true);
                            } else {
                                Intent downloadIntent = new Intent(
                                        "com.dalvitix.dev2.edoaudiobible.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra(
                                        "com.dalvitix.dev2.edoaudiobible.extra.FROM_URI",
                                        item.getUri());
                                downloadIntent.putExtra(
                                        "com.dalvitix.dev2.edoaudiobible.extra.AUTOPLAY", true);
                                startService(downloadIntent);
                            }
                            Analytics.trackEvent("Audio", "Play", "Audio26778");
                        }
                    }
                    break;
                }
                
                // Differs from group 11 only in the false last requestDownload argument and
                // AUTOPLAY extra, and in logging no play event.
                case 12: {
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(adjustedPos);
                        if (item != null && item.isDownloadable() && !item.getType().isLive()) {
                            if (audioCacheService != null) {
                                audioCacheService.requestDownload(item.getUri(), false, false);
                            } else {
                                Intent downloadIntent = new Intent(
                                        "com.dalvitix.dev2.edoaudiobible.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra(
                                        "com.dalvitix.dev2.edoaudiobible.extra.FROM_URI",
                                        item.getUri());
                                downloadIntent.putExtra(
                                        "com.dalvitix.dev2.edoaudiobible.extra.AUTOPLAY", false);
                                startService(downloadIntent);
                            }
                        }
                    }
                    break;
                }
                
                case 13: {
                    // Cancel works only through the bound cache service; there is no intent
                    // fallback.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem item = playlist.getItem(adjustedPos);
                        if (item != null) {
                            audioCacheService.cancelDownload(item.getUri());
                        }
                    }
                    break;
                }
                
                // Groups 14 and 15 both play the row.
                case 14:
                case 15: {
                    playTrack(adjustedPos);
                    Analytics.trackEvent("Audio", "Play", "Audio26778");
                    break;
                }
                
                // Pause, and stop in group 17, act only when the service plays this playlist and
                // the row is its current track; other rows are ignored.
                case 16: {
                    if (audioService != null && playlist != null) {
                        if (playlist.matches(audioService.getPlaylist()) &&
                                playlist.isCurrentIndex(adjustedPos)) {
                            audioService.setPlayerType(0);
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(
                                    audioService.getPauseAction(),
                                    null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                }
                
                case 17: {
                    if (audioService != null && playlist != null) {
                        if (playlist.matches(audioService.getPlaylist()) &&
                                playlist.isCurrentIndex(adjustedPos)) {
                            audioService.setPlayerType(0);
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(
                                    audioService.getStopAction(),
                                    null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                }
                
                case 18: {
                    // requestPending records whether anything was changed, so the rows redraw only
                    // then. For the current track the player also seeks to 0; for any other row
                    // only the cache service's stored index is reset, which needs that service.
                    boolean requestPending = false;
                    if (audioService != null && playlist != null) {
                        if (playlist.matches(audioService.getPlaylist()) &&
                                playlist.isCurrentIndex(adjustedPos)) {
                            
                            audioService.setPlayerType(0);
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setItemIndex(playlist.getItemUri(adjustedPos), 0);
                            }
                            requestPending = true;
                            
                        } else {
                            if (audioCacheService != null) {
                                audioCacheService.setItemIndex(playlist.getItemUri(adjustedPos), 0);
                                requestPending = true;
                            }
                        }
                    }
                    
                    if (requestPending) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                }
                
                case 19: {
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(adjustedPos);
                        if (item != null) {
                            // Delete goes through the bound cache service when connected,
                            // otherwise through a DELETE intent.
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(item.getUri());
                            } else {
                                Intent deleteIntent = new Intent(
                                        "com.dalvitix.dev2.edoaudiobible.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                deleteIntent.putExtra(
                                        "com.dalvitix.dev2.edoaudiobible.extra.FROM_URI",
                                        item.getUri());
                                
                                startService(deleteIntent);
                            }
                        }
                    }
                    break;
                }
                
                default: {
                    handled = super.onContextItemSelected(menuItem);
                }
            }
            return handled;
        } else {
            return super.onContextItemSelected(menuItem);
        }
    }
    
    /**
     * Creates each managed dialog once per id; onPrepareDialog then refreshes it before every
     * showing.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 0: {
                dialog = DialogFactory.createDialog(this);
                break;
            }
            
            case 2: {
                LayoutInflater factory = LayoutInflater.from(this);
                // Inflated without a parent and kept in trackInfoView, which onPrepareDialog and
                // onSaveInstanceState search for the text views.
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(
                                android.R.string.ok,
                                new OnClickResetListener2(this))
                        .setOnCancelListener(new OnCancelResetListener2(this))
                        .create();
                break;
            }
            
            case 3: {
                // Indeterminate spinner shown while the metadata task runs; cancelling it goes to
                // CancelMetadataOnCancelListener2.
                ProgressDialog loadingDialog = new ProgressDialog(this);
                dialog = loadingDialog;
                loadingDialog.setMessage(
                        getString(R.string.getting_track_info));
                loadingDialog.setIndeterminate(true);
                loadingDialog.setOnCancelListener(
                        new CancelMetadataOnCancelListener2(this));
                break;
            }
            
            default: {
                dialog = super.onCreateDialog(id);
            }
        }
        
        return dialog;
    }
    
    /**
     * Inflates the menu, sets up sharing or removes the share item, and keeps the refresh item
     * only when needRefresh is true.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
        
        if (shareMenuEnabled) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                // The provider gets a share intent built from the current track, and its history
                // file records the share targets chosen.
                ShareActionProvider shareActionProvider =
                        (ShareActionProvider) shareMenuItem.getActionProvider();
                shareActionProvider.setShareHistoryFileName("share_history.xml");
                
                Intent shareIntent = createShareIntent();
                shareActionProvider.setShareIntent(shareIntent);
            }
        } else {
            menu.removeItem(R.id.share);
        }
        
        ActionBarHelper.inflateCommonMenu(menuInflater, menu);
        
        // refreshItem is captured here so showRefreshProgress can swap in the progress view; a
        // spinner requested earlier is shown now.
        if (needRefresh) {
            refreshItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showRefreshProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        
        return super.onCreateOptionsMenu(menu);
    }
    
    /**
     * Items handled here return true at once; anything left unhandled is offered to
     * ActionBarHelper.handleMenuItem and then to the superclass, stopping at the first that
     * returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        
        switch (item.getItemId()) {
            case R.id.stop: {
                if (audioService != null) {
                    Intent intent = new Intent(
                            audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            }
            
            case R.id.refresh: {
                // The list position is saved first, so updateList scrolls back to it when the
                // expanded playlist arrives.
                saveListPosition();
                
                refreshPlaylist();
                
                Analytics.trackEvent("Audio", "Refresh", "Audio26778");
                Analytics.trackEvent("Audio", "Refresh", null);
                
                break;
            }
            
            case R.id.share: {
                startActivity(createShareIntent());
                break;
            }
            
            // Returning false for the shuffle items lets the click also reach
            // ActionBarHelper.handleMenuItem and super after the mode is stored. The repeat
            // items do this only when there is no playlist.
            case R.id.shuffle_mode_on: {
                setPlayOrder(PlayOrder.SHUFFLE, null);
                handled = false;
                break;
            }
            
            case R.id.shuffle_mode_off: {
                setPlayOrder(PlayOrder.SEQUENTIAL, null);
                handled = false;
                break;
            }
            
            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                } else {
                    handled = false;
                }
                break;
            }
            
            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                } else {
                    handled = false;
                }
                break;
            }
            
            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                } else {
                    handled = false;
                }
                break;
            }
            
            // Only shows the no-current-track toast; the list is not scrolled.
            case R.id.goto_current_track: {
                Toast.makeText(
                        this, R.string.no_current_track,
                        Toast.LENGTH_LONG).show();
                break;
            }
            
            default: {
                handled = false;
            }
        }
        
        return handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }
    
    /**
     * Checks the submenu entries matching the stored play order and repeat mode each time the menu
     * is about to show; a mode without a case falls back to the repeat-off entry.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleModeItem != null) {
            SubMenu submenu = shuffleModeItem.getSubMenu();
            if (submenu != null) {
                MenuItem modeItem =
                        submenu.findItem(getPlayOrder() == PlayOrder.SEQUENTIAL ?
                                R.id.shuffle_mode_off :
                                R.id.shuffle_mode_on);
                if (modeItem != null) {
                    modeItem.setChecked(true);
                }
            }
        }
        
        
        MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
        if (repeatModeItem != null) {
            SubMenu submenu = repeatModeItem.getSubMenu();
            if (submenu != null) {
                int menuItemID;
                switch (getRepeatMode()) {
                    case ALL_TRACKS: {
                        menuItemID = R.id.repeat_mode_all;
                        break;
                    }
                    case ONE_TRACK: {
                        menuItemID = R.id.repeat_mode_single;
                        break;
                    }
                    case OFF: {
                        menuItemID = R.id.repeat_mode_off;
                        break;
                    }
                    default: {
                        menuItemID = R.id.repeat_mode_off;
                    }
                }
                
                MenuItem modeItem = submenu.findItem(menuItemID);
                if (modeItem != null) {
                    modeItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept until onResume applies it to the list.
        listState = savedInstanceState.getParcelable("listState");
    }
    
    /**
     * Writes every key that onCreate reads back, and also the list state read by
     * onRestoreInstanceState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        // Also kept in listState, so that if this same instance resumes, onResume reapplies it.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", trackDialogShown);
        // The scroll offset is written only while the dialog is showing with a view; otherwise
        // onCreate reads the default 0.
        if (trackDialogShown && (trackInfoView != null)) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                scrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", scrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackTitle);
        outState.putString("TrackInfoAlbum", trackAlbum);
        outState.putString("TrackInfoArtist", trackArtist);
        outState.putString("TrackInfoYear", trackGenre);
        outState.putString("TrackInfoShoutcast", trackDetails);
        outState.putString("TrackInfoDescription", trackSubtitle);
        
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefresh);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        
        outState.putString("StatusText", statusText);
    }
    
    @Override
    protected void onUserLeaveHint() {
        // intentionally does nothing
    }
    
    
    // Protected methods
    
    @Override
    protected void onRestart() {
        // For expandable playlists, a return from the background checks the manager's status:
        // EXPANDED starts a new expand, SAVED loads the saved file with the one-day limit, and any
        // other status does nothing.
        super.onRestart();
        if (playlistExpandable) {
            ActivityTracker.onActivityRestarted();
            PlaylistStatus status =
                    Audio26778_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                refreshPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                startPlaylistLoad(86400000L);
            }
        }
    }
    
    /**
     * Builds share text for one item. Example: title T, artist Ar, no album, year Y gives T (Ar,
     * Y); with a link, a space and the URI follow. Without a title only the URI is used, or an
     * empty string if it is empty too. The result always passes through the listening_to string.
     */
    private String describeItem(AudioItem item) {
        String shareText = "";
        
        if (item != null) {
            String itemTitle = item.getTitle();
            if (itemTitle != null && itemTitle.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);
                shareText = itemTitle;
                // The parentheses are added only when at least one of artist, album or year is
                // present, and the parts are joined with commas.
                if (hasArtist || hasAlbum || hasYear) {
                    shareText += " (";
                    if (hasArtist) {
                        shareText += artist;
                        if (hasAlbum) {
                            shareText += ", " + album;
                        }
                        if (hasYear) {
                            shareText += ", " + year;
                        }
                    } else if (hasAlbum) {
                        shareText += album;
                        if (hasYear) {
                            shareText += ", " + year;
                        }
                    } else if (hasYear) {
                        shareText += year;
                    }
                    shareText += ")";
                }
                if (item.hasLink()) {
                    if (shareText.length() > 0) {
                        shareText += " ";
                    }
                    shareText += item.getUri();
                }
            } else {
                String fileName = item.getUri();
                if (fileName != null && fileName.length() > 0) {
                    shareText = item.getUri();
                }
            }
        }
        
        return getString(R.string.listening_to, shareText);
    }
    
    /**
     * Prefers the service's now-playing text, skipping the no-track string, and adds the current
     * item's URI when it has a link; without a current service track it describes the playlist's
     * current item. An empty result falls back to the title from ActionBarHelper.
     */
    private Intent createShareIntent() {
        String shareText = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String nowPlayingText = audioService.getNowPlayingText();
            if ((nowPlayingText != null) && (nowPlayingText.length() > 0) &&
                    !nowPlayingText.equals(getString(R.string.no_track))) {
                
                shareText = getString(
                        R.string.listening_to, nowPlayingText);
            }
            
            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (item.hasLink()) {
                    if (shareText.length() > 0) {
                        shareText += " ";
                    }
                    shareText += item.getUri();
                }
            }
        } else {
            if (playlist != null && playlist.getCurrentIndex() != -1) {
                shareText = describeItem(playlist.getCurrentItem());
            }
        }
        
        // if shareText is blank, create generic text
        if (shareText.length() == 0) {
            shareText = getString(
                    R.string.listening_to,
                    ActionBarHelper.getTitle(this, themeId));
        }
        
        // Here is the Intent to send share text
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
        
        return intent;
    }
    
    
    // Private methods
    
    private void showRefreshProgress() {
        // Without the menu item the request is stored in startProgressWhenReady, and
        // onCreateOptionsMenu applies it later.
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }
    
    /**
     * Clears both the progress view and a still-pending request.
     */
    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        startProgressWhenReady = false;
    }
    
    /**
     * Re-reads the seek bar on each call. The controls are updated only when the service is
     * connected and plays this playlist; otherwise the bar is disabled and the buttons are left as
     * they are.
     */
    final void refreshUi() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if ((audioService != null) && isSeekable()) {
                seekBar.setEnabled(true);
                if (audioService.hasCurrentTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // The title is written only when titleView has been cleared, by onStop or
                    // playTrack, so a text set by a broadcast is not overwritten on every refresh.
                    if (titleView == null) {
                        setTitleText(audioService.getNowPlayingText());
                    }
                    int currentTime = audioService.getCurrentPosition();
                    
                    // update current time if the position is known
                    if (currentTime != -1) {
                        seekBar.setProgress(currentTime);
                        setCurrentTimeText(TimeFormatter.format(currentTime));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                    
                    // update total time if player has a duration
                    int totalTime = audioService.getDuration();
                    if (totalTime != -1) {
                        setTotalTimeText(TimeFormatter.format(totalTime));
                    } else {
                        setTotalTimeText("0:00");
                    }
                    
                    // Removing first keeps at most one progressUpdater pending; it is reposted one
                    // second later only while playing.
                    seekBar.removeCallbacks(progressUpdater);
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                
                seekBar.setOnSeekBarChangeListener(
                        new PlaybackSeekBarListener2(this));
                
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }
    
    /**
     * Exactly one of play and pause is visible when both exist. Pause shows only when playing and
     * the service plays this playlist; for example, while the service plays another playlist, play
     * stays visible.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean showPause = false;
        if (playing) {
            if (isSeekable()) {
                showPause = true;
            }
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Stores the first visible row and its pixel offset, plus the playlist's player state and
     * current index, in the activity's own preferences; updateList reads listIndex and listTop
     * back. commit writes synchronously before returning.
     */
    private void saveListPosition() {
        int firstVisiblePosition = getListView().getFirstVisiblePosition();
        View firstVisibleChild =
                getListView().getChildAt(0);
        // An empty list has no child, so an offset of 0 is stored.
        int top = (firstVisibleChild == null ? 0 : firstVisibleChild.getTop());
        
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", firstVisiblePosition);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }
    
    /**
     * Checks, in order, that external storage is mounted, that there is a playlist, a valid index
     * with an item, that it is not a live stream and, for ringtones, that there is a phone radio;
     * each failure shows its own toast. Only then is SetRingtoneService started with the item, the
     * audio folder and the RingtoneManager type.
     */
    private void setAsRingtone(int adjustedPos, int type) {
        String mediaState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(mediaState)) {
            AudioItem item = null;
            if (playlist != null) {
                if (playlist.isValidIndex(adjustedPos)) {
                    item = playlist.getItem(adjustedPos);
                }
                if (item != null) {
                    if (item.getType().isLive()) {
                        Toast.makeText(
                                this,
                                getString(
                                        R.string.unable_to_set_live_stream,
                                        getStreamLabel(type)),
                                Toast.LENGTH_LONG).show();
                    } else if (!hasPhone() && (type == RingtoneManager.TYPE_RINGTONE)) {
                        Toast.makeText(
                                this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.dalvitix.dev2.edoaudiobible.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.dalvitix.dev2.edoaudiobible.SetRingtoneService.AUDIO_FOLDER", playlist.getAudioFolder());
                        intent.putExtra("com.dalvitix.dev2.edoaudiobible.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(
                            this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(
                        this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(
                    this,
                    getString(
                            R.string.unable_to_set_no_external_storage,
                            getStreamLabel(type)),
                    Toast.LENGTH_LONG).show();
        }
    }
    
    
    // Not private but can be used in inner classes and  other background tasks
    
    final void refreshPlaylist() {
        // Passes a playlist built without tracks, carrying the current id and modes, to the
        // manager through setCurrentPlaylist, then sends EXPAND with the resource array ids and
        // FILENAME; PLAYLIST_EXPANDED later installs the result here.
        Intent intent = new Intent(
                "com.exampledev.dev2.edoaudiobible.Audio26778.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio26778_PlaylistManager.class);
        
        Playlist newPlaylist = new PlaylistExpander(this)
                .setPlaylistId("Audio26778/playlist_255271_214224_26778")
                .setExpandMode(ExpandMode.AUTOMATIC)
                .setPlayOrder(getPlayOrder())
                .setRepeatMode(getRepeatMode())
                .setOwnerClass(getClass().getName())
                .build();
        
        // If building fails, a toast is shown and the current list is redisplayed.
        if (newPlaylist != null) {
            Audio26778_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra(
                    "com.exampledev.dev2.edoaudiobible.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio26778_track_files);
            intent.putExtra(
                    "com.exampledev.dev2.edoaudiobible.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio26778_track_titles);
            intent.putExtra(
                    "com.exampledev.dev2.edoaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio26778_track_descriptions);
            intent.putExtra(
                    "com.exampledev.dev2.edoaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio26778_track_types);
            intent.putExtra(
                    "com.exampledev.dev2.edoaudiobible.PlaylistManager.extra.FILENAME", FILENAME);
            intent.putExtra(
                    "com.exampledev.dev2.edoaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // The spinner stays until PLAYLIST_EXPANDED, or an ERROR broadcast with
            // ERROR_EXPANDING status, hides it.
            showRefreshProgress();
        } else {
            Toast.makeText(
                    this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            updateList(getListView());
        }
    }
    
    /**
     * Reads REPEAT_MODE, OFF when absent. valueOf either returns a constant or throws for an
     * unknown name, so the fallbacks to the playlist, the service and OFF apply only when no
     * preferences object is returned.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        
        SharedPreferences prefs =
                getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            String mode = prefs.getString(
                    "REPEAT_MODE",
                    RepeatMode.OFF.name());
            repeatMode = RepeatMode.valueOf(mode);
        }
        
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.getRepeatMode();
            } else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            } else {
                repeatMode = RepeatMode.OFF;
            }
        }
        
        return repeatMode;
    }
    
    /**
     * Same lookup as getRepeatMode for PLAYLIST_MODE, with SEQUENTIAL as the default.
     */
    final PlayOrder getPlayOrder() {
        PlayOrder playOrder = null;
        
        SharedPreferences prefs =
                getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            String order = prefs.getString(
                    "PLAYLIST_MODE",
                    PlayOrder.SEQUENTIAL.name());
            playOrder = PlayOrder.valueOf(order);
        }
        
        if (playOrder == null) {
            if (playlist != null) {
                playOrder = playlist.getPlayOrder();
            } else if (audioService != null) {
                playOrder = audioService.getPlayOrder();
            } else {
                playOrder = PlayOrder.SEQUENTIAL;
            }
        }
        
        return playOrder;
    }
    
    /**
     * Applies the mode to the service and the local playlist, updates the indicator, persists it
     * and toasts the message if there is one; menu calls pass null and show no toast.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        
        updateRepeatIndicator(repeatMode);
        
        SharedPreferences prefs = getSharedPreferences(
                PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }
    
    /**
     * Same pattern as setRepeatMode, but both playlists may also be reshuffled when SHUFFLE is
     * chosen; the local one always is.
     */
    private void setPlayOrder(PlayOrder playOrder, String message) {
        if (playlist != null) {
            playlist.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE) {
                if (playlist != null) {
                    // The service's playlist is reshuffled only when hasSameOrder reports an
                    // order different from the local one, or when there is no local playlist.
                    if (!servicePlaylist.hasSameOrder(playlist)) {
                        servicePlaylist.shuffle();
                    }
                } else {
                    servicePlaylist.shuffle();
                }
            }
        }
        
        updateShuffleIndicator(playOrder);
        
        SharedPreferences prefs = getSharedPreferences(
                PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playOrder.name());
                editor.commit();
            }
        }
        
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }
    
    /**
     * Any order other than SHUFFLE shows the off icon.
     */
    private void updateShuffleIndicator(PlayOrder playOrder) {
        ImageView shuffleIndicator =
                (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            switch (playOrder) {
                case SHUFFLE: {
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                }
                case SEQUENTIAL: {
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                }
                default: {
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                }
            }
        }
    }
    
    /**
     * A mode without its own case shows the off icon, as OFF does.
     */
    private void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView repeatIndicator =
                (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            switch (repeatMode) {
                case ALL_TRACKS: {
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                }
                case ONE_TRACK: {
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                }
                case OFF: {
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                }
                default: {
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                }
            }
        }
    }
    
    /**
     * Reuses one Toast, so each message replaces the text of the same toast instead of making a
     * new one; null or empty messages are ignored.
     */
    private void showToast(String message) {
        if (message != null) {
            if (message.length() > 0) {
                if (toast == null) {
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }
                if (toast != null) {
                    toast.setText(message);
                    toast.show();
                }
            }
        }
    }
    
    /**
     * Moves the playlist cursor, then, if the adapter has an item there and the service is
     * connected, hands the playlist to the service with autoplay off and starts it with PLAY and
     * the index.
     */
    private void playTrack(int adjustedPos) {
        if (playlist != null) {
            playlist.setCurrentIndex(adjustedPos);
        }
        
        // The adapter is queried with the playlist index, so this relies on adapter positions
        // equalling playlist indexes.
        AudioItem item = (AudioItem)getListAdapter().getItem(adjustedPos);
        if (item != null && audioService != null) {
            // start playing the selected item
            audioService.setPlaylist(playlist);
            audioService.setPlayerType(0);
            audioService.setAutoPlay(false);
            
            Intent intent = new Intent(
                    audioService.getPlayAction(),
                    null, this,
                    audioService.getClass());
            intent.putExtra(
                    "com.dalvitix.dev2.edoaudiobible.extra.TRACK_INDEX",
                    adjustedPos);
            startService(intent);
            
            // Clearing titleView makes refreshUi write the new now-playing text, because it
            // only sets the title while titleView is null.
            titleView = null;
            // If the service is not bound yet, the PLAY intent itself is used for binding;
            // otherwise the controls refresh now.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshUi();
            }
        }
    }
    
    /**
     * Gives the service the stored playlist while keeping its place. If the service holds a
     * different playlist that does not match the stored one, nothing changes. If it matches, the
     * stored index follows the service: its index is kept if it still holds the playing item,
     * otherwise the item is looked up by item, then by URI. Example: index 4 holding the playing
     * item stays 4.
     */
    private static void applyPlaylist(
            Audio26778 activity, Playlist storedPlaylist) {
        if (activity.audioService != null) {
            if (storedPlaylist != null) {
                Playlist servicePlaylist = activity.audioService.getPlaylist();
                if (servicePlaylist != null) {
                    // use saved playlist, as long as it has same
                    // items playing in it
                    Playlist.prepareComparison();
                    if (!servicePlaylist.equals(activity.playlist)) {
                        if (!servicePlaylist.matches(storedPlaylist)) {
                            // The service keeps playing its own, different playlist.
                            return;
                        }
                        
                        // keep the service's index if it still points at the
                        // current item; otherwise look the item up by item,
                        // then by path
                        int trackIndex = servicePlaylist.getCurrentIndex();
                        boolean sameItem = false;
                        if (trackIndex != -1) {
                            AudioItem item = servicePlaylist.getItem(trackIndex);
                            sameItem = AudioItem.areEqual(item, activity.audioService.getCurrentItem());
                        }
                        if (!sameItem) {
                            AudioItem currentItem = activity.audioService.getCurrentItem();
                            if (currentItem != null) {
                                trackIndex = storedPlaylist.indexOf(currentItem);
                                if (trackIndex == -1) {
                                    trackIndex = storedPlaylist.indexOfUri(currentItem.getUri());
                                }
                            } else {
                                trackIndex = -1;
                            }
                        }
                        
                        // -1 or an out-of-range result leaves the stored playlist's index
                        // unchanged.
                        if (storedPlaylist.isValidIndex(trackIndex)) {
                            storedPlaylist.setCurrentIndex(trackIndex);
                        }
                    }
                    
                    storedPlaylist.setPlayerState(activity.audioService.getPlayerState());
                }
                
                // setPlayerType(0) follows every playlist hand-over in this class, here as well
                // as in onClick and playTrack.
                activity.audioService.setPlaylist(storedPlaylist);
                activity.audioService.setPlayerType(0);
            }
        }
    }
    
    /**
     * Creates the adapter on first use, otherwise points it at the current playlist, then scrolls
     * to the position saved by saveListPosition, or to the top when none is stored.
     */
    private void updateList(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio26778));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int selection = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                
                getListView().setSelectionFromTop(selection, top);
            }
            
            if (resumeRequested) {
                if (playlist != null) {
                    if (audioService != null) {
                        boolean matchedOurPlaylist =
                                playlist.matches(audioService.getPlaylist());
                        // Track 0 starts when the service is stopped, or paused on a playlist
                        // other than this one; a paused service on this playlist is left as it is.
                        if (audioService.isStopped() ||
                                (audioService.isPaused() && !matchedOurPlaylist)) {
                            playTrack(0);
                        }
                    }
                }
                
                // resumeRequested is one-shot: it is cleared after the first list update that sees
                // it.
                resumeRequested = false;
            }
        }
    }
    
    /**
     * True only when the service is connected, a local playlist exists and it matches the
     * service's; many controls use this to decide whether to act through the service.
     */
    final boolean isSeekable() {
        boolean isPlaying = false;
        if (audioService != null && playlist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            isPlaying = playlist.matches(servicePlaylist);
        }
        return isPlaying;
    }
    
    // whether a cached copy of the given track exists on disk
    boolean hasCachedFile(String path) {
        // A null or empty path, or a disconnected cache service, gives false without touching the
        // disk.
        return audioCacheService != null && path != null && path.length() > 0
                && new File(audioCacheService.getItemPath(path)).exists();
    }
    
    /**
     * Asks the manager to load the saved playlist file, passing maxPlaylistAge as
     * MAX_AGE_MILLISECS; the receiver installs a PLAYLIST_LOADED result and expands afresh on
     * PLAYLIST_NOT_LOADED.
     */
    private void startPlaylistLoad(long maxPlaylistAge) {
        Intent intent = new Intent(
                "com.exampledev.dev2.edoaudiobible.Audio26778.PlaylistManager.action.LOAD", null, this,
                Audio26778_PlaylistManager.class);
        intent.putExtra(
                "com.exampledev.dev2.edoaudiobible.PlaylistManager.extra.FILENAME",
                FILENAME);
        
        intent.putExtra(
                "com.exampledev.dev2.edoaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxPlaylistAge);
        
        startService(intent);
    }
    
    /**
     * The intent carries only the file name, so the playlist is handed over through
     * setCurrentPlaylist before the SAVE intent is sent.
     */
    final void savePlaylist() {
        Intent saveIntent = new Intent("com.exampledev.dev2.edoaudiobible.Audio26778.PlaylistManager.action.SAVE", null, this,
                        Audio26778_PlaylistManager.class);
        saveIntent.putExtra(
                "com.exampledev.dev2.edoaudiobible.PlaylistManager.extra.FILENAME",
                FILENAME);
        
        Audio26778_PlaylistManager.setCurrentPlaylist(playlist);
        
        startService(saveIntent);
    }
    
    /**
     * Records the text in statusText even when no title view exists, so it can still be saved and
     * compared.
     */
    final void setTitleText(String msg) {
        statusText = msg;
        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(msg);
        }
    }
    
    private void setCurrentTimeText(String msg) {
        if (blinkView == null) {
            blinkView = (TextView) findViewById(R.id.time_current);
        }
        if (blinkView != null) {
            blinkView.setText(msg);
        }
    }
    
    private void setTotalTimeText(String msg) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(msg);
        }
    }
    
    /**
     * Label for the three RingtoneManager types that setAsRingtone passes; any other value throws.
     */
    private String getStreamLabel(int streamType) {
        switch (streamType) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException(
                        "Invalid type: " + streamType);
        }
    }
    
    /**
     * Runs a new CacheSyncTask26778 over the playlist, in place of one still running.
     */
    final void syncCache() {
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
        }
        cacheSyncTask = new CacheSyncTask26778();
        // The task reaches this activity through its audio field, which is set before execute.
        cacheSyncTask.audio = this;
        cacheSyncTask.execute();
    }
    
    
    // Used by the helper classes
    
    static String formatTime(int time) {
        return TimeFormatter.format(time);
    }
    
    static void setTimeText(Audio26778 activity, String msg) {
        activity.setCurrentTimeText(msg);
    }
    
    static void clearTrackInfo(Audio26778 activity) {
        activity.trackInfoItem = null;
    }
    
    static void refreshTrackInfoView(Audio26778 activity) {
        activity.scrollY = 0;
    }
    
    static void resetDialogState(Audio26778 activity) {
        activity.metadataTask = null;
    }
    
    static boolean refreshPlaybackUi() {
        return false;
    }
    
    /**
     * Starts blinking the current time, as the Paused broadcast does.
     */
    static void showPausedState(Audio26778 activity) {
        if (activity.progressTicker != null) {
            activity.progressTicker.start();
        }
    }
    
    /**
     * The service's auto-play flag, set when it connects.
     */
    static boolean getSavedPlayMode() {
        return savedPlayMode;
    }
    
    static void restorePlaybackState(Audio26778 activity) {
        // Starts playlist index 0 through playTrack, with its usual playlist, adapter and service
        // checks.
        activity.playTrack(0);
    }
    
    static void restoreScrollPosition(Audio26778 activity) {
        activity.resumeRequested = false;
    }
    
    static void updateServiceState(Audio26778 activity) {
        // Both indicators are redrawn from the stored preferences.
        activity.updateShuffleIndicator(activity.getPlayOrder());
        activity.updateRepeatIndicator(activity.getRepeatMode());
    }
    
    static void clearCacheState(Audio26778 activity) {
        activity.pendingTask = null;
    }
    
    //=======================================================
    //
    // Nested Classes
    
    /**
     * Registered in onStart for the cache service's broadcasts: each one brings the rows' cache
     * states in line again.
     */
    public static class AudioCacheServiceReceiver extends BroadcastReceiver {
        final Audio26778 activity;

        public AudioCacheServiceReceiver(Audio26778 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Every action in the filter leads to the same full resync; the intent's contents are
            // not read.
            activity.syncCache();
        }
    }
    
    /**
     * Turns the player service's broadcasts into screen updates, but only while the service plays
     * this screen's playlist; broadcasts arriving otherwise are dropped.
     */
    public static class AudioServiceReceiver extends BroadcastReceiver {
        final Audio26778 activity;

        public AudioServiceReceiver(Audio26778 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (activity.isSeekable()) {
                if ("com.dalvitix.dev2.edoaudiobible.broadcast.STATE_CHANGED".equals(action)) {
                    String stateString =
                            intent.getStringExtra("com.dalvitix.dev2.edoaudiobible.extra.STATE");
                    intent.getIntExtra(
                            "com.dalvitix.dev2.edoaudiobible.extra.PLAYER_TYPE",
                            0);

                    // valueOf throws if the STATE extra is missing or is not a PlayerState
                    // constant name.
                    PlayerState state = PlayerState.valueOf(stateString);
                    switch (state) {
                        // Preparing shows the new title, already shows the pause button, and
                        // resets the clock to 0:00.
                        case Preparing: {
                            if (activity.audioService != null) {
                                activity.setTitleText(
                                        activity.audioService.getNowPlayingText());
                            }

                            activity.updatePlayPauseButtons(true);

                            // Stopping the ticker and then forcing blinkView visible keeps the
                            // time text shown, whatever state the ticker left it in.
                            if ((activity.progressTicker == null) ||
                                    (activity.blinkView == null)) {
                            } else {
                                activity.progressTicker.stop();
                                activity.blinkView.setVisibility(View.VISIBLE);
                            }
                            if (activity.seekBar != null) {
                                activity.seekBar.setProgress(0);
                            }
                            activity.setCurrentTimeText("0:00");

                            break;
                        }

                        case Playing: {
                            // Playing takes duration and position from the service through
                            // refreshUi, which also schedules progressUpdater.
                            activity.refreshUi();

                            activity.updatePlayPauseButtons(true);

                            if ((activity.progressTicker == null) ||
                                    (activity.blinkView == null)) {
                            } else {
                                activity.progressTicker.stop();
                                activity.blinkView.setVisibility(View.VISIBLE);
                            }
                            break;
                        }

                        case Paused: {
                            activity.updatePlayPauseButtons(false);

                            // Paused starts the ticker, as showPausedState does.
                            if (activity.progressTicker != null) {
                                activity.progressTicker.start();
                            }
                            break;
                        }

                        case Stopped: {
                            if (activity.seekBar == null) {
                                activity.seekBar =
                                        (SeekBar) activity.findViewById(R.id.seekbar);
                            }
                            if (activity.seekBar != null) {
                                activity.seekBar.setProgress(0);
                            }
                            activity.setCurrentTimeText("0:00");

                            activity.updatePlayPauseButtons(false);

                            if ((activity.progressTicker == null) ||
                                    (activity.blinkView == null)) {
                            } else {
                                activity.progressTicker.stop();
                                activity.blinkView.setVisibility(View.VISIBLE);
                            }

                            // The title is cleared unless it shows the no-track text.
                            if (activity.statusText != null &&
                                    !activity.statusText.equals(activity.getString(R.string.no_track))) {
                                activity.setTitleText("");
                            }
                            break;
                        }
                    }

                    // The rows are redrawn after every state change, so they reflect the new
                    // state.
                    BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.dalvitix.dev2.edoaudiobible.broadcast.POSITION_CHANGED".equals(action)) {
                    if (activity.seekBar != null) {
                        // The position extra, 0 if missing, updates the bar and the formatted
                        // time; nothing happens while the seek bar field is null.
                        int seekPosition = intent.getIntExtra("com.dalvitix.dev2.edoaudiobible.extra.SEEK_POSITION", 0);
                        activity.seekBar.setProgress(seekPosition);
                        String position = TimeFormatter.format(seekPosition);
                        activity.setCurrentTimeText(position);
                    }
                } else if ("com.dalvitix.dev2.edoaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String nowPlayingText = intent.getStringExtra("com.dalvitix.dev2.edoaudiobible.extra.NOW_PLAYING_TEXT");
                    // An empty text becomes the no-track string; a real text is blanked while the
                    // service is stopped, unless the title already shows the no-track string.
                    if ((nowPlayingText == null) || (nowPlayingText.length() == 0)) {
                        nowPlayingText = activity.getString(R.string.no_track);
                    } else {
                        if (activity.audioService != null) {
                            if (activity.audioService.getPlayerState() ==
                                    PlayerState.Stopped) {
                                if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                                    nowPlayingText = "";
                                }
                            }
                        }
                    }
                    activity.setTitleText(nowPlayingText);
                } else if ("com.dalvitix.dev2.edoaudiobible.broadcast.TRACK_CHANGED".equals(action)) {
                } else if ("com.dalvitix.dev2.edoaudiobible.broadcast.ERROR".equals(action)) {
                    String errorMessage =
                            intent.getStringExtra("com.dalvitix.dev2.edoaudiobible.extra.ERROR_MESSAGE");

                    // A null message leaves the title unchanged.
                    if (errorMessage != null) {
                        activity.setTitleText(errorMessage);
                    }
                }
            }
        }
    }
    
    /**
     * Installs playlists that the manager service finished loading or expanding, and keeps the
     * refresh spinner in step with it.
     */
    public static class PlaylistManagerReceiver extends BroadcastReceiver {
        final Audio26778 activity;

        public PlaylistManagerReceiver(Audio26778 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.exampledev.dev2.edoaudiobible.Audio26778.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // alreadyPlaying is computed against the old playlist before it is replaced; a
                // service without any playlist counts as already playing, a missing service does
                // not.
                boolean alreadyPlaying = (activity.audioService == null ? false :
                        (activity.audioService.getPlaylist() == null ? true :
                                activity.audioService.getPlaylist().matches(activity.playlist)));

                RepeatMode repeatMode = activity.getRepeatMode();
                PlayOrder playOrder = activity.getPlayOrder();

                Playlist playlist =
                        Audio26778_PlaylistManager.getCurrentPlaylist();
                if (playlist != null) {
                    activity.playlist = playlist;

                    // The stored modes replace whatever modes the loaded playlist had.
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlayOrder(playOrder);
                    applyPlaylist(activity, activity.playlist);
                    activity.updateList(activity.getListView());
                    activity.updateShuffleIndicator(activity.getPlayOrder());
                    activity.updateRepeatIndicator(activity.getRepeatMode());
                    // Only a loaded playlist is saved back here; the expand intent already sets
                    // SAVE_AFTER_EXPANDING.
                    activity.savePlaylist();
                    if (alreadyPlaying) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.setPlayerType(0);
                    }

                    activity.refreshUi();
                    // A paused service restarts the ticker, as the Paused broadcast does.
                    if (activity.audioService != null) {
                        if (activity.isSeekable()) {
                            if (activity.audioService.getPlayerState() ==
                                    PlayerState.Paused) {
                                if (activity.progressTicker != null) {
                                    activity.progressTicker.start();
                                }
                            }
                        }
                    }
                }
            } else if ("com.exampledev.dev2.edoaudiobible.Audio26778.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // There is no usable saved playlist, so a fresh expand is requested.
                activity.refreshPlaylist();

            } else if ("com.exampledev.dev2.edoaudiobible.Audio26778.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean alreadyPlaying = (activity.audioService == null ? false :
                        (activity.audioService.getPlaylist() == null ? true :
                                activity.audioService.getPlaylist().matches(activity.playlist)));

                RepeatMode repeatMode = activity.getRepeatMode();
                PlayOrder playOrder = activity.getPlayOrder();

                Playlist playlist =
                        Audio26778_PlaylistManager.getCurrentPlaylist();
                if (playlist != null) {
                    activity.playlist = playlist;

                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlayOrder(playOrder);
                    applyPlaylist(activity, activity.playlist);
                    activity.updateList(activity.getListView());
                    activity.updateShuffleIndicator(activity.getPlayOrder());
                    activity.updateRepeatIndicator(activity.getRepeatMode());
                    if (alreadyPlaying) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.setPlayerType(0);
                    }
                }
                // The spinner is hidden even when the manager returned no playlist.
                activity.hideRefreshProgress();

            } else if ("com.exampledev.dev2.edoaudiobible.Audio26778.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.exampledev.dev2.edoaudiobible.Audio26778.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusString = intent.getStringExtra("com.exampledev.dev2.edoaudiobible.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    // Only ERROR_EXPANDING changes anything here; every other status is ignored.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    switch (status) {
                        case ERROR_EXPANDING: {
                            activity.hideRefreshProgress();
                            break;
                        }

                        default: {
                        }
                    }
                }
            }
        }
    }
    
    public static class SetRingtoneReceiver extends BroadcastReceiver {
        final Audio26778 activity;

        public SetRingtoneReceiver(Audio26778 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.dalvitix.dev2.edoaudiobible.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.dalvitix.dev2.edoaudiobible.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }
    
}
