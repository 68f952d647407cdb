/*
 * Shows one fixed audio list and drives playback through AudioService. The list is either built at
 * once from resource arrays or, when its tracks need expanding, loaded or expanded by
 * Audio26793_PlaylistManager, whose broadcasts end in bindList. listPlaylist is the screen's own
 * copy; isPlayingCurrentPlaylist compares it with the service's playlist, and most controls
 * command the service only when the two match, otherwise they move the list's own cursor. Repeat
 * and shuffle modes live in shared preferences and are pushed to both playlists whenever they
 * change.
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
 * Playlist screen for one audio list. It shows the tracks, binds to AudioService for playback
 * state, and talks to the playlist manager and cache services through intents and broadcasts. The
 * four receivers are registered in onStart and unregistered in onStop.
 */
public class Audio26793 extends SherlockListActivity
        implements View.OnClickListener {
    /**
     * Always true, so onCreate always inflates the music controls into their stub.
     */
    private static final boolean INLINE_MUSIC_CONTROLS = true;
    /**
     * Shared preferences holding REPEAT_MODE and PLAYLIST_MODE; list scroll position goes to the
     * activity's own getPreferences file instead.
     */
    private static final String PREFS_NAME = "com.dalvitix.dev2.edoaudiobible.AudioActivity";
    /**
     * File name the playlist manager is told to load from and save to, for loads, saves and
     * expansions alike.
     */
    private static final String PLAYLIST_SAVE_FILE = "Audio26793_playlist.json";
    /**
     * Playlist id handed to PlaylistExpander in both build paths, onCreate and refreshPlaylist.
     */
    private static final String PLAYLIST_METADATA_FILE = "Audio26793/playlist_255271_214224_26793";
    /**
     * Keys under which saveListPosition stores the list's player state name and current index.
     */
    private static final String PLAYLIST_STATE_KEY = "playerState";
    private static final String CURRENT_TRACK_KEY = "currentTrack";

    private static ActionBarHelper2 actionBarHelper2 =
            new ActionBarHelper2();
    /**
     * Value getPlayMode returns.
     */
    private static boolean enabled = true;

    private View trackInfoView;
    /**
     * Scroll offset of the track-info description, saved in the bundle only while the dialog
     * shows.
     */
    int trackInfoScrollY;
    /**
     * Metadata texts shown by track-info dialog 2; onPrepareDialog hides the heading, line and
     * text of each section whose string is null or empty.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched; saved in the bundle as GettingTrackInfo, and its presence
     * makes onCreate ask for a load with zero max age.
     */
    AudioItem trackInfoItem;
    /**
     * bindingService is set when a bind is requested; onStart binds only if both flags are false,
     * and onStop unbinds if either is set and then clears both.
     */
    boolean serviceConnected = false;
    private boolean bindingService = false;
    /**
     * -1 means not yet read; onCreate fills it from ActionBarHelper's navigation mode.
     */
    int theme = -1;
    /**
     * Metadata or expansion task started for dialog 3; cancelled in onDestroy.
     */
    ExpandTask infoTask;
    /**
     * Last text given to setTrackTitle, kept even when the view is missing; saved in the bundle
     * and compared with the no-track text by the service receiver.
     */
    String statusText;
    /**
     * True when the track list must go through the playlist manager; decides saving in onStop and
     * reloading in onRestart.
     */
    private boolean playlistIsExpandable;
    private boolean retainingInstance;
    /**
     * List view state saved in onSaveInstanceState and applied once in onResume, then dropped.
     */
    private Parcelable listState;
    /**
     * Cleared in onCreate; when set, bindList may auto-play track 0 and then clears it.
     */
    boolean pendingPlaylistSync;
    /**
     * Whether onCreateOptionsMenu keeps the refresh item.
     */
    private boolean needRefreshAction;
    /**
     * The refresh menu item, or null while the menu is not built or the item was removed.
     */
    private MenuItem refreshItem;
    /**
     * Records a spinner request made before the refresh item existed, so onCreateOptionsMenu can
     * show it later.
     */
    private boolean startProgressWhenActionReady;
    private ImageView backgroundImage;

    /**
     * Fixed switches for the context menu entries and the share action; ringtone, notification and
     * alarm entries start off and are never turned on here.
     */
    private boolean showRingtoneMenu = false;
    private boolean showNotificationMenu = false;
    private boolean showAlarmMenu = false;
    private boolean showShareMenu = true;
    private boolean showShareAction = true;

    private ImageButton playButton;
    private ImageButton pauseButton;

    private Audio26793$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Added to list positions to get playlist indexes; stays 0, so a position equals its playlist
     * index.
     */
    private int listOffset;
    SeekBar seekBar;
    private TextView timeTotalView;
    TextView timeCurrentView;
    private TextView trackTitleView;
    /**
     * The screen's playlist; null until it is built or loaded, so every use checks it.
     */
    Playlist listPlaylist;
    private PlayerType playerType = PlayerType.STREAM;

    private Audio26793$SetRingtoneReceiver setRingtoneReceiver;
    private Audio26793$AudioCacheServiceReceiver audioCacheServiceReceiver;
    /**
     * One toast reused by showToast, so quick mode toggles replace its text rather than queueing
     * new toasts.
     */
    private Toast statusToast = null;

    /**
     * Running cache sync; syncCache cancels and replaces it, onStop cancels it.
     */
    private CacheSyncTask3 cacheSyncTask;

    private Audio26793$AudioServiceReceiver audioServiceReceiver;

    boolean bindRequested;

    boolean pendingStart = false;
    /**
     * Posts the track-info error tasks from onPrepareDialog onto the main thread.
     */
    private final Handler handler = new Handler();
    PendingTask buildTask;

    /**
     * Display rotation read in onCreate; -1 until then.
     */
    private int rotation = -1;

    /**
     * Same connection instances are passed to unbindService in onStop, which unbinding needs.
     */
    private ServiceConnection serviceConnection =
            new AudioServiceConnection3(this);

    private ServiceConnection cacheConnection =
            new CacheServiceConnection7(this);

    /**
     * Each use checks these service handles for null before calling them; onDestroy clears
     * audioService.
     */
    AudioCacheService audioCacheService;
    AudioService audioService;
    /**
     * Whether track-info dialog 2 should show; saved in the bundle and checked by onPrepareDialog
     * before filling the dialog.
     */
    boolean showingTrackInfo;
    /**
     * Blinks the current-time view while paused. showPausedState starts the blinking and
     * stopTicker stops it.
     */
    ProgressTicker progressTicker =
            new ProgressTicker(new VisibilityToggleTask3(this));
    /**
     * Posted on the seek bar one second after updateSeekBar while the service is playing.
     */
    Runnable progressUpdater = new ProgressUpdater3(this);

    /**
     * Wraps the item's text in the listening_to string. The text is the title, then in brackets
     * whichever of album, artist and year are present, comma-separated, then the URI if the item
     * has a link. Example: title T, no album, artist A, year Y, no link gives "T (A, Y)". A
     * missing title gives the bare URI instead, and a null item gives empty text.
     */
    private String buildNowPlayingText(AudioItem item) {
        String text = "";

        if (item != null) {
            text = item.getTitle();
            if (text != null && text.length() > 0) {
                // Append whichever of album, artist and year the item has.
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                // The brackets appear only if at least one of the three parts is present.
                if (hasAlbum || hasArtist || hasYear) {
                    text = text + " (";
                    if (hasAlbum) {
                        text = text + album;
                        if (hasArtist) {
                            text = text + ", " + artist;
                        }
                        if (hasYear) {
                            text = text + ", " + year;
                        }
                    } else if (hasArtist) {
                        text = text + artist;
                        if (hasYear) {
                            text = text + ", " + year;
                        }
                    } else if (hasYear) {
                        text = text + year;
                    }
                    text = text + ")";
                }

                if (item.hasLink()) {
                    if (text.length() > 0) {
                        // The title is non-empty here, so a space always separates it from the
                        // link URI.
                        text = text + " ";
                    }
                    text = text + item.getUri();
                }
            } else {
                // Without a title, fall back to the item's URI.
                String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    text = item.getUri();
                } else {
                    text = "";
                }
            }
        }

        return getString(R.string.listening_to, text);
    }

    /**
     * Checks in turn for mounted external storage, a playlist, a valid item, a non-live item and,
     * for ringtones only, a cellular phone; each failure shows a long toast. When every check
     * passes, SetRingtoneService is started with the item, the playlist's audio folder and the
     * ringtone type.
     */
    private void setAsRingtone(int listIndex, int ringtoneType) {
        boolean mounted =
                Environment.MEDIA_MOUNTED.equals(Environment.
                        getExternalStorageState());

        if (mounted) {
            if (listPlaylist != null) {
                AudioItem item = null;
                // An invalid index leaves item null, which leads to the could-not-get-item toast.
                if (listPlaylist.isValidIndex(listIndex)) {
                    item = listPlaylist.getItem(listIndex);
                }
                if (item != null) {
                    if (item.getType().isLive()) {
                        String message =
                                getString(R.string.unable_to_set_live_stream,
                                        getRingtoneTypeName(ringtoneType));
                        Toast.makeText(this, message, Toast.LENGTH_LONG).
                                show();
                    } else { //not a live stream
                        boolean hasCellPhone = hasCellularPhone();

                        // Only TYPE_RINGTONE needs a phone; notification and alarm sounds pass on
                        // devices without one.
                        if (!hasCellPhone && ringtoneType ==
                                RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.
                                    unable_to_set_ringtone_on_wifi, Toast.
                                    LENGTH_LONG).show();
                        } else {
                            Intent intent = new Intent(this,
                                    SetRingtoneService.class);
                            intent.putExtra(
                                    "com.dalvitix.dev2.edoaudiobible.SetRingtoneService." +
                                            "AUDIO_ITEM",
                                    item);
                            intent.putExtra(
                                    "com.dalvitix.dev2.edoaudiobible.SetRingtoneService." +
                                            "AUDIO_FOLDER", listPlaylist.
                                            getAudioFolder());
                            intent.putExtra(
                                    "com.dalvitix.dev2.edoaudiobible.SetRingtoneService." +
                                            "RINGTONE_TYPE", ringtoneType);
                            startService(intent);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.
                            error_could_not_get_selected_item, Toast.
                            LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            String message =
                    getString(R.string.unable_to_set_no_external_storage,
                            getRingtoneTypeName(ringtoneType));
            Toast.makeText(this, message, Toast.LENGTH_LONG).
                    show();
        }
    }

    /**
     * Sends a LOAD request with the save file name and maxAgeMillisecs; the screen learns the
     * outcome from the PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast its receiver handles.
     * onCreate and onRestart pass one day, 86,400,000 ms, or 0 when track info was involved.
     */
    private void requestPlaylistLoad(long maxAgeMillisecs) {
        Intent intent = new Intent("com.dalvitix.dev2.edoaudiobible.Audio26793.PlaylistManager.action.LOAD",
                null, this, Audio26793_PlaylistManager.class);
        intent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILENAME", PLAYLIST_SAVE_FILE);
        intent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMillisecs);
        startService(intent);
    }

    /**
     * Creates the adapter on the first call and afterwards only swaps its playlist, so reloads
     * keep the same adapter. Then restores the scroll position saved by saveListPosition and, when
     * a sync is pending and the service is there, may start track 0. A null list view skips all of
     * it.
     */
    void bindList(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, listPlaylist,
                        R.layout.audio_list_row_audio26793));
            } else {
                PlaylistAdapter adapter =
                        (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(listPlaylist);
                }
            }

            SharedPreferences prefs = getPreferences(Context.
                    MODE_PRIVATE);
            if (prefs != null) {
                // Defaults of 0 and 0 put the first row at the top when nothing was saved.
                int listIndex = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, top);
            }

            // Track 0 plays if the service always auto-plays, or auto-plays new playlists and this
            // list is not the one it holds; the flag is cleared once checked, so this runs once
            // per pending sync.
            if (pendingPlaylistSync && listPlaylist != null && audioService != null) {
                boolean currentPlaylist =
                        listPlaylist.matches(audioService.getPlaylist());

                if (audioService.shouldAutoPlay()) {
                    playTrack(0);
                } else if (audioService.shouldAutoPlayNewPlaylist() && !currentPlaylist) {
                    playTrack(0);
                }
                pendingPlaylistSync = false;
            }
        }
    }

    /**
     * Any mode other than SHUFFLE shows the shuffle-off icon; nothing happens if the indicator
     * view is missing.
     */
    private void updateShuffleIndicator(PlayOrder mode) {
        ImageView view = (ImageView)findViewById(R.id.indicator_shuffle);
        if (view != null) {
            switch (mode) {
                case SEQUENTIAL:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.
                            ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.
                            ic_indicator_shuffle_on));
                    break;
                default:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.
                            ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Applies the order to the screen's list and to the service's list, stores it under
     * PLAYLIST_MODE and toasts a non-empty message. For SHUFFLE the screen list is reshuffled
     * every time, while the service list is shuffled only when hasSameOrder reports a different
     * order from the just-shuffled screen list, or there is no screen list.
     */
    private void setPlaylistMode(PlayOrder mode, String message) {
        Playlist playlist = audioService != null ?
                audioService.getPlaylist() : null;

        boolean changedPlaylist = false;
        if (listPlaylist != null) {
            listPlaylist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                listPlaylist.shuffle();
            }
        }

        if (playlist != null) {
            playlist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                changedPlaylist = listPlaylist != null ?
                        !playlist.hasSameOrder(listPlaylist) : true;
                if (changedPlaylist) {
                    playlist.shuffle();
                }
            }
        }

        updateShuffleIndicator(mode);

        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.
                MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                // commit updates the preferences in memory before it returns, so getPlaylistMode,
                // which reads them back, sees the new mode at once.
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * OFF, ONE_TRACK and ALL_TRACKS each have an icon; any other value shows the off icon.
     */
    private void updateRepeatIndicator(RepeatMode mode) {
        ImageView view = (ImageView)findViewById(R.id.indicator_repeat);
        if (view != null) {
            switch (mode) {
                case OFF:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.
                            ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.
                            ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.
                            ic_indicator_repeat_all));
                    break;
                default:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.
                            ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Repeat goes to the service itself and to the screen list, then the indicator, the
     * REPEAT_MODE preference and an optional toast follow, in the same pattern as setPlaylistMode.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (listPlaylist != null) {
            listPlaylist.setRepeatMode(mode);
        }

        updateRepeatIndicator(mode);

        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.
                MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Creates the short toast on first use and afterwards only changes its text; null or empty
     * messages show nothing.
     */
    private void showToast(String message) {
        boolean showToast = message != null && message.
                length() > 0;

        if (showToast) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.
                        LENGTH_SHORT);
            }

            if (statusToast != null) {
                statusToast.setText(message);
                statusToast.show();
            }
        }
    }

    /**
     * Exactly one of play and pause is visible: pause only when playing is true and the service
     * holds this screen's playlist, play otherwise. Each button is looked up once and cached.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean current = playing &&
                isPlayingCurrentPlaylist();

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (current) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (current) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // True when the cache service holds a local file for the given URI.
    boolean isCachedFile(String uri) {
        // Each test guards the next, so getItemPath is called only with a service and a non-empty
        // URI.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getItemPath(uri)).exists();
    }

    /**
     * Moves the list cursor, gives the service this list and starts playback at position with a
     * play intent carrying TRACK_INDEX. If the service is not yet connected the same intent binds
     * it; otherwise the seek bar is refreshed at once. Nothing is sent without an item or a
     * service.
     */
    void playTrack(int position) {
        if (listPlaylist != null) {
            listPlaylist.setCurrentIndex(position);
        }
        // Needs an adapter; position is an adapter position, which equals the playlist index while
        // listOffset is 0.
        AudioItem item = (AudioItem)getListAdapter().getItem(position);

        if (item != null && audioService != null) {
            audioService.setPlaylist(listPlaylist);
            audioService.setPlayerType(0);
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this,
                    audioService.getClass());
            intent.putExtra(
                    "com.dalvitix.dev2.edoaudiobible.extra.TRACK_INDEX", position);

            startService(intent);
            // Dropping the cached title view makes the next updateSeekBar set the title from the
            // service's now-playing text.
            trackTitleView = null;

            if (!serviceConnected) {
                bindingService = true;
                bindService(intent, serviceConnection, Context.
                        BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    /**
     * Installs newPlaylist in the service while keeping the service's place. If the service holds
     * a list that is not the screen's current one and does not match newPlaylist, nothing changes.
     * Otherwise the service's current track is carried over and its player state copied before the
     * service takes the list; with no service playlist the list is simply installed.
     */
    void syncPlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepareComparison();
                if (!servicePlaylist.equals(listPlaylist)) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }

                    // Carry the service's current track over to the new playlist.
                    int selectedIndex = servicePlaylist.getCurrentIndex();
                    // Example: the service's index is 3 but its current item is now another track,
                    // so the playing item is looked up in newPlaylist by item, then by URI; -1
                    // means not found.
                    if (selectedIndex == -1 ||
                            !AudioItem.areEqual(servicePlaylist.getItem(selectedIndex),
                                    audioService.getCurrentItem())) {
                        AudioItem playingItem = audioService.getCurrentItem();
                        if (playingItem != null) {
                            selectedIndex = newPlaylist.indexOf(playingItem);
                            if (selectedIndex == -1) {
                                selectedIndex = newPlaylist.indexOfUri(playingItem.getUri());
                            }
                        } else {
                            selectedIndex = -1;
                        }
                    }

                    // An invalid index, including -1, leaves newPlaylist's own current index in
                    // place.
                    if (newPlaylist.isValidIndex(selectedIndex)) {
                        newPlaylist.setCurrentIndex(selectedIndex);
                    }
                }
                newPlaylist.setPlayerState(audioService.getPlayerState());
            }

            audioService.setPlaylist(newPlaylist);
            audioService.setPlayerType(0);
        }
    }

    void setTimeTotal(String text) {
        if (timeTotalView == null) {
            timeTotalView = (TextView)findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(text);
        }
    }

    /**
     * Maps the three RingtoneManager types to their names; any other type throws
     * IllegalArgumentException, so callers must pass one of them.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        String sType;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                sType = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                sType = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                sType = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " +
                        ringtoneType);
        }

        return sType;
    }

    void setCurrentTime(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * statusText is recorded even when the view is missing, so receivers and saved state see the
     * latest title.
     */
    final void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Builds a fresh playlist with the stored modes, puts it in the manager's shared
     * current-playlist slot and sends an EXPAND request naming the four track resource arrays and
     * the save file, with saving afterwards. The spinner then shows until the receiver sees
     * PLAYLIST_EXPANDED or an ERROR_EXPANDING status. If the build gives no playlist, a toast
     * shows and the existing list is bound again.
     */
    final void refreshPlaylist() {
        Intent intent = new Intent("com.dalvitix.dev2.edoaudiobible.Audio26793.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audio26793_PlaylistManager.class);
        PlaylistExpander expander = new PlaylistExpander(this);
        Playlist playlist = expander.setPlaylistId(PLAYLIST_METADATA_FILE).setExpandMode(ExpandMode.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).
                setOwnerClass(this.getClass().getName()).build();

        if (playlist != null) {
            // The receiver reads this same slot back through getCurrentPlaylist once the expansion
            // is reported.
            Audio26793_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILES_RES_ID", R.array.Audio26793_track_files);
            intent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio26793_track_titles);
            intent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio26793_track_descriptions);
            intent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio26793_track_types);
            intent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILENAME", PLAYLIST_SAVE_FILE);
            intent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            bindList(getListView());
        }
    }

    /**
     * Reads REPEAT_MODE with OFF as default. valueOf never returns null, so the fallbacks below
     * run only if no preferences object comes back; a stored text that is not a RepeatMode name
     * makes valueOf throw.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            repeatMode = RepeatMode.valueOf(settings.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }

        if (repeatMode == null) {
            if (listPlaylist != null) {
                repeatMode = listPlaylist.getRepeatMode();
            } else {
                if (audioService != null) {
                    repeatMode = audioService.getRepeatMode();
                } else {
                    repeatMode = RepeatMode.OFF;
                }
            }
        }

        return repeatMode;
    }

    /**
     * Same as getRepeatMode for PLAYLIST_MODE, defaulting to SEQUENTIAL; the fallbacks run only
     * without a preferences object.
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder playlistMode = null;
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            playlistMode =
                    PlayOrder.valueOf(settings.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
        }

        if (playlistMode == null) {
            if (listPlaylist != null) {
                playlistMode = listPlaylist.getPlayOrder();
            } else {
                if (audioService != null) {
                    playlistMode = audioService.getPlayOrder();
                } else {
                    playlistMode = PlayOrder.SEQUENTIAL;
                }
            }
        }

        return playlistMode;
    }

    /**
     * Stores the first visible row and its pixel offset, so bindList can restore the same scroll
     * with setSelectionFromTop. Example: row 12 scrolled 30 pixels above the top gives listIndex
     * 12 and listTop -30. An empty list gives top 0.
     */
    private void saveListPosition() {
        int listIndex = getListView().getFirstVisiblePosition();
        View firstChild = getListView().getChildAt(0);
        int top = firstChild == null ? 0 : firstChild.getTop();

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", top);

                if (listPlaylist != null) {
                    // Player state and index are written only when a list exists; the scroll keys
                    // are written either way.
                    editor.putString(PLAYLIST_STATE_KEY,
                            listPlaylist.getPlayerState().name());
                    editor.putInt(CURRENT_TRACK_KEY,
                            listPlaylist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    /**
     * True only when the service handle and the screen list both exist and the lists match; the
     * controls use it to choose between commanding the service and moving the list's own cursor.
     */
    final boolean isPlayingCurrentPlaylist() {
        return audioService != null &&
                listPlaylist != null &&
                listPlaylist.matches(audioService.getPlaylist());
    }

    /**
     * Stops the blinking and leaves the time visible, so a stop never strands it hidden; does
     * nothing until the time view has been looked up.
     */
    void stopTicker() {
        if (progressTicker != null && timeCurrentView != null) {
            progressTicker.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Assumes a phone when there is no TelephonyManager; only PHONE_TYPE_NONE counts as having
     * none.
     */
    private boolean hasCellularPhone() {
        TelephonyManager manager =
                (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        boolean hasCellPhone = true;

        if (manager != null) {
            if (manager.getPhoneType() == TelephonyManager.
                    PHONE_TYPE_NONE) {
                hasCellPhone = false;
            }
        }
        return hasCellPhone;
    }

    /**
     * Builds a plain-text ACTION_SEND intent. With a current service track, the text is the
     * service's now-playing text, skipped if empty or the no-track text, plus the item's URI if it
     * has a link. Otherwise it comes from the screen list's current item. If that still leaves
     * nothing, the listening_to string with the screen title is used.
     */
    private Intent buildShareIntent() {
        String text = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String statusText = audioService.getNowPlayingText();
            boolean hasValidStatus = statusText != null &&
                    statusText.length() > 0 &&
                    !statusText.equals(getString(R.string.no_track));
            if (hasValidStatus) {
                text = getString(R.string.listening_to, statusText);
            }

            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.hasLink()) {
                if (text.
                        length() > 0) {
                    text = text + " ";
                }
                text = text + item.getUri();
            }
        } else {
            if (listPlaylist != null && listPlaylist.
                    getCurrentIndex() != -1) {
                text = buildNowPlayingText(listPlaylist.getCurrentItem());
            }
        }

        if (text.length() == 0) {
            text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, theme));
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);

        return intent;
    }

    /**
     * Shows the spinner as the refresh item's action view, or records the request until
     * onCreateOptionsMenu finds the item.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenActionReady = false;
        } else {
            // The refresh item is not there yet; start the progress once the menu is built.
            startProgressWhenActionReady = true;
        }
    }

    /**
     * Looks the seek bar up if onStop or nothing before has set it, then returns bar and time to
     * zero.
     */
    void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }

        setCurrentTime("0:00");
    }

    /**
     * Also clears the pending flag, so a later menu rebuild does not bring the spinner back.
     */
    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        startProgressWhenActionReady = false;
    }

    /**
     * Looks the seek bar up on every call, since onStop drops it. When the service plays this
     * list, the bar is enabled, its max set to the duration, and the position and total time
     * shown, with 0 and "0:00" for -1. For any other list the bar is only disabled.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);

        if (seekBar != null) {
            boolean isPlayingCurrentPlaylist = audioService != null
                    && isPlayingCurrentPlaylist();

            if (isPlayingCurrentPlaylist) {
                seekBar.setEnabled(true);

                boolean hasTrack = audioService.hasCurrentTrack();
                int position;

                if (hasTrack) {
                    seekBar.setMax(audioService.getDuration());

                    if (trackTitleView == null) {
                        // A title is set from the service only when the cached view was dropped,
                        // as playTrack and onStop do.
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    position = audioService.getCurrentPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }

                    position = audioService.getDuration();
                    if (position != -1) {
                        setTimeTotal(TimeFormatter.
                                format(position));
                    } else {
                        setTimeTotal("0:00");
                    }

                    // Removing first keeps at most one progressUpdater queued however often this
                    // runs; nothing is queued unless the service is playing.
                    seekBar.removeCallbacks(progressUpdater);
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                // A new listener is attached on each call, replacing the previous one.
                seekBar.setOnSeekBarChangeListener(new SeekBarListener4(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Puts listPlaylist in the manager's shared slot before the SAVE request, so the save works on
     * the screen's current list.
     */
    final void requestPlaylistSave() {
        Intent intent = new Intent("com.dalvitix.dev2.edoaudiobible.Audio26793.PlaylistManager.action.SAVE", null, this, Audio26793_PlaylistManager.class);
        intent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILENAME", PLAYLIST_SAVE_FILE);
        Audio26793_PlaylistManager.setCurrentPlaylist(listPlaylist);
        startService(intent);
    }

    /**
     * Starts the time blinking that stopTicker ends.
     */
    void showPausedState() {
        if (progressTicker != null) {
            progressTicker.start();
        }
    }

    /**
     * Redraws both indicators from the stored preferences rather than from either playlist.
     */
    void applyPlaylistModes() {
        updateShuffleIndicator(getPlaylistMode());
        updateRepeatIndicator(getRepeatMode());
    }

    // A fixed flag, read and discarded by the connection and the progress updater.
    static boolean refreshPlayerState() {
        return false;
    }

    /**
     * The auto-play flag handed to AudioService when it connects.
     */
    static boolean getPlayMode() {
        return enabled;
    }

    /**
     * Runs a new CacheSyncTask3 over the playlist, in place of one still running.
     */
    final void syncCache() {
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
        }
        cacheSyncTask = new CacheSyncTask3();
        cacheSyncTask.audio = this;
        cacheSyncTask.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The tracker is told before the superclass handles back, which may finish the activity.
        ActivityTracker.onActivityBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Play restarts the service at the list's current index, 0 without a list; pause and stop go
     * straight to the service. Prev and next go to the service only when it plays this list,
     * otherwise they move the list's cursor and redraw the rows. The indicator boxes toggle
     * shuffle and cycle repeat from OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int viewId = view.getId();
            if (viewId == R.id.play) {
                if (audioService != null) {
                    // The service is given this list even if it held another, so play always plays
                    // this screen's list.
                    audioService.setPlaylist(listPlaylist);
                    audioService.setPlayerType(0);
                    Intent intent = new Intent(audioService.getPlayAction(),
                            null, this, audioService.getClass());

                    int trackIndex = 0;
                    if (listPlaylist != null) {
                        trackIndex = listPlaylist.getCurrentIndex();
                    }
                    intent.putExtra(
                            "com.dalvitix.dev2.edoaudiobible.extra.TRACK_INDEX",
                            trackIndex);
                    intent.putExtra(
                            "com.dalvitix.dev2.edoaudiobible.extra.PLAYER_TYPE",
                            0);
                    startService(intent);
                    Analytics.trackEvent("Audio", "Play", "Audio26793");
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.
                            getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.
                            getStopAction(), null, this, audioService.getClass());

                    startService(intent);
                }
            } else if (viewId == R.id.prev) {
                boolean playingCurrent = isPlayingCurrentPlaylist();

                if (playingCurrent) {
                    Intent intent = new Intent(audioService.getRewindAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (listPlaylist != null) {
                    listPlaylist.moveToPrevious();
                    BaseAdapter adapter =
                            (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.next) {
                if (isPlayingCurrentPlaylist()) {
                    Intent intent = new Intent(audioService.getSkipAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (listPlaylist != null) {
                    listPlaylist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter adapter =
                            (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.
                            LENGTH_LONG).show();
                }
            } else if (viewId == R.id.indicator_shuffle_box) {
                PlayOrder mode = getPlaylistMode();
                String message = "";
                if (mode == PlayOrder.SEQUENTIAL) {
                    mode = PlayOrder.SHUFFLE;
                    message =
                            getString(R.string.audio_shuffle_is_on);
                } else {
                    mode = PlayOrder.SEQUENTIAL;
                    message =
                            getString(R.string.audio_shuffle_is_off);
                }
                setPlaylistMode(mode, message);
            } else if (viewId == R.id.indicator_repeat_box) {
                String message = "";
                RepeatMode mode = getRepeatMode();
                // An unknown mode returns without changing anything.
                switch (mode) {
                    case OFF:
                        mode = RepeatMode.ONE_TRACK;
                        message =
                                getString(R.string.repeating_current_song);
                        break;
                    case ONE_TRACK:
                        mode = RepeatMode.ALL_TRACKS;
                        message =
                                getString(R.string.repeating_all_songs);
                        break;
                    case ALL_TRACKS:
                        mode = RepeatMode.OFF;
                        message =
                                getString(R.string.repeat_is_off);
                        break;
                    default:
                        return;
                }

                setRepeatMode(mode, message);
            }
        }
    }

    /**
     * Item ids are the list positions set in onCreateContextMenu and adding listOffset gives the
     * playlist index; the group id selects the action. Known groups count as handled, unknown
     * groups go to the superclass, and an id of -1 goes straight to it.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled;
        int itemId = item.getItemId();
        if (itemId != -1) {
            int listIndex = listOffset + itemId;
            int groupId = item.getGroupId();

            switch (groupId) {
                case 1: // set as ringtone
                    // The ringtone, notification and alarm groups re-check their menu flags before
                    // acting.
                    if (showRingtoneMenu) {
                        setAsRingtone(listIndex,
                                RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2: // set as notification sound
                    if (showNotificationMenu) {
                        setAsRingtone(listIndex,
                                RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3: // set as alarm sound
                    if (showAlarmMenu) {
                        setAsRingtone(listIndex,
                                RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4: // share
                    if (showShareMenu) {
                        Intent sendIntent = null;
                        if (listPlaylist != null) {
                            AudioItem selectedItem = listPlaylist.getItem(listIndex);
                            if (selectedItem != null) {
                                String text = buildNowPlayingText(selectedItem);
                                if (text.length() == 0) {
                                    text = getString(
                                            R.string.listening_to,
                                            ActionBarHelper.getTitle(this, theme));
                                }
                                sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (sendIntent != null) {
                            startActivity(sendIntent);
                        }
                    }
                    break;
                case 6: // track info
                    if (listPlaylist != null) {
                        AudioItem audioItem = listPlaylist.getItem(listIndex);
                        if (audioItem != null) {
                            boolean stream = audioItem.getType().isLive();
                            // Stores the item and opens dialog 3, whose preparation in
                            // onPrepareDialog starts the metadata fetch.
                            trackInfoItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;
                case 11: // download and play
                    if (listPlaylist != null) {
                        AudioItem audioItem =
                                listPlaylist.getItem(listIndex);
                        // Only downloadable, non-live items: a bound cache service is asked
                        // directly, otherwise a DOWNLOAD intent with AUTOPLAY true starts the
                        // cache service.
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getType().isLive()) {
                            if (audioCacheService != null) {
                                audioCacheService.requestDownload(audioItem.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("com.dalvitix.dev2.edoaudiobible.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                            Analytics.trackEvent("Audio", "Play", "Audio26793");
                        }
                    }
                    break;
                case 12: // download without playing
                    if (listPlaylist != null) {
                        AudioItem audioItem =
                                listPlaylist.getItem(listIndex);
                        // Same as group 11 but with autoplay off.
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getType().isLive()) {
                            if (audioCacheService != null) {
                                audioCacheService.requestDownload(audioItem.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("com.dalvitix.dev2.edoaudiobible.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 13: // cancel download
                    // Cancelling needs a bound cache service; there is no intent fallback here.
                    if (listPlaylist != null && audioCacheService != null) {
                        AudioItem audioItem =
                                listPlaylist.getItem(listIndex);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                case 14:
                    playTrack(listIndex);
                    Analytics.trackEvent("Audio", "Play", "Audio26793");
                    break;
                case 15:
                    playTrack(listIndex);
                    Analytics.trackEvent("Audio", "Play", "Audio26793");
                    break;
                case 16: // pause the playing track
                    // Acts only when the row is the current track of the playlist the service
                    // holds; group 17 uses the same test to stop.
                    if (audioService != null && listPlaylist != null) {
                        boolean playThisTrack =
                                listPlaylist.matches(
                                        audioService.getPlaylist()) &&
                                        listPlaylist.
                                                isCurrentIndex(listIndex);
                        if (playThisTrack) {
                            audioService.setPlayerType(0);
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(
                                    audioService.getPauseAction(), null, this,
                                    audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 17: // stop the playing track
                    if (audioService != null && listPlaylist != null) {
                        boolean playThisTrack =
                                listPlaylist.matches(
                                        audioService.getPlaylist()) &&
                                        listPlaylist.
                                                isCurrentIndex(listIndex);
                        if (playThisTrack) {
                            audioService.setPlayerType(0);
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(
                                    audioService.getStopAction(), null, this,
                                    audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 18: // reset the track position
                    // Resets the row's stored index to 0 in the cache service and, when the row is
                    // the service's current track, also seeks the player to 0. Rows are redrawn
                    // only when one of these happened.
                    if (audioService != null && listPlaylist != null) {
                        boolean needsRefresh = false;
                        boolean resetThisList =
                                listPlaylist.matches(
                                        audioService.getPlaylist()) &&
                                        listPlaylist.
                                                isCurrentIndex(listIndex);
                        if (resetThisList) {
                            audioService.setPlayerType(0);
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            needsRefresh = true;
                            if (audioCacheService != null) {
                                audioCacheService.setItemIndex(
                                        listPlaylist.getItemUri(listIndex), 0);
                            }
                        } else {
                            if (audioCacheService != null) {
                                audioCacheService.setItemIndex(
                                        listPlaylist.getItemUri(listIndex), 0);
                                needsRefresh = true;
                            }
                        }

                        if (needsRefresh) {
                            BaseAdapter adapter =
                                    (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19: // delete the cached file
                    if (listPlaylist != null) {
                        AudioItem audioItem =
                                listPlaylist.getItem(listIndex);
                        if (audioItem != null) {
                            // Deletion goes through the bound service if there is one, else
                            // through a DELETE intent.
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(audioItem.getUri());
                            } else {
                                Intent intent = new Intent("com.dalvitix.dev2.edoaudiobible.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.FROM_URI", audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    /**
     * Inflates the controls, wires the buttons, sets up the action bar and restores dialog and
     * title state, then obtains the playlist. If the manager is busy, the screen waits for its
     * broadcast; an expandable list requests a load; otherwise the list is built from the resource
     * arrays and bound at once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        if (INLINE_MUSIC_CONTROLS) {
            ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
            if (stub != null) {
                stub.setLayoutResource(R.layout.music_controls);
                final int inflatedId = View.NO_ID;
                // NO_ID keeps the inflated layout's own id instead of giving it the stub's.
                stub.setInflatedId(inflatedId);
                View inflated = stub.inflate();
                if (inflated != null) {
                    TextView trackTitleControl =
                            (TextView)inflated.findViewById(R.id.track_title);

                    if (trackTitleControl != null) {
                        try {
                            // If parsing throws, the title keeps its layout colour.
                            trackTitleControl.setTextColor(ColorParser.parse("#bebebe"));
                        } catch (IllegalArgumentException e) {
                        }
                    }
                } else {
                    stub.setVisibility(View.GONE);
                }
            }
        }

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        View view = findViewById(R.id.indicator_shuffle_box);
        if (view != null) {
            view.setOnClickListener(this);
        }
        view = findViewById(R.id.indicator_repeat_box);
        if (view != null) {
            view.setOnClickListener(this);
        }

        Analytics.initialize(this);

        if (theme == -1) {
            theme = ActionBarHelper.getNavigationMode(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, actionBarHelper2.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.setUpNavigation(this, actionBar, theme);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);

        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio26793_background_image);
        }

        boolean gettingTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                gettingTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");

            if (statusText != null) {
                // A title saved before recreation is shown again right away, before any service
                // broadcast arrives.
                setTrackTitle(statusText);
            }

            startProgressWhenActionReady = savedInstanceState.getBoolean("StartProgressWhenActionReady", false);
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction", false);
            playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable", false);
        }

        pendingPlaylistSync = false;
        boolean waitingForPlaylist = Audio26793_PlaylistManager.isLoadingOrExpanding(this);
        if (!waitingForPlaylist) {
            playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio26793_track_types, R.array.Audio26793_track_files);

            if (playlistIsExpandable) {
                needRefreshAction = true;
                // One day is 1000*60*60*24 = 86,400,000 ms; a showing or pending track info lowers
                // it to 0.
                long maxAge = 1000 * 60 * 60 * 24;
                if (showingTrackInfo || gettingTrackInfo) {
                    maxAge = 0;
                }
                requestPlaylistLoad(maxAge);
            } else {
                PlaylistExpander expander = new PlaylistExpander(this);
                listPlaylist = expander.setPlaylistId(PLAYLIST_METADATA_FILE).
                        setTracks(this, R.array.Audio26793_track_files, R.array.Audio26793_track_titles, R.array.Audio26793_track_descriptions, R.array.Audio26793_track_types).
                        setExpandMode(ExpandMode.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).
                        setOwnerClass(this.getClass().getName()).build();
                bindList(listView);
            }
        } else {
            // Without saved state the flags are recomputed; with it they were restored above.
            if (savedInstanceState == null) {
                needRefreshAction = playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio26793_track_types, R.array.Audio26793_track_files);
            }

            if (Audio26793_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onActivityCreated(this);

        ActivityInitializer.initialize(this);

        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        // The row's position plus listOffset gives the playlist index; nothing is added for an
        // index outside the playlist.
        int listIndex = info.position + listOffset;

        if (listPlaylist != null &&
                listPlaylist.isValidIndex(listIndex)) {
            AudioItem audioItem = listPlaylist.getItem(listIndex);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                // Each entry's group is the action code and its item id is the row position, both
                // read back by onContextItemSelected.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry also needs a cellular phone, mirroring the check in
            // setAsRingtone.
            if (showRingtoneMenu && hasCellularPhone()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }

            if (showNotificationMenu) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (showAlarmMenu) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (showShareMenu) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog 0 comes from DialogFactory, 2 shows the fetched track info and 3 is the indeterminate
     * progress shown while fetching; other ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 0:
                dialog = DialogFactory.createDialog(this);
                break;
            case 2: // track info
                // The inflated view is kept so onPrepareDialog and onSaveInstanceState can reach
                // its fields and scroll view.
                trackInfoView =
                        LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).
                        setTitle(R.string.track_info_dialog_title).
                        setView(trackInfoView).
                        setPositiveButton(android.R.string.ok,
                                new DialogClickListener2(this)).
                        setOnCancelListener(new DialogCancelListener3(this)).
                        create();
                break;
            case 3: // fetching track info
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DownloadCancelListener(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * Inflates the menu, gives the share provider an intent built from the current state, and
     * keeps the refresh item only when needRefreshAction is set. A spinner requested earlier is
     * started now that the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);

        if (showShareAction) {
            MenuItem menuItem = menu.findItem(R.id.share);
            if (menuItem != null) {
                ShareActionProvider provider = (ShareActionProvider)menuItem.getActionProvider();
                provider.setShareHistoryFileName("share_history.xml");
                provider.setShareIntent(buildShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }

        ActionBarHelper.inflateCommonMenu(menuInflater, menu);

        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);

            if (startProgressWhenActionReady) {
                showRefreshProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Cancels the info task, stops the ticker and drops the service handle and background
        // drawables, so nothing keeps updating or holding this screen after destruction.
        ActivityTracker.onActivityDestroyed(this);
        super.onDestroy();

        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        trackInfoItem = null;
        if (progressTicker != null) {
            progressTicker.stop();
        }
        audioService = null;

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position,
                                   long id) {
        int listIndex = listOffset + position;
        // Negative indexes are skipped; with listOffset 0 every click reaches playTrack.
        if (listIndex >= 0) {
            playTrack(listIndex);
            Analytics.trackEvent("Audio", "Play", "Audio26793");
        }
        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Shuffle choices leave handled false, so those items also pass on to ActionBarHelper and the
     * superclass; repeat choices count as handled only when a list exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        int itemId = item.getItemId();

        switch (itemId) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            case R.id.refresh:
                // Saved first, so the rebinding after expansion restores the same scroll.
                saveListPosition();
                refreshPlaylist();
                handled = true;
                Analytics.trackEvent("Audio", "Refresh", "Audio26793");
                Analytics.trackEvent("Audio", "Refresh", null);
                break;
            case R.id.share:
                Intent sendIntent = buildShareIntent();
                startActivity(sendIntent);
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlayOrder.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlayOrder.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                if (listPlaylist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (listPlaylist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (listPlaylist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            default:
                break;
        }

        return handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        ActivityTracker.onActivityPaused(this);
        super.onPause();
        // Saving the scroll here keeps it for bindList after any later reload.
        saveListPosition();
        retainingInstance = false;
    }

    /**
     * Dialog 2 fills each section from the trackInfo strings, hiding heading, line and text when a
     * string is empty, and restores the description scroll through ScrollRunnable3. Dialog 3
     * starts the fetch: a stream expansion for live items, an asset-descriptor task for assets, a
     * file task otherwise. A failure posts an error task to the handler.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == 2) {
            // Nothing is filled unless the dialog is meant to show and its view was inflated.
            if (!showingTrackInfo || trackInfoView == null) {
                return;
            }

            TextView title = (TextView)trackInfoView.findViewById(R.id.title_text);
            if (title != null) {
                if (trackInfoTitle == null || trackInfoTitle.length() <= 0) {
                    title.setText(getString(R.string.track_has_no_title));
                } else {
                    title.setText(trackInfoTitle);
                }
            }

            View heading = trackInfoView.findViewById(R.id.artist_heading);
            View line = trackInfoView.findViewById(R.id.artist_line);
            TextView text = (TextView)trackInfoView.findViewById(R.id.artist_text);

            if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
                if (heading != null) {
                    heading.setVisibility(View.GONE);
                }

                if (line != null) {
                    line.setVisibility(View.GONE);
                }

                if (text != null) {
                    text.setVisibility(View.GONE);
                }
            } else {
                if (heading != null) {
                    heading.setVisibility(View.VISIBLE);
                }

                if (line != null) {
                    line.setVisibility(View.VISIBLE);
                }

                if (text != null) {
                    text.setText(trackInfoArtist);
                    text.setVisibility(View.VISIBLE);
                }
            }

            heading = trackInfoView.findViewById(R.id.album_heading);
            line = trackInfoView.findViewById(R.id.album_line);
            text = (TextView)trackInfoView.findViewById(R.id.album_text);

            if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
                if (heading != null) {
                    heading.setVisibility(View.GONE);
                }

                if (line != null) {
                    line.setVisibility(View.GONE);
                }

                if (text != null) {
                    text.setVisibility(View.GONE);
                }
            } else {
                if (heading != null) {
                    heading.setVisibility(View.VISIBLE);
                }

                if (line != null) {
                    line.setVisibility(View.VISIBLE);
                }

                if (text != null) {
                    text.setText(trackInfoAlbum);
                    text.setVisibility(View.VISIBLE);
                }
            }

            heading = trackInfoView.findViewById(R.id.year_heading);
            line = trackInfoView.findViewById(R.id.year_line);
            text = (TextView)trackInfoView.findViewById(R.id.year_text);

            if (trackInfoYear == null || trackInfoYear.length() <= 0) {
                if (heading != null) {
                    heading.setVisibility(View.GONE);
                }

                if (line != null) {
                    line.setVisibility(View.GONE);
                }

                if (text != null) {
                    text.setVisibility(View.GONE);
                }
            } else {
                if (heading != null) {
                    heading.setVisibility(View.VISIBLE);
                }

                if (line != null) {
                    line.setVisibility(View.VISIBLE);
                }

                if (text != null) {
                    text.setText(trackInfoYear);
                    text.setVisibility(View.VISIBLE);
                }
            }

            heading = trackInfoView.findViewById(R.id.shoutcast_heading);
            line = trackInfoView.findViewById(R.id.shoutcast_line);
            text = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

            if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0) {
                if (heading != null) {
                    heading.setVisibility(View.GONE);
                }

                if (line != null) {
                    line.setVisibility(View.GONE);
                }

                if (text != null) {
                    text.setVisibility(View.GONE);
                }
            } else {
                if (heading != null) {
                    heading.setVisibility(View.VISIBLE);
                }

                if (line != null) {
                    line.setVisibility(View.VISIBLE);
                }

                if (text != null) {
                    text.setText(trackInfoShoutcast);
                    text.setVisibility(View.VISIBLE);
                }
            }

            heading = trackInfoView.findViewById(R.id.description_heading);
            line = trackInfoView.findViewById(R.id.description_line);
            text = (TextView)trackInfoView.findViewById(R.id.description_text);

            if (trackInfoDescription == null ||
                    trackInfoDescription.length() <= 0) {
                if (heading != null) {
                    heading.setVisibility(View.GONE);
                }

                if (line != null) {
                    line.setVisibility(View.GONE);
                }

                if (text != null) {
                    text.setVisibility(View.GONE);
                }
            } else {
                if (heading != null) {
                    heading.setVisibility(View.VISIBLE);
                }

                if (line != null) {
                    line.setVisibility(View.VISIBLE);
                }

                if (text != null) {
                    text.setText(trackInfoDescription);
                    text.setVisibility(View.VISIBLE);

                    ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                    if (scrollView != null) {
                        scrollView.post(new ScrollRunnable3(this, scrollView));
                    }
                }
            }
        } else if (id == 3) {
            AudioItem audioItem = trackInfoItem;
            if (audioItem != null) {
                boolean stream = audioItem.getType().isLive();
                trackInfoItem = audioItem;

                if (stream) {
                    StreamInfoListener listener = new StreamInfoListener(this, audioItem);

                    ExpandPlaylistTask expandTask = new ExpandPlaylistTask(listener);
                    infoTask = expandTask;

                    expandTask.execute(audioItem.getUri());
                } else {
                    TrackMetadataHandler listener = new TrackMetadataHandler(this, audioItem);

                    if (audioItem.isAsset()) {
                        AssetTrackInfoTask metaTask = new AssetTrackInfoTask(listener);
                        infoTask = metaTask;
                        try {
                            String fileName = audioItem.getUri();
                            // Until the playlist is back, the folder is this screen's own.
                            String folderName = listPlaylist != null ? listPlaylist.getAudioFolder() : "Audio26793";
                            // A null or empty folder leaves the bare file name.
                            if (folderName != null && !"".equals(folderName)) {
                                fileName = folderName + "/" + fileName;
                            }
                            // openFd throws IOException when the asset cannot be opened; the catch
                            // clears the task and item and posts the error task.
                            metaTask.execute(getAssets().openFd(fileName));
                        } catch (IOException e) {
                            e.printStackTrace();
                            infoTask = null;
                            trackInfoItem = null;

                            if (handler != null) {
                                handler.post(new TrackInfoErrorTask4(this, audioItem));
                            }
                        }
                    } else {
                        FileInfoTask metaTask = new FileInfoTask(listener);
                        infoTask = metaTask;
                        metaTask.execute(audioItem.getUri());
                    }
                }
            } else {
                // Without an item there is nothing to fetch, so an error toast is posted and the
                // failure recorded.
                if (handler != null) {
                    handler.post(new ToastErrorTask(this));
                }
                Analytics.trackEvent("Audio", "Show Track Info", "Error (AudioItem null)");
            }
        } else if (id == 0) {
            DialogFactory.prepareDialog(dialog);
        }
    }

    /**
     * Checks the submenu entries that match the stored shuffle and repeat modes; unknown repeat
     * modes check off.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu shuffleMenu = shuffleItem.getSubMenu();
            if (shuffleMenu != null) {
                PlayOrder mode = getPlaylistMode();
                int itemId = R.id.shuffle_mode_on;
                if (mode == PlayOrder.SEQUENTIAL) {
                    itemId = R.id.shuffle_mode_off;
                }

                MenuItem playItem = shuffleMenu.findItem(itemId);
                if (playItem != null) {
                    playItem.setChecked(true);
                }
            }
        }

        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu repeatMenu = repeatItem.getSubMenu();
            if (repeatMenu != null) {
                RepeatMode mode = getRepeatMode();
                int itemId;
                switch (mode) {
                    case OFF:
                        itemId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        itemId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        itemId = R.id.repeat_mode_all;
                        break;
                    default:
                        itemId = R.id.repeat_mode_off;
                        break;
                }

                MenuItem playItem = repeatMenu.findItem(itemId);
                if (playItem != null) {
                    playItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable lists reload: an EXPANDED status triggers a fresh build and expansion,
        // SAVED a load with a one-day max age, any other status nothing.
        if (playlistIsExpandable) {
            ActivityTracker.onActivityRestarted();
            PlaylistStatus status =
                    Audio26793_PlaylistManager.getStatus(this);

            if (status == PlaylistStatus.EXPANDED) {
                refreshPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                requestPlaylistLoad(1000 * 60 * 60 * 24);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Held until onResume, when the list view exists and can take it.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityTracker.onActivityResumed(this);
    }

    /**
     * Marks a configuration change; onPause clears it again.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        // Also kept in the field, so a later onResume in this instance restores it.
        listState = getListView().onSaveInstanceState();
        bundle.putParcelable("listState", listState);

        if (trackInfoItem != null) {
            bundle.putParcelable("GettingTrackInfo", trackInfoItem);
        }

        bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // Scroll offset is measured and saved only while the dialog shows.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        bundle.putString("TrackInfoTitle", trackInfoTitle);
        bundle.putString("TrackInfoAlbum", trackInfoAlbum);
        bundle.putString("TrackInfoArtist", trackInfoArtist);
        bundle.putString("TrackInfoYear", trackInfoYear);
        bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", trackInfoDescription);

        bundle.putBoolean("StartProgressWhenActionReady", startProgressWhenActionReady);
        bundle.putBoolean("NeedRefreshAction", needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
        bundle.putString("StatusText", statusText);
    }

    /**
     * Binds to AudioService and registers the four receivers. onStop undoes each step, so
     * broadcast-driven UI updates happen only between onStart and onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onActivityStarted(this);

        ActionBar actionBar = getSupportActionBar();
        ActionBarHelper.applyNavigationMode(actionBar, theme);

        // Read on every start, so preference changes apply when the screen returns.
        playerType = PodcastPreferences.getPlayerType(this);

        // Binds only when neither connected nor binding, so repeated starts never bind twice.
        if (!serviceConnected && !bindingService) {
            bindingService = true;
            Intent intent2 = new Intent(
                    "com.dalvitix.dev2.edoaudiobible.audio.action.START", null, this,
                    AudioService.class);

            intent2.putExtra("com.dalvitix.dev2.edoaudiobible.extra.PLAYER_TYPE", 0);
            bindService(intent2, serviceConnection,
                    Context.BIND_AUTO_CREATE);
        }

        // The cache service is bound on every start and unbound on every stop.
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);

        //Register broadcast receiver for audio service messages.
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter ("com.dalvitix.dev2.edoaudiobible.broadcast.STATE_CHANGED");
            intentFilter.addAction ("com.dalvitix.dev2.edoaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.dalvitix.dev2.edoaudiobible.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.dalvitix.dev2.edoaudiobible.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.dalvitix.dev2.edoaudiobible.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Audio26793$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        //Register broadcast receiver for ringtone service messages.
        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.dalvitix.dev2.edoaudiobible.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.dalvitix.dev2.edoaudiobible.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new Audio26793$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.dalvitix.dev2.edoaudiobible.Audio26793.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.dalvitix.dev2.edoaudiobible.Audio26793.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.dalvitix.dev2.edoaudiobible.Audio26793.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.dalvitix.dev2.edoaudiobible.Audio26793.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.dalvitix.dev2.edoaudiobible.Audio26793.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new Audio26793$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }

        if (audioCacheServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.example.dev2.edoaudiobible.AudioCache.broadcast.DOWNLOADED");
            intentFilter.addAction("com.example.dev2.edoaudiobible.AudioCache.broadcast.ALREADY_IN_CACHE");
            intentFilter.addAction("com.example.dev2.edoaudiobible.AudioCache.broadcast.DELETED");
            intentFilter.addAction("com.example.dev2.edoaudiobible.AudioCache.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioCacheServiceReceiver = new Audio26793$AudioCacheServiceReceiver(this);
            registerReceiver(audioCacheServiceReceiver, intentFilter);
        }

        // Runs before the service may have connected, in which case the bar is just disabled.
        updateSeekBar();
        Analytics.startSession(this, "Audio");
    }

    /**
     * Saves an expandable list unless the manager is already saving or expanding, cancels the
     * cache sync, unbinds both services and unregisters the receivers.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistIsExpandable && !Audio26793_PlaylistManager.isSavingOrExpanding(this)) {
            requestPlaylistSave();
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        if (serviceConnected || bindingService) {
            unbindService(serviceConnection);
            serviceConnected = false;
            bindingService = false;
        }
        // Unbound unconditionally, pairing with the unconditional bind in onStart.
        unbindService(cacheConnection);
        bindRequested = false;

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
        if (audioCacheServiceReceiver != null) {
            unregisterReceiver(audioCacheServiceReceiver);
            audioCacheServiceReceiver = null;
        }

        // Cached views are dropped, so updateSeekBar and setTrackTitle look them up again after
        // the next start.
        trackTitleView = null;
        seekBar = null;
        // Removes any spinner and pending spinner request, since expansion broadcasts no longer
        // reach this screen once stopped.
        hideRefreshProgress();

        ActivityTracker.onActivityStopped(this);
        Analytics.endSession(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }
}
