/*
 * Shows one audiobook playlist as a list with play, pause, previous, next, shuffle and repeat
 * controls, and drives the playback and cache services from it. The playlist is either built
 * straight from resource arrays or, when expandable, loaded or expanded by the playlist manager
 * service, which hands it back through its static current playlist and a broadcast. onStart binds
 * both services and registers four broadcast receivers; onStop unbinds and unregisters them.
 * Playback state flows back from the audio service's broadcasts into the seek bar, title and
 * buttons, and canSeek limits those updates to times when the service holds this activity's
 * playlist. Shuffle and repeat choices are stored in shared preferences and read back by
 * getPlaylistMode and getRepeatMode.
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
 * Serves as the click listener for every transport and indicator control wired in onCreate.
 * onClick dispatches on the view id.
 */
public class Audio26786 extends SherlockListActivity implements View.OnClickListener {
    /**
     * The service's auto-play flag, set when it connects.
     */
    private static boolean         autoPlayEnabled    = true;

    /**
     * Shared by all instances. onCreate asks it whether the action bar shows home-as-up for the
     * "list" screen.
     */
    private static ActionBarHelper2 homeAsUpSettings  = new ActionBarHelper2();

    // Track info dialog state
    private View                   trackInfoView;
    /**
     * Scroll offset of the track info dialog. It is written to the bundle only while the dialog is
     * showing, and onCreate reads it back with 0 as the default.
     */
    int                            trackInfoScrollY;
    /**
     * Text for the track info dialog (id 2). onPrepareDialog hides each section whose value is
     * null or empty, and all six strings survive a restart through the saved-instance bundle.
     */
    String                         trackInfoTitle;
    String                         trackInfoAlbum;
    String                         trackInfoArtist;
    String                         trackInfoYear;
    String                         trackInfoShoutcast;
    String                         trackInfoSubtitle;
    /**
     * True while dialog 2 should show its details. onPrepareDialog fills the dialog only when it
     * is set, and onCreate uses it to pick a max age of 0 for the playlist load.
     */
    boolean                        showingTrackInfo;
    /**
     * Item whose details are being fetched for dialog 3. It is set before showDialog(3), saved
     * under GettingTrackInfo, and cleared on failure or in onDestroy.
     */
    AudioItem                      pendingTrackItem;
    /**
     * The running details task, kept so that onDestroy can cancel it.
     */
    ExpandTask                     trackInfoTask;

    // List settings
    private Parcelable             savedListState;
    /**
     * Added to every list position to get a playlist index, both in list clicks and in the context
     * menu.
     */
    private int                    listOffset;
    /**
     * The options menu's refresh item. It is null until the menu is created, and stays null when
     * needsRefresh is false.
     */
    private MenuItem               refreshMenuItem;
    /**
     * Set when a spinner was asked for before refreshMenuItem existed; onCreateOptionsMenu shows
     * the spinner once the item is there.
     */
    private boolean                refreshInProgress;
    /**
     * Decides whether the options menu keeps its refresh item; it is true for expandable
     * playlists.
     */
    private boolean                needsRefresh;
    /**
     * True when the track resources describe a playlist the manager must expand. It gates the save
     * in onStop and the reload in onRestart.
     */
    private boolean                playlistExpandable;
    /**
     * Set in onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean                configChanging;
    /**
     * When set, the next refreshList call that has both a playlist and a bound service may
     * auto-start track 0, and then clears the flag.
     */
    boolean                        resumePending;
    /**
     * True while the cache service is bound. cacheBindPending stops onStart from binding it twice;
     * onStop clears both after unbinding.
     */
    boolean                        serviceRequested;
    private boolean                cacheBindPending   = false;
    /**
     * -1 means the theme index has not been read yet; onCreate fills it from
     * ActionBarHelper.getNavigationMode.
     */
    int                            listIconType       = -1;
    /**
     * The activity's own playlist. The playlist receiver replaces it when the manager finishes
     * loading or expanding, and canSeek compares it with the service's playlist.
     */
    Playlist                       playlist;
    PendingTask                    pendingShare;
    /**
     * At most one sync task is kept: syncCache cancels the previous one before starting another,
     * and onStop cancels and drops it.
     */
    private CacheSyncTaskB         cacheSyncTask;

    // Audio service variables
    private PlayerType             playerType         = PlayerType.STREAM;
    /**
     * onAudioServiceBound and resetSeekBar look this up again, and onStop sets it to null, so the
     * receivers check it before use.
     */
    SeekBar                        seekBar;
    /**
     * One toast reused by showToast, so quick taps update its text instead of queueing new toasts.
     */
    private Toast                  statusToast        = null;
    /**
     * Cached title view. Setting it to null, as playTrack and onStop do, makes onAudioServiceBound
     * fetch the now-playing text again.
     */
    private TextView               trackTitleView;
    TextView                       timeCurrentView;
    private TextView               timeTotalView;
    /**
     * Last text passed to setTrackTitle, kept even when there is no view. The audio receiver
     * compares it with the no_track string, and it is saved across restarts.
     */
    String                         statusText;
    private ImageView              backgroundImage;
    private ImageButton            playButton;
    private ImageButton            pauseButton;
    /**
     * The bound playback service. It is null before binding and after onDestroy, so every use
     * checks it first.
     */
    AudioService                   audioService;
    /**
     * serviceBound and bindPending together keep onStart and playTrack from binding twice; onStop
     * unbinds if either is set.
     */
    boolean                        serviceBound       = false;
    private boolean                bindPending        = false;
    /**
     * The bound cache service. While it is null, cache actions fall back to starting the service
     * with an intent.
     */
    AudioCacheService              audioCacheService;

    // Context menu settings
    private boolean                ringtoneEnabled    = false;
    private boolean                notificationEnabled = false;
    private boolean                alarmEnabled       = false;
    private boolean                shareEnabled       = true;
    /**
     * Keeps the share action provider in the options menu; when false, the share item is removed.
     */
    private boolean                shareMenuEnabled   = true;

    boolean                        blinkVisible       = false;

    // Receivers for broadcasts from the services
    private Audio26786$AudioServiceReceiver    audioServiceReceiver;
    private Audio26786$SetRingtoneReceiver     ringtoneReceiver;
    private Audio26786$PlaylistManagerReceiver playlistReceiver;
    private Audio26786$AudioCacheServiceReceiver cacheReceiver;

    // Used for running tasks on UI thread
    private final Handler uiHandler = new Handler();

    /**
     * Stays -1 until onCreate reads the default display's rotation.
     */
    private int displayRotation = -1;

    // Connections to the playback and cache services
    private ServiceConnection playbackConnection = new AudioServiceConnection2(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection6(this);

    /**
     * Started while the player is paused and stopped on preparing, playing or stopped states; it
     * drives a BlinkRunnable5 built on this activity.
     */
    ProgressTicker progressTicker = new ProgressTicker(new BlinkRunnable5(this));
    /**
     * Posted on the seek bar one second ahead by onAudioServiceBound while the service is playing.
     */
    Runnable seekTickRunnable = new ProgressUpdater2(this);

    /**
     * Builds the "listening to" text for one item: the title, then album, artist and description
     * in parentheses joined by commas, then the link. For title "Psalm 1", album "Vol 1", no
     * artist and description "Read", the inner text is "Psalm 1 (Vol 1, Read)". With no title the
     * URI alone is used, or an empty string. A null item gives the format with an empty argument.
     */
    private String describeItem(AudioItem item) {
        String desc = "";

        if (item != null) {
            desc = item.getTitle();

            if (desc != null && desc.length() > 0) {
                // Build string of details, if any
                String album = item.getAlbum();
                String artist = item.getArtist();
                String description = item.getDescription();

                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasDescription = description != null && description.length() > 0;

                // Parentheses appear only when at least one detail is non-empty, so a bare title
                // stays bare.
                if (hasAlbum || hasArtist || hasDescription) {
                    desc += " (";

                    if (hasAlbum) {
                        desc += album;

                        // This is to format the string based on what items
                        // we have
                        if (hasArtist) {
                            desc += ", " + artist;
                        }

                        if (hasDescription) {
                            desc += ", " + description;
                        }
                    } else if (hasArtist) {
                        desc += artist;

                        if (hasDescription) {
                            desc += ", " + description;
                        }
                    } else if (hasDescription) {
                        desc += description;
                    }

                    desc += ")";
                }

                // A linked item gets its URI after a space. desc is non-empty at this point
                // because the title was.
                if (item.hasLink()) {
                    if (desc.length() > 0) {
                        desc += " ";
                    }

                    desc += item.getUri();
                }
            } else {
                // An untitled item falls back to its URI, and a null or empty URI becomes an empty
                // string.
                desc = item.getUri();

                if (desc != null && desc.length() > 0) {
                    desc = item.getUri();
                } else {
                    desc = "";
                }
            }
        }

        return getString(R.string.listening_to, desc);
    }

    /**
     * Checks, in order, that external storage is mounted, that a playlist exists, that the index
     * is valid and the item is not live, and that a ringtone has a phone radio; each failure shows
     * its own toast. Only then does it start SetRingtoneService with the item, the playlist's
     * audio folder and the type. type must be TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM,
     * because getRingtoneTypeName throws for any other value on the paths that name it.
     */
    private void setRingtone(int index, final int type) {
        String state = Environment.getExternalStorageState();

        // See if we can determine the filesystem state
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem item = null;

                // An index out of range leaves item null and leads to the could-not-get-item
                // toast.
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }

                if (item != null) {
                    if (item.getType().isLive()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    } else if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        // Launch background service to set the ringer
                        Intent setRingtoneService = new Intent(this, SetRingtoneService.class);
                        setRingtoneService.putExtra(
                                "com.dalvitix.dev2.edoaudiobible.SetRingtoneService.AUDIO_ITEM", item);
                        setRingtoneService.putExtra(
                                "com.dalvitix.dev2.edoaudiobible.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getAudioFolder());
                        setRingtoneService.putExtra(
                                "com.dalvitix.dev2.edoaudiobible.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(setRingtoneService);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            // Cannot access the filesystem
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load Audio26786_playlist.json, passing maxAge in milliseconds
     * (86400000 is 24 hours). The answer comes back to the playlist receiver as PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(final long maxAge) {
        // Kick off a request to load the saved playlist file
        Intent loadPlaylistServiceIntent = new Intent(
                "com.dalvitix.dev2.edoaudiobible.Audio26786.PlaylistManager.action.LOAD", null,
                this, Audio26786_PlaylistManager.class);
        loadPlaylistServiceIntent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILENAME",
                "Audio26786_playlist.json");
        loadPlaylistServiceIntent.putExtra(
                "com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(loadPlaylistServiceIntent);
    }

    /**
     * Shows the current playlist. It creates the PlaylistAdapter on first use and otherwise swaps
     * the playlist into the existing one, then scrolls back to the row saved by saveListPosition.
     * A null listView skips everything, including the pending auto-play.
     */
    void refreshList(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_audio26786));
            } else {
                final PlaylistAdapter plAdapter = (PlaylistAdapter) getListAdapter();
                if (plAdapter != null) {
                    plAdapter.setPlaylist(playlist);
                }
            }

            // Retrieve saved list position
            final SharedPreferences state = getPreferences(Context.MODE_PRIVATE);
            if (state != null) {
                // listIndex and listTop default to 0, so the first run starts at the top of the
                // list.
                final int pos = state.getInt("listIndex", 0);
                final int top = state.getInt("listTop", 0);
                getListView().setSelectionFromTop(pos, top);
            }

            // Start playback if the service is waiting for it
            if (resumePending && playlist != null && audioService != null) {
                // resumePending is cleared only when both the playlist and the service exist, so
                // an early call keeps the request for a later one.
                final boolean matchingList = playlist.matches(audioService.getPlaylist());
                // Auto-play starts at track 0 when the service always wants it, or when it wants
                // it for new playlists and this playlist differs from the service's.
                if (audioService.shouldAutoPlay() || (audioService.shouldAutoPlayNewPlaylist() && !matchingList)) {
                    // Auto-start with first item
                    playTrack(0);
                }
                resumePending = false;
            }
        }
    }

    /**
     * Only SHUFFLE shows the "on" icon; SEQUENTIAL and any other order show "off". Nothing happens
     * when the layout lacks the indicator.
     */
    private void updateShuffleIndicator(final PlayOrder playOrder) {
        final ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (indicator != null) {
            switch (playOrder) {
            case SEQUENTIAL:
                indicator.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_shuffle_off));
                break;

            case SHUFFLE:
                indicator.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_shuffle_on));
                break;

            default:
                indicator.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_shuffle_off));
                break;
            }
        }
    }

    /**
     * Applies a play order to both the activity's playlist and the service's playlist, updates the
     * icon, and stores the order's name under PLAYLIST_MODE for getPlaylistMode. A null or empty
     * msg skips the toast, as the options menu calls do.
     */
    private void setPlaylistMode(final PlayOrder playOrder, final String msg) {
        if (playlist != null) {
            playlist.setPlayOrder(playOrder);

            // The activity's playlist is shuffled first, so the service's playlist can be compared
            // against that order below.
            if (playOrder == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist audioPlaylist = null;

        if (audioService != null) {
            audioPlaylist = audioService.getPlaylist();
        }

        if (audioPlaylist != null) {
            audioPlaylist.setPlayOrder(playOrder);

            if (playOrder == PlayOrder.SHUFFLE) {
                // The service playlist reshuffles on its own only when there is no activity
                // playlist or hasSameOrder returns false. Otherwise both lists keep the same
                // shuffled order.
                if (playlist == null || !audioPlaylist.hasSameOrder(playlist)) {
                    audioPlaylist.shuffle();
                }
            }
        }

        updateShuffleIndicator(playOrder);

        // And save to prefs
        final SharedPreferences prefs = getSharedPreferences(
                "com.dalvitix.dev2.edoaudiobible.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // Stored as the enum name so that PlayOrder.valueOf can read it back.
                editor.putString("PLAYLIST_MODE", playOrder.name());
                editor.commit();
            }
        }

        // Pop up the toast
        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * Maps each repeat mode to its icon; an unlisted mode shows the "off" icon.
     */
    private void updateRepeatIndicator(final RepeatMode repeatMode) {
        final ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            switch (repeatMode) {
            case OFF:
                indicator.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_repeat_off));
                break;
            case ONE_TRACK:
                indicator.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_repeat_one));
                break;
            case ALL_TRACKS:
                indicator.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_repeat_all));
                break;
            default:
                indicator.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_repeat_off));
                break;
            }
        }
    }

    /**
     * Pushes the repeat mode to the service and to the playlist, each only when present, then
     * updates the icon and stores the name under REPEAT_MODE. Unlike a change of play order,
     * nothing else is recomputed.
     */
    private void setRepeatMode(final RepeatMode repeatMode, final String msg) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }

        updateRepeatIndicator(repeatMode);

        // And save to prefs
        final SharedPreferences prefs = getSharedPreferences(
                "com.dalvitix.dev2.edoaudiobible.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        // Pop up the toast
        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * Creates the toast lazily with empty text, then replaces its text and shows it on each call.
     * Empty messages are ignored.
     */
    private void showToast(final String msg) {
        if (msg != null && msg.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (statusToast != null) {
                statusToast.setText(msg);
                statusToast.show();
            }
        }
    }

    /**
     * Shows pause and hides play only when isPlaying is true and canSeek confirms the service is
     * playing this activity's playlist; otherwise play is shown. For example, isPlaying true while
     * the service holds another playlist still shows play. Each button is looked up once and then
     * cached.
     */
    void updatePlayPauseButtons(final boolean isPlaying) {
        final boolean forCurrentActivity = isPlaying ? canSeek() : false;

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (forCurrentActivity) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (forCurrentActivity) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // True if the given track has a cached file
    boolean isTrackCached(final String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getItemPath(uri)).exists();
    }

    /**
     * Marks index as current, hands the playlist to the service, turns off its auto-play and
     * starts it with the play action and TRACK_INDEX. If the service is not bound yet, it also
     * binds with the same intent; otherwise it resyncs the seek bar at once. Nothing is sent when
     * the adapter has no item at index or audioService is null.
     */
    void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        // The item comes from the adapter, so index must be a valid adapter position.
        final AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);

                audioService.setPlayerType(0);

                audioService.setAutoPlay(false);

                // Start playback and get messages from the audio service
                final Intent startTrack = new Intent(audioService.getPlayAction(), null, this,
                        audioService.getClass());
                startTrack.putExtra("com.dalvitix.dev2.edoaudiobible.extra.TRACK_INDEX", index);
                startService(startTrack);

                // Nulling the cached title view makes the next onAudioServiceBound fetch the
                // now-playing text from the service again.
                trackTitleView = null;

                if (!serviceBound) {
                    // bindPending is raised before binding so that onStart does not bind a second
                    // time.
                    bindPending = true;
                    bindService(startTrack, playbackConnection, Context.BIND_AUTO_CREATE);
                } else {
                    onAudioServiceBound();
                }
            }
        }
    }

    // Hands the given playlist to the audio service, keeping its current track if possible
    void syncPlaylistWithService(final Playlist newList) {
        if (audioService != null && newList != null) {
            final Playlist audioList = audioService.getPlaylist();

            if (audioList != null) {
                Playlist.prepareComparison();

                // When the service list is this very activity's playlist, position carry-over is
                // skipped. Only the player state is copied.
                if (!audioList.equals(playlist)) {
                    if (!audioList.matches(newList)) {
                        return;
                    }

                    // The service list's index is trusted only when the item there equals the
                    // service's current item; -1 or a mismatch leads to a search.
                    int position = audioList.getCurrentIndex();

                    // Look up the playing item in the new list if the position does not match it
                    if (position == -1 || !AudioItem.areEqual(audioList.getItem(position),
                            audioService.getCurrentItem())) {
                        final AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            position = newList.indexOf(item);

                            // A lookup by URI alone still finds an item whose other fields differ
                            // between the two lists.
                            if (position == -1) {
                                // Not found, try to find the item by URI alone
                                position = newList.indexOfUri(item.getUri());
                            }
                        } else {
                            position = -1;
                        }
                    }

                    // A position that is still -1 or out of range leaves newList's own current
                    // index as it was.
                    if (newList.isValidIndex(position)) {
                        newList.setCurrentIndex(position);
                    }
                }

                // Sync player state
                newList.setPlayerState(audioService.getPlayerState());
            }

            // Every setPlaylist call in this activity is followed by setPlayerType(0).
            audioService.setPlaylist(newList);
            audioService.setPlayerType(0);
        }
    }

    /**
     * Looked up once and cached, like the current-time and title views.
     */
    private void setTotalTime(final String formattedTotal) {
        if (timeTotalView == null) {
            timeTotalView = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(formattedTotal);
        }
    }

    /**
     * Maps the three RingtoneManager types to their display names; any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(final int ringtoneType) {
        String name = null;
        switch (ringtoneType) {
        case RingtoneManager.TYPE_RINGTONE:
            name = getString(R.string.ringtone);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            name = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_ALARM:
            name = getString(R.string.alarm_sound);
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return name;
    }

    /**
     * Takes an already formatted string, such as "0:00" or TimeFormatter output.
     */
    void setCurrentTime(final String formattedPosition) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(formattedPosition);
        }
    }

    final void setTrackTitle(final String message) {
        // statusText is stored before the view lookup, so the text is remembered even when the
        // layout has no title view.
        statusText = message;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(message);
        }
    }

    /**
     * Starts a manager EXPAND request for a playlist built without tracks. The manager gets the
     * track resource arrays, saves the result to Audio26786_playlist.json, and answers with
     * PLAYLIST_EXPANDED or ERROR. The local playlist hides the field, so the activity's playlist
     * changes only when the receiver picks up the manager's current playlist. The refresh spinner
     * stays up until the receiver hides it.
     */
    final void expandPlaylist() {
        final Intent expandPlaylistServiceIntent = new Intent(
                "com.dalvitix.dev2.edoaudiobible.Audio26786.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio26786_PlaylistManager.class);

        final Playlist playlist = new PlaylistExpander(
                this)
                .setPlaylistId("Audio26786/playlist_255271_214224_26786")
                .setExpandMode(ExpandMode.AUTOMATIC)
                .setPlayOrder(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setOwnerClass(getClass().getName())
                .build();

        // Add in parameters the service needs
        if (playlist != null) {
            // The new playlist reaches the manager through its static current playlist, set before
            // the request starts; the receiver later reads it back from the same place.
            Audio26786_PlaylistManager.setCurrentPlaylist(playlist);

            expandPlaylistServiceIntent.putExtra(
                    "com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio26786_track_files);
            expandPlaylistServiceIntent.putExtra(
                    "com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio26786_track_titles);
            expandPlaylistServiceIntent.putExtra(
                    "com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio26786_track_descriptions);
            expandPlaylistServiceIntent.putExtra(
                    "com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio26786_track_types);
            expandPlaylistServiceIntent.putExtra(
                    "com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILENAME",
                    "Audio26786_playlist.json");
            expandPlaylistServiceIntent.putExtra(
                    "com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandPlaylistServiceIntent);

            showRefreshProgress();
        } else {
            // If the builder returns no playlist, the list is redrawn with whatever playlist the
            // activity already has.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();

            final ListView listView = getListView();
            refreshList(listView);
        }
    }

    /**
     * The stored preference wins, and a fresh install reads OFF. The playlist, service and OFF
     * fallbacks apply only when getSharedPreferences returns null, because valueOf never returns
     * null.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;

        final SharedPreferences prefs = getSharedPreferences(
                "com.dalvitix.dev2.edoaudiobible.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            // Default is always OFF unless stored in prefs
            repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE",
                    RepeatMode.OFF.name()));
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
     * Same precedence as getRepeatMode: the stored name first, SEQUENTIAL by default, and the
     * other fallbacks only without preferences.
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder playOrder = null;

        final SharedPreferences prefs = getSharedPreferences(
                "com.dalvitix.dev2.edoaudiobible.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            // Default is always SEQUENTIAL (no shuffle)
            playOrder = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE",
                    PlayOrder.SEQUENTIAL.name()));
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
     * Stores the first visible row and its pixel offset from the top of the list, which
     * refreshList restores with setSelectionFromTop. A list with no children stores an offset of
     * 0. It also records the playlist's player state name and current index.
     */
    private void saveListPosition() {
        // Save list position
        final int position = getListView().getFirstVisiblePosition();
        final View view = getListView().getChildAt(0);
        final int top = (view == null ? 0 : view.getTop());
        final SharedPreferences state = getPreferences(Context.MODE_PRIVATE);
        if (state != null) {
            final SharedPreferences.Editor editor = state.edit();
            if (editor != null) {
                editor.putInt("listIndex", position);
                editor.putInt("listTop", top);

                // Save player state
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    /**
     * True only when a service is bound and the activity's playlist matches the one the service
     * holds; false when there is no playlist. Receivers and controls use it to tell whether
     * playback belongs to this screen.
     */
    final boolean canSeek() {
        boolean playing = false;
        if (audioService != null) {
            playing = (playlist != null && playlist.matches(audioService.getPlaylist())) ? true : false;
        }
        return playing;
    }

    /**
     * Acts only once timeCurrentView has been found. After stopping the ticker, it leaves the
     * current time visible.
     */
    void stopProgressTicker() {
        if (progressTicker != null && timeCurrentView != null) {
            progressTicker.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing TelephonyManager counts as having a phone; only PHONE_TYPE_NONE, as on a
     * Wi-Fi-only device, counts as none.
     */
    private boolean hasPhoneService() {
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Builds a plain-text ACTION_SEND intent. The text comes from the service's now-playing title
     * plus link when the service has a current track, else from the playlist's current item, else
     * from the screen title. A title equal to no_track is skipped, which can leave only the link.
     */
    private Intent createShareIntent() {
        String desc = "";

        if (audioService != null && audioService.hasCurrentTrack()) {
            final String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                desc = getString(R.string.listening_to, title);
            }

            final AudioItem currentItem = audioService.getCurrentItem();
            if (currentItem != null && currentItem.hasLink()) {
                // Append the online URL
                if (desc.length() > 0) {
                    desc += " ";
                }
                desc += currentItem.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            desc = describeItem(playlist.getCurrentItem());
        }

        if (desc.length() == 0) {
            desc = getString(R.string.listening_to, ActionBarHelper.getTitle(this, listIconType));
        }

        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, desc);
        return shareIntent;
    }

    /**
     * When the menu item exists, the spinner replaces it at once and the deferred flag is cleared.
     * Before the menu exists, only refreshInProgress is set, and onCreateOptionsMenu later calls
     * back here.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        } else {
            refreshInProgress = true;
        }
    }

    /**
     * Looks up the bar if needed and returns it and the time to the start.
     */
    void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Also clears the deferred flag, so a spinner asked for before the menu existed does not
     * appear later.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }

        refreshInProgress = false;
    }

    /**
     * Brings the seek bar, times, title and buttons in line with the service. The bar is enabled
     * only when canSeek holds; its max is the duration and its progress the current position, with
     * -1 from the service shown as 0:00. While the service is playing, seekTickRunnable is posted
     * a second later to keep the bar moving. It is called on start, after a track is started, on
     * Playing broadcasts and after a playlist loads.
     */
    final void onAudioServiceBound() {
        int pos = -1;
        int dur = -1;

        // Looked up on every call because onStop drops the reference.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && canSeek()) {
                seekBar.setEnabled(true);

                if (audioService.hasCurrentTrack()) {
                    dur = audioService.getDuration();
                    seekBar.setMax(dur);

                    // The title is refreshed from the service only when the cached view was
                    // dropped, so a title already set by a broadcast is not overwritten.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    // Update position
                    pos = audioService.getCurrentPosition();
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        setCurrentTime(TimeFormatter.format(pos));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }

                    // Update duration
                    dur = audioService.getDuration();
                    if (dur != -1) {
                        setTotalTime(TimeFormatter.format(dur));
                    } else {
                        setTotalTime("0:00");
                    }

                    // Removing any queued tick first stops repeated calls from stacking several
                    // ticks.
                    seekBar.removeCallbacks(seekTickRunnable);
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(seekTickRunnable, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                // A fresh listener is attached each time the bar is enabled.
                seekBar.setOnSeekBarChangeListener(new SeekBarListener2(this));

                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * The intent carries only the file name. The playlist itself is handed over through the
     * manager's static current playlist, set just before the request starts.
     */
    final void savePlaylist() {
        final Intent savePlaylistServiceIntent = new Intent(
                "com.dalvitix.dev2.edoaudiobible.Audio26786.PlaylistManager.action.SAVE",
                null, this, Audio26786_PlaylistManager.class);
        savePlaylistServiceIntent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILENAME",
                "Audio26786_playlist.json");
        Audio26786_PlaylistManager.setCurrentPlaylist(playlist);
        startService(savePlaylistServiceIntent);
    }

    void startProgressTicker() {
        if (progressTicker != null) {
            progressTicker.start();
        }
    }

    /**
     * Both modes are read from preferences rather than from the playlist, so the icons show the
     * user's last choice.
     */
    void updateIndicators() {
        updateShuffleIndicator(getPlaylistMode());
        updateRepeatIndicator(getRepeatMode());
    }

    static boolean isPositionTraceOn() {
        return false;
    }

    static boolean isAutoPlayEnabled() {
        return autoPlayEnabled;
    }

    /**
     * Runs a new CacheSyncTaskB over the playlist, in place of one still running.
     */
    final void syncCache() {
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
        }

        cacheSyncTask = new CacheSyncTaskB();
        // The activity is set before execute, so the task has it when it runs.
        cacheSyncTask.activity = this;
        cacheSyncTask.execute();
    }

    /**
     * No request codes are handled here; every result goes to the superclass.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
            final Intent results) {
        switch (requestCode) {
        default:
            super.onActivityResult(requestCode, resultCode, results);
            break;
        }
    }

    @Override
    public void onBackPressed() {
        ActivityTracker.onActivityBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Dispatches on the view id. Play sends the playlist's current index, or 0 without a playlist;
     * pause and stop send their own actions. Prev and next go to the service only when it is
     * playing this playlist; otherwise they just move the playlist's current item and redraw the
     * rows. Shuffle toggles on and off, and repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to
     * OFF.
     */
    @Override
    public void onClick(final View view) {
        if (view != null) {
            final int id = view.getId();

            if (id == R.id.play) {
                if (audioService != null) {
                    // The service is handed this playlist first, so play always starts from the
                    // activity's list even if the service held another.
                    audioService.setPlaylist(playlist);

                    audioService.setPlayerType(0);

                    final Intent startPlaying = new Intent(audioService.getPlayAction(), null, this,
                            audioService.getClass());
                    int track = 0;
                    if (playlist != null) {
                        track = playlist.getCurrentIndex();
                    }
                    startPlaying.putExtra("com.dalvitix.dev2.edoaudiobible.extra.TRACK_INDEX", track);
                    startPlaying.putExtra("com.dalvitix.dev2.edoaudiobible.extra.PLAYER_TYPE", 0);
                    startService(startPlaying);
                    Analytics.trackEvent("Audio", "Play", "Audio26786");
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    final Intent pausePlaying = new Intent(audioService.getPauseAction(), null, this,
                            audioService.getClass());
                    startService(pausePlaying);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    final Intent stopPlaying = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(stopPlaying);
                }
            } else if (id == R.id.prev) {
                // canSeek being true implies audioService is non-null.
                if (canSeek()) {
                    final Intent prevTrack = new Intent(audioService.getRewindAction(), null, this,
                            audioService.getClass());
                    startService(prevTrack);
                } else if (playlist != null) {
                    // Move back in the playlist only
                    playlist.moveToPrevious();
                    final BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (canSeek()) {
                    final Intent nextTrack = new Intent(audioService.getSkipAction(), null, this,
                            audioService.getClass());
                    startService(nextTrack);
                } else if (playlist != null) {
                    // Advance the playlist only
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    final BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Any order other than SEQUENTIAL counts as shuffle and is turned off.
                if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
                    setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                final RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
                }
            }
        }
    }

    /**
     * The menu item id holds the row position and the group id holds the action. listOffset turns
     * the position into a playlist index. An item id of -1 and unknown groups go to the
     * superclass. Each action checks its own preconditions and does nothing, or shows a toast,
     * when the playlist or item is missing.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        boolean handled = true;
        final int selectedPosition = menuItem.getItemId();
        if (selectedPosition != -1) { // Invalid position overrides everything
            // Add in offset
            final int index = listOffset + selectedPosition;

            switch (menuItem.getGroupId()) {
            case 1: // Ringtone
                if (ringtoneEnabled) {
                    setRingtone(index, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case 2: // Notification Sound
                if (notificationEnabled) {
                    setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case 3: // Alarm Sound
                if (alarmEnabled) {
                    setRingtone(index, RingtoneManager.TYPE_ALARM);
                }
                break;

            case 4: // Share
                if (shareEnabled) {
                    Intent intent = null;

                    if (playlist != null) {
                        final AudioItem item = playlist.getItem(index);
                        if (item != null) {
                            String desc = describeItem(item);

                            // The shared text falls back to the screen title only when
                            // describeItem returns nothing.
                            if (desc.length() == 0) {
                                desc = getString(R.string.listening_to,
                                        ActionBarHelper.getTitle(this, listIconType));
                            }

                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, desc);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }

                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;

            case 6: // Track info
                if (playlist != null) {
                    final AudioItem item = playlist.getItem(index);

                    if (item != null) {
                        final boolean onlineOnly = item.getType().isLive();
                        // The fetch itself starts in onPrepareDialog for dialog 3, which reads
                        // pendingTrackItem.
                        pendingTrackItem = item;
                        showDialog(3);
                    }
                }
                break;

            // Downloads and plays the track; live items are skipped. A bound cache service takes
            // the request directly; otherwise an intent starts the service with the URI and
            // AUTOPLAY set to true.
            case 11: // Cache track and play
                if (playlist != null) {
                    final AudioItem item = playlist.getItem(index);
                    if (item != null && item.isDownloadable()) {
                        final boolean onlineOnly = item.getType().isLive();

                        if (!onlineOnly) {
                            if (audioCacheService != null) {
                                audioCacheService.requestDownload(item.getUri(), false, true);
                            } else {
                                // Start up the background download service
                                final Intent cacheTrack = new Intent(
                                        "com.dalvitix.dev2.edoaudiobible.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                cacheTrack.putExtra("com.dalvitix.dev2.edoaudiobible.extra.FROM_URI",
                                        item.getUri());
                                cacheTrack.putExtra("com.dalvitix.dev2.edoaudiobible.extra.AUTOPLAY", true);
                                startService(cacheTrack);
                            }
                            Analytics.trackEvent("Audio", "Play", "Audio26786");
                        }
                    }
                }
                break;

            // Same as case 11, but with auto-play off.
            case 12: // Cache track
                if (playlist != null) {
                    final AudioItem item = playlist.getItem(index);
                    if (item != null && item.isDownloadable()) {
                        final boolean onlineOnly = item.getType().isLive();

                        if (!onlineOnly) {
                            if (audioCacheService != null) {
                                audioCacheService.requestDownload(item.getUri(), false, false);
                            } else {
                                // Start up the background download service
                                final Intent cacheTrack = new Intent(
                                        "com.dalvitix.dev2.edoaudiobible.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                cacheTrack.putExtra("com.dalvitix.dev2.edoaudiobible.extra.FROM_URI",
                                        item.getUri());
                                cacheTrack.putExtra("com.dalvitix.dev2.edoaudiobible.extra.AUTOPLAY", false);
                                startService(cacheTrack);
                            }
                        }
                    }
                }
                break;

            // Cancels the download for this URI; this needs a bound cache service.
            case 13: // Uncache track
                if (playlist != null && audioCacheService != null) {
                    final AudioItem item = playlist.getItem(index);
                    if (item != null) {
                        audioCacheService.cancelDownload(item.getUri());
                    }
                }
                break;

            case 14: // Play
                playTrack(index);
                Analytics.trackEvent("Audio", "Play", "Audio26786");
                break;

            case 15: // Play
                playTrack(index);
                Analytics.trackEvent("Audio", "Play", "Audio26786");
                break;

            case 16: // Pause
                if (audioService != null && playlist != null) {
                    // Pause and stop act only when the chosen row is the current track of the
                    // playlist the service is playing.
                    final boolean selectedPlaying = (playlist.matches(audioService.getPlaylist()) && playlist
                            .isCurrentIndex(index));
                    if (selectedPlaying) {
                        audioService.setPlayerType(0);
                        audioService.setAutoPlay(false);
                        final Intent pauseTrack = new Intent(audioService.getPauseAction(), null, this,
                                audioService.getClass());
                        startService(pauseTrack);
                    }
                }
                break;

            case 17: // Stop
                if (audioService != null && playlist != null) {
                    final boolean selectedPlaying = (playlist.matches(audioService.getPlaylist()) && playlist
                            .isCurrentIndex(index));
                    if (selectedPlaying) {
                        audioService.setPlayerType(0);
                        audioService.setAutoPlay(false);
                        final Intent stopTrack = new Intent(audioService.getStopAction(), null, this,
                                audioService.getClass());
                        startService(stopTrack);
                    }
                }
                break;

            // Rewinding resets the cache service's stored index for the item to 0, and seeks the
            // player to 0 when the item is playing. Rows redraw only when something changed.
            case 18: // Rewind
                if (audioService != null && playlist != null) {
                    final boolean selectedPlaying = (playlist.matches(audioService.getPlaylist())
                            && playlist.isCurrentIndex(index));

                    boolean refresh = false;

                    if (selectedPlaying) {
                        // If playing, rewind the player as well
                        audioService.setPlayerType(0);
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setItemIndex(playlist.getItemUri(index), 0);
                        }
                        refresh = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setItemIndex(playlist.getItemUri(index), 0);
                        refresh = true;
                    }

                    if (refresh) {
                        final BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            // Deletes the cached file, either through the bound service or through a DELETE
            // intent.
            case 19: // Delete
                if (playlist != null) {
                    final AudioItem item = playlist.getItem(index);
                    if (item != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteItem(item.getUri());
                        } else {
                            final Intent deleteCache = new Intent(
                                    "com.dalvitix.dev2.edoaudiobible.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            deleteCache.putExtra("com.dalvitix.dev2.edoaudiobible.extra.FROM_URI",
                                    item.getUri());
                            startService(deleteCache);
                        }
                    }
                }
                break;

            default:
                handled = super.onContextItemSelected(menuItem);
                break;
            }
        } else {
            handled = super.onContextItemSelected(menuItem);
        }
        return handled;
    }

    /**
     * Sets up the layout, controls and action bar, restores saved state, and then gets a playlist.
     * If the manager is idle, an expandable playlist is loaded from its saved file, and any other
     * playlist is built from the track resource arrays and shown at once. If the manager is busy,
     * the result will arrive by broadcast, and only the spinner is restored.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        final ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // With the inflated id set to NO_ID, the inflated controls keep their own root id.
            stub.setInflatedId(View.NO_ID);
            final View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            } else {
                final TextView title = (TextView) inflated.findViewById(R.id.track_title);
                if (title != null) {
                    // A colour string that does not parse leaves the default colour.
                    try {
                        title.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (final IllegalArgumentException exception) {
                    }
                }
            }
        }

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

        final View shuffleIndicator = findViewById(R.id.indicator_shuffle_box);
        if (shuffleIndicator != null) {
            shuffleIndicator.setOnClickListener(this);
        }

        final View repeatIndicator = findViewById(R.id.indicator_repeat_box);
        if (repeatIndicator != null) {
            repeatIndicator.setOnClickListener(this);
        }

        // Set up Analytics
        Analytics.initialize(this);

        // Get the currently selected icon
        if (listIconType == -1) {
            // Read only once; onStart reapplies it on every start.
            listIconType = ActionBarHelper.getNavigationMode(this);
        }

        // ActionBar settings
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, homeAsUpSettings.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.setUpNavigation(this, actionBar, listIconType);
        }

        // Get the view
        final ListView listView = getListView();

        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(),
                    R.drawable.audio26786_background_image);
        }

        // True when track info was being shown or fetched before the restart
        boolean restoringTrackInfo = false;

        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // Track info counts as being restored when an item was being fetched or the dialog was
            // up.
            restoringTrackInfo = pendingTrackItem != null ? true : showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoSubtitle = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needsRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        resumePending = false;

        if (!Audio26786_PlaylistManager.isLoadingOrExpanding(this)) {
            // See if we need to expand the playlist
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio26786_track_types, R.array.Audio26786_track_files);

            if (playlistExpandable) {
                needsRefresh = true;

                // While track info is shown or being restored, the max age is 0; otherwise it is
                // 86400000 ms, one day.
                loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
            } else {
                // A playlist that is not expandable is built straight from the four resource
                // arrays, using the stored play order and repeat mode.
                playlist = new PlaylistExpander(
                        this)
                .setPlaylistId("Audio26786/playlist_255271_214224_26786")
                .setTracks(this, R.array.Audio26786_track_files, R.array.Audio26786_track_titles, R.array.Audio26786_track_descriptions, R.array.Audio26786_track_types
                        )
                .setExpandMode(ExpandMode.AUTOMATIC)
                .setPlayOrder(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setOwnerClass(getClass().getName())
                .build();

                refreshList(listView);
            }
        } else {
            if (savedInstanceState == null) {
                // See if we need to expand the playlist
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audio26786_track_types, R.array.Audio26786_track_files);
                // needsRefresh is recomputed only on a fresh start; after a restart it came from
                // the bundle.
                needsRefresh = playlistExpandable;
            }

            // Might need to show spinner
            if (Audio26786_PlaylistManager.isExpanding(this)) {
                // A spinner request made before the menu exists is held in refreshInProgress until
                // onCreateOptionsMenu.
                showRefreshProgress();
            }
        }

        // Volume keys control the media stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onActivityCreated(this);

        ActivityInitializer.initialize(this);

        // Remember the display rotation
        final Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Adds entries only for valid indexes of an existing playlist. Each entry uses its action as
     * the group and the raw row position as the id, and onContextItemSelected adds listOffset
     * back. Track info needs a non-null item, and the ringtone entry needs a phone radio.
     */
    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View view,
            final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        // The cast holds because onCreate registers only the list view for context menus.
        final AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;

        final int index = adapterMenuInfo.position + listOffset;

        if (playlist != null) {
            if (playlist.isValidIndex(index)) {
                final AudioItem item = playlist.getItem(index);

                if (item != null) {
                    menu.setHeaderTitle(item.getTitle());
                    menu.add(6, adapterMenuInfo.position, 0, R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }

                if (ringtoneEnabled && hasPhoneService()) {
                    menu.add(1, adapterMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
                }
                if (notificationEnabled) {
                    menu.add(2, adapterMenuInfo.position, 0,
                            R.string.audio_context_menu_notification_sound);
                }
                if (alarmEnabled) {
                    menu.add(3, adapterMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
                }
                if (shareEnabled) {
                    menu.add(4, adapterMenuInfo.position, 0, R.string.audio_context_menu_share);
                }
            }
        }
    }

    /**
     * Id 0 is the loading dialog, 2 the track info dialog, and 3 the progress dialog shown while
     * details are fetched; other ids go to the superclass. Dialog 2 keeps its inflated view in
     * trackInfoView for onPrepareDialog and onSaveInstanceState.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog = null;
        final Context context = this;
        switch (id) {

        case 0: // Loading, please wait
            dialog = DialogFactory.createDialog(this);
            break;

        case 2: // Track info
            final LayoutInflater inflater = LayoutInflater.from(context);
            trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(context)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok,
                            new ClickDismissListener(this))
                    .setOnCancelListener(
                            new CancelDismissListener(this))
                    .create();
            break;

        case 3: // Getting track info
            final ProgressDialog progress = new ProgressDialog(context);
            progress.setMessage(getString(R.string.getting_track_info));
            progress.setIndeterminate(true);

            // Cancelling the progress dialog goes through CancelTaskListener3, which is given this
            // activity.
            progress.setOnCancelListener(new CancelTaskListener3(this));

            dialog = progress;
            break;

        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    /**
     * The share provider gets an intent built now, so its text reflects the track playing when the
     * menu was created.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater inflater = getSupportMenuInflater();

        // Add items as required
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareMenuEnabled) {
            final MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                final ShareActionProvider shareProvider = (ShareActionProvider) shareItem
                        .getActionProvider();
                shareProvider.setShareHistoryFileName("share_history.xml");
                shareProvider.setShareIntent(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // Add items from extended class
        ActionBarHelper.inflateCommonMenu(inflater, menu);

        // Save refresh item for showing indeterminate progress in corner
        if (needsRefresh) {
            // The refresh item exists only for expandable playlists; a spinner asked for earlier
            // is shown now that the item is known.
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshInProgress) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any details fetch, stops the ticker, and drops the service and image references.
     * Unbinding and unregistering have already happened in onStop.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onActivityDestroyed(this);

        super.onDestroy();

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackItem = null;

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
    protected void onListItemClick(final ListView listView, final View view, final int position,
            final long id) {
        final int index = listOffset + position;
        // A negative index is ignored; any other index plays that track.
        if (index >= 0) {
            playTrack(index);
            Analytics.trackEvent("Audio", "Play", "Audio26786");
        }
        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Items not handled here go first to ActionBarHelper and then to the superclass. Refresh saves
     * the list position before starting a new expand. The repeat items act only when there is a
     * playlist.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = false;
        final int menuItem = item.getItemId();

        switch (menuItem) {
        case R.id.stop:
            if (audioService != null) {
                final Intent pausePlaying = new Intent(audioService.getStopAction(), null, this,
                        audioService.getClass());
                startService(pausePlaying);
            }
            handled = true;
            break;

        case R.id.refresh:
            // Saving first lets refreshList return to the same row once the expanded playlist
            // arrives.
            saveListPosition();
            expandPlaylist();
            Analytics.trackEvent("Audio", "Refresh", "Audio26786");
            Analytics.trackEvent("Audio", "Refresh", null);
            handled = true;
            break;

        case R.id.share:
            final Intent sendIntent = createShareIntent();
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
            // Might not be any current track
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;
        }

        return handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        ActivityTracker.onActivityPaused(this);
    
        super.onPause();
    
        // Saving here keeps the row position and player state even if the activity never resumes.
        saveListPosition();
    
        configChanging = false;
    }

    /**
     * Runs each time a dialog is shown. For id 2 it fills the track info view from the trackInfo
     * fields; for id 3 it starts the task that fetches them; for id 0 it hands off to
     * DialogFactory.
     */
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == 2) {
            // Filled only while showingTrackInfo is set; otherwise the view keeps its earlier
            // content.
            if (showingTrackInfo && trackInfoView != null) {
                final ScrollView scrollView = (ScrollView) trackInfoView
                        .findViewById(R.id.scrollview);
                final TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);

                final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                final View artistLine = trackInfoView.findViewById(R.id.artist_line);
                final TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);

                final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                final View albumLine = trackInfoView.findViewById(R.id.album_line);
                final TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);

                final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                final View yearLine = trackInfoView.findViewById(R.id.year_line);
                final TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);

                final View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                final TextView shoutcastText = (TextView) trackInfoView
                        .findViewById(R.id.shoutcast_text);

                final View descriptionHeading = trackInfoView
                        .findViewById(R.id.description_heading);
                final View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                final TextView descriptionText = (TextView) trackInfoView
                        .findViewById(R.id.description_text);

                // Set the text views
                if (titleText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }

                // Each section shows its heading, divider and text when its value is non-empty,
                // and hides all three otherwise.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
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

                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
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

                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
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

                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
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

                if (trackInfoSubtitle != null && trackInfoSubtitle.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoSubtitle);
                        descriptionText.setVisibility(View.VISIBLE);

                        if (scrollView != null) {
                            // Posted to the scroll view so it runs after the current pass, with
                            // that scroll view handed to it.
                            scrollView.post(new ScrollRunnable2(this, scrollView));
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
            // Live items get their details from an ExpandPlaylistTask on the URI; bundled assets
            // are opened as file descriptors and read by AssetTrackInfoTask; anything else goes to
            // FileInfoTask with the URI. Each task is kept in trackInfoTask so it can be
            // cancelled.
            final AudioItem workingItem = pendingTrackItem;
            if (workingItem != null) {
                if (workingItem.getType().isLive()) {
                    pendingTrackItem = workingItem;
                    final MetadataInfoListener callback = new MetadataInfoListener(this, workingItem);
                    final ExpandPlaylistTask playlistInfoTask = new ExpandPlaylistTask(callback);
                    trackInfoTask = playlistInfoTask;
                    playlistInfoTask.execute(workingItem.getUri());
                } else {
                    // Start getting track info
                    pendingTrackItem = workingItem;
                    final MediaMetadataListener callback = new MediaMetadataListener(this, workingItem);

                    if (workingItem.isAsset()) {
                        final AssetTrackInfoTask assetTrackInfoTask = new AssetTrackInfoTask(
                                callback);
                        trackInfoTask = assetTrackInfoTask;

                        try {
                            String trackUri = workingItem.getUri();
                            // The folder is prefixed when present. Example: folder "f" and URI
                            // "t.mp3" open "f/t.mp3".
                            // Until the playlist is back, the folder is this screen's own.
                            final String albumFolder = playlist != null ? playlist.getAudioFolder() : "Audio26786";
                            if (albumFolder != null && !"".equals(albumFolder)) {
                                trackUri = albumFolder + "/" + trackUri;
                            }

                            assetTrackInfoTask.execute(getAssets().openFd(trackUri));
                        } catch (final IOException exception) {
                            exception.printStackTrace();

                            // On failure the pending item and the task are cleared, and a posted
                            // runnable reports the error.
                            trackInfoTask = null;
                            pendingTrackItem = null;

                            if (uiHandler != null) {
                                uiHandler.post(new ErrorInfoRunnable2(this, workingItem));
                            }
                        }
                    } else {
                        final FileInfoTask fileInfoTask = new FileInfoTask(callback);
                        trackInfoTask = fileInfoTask;
                        fileInfoTask.execute(workingItem.getUri());
                    }
                }
            } else {
                // A null item is reported by a posted toast runnable and an analytics event.
                if (uiHandler != null) {
                    uiHandler.post(new ToastErrorRunnable(this));
                }
                Analytics.trackEvent("Audio", "Show Track Info", "Error (AudioItem null)");
            }
        } else if (id == 0) {
            DialogFactory.prepareDialog(dialog);
        }
    }

    /**
     * Checks the submenu entries that match the stored order and repeat mode; an unlisted repeat
     * mode checks "off".
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        final MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            final SubMenu shuffleMenu = shuffleItem.getSubMenu();
            if (shuffleMenu != null) {
                final MenuItem checkedItem = shuffleMenu
                        .findItem(getPlaylistMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off
                                : R.id.shuffle_mode_on);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }

        final MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            final SubMenu repeatMenu = repeatItem.getSubMenu();
            if (repeatMenu != null) {
                int checkedID = R.id.repeat_mode_off;

                final RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                case OFF:
                    checkedID = R.id.repeat_mode_off;
                    break;
                case ONE_TRACK:
                    checkedID = R.id.repeat_mode_single;
                    break;
                case ALL_TRACKS:
                    checkedID = R.id.repeat_mode_all;
                    break;
                default:
                    checkedID = R.id.repeat_mode_off;
                    break;
                }

                final MenuItem checkedItem = repeatMenu.findItem(checkedID);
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

        // Only expandable playlists are refreshed: EXPANDED status expands again, SAVED reloads
        // the file with a one-day max age, and other statuses do nothing.
        if (playlistExpandable) {
            ActivityTracker.onActivityRestarted();

            // Re-expand or reload the playlist depending on the manager's state
            final PlaylistStatus status = Audio26786_PlaylistManager.getStatus(this);

            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle outState) {
        super.onRestoreInstanceState(outState);
        // The list state is applied later, in onResume, and then cleared.
        savedListState = outState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (savedListState != null) {
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }

        ActivityTracker.onActivityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks a configuration change; onPause clears the mark.
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * The keys written here are the ones onCreate and onRestoreInstanceState read back. The scroll
     * offset is taken from the dialog only while it is showing; otherwise no offset is written.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
    
        savedListState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", savedListState);
    
        // Save the pending item the list is waiting for, if any
        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
    
        // Save current Dialog and scroll position
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            final View scrollView = trackInfoView.findViewById(R.id.scrollview);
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
        outState.putString("TrackInfoDescription", trackInfoSubtitle);

        outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        outState.putBoolean("NeedRefreshAction", needsRefresh);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the playback service with the START action and binds the cache service, registers the
     * four receivers, and then syncs the seek bar. Each bind and registration is guarded, so a
     * second start before a stop does not repeat it; onStop undoes them.
     */
    @Override
    protected void onStart() {
        super.onStart();

        ActivityTracker.onActivityStarted(this);

        // Set the icon type from last run
        ActionBarHelper.applyNavigationMode(getSupportActionBar(), listIconType);

        playerType = PodcastPreferences.getPlayerType(this);

        // Connect to the music service
        if (!serviceBound && !bindPending) {
            // Raised before bindService so that both onStart and playTrack see a bind already
            // under way.
            bindPending = true;
            final Intent bindEarly = new Intent("com.dalvitix.dev2.edoaudiobible.audio.action.START", null, this,
                    AudioService.class);
            bindEarly.putExtra("com.dalvitix.dev2.edoaudiobible.extra.PLAYER_TYPE", 0);
            bindService(bindEarly, playbackConnection, Context.BIND_AUTO_CREATE);
        }

        // Connect to the cache service
        if (!serviceRequested && !cacheBindPending) {
            cacheBindPending = true;
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Create the receiver which will respond to broadcasts from the audio service
        if (audioServiceReceiver == null) {
            final IntentFilter audioFilter = new IntentFilter(
                    "com.dalvitix.dev2.edoaudiobible.broadcast.STATE_CHANGED");
            audioFilter.addAction("com.dalvitix.dev2.edoaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioFilter.addAction("com.dalvitix.dev2.edoaudiobible.broadcast.POSITION_CHANGED");
            audioFilter.addAction("com.dalvitix.dev2.edoaudiobible.broadcast.TRACK_CHANGED");
            audioFilter.addAction("com.dalvitix.dev2.edoaudiobible.broadcast.ERROR");
            audioFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Audio26786$AudioServiceReceiver(this);

            // Register local receiver
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, audioFilter);
            }
        }

        // Create the receiver for listening to ringtone set messages
        if (ringtoneReceiver == null) {
            final IntentFilter ringtoneFilter = new IntentFilter(
                    "com.dalvitix.dev2.edoaudiobible.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.dalvitix.dev2.edoaudiobible.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio26786$SetRingtoneReceiver(this);

            // Register local receiver
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, ringtoneFilter);
            }
        }

        // Create the playlist receiver
        if (playlistReceiver == null) {
            final IntentFilter playlistFilter = new IntentFilter(
                    "com.dalvitix.dev2.edoaudiobible.Audio26786.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction(
                    "com.dalvitix.dev2.edoaudiobible.Audio26786.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction(
                    "com.dalvitix.dev2.edoaudiobible.Audio26786.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction(
                    "com.dalvitix.dev2.edoaudiobible.Audio26786.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction(
                    "com.dalvitix.dev2.edoaudiobible.Audio26786.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio26786$PlaylistManagerReceiver(this);

            // Register local receiver
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, playlistFilter);
            }
        }

        // Create the receiver for the cache service's broadcasts
        if (cacheReceiver == null) {
            final IntentFilter cacheFilter = new IntentFilter(
                    "com.example.dev2.edoaudiobible.AudioCache.broadcast.DOWNLOADED");
            cacheFilter.addAction("com.example.dev2.edoaudiobible.AudioCache.broadcast.ALREADY_IN_CACHE");
            cacheFilter.addAction("com.example.dev2.edoaudiobible.AudioCache.broadcast.DELETED");
            cacheFilter.addAction("com.example.dev2.edoaudiobible.AudioCache.broadcast.ERROR");
            cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new Audio26786$AudioCacheServiceReceiver(this);
            registerReceiver(cacheReceiver, cacheFilter);
        }

        // Sync seek bar
        onAudioServiceBound();

        // Set the screen name for Analytics
        Analytics.startSession(this, "Audio");
    }

    /**
     * Undoes onStart: services are unbound and receivers unregistered. An expandable playlist is
     * saved unless the manager is already saving or expanding. The cached title view and seek bar
     * are dropped, so the next start looks them up again and re-reads the title.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (playlistExpandable && !Audio26786_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        // The sync task is cancelled here because the cache receiver that starts it is
        // unregistered below.
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Disconnect from the music service
        if (serviceBound || bindPending) {
            unbindService(playbackConnection);
            serviceBound = false;
            bindPending = false;
        }

        // Destroy the receiver which listens for audio service broadcasts
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        // Destroy the ringtone receiver
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        // Destroy the playlist receiver
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Disconnect from the cache service
        if (cacheBindPending) {
            // The cache service is unbound only when cacheBindPending is set, and serviceRequested
            // is cleared with it.
            unbindService(cacheConnection);
            serviceRequested = false;
            cacheBindPending = false;
        }

        // Destroy the cache receiver
        if (cacheReceiver != null) {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }

        trackTitleView = null;
        seekBar = null;

        // Hiding the spinner also clears any deferred spinner request.
        hideRefreshProgress();

        ActivityTracker.onActivityStopped(this);
        Analytics.endSession(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }
}
