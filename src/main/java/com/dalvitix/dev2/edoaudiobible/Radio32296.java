/*
 * A list activity that plays one fixed set of tracks, described by resource arrays. It binds to
 * the audio service and the audio cache service in onStart and registers four broadcast receivers,
 * then undoes both in onStop. The playlist is either built directly from the arrays or loaded and
 * expanded by the Radio32296_PlaylistManager service. That service's broadcasts reach
 * PlaylistManagerReceiver, which installs the result. Buttons, list taps and context-menu entries
 * send intents to the audio service. Its state and position broadcasts come back through
 * AudioServiceReceiver to update the title, time and buttons.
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

import java.io.File;
import java.io.IOException;

/**
 * As the click listener, onClick handles the play, pause, stop, previous, next, shuffle and repeat
 * controls.
 */
public class Radio32296 extends SherlockListActivity
                              implements View.OnClickListener
{
    /**
     * PLAYLIST_ID names the playlist when a shell is built for expansion. PLAYLIST_FILENAME is the
     * file the manager loads from and saves to.
     */
    private static final String PLAYLIST_ID = "Radio32296/radio_playlist_255271_214224_32296", PLAYLIST_FILENAME = "Radio32296_playlist.json";
    /**
     * The four arrays are read in parallel, one entry per track. Their ids are passed to the
     * manager and to Playlist.isExpandable.
     */
    private static final int TRACK_FILES_RESOURCE_ID = R.array.Radio32296_track_files, TRACK_TITLES_RESOURCE_ID = R.array.Radio32296_track_titles, TRACK_DESCRIPTIONS_RESOURCE_ID = R.array.Radio32296_track_descriptions, TRACK_TYPES_RESOURCE_ID = R.array.Radio32296_track_types, BACKGROUND_IMAGE_RESOURCE_ID = R.drawable.radio32296_background_image;
    /**
     * 1 × 24 × 60 × 60 × 1000 = 86,400,000 ms, one day. This is the maximum age passed when
     * loading the saved playlist. onCreate passes 0 instead when a track-info dialog was pending.
     */
    private static final long CACHE_AGE_MILLISECS = 1L * 24L * 60L * 60L * 1000L;

    private static final String ANALYTICS_ACTIVITY_NAME = "Radio", ANALYTICS_EVENT_CATEGORY = ANALYTICS_ACTIVITY_NAME, ANALYTICS_EVENT_ACTION_TUNE_IN = "Play", ANALYTICS_EVENT_ACTION_REFRESH = "Refresh", ANALYTICS_EVENT_ACTION_SHOW_TRACK_INFO = "Show Track Info", ANALYTICS_EVENT_ACTION_ERROR = "Error", ANALYTICS_EVENT_ACTION_ERROR_NO_ITEM = ANALYTICS_EVENT_ACTION_ERROR + " (AudioItem null)", ANALYTICS_EVENT_LABEL = "Radio32296";

    /**
     * Ids for the managed dialogs shown through showDialog and built in onCreateDialog.
     */
    private static final int DIALOG_ABOUT = 0, DIALOG_TRACK_INFO = 2, DIALOG_PROGRESS = 3;

    private static ActionBarHelper2 actionBarHelper = new ActionBarHelper2();

    /**
     * -1 means not yet read. onCreate fills it from the navigation mode, and it is passed to the
     * action bar helpers and the share fallback title.
     */
    int theme = -1;

    private PlayerType streamType = PlayerType.STREAM;

    private CacheRefreshTask4 refreshTask;

    static boolean enabled = true;

    // fixed settings of this radio screen
    static RepeatMode getRepeatModeOff() { return RepeatMode.OFF; }
    static boolean deferPlaybackRefresh() { return false; }
    static boolean hasTimeDisplay() { return true; }
    static boolean showsNowPlayingText() { return true; }
    static boolean showsDownloadStatus() { return false; }

    private Toast toast = null;
    /**
     * Mirrors the last text given to setTrackTitle, even when no view was found. It is saved in
     * instance state and compared with the no-track placeholder by AudioServiceReceiver.
     */
    String statusText;
    /**
     * serviceConnected and bindRequested are both cleared in onStop. bindRequested marks a bind
     * already asked for, so onStart and playTrack do not bind twice.
     */
    boolean serviceConnected = false;
    private boolean bindRequested = false;
    private PlaylistManagerReceiver playlistReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private AudioCacheServiceReceiver cacheReceiver;

    /**
     * Null until the connection delivers it and again after onDestroy. Nearly every method checks
     * it before use.
     */
    AudioService audioService;
    private AudioServiceReceiver audioReceiver;
    /**
     * When the cache service is not bound, downloads and deletes are sent to it as intents instead
     * of direct calls.
     */
    AudioCacheService audioCache;
    boolean cacheServiceConnected;

    /**
     * The list shown on screen. PlaylistManagerReceiver replaces it after each load or expand, and
     * onCreate replaces it when building from resources.
     */
    Playlist playlist;
    /**
     * These flags gate the context-menu entries and the actions behind them. Only canShare starts
     * as true.
     */
    private boolean canSetRingtone = false, canSetNotification = false, canSetAlarm = false, canShare = true;
    private boolean hasShareMenu = false;
    boolean dirty = false;

    /**
     * initialLoad is true only after a fresh create, and setupList uses it once to decide on
     * autoplay. showingTrackInfo tells onPrepareDialog and onSaveInstanceState that the info
     * dialog is open.
     */
    boolean initialLoad, showingTrackInfo;
    AudioItem trackInfoItem;
    String trackTitle, trackAlbum, trackArtist, trackYear, trackShoutcast;
    String trackDescription;
    /**
     * The dialog's scroll offset, saved in onSaveInstanceState and reapplied by ScrollRestorer
     * after the dialog lays out.
     */
    int trackInfoScrollY;
    /**
     * Set true in onRetainNonConfigurationInstance and false again in onPause.
     */
    private boolean retainingConfig;
    private View trackInfoView;

    private ImageView backgroundView;
    PendingTask pendingTask;
    /**
     * seekBar and timeView are looked up lazily by resetSeekBar and setTimeText. onStop clears
     * seekBar so it is found again after a restart.
     */
    SeekBar seekBar;
    TextView timeView;
    private TextView titleView;
    private ImageButton playButton, pauseButton, stopButton;

    private final Handler handler = new Handler();
    private Parcelable listState;
    /**
     * Added to a list position to get a playlist index, in onListItemClick and in both
     * context-menu methods. It stays 0 here.
     */
    private int playlistOffset = 0;

    /**
     * expandable marks a playlist that needs the manager, hasRefresh keeps the refresh menu item,
     * and refreshing means the spinner is waiting for that item to exist.
     */
    private boolean expandable, hasRefresh, refreshing;
    private MenuItem refreshItem;
    ExpandTask expandTask;

    private int rotation = -1;

    /**
     * connection is for the audio service and connection2 for the cache service. Both are bound in
     * onStart and unbound in onStop.
     */
    private ServiceConnection connection = new AudioConnection(this),
                              connection2 = new SecondaryConnection(this);

    /**
     * Drives the blinking of the time while paused. startBlinking and stopBlinking control it, and
     * onDestroy stops it.
     */
    ProgressTicker ticker = new ProgressTicker(new PositionListener(this));

    /**
     * refreshPlayback posts this on timeView one second later, so progress updates repeat while a
     * track plays.
     */
    Runnable progressRunnable = new ProgressRunner(this);

    /**
     * Builds "title (album, artist, year)" from whichever parts are non-empty and appends the link
     * when the item has one. For example, with title "T", no album, artist "A" and year "Y", the
     * text is "T (A, Y)". With no title the text is the URI alone. The result is always passed
     * through the listening_to format.
     */
    private String buildShareText(AudioItem item) {
        String text = "";
        if (item != null) {
            String title = item.getTitle();
            if (title != null && title.length() > 0) {
                String album = item.getAlbum(), artist = item.getArtist(), year = item.getYear();
                boolean hasAlbum = album != null && album.length() > 0,
                        hasArtist = artist != null && artist.length() > 0,
                        hasYear = year != null && year.length() > 0;
                // The parentheses appear only if at least one of album, artist or year is present.
                // A bare title stays as it is.
                if (hasAlbum || hasArtist || hasYear) {
                    text = title + " (";
                    if (hasAlbum) {
                        text += album;
                        if (hasArtist)
                            text += ", " + artist;
                        if (hasYear)
                            text += ", " + year;
                    }
                    else if (hasArtist) {
                        text += artist;
                        if (hasYear)
                            text += ", " + year;
                    }
                    else if (hasYear)
                        text += year;
                    text += ")";
                }
                else
                    text = title;
                // A space separates the link from the text, and only when there is text before it.
                if (item.hasLink()) {
                    if (text.length() > 0)
                        text += " ";
                    text += item.getUri();
                }
            }
            else {
                String uri = item.getUri();
                if (uri != null && uri.length() > 0)
                    text = item.getUri();
            }
        }
        return getString(R.string.listening_to, text);
    }

    /**
     * Checks in order that external storage is mounted, that a playlist exists, that the index is
     * valid, that the item is not live, and that the device passes the ringtone test. Any failure
     * shows a toast. Otherwise SetRingtoneService does the work, and its outcome comes back
     * through SetRingtoneReceiver.
     */
    private void setAsRingtone(int index, int ringtoneType) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
                if (item != null) {
                    if (item.getType().isLive())
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
                    else if (!isNonPhoneDevice() && ringtoneType == RingtoneManager.TYPE_RINGTONE)
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.dalvitix.dev2.edoaudiobible.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.dalvitix.dev2.edoaudiobible.SetRingtoneService.AUDIO_FOLDER", playlist.getAudioFolder());
                        intent.putExtra("com.dalvitix.dev2.edoaudiobible.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                }
                else
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
            else
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
        else
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
    }

    /**
     * Asks the manager service to load PLAYLIST_FILENAME if it is no older than maxAgeMillisecs.
     * The answer arrives later as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED in
     * PlaylistManagerReceiver.
     */
    private void loadPlaylist(long maxAgeMillisecs) {
        Intent intent = new Intent("com.dalvitix.dev2.edoaudiobible.Radio32296.PlaylistManager.action.LOAD", null, this, Radio32296_PlaylistManager.class);
        intent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
        startService(intent);
    }

    /**
     * The first call creates the adapter and later calls only swap its playlist. The saved scroll
     * position is then restored, and on the first load after a fresh create it decides whether to
     * start playback. It does nothing when listView is null.
     */
    void setupList(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null)
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio32296));
            else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(playlist);
            }

            // listIndex and listTop come from saveListPosition. Both default to 0, the top of the
            // list.
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                int position = prefs.getInt("listIndex", 0), top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(position, top);
            }

            // Runs once, when the playlist and the service are both present after a fresh create.
            // Clearing initialLoad stops later reloads from restarting playback.
            if (initialLoad && playlist != null && audioService != null) {
                boolean startPlaying = false, samePlaylist = playlist.matches(audioService.getPlaylist());
                // Track 0 starts when the service asks for autoplay, or when the service is paused
                // on a different playlist.
                if (audioService.shouldAutoPlay())
                    startPlaying = true;
                else if (audioService.isPaused() && !samePlaylist)
                    startPlaying = true;
                if (startPlaying)
                    playTrack(0);
                initialLoad = false;
            }
        }
    }

    /**
     * Applies the order to both the activity's and the service's playlist and persists it under
     * PLAYLIST_MODE. A null or empty toast text, as used by the options menu, changes the order
     * silently.
     */
    private void setPlayOrder(PlayOrder playOrder, String toastText) {
        if (playlist != null)
            playlist.setPlayOrder(playOrder);
        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null)
            servicePlaylist.setPlayOrder(playOrder);
        SharedPreferences prefs = getSharedPreferences("com.dalvitix.dev2.edoaudiobible.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playOrder.name());
                // commit writes synchronously, so the preference is stored before the toast shows.
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0)
            showToast(toastText);
    }

    /**
     * Same pattern as setPlayOrder. The mode goes to the service itself rather than to its
     * playlist, and it is persisted under REPEAT_MODE.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastText) {
        if (audioService != null)
            audioService.setRepeatMode(repeatMode);
        if (playlist != null)
            playlist.setRepeatMode(repeatMode);
        SharedPreferences prefs = getSharedPreferences("com.dalvitix.dev2.edoaudiobible.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0)
            showToast(toastText);
    }

    /**
     * Reuses one Toast, so quick repeated taps replace the text instead of queueing several
     * toasts.
     */
    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * showStop shows pause and hides play, but only while this screen's playlist is active.
     * Otherwise play is shown. The stop button is never touched.
     */
    void setButtonVisible(boolean showStop) {
        boolean stop = showStop && isPlaylistActive();
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            if (stop)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            if (stop)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }

    boolean isInCache(String uri) {
        // True only when the cache service is bound, the URI is non-empty and a file exists at the
        // cache's path. With no cache bound the answer is false even if the file exists.
        return audioCache != null && uri != null && uri.length() > 0 && new File(audioCache.getItemPath(uri)).exists();
    }

    /**
     * Marks the index as current and hands the playlist to the service with player type 3 and
     * autoplay off. It then starts the service's play action with the track index. The adapter
     * item is only checked for existence.
     */
    void playTrack(int index) {
        if (playlist != null)
            playlist.setCurrentIndex(index);
        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.setPlayerType(3);
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.TRACK_INDEX", index);
            startService(intent);
            // Dropping titleView makes the next refreshPlayback set the title from the service's
            // now-playing text.
            titleView = null;
            // If not yet connected, it binds with the same intent and sets bindRequested so
            // onStart does not bind again. When already connected the screen refreshes at once.
            if (!serviceConnected) {
                bindRequested = true;
                bindService(intent, connection, Context.BIND_AUTO_CREATE);
            }
            else
                refreshPlayback();
        }
    }

    /**
     * Hands a new playlist to the service while keeping the service's current track. If the
     * service's list is this.playlist itself, the index is left alone. If it only matches, the
     * current item is found by index, then by equality, then by URI, with -1 when not found. If it
     * does not match, the method returns without touching the service, so playback from another
     * screen keeps its list.
     */
    void applyPlaylist(Playlist playlist) {
        if (audioService != null && playlist != null) {
            Playlist oldPlaylist = audioService.getPlaylist();
            if (oldPlaylist != null) {
                Playlist.prepareComparison();
                if (!oldPlaylist.equals(this.playlist)) {
                    if (oldPlaylist.matches(playlist)) {
                        int index = oldPlaylist.getCurrentIndex();
                        if (index == -1 || !AudioItem.areEqual(oldPlaylist.getItem(index), audioService.getCurrentItem())) {
                            AudioItem item = audioService.getCurrentItem();
                            if (item != null) {
                                index = playlist.indexOf(item);
                                if (index == -1)
                                    index = playlist.indexOfUri(item.getUri());
                            }
                            else
                                index = -1;
                        }
                        // An index of -1 or out of range leaves the new playlist's own current
                        // index.
                        if (playlist.isValidIndex(index))
                            playlist.setCurrentIndex(index);
                    }
                    else
                        return;
                }
                // Copying the state lets rows show playing or paused right after the swap.
                playlist.setPlayerState(audioService.getPlayerState());
            }
            audioService.setPlaylist(playlist);
            audioService.setPlayerType(3);
        }
    }

    void setTimeText(String text) {
        if (timeView == null)
            timeView = (TextView) findViewById(R.id.time_current);
        if (timeView != null)
            timeView.setText(text);
    }

    /**
     * Any type other than alarm, ringtone or notification throws IllegalArgumentException.
     * setAsRingtone only passes those three.
     */
    private String getTypeLabel(int ringtoneType) {
        String label = null;
        switch(ringtoneType) {
            case RingtoneManager.TYPE_ALARM:
                label = getString(R.string.alarm_sound);
                break;
            case RingtoneManager.TYPE_RINGTONE:
                label = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                label = getString(R.string.notification_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return label;
    }

    /**
     * statusText is updated even when the title view cannot be found, so the text still survives
     * in saved state.
     */
    void setTrackTitle(String text) {
        statusText = text;
        if (titleView == null)
            titleView = (TextView) findViewById(R.id.track_title);
        if (titleView != null)
            titleView.setText(text);
    }

    void resetSeekBar() {
        if (seekBar == null)
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null)
            seekBar.setProgress(0);
        // Resetting the bar also resets the time text, so both start again from zero.
        setTimeText("0:00");
    }

    /**
     * Does nothing until setTimeText has found timeView. Only then is the ticker's blinking stopped
     * and the time made visible; startBlinking, called on a pause, starts the blinking.
     */
    void stopBlinking() {
        if (ticker != null && timeView != null) {
            ticker.stop();
            timeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unlike stopBlinking this does not wait for timeView. The ticker starts even before the time
     * view has been found.
     */
    void startBlinking() {
        if (ticker != null)
            ticker.start();
    }

    /**
     * Builds an empty shell playlist with the fixed id, automatic expansion, repeat off and the
     * owner class. It publishes the shell through the manager's static slot, then starts EXPAND
     * with the four resource ids and a save-after-expanding flag. The result returns as
     * PLAYLIST_EXPANDED or ERROR. If the shell cannot be built, a toast shows and the list is set
     * up with the playlist already held.
     */
    final void refreshPlaylist() {
        Intent intent = new Intent("com.dalvitix.dev2.edoaudiobible.Radio32296.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio32296_PlaylistManager.class);
        PlaylistExpander builder = new PlaylistExpander(this);
        Playlist playlist = builder.setPlaylistId(PLAYLIST_ID).setExpandMode(ExpandMode.AUTOMATIC).setPlayOrder(getPlayOrderOrDefault()).setRepeatMode(RepeatMode.OFF).setOwnerClass(getClass().getName()).build();
        if (playlist != null) {
            Radio32296_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILES_RES_ID", TRACK_FILES_RESOURCE_ID);
            intent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.TITLES_RES_ID", TRACK_TITLES_RESOURCE_ID);
            intent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID", TRACK_DESCRIPTIONS_RESOURCE_ID);
            intent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID", TRACK_TYPES_RESOURCE_ID);
            intent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
            intent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // Shown at once if the refresh menu item exists. Otherwise the spinner is marked
            // pending until onCreateOptionsMenu runs.
            showRefreshSpinner();
        }
        else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            setupList(getListView());
        }
    }

    final PlayOrder getPlayOrderOrDefault() {
        PlayOrder playOrder = PlayOrder.SEQUENTIAL;
        if (playOrder == null) {
            if (playlist != null)
                playOrder = playlist.getPlayOrder();
            else if (audioService != null)
                playOrder = audioService.getPlayOrder();
            else
                playOrder = PlayOrder.SEQUENTIAL;
        }
        return playOrder;
    }

    /**
     * Stores the first visible row, the pixel offset of its top child (0 for an empty list) and,
     * when a playlist exists, its player state and current index. It is called from onPause and
     * before a refresh, so setupList can restore the scroll after a reload.
     */
    private void saveListPosition() {
        int position = getListView().getFirstVisiblePosition();
        View topView = getListView().getChildAt(0);
        int top = topView == null ? 0 : topView.getTop();
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", position);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    final boolean isPlaylistActive() {
        // Guards most playback updates, including every action of AudioServiceReceiver. It is
        // false while the service is unbound, before a playlist exists, or when the service plays
        // another list.
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    private boolean isNonPhoneDevice() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // True when there is no TelephonyManager or when the phone type is anything other than
        // NONE.
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Prefers the service's now-playing text, skipped when empty or the no-track placeholder, plus
     * the current item's link. Without a current service track it uses the playlist's current item
     * through buildShareText. If the text is still empty, the action bar title is used. The result
     * is a plain-text SEND intent.
     */
    private Intent createShareIntent() {
        Intent intent = null;
        String text = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String trackTitle = audioService.getNowPlayingText();
            boolean hasTitle = trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track));
            if (hasTitle)
                text = getString(R.string.listening_to, trackTitle);
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.hasLink()) {
                if (text.length() > 0)
                    text += " ";
                text += item.getUri();
            }
        }
        else if (playlist != null) {
            if (playlist.getCurrentIndex() != -1)
                text = buildShareText(playlist.getCurrentItem());
        }
        if (text.length() == 0)
            text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, theme));
        intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    /**
     * refreshing means "spinner wanted but menu item missing". It is cleared once the spinner is
     * actually shown, and onCreateOptionsMenu shows it when the flag is set.
     */
    private void showRefreshSpinner() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshing = false;
        }
        else
            refreshing = true;
    }

    /**
     * Clears the pending flag too, so a later menu rebuild does not bring the spinner back.
     */
    final void hideRefreshSpinner() {
        if (refreshItem != null)
            refreshItem.setActionView(null);
        refreshing = false;
    }

    /**
     * Acts only for this screen's active playlist. The title is taken from the service only when
     * titleView has not been looked up, which is the case after playTrack or onStop clear it. A
     * position of -1 shows 0:00.
     */
    final void refreshPlayback() {
        if (audioService != null && isPlaylistActive()) {
            if (audioService.hasCurrentTrack()) {
                if (titleView == null)
                    setTrackTitle(audioService.getNowPlayingText());
                int position = audioService.getCurrentPosition();
                if (position != -1)
                    setTimeText(TimeFormatter.format(position));
                else
                    setTimeText("0:00");
                if (audioService.isPlaying()) {
                    if (timeView != null) {
                        // Removing first stops repeated calls from stacking several runnables, so
                        // updates come once a second.
                        timeView.removeCallbacks(progressRunnable);
                        timeView.postDelayed(progressRunnable, 1000);
                    }
                }
            }
            else
                setTimeText("0:00");
            // The buttons follow the service's playing flag even when there is no current track.
            setButtonVisible(audioService.isPlaying());
        }
    }

    /**
     * Brings the rows' cache states in line again, in place of a refresh still running.
     */
    final void refreshCacheStates() {
        // Any earlier task is cancelled before a new one starts, so only the newest refresh runs
        // from here.
        if (refreshTask != null)
            refreshTask.cancel(true);
        refreshTask = new CacheRefreshTask4();
        // The activity reference is set before execute so the task can reach it.
        refreshTask.radio = this;
        refreshTask.execute();
    }

    /**
     * The playlist must be put into the manager's static slot before the intent starts, because
     * the intent carries only the file name.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.dalvitix.dev2.edoaudiobible.Radio32296.PlaylistManager.action.SAVE", null, this, Radio32296_PlaylistManager.class);
        intent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Radio32296_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // The tracker is told before super, which finishes the activity.
        ActivityTracker.onActivityBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                // Re-sends the playlist, the current index (0 without a playlist) and player type
                // 3 on every play tap, so the service plays this screen's list.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.setPlayerType(3);
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.TRACK_INDEX", playlist == null ? 0 : playlist.getCurrentIndex());
                    intent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.PLAYER_TYPE", 3);
                    startService(intent);
                    Analytics.trackEvent(ANALYTICS_EVENT_CATEGORY, ANALYTICS_EVENT_ACTION_TUNE_IN, ANALYTICS_EVENT_LABEL);
                }
            }
            else if (id == R.id.pause) {
                if (audioService != null)
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
            else if (id == R.id.stop) {
                if (audioService != null)
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            else if (id == R.id.prev) {
                // When this list is playing, the service rewinds. Otherwise only the playlist's
                // cursor moves back and rows redraw, with no sound.
                if (isPlaylistActive())
                    startService(new Intent(audioService.getRewindAction(), null, this, audioService.getClass()));
                else {
                    if (playlist != null) {
                        playlist.moveToPrevious();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                    else
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next) {
                // Next mirrors previous. When the list is not active, the cursor moves by
                // AdvanceReason.MANUAL without starting playback.
                if (isPlaylistActive())
                    startService(new Intent(audioService.getSkipAction(), null, this, audioService.getClass()));
                else {
                    if (playlist != null) {
                        playlist.moveToNext(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                    else
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle_box) {
                // Toggles between sequential and shuffle, with a toast naming the new state.
                if (getPlayOrderOrDefault() == PlayOrder.SEQUENTIAL)
                    setPlayOrder(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                else
                    setPlayOrder(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
            else if (id == R.id.indicator_repeat_box) {
                RepeatMode repeatMode = getRepeatModeOff();
                switch(repeatMode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * The menu item id carries the list position, set in onCreateContextMenu, and the group
     * selects the action. playlistOffset turns the position into a playlist index. An id of -1 or
     * an unknown group goes to super.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        int position = item.getItemId();
        if (position != -1) {
            handled = true;
            position += playlistOffset;
            int group = item.getGroupId();
            switch (group) {
                case 1: // set ringtone
                    // Each ringtone-style action checks the same flag that decided whether its
                    // entry was added.
                    if (canSetRingtone)
                        setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2: // set notification sound
                    if (canSetNotification)
                        setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3: // set alarm sound
                    if (canSetAlarm)
                        setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    break;
                case 4: // share
                    // Shares the chosen row, not the playing track, using the same text rules as
                    // buildShareText.
                    if (canShare) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                String text = buildShareText(audioItem);
                                if (text.length() == 0)
                                    text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, theme));
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, text);
                            }
                            else
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                        else
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        if (intent != null)
                            startActivity(intent);
                    }
                    break;
                case 6: // track info
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioItem.getType().isLive();
                            // Remembers the item and shows the progress dialog. onPrepareDialog
                            // for that dialog starts the matching info task.
                            trackInfoItem = audioItem;
                            showDialog(DIALOG_PROGRESS);
                        }
                    }
                    break;
                case 11: // download and play
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        // Only downloadable, non-live items are fetched. A bound cache is called
                        // directly, otherwise the cache service gets a DOWNLOAD intent with
                        // AUTOPLAY true.
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getType().isLive()) {
                            if (audioCache != null)
                                audioCache.requestDownload(audioItem.getUri(), false, true);
                            else {
                                Intent downloadIntent = new Intent("com.dalvitix.dev2.edoaudiobible.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.FROM_URI", audioItem.getUri());
                                downloadIntent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.AUTOPLAY", true);
                                startService(downloadIntent);
                            }
                            Analytics.trackEvent(ANALYTICS_EVENT_CATEGORY, ANALYTICS_EVENT_ACTION_TUNE_IN, ANALYTICS_EVENT_LABEL);
                        }
                    }
                    break;
                case 12: // download only
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        // The same as download and play, but with autoplay off, and no analytics
                        // event is sent.
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getType().isLive()) {
                            if (audioCache != null)
                                audioCache.requestDownload(audioItem.getUri(), false, false);
                            else {
                                Intent downloadIntent = new Intent("com.dalvitix.dev2.edoaudiobible.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.FROM_URI", audioItem.getUri());
                                downloadIntent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.AUTOPLAY", false);
                                startService(downloadIntent);
                            }
                        }

                    }
                    break;
                case 13: // cancel download
                    if (playlist != null) {
                        // Cancelling needs the bound cache. There is no intent fallback here, so
                        // it does nothing while the cache is unbound.
                        if (audioCache != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null)
                                audioCache.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                case 14: // play
                    playTrack(position);
                    Analytics.trackEvent(ANALYTICS_EVENT_CATEGORY, ANALYTICS_EVENT_ACTION_TUNE_IN, ANALYTICS_EVENT_LABEL);
                    break;
                case 15: // play
                    playTrack(position);
                    Analytics.trackEvent(ANALYTICS_EVENT_CATEGORY, ANALYTICS_EVENT_ACTION_TUNE_IN, ANALYTICS_EVENT_LABEL);
                    break;
                case 16: // pause
                    if (audioService != null && playlist != null) {
                        // Pause and stop act only on the row that is the current index of the
                        // playlist the service is playing. Other rows do nothing.
                        boolean samePlaylist = playlist.matches(audioService.getPlaylist()), playable = samePlaylist && playlist.isCurrentIndex(position);
                        if (samePlaylist && playable) {
                            audioService.setPlayerType(3);
                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                        }
                    }
                    break;
                case 17: // stop
                    if (audioService != null && playlist != null) {
                        boolean samePlaylist = playlist.matches(audioService.getPlaylist()), playable = samePlaylist && playlist.isCurrentIndex(position);
                        if (samePlaylist && playable) {
                            audioService.setPlayerType(3);
                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                        }
                    }
                    break;
                case 18: // reset
                    if (audioService != null && playlist != null) {
                        boolean samePlaylist = playlist.matches(audioService.getPlaylist()), playable = samePlaylist && playlist.isCurrentIndex(position);
                        boolean changed = false;
                        // For the playing row, the service seeks to 0 and the cache's stored index
                        // for its URI becomes 0. For other rows only the cache entry is reset.
                        // Rows redraw only if something changed.
                        if (samePlaylist && playable) {
                            audioService.setPlayerType(3);
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (audioCache != null)
                                audioCache.setItemIndex(playlist.getItemUri(position), 0);
                            changed = true;
                        }
                        else if (audioCache != null) {
                            audioCache.setItemIndex(playlist.getItemUri(position), 0);
                            changed = true;
                        }
                        if (changed) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case 19: // delete
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            // Deletes through the bound cache, or sends a DELETE intent when the
                            // cache is not bound.
                            if (audioCache != null)
                                audioCache.deleteItem(audioItem.getUri());
                            else {
                                Intent intent = new Intent("com.dalvitix.dev2.edoaudiobible.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.FROM_URI", audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    handled = super.onContextItemSelected(item);
                    break;
            }
        }
        else
            handled = super.onContextItemSelected(item);
        return handled;
    }

    /**
     * Builds the screen, restores the track-info and refresh state from the bundle, then gets a
     * playlist in one of three ways. An expandable list is loaded from file, a plain list is built
     * from resources, and if the manager is already busy the screen waits for its broadcast.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // NO_ID keeps the inflated layout's own id instead of replacing it with the stub's.
            stub.setInflatedId(ViewStub.NO_ID);
            View inflated = stub.inflate();
            if (inflated != null) {
                TextView titleText = (TextView) inflated.findViewById(R.id.track_title);
                if (titleText != null) {
                    // A colour that cannot be parsed is caught, and the title keeps its default
                    // colour.
                    try {
                        titleText.setTextColor(ColorParser.parse("#1c1c1c"));
                    }
                    catch (IllegalArgumentException e) {
                    }
                }
            }
            else
                stub.setVisibility(View.GONE);
        }

        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null)
            playButton.setOnClickListener(this);
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);
        if (stopButton == null)
            stopButton = (ImageButton) findViewById(R.id.stop);
        if (stopButton != null)
            stopButton.setOnClickListener(this);
        Analytics.initialize(this);

        if (theme == -1)
            theme = ActionBarHelper.getNavigationMode(this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, Radio32296.actionBarHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.setUpNavigation(this, actionBar, theme);
        }
        ListView listView = getListView();
        // Long presses on rows reach onCreateContextMenu.
        registerForContextMenu(listView);
        backgroundView = (ImageView) findViewById(R.id.background_image);
        if (backgroundView != null)
            ImageLoader.loadImage(backgroundView, getResources(), BACKGROUND_IMAGE_RESOURCE_ID);

        boolean trackInfoPending = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // True when the info dialog was open or an info fetch was under way when the state was
            // saved. It later forces a load with maximum age 0.
            trackInfoPending = showingTrackInfo || trackInfoItem != null;
            trackTitle = savedInstanceState.getString("TrackInfoTitle");
            trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackArtist = savedInstanceState.getString("TrackInfoArtist");
            trackYear = savedInstanceState.getString("TrackInfoYear");
            trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
                setTrackTitle(statusText);
            // Restores the pending-spinner and menu flags, so the refresh item and spinner survive
            // a rotation.
            refreshing = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            hasRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            expandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        initialLoad = savedInstanceState == null;

        // When the manager is idle, an expandable list is loaded from its file and arrives through
        // PlaylistManagerReceiver. A plain list is built at once from the four arrays and shown.
        if (!Radio32296_PlaylistManager.isLoadingOrExpanding(this)) {
            expandable = Playlist.isExpandable(this, TRACK_TYPES_RESOURCE_ID, TRACK_FILES_RESOURCE_ID);
            if (expandable) {
                hasRefresh = true;
                loadPlaylist(trackInfoPending ? 0 : CACHE_AGE_MILLISECS);
            }
            else {
                PlaylistExpander builder = new PlaylistExpander(this);
                playlist = builder.setPlaylistId(PLAYLIST_ID).setTracks(this, TRACK_FILES_RESOURCE_ID, TRACK_TITLES_RESOURCE_ID, TRACK_DESCRIPTIONS_RESOURCE_ID, TRACK_TYPES_RESOURCE_ID).setExpandMode(ExpandMode.AUTOMATIC).setPlayOrder(getPlayOrderOrDefault()).setRepeatMode(RepeatMode.OFF).setOwnerClass(getClass().getName()).build();
                setupList(listView);
            }
        }
        else {
            // The manager is already busy, so only the flags are recomputed, and only on a fresh
            // start. A running expansion shows the spinner, and the result comes by broadcast.
            if (savedInstanceState == null)
                hasRefresh = expandable = Playlist.isExpandable(this, TRACK_TYPES_RESOURCE_ID, TRACK_FILES_RESOURCE_ID);
            if (Radio32296_PlaylistManager.isExpanding(this))
                showRefreshSpinner();
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onActivityCreated(this);

        ActivityInitializer.initialize(this);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null)
            rotation = display.getRotation();
    }

    /**
     * Entries use the raw list position as their item id. onContextItemSelected adds
     * playlistOffset later. No entries are added for a row outside the playlist.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position + playlistOffset;
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            // The ringtone entry also needs isNonPhoneDevice to be true, the same test
            // setAsRingtone applies.
            if (canSetRingtone && isNonPhoneDevice())
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            if (canSetNotification)
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            if (canSetAlarm)
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            if (canShare) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Managed dialogs are created once per id and then reused. Their content is filled in
     * onPrepareDialog each time they are shown.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_TRACK_INFO:
                // Kept in a field so onPrepareDialog can fill it and onSaveInstanceState can read
                // its scroll position.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                                .setTitle(R.string.track_info_dialog_title)
                                .setView(trackInfoView)
                                .setPositiveButton(android.R.string.ok, new OkListener(this))
                                .setOnCancelListener(new InfoCancelListener(this))
                                .create();
                break;
            case DIALOG_PROGRESS:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new ProgressCancelListener(this));
                break;
            case DIALOG_ABOUT:
                dialog = DialogFactory.createDialog(this);
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (hasShareMenu) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                // The cast assumes the menu resource gives the share item a ShareActionProvider.
                // The intent reflects the track at the moment the menu is built.
                ShareActionProvider actionProvider = (ShareActionProvider) item.getActionProvider();
                actionProvider.setShareHistoryFileName("share_history.xml");
                actionProvider.setShareIntent(createShareIntent());
            }
        }
        else
            menu.removeItem(R.id.share);

        ActionBarHelper.inflateCommonMenu(inflater, menu);

        // The refresh item stays only when hasRefresh is set. A spinner requested before the menu
        // existed is shown now.
        if (hasRefresh) {
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshing)
                showRefreshSpinner();
        }
        else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels the running info task, stops the ticker, drops the service reference and clears the
     * background drawables so the image can be released.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onActivityDestroyed(this);
        super.onDestroy();
        if (expandTask != null) {
            expandTask.cancel(true);
            expandTask = null;
        }
        trackInfoItem = null;
        if (ticker != null) {
            ticker.stop();
        }
        audioService = null;
        if (backgroundView != null) {
            backgroundView.setImageDrawable(null);
            backgroundView.setBackgroundDrawable(null);
            backgroundView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView list, View view, int pos, long id) {
        int index = pos + playlistOffset;
        // Each tap plays the tapped row and sends an analytics event.
        if (index >= 0) {
            playTrack(index);
            Analytics.trackEvent(ANALYTICS_EVENT_CATEGORY, ANALYTICS_EVENT_ACTION_TUNE_IN, ANALYTICS_EVENT_LABEL);
        }
        super.onListItemClick(list, view, pos, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // Shuffle items leave handled false, so they also go through ActionBarHelper and super.
        // Repeat items count as handled only when a playlist exists.
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null)
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved first so setupList can restore it once the expanded
                // playlist arrives.
                saveListPosition();
                refreshPlaylist();
                Analytics.trackEvent(ANALYTICS_EVENT_CATEGORY, ANALYTICS_EVENT_ACTION_REFRESH, ANALYTICS_EVENT_LABEL);
                Analytics.trackEvent(ANALYTICS_EVENT_CATEGORY, ANALYTICS_EVENT_ACTION_REFRESH, null);
                handled = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                setPlayOrder(PlayOrder.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlayOrder(PlayOrder.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    if (audioService != null) {
                    }
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }
        if (!handled)
            handled = ActionBarHelper.handleMenuItem(this, item);
        if (!handled)
            handled = super.onOptionsItemSelected(item);
        return handled;
    }

    @Override
    protected void onPause() {
        ActivityTracker.onActivityPaused(this);
        super.onPause();
        // Saves the scroll and player state every time the screen leaves the foreground.
        saveListPosition();
        retainingConfig = false;
    }

    /**
     * For the info dialog, each field's heading, line and text are shown when the value is
     * non-empty and hidden otherwise. A missing title shows the no-title text instead.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackTitle != null && trackTitle.length() > 0)
                        titleText.setText(trackTitle);
                    else
                        titleText.setText(getString(R.string.track_has_no_title));
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading), artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackArtist != null && trackArtist.length() > 0) {
                    if (artistHeading != null)
                        artistHeading.setVisibility(View.VISIBLE);
                    if (artistLine != null)
                        artistLine.setVisibility(View.VISIBLE);
                    if (artistText != null) {
                        artistText.setText(trackArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (artistHeading != null)
                        artistHeading.setVisibility(View.GONE);
                    if (artistLine != null)
                        artistLine.setVisibility(View.GONE);
                    if (artistText != null)
                        artistText.setVisibility(View.GONE);
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading), albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackAlbum != null && trackAlbum.length() > 0) {
                    if (albumHeading != null)
                        albumHeading.setVisibility(View.VISIBLE);
                    if (albumLine != null)
                        albumLine.setVisibility(View.VISIBLE);
                    if (albumText != null) {
                        albumText.setText(trackAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (albumHeading != null)
                        albumHeading.setVisibility(View.GONE);
                    if (albumLine != null)
                        albumLine.setVisibility(View.GONE);
                    if (albumText != null)
                        albumText.setVisibility(View.GONE);
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading), yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackYear != null && trackYear.length() > 0) {
                    if (yearHeading != null)
                        yearHeading.setVisibility(View.VISIBLE);
                    if (yearLine != null)
                        yearLine.setVisibility(View.VISIBLE);
                    if (yearText != null) {
                        yearText.setText(trackYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (yearHeading != null)
                        yearHeading.setVisibility(View.GONE);
                    if (yearLine != null)
                        yearLine.setVisibility(View.GONE);
                    if (yearText != null)
                        yearText.setVisibility(View.GONE);
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading), shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackShoutcast != null && trackShoutcast.length() > 0) {
                    if (shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    if (shoutcastLine != null)
                        shoutcastLine.setVisibility(View.VISIBLE);
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.GONE);
                    if (shoutcastLine != null)
                        shoutcastLine.setVisibility(View.GONE);
                    if (shoutcastText != null)
                        shoutcastText.setVisibility(View.GONE);
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading), descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackDescription != null && trackDescription.length() > 0) {
                    if (descriptionHeading != null)
                        descriptionHeading.setVisibility(View.VISIBLE);
                    if (descriptionLine != null)
                        descriptionLine.setVisibility(View.VISIBLE);
                    if (descriptionText != null) {
                        descriptionText.setText(trackDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        // Posted so the saved scroll is applied after layout, once the
                        // description's height is known.
                        if (scrollView != null)
                            scrollView.post(new ScrollRestorer(this, scrollView));
                    }
                }
                else {
                    if (descriptionHeading != null)
                        descriptionHeading.setVisibility(View.GONE);
                    if (descriptionLine != null)
                        descriptionLine.setVisibility(View.GONE);
                    if (descriptionText != null)
                        descriptionText.setVisibility(View.GONE);
                }
            }
        }
        else if (id == DIALOG_PROGRESS) {
            // The task depends on the item's kind. Live items go to ExpandPlaylistTask on the URI,
            // assets to AssetTrackInfoTask on an opened asset, and other items to FileInfoTask on
            // the URI. expandTask holds the task so onDestroy can cancel it.
            if (trackInfoItem != null) {
                if (trackInfoItem.getType().isLive()) {
                    AudioItem trackInfoItem = this.trackInfoItem;
                    this.trackInfoItem = trackInfoItem;
                    ExpandCallback expandCallback = new ExpandCallback(this, trackInfoItem);
                    ExpandPlaylistTask expandPlaylistTask = new ExpandPlaylistTask(expandCallback);
                    expandTask = expandPlaylistTask;
                    expandPlaylistTask.execute(new String[] { trackInfoItem.getUri() });
                }
                else {
                    AudioItem trackInfoItem = this.trackInfoItem;
                    this.trackInfoItem = trackInfoItem;
                    InfoCallback infoCallback = new InfoCallback(this, trackInfoItem);
                    if (trackInfoItem.isAsset()) {
                        AssetTrackInfoTask assetTask = new AssetTrackInfoTask(infoCallback);
                        expandTask = assetTask;
                        try {
                            String filename = trackInfoItem.getUri();
                            String folder = playlist.getAudioFolder();
                            // An asset path is prefixed with the playlist's audio folder. For
                            // example, folder "f" and URI "a.mp3" give "f/a.mp3".
                            if (folder != null && !"".equals(folder))
                                filename = folder + "/" + filename;
                            assetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(filename) });
                        }
                        catch (IOException e) {
                            // When the asset cannot be opened, the task and item are dropped and
                            // the error runnable is posted. It then runs after onPrepareDialog has
                            // returned.
                            e.printStackTrace();
                            expandTask = null;
                            this.trackInfoItem = null;
                            if (handler != null)
                                handler.post(new InfoErrorRunnable(this, trackInfoItem));
                        }
                    }
                    else {
                        FileInfoTask fileTask = new FileInfoTask(infoCallback);
                        expandTask = fileTask;
                        fileTask.execute(new String[] { trackInfoItem.getUri() });
                    }
                }
            }
            else {
                // With no item there is nothing to fetch, so the no-item runnable is posted and
                // the error is counted.
                if (handler != null)
                    handler.post(new NoItemRunnable(this));
                Analytics.trackEvent(ANALYTICS_EVENT_CATEGORY, ANALYTICS_EVENT_ACTION_SHOW_TRACK_INFO, ANALYTICS_EVENT_ACTION_ERROR_NO_ITEM);
            }
        }
        else if (id == DIALOG_ABOUT)
        {
            DialogFactory.prepareDialog(dialog);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Re-syncs an expandable list with the manager's last status. EXPANDED expands again and
        // SAVED loads the saved file. Any other status does nothing.
        if (expandable) {
            ActivityTracker.onActivityRestarted();
            PlaylistStatus status = Radio32296_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED)
                refreshPlaylist();
            else if (status == PlaylistStatus.SAVED)
                loadPlaylist(CACHE_AGE_MILLISECS);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // listState is applied to the list in onResume and then dropped, so it is used only once.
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

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list state is saved into both the field and the bundle.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (trackInfoItem != null)
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live dialog only while it is showing. Otherwise the
        // earlier value is not written.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackTitle);
        outState.putString("TrackInfoAlbum", trackAlbum);
        outState.putString("TrackInfoArtist", trackArtist);
        outState.putString("TrackInfoYear", trackYear);
        outState.putString("TrackInfoShoutcast", trackShoutcast);
        outState.putString("TrackInfoDescription", trackDescription);
        outState.putBoolean("StartProgressWhenActionReady", refreshing);
        outState.putBoolean("NeedRefreshAction", hasRefresh);
        outState.putBoolean("PlaylistIsExpandable", expandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service unless it is connected or already asked for, and binds the cache
     * service. It registers each receiver only if it is null, so a start never registers one
     * twice. The playback views are then refreshed.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onActivityStarted(this);

        ActionBar actionBar = getSupportActionBar();
        ActionBarHelper.applyNavigationMode(actionBar, theme);

        streamType = PodcastPreferences.getPlayerType(this);

        if (!serviceConnected && !bindRequested) {
            bindRequested = true;
            // START with player type 3. BIND_AUTO_CREATE creates the service if it is not already
            // running.
            Intent intent = new Intent("com.dalvitix.dev2.edoaudiobible.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.PLAYER_TYPE", 3);
            bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheServiceConnected)
            bindService(new Intent(this, AudioCacheService.class), connection2, Context.BIND_AUTO_CREATE);

        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.dalvitix.dev2.edoaudiobible.broadcast.STATE_CHANGED");
            filter.addAction("com.dalvitix.dev2.edoaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.dalvitix.dev2.edoaudiobible.broadcast.POSITION_CHANGED");
            filter.addAction("com.dalvitix.dev2.edoaudiobible.broadcast.TRACK_CHANGED");
            filter.addAction("com.dalvitix.dev2.edoaudiobible.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver(this);
            if (audioReceiver != null)
                registerReceiver(audioReceiver, filter);
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.dalvitix.dev2.edoaudiobible.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.dalvitix.dev2.edoaudiobible.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver(this);
            if (ringtoneReceiver != null)
                registerReceiver(ringtoneReceiver, filter);
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.dalvitix.dev2.edoaudiobible.Radio32296.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.dalvitix.dev2.edoaudiobible.Radio32296.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.dalvitix.dev2.edoaudiobible.Radio32296.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.dalvitix.dev2.edoaudiobible.Radio32296.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.dalvitix.dev2.edoaudiobible.Radio32296.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver(this);
            if (playlistReceiver != null)
                registerReceiver(playlistReceiver, filter);
        }

        if (cacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.example.dev2.edoaudiobible.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.example.dev2.edoaudiobible.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.example.dev2.edoaudiobible.AudioCache.broadcast.DELETED");
            filter.addAction("com.example.dev2.edoaudiobible.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            // This receiver has no constructor argument, so the activity is assigned right after
            // creating it.
            cacheReceiver = new AudioCacheServiceReceiver();
            cacheReceiver.radio = this;
            registerReceiver(cacheReceiver, filter);
        }

        // Updates from the service only if one is already held. Otherwise nothing happens until
        // the connection and the broadcasts arrive.
        refreshPlayback();
        Analytics.startSession(this, ANALYTICS_ACTIVITY_NAME);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (expandable)
        {
            // An expandable list is saved only while the manager is neither saving nor expanding,
            // so an unfinished result is not overwritten.
            if (!Radio32296_PlaylistManager.isSavingOrExpanding(this))
                savePlaylist();
        }
        // A running cache-state refresh is cancelled and dropped, so none runs while stopped.
        if (refreshTask != null) {
            refreshTask.cancel(true);
            refreshTask = null;
        }
        // Unbinds a completed or pending connection. Clearing both flags lets the next onStart
        // bind again.
        if (serviceConnected || bindRequested) {
            unbindService(connection);
            serviceConnected = false;
            bindRequested = false;
        }

        // Receivers are unregistered and nulled, which lets onStart register fresh ones next time.
        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // onStart leaves a cache bind, completed or pending, so it is always released here.
        unbindService(connection2);
        cacheServiceConnected = false;
        if (cacheReceiver != null) {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }
        // The views are dropped so the next use looks them up again, and refreshPlayback sets the
        // title anew.
        titleView = null;
        seekBar = null;
        // Also clears the pending flag, so no spinner comes back with the next menu.
        hideRefreshSpinner();

        ActivityTracker.onActivityStopped(this);
        Analytics.endSession(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }
}
