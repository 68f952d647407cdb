/*
 * Builds a playlist screen whose tracks come from resource arrays, either straight away or, when
 * Playlist.isExpandable allows it, through a saved JSON snapshot that Audio26779_PlaylistManager
 * loads or rebuilds and reports back by broadcast. onCreate picks the path. onStart binds the
 * player and cache services and registers four receivers, and onStop releases all of them, so code
 * touching audioService or cached views must cope with null between those points. User actions
 * become intents to the player service, while the receivers feed player state back into the seek
 * bar, title, buttons and rows. Shuffle and repeat choices are written to shared preferences on
 * each change and read from there first.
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
import android.graphics.drawable.Drawable;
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
 * Playlist screen for one fixed track list. It binds to AudioService for playback and listens for
 * broadcasts from the player, from SetRingtoneService and from Audio26779_PlaylistManager. Shuffle
 * and repeat modes live in the shared preferences file
 * "com.dalvitix.dev2.edoaudiobible.AudioActivity". The list scroll position and current track
 * live in this activity's own preferences.
 */
public class Audio26779 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Static and true at start, so every instance of this screen shares it, including one
     * recreated after rotation.
     */
    private static boolean autoPlayEnabled = true;
    /**
     * Static helper; onCreate asks it whether the action bar should use the home-as-up pattern for
     * this list screen.
     */
    private static ActionBarHelper2 actionBarHelper = new ActionBarHelper2();
    /**
     * -1 means not yet resolved. onCreate fills it from ActionBarHelper.getNavigationMode, and
     * onStart, createShareIntent and the share menu pass it back to ActionBarHelper.
     */
    int themeId = -1;

    /**
     * Starts as STREAM and is replaced from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * At most one sync task runs: syncCache cancels the old one before replacing it, and onStop
     * cancels it and clears the field.
     */
    private TrackInfoTask trackInfoTask;
    /**
     * Looked up lazily by setTrackTitle. playTrack and onStop null it, and updateSeekBar treats
     * null as a sign that the title is not yet shown and fills it from the service's now-playing
     * text.
     */
    private TextView trackTitleView;
    /**
     * Package-visible because the player receiver toggles its visibility; setCurrentTime finds it
     * on first use.
     */
    TextView timeCurrentView;
    private TextView timeTotalView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View trackInfoView;
    /**
     * A single toast reused by showToast, so quick mode toggles update one toast's text instead of
     * creating a new toast each time.
     */
    private Toast toast = null;

    /**
     * Cleared in onDestroy. Callers either check it for null or go through isPlayingPlaylist,
     * which does.
     */
    AudioService audioService;
    /**
     * May be null. The context-menu download and delete actions then fall back to starting
     * AudioCacheService with an intent, while cancel does nothing.
     */
    AudioCacheService audioCacheService;
    /**
     * onStart binds the cache service only while this is false, and onStop sets it false after
     * unbinding.
     */
    boolean cacheServiceBound;
    /**
     * The list this screen shows. The playlist manager receiver replaces it when a load or expand
     * finishes, and it stays null until then on the snapshot path.
     */
    Playlist playlist;
    /**
     * onStart and playTrack call bindService only while serviceBound is false; onStop unbinds when
     * it or serviceBindPending is true and then clears both flags.
     */
    boolean serviceBound = false;
    private boolean serviceBindPending = false;

    /**
     * Only share starts enabled. onCreateContextMenu adds a group's item, and
     * onContextItemSelected acts on it, only while the matching flag is set.
     */
    private boolean ringtoneMenuEnabled = false;
    private boolean notificationMenuEnabled = false;
    private boolean alarmMenuEnabled = false;
    private boolean shareMenuEnabled = true;
    private boolean shareProviderEnabled = true;
    boolean blinkVisible = false;
    /**
     * Held from onRestoreInstanceState until onResume applies it to the list view and clears it.
     */
    private Parcelable listState;
    /**
     * Bound to the looper of the thread that constructs the activity. onPrepareDialog posts its
     * error and info-unavailable runnables through it, so they run after dialog preparation
     * returns.
     */
    private final Handler handler = new Handler();

    PendingTask loadingTask;
    /**
     * The metadata task that onPrepareDialog starts for dialog 3. onDestroy cancels it, and a
     * failed asset open clears it.
     */
    ExpandTask trackInfoLoader;
    boolean showingTrackInfo;
    /**
     * The item whose info was asked for. It is saved as GettingTrackInfo, so a recreated screen
     * treats a non-null value as an info flow to reopen.
     */
    AudioItem trackInfoItem;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Written in onSaveInstanceState only while the info dialog is showing, and read back in
     * onCreate with a default of 0.
     */
    int trackInfoScrollY;
    /**
     * The last text passed to setTrackTitle. The player receiver compares it with the no_track
     * string to decide whether to blank the title, and it is saved as StatusText.
     */
    String statusText;

    private Audio26779$AudioServiceReceiver audioServiceReceiver;
    private Audio26779$SetRingtoneReceiver ringtoneReceiver;
    private Audio26779$PlaylistManagerReceiver playlistManagerReceiver;
    private Audio26779$AudioCacheServiceReceiver audioCacheServiceReceiver;
    /** True if this activity instance is being destroyed because of a
     * configuration change.
     */
    private boolean retainingConfig;
    private ImageView backgroundImage;
    /**
     * Set from the default display in onCreate; it stays -1 if no display is returned.
     */
    private int displayRotation = -1;
    /** True if the first track should be played once the list is bound. */
    boolean listNeedsRefresh;
    /**
     * Added to row positions to form playlist indexes in onListItemClick and the context menus. It
     * stays 0 here, so row and playlist indexes coincide.
     */
    private int listOffset;
    /**
     * Records a spinner request made before the refresh menu item exists. onCreateOptionsMenu then
     * shows the spinner, and the flag survives rotation through the saved state.
     */
    private boolean refreshProgressPending;
    private MenuItem refreshMenuItem;
    /**
     * When false, onCreateOptionsMenu removes the refresh item altogether.
     */
    private boolean needRefreshAction;
    /**
     * Decides whether onRestart reloads or re-expands the list and whether onStop saves it.
     */
    private boolean playlistExpandable;
    /**
     * Started by the Paused branch of the player receiver, and stopped by the other states and in
     * onDestroy.
     */
    ProgressTicker playbackTimer;
    /**
     * updateSeekBar finds it again on every call, and onStop nulls it.
     */
    SeekBar seekBar;
    private ServiceConnection playerConnection;
    private ServiceConnection cacheConnection;
    /**
     * Posted on the seek bar one second later by updateSeekBar while the service reports playing;
     * updateSeekBar removes any pending copy before each post.
     */
    Runnable progressUpdater;

    /**
     * Each helper receives this activity and exists before onStart uses the connections for
     * binding.
     */
    public Audio26779() {
        super();
        playerConnection = new Audio26779ServiceConnection(this);
        cacheConnection = new Audio26779CacheConnection(this);
        playbackTimer = new ProgressTicker(new Audio26779BlinkTask(this));
        progressUpdater = new Audio26779ProgressUpdater(this);
    }

    /**
     * Builds share text for one item: the title, then whichever of album, artist and year are
     * present inside parentheses in that order, then the item's URI when it has a link. For
     * example, title Intro, artist Choir, year 1999 and no album give Intro (Choir, 1999). With no
     * title the URI stands alone, and every result, including the empty one for a null item, is
     * passed through the listening_to format.
     */
    private String describeItem(AudioItem item) {
        String description = "";
        if (item != null) {
            String title = item.getTitle();
            if (title != null && title.length() > 0) {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();

                boolean haveAlbum = (album != null && album.length() > 0);
                boolean haveArtist = (artist != null && artist.length() > 0);
                boolean haveYear = (year != null && year.length() > 0);

                // Parentheses appear only when at least one part is non-empty. The first part
                // present is written bare, and each later one gets a comma and space in front.
                if (haveAlbum || haveArtist || haveYear) {
                    title = title + " (";
                    if (haveAlbum) {
                        title = title + album;
                        if (haveArtist) {
                            title = title + String.format(", %s", artist);
                        }
                        if (haveYear) {
                            title = title + String.format(", %s", year);
                        }
                    } else if (haveArtist) {
                        title = title + artist;
                        if (haveYear) {
                            title = title + String.format(", %s", year);
                        }
                    } else if (haveYear) {
                        title = title + year;
                    }
                    title = title + ")";
                }

                // A single space separates the link URI from the text before it.
                if (item.hasLink()) {
                    if (title.length() > 0) {
                        title = title + " ";
                    }
                    title = title + item.getUri();
                }
                description = title;
            } else {
                // Untitled items fall back to their URI, and a null or empty URI gives an empty
                // description.
                description = item.getUri();
                if (description != null && description.length() > 0) {
                    description = item.getUri();
                } else {
                    description = "";
                }
            }
        }
        return getString(R.string.listening_to, description);
    }

    /**
     * Checks in order that external storage is mounted, that a playlist exists, that pos is a
     * valid index, that the item is not live, and that a ringtone is not asked for on a device
     * without telephony. The first failed check shows a long toast and stops. Otherwise
     * SetRingtoneService is started with the item, its audio folder and the type, and the ringtone
     * receiver listens for that service's broadcasts.
     */
    private void setRingtone(int pos, int type) {
        String externalStorageState = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
            int stringId = R.string.unable_to_set_no_external_storage;
            // ringtoneTypeName throws for anything but the three RingtoneManager types, so callers
            // pass only those, as onContextItemSelected does.
            String typeName = ringtoneTypeName(type);
            String msg = getString(stringId, typeName);
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        } else {
            if (playlist != null) {
                // An invalid pos becomes null and leads to the could-not-get-item toast instead of
                // a getItem call.
                AudioItem item = playlist.isValidIndex(pos) ? playlist.getItem(pos) : null;
                if (item != null) {
                    if (item.getType().isLive()) {
                        int stringId = R.string.unable_to_set_live_stream;
                        String typeName = ringtoneTypeName(type);
                        String msg = getString(stringId, typeName);
                        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG)
                                .show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.dalvitix.dev2.edoaudiobible.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.dalvitix.dev2.edoaudiobible.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getAudioFolder());
                        intent.putExtra("com.dalvitix.dev2.edoaudiobible.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                }  else {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG)
                            .show();
                }
            } else {
                Toast.makeText(this,
                        R.string.error_no_playlist,
                        Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

    /**
     * withinTime is sent as MAX_AGE_MILLISECS. onCreate passes one day, or 0 when the info dialog
     * is being reopened, and onRestart passes one day. The playlist manager receiver handles
     * PLAYLIST_LOADED by adopting the list and PLAYLIST_NOT_LOADED by calling expandPlaylist.
     */
    private void loadPlaylist(long withinTime) {
        // This will asynchronously load a serialized version of playlist
        // and broadcast the results.
        Intent expander = new Intent("com.dalvitix.dev2.edoaudiobible.Audio26779.PlaylistManager.action.LOAD",
                null,
                this,
                Audio26779_PlaylistManager.class);
        // expandPlaylist and savePlaylist use the same file name, so load, expand and save all act
        // on one snapshot.
        expander.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILENAME",
                "Audio26779_playlist.json");
        expander.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS", withinTime);
        startService(expander);
    }

    /**
     * Creates the adapter on first use and afterwards only swaps its playlist, so a reload keeps
     * the same adapter. It then restores the saved scroll position and, when listNeedsRefresh is
     * set, may start track 0. A null listView skips all of this, including clearing
     * listNeedsRefresh.
     */
    void bindListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio26779));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // listIndex and listTop come from saveListPosition, which runs in onPause and before a
            // refresh. The defaults of 0 put the first row at the top.
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            // If the service's shouldAutoPlay is true, track 0 always starts. Otherwise
            // shouldAutoPlayNewPlaylist starts it only when the service is not already on this
            // playlist. The flag is cleared either way, so this happens at most once per request.
            if (listNeedsRefresh && playlist != null && audioService != null) {
                boolean isPlaying = playlist.matches(audioService.getPlaylist());
                if (audioService.shouldAutoPlay()) {
                    playTrack(0);
                } else {
                    if (audioService.shouldAutoPlayNewPlaylist() && !isPlaying) {
                        playTrack(0);
                    }
                }
                listNeedsRefresh = false;
            }
        }
    }

    /**
     * SEQUENTIAL and any order not listed share the off icon, so only SHUFFLE shows the on icon.
     */
    private void updateShuffleIndicator(PlayOrder playMode) {
        // Swap out the playlist mode indicator with the appropriate icon.
        ImageView imageView = (ImageView)findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            Drawable icon = null;
            switch (playMode) {
                case SEQUENTIAL:
                    icon = getResources().getDrawable(R.drawable.ic_indicator_shuffle_off);
                    break;
                case SHUFFLE:
                    icon = getResources().getDrawable(R.drawable.ic_indicator_shuffle_on);
                    break;
                default:
                    icon = getResources().getDrawable(R.drawable.ic_indicator_shuffle_off);
                    break;
            }
            imageView.setImageDrawable(icon);
        }
    }

    /**
     * Applies the order to this screen's playlist and to the service's playlist, then updates the
     * icon, stores the mode under PLAYLIST_MODE and shows the optional message. Picking SHUFFLE
     * reshuffles the local list on every call, even when it is already shuffled.
     */
    private void setPlaylistMode(PlayOrder playMode, String optionalMsg) {
        if (playlist != null) {
            playlist.setPlayOrder(playMode);
            if (playMode == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        if (audioService != null) {
            Playlist currentPlaylist = audioService.getPlaylist();
            if (currentPlaylist != null) {
                currentPlaylist.setPlayOrder(playMode);
                // The service's list is left alone if it already has the same order as the newly
                // shuffled local list. Otherwise, or when there is no local playlist, it gets its
                // own shuffle.
                if (playMode == PlayOrder.SHUFFLE
                        && (playlist == null || !currentPlaylist.hasSameOrder(playlist))) {
                    currentPlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(playMode);

        // Save the new playlist mode in shared preferences
        SharedPreferences prefs = getSharedPreferences(
                "com.dalvitix.dev2.edoaudiobible.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playMode.name());
                // commit writes before returning, so a getPlaylistMode call right after this reads
                // the new value.
                editor.commit();
            }
        }

        if (optionalMsg != null && optionalMsg.length() > 0) {
            showToast(optionalMsg);
        }
    }

    /**
     * OFF and any mode not listed share the off icon.
     */
    private void updateRepeatIndicator(RepeatMode repeatMode) {
        // Swap out the repeat mode indicator with the appropriate icon.
        ImageView imageView = (ImageView)findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            Drawable icon = null;
            switch (repeatMode) {
                case OFF:
                    icon = getResources().getDrawable(R.drawable.ic_indicator_repeat_off);
                    break;
                case ONE_TRACK:
                    icon = getResources().getDrawable(R.drawable.ic_indicator_repeat_one);
                    break;
                case ALL_TRACKS:
                    icon = getResources().getDrawable(R.drawable.ic_indicator_repeat_all);
                    break;
                default:
                    icon = getResources().getDrawable(R.drawable.ic_indicator_repeat_off);
                    break;
            }
            imageView.setImageDrawable(icon);
        }
    }

    /**
     * The mode goes to the service itself and to the local playlist, not to the service's playlist
     * as setPlaylistMode does. Then the indicator, the REPEAT_MODE preference and the optional
     * toast follow.
     */
    private void setRepeatMode(RepeatMode repeatMode, String optionalMsg) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }

        updateRepeatIndicator(repeatMode);

        // Save the new repeat mode in shared preferences
        SharedPreferences prefs = getSharedPreferences(
                "com.dalvitix.dev2.edoaudiobible.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (optionalMsg != null && optionalMsg.length() > 0) {
            showToast(optionalMsg);
        }
    }

    /**
     * Null or empty messages are dropped. The toast is created once with empty text and reused,
     * its text replaced on each call.
     */
    private void showToast(String msg) {
        if (msg != null && msg.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(msg);
                toast.show();
            }
        }
    }

    /**
     * Shows pause while playing and play otherwise, looking each button up on first use. The
     * caller's flag is ANDed with isPlayingPlaylist, so while the service plays another playlist
     * this screen always shows play.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        isPlaying = isPlaying && isPlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns true if the given URI has a cached file on disk.
     */
    boolean isCachedFile(String uri) {
        // False whenever the cache service is not bound or the URI is null or empty. Otherwise the
        // answer comes from whether the cache service's path for the URI exists as a file.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getItemPath(uri)).exists();
    }

    /**
     * Selects position in the local playlist, hands the playlist to the service with player type 0
     * and autoplay off, and starts the service's play action with TRACK_INDEX. If the player is
     * not bound yet, it binds with the same intent; otherwise it refreshes the seek bar at once.
     * With no service, or no item at that row, nothing is sent, though the local index has already
     * moved.
     */
    void playTrack(int position) {
        if (playlist != null) {
            // Select the track on which we'd like to start.
            playlist.setCurrentIndex(position);
        }

        // getListAdapter must already be set here; the row at the same position supplies the item
        // checked below.
        AudioItem item = (AudioItem) getListAdapter().getItem(position);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.setPlayerType(0);
            audioService.setAutoPlay(false);

            Intent intent = new Intent(audioService.getPlayAction(),
                    null,
                    this,
                    audioService.getClass());
            intent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.TRACK_INDEX", position);
            startService(intent);
            // Nulling the view makes the next updateSeekBar find it again and fill it with the
            // service's now-playing text.
            trackTitleView = null;
            if (!serviceBound) {
                // Marks a bind in flight, so onStart does not bind a second time and onStop still
                // unbinds.
                serviceBindPending = true;
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    /**
     * Hands the given playlist to the audio service, keeping the service's
     * current track selected in it.
     */
    void updateServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepareComparison();
                // When the service's playlist is not equal to this screen's current one, the new
                // list is accepted only if it matches the service's list. Otherwise the method
                // returns early and the service keeps its own list.
                if (!servicePlaylist.equals((Object) playlist)) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // The service's index is trusted only if its item there equals the service's
                    // current item. Otherwise the current item is looked up in the new list by
                    // item, then by URI. For example, if the current item sits at index 6 of the
                    // new list, the new list's index becomes 6. If the item is missing, the index
                    // stays -1 and the new list keeps its own selection.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areEqual(servicePlaylist.getItem(index),
                            audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The player state is copied whenever the service already held a playlist; with
                // none, the new list is handed over unchanged.
                newPlaylist.setPlayerState(audioService.getPlayerState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.setPlayerType(0);
        }
    }

    private void setTotalTime(String time) {
        // Initialize this at the first time it's needed.
        if (timeTotalView == null) {
            timeTotalView = (TextView)findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(time);
        }
    }

    /**
     * Maps the three RingtoneManager types to display names. Any other value throws
     * IllegalArgumentException.
     */
    private String ringtoneTypeName(int type) {
        String typeName;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                typeName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                typeName = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);

        }
        return typeName;
    }

    /**
     * Takes preformatted text, such as 0:00 or the output of TimeFormatter.format.
     */
    void setCurrentTime(String time) {
        // Initialize this at the first time it's needed.
        if (timeCurrentView == null) {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(time);
        }
    }

    final void setTrackTitle(String title) {
        // statusText is updated even when the view cannot be found, so the receivers' no_track
        // checks and the saved state still see the latest title.
        this.statusText = title;
        // Initialize this at the first time it's needed.
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Builds a playlist from the same id and the current stored modes and stores it through
     * Audio26779_PlaylistManager.setCurrentPlaylist. It then starts EXPAND with the four track
     * resource arrays and asks for a save afterwards. The playlist manager receiver later reads
     * the same static slot on PLAYLIST_EXPANDED and hides the spinner started here. If build
     * returns null, the existing list is bound instead and no spinner appears.
     */
    final void expandPlaylist() {
        // This will asynchronously load the playlist contents and broadcast
        // the results when complete.
        Intent expander = new Intent("com.dalvitix.dev2.edoaudiobible.Audio26779.PlaylistManager.action.EXPAND",
                null,
                getApplicationContext(),
                Audio26779_PlaylistManager.class);

        Playlist tempPlaylist = new PlaylistExpander(this)
                .setPlaylistId("Audio26779/playlist_255271_214224_26779")
                .setExpandMode(ExpandMode.AUTOMATIC)
                .setPlayOrder(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setOwnerClass(this.getClass().getName())
                .build();
        if (tempPlaylist != null) {
            Audio26779_PlaylistManager.setCurrentPlaylist(tempPlaylist);
            expander.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio26779_track_files);
            expander.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio26779_track_titles);
            expander.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio26779_track_descriptions);
            expander.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio26779_track_types);
            expander.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILENAME",
                    "Audio26779_playlist.json");
            expander.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expander);

            // Shown now or deferred until the menu exists. The receiver hides it on
            // PLAYLIST_EXPANDED or on an ERROR_EXPANDING status.
            showRefreshProgress();
        } else {
            Toast.makeText(
                    this,
                    R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG)
                    .show();
            // Display the playlist we already have.
            bindListAdapter(getListView());
        }
    }

    /**
     * REPEAT_MODE is read with OFF as its default, so whenever the preferences object exists, the
     * playlist and service fallbacks are never reached. A stored name that is not a RepeatMode
     * constant makes valueOf throw.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;

        // Start by looking in the shared preferences
        SharedPreferences prefs = getSharedPreferences(
                "com.dalvitix.dev2.edoaudiobible.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            String defaultValue = RepeatMode.OFF.name();
            String strMode = prefs.getString("REPEAT_MODE", defaultValue);
            repeatMode = RepeatMode.valueOf(strMode);
        }
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.getRepeatMode();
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
     * Same lookup as getRepeatMode, for PLAYLIST_MODE with SEQUENTIAL as the default, so a stored
     * value always wins over the playlist or the service.
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder playMode = null;

        // Start by looking in the shared preferences
        SharedPreferences prefs = getSharedPreferences(
                "com.dalvitix.dev2.edoaudiobible.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            String defaultValue = PlayOrder.SEQUENTIAL.name();
            String strMode = prefs.getString("PLAYLIST_MODE", defaultValue);
            playMode = PlayOrder.valueOf(strMode);
        }
        if (playMode == null) {
            if (playlist != null) {
                playMode = playlist.getPlayOrder();
            } else {
                if (audioService != null) {
                    playMode = audioService.getPlayOrder();
                } else {
                    playMode =  PlayOrder.SEQUENTIAL;
                }
            }
        }
        return playMode;
    }

    /**
     * Stores the first visible row and its pixel offset, so bindListAdapter can restore the scroll
     * with setSelectionFromTop; the offset is 0 when the list has no children. When a playlist
     * exists, its player state name and current index are stored too.
     */
    private void saveListPosition() {
        int index = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int top = (view == null) ? 0 : view.getTop();
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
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
     * Returns true if we're currently playing this playlist.
     *
     * @return True if we are currently playing this playlist; otherwise, false
     */
    final boolean isPlayingPlaylist() {
        // Needs both references non-null, so callers may use audioService without another check
        // when this returns true.
        return (this.audioService != null && this.playlist != null &&
                this.playlist.matches(this.audioService.getPlaylist()));
    }

    /**
     * A missing TelephonyManager counts as telephony being present. Only a phone type of NONE
     * gives false, which blocks the ringtone item in the context menu and in setRingtone.
     */
    private boolean hasTelephony() {
        boolean hasTelephony = false;

        TelephonyManager telephonyManager =
                (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        hasTelephony = telephonyManager == null
                || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;

        return hasTelephony;
    }

    /**
     * Prefers what the service is playing: its now-playing text in the listening_to format, unless
     * that text is empty or equals no_track, followed by the current item's link. This branch runs
     * whenever the service has any current track, even one from another playlist. Without one, the
     * playlist's selected item is described, and only when nothing is found is the screen title
     * used.
     */
    private Intent createShareIntent() {
        // Creates the intent necessary to share whatever this activity is playing
        // via another application

        // Get the text description of whatever we are playing
        String description = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            // Get the meta title for the stream
            String nowPlaying = audioService.getNowPlayingText();
            if (nowPlaying != null
                    && nowPlaying.length() > 0
                    && !nowPlaying.equals(getString(R.string.no_track))) {
                description = getString(R.string.listening_to, nowPlaying);
            }

            // Add the link of the current AudioItem if it has one
            AudioItem currentItem = audioService.getCurrentItem();
            if (currentItem != null && currentItem.hasLink()) {
                // A space goes in only when some text already precedes the URI.
                if (description.length() > 0) {
                    description = description + " ";
                }
                description = description + currentItem.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            description = describeItem(playlist.getCurrentItem());
        }

        // If we don't have anything to share, just go with the activity title
        // for lack of anything better.
        if (description.length() == 0) {
            description = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
        }

        // Finishing off common share provider setup
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, description);
        return intent;
    }

    /**
     * Puts an indeterminate progress view in place of the refresh item. Before onCreateOptionsMenu
     * has supplied that item, it only records the request.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshProgressPending = false;
        } else {
            refreshProgressPending = true;
        }
    }

    /**
     * The pending flag is cleared in both cases, so a spinner asked for before the menu existed is
     * cancelled too.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshProgressPending = false;
    }

    /**
     * Finds the seek bar again and disables it unless the service is on this playlist. Otherwise
     * it sets the maximum to the duration, sets progress and both time labels, and syncs the
     * buttons. A position or duration of -1 is shown as 0:00, for example a position of 61000 with
     * the duration unknown shows TimeFormatter's text for 61000 over 0:00.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            boolean isPlaying = audioService != null && isPlayingPlaylist();
            if (!isPlaying) {
                seekBar.setEnabled(false);
            } else {
                seekBar.setEnabled(true);
                // isPlaying is already true on this branch, so this reduces to hasCurrentTrack().
                boolean isStreaming = isPlaying && audioService.hasCurrentTrack();
                if (isStreaming) {
                    seekBar.setMax(audioService.getDuration());
                    // Update the title with the currently playing track.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getCurrentPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTime(TimeFormatter.format(duration));
                    } else {
                        setTotalTime("0:00");
                    }
                    // Removing first keeps at most one update pending, even though onStart,
                    // playTrack and both receivers call this method.
                    seekBar.removeCallbacks(progressUpdater);
                    if (audioService.isPlaying()) {
                        // Update the progress of the seekbar every second
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // Each call attaches a new listener, replacing the last one, whether or not there
                // is a current track.
                seekBar.setOnSeekBarChangeListener(new Audio26779SeekBarListener(this));
                // The buttons change only on this path. With the bar disabled they keep whatever
                // they showed before.
                boolean isPlayingFinal = isPlaying && audioService.isPlaying();
                updatePlayPauseButtons(isPlayingFinal);
            }
        }
    }

    /**
     * Stores the current playlist in the manager's static slot and starts SAVE on the shared JSON
     * file; the receiver takes no action on PLAYLIST_SAVED. It runs after every load and from
     * onStop when no save is already running.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.dalvitix.dev2.edoaudiobible.Audio26779.PlaylistManager.action.SAVE",
                null, this, Audio26779_PlaylistManager.class);
        intent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILENAME",
                "Audio26779_playlist.json");
        Audio26779_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Refreshes the shuffle and repeat indicators from the stored modes.
     */
    void updateModeIndicators() {
        updateShuffleIndicator(getPlaylistMode());
        updateRepeatIndicator(getRepeatMode());
    }

    static boolean isPositionTraceOn() {
        return false;
    }

    /**
     * The service's auto-play flag, set when it connects.
     */
    static boolean isAutoPlayEnabled() {
        return autoPlayEnabled;
    }

    /**
     * Runs a new TrackInfoTask over the playlist, in place of one still running.
     */
    final void syncCache() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
        }
        // The new task gets this activity through its audio field before execute starts it.
        trackInfoTask = new TrackInfoTask();
        trackInfoTask.audio = this;
        trackInfoTask.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The tracker is told before the default handling finishes the activity.
        ActivityTracker.onActivityBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Dispatches by view id. Play hands this playlist to the service and starts at the playlist's
     * current index, or 0 with no playlist. Pause and stop are sent whatever playlist the service
     * holds. Prev and next go to the service only while it plays this playlist; otherwise they
     * just move the local selection and redraw the rows.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    Intent intent;
                    audioService.setPlaylist(playlist);
                    audioService.setPlayerType(0);
                    intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.TRACK_INDEX",
                            (playlist != null) ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.PLAYER_TYPE", 0);
                    startService(intent);
                    Analytics.trackEvent("Audio",
                            "Play",
                            "Audio26779");
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent;
                    intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent;
                    intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getRewindAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.moveToPrevious();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this,
                                R.string.error_no_playlist,
                                Toast.LENGTH_LONG)
                                .show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getSkipAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.moveToNext(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this,
                                R.string.error_no_playlist,
                                Toast.LENGTH_LONG)
                                .show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Shuffle toggles, and any order other than SEQUENTIAL counts as on, so the next
                // tap turns it off.
                final PlayOrder playMode = getPlaylistMode();
                if (playMode == PlayOrder.SEQUENTIAL) {
                    setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                final RepeatMode repeatMode = getRepeatMode();
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast naming
                // each new mode.
                switch (repeatMode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF,
                                getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * The item id holds the row position and the group id picks the action; listOffset turns the
     * position into a playlist index. Groups 1 to 3 set a sound type only while their flag is on.
     * 4 shares the item, 6 opens the track info progress dialog, 14 and 15 play, and 16 to 18
     * pause, stop or restart the current track. 11 to 13 and 19 work the cache, and any other
     * group goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = true;
        int position = item.getItemId();
        // An item id of -1 carries no position, so it goes straight to the superclass.
        if (position != -1) {
            position = listOffset + position;
            switch (item.getGroupId()) {
                case 1:
                    if (ringtoneMenuEnabled) {
                        setRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationMenuEnabled) {
                        setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmMenuEnabled) {
                        setRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if (shareMenuEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem anItem = playlist.getItem(position);
                            if (anItem != null) {
                                String description = describeItem(anItem);
                                // Same fallback as createShareIntent when the description is
                                // empty: the screen title in the listening_to format.
                                if (description.length() == 0) {
                                    description = getString(R.string.listening_to,
                                            ActionBarHelper.getTitle(this, themeId));
                                }

                                // Finishing off common share intent
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, description);
                            } else {
                                // Unable to share because we didn't get the selected item
                                Toast.makeText(this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG)
                                        .show();
                            }
                        } else {
                            // Unable to share because we can't get the playlist
                            Toast.makeText(this,
                                    R.string.error_no_playlist,
                                    Toast.LENGTH_LONG)
                                    .show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case 14:
                    playTrack(position);
                    Analytics.trackEvent("Audio",
                            "Play",
                            "Audio26779");
                    break;
                case 15:
                    playTrack(position);
                    Analytics.trackEvent("Audio",
                            "Play",
                            "Audio26779");
                    break;
                case 16:
                    if (audioService != null && playlist != null) {
                        boolean handlePause =
                                playlist.matches(audioService.getPlaylist());
                        // Pausing happens only when the service is on this playlist and the row is
                        // its current index; any other row is ignored without feedback.
                        handlePause = handlePause && playlist.isCurrentIndex(position);
                        if (handlePause) {
                            audioService.setPlayerType(0);
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getPauseAction(), null, this,
                                    audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null) {
                        boolean handleStop =
                                playlist.matches(audioService.getPlaylist());
                        handleStop = handleStop && playlist.isCurrentIndex(position);
                        if (handleStop) {
                            audioService.setPlayerType(0);
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getStopAction(), null, this,
                                    audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean listChanged;
                        // For the row being played, the service seeks to 0 and the cache service's
                        // stored index for that URI is set to 0. For any other row only that cache
                        // reset happens, and only with a bound cache service. The rows redraw
                        // whenever something changed.
                        boolean handleRestart =
                                playlist.matches(audioService.getPlaylist());
                        handleRestart = handleRestart && playlist.isCurrentIndex(position);
                        if (handleRestart) {
                            audioService.setPlayerType(0);
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                String uri = playlist.getItemUri(position);
                                audioCacheService.setItemIndex(uri, 0);
                            }
                            listChanged = true;
                        } else if (audioCacheService != null) {
                            String uri = playlist.getItemUri(position);
                            audioCacheService.setItemIndex(uri, 0);
                            listChanged = true;
                        } else {
                            listChanged = false;
                        }
                        if (listChanged) {
                            BaseAdapter adapter;
                            adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 6:
                    // We'll actually get the information after the dialog
                    // has been created so that it can also be refreshed if the orientation
                    // changes.
                    if (playlist != null) {
                        AudioItem anItem = playlist.getItem(position);
                        if (anItem != null) {
                            anItem.getType().isLive();
                            trackInfoItem = anItem;
                            // Dialog 3 is the progress dialog. onPrepareDialog reads trackInfoItem
                            // to start the matching metadata task.
                            showDialog(3);
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        AudioItem anItem = playlist.getItem(position);
                        if (anItem != null && anItem.isDownloadable()) {
                            boolean isLive = anItem.getType().isLive();
                            if (!isLive) {
                                // A bound cache service gets requestDownload directly; otherwise a
                                // DOWNLOAD intent carries FROM_URI and AUTOPLAY. Group 11 sets
                                // autoplay and group 12 does not. Live or non-downloadable items
                                // are skipped without feedback.
                                if (audioCacheService != null) {
                                    audioCacheService.requestDownload(anItem.getUri(), false, true);
                                } else {
                                    Intent dlintent = new Intent(
                                            "com.dalvitix.dev2.edoaudiobible.AudioCache.action.DOWNLOAD",
                                            null,
                                            getApplicationContext(),
                                            AudioCacheService.class);
                                    dlintent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.FROM_URI",
                                            anItem.getUri());
                                    dlintent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.AUTOPLAY", true);
                                    startService(dlintent);
                                }
                                Analytics.trackEvent("Audio",
                                        "Play",
                                        "Audio26779");
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem anItem = playlist.getItem(position);
                        if (anItem != null && anItem.isDownloadable()) {
                            boolean isLive = anItem.getType().isLive();
                            if (!isLive) {
                                if (audioCacheService != null) {
                                    audioCacheService.requestDownload(anItem.getUri(), false, false);
                                } else {
                                    Intent dlintent = new Intent(
                                            "com.dalvitix.dev2.edoaudiobible.AudioCache.action.DOWNLOAD",
                                            null,
                                            getApplicationContext(),
                                            AudioCacheService.class);
                                    dlintent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.FROM_URI",
                                            anItem.getUri());
                                    dlintent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.AUTOPLAY", false);
                                    startService(dlintent);
                                }
                            }
                        }
                    }
                    break;
                case 13:
                    if (playlist != null && audioCacheService != null) {
                        AudioItem anItem = playlist.getItem(position);
                        if (anItem != null) {
                            // Cancelling needs a bound cache service and has no intent fallback,
                            // unlike download and delete.
                            audioCacheService.cancelDownload(anItem.getUri());
                        }
                    }
                    break;
                case 19:
                    if (playlist != null) {
                        AudioItem anItem = playlist.getItem(position);
                        if (anItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(anItem.getUri());
                            } else {
                                Intent dlintent = new Intent(
                                        "com.dalvitix.dev2.edoaudiobible.AudioCache.action.DELETE",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                dlintent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.FROM_URI",
                                        anItem.getUri());
                                startService(dlintent);
                            }
                        }
                    }
                    break;
                default:
                    handled = super.onContextItemSelected(item);
                    break;
            }
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Inflates the layout and controls, wires the click listeners and sets up the action bar, then
     * decides where the playlist comes from. If the manager is already loading, it waits for the
     * broadcast. If the tracks are expandable, it loads the saved snapshot. Otherwise it builds
     * the list from resources and binds it at once. Saved state is read first because the
     * info-dialog flags set the snapshot's maximum age.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.audio_list);

        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // With NO_ID the inflated controls keep their own id instead of taking the stub's.
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView temp =
                        (TextView)inflated.findViewById(R.id.track_title);
                if (temp != null) {
                    // If parsing fails, the title keeps the color the layout gives it.
                    try {
                        temp.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // ignore
                    }
                }
            }
        }

        playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton btn = (ImageButton)findViewById(R.id.prev);
        if (btn != null) {
            btn.setOnClickListener(this);
        }
        btn = (ImageButton)findViewById(R.id.next);
        if (btn != null) {
            btn.setOnClickListener(this);
        }

        View btnView = findViewById(R.id.indicator_shuffle_box);
        if (btnView != null) {
            btnView.setOnClickListener(this);
        }
        btnView = findViewById(R.id.indicator_repeat_box);
        if (btnView != null) {
            btnView.setOnClickListener(this);
        }

        // Initializing analytics
        Analytics.initialize(this);

        if (themeId == -1) {
            themeId = ActionBarHelper.getNavigationMode(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Tell the action bar not to show the title.
            boolean showTitle = false;
            // Determining (Pseudo home as up) pattern
            boolean useHomeAsUp = actionBarHelper.shouldUseHomeAsUp(this, "list");
            // Applying our (Pseudo home as up) pattern
            ActionBarHelper.setupActionBar(actionBar, showTitle, useHomeAsUp);
            // Applying a custom theme for the action bar
            ActionBarHelper.setUpNavigation(this, actionBar, themeId);
        }
        ListView listView = getListView();
        registerForContextMenu(listView);
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            int resId = R.drawable.audio26779_background_image;
            ImageLoader.loadImage(backgroundImage, getResources(), resId);
        }

        boolean reopeningTrackInfo = false;
        if (icicle != null) {
            showingTrackInfo = icicle.getBoolean("ShowingTrackInfo");

            // A pending info item or an open info dialog counts as reopening, and that makes the
            // snapshot load below use a maximum age of 0.
            trackInfoItem = (AudioItem) icicle.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                reopeningTrackInfo = true;
            } else if (showingTrackInfo) {
                reopeningTrackInfo = true;
            }
            trackInfoTitle = icicle.getString("TrackInfoTitle");
            trackInfoAlbum = icicle.getString("TrackInfoAlbum");
            trackInfoArtist = icicle.getString("TrackInfoArtist");
            trackInfoYear = icicle.getString("TrackInfoYear");
            trackInfoShoutcast = icicle.getString("TrackInfoShoutcast");
            trackInfoDescription = icicle.getString("TrackInfoDescription");
            trackInfoScrollY = icicle.getInt("TrackInfoScrollY", 0);
            statusText = icicle.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            refreshProgressPending = icicle.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = icicle.getBoolean("NeedRefreshAction");
            playlistExpandable = icicle.getBoolean("PlaylistIsExpandable");
        }

        listNeedsRefresh = false;
        if (Audio26779_PlaylistManager.isLoading(this)) {
            // It's already loading the playlist.
            if (icicle == null) {
                // On a fresh start during a running load the flags are recomputed; after rotation
                // they come from the bundle.
                needRefreshAction = playlistExpandable =
                        Playlist.isExpandable(this,
                        R.array.Audio26779_track_types,
                        R.array.Audio26779_track_files);
            }
            if (Audio26779_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        } else {
            // We haven't loaded the list yet. If it can be expanded,
            // we'll first load the serialized version.
            // Otherwise, we'll build it from the resources.
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio26779_track_types,
                    R.array.Audio26779_track_files);
            // An expandable list also keeps the refresh action in the options menu.
            if (playlistExpandable) {
                needRefreshAction = true;
                long withinTime = 86400000;  // defaults to 24 hours
                if (showingTrackInfo || reopeningTrackInfo) {
                    withinTime = 0;
                }
                loadPlaylist(withinTime);
            } else {
                // We'll create the playlist the old-fashioned way.
                playlist = new PlaylistExpander(this)
                        .setPlaylistId("Audio26779/playlist_255271_214224_26779")
                        .setTracks(this,
                                R.array.Audio26779_track_files,
                                R.array.Audio26779_track_titles,
                                R.array.Audio26779_track_descriptions,
                                R.array.Audio26779_track_types)
                        .setExpandMode(ExpandMode.AUTOMATIC)
                        .setPlayOrder(getPlaylistMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwnerClass(this.getClass().getName())
                        .build();
                // listNeedsRefresh was cleared just above, so binding here restores the scroll
                // position but never starts playback.
                bindListAdapter(listView);
            }
        }

        // Tell the system to "play media" volume.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onActivityCreated(this);

        ActivityInitializer.initialize(this);

        WindowManager wm =
                (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        // The rotation is recorded only when a display is returned.
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * A menu is built only for a valid playlist index. Each item takes the raw row position as its
     * id, and onContextItemSelected adds listOffset again, reaching the same index computed here.
     * The ringtone item also needs telephony; the rest follow their flags.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The cast relies on this menu being opened from the list view registered in onCreate.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int index = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                String title = item.getTitle();
                menu.setHeaderTitle(title);
                menu.add(6, info.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneMenuEnabled && hasTelephony()) {
                menu.add(1, info.position, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationMenuEnabled) {
                menu.add(2, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmMenuEnabled) {
                menu.add(3, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareMenuEnabled) {
                menu.add(4, info.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog 0 comes from DialogFactory. Dialog 2 is the track info alert, whose view is kept in
     * trackInfoView for onPrepareDialog and onSaveInstanceState. Dialog 3 is the indeterminate
     * progress dialog. Content is filled in onPrepareDialog, so a dialog shown again reflects the
     * current fields.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
            case 0:
                dialog = DialogFactory.createDialog(this);
                break;

            case 2:
                LayoutInflater li = LayoutInflater.from(this);
                trackInfoView = li.inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new Audio26779DismissListener(this))
                .setOnCancelListener(new Audio26779InfoDismissListener(this));

                AlertDialog alertDialog = builder.create();
                dialog = alertDialog;
                break;

            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new Audio26779TrackInfoCancelListener(this));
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
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        // The share provider gets the intent built now, so it describes what was playing when the
        // menu was created, not when share is picked.
        if (shareProviderEnabled) {
            // Set up the share action provider
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                ShareActionProvider shareProvider =
                        (ShareActionProvider)shareMenuItem.getActionProvider();
                String fileName = "share_history.xml";
                shareProvider.setShareHistoryFileName(fileName);
                Intent intent = createShareIntent();
                shareProvider.setShareIntent(intent);
            }
        } else {
            menu.removeItem(R.id.share);
        }

        ActionBarHelper.inflateCommonMenu(inflater, menu);
        // The refresh item is kept only when needRefreshAction is set. Its reference lets
        // showRefreshProgress swap the action view, and a spinner asked for earlier is applied
        // now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshProgressPending) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels the metadata task, stops the timer, drops the service reference and clears the
     * background view's drawables, so the view no longer holds the loaded image.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onActivityDestroyed(this);
        super.onDestroy();

        if (trackInfoLoader != null) {
            trackInfoLoader.cancel(true);
            trackInfoLoader = null;
        }
        trackInfoItem = null;
        if (playbackTimer != null) {
            playbackTimer.stop();
        }
        this.audioService = null;

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int pos, long id) {
        // Offset the list position into the playlist
        int position = listOffset + pos;
        // Every tap on a row starts playback from that row; a negative position is ignored.
        if (position >= 0) {
            playTrack(position);
            Analytics.trackEvent("Audio",
                    "Play",
                    "Audio26779");
        }
        super.onListItemClick(l, v, pos, id);
    }

    /**
     * Refresh saves the scroll position first, so bindListAdapter can restore it when the expanded
     * list arrives. The shuffle items leave handled false, so after the mode changes the item also
     * passes through ActionBarHelper.handleMenuItem and the superclass. The repeat items count as
     * handled only when a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop:
                handled = true;
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;

            case R.id.refresh:
                handled = true;
                saveListPosition();
                expandPlaylist();
                Analytics.trackEvent("Audio",
                        "Refresh",
                        "Audio26779");
                Analytics.trackEvent("Audio",
                        "Refresh",
                        null);
                break;

            case R.id.share:
                handled = true;
                Intent intent = createShareIntent();
                startActivity(intent);
                break;

            case R.id.shuffle_mode_on:
                setPlaylistMode(PlayOrder.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setPlaylistMode(PlayOrder.SEQUENTIAL, null);
                break;

            case R.id.repeat_mode_off:
                if (playlist != null) {
                    handled = true;
                    setRepeatMode(RepeatMode.OFF, null);
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    handled = true;
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    handled = true;
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                }
                break;

            case R.id.goto_current_track:
                handled = true;
                // This item always reports that there is no current track.
                Toast.makeText(this,
                        R.string.no_current_track,
                        Toast.LENGTH_LONG)
                        .show();
                break;

            default:
                break;
        }

        if (!handled) {
            handled = ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    protected void onPause() {
        ActivityTracker.onActivityPaused(this);
        super.onPause();

        // Saved every time the screen leaves the foreground. retainingConfig is reset here, and
        // onRetainNonConfigurationInstance sets it again later during a configuration change.
        saveListPosition();
        retainingConfig = false;
    }

    /**
     * For dialog 2 it fills each field group of heading, divider and text, and hides the whole
     * group when its value is null or empty; the title falls back to track_has_no_title. For
     * dialog 3 it starts a metadata task: a stream task for live items, a file task for plain
     * files, and an asset task over an opened asset descriptor. Dialog 0 is prepared by
     * DialogFactory.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == 2) {
            // The fields are filled only while showingTrackInfo is set and the view from
            // onCreateDialog exists.
            if (showingTrackInfo && trackInfoView != null) {
                TextView title = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (title != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        title.setText(trackInfoTitle);
                    } else {
                        title.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artist = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artist != null) {
                        artist.setText(trackInfoArtist);
                        artist.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artist != null) {
                        artist.setVisibility(View.GONE);
                    }
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView album = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (album != null) {
                        album.setText(trackInfoAlbum);
                        album.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (album != null) {
                        album.setVisibility(View.GONE);
                    }
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView year = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (year != null) {
                        year.setText(trackInfoYear);
                        year.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (year != null) {
                        year.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcast = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcast != null) {
                        shoutcast.setText(trackInfoShoutcast);
                        shoutcast.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcast != null) {
                        shoutcast.setVisibility(View.GONE);
                    }
                }

                View descHeading = trackInfoView.findViewById(R.id.description_heading);
                View descLine = trackInfoView.findViewById(R.id.description_line);
                TextView description = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descHeading != null) {
                        descHeading.setVisibility(View.VISIBLE);
                    }
                    if (descLine != null) {
                        descLine.setVisibility(View.VISIBLE);
                    }
                    if (description != null) {
                        description.setText(trackInfoDescription);
                        description.setVisibility(View.VISIBLE);

                        // Now we have to start the description scrolled to the top
                        final ScrollView sView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (sView != null) {
                            sView.post(new ScrollViewPositionRunnable(this, sView));
                        }
                    }
                } else {
                    if (descHeading != null) {
                        descHeading.setVisibility(View.GONE);
                    }
                    if (descLine != null) {
                        descLine.setVisibility(View.GONE);
                    }
                    if (description != null) {
                        description.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            AudioItem item = trackInfoItem;
            if (item != null) {
                boolean isLive = item.getType().isLive();
                if (isLive) {
                    // Start the asynchronous task to get the information
                    trackInfoItem = item;
                    Audio26779StreamMetadataListener callback =
                            new Audio26779StreamMetadataListener(this, item);
                    ExpandPlaylistTask loadingTask =
                            new ExpandPlaylistTask(callback);
                    // Keeping the task in trackInfoLoader lets onDestroy cancel it.
                    this.trackInfoLoader = loadingTask;
                    loadingTask.execute(new String[] { item.getUri() });
                } else {
                    // Start the asynchronous task to get the information
                    trackInfoItem = item;
                    Audio26779TrackMetadataListener callback = new Audio26779TrackMetadataListener(this, item);
                    if (!item.isAsset()) {
                        FileInfoTask loadingTask = new FileInfoTask(callback);
                        this.trackInfoLoader = loadingTask;
                        loadingTask.execute(new String[] { item.getUri() });
                    } else {
                        AssetTrackInfoTask loadingTask = new AssetTrackInfoTask(callback);
                        this.trackInfoLoader = loadingTask;
                        try {
                            String name = item.getUri();
                            // Until the playlist is back, the folder is this screen's own.
                            String folder = playlist != null ? playlist.getAudioFolder() : "Audio26779";
                            // A non-empty folder becomes a path prefix, for example folder
                            // Audio26779 and file a.mp3 give Audio26779/a.mp3.
                            if (folder != null && !"".equals(folder)) {
                                name = folder + "/" + name;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(name);
                            loadingTask.execute(new AssetFileDescriptor[] { afd });
                        } catch (IOException ioe) {
                            // When the open fails, the pending item and task are cleared and the
                            // error runnable is posted, so it runs after this method returns.
                            ioe.printStackTrace();
                            this.trackInfoLoader = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new Audio26779ShowErrorInfo(this, item));
                            }
                        }
                    }
                }
            } else {
                // With no item, an info-unavailable runnable is posted and an analytics event
                // records the error.
                if (handler != null) {
                    handler.post(new Audio26779InfoUnavailable(this));
                }
                Analytics.trackEvent("Audio",
                        "Show Track Info",
                        "Error (AudioItem null)");
            }
        } else if (id == 0) {
            DialogFactory.prepareDialog(dialog);
        }
    }

    /**
     * Ticks the submenu items that match the stored modes each time the menu opens. Any order
     * other than SEQUENTIAL ticks shuffle on, and an unlisted repeat mode ticks off.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Record which button for the playlist mode is checked
        MenuItem playlistModeMenu = menu.findItem(R.id.shuffle_mode);
        if (playlistModeMenu != null) {
            SubMenu playlistSubMenu = playlistModeMenu.getSubMenu();
            if (playlistSubMenu != null) {
                PlayOrder playMode = getPlaylistMode();
                int shuffleMenuId = (playMode == PlayOrder.SEQUENTIAL) ?
                        R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem menuItem = playlistSubMenu.findItem(shuffleMenuId);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }

        // Record which button for the repeat mode is checked.
        MenuItem repeatModeMenu = menu.findItem(R.id.repeat_mode);
        if (repeatModeMenu != null) {
            SubMenu repeatModeSubMenu = repeatModeMenu.getSubMenu();
            if (repeatModeSubMenu != null) {
                RepeatMode repeatMode = getRepeatMode();
                int repeatMenuId = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case OFF:
                        repeatMenuId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        repeatMenuId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        repeatMenuId = R.id.repeat_mode_all;
                        break;
                    default:
                        repeatMenuId = R.id.repeat_mode_off;
                        break;
                }
                MenuItem menuItem = repeatModeSubMenu.findItem(repeatMenuId);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable lists act here. An EXPANDED status rebuilds the list, a SAVED status
        // reloads the snapshot with a one-day maximum age, and any other status leaves the current
        // list as it is.
        if (playlistExpandable) {
            ActivityTracker.onActivityRestarted();
            PlaylistStatus playlistStatus = Audio26779_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                long maxAgeMillisecs = 86400000L;  // 24 hours
                loadPlaylist(maxAgeMillisecs);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restore ListView state
        super.onRestoreInstanceState(savedInstanceState);
        // Only stores the state; onResume applies it to the list view.
        this.listState = savedInstanceState.getParcelable("listState");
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
        // Marks this instance as being replaced by a configuration change. Nothing beyond the
        // superclass's object is retained.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Writes every key that onCreate reads back, plus listState for onRestoreInstanceState. The
     * info dialog's scroll offset is written only while the dialog shows; otherwise onCreate falls
     * back to 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save ListView state
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", refreshProgressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the player service unless a bind is done or in flight, binds the cache service,
     * registers each receiver whose field is null, and refreshes the seek bar. onStop unregisters
     * the receivers and nulls their fields, so each start and stop pair registers and unregisters
     * them once.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onActivityStarted(this);
        ActionBarHelper.applyNavigationMode(getSupportActionBar(), themeId);

        playerType = PodcastPreferences.getPlayerType(this);

        Intent intent;
        if (!serviceBound && !serviceBindPending) {
            serviceBindPending = true;
            // The START action and PLAYER_TYPE reach the service only through its bind; binding
            // alone does not call onStartCommand.
            intent = new Intent("com.dalvitix.dev2.edoaudiobible.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.PLAYER_TYPE", 0);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }

        // The cache bind is skipped only while cacheServiceBound is true.
        if (!cacheServiceBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter audioServiceFilter =
                    new IntentFilter("com.dalvitix.dev2.edoaudiobible.broadcast.STATE_CHANGED");
            audioServiceFilter.addAction("com.dalvitix.dev2.edoaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioServiceFilter.addAction("com.dalvitix.dev2.edoaudiobible.broadcast.POSITION_CHANGED");
            audioServiceFilter.addAction("com.dalvitix.dev2.edoaudiobible.broadcast.TRACK_CHANGED");
            audioServiceFilter.addAction("com.dalvitix.dev2.edoaudiobible.broadcast.ERROR");
            audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio26779$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, audioServiceFilter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter ringtoneFilter =
                    new IntentFilter("com.dalvitix.dev2.edoaudiobible.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.dalvitix.dev2.edoaudiobible.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio26779$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, ringtoneFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter playlistManagerFilter = new IntentFilter(
                    "com.dalvitix.dev2.edoaudiobible.Audio26779.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistManagerFilter.addAction(
                    "com.dalvitix.dev2.edoaudiobible.Audio26779.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistManagerFilter.addAction(
                    "com.dalvitix.dev2.edoaudiobible.Audio26779.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistManagerFilter.addAction(
                    "com.dalvitix.dev2.edoaudiobible.Audio26779.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistManagerFilter.addAction(
                    "com.dalvitix.dev2.edoaudiobible.Audio26779.PlaylistManager.broadcast.ERROR");
            playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio26779$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, playlistManagerFilter);
            }
        }

        if (audioCacheServiceReceiver == null) {
            IntentFilter cacheFilter =
                    new IntentFilter("com.example.dev2.edoaudiobible.AudioCache.broadcast.DOWNLOADED");
            cacheFilter.addAction("com.example.dev2.edoaudiobible.AudioCache.broadcast.ALREADY_IN_CACHE");
            cacheFilter.addAction("com.example.dev2.edoaudiobible.AudioCache.broadcast.DELETED");
            cacheFilter.addAction("com.example.dev2.edoaudiobible.AudioCache.broadcast.ERROR");
            cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
            // This receiver gets its activity through a field rather than a constructor, and the
            // field must be set before registering, since onReceive uses it at once.
            audioCacheServiceReceiver = new Audio26779$AudioCacheServiceReceiver();
            audioCacheServiceReceiver.activity = this;
            registerReceiver(audioCacheServiceReceiver, cacheFilter);
        }

        // With no service reference the bar is simply disabled.
        updateSeekBar();
        Analytics.startSession(this, "Audio");
    }

    /**
     * Saves an expandable list unless a save is already running, cancels the sync task, releases
     * both service bindings and all four receivers, and drops the cached views.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (playlistExpandable) {
            if (!Audio26779_PlaylistManager.isSaving(this)) {
                savePlaylist();
            }
        }

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        // A completed or pending bind is released; both flags are reset together.
        if (serviceBound || serviceBindPending) {
            unbindService(playerConnection);
            serviceBound = false;
            serviceBindPending = false;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // onStart leaves a cache bind, completed or pending, so it is always released here.
        unbindService(cacheConnection);
        cacheServiceBound = false;

        if (audioCacheServiceReceiver != null) {
            unregisterReceiver(audioCacheServiceReceiver);
            audioCacheServiceReceiver = null;
        }

        // Nulling these makes setTrackTitle, updateSeekBar and the player receiver look the views
        // up again after a restart.
        trackTitleView = null;
        seekBar = null;
        // Also clears any spinner still pending, so one requested before the stop does not appear
        // in the next menu.
        hideRefreshProgress();

        ActivityTracker.onActivityStopped(this);
        Analytics.endSession(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }
}
