/*
 * Runs the audio list screen. It shows a playlist built from array resources, either fixed or
 * expandable through a playlist manager service. It drives the bound AudioService with
 * start-service intents for play, pause, stop, skip and rewind, and offers per-track context
 * actions such as ringtone, share, track info and cache download or delete. onStart binds the
 * player and cache services and registers four receivers, and onStop undoes all of it; in between,
 * the receivers and service connections call back into the package-private fields and static
 * helpers. currentPlaylist is the screen's copy while the service may hold another, and
 * isPlayingCurrentPlaylist decides whether controls and broadcasts apply to this screen.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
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

public class Audio26787
extends SherlockListActivity
implements View.OnClickListener {
    /**
     * Shared by all instances; here it is only asked whether the home button should act as up.
     */
    private static ActionBarHelper2 actionBarStyler = new ActionBarHelper2();
    private static boolean startupFlag = true;
    /**
     * Set through the player service connection; null until bound and again after onDestroy, so
     * the controls check it before each use.
     */
    AudioService audioService;
    /**
     * The screen's playlist. The playlist receiver replaces the whole object when the manager
     * loads or expands one.
     */
    Playlist currentPlaylist;
    PendingTask pendingPlaylistRef;
    private Audio26787$PlaylistManagerReceiver playlistManagerReceiver;
    private Audio26787$SetRingtoneReceiver setRingtoneReceiver;
    private Audio26787$AudioServiceReceiver audioServiceReceiver;
    private Audio26787$AudioCacheServiceReceiver audioCacheServiceReceiver;
    private TrackInfoTask2 trackInfoTask;
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Made lazily by showToast and reused for every later message.
     */
    private Toast toast = null;
    TextView currentTimeView;
    private TextView totalTimeView;
    SeekBar seekBar;
    private TextView trackTitleView;
    private ImageView backgroundImageView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    boolean serviceReady;
    /**
     * Together with bindRequested, this keeps onStart from binding the player twice and tells
     * onStop whether there is a binding to undo.
     */
    boolean serviceConnected = false;
    private boolean bindRequested = false;
    /**
     * These three stay false, so the ringtone, notification-sound and alarm items are never added
     * to the context menu.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    /**
     * Gates the context menu's share item; shareMenuEnabled gates the action bar share item.
     */
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    boolean cacheEnabled = false;
    /**
     * Added to list positions to get playlist indices. It is never assigned, so it stays 0 and
     * positions equal indices.
     */
    private int listOffset;
    /**
     * Created in the constructor, so it posts to the thread that built the activity; the
     * track-info error paths use it.
     */
    private final Handler uiHandler;
    /**
     * Set when a configuration change retains state and cleared on every pause.
     */
    private boolean retainingInstance;
    /**
     * List scroll state carried from onRestoreInstanceState to onResume, then dropped.
     */
    private Parcelable listState;
    private View trackInfoView;
    /**
     * The track info dialog's contents, saved in the instance bundle and read back in onCreate so
     * the dialog can be refilled after a restart.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    private MenuItem refreshMenuItem;
    /**
     * Remembers a spinner request made before the refresh menu item existed.
     */
    private boolean progressPending;
    private boolean needRefreshAction;
    /**
     * Whether the playlist is expanded by the manager service rather than built directly from the
     * resource arrays.
     */
    private boolean playlistExpandable;
    boolean showingTrackInfo;
    /**
     * The item whose info dialog 3 fetches; non-null means a fetch is pending, and it is saved
     * across restarts.
     */
    AudioItem pendingTrackInfoItem;
    ExpandTask trackInfoAsyncTask;
    /**
     * -1 until onCreate asks ActionBarHelper for the navigation mode.
     */
    int themeId = -1;
    private int rotation;
    /**
     * When true, the next updateListAdapter call with a bound service may autoplay track 0, then
     * clears it.
     */
    boolean needsListSync;
    /**
     * The last text passed to setTrackTitle, kept even when no title view exists; it is saved
     * across restarts and compared with the no-track string.
     */
    String statusText;
    private ServiceConnection playerConnection;
    private ServiceConnection cacheConnection;
    AudioCacheService audioCacheService;
    /**
     * Makes the current time blink; startProgressTicker stops it and stopProgressTicker starts it.
     */
    ProgressTicker progressTicker;
    /**
     * Posted on the seek bar one second out by refreshSeekBar while the service plays.
     */
    Runnable progressRunnable;

    /**
     * The connection, ticker and runnable objects each hold this activity, so they can reach its
     * package-private fields.
     */
    public Audio26787() {
        this.uiHandler = new Handler();
        this.rotation = -1;
        this.playerConnection = new AudioServiceConnectionB(this);
        this.cacheConnection = new CacheServiceConnectionB(this);
        this.progressTicker = new ProgressTicker(new TickCallback(this));
        this.progressRunnable = new ProgressRunnableB(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        ActivityTracker.onActivityBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        BaseAdapter adapter;
        if (view == null) {
            return;
        }
        switch (view.getId()) {
            // Each tap moves the repeat mode from OFF to ONE_TRACK to ALL_TRACKS and back to OFF,
            // storing it and toasting the new mode.
            case R.id.indicator_repeat_box:
                RepeatMode repeatMode = this.getRepeatMode();
                switch (repeatMode) {
                    case OFF:
                        this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                        return;
                    case ONE_TRACK:
                        this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                        return;
                    case ALL_TRACKS:
                        this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                        return;
                    default:
                        return;
                }
            case R.id.indicator_shuffle_box:
                // Toggles between SHUFFLE and SEQUENTIAL; setPlaylistMode reshuffles when shuffle
                // turns on.
                if (this.getPlaylistMode() == PlayOrder.SEQUENTIAL) {
                    this.setPlaylistMode(PlayOrder.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
                    return;
                }
                this.setPlaylistMode(PlayOrder.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
                return;
            case R.id.next:
                // When the service plays this playlist, skipping is left to the service; otherwise
                // only the screen's index moves and the rows are redrawn.
                if (this.isPlayingCurrentPlaylist()) {
                    intent = new Intent(this.audioService.getSkipAction(), null, this, this.audioService.getClass());
                    this.startService(intent);
                    return;
                }
                if (this.currentPlaylist != null) {
                    // MANUAL marks this as a user skip for moveToNext.
                    this.currentPlaylist.moveToNext(AdvanceReason.MANUAL);
                    if ((adapter = (BaseAdapter) this.getListAdapter()) == null) return;
                    adapter.notifyDataSetChanged();
                    return;
                }
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                return;
            case R.id.prev:
                if (this.isPlayingCurrentPlaylist()) {
                    intent = new Intent(this.audioService.getRewindAction(), null, this, this.audioService.getClass());
                    this.startService(intent);
                    return;
                }
                if (this.currentPlaylist != null) {
                    this.currentPlaylist.moveToPrevious();
                    if ((adapter = (BaseAdapter) this.getListAdapter()) == null) return;
                    adapter.notifyDataSetChanged();
                    return;
                }
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                return;
            case R.id.stop:
                // Stop and pause go to the service as intents through startService, and do nothing
                // before it is bound.
                if (this.audioService == null) return;
                intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                this.startService(intent);
                return;
            case R.id.pause:
                if (this.audioService == null) return;
                intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                this.startService(intent);
                return;
            case R.id.play:
                if (this.audioService == null) return;
                // The service receives this screen's playlist before the play intent, so play
                // starts here at the current index, or at 0 with no playlist.
                this.audioService.setPlaylist(this.currentPlaylist);
                this.audioService.setPlayerType(0);
                intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                intent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.TRACK_INDEX",
                        this.currentPlaylist != null ? this.currentPlaylist.getCurrentIndex() : 0);
                intent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.PLAYER_TYPE", 0);
                this.startService(intent);
                break;
            default: {
                return;
            }
        }
        // Reached only from the play case; every other case returns first.
        Analytics.trackEvent("Audio", "Play", "Audio26787");
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        // Item ids carry the list position, so -1 marks an item that onCreateContextMenu did not
        // build.
        int itemId = menuItem.getItemId();
        if (itemId == -1) return super.onContextItemSelected(menuItem);
        // With listOffset 0, the menu item for row 5 acts on playlist item 5.
        int position = this.listOffset + itemId;
        AudioItem audioItem;
        Intent intent;
        BaseAdapter adapter;
        // Group ids pick the action: 1 to 3 for sounds, 4 for share, 6 for track info, and 11 to
        // 19 for playback and cache actions. onCreateContextMenu adds only groups 1, 2, 3, 4 and
        // 6.
        switch (menuItem.getGroupId()) {
            default: {
                return super.onContextItemSelected(menuItem);
            }
            case 2: {
                if (!this.notificationEnabled) break;
                // Group 2 maps to sound type 2, group 1 to type 1 and group 3 to type 4, the three
                // values getRingtoneTypeName accepts.
                this.setRingtoneFromItem(position, 2);
                break;
            }
            case 1: {
                if (!this.ringtoneEnabled) break;
                this.setRingtoneFromItem(position, 1);
                break;
            }
            case 3: {
                if (!this.alarmEnabled) break;
                this.setRingtoneFromItem(position, 4);
                break;
            }
            case 4: {
                if (!this.shareEnabled) break;
                intent = null;
                if (this.currentPlaylist != null) {
                    audioItem = this.currentPlaylist.getItem(position);
                    if (audioItem != null) {
                        String shareText = this.describeItem(audioItem);
                        // An empty description falls back to the listening-to text with the
                        // screen's title.
                        if (shareText.length() == 0) {
                            shareText = this.getString(R.string.listening_to,
                                    ActionBarHelper.getTitle(this, this.themeId));
                        }
                        intent = new Intent("android.intent.action.SEND");
                        intent.setType("text/plain");
                        intent.putExtra("android.intent.extra.TEXT", shareText);
                    } else {
                        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                if (intent == null) break;
                this.startActivity(intent);
                break;
            }
            case 6: {
                if (this.currentPlaylist == null) break;
                audioItem = this.currentPlaylist.getItem(position);
                if (audioItem == null) break;
                audioItem.getType().isLive();
                this.pendingTrackInfoItem = audioItem;
                // Dialog 3 is the progress spinner; onPrepareDialog starts the info fetch for
                // pendingTrackInfoItem.
                this.showDialog(3);
                break;
            }
            case 18: {
                if (this.audioService == null || this.currentPlaylist == null) break;
                boolean changed;
                // For the track the service has loaded from this playlist, the service also seeks
                // to 0 with autoplay off. For any other track only the cache service's stored
                // index for the URI is set to 0, and only if the cache is bound.
                if (this.currentPlaylist.matches(this.audioService.getPlaylist())
                        && this.currentPlaylist.isCurrentIndex(position)) {
                    this.audioService.setPlayerType(0);
                    this.audioService.setAutoPlay(false);
                    this.audioService.seekTo(0);
                    if (this.audioCacheService != null) {
                        this.audioCacheService.setItemIndex(this.currentPlaylist.getItemUri(position), 0);
                    }
                    changed = true;
                } else if (this.audioCacheService != null) {
                    this.audioCacheService.setItemIndex(this.currentPlaylist.getItemUri(position), 0);
                    changed = true;
                } else {
                    changed = false;
                }
                // Rows are redrawn only when something changed.
                if (!changed || (adapter = (BaseAdapter) this.getListAdapter()) == null) break;
                adapter.notifyDataSetChanged();
                break;
            }
            case 16: {
                // Pause and stop act only on the track the service is on in this same playlist;
                // any other row is ignored.
                if (this.audioService == null || this.currentPlaylist == null
                        || !this.currentPlaylist.matches(this.audioService.getPlaylist())
                        || !this.currentPlaylist.isCurrentIndex(position)) break;
                this.audioService.setPlayerType(0);
                this.audioService.setAutoPlay(false);
                intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                this.startService(intent);
                break;
            }
            case 17: {
                if (this.audioService == null || this.currentPlaylist == null
                        || !this.currentPlaylist.matches(this.audioService.getPlaylist())
                        || !this.currentPlaylist.isCurrentIndex(position)) break;
                this.audioService.setPlayerType(0);
                this.audioService.setAutoPlay(false);
                intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                this.startService(intent);
                break;
            }
            // Groups 15 and 14 both play the chosen track through playTrack.
            case 15: {
                this.playTrack(position);
                Analytics.trackEvent("Audio", "Play", "Audio26787");
                break;
            }
            case 14: {
                this.playTrack(position);
                Analytics.trackEvent("Audio", "Play", "Audio26787");
                break;
            }
            case 13: {
                // Cancelling needs the cache service bound; with no binding nothing is sent.
                if (this.currentPlaylist == null || this.audioCacheService == null) break;
                audioItem = this.currentPlaylist.getItem(position);
                if (audioItem == null) break;
                this.audioCacheService.cancelDownload(audioItem.getUri());
                break;
            }
            case 12: {
                if (this.currentPlaylist == null) break;
                audioItem = this.currentPlaylist.getItem(position);
                if (audioItem == null) break;
                // Live streams and items not marked downloadable are never sent to the cache.
                if (!audioItem.isDownloadable() || audioItem.getType().isLive()) break;
                if (this.audioCacheService != null) {
                    // A bound cache service gets the request directly. Otherwise a DOWNLOAD intent
                    // starts the service with the URI and autoplay false, matching the false third
                    // argument.
                    this.audioCacheService.requestDownload(audioItem.getUri(), false, false);
                    break;
                }
                intent = new Intent("com.dalvitix.dev2.edoaudiobible.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.FROM_URI", audioItem.getUri());
                intent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.AUTOPLAY", false);
                this.startService(intent);
                break;
            }
            case 11: {
                if (this.currentPlaylist == null) break;
                audioItem = this.currentPlaylist.getItem(position);
                if (audioItem == null) break;
                if (!audioItem.isDownloadable() || audioItem.getType().isLive()) break;
                if (this.audioCacheService != null) {
                    // Same as group 12 except that autoplay is true on both paths, and the play
                    // event is counted.
                    this.audioCacheService.requestDownload(audioItem.getUri(), false, true);
                } else {
                    intent = new Intent("com.dalvitix.dev2.edoaudiobible.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.FROM_URI", audioItem.getUri());
                    intent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.AUTOPLAY", true);
                    this.startService(intent);
                }
                Analytics.trackEvent("Audio", "Play", "Audio26787");
                break;
            }
            case 19: {
                if (this.currentPlaylist == null) break;
                audioItem = this.currentPlaylist.getItem(position);
                if (audioItem == null) break;
                // Deletion goes to the bound cache service, or otherwise starts it with a DELETE
                // intent carrying the URI.
                if (this.audioCacheService != null) {
                    this.audioCacheService.deleteItem(audioItem.getUri());
                    break;
                }
                intent = new Intent("com.dalvitix.dev2.edoaudiobible.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.FROM_URI", audioItem.getUri());
                this.startService(intent);
                break;
            }
        }
        // Each listed group returns true, even when its guard skipped the action.
        return true;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.audio_list);
        // The transport controls come from a stub. No inflated id (View.NO_ID) lets the
        // inflated layout keep its own ids, so later findViewById calls for play, pause and the
        // seek bar still work.
        ViewStub stub = (ViewStub) this.findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            View controls = stub.inflate();
            // With no inflated controls the stub is hidden instead.
            if (controls == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView) controls.findViewById(R.id.track_title);
                if (titleView != null) {
                    // ColorParser.parse throws IllegalArgumentException for a bad colour string;
                    // the title then keeps its layout colour.
                    try {
                        titleView.setTextColor(ColorParser.parse("#bebebe"));
                    }
                    catch (IllegalArgumentException e) {}
                }
            }
        }
        // Both buttons are looked up once and cached in fields that updatePlayPauseButtons reuses.
        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        ImageButton prevButton = (ImageButton) this.findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton) this.findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        View shuffleBox = this.findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null) {
            shuffleBox.setOnClickListener(this);
        }
        View repeatBox = this.findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null) {
            repeatBox.setOnClickListener(this);
        }
        Analytics.initialize(this);
        // Computed only on first creation; after that the field keeps its value.
        if (this.themeId == -1) {
            this.themeId = ActionBarHelper.getNavigationMode(this);
        }
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, actionBarStyler.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.setUpNavigation(this, actionBar, this.themeId);
        }
        ListView listView = this.getListView();
        // The long-press menu belongs to the list only, which onCreateContextMenu's unchecked cast
        // relies on.
        this.registerForContextMenu(listView);
        this.backgroundImageView = (ImageView) this.findViewById(R.id.background_image);
        if (this.backgroundImageView != null) {
            // The background image is cleared again in onDestroy.
            ImageLoader.loadImage(this.backgroundImageView, this.getResources(), R.drawable.audio26787_background_image);
        }
        boolean restoringTrackInfo;
        // Restoring from a bundle: the track-info state, the title line and the menu flags come
        // back under the keys onSaveInstanceState wrote.
        if (bundle != null) {
            boolean showing = this.showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            this.pendingTrackInfoItem = (AudioItem) bundle.getParcelable("GettingTrackInfo");
            // A pending fetch counts as restoring track info even if the dialog was not yet
            // showing.
            restoringTrackInfo = this.pendingTrackInfoItem != null ? true : showing;
            this.trackInfoTitle = bundle.getString("TrackInfoTitle");
            this.trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            this.trackInfoArtist = bundle.getString("TrackInfoArtist");
            this.trackInfoYear = bundle.getString("TrackInfoYear");
            this.trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            this.trackInfoDescription = bundle.getString("TrackInfoDescription");
            this.trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            this.statusText = bundle.getString("StatusText");
            if (this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }
            this.progressPending = bundle.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            this.playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        } else {
            restoringTrackInfo = false;
        }
        this.needsListSync = false;
        // While the manager is idle, the screen chooses here between loading a saved expandable
        // playlist and building a fixed one from the resource arrays.
        if (!Audio26787_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio26787_track_types, R.array.Audio26787_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                // 86400000 ms is 24 hours, so a fresh start accepts a saved playlist up to a day
                // old. Restoring with track info shown or pending passes 0 instead.
                this.loadPlaylist(!this.showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
            } else {
                // A fixed playlist is built and shown at once, with the modes read from
                // preferences.
                this.currentPlaylist = new PlaylistExpander(this).setPlaylistId("Audio26787/playlist_255271_214224_26787")
                        .setTracks(this, R.array.Audio26787_track_files, R.array.Audio26787_track_titles,
                                R.array.Audio26787_track_descriptions, R.array.Audio26787_track_types)
                        .setExpandMode(ExpandMode.AUTOMATIC).setPlayOrder(this.getPlaylistMode())
                        .setRepeatMode(this.getRepeatMode()).setOwnerClass(this.getClass().getName()).build();
                this.updateListAdapter(listView);
            }
        } else {
            // The manager is busy and its broadcast will deliver the playlist. A fresh start still
            // needs the expandable flags, which a bundle would otherwise have restored.
            if (bundle == null) {
                this.needRefreshAction = this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio26787_track_types, R.array.Audio26787_track_files);
            }
            // Only an expansion shows the spinner; it stays pending until the options menu exists.
            if (Audio26787_PlaylistManager.isExpanding(this)) {
                this.showProgressIndicator();
            }
        }
        // The volume keys change music volume on this screen.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onActivityCreated(this);
        ActivityInitializer.initialize(this);
        // The display may be missing, in which case rotation stays -1.
        Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            this.rotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(contextMenu, view, menuInfo);
        // The cast is unchecked, so this menu must only be registered for the list view, as
        // onCreate does.
        AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = adapterInfo.position + this.listOffset;
        if (this.currentPlaylist != null && this.currentPlaylist.isValidIndex(position)) {
            AudioItem audioItem = this.currentPlaylist.getItem(position);
            if (audioItem != null) {
                contextMenu.setHeaderTitle(audioItem.getTitle());
                // Items take the raw adapter position as their id; onContextItemSelected adds
                // listOffset again.
                contextMenu.add(6, adapterInfo.position, 0, R.string.audio_context_menu_track_info);
            } else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone item also needs a phone radio, as reported by hasTelephony.
            if (this.ringtoneEnabled && this.hasTelephony()) {
                contextMenu.add(1, adapterInfo.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.notificationEnabled) {
                contextMenu.add(2, adapterInfo.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmEnabled) {
                contextMenu.add(3, adapterInfo.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareEnabled) {
                contextMenu.add(4, adapterInfo.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // Dialog 0 comes from DialogFactory, 2 is the track info view and 3 the progress spinner;
        // onPrepareDialog fills them each time they are shown.
        switch (id) {
            case 0: {
                dialog = DialogFactory.createDialog(this);
                return dialog;
            }
            case 2: {
                // trackInfoView is kept so onPrepareDialog and onSaveInstanceState can reach its
                // rows and scroll view.
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
                        .setView(this.trackInfoView)
                        .setPositiveButton(android.R.string.ok, new TrackInfoOkListenerB(this))
                        .setOnCancelListener(new TrackInfoCancelListenerB(this)).create();
                return dialog;
            }
            case 3: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new ProgressCancelListenerB(this));
                return dialog;
            }
            default: {
                dialog = super.onCreateDialog(id);
                return dialog;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = this.getSupportMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
        if (this.shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                // The share intent is built now, so it describes the track playing when the menu
                // was created.
                ShareActionProvider actionProvider = (ShareActionProvider) shareItem.getActionProvider();
                actionProvider.setShareHistoryFileName("share_history.xml");
                actionProvider.setShareIntent(this.buildShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }
        ActionBarHelper.inflateCommonMenu(menuInflater, menu);
        // The refresh item exists only for expandable playlists. If an expansion started before
        // the menu existed, progressPending makes the spinner appear now.
        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.progressPending) {
                this.showProgressIndicator();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityTracker.onActivityDestroyed(this);
        super.onDestroy();
        AudioService audioService = this.audioService;
        if (this.trackInfoAsyncTask != null) {
            // A running track-info fetch is cancelled and its item forgotten.
            this.trackInfoAsyncTask.cancel(true);
            this.trackInfoAsyncTask = null;
        }
        this.pendingTrackInfoItem = null;
        if (this.progressTicker != null) {
            this.progressTicker.stop();
        }
        this.audioService = null;
        if (this.backgroundImageView != null) {
            // The image and background are cleared so the view no longer holds the drawables.
            this.backgroundImageView.setImageDrawable(null);
            this.backgroundImageView.setBackgroundDrawable(null);
            this.backgroundImageView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        int index = this.listOffset + position;
        // Negative indices are skipped. With listOffset 0, a tap on row 3 plays playlist track 3.
        if (index >= 0) {
            this.playTrack(index);
            Analytics.trackEvent("Audio", "Play", "Audio26787");
        }
        super.onListItemClick(listView, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled;
        switch (menuItem.getItemId()) {
            case R.id.stop:
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                handled = true;
                break;
            case R.id.refresh:
                // The list position is saved first, because the expansion rebuilds the list and
                // updateListAdapter restores from those preferences.
                this.saveListPosition();
                this.expandPlaylist();
                Analytics.trackEvent("Audio", "Refresh", "Audio26787");
                Analytics.trackEvent("Audio", "Refresh", null);
                handled = true;
                break;
            case R.id.share:
                this.startActivity(this.buildShareIntent());
                handled = true;
                break;
            // The shuffle items return false, so the event also goes on to ActionBarHelper and
            // super.
            case R.id.shuffle_mode_on:
                this.setPlaylistMode(PlayOrder.SHUFFLE, null);
                handled = false;
                break;
            case R.id.shuffle_mode_off:
                this.setPlaylistMode(PlayOrder.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.repeat_mode_off:
                // Without a playlist the repeat items are left unhandled and passed on.
                if (this.currentPlaylist != null) {
                    this.setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_single:
                if (this.currentPlaylist != null) {
                    this.setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_all:
                if (this.currentPlaylist != null) {
                    this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.goto_current_track:
                // This item always shows the no-current-track message.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            default:
                handled = false;
                break;
        }
        // The checks short-circuit: a handled item never reaches ActionBarHelper or super.
        return handled || ActionBarHelper.handleMenuItem(this, menuItem) || super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onPause() {
        ActivityTracker.onActivityPaused(this);
        super.onPause();
        // The list position and current track are saved on each pause, for updateListAdapter to
        // restore.
        this.saveListPosition();
        this.retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Title, artist, album, year, shoutcast and description each fill their row. Apart from
        // the title, a row's heading, divider line and text are shown (VISIBLE) only when the
        // value is non-empty and are otherwise GONE.
        if (id == 2) {
            // Filled only while track info is showing and its view has been inflated; the title
            // always shows, using the no-title string when it is empty.
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView titleText = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                        titleText.setText(this.trackInfoTitle);
                    } else {
                        titleText.setText(this.getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(this.trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }
                View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
                View albumLine = this.trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(this.trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }
                View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
                View yearLine = this.trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(this.trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(this.trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }
                View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(this.trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted so the scroll runs after the dialog's layout.
                            scrollView.post(new ScrollToDescriptionTask(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // Starts the fetch for pendingTrackInfoItem. Live items go to ExpandPlaylistTask with
            // their URI, asset items to AssetTrackInfoTask with an opened file descriptor, and
            // others to FileInfoTask with their URI. Each task is kept in trackInfoAsyncTask so
            // onDestroy can cancel it.
            AudioItem audioItem = this.pendingTrackInfoItem;
            if (audioItem != null) {
                if (audioItem.getType().isLive()) {
                    this.pendingTrackInfoItem = audioItem;
                    MetadataInfoListenerB listener = new MetadataInfoListenerB(this, audioItem);
                    ExpandPlaylistTask task = new ExpandPlaylistTask(listener);
                    this.trackInfoAsyncTask = task;
                    task.execute(new String[]{audioItem.getUri()});
                } else {
                    this.pendingTrackInfoItem = audioItem;
                    TrackInfoCallback2 trackInfoCallback2 = new TrackInfoCallback2(this, audioItem);
                    if (audioItem.isAsset()) {
                        AssetTrackInfoTask task = new AssetTrackInfoTask(trackInfoCallback2);
                        this.trackInfoAsyncTask = task;
                        try {
                            String path = audioItem.getUri();
                            // Until the playlist is back, the folder is this screen's own.
                            String folder = this.currentPlaylist != null ? this.currentPlaylist.getAudioFolder() : "Audio26787";
                            // Folder Audio26787 and uri a.mp3 give Audio26787/a.mp3; a null or
                            // empty folder leaves the uri as it is.
                            String assetPath = folder != null && !"".equals(folder) ? folder + "/" + path : path;
                            // openFd throws IOException when the asset can't be opened as a file
                            // descriptor.
                            task.execute(new AssetFileDescriptor[]{this.getAssets().openFd(assetPath)});
                        }
                        catch (IOException iOException) {
                            // On failure the fetch state is cleared and TrackInfoErrorTask3 is
                            // posted to the UI handler rather than run inline.
                            iOException.printStackTrace();
                            this.trackInfoAsyncTask = null;
                            this.pendingTrackInfoItem = null;
                            if (this.uiHandler != null) {
                                this.uiHandler.post(new TrackInfoErrorTask3(this, audioItem));
                            }
                        }
                    } else {
                        FileInfoTask task = new FileInfoTask(trackInfoCallback2);
                        this.trackInfoAsyncTask = task;
                        task.execute(new String[]{audioItem.getUri()});
                    }
                }
            } else {
                // Dialog 3 shown with no item posts MissingTrackInfoTask and counts the error.
                if (this.uiHandler != null) {
                    this.uiHandler.post(new MissingTrackInfoTask(this));
                }
                Analytics.trackEvent("Audio", "Show Track Info", "Error (AudioItem null)");
            }
        } else if (id == 0) {
            DialogFactory.prepareDialog(dialog);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The submenu item for the stored order gets the check: SEQUENTIAL checks shuffle off, any
        // other order checks shuffle on.
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu subMenu = shuffleItem.getSubMenu();
            if (subMenu != null) {
                MenuItem checkedItem = subMenu.findItem(this.getPlaylistMode() == PlayOrder.SEQUENTIAL
                        ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu subMenu = repeatItem.getSubMenu();
            if (subMenu != null) {
                RepeatMode repeatMode = this.getRepeatMode();
                int checkedId;
                switch (repeatMode) {
                    case OFF: {
                        checkedId = R.id.repeat_mode_off;
                        break;
                    }
                    case ONE_TRACK: {
                        checkedId = R.id.repeat_mode_single;
                        break;
                    }
                    case ALL_TRACKS: {
                        checkedId = R.id.repeat_mode_all;
                        break;
                    }
                    // Any unknown repeat mode checks the off item.
                    default: {
                        checkedId = R.id.repeat_mode_off;
                    }
                }
                MenuItem checkedItem = subMenu.findItem(checkedId);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only for expandable playlists: an EXPANDED status expands again, and a SAVED one is
        // reloaded with the one-day maximum age.
        if (this.playlistExpandable) {
            ActivityTracker.onActivityRestarted();
            PlaylistStatus playlistStatus = Audio26787_PlaylistManager.getStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                this.loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        // Only the list state is read here; the rest of the bundle is read in onCreate. onResume
        // applies it.
        this.listState = bundle.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.listState != null) {
            this.getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }
        ActivityTracker.onActivityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that state is being kept through a configuration change; onPause clears the mark.
        this.retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Also kept in listState, which onResume applies and clears.
        this.listState = this.getListView().onSaveInstanceState();
        bundle.putParcelable("listState", this.listState);
        // The key is left out when no fetch is pending, so restoring reads null.
        if (this.pendingTrackInfoItem != null) {
            bundle.putParcelable("GettingTrackInfo", this.pendingTrackInfoItem);
        }
        bundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        // The dialog's scroll position is captured only while it shows; otherwise the last stored
        // value is written.
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                bundle.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", this.trackInfoTitle);
        bundle.putString("TrackInfoAlbum", this.trackInfoAlbum);
        bundle.putString("TrackInfoArtist", this.trackInfoArtist);
        bundle.putString("TrackInfoYear", this.trackInfoYear);
        bundle.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", this.trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", this.progressPending);
        bundle.putBoolean("NeedRefreshAction", this.needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        // Restored and shown again through setTrackTitle in onCreate.
        bundle.putString("StatusText", this.statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onActivityStarted(this);
        ActionBarHelper.applyNavigationMode(this.getSupportActionBar(), this.themeId);
        this.playerType = PodcastPreferences.getPlayerType(this);
        // bindRequested stops a second bind while the first is still pending.
        if (!this.serviceConnected && !this.bindRequested) {
            this.bindRequested = true;
            // The START action and player type 0 travel on the bind intent.
            Intent intent = new Intent("com.dalvitix.dev2.edoaudiobible.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.PLAYER_TYPE", 0);
            this.bindService(intent, this.playerConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound on every start and unbound on every stop.
        this.bindService(new Intent(this, AudioCacheService.class), this.cacheConnection, Context.BIND_AUTO_CREATE);
        // onStop unregisters each receiver and nulls its field, so each start registers a fresh
        // one; a non-null field means it is already registered.
        if (this.audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.dalvitix.dev2.edoaudiobible.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.dalvitix.dev2.edoaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.dalvitix.dev2.edoaudiobible.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.dalvitix.dev2.edoaudiobible.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.dalvitix.dev2.edoaudiobible.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new Audio26787$AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null) {
                this.registerReceiver(this.audioServiceReceiver, intentFilter);
            }
        }
        if (this.setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.dalvitix.dev2.edoaudiobible.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.dalvitix.dev2.edoaudiobible.SetRingtoneService.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.setRingtoneReceiver = new Audio26787$SetRingtoneReceiver(this);
            if (this.setRingtoneReceiver != null) {
                this.registerReceiver(this.setRingtoneReceiver, intentFilter);
            }
        }
        if (this.playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.dalvitix.dev2.edoaudiobible.Audio26787.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.dalvitix.dev2.edoaudiobible.Audio26787.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.dalvitix.dev2.edoaudiobible.Audio26787.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.dalvitix.dev2.edoaudiobible.Audio26787.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.dalvitix.dev2.edoaudiobible.Audio26787.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.playlistManagerReceiver = new Audio26787$PlaylistManagerReceiver(this);
            if (this.playlistManagerReceiver != null) {
                this.registerReceiver(this.playlistManagerReceiver, intentFilter);
            }
        }
        if (this.audioCacheServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.example.dev2.edoaudiobible.AudioCache.broadcast.DOWNLOADED");
            intentFilter.addAction("com.example.dev2.edoaudiobible.AudioCache.broadcast.ALREADY_IN_CACHE");
            intentFilter.addAction("com.example.dev2.edoaudiobible.AudioCache.broadcast.DELETED");
            intentFilter.addAction("com.example.dev2.edoaudiobible.AudioCache.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.audioCacheServiceReceiver = new Audio26787$AudioCacheServiceReceiver(this);
            this.registerReceiver(this.audioCacheServiceReceiver, intentFilter);
        }
        // Runs even before the player connects; with no service it only disables the bar.
        this.refreshSeekBar();
        Analytics.startSession(this, "Audio");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The expandable playlist is saved unless the manager is already saving or expanding it.
        if (this.playlistExpandable && !Audio26787_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }
        // Unbinds the player only if a bind was made, then resets both flags so the next onStart
        // binds again.
        if (this.serviceConnected || this.bindRequested) {
            this.unbindService(this.playerConnection);
            this.serviceConnected = false;
            this.bindRequested = false;
        }
        // Unbound on every stop, to match the bind that onStart makes on every start.
        this.unbindService(this.cacheConnection);
        this.serviceReady = false;
        if (this.audioServiceReceiver != null) {
            this.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.setRingtoneReceiver != null) {
            this.unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }
        if (this.playlistManagerReceiver != null) {
            this.unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }
        if (this.audioCacheServiceReceiver != null) {
            this.unregisterReceiver(this.audioCacheServiceReceiver);
            this.audioCacheServiceReceiver = null;
        }
        // Dropping the view references makes setTrackTitle and refreshSeekBar look them up again,
        // and the receivers check seekBar for null.
        this.trackTitleView = null;
        this.seekBar = null;
        // Also clears progressPending, so no spinner carries over to the next menu.
        this.hideProgressIndicator();
        ActivityTracker.onActivityStopped(this);
        Analytics.endSession(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Creates the adapter on first use or gives the existing one the current playlist. It then
     * restores the scroll saved by saveListPosition and, if needsListSync is set, may autoplay
     * once.
     */
    private void updateListAdapter(ListView listView) {
        if (listView == null) {
            return;
        }
        if (this.getListAdapter() == null) {
            this.setListAdapter(new PlaylistAdapter(this, this.currentPlaylist, R.layout.audio_list_row_audio26787));
        } else {
            PlaylistAdapter listAdapter = (PlaylistAdapter) this.getListAdapter();
            if (listAdapter != null) {
                listAdapter.setPlaylist(this.currentPlaylist);
            }
        }
        SharedPreferences preferences = this.getPreferences(Context.MODE_PRIVATE);
        if (preferences != null) {
            int listIndex = preferences.getInt("listIndex", 0);
            int listTop = preferences.getInt("listTop", 0);
            // Falls back to the top, index 0 at offset 0, when nothing was saved.
            this.getListView().setSelectionFromTop(listIndex, listTop);
        }
        if (this.needsListSync && this.currentPlaylist != null && this.audioService != null) {
            boolean samePlaylist = this.currentPlaylist.matches(this.audioService.getPlaylist());
            // Autoplay runs when the service always autoplays, or when it autoplays new playlists
            // and this one differs from the service's. With only the new-playlist flag set and the
            // same playlist, nothing plays.
            if (this.audioService.shouldAutoPlay() || this.audioService.shouldAutoPlayNewPlaylist() && !samePlaylist) {
                this.playTrack(0);
            }
            // Cleared after one check with a bound service and a playlist, whether or not anything
            // played.
            this.needsListSync = false;
        }
    }

    private void updateShuffleIndicator(PlayOrder playOrder) {
        ImageView imageView = (ImageView) this.findViewById(R.id.indicator_shuffle);
        if (imageView == null) {
            return;
        }
        // Any order other than SHUFFLE shows the off icon.
        switch (playOrder) {
            case SHUFFLE: {
                imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                return;
            }
            case SEQUENTIAL: {
                imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                return;
            }
            default:
        }
        imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
    }

    /**
     * Sets the order on both the screen's playlist and the service's, reshuffling each on SHUFFLE.
     * It then updates the icon, stores the order under PLAYLIST_MODE and toasts any message; menu
     * choices pass null and show no toast.
     */
    private void setPlaylistMode(PlayOrder playOrder, String message) {
        if (this.currentPlaylist != null) {
            this.currentPlaylist.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE) {
                this.currentPlaylist.shuffle();
            }
        }
        Playlist playlist;
        if (this.audioService != null) {
            playlist = this.audioService.getPlaylist();
        } else {
            playlist = null;
        }
        if (playlist != null) {
            playlist.setPlayOrder(playOrder);
            // The service's playlist is reshuffled only when its order differs from the screen's
            // freshly shuffled one, or when the screen has no playlist.
            if (playOrder == PlayOrder.SHUFFLE
                    && (this.currentPlaylist != null ? !playlist.hasSameOrder(this.currentPlaylist) : true)) {
                playlist.shuffle();
            }
        }
        this.updateShuffleIndicator(playOrder);
        SharedPreferences sharedPreferences = this.getSharedPreferences("com.dalvitix.dev2.edoaudiobible.AudioActivity", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playOrder.name());
                // commit saves before returning, so the next getPlaylistMode call reads the new
                // order.
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            this.showToast(message);
        }
    }

    private void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView imageView = (ImageView) this.findViewById(R.id.indicator_repeat);
        if (imageView == null) {
            return;
        }
        // Unknown modes fall back to the off icon.
        switch (repeatMode) {
            case ALL_TRACKS: {
                imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                return;
            }
            case ONE_TRACK: {
                imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                return;
            }
            case OFF: {
                imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                return;
            }
            default:
        }
        imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
    }

    /**
     * Pushes the mode to the service first, then to the screen's playlist, the icon and the
     * REPEAT_MODE preference; a null or empty message shows no toast.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }
        if (this.currentPlaylist != null) {
            this.currentPlaylist.setRepeatMode(repeatMode);
        }
        this.updateRepeatIndicator(repeatMode);
        SharedPreferences sharedPreferences = this.getSharedPreferences("com.dalvitix.dev2.edoaudiobible.AudioActivity", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            this.showToast(message);
        }
    }

    /**
     * One Toast object is reused, so repeated taps replace its text instead of queueing new
     * toasts.
     */
    private void showToast(String message) {
        if (message == null) {
            return;
        }
        // Empty messages are skipped, like null ones.
        if (message.length() <= 0) return;
        if (this.toast == null) {
            this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }
        if (this.toast == null) return;
        this.toast.setText(message);
        this.toast.show();
    }

    /**
     * Asks the manager service to expand the playlist from the resource arrays and save it under
     * the JSON file name. The spinner stays until the receiver hears PLAYLIST_EXPANDED or an
     * ERROR_EXPANDING status.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.dalvitix.dev2.edoaudiobible.Audio26787.PlaylistManager.action.EXPAND", null,
                this.getApplicationContext(), Audio26787_PlaylistManager.class);
        Playlist playlist = new PlaylistExpander(this).setPlaylistId("Audio26787/playlist_255271_214224_26787")
                .setExpandMode(ExpandMode.AUTOMATIC).setPlayOrder(this.getPlaylistMode())
                .setRepeatMode(this.getRepeatMode()).setOwnerClass(this.getClass().getName()).build();
        if (playlist != null) {
            // The template playlist travels through the manager's static field, while the intent
            // carries only resource ids, the file name and the save flag.
            Audio26787_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILES_RES_ID", R.array.Audio26787_track_files);
            intent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio26787_track_titles);
            intent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio26787_track_descriptions);
            intent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio26787_track_types);
            intent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILENAME", "Audio26787_playlist.json");
            intent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            this.startService(intent);
            this.showProgressIndicator();
        } else {
            // When no playlist can be built, the list is refreshed with whatever playlist the
            // screen already has.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            this.updateListAdapter(this.getListView());
        }
    }

    final void savePlaylist() {
        Intent intent = new Intent("com.dalvitix.dev2.edoaudiobible.Audio26787.PlaylistManager.action.SAVE", null,
                this, Audio26787_PlaylistManager.class);
        intent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILENAME", "Audio26787_playlist.json");
        // The playlist travels through the manager's static field, so it must be set before
        // startService.
        Audio26787_PlaylistManager.setCurrentPlaylist(this.currentPlaylist);
        this.startService(intent);
    }

    /**
     * The playlist receiver handles the outcome, showing the playlist on PLAYLIST_LOADED and
     * expanding on PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.dalvitix.dev2.edoaudiobible.Audio26787.PlaylistManager.action.LOAD", null,
                this, Audio26787_PlaylistManager.class);
        intent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILENAME", "Audio26787_playlist.json");
        intent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        this.startService(intent);
    }

    /**
     * Prefers the service's now-playing text, adding the item's URI when the item has a link.
     * Failing that it describes the screen's current item, and finally it falls back to the
     * listening-to text with the screen's title. For example, now-playing text Song on a linked
     * item gives the listening-to text for Song, a space and the URI.
     */
    private Intent buildShareIntent() {
        String shareText = "";
        if (this.audioService != null && this.audioService.hasCurrentTrack()) {
            String nowPlaying = this.audioService.getNowPlayingText();
            // The no-track placeholder is never shared as if it were a song.
            if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(this.getString(R.string.no_track))) {
                shareText = this.getString(R.string.listening_to, nowPlaying);
            }
            AudioItem audioItem = this.audioService.getCurrentItem();
            if (audioItem != null && audioItem.hasLink()) {
                if (shareText.length() > 0) {
                    shareText = shareText + " ";
                }
                shareText = shareText + audioItem.getUri();
            }
        } else if (this.currentPlaylist != null && this.currentPlaylist.getCurrentIndex() != -1) {
            shareText = this.describeItem(this.currentPlaylist.getCurrentItem());
        }
        String text = shareText.length() == 0
                ? this.getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.themeId))
                : shareText;
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", text);
        return intent;
    }

    /**
     * A missing TelephonyManager is treated as having telephony.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null && telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            return false;
        }
        return true;
    }

    /**
     * Checks in order that external storage is mounted, that a playlist exists, that the item is
     * valid and not live, and, for type 1 only, that there is a phone radio. Only then does it
     * start SetRingtoneService with the item, folder and type.
     */
    private void setRingtoneFromItem(int position, int ringtoneType) {
        if (!"mounted".equals(Environment.getExternalStorageState())) {
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
            return;
        }
        if (this.currentPlaylist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        AudioItem audioItem = null;
        if (this.currentPlaylist.isValidIndex(position)) {
            audioItem = this.currentPlaylist.getItem(position);
        }
        if (audioItem != null) {
            if (audioItem.getType().isLive()) {
                Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                return;
            }
            if (!this.hasTelephony() && ringtoneType == 1) {
                Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                return;
            }
            Intent intent = new Intent(this, SetRingtoneService.class);
            intent.putExtra("com.dalvitix.dev2.edoaudiobible.SetRingtoneService.AUDIO_ITEM", audioItem);
            intent.putExtra("com.dalvitix.dev2.edoaudiobible.SetRingtoneService.AUDIO_FOLDER", this.currentPlaylist.getAudioFolder());
            intent.putExtra("com.dalvitix.dev2.edoaudiobible.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
            this.startService(intent);
            return;
        }
        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
    }

    /**
     * Only 1, 2 and 4 are valid, the values onContextItemSelected passes; any other value throws.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        switch (ringtoneType) {
            case 1: {
                return this.getString(R.string.ringtone);
            }
            case 2: {
                return this.getString(R.string.notification_sound);
            }
            case 4: {
                return this.getString(R.string.alarm_sound);
            }
            default: {
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
            }
        }
    }

    /**
     * Title T with album A, no artist and year Y gives T (A, Y), and a link adds a space and the
     * URI. With no title it uses the URI alone, or empty. The result is always wrapped in the
     * listening-to string.
     */
    private String describeItem(AudioItem audioItem) {
        String description;
        if (audioItem != null) {
            description = audioItem.getTitle();
            if (description != null && description.length() > 0) {
                String album = audioItem.getAlbum();
                String artist = audioItem.getArtist();
                String year = audioItem.getYear();
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasAlbum || hasArtist || hasYear) {
                    String details = description + " (";
                    if (hasAlbum) {
                        details = details + album;
                        if (hasArtist) {
                            details = details + ", " + artist;
                        }
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasArtist) {
                        details = details + artist;
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasYear) {
                        details = details + year;
                    }
                    description = details + ")";
                }
                if (audioItem.hasLink()) {
                    if (description.length() > 0) {
                        description = description + " ";
                    }
                    description = description + audioItem.getUri();
                }
            } else {
                String uri = audioItem.getUri();
                if (uri != null && uri.length() > 0) {
                    description = audioItem.getUri();
                } else {
                    description = "";
                }
            }
        } else {
            description = "";
        }
        return this.getString(R.string.listening_to, description);
    }

    /**
     * Saves the first visible row and its top offset so setSelectionFromTop can restore the same
     * scroll; the top is negative when that row is partly scrolled off. It also stores the
     * playlist's player state and current index.
     */
    private void saveListPosition() {
        int firstVisiblePosition = this.getListView().getFirstVisiblePosition();
        View firstChild = this.getListView().getChildAt(0);
        int top = firstChild == null ? 0 : firstChild.getTop();
        SharedPreferences preferences = this.getPreferences(Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", firstVisiblePosition);
                editor.putInt("listTop", top);
                if (this.currentPlaylist != null) {
                    editor.putString("playerState", this.currentPlaylist.getPlayerState().name());
                    editor.putInt("currentTrack", this.currentPlaylist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Whether the service holds a playlist matching the screen's. The audio receiver, the skip and
     * rewind buttons and the seek bar all depend on it.
     */
    final boolean isPlayingCurrentPlaylist() {
        return this.audioService != null && this.currentPlaylist != null
                && this.currentPlaylist.matches(this.audioService.getPlaylist());
    }

    /**
     * Reads REPEAT_MODE with OFF as the default; valueOf throws on a stored name that isn't a
     * RepeatMode constant. The playlist and then the service are asked only when no preferences
     * object is available.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences sharedPreferences = this.getSharedPreferences("com.dalvitix.dev2.edoaudiobible.AudioActivity", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            repeatMode = RepeatMode.valueOf(sharedPreferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        if (repeatMode == null) {
            if (this.currentPlaylist != null) {
                repeatMode = this.currentPlaylist.getRepeatMode();
            } else if (this.audioService != null) {
                repeatMode = this.audioService.getRepeatMode();
            } else {
                repeatMode = RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    /**
     * Reads PLAYLIST_MODE with SEQUENTIAL as the default; the same fallback order as getRepeatMode
     * applies.
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder playOrder = null;
        SharedPreferences sharedPreferences = this.getSharedPreferences("com.dalvitix.dev2.edoaudiobible.AudioActivity", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            playOrder = PlayOrder.valueOf(sharedPreferences.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
        }
        if (playOrder == null) {
            if (this.currentPlaylist != null) {
                playOrder = this.currentPlaylist.getPlayOrder();
            } else if (this.audioService != null) {
                playOrder = this.audioService.getPlayOrder();
            } else {
                playOrder = PlayOrder.SEQUENTIAL;
            }
        }
        return playOrder;
    }

    /**
     * The screen's index moves first, even when nothing can play.
     */
    private void playTrack(int index) {
        if (this.currentPlaylist != null) {
            this.currentPlaylist.setCurrentIndex(index);
        }
        // getListAdapter is used without a null check, so an adapter must already be set; a null
        // item or an unbound service plays nothing.
        if ((AudioItem) this.getListAdapter().getItem(index) != null && this.audioService != null) {
            this.audioService.setPlaylist(this.currentPlaylist);
            this.audioService.setPlayerType(0);
            this.audioService.setAutoPlay(false);
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.TRACK_INDEX", index);
            this.startService(intent);
            // Dropping the title view makes the next refreshSeekBar set the title from the
            // service.
            this.trackTitleView = null;
            // When the player isn't connected yet, the same play intent also binds it; otherwise
            // the seek bar is refreshed now.
            if (!this.serviceConnected) {
                this.bindRequested = true;
                this.bindService(intent, this.playerConnection, Context.BIND_AUTO_CREATE);
            } else {
                this.refreshSeekBar();
            }
        }
    }

    static String formatTime(int position) {
        return TimeFormatter.format(position);
    }

    static void refreshListAdapter(Audio26787 audio26787, ListView listView) {
        audio26787.updateListAdapter(listView);
    }

    // Fixed flags read by the broadcast receivers.
    static boolean stateUpdateFlag() {
        return true;
    }

    static boolean positionUpdateFlag() {
        return false;
    }

    static boolean nowPlayingFlag() {
        return true;
    }

    static boolean cacheUpdateFlag() {
        return false;
    }

    // True when the cache service holds a local file for the given URI.
    static boolean isCached(Audio26787 audio26787, String uri) {
        return audio26787.audioCacheService != null && uri != null && uri.length() > 0
                && new File(audio26787.audioCacheService.getItemPath(uri)).exists();
    }

    // Hands a freshly loaded playlist to the service, keeping its current track where possible.
    static void applyPlaylist(Audio26787 audio26787, Playlist playlist) {
        // Does nothing with no service or no playlist.
        if (audio26787.audioService != null && playlist != null) {
            Playlist servicePlaylist = audio26787.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepareComparison();
                if (!servicePlaylist.equals(audio26787.currentPlaylist)) {
                    // A service playlist that doesn't match the new one leaves everything as it
                    // was, with no state copied and no setPlaylist call.
                    if (!servicePlaylist.matches(playlist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // The service's index is used only when its item equals the item the service
                    // is playing. Otherwise the playing item is looked up in the new playlist,
                    // first as an item and then by URI, giving -1 when absent.
                    if (index == -1 || !AudioItem.areEqual(servicePlaylist.getItem(index), audio26787.audioService.getCurrentItem())) {
                        AudioItem audioItem = audio26787.audioService.getCurrentItem();
                        if (audioItem != null) {
                            index = playlist.indexOf(audioItem);
                            if (index == -1) {
                                index = playlist.indexOfUri(audioItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index that wasn't found leaves the new playlist's own current index.
                    if (playlist.isValidIndex(index)) {
                        playlist.setCurrentIndex(index);
                    }
                }
                // The service's player state is copied whenever the service had a playlist,
                // including when it held the screen's own object.
                playlist.setPlayerState(audio26787.audioService.getPlayerState());
            }
            // Also reached when the service had no playlist, so a bound service takes the new
            // playlist unless the early return fired.
            audio26787.audioService.setPlaylist(playlist);
            audio26787.audioService.setPlayerType(0);
        }
    }

    static void togglePlayPause(Audio26787 audio26787, boolean playing) {
        audio26787.updatePlayPauseButtons(playing);
    }

    /**
     * This and the helpers that follow each clear one field and return the cleared value: null, 0
     * or false.
     */
    static AudioItem clearPendingTrackInfoItem(Audio26787 audio26787) {
        audio26787.pendingTrackInfoItem = null;
        return null;
    }

    static int resetTrackInfoScroll(Audio26787 audio26787) {
        audio26787.trackInfoScrollY = 0;
        return 0;
    }

    static ExpandTask clearTrackInfoAsyncTask(Audio26787 audio26787) {
        audio26787.trackInfoAsyncTask = null;
        return null;
    }

    static void showCurrentTime(Audio26787 audio26787, String text) {
        audio26787.setCurrentTime(text);
    }

    /**
     * Stops the blinking once the current-time view exists, and that view is made visible;
     * stopProgressTicker, called on Paused, starts it.
     */
    static void startProgressTicker(Audio26787 audio26787) {
        if (audio26787.progressTicker != null && audio26787.currentTimeView != null) {
            audio26787.progressTicker.stop();
            audio26787.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks the seek bar up again if onStop dropped it, then zeroes the bar and the time text.
     */
    static void resetProgress(Audio26787 audio26787) {
        if (audio26787.seekBar == null) {
            audio26787.seekBar = (SeekBar) audio26787.findViewById(R.id.seekbar);
        }
        if (audio26787.seekBar != null) {
            audio26787.seekBar.setProgress(0);
        }
        audio26787.setCurrentTime("0:00");
    }

    static void stopProgressTicker(Audio26787 audio26787) {
        if (audio26787.progressTicker != null) {
            audio26787.progressTicker.start();
        }
    }

    /**
     * Both icons are redrawn from the stored preferences, not from the playlist.
     */
    static void refreshIndicators(Audio26787 audio26787) {
        audio26787.updateShuffleIndicator(audio26787.getPlaylistMode());
        audio26787.updateRepeatIndicator(audio26787.getRepeatMode());
    }

    /**
     * Runs a new TrackInfoTask2 over the playlist, in place of one still running.
     */
    final void syncCache() {
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
        }
        this.trackInfoTask = new TrackInfoTask2(this);
        this.trackInfoTask.execute();
    }

    /**
     * Plays track 0 under the same rules as playTrack.
     */
    static void playFirstTrack(Audio26787 audio26787) {
        audio26787.playTrack(0);
    }

    static boolean clearListSyncFlag(Audio26787 audio26787) {
        audio26787.needsListSync = false;
        return false;
    }

    static PendingTask clearPendingPlaylistRef(Audio26787 audio26787) {
        audio26787.pendingPlaylistRef = null;
        return null;
    }

    final void setTrackTitle(String text) {
        // Kept even when there is no view, so the text survives to onSaveInstanceState and comes
        // back in onCreate.
        this.statusText = text;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) this.findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(text);
        }
    }

    private void setTotalTime(String text) {
        // Looked up on first use and cached.
        if (this.totalTimeView == null) {
            this.totalTimeView = (TextView) this.findViewById(R.id.time_total);
        }
        if (this.totalTimeView != null) {
            this.totalTimeView.setText(text);
        }
    }

    private void setCurrentTime(String text) {
        // Cached once found, and also read by startProgressTicker.
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView) this.findViewById(R.id.time_current);
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(text);
        }
    }

    /**
     * Always looks the seek bar up anew. While the service plays this playlist, the bar's maximum
     * is the duration, and position and total are shown as text, with 0:00 when either is -1;
     * progressRunnable is rescheduled while playing. Otherwise the bar is disabled.
     */
    final void refreshSeekBar() {
        this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
        if (this.seekBar == null) {
            return;
        }
        if (this.audioService != null && this.isPlayingCurrentPlaylist()) {
            this.seekBar.setEnabled(true);
            if (this.audioService.hasCurrentTrack()) {
                this.seekBar.setMax(this.audioService.getDuration());
                if (this.trackTitleView == null) {
                    this.setTrackTitle(this.audioService.getNowPlayingText());
                }
                int position = this.audioService.getCurrentPosition();
                if (position != -1) {
                    this.seekBar.setProgress(position);
                    this.setCurrentTime(TimeFormatter.format(position));
                } else {
                    this.seekBar.setProgress(0);
                    this.setCurrentTime("0:00");
                }
                int duration = this.audioService.getDuration();
                if (duration != -1) {
                    this.setTotalTime(TimeFormatter.format(duration));
                } else {
                    this.setTotalTime("0:00");
                }
                // Removing first keeps at most one pending update, however often this runs.
                this.seekBar.removeCallbacks(this.progressRunnable);
                if (this.audioService.isPlaying()) {
                    this.seekBar.postDelayed(this.progressRunnable, 1000L);
                }
            } else {
                this.seekBar.setProgress(0);
            }
            // A new listener is attached on every refresh.
            this.seekBar.setOnSeekBarChangeListener(new SeekBarListener3(this));
            this.updatePlayPauseButtons(this.audioService.isPlaying());
        } else {
            this.seekBar.setEnabled(false);
        }
    }

    /**
     * Exactly one of play and pause is visible, and pause only while this screen's playlist plays.
     * With the service playing another playlist, play shows here.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean showPause = playing && this.isPlayingCurrentPlaylist();
        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (showPause) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (showPause) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Without a refresh item yet, the request is kept in progressPending for onCreateOptionsMenu
     * to carry out.
     */
    private void showProgressIndicator() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.progressPending = false;
        } else {
            this.progressPending = true;
        }
    }

    final void hideProgressIndicator() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(null);
        }
        // Cleared as well, so a menu built later won't show a stale spinner.
        this.progressPending = false;
    }
}
