/*
 * Shows one fixed audio playlist as a list and drives a bound player service and a bound cache
 * service from it. onCreate builds the controls, then asks the playlist manager service to load or
 * expand the playlist, or builds it at once from resource arrays. The manager answers by
 * broadcast, and the playlist receiver installs the result, hands it to the player service and
 * fills the list. onStart binds both services and registers four receivers, and onStop undoes
 * this. Commands go out as started service intents, and service broadcasts update the seek bar,
 * buttons and title.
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

public class Audio26781
        extends SherlockListActivity
        implements View.OnClickListener {

    /**
     * Preference key under which saveListPosition stores the name of the playlist's player state.
     */
    private final static String STATE_KEY = "playerState";
    private static boolean enabledFlag = true;
    /**
     * Shared helper asked in onCreate whether the home button acts as Up for this list screen.
     */
    private static ActionBarHelper2 actionBarHelper = new ActionBarHelper2();
    private Audio26781$PlaylistManagerReceiver playlistReceiver;
    /**
     * Cache sync task started by syncCache; it is kept so that a newer sync or onStop can cancel
     * it.
     */
    private AudioCacheSyncTask expandTask;
    private View trackInfoView;
    /**
     * Scroll offset of the track info dialog. onSaveInstanceState reads it from the dialog's
     * scroll view, and onCreate reads it back from the bundle.
     */
    int trackInfoScrollY;
    /**
     * Track info strings for dialog 2. onPrepareDialog hides each section whose value is null or
     * empty, and all of them survive recreation through the bundle.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched. It is set before showDialog(3), saved in the bundle while
     * non-null, and cleared on destroy or when its asset can't be opened.
     */
    AudioItem trackInfoItem;
    /**
     * Running info task, cancelled and dropped in onDestroy.
     */
    ExpandTask trackInfoTask;
    /**
     * True when the track resources call for expansion through the playlist manager. It decides in
     * onCreate whether the playlist is loaded or built at once, and in onRestart and onStop
     * whether the manager is used at all.
     */
    private boolean playlistIsExpandable;
    /**
     * When set, the next updateList may auto-play track 0. onCreate clears it, and updateList
     * clears it after checking, but only once both a playlist and a service exist.
     */
    boolean syncPending;
    /**
     * Set when a retained instance is handed over and cleared again in onPause.
     */
    private boolean retainingConfiguration;
    /**
     * List scroll state from the bundle; onResume applies it once and then drops it.
     */
    private Parcelable listState;
    /**
     * Refresh menu item, null until onCreateOptionsMenu finds it or when the menu leaves it out.
     */
    private MenuItem refreshItem;
    /**
     * Set when progress was asked for before the refresh item existed, so that onCreateOptionsMenu
     * shows it once the item is found. It is saved across recreation.
     */
    private boolean refreshProgressShown;
    /**
     * Whether the options menu keeps the refresh item; onCreate sets it only for an expandable
     * playlist.
     */
    private boolean needRefreshAction;
    /**
     * Whether the track info dialog is up; onPrepareDialog fills the dialog only while this is
     * set.
     */
    boolean showingTrackInfo;
    /**
     * Added to list positions to get playlist indices. It is private and never assigned, so
     * positions and indices are the same.
     */
    private int listOffset;
    /**
     * The activity's playlist. The playlist receiver replaces it, and matches compares it with the
     * service's playlist to decide whether this screen owns playback.
     */
    Playlist playlist;
    PendingTask pendingLoader;
    /**
     * Found again by updateSeekBar and resetProgress and nulled in onStop, so each user checks it
     * for null.
     */
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Text last put in the title line. It is kept even when the view is missing, compared against
     * by the receiver, and saved with the instance state.
     */
    String statusText;
    /**
     * Bound player service, set to null in onDestroy; callers check it before use.
     */
    AudioService audioService;
    private Audio26781$AudioServiceReceiver audioServiceReceiver;
    /**
     * onStart binds the cache service only while this is false, and onStop clears it after
     * unbinding.
     */
    boolean active;
    AudioCacheService audioCacheService;
    private Audio26781$SetRingtoneReceiver ringtoneReceiver;
    private Audio26781$AudioCacheServiceReceiver audioCacheServiceReceiver;
    /**
     * Navigation mode index, -1 until onCreate reads it from ActionBarHelper.
     */
    int themeIndex = -1;
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One reused Toast, so quick taps on the mode switches replace the message instead of stacking
     * toasts.
     */
    private Toast toast = null;
    /**
     * True once the player service connection is bound; onStop unbinds when this or bindRequested is
     * set, then clears both.
     */
    boolean serviceBound = false;
    /**
     * Set as soon as a player bind is asked for. onStart then does not bind twice, and onStop
     * unbinds even when the connection never completed.
     */
    private boolean bindRequested = false;
    /**
     * Switches for the context menu's ringtone, notification and alarm entries; they are private
     * and never assigned, so those entries stay off, while share stays on.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationSoundEnabled = false;
    private boolean alarmSoundEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    boolean debugMode = false;
    private final Handler handler = new Handler();
    private int displayRotation = -1;
    private ServiceConnection playerConnection = new PlayerServiceConnection2(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection3(this);
    /**
     * Ticker behind the blinking elapsed time while paused; startTimeBlink and stopTimeBlink drive
     * it.
     */
    ProgressTicker progressController = new ProgressTicker(new BlinkRunnable3(this));
    /**
     * Posted on the seek bar one second ahead while the service plays, to refresh the progress.
     */
    Runnable progressUpdater = new PlaybackProgressUpdaterAlt(this);

    /**
     * Shared with the service receiver for position broadcasts.
     */
    static String formatTime(final int millis) {
        return TimeFormatter.format(millis);
    }

    /**
     * Builds the listening-to line for an item. It is the title followed by any of artist, album
     * and year in brackets, comma-separated in that order, then a space and the URI when the item
     * has a link. With no title the URI alone is used, and with no item an empty string. Example:
     * title "Psalm 23", no artist, album "Psalms" and year "1990" give "Psalm 23 (Psalms, 1990)"
     * inside the listening-to string.
     */
    private String buildNowPlayingText(final AudioItem item) {
        String s;
        if (item != null) {
            s = item.getTitle();
            if (s != null && s.length() > 0) {
                final String artist = item.getArtist();
                final String album = item.getAlbum();
                final String year = item.getYear();
                final boolean hasArtist = artist != null && artist.length() > 0;
                final boolean hasAlbum = album != null && album.length() > 0;
                final boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    String details = s + " (";
                    if (hasArtist) {
                        details += artist;
                        if (hasAlbum) {
                            details = details + ", " + album;
                        }
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    }
                    else if (hasAlbum) {
                        details += album;
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    }
                    else if (hasYear) {
                        details += year;
                    }
                    s = details + ")";
                }
                if (item.hasLink()) {
                    if (s.length() > 0) {
                        s += " ";
                    }
                    s += item.getUri();
                }
            }
            else {
                final String location = item.getUri();
                if (location != null && location.length() > 0) {
                    s = item.getUri();
                }
                else {
                    s = "";
                }
            }
        }
        else {
            s = "";
        }
        return this.getString(R.string.listening_to, s);
    }

    /**
     * Hands one track to SetRingtoneService for a type code: 1 ringtone, 2 notification, 4 alarm,
     * as ringtoneTypeName names them. A toast refuses instead when external storage isn't mounted,
     * there is no playlist, the index is invalid, the track is live, or a ringtone is asked for on
     * a device without telephony.
     */
    private void setAsRingtone(final int position, final int ringtoneType) {
        if ("mounted".equals(Environment.getExternalStorageState())) {
            if (this.playlist != null) {
                AudioItem item;
                if (this.playlist.isValidIndex(position)) {
                    item = this.playlist.getItem(position);
                }
                else {
                    item = null;
                }
                if (item != null) {
                    if (item.getType().isLive()) {
                        Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    }
                    else if (!this.hasTelephony() && ringtoneType == 1) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else {
                        final Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.dalvitix.dev2.edoaudiobible.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.dalvitix.dev2.edoaudiobible.SetRingtoneService.AUDIO_FOLDER", this.playlist.getAudioFolder());
                        intent.putExtra("com.dalvitix.dev2.edoaudiobible.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        // The outcome returns as a RINGTONE_SET or ERROR broadcast, which the
                        // ringtone receiver gets.
                        this.startService(intent);
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager service to load the stored JSON playlist, passing the largest age
     * it accepts. onCreate passes one day (86400000 ms), or 0 when track info is being restored,
     * and onRestart passes one day. The answer comes back as PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(final long maxAgeMillis) {
        final Intent intent = new Intent("com.dalvitix.dev2.edoaudiobible.Audio26781.PlaylistManager.action.LOAD", null, this, Audio26781_PlaylistManager.class);
        intent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILENAME", "Audio26781_playlist.json");
        intent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        this.startService(intent);
    }

    /**
     * Binds the playlist to the list, creating the adapter the first time and swapping its
     * playlist after that, then restores the saved scroll position.
     */
    private void updateList(final ListView listView) {
        if (listView == null) {
            return;
        }
        if (this.getListAdapter() == null) {
            this.setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_audio26781));
        }
        else {
            final PlaylistAdapter listAdapter = (PlaylistAdapter)this.getListAdapter();
            if (listAdapter != null) {
                listAdapter.setPlaylist(this.playlist);
            }
        }
        // listIndex and listTop are what saveListPosition wrote, both 0 when nothing has been
        // saved yet.
        final SharedPreferences preferences = this.getPreferences(Context.MODE_PRIVATE);
        if (preferences != null) {
            this.getListView().setSelectionFromTop(preferences.getInt("listIndex", 0), preferences.getInt("listTop", 0));
        }
        // A pending sync starts track 0 when the service asks for auto-play, or asks for auto-play
        // of new playlists and this one differs from the service's. The flag is cleared only here,
        // once a playlist and a service both exist, so it can wait for the service to bind.
        if (this.syncPending && this.playlist != null && this.audioService != null) {
            final boolean sameAsService = this.playlist.matches(this.audioService.getPlaylist());
            if (this.audioService.shouldAutoPlay() || (this.audioService.shouldAutoPlayNewPlaylist() && !sameAsService)) {
                this.playTrack(0);
            }
            this.syncPending = false;
        }
    }

    /**
     * Lets the receivers reach the private updateList.
     */
    static void refreshList(final Audio26781 activity, final ListView listView) {
        activity.updateList(listView);
    }

    /**
     * Any order other than SHUFFLE shows the off icon.
     */
    private void updateShuffleIndicator(final PlayOrder playOrder) {
        final ImageView imageView = (ImageView)this.findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            switch (playOrder) {
                case SEQUENTIAL: {
                    imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                }
                case SHUFFLE: {
                    imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                }
                default: {
                    imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                }
            }
        }
    }

    /**
     * Applies a play order to the activity's and the service's playlists, updates the icon, stores
     * the name under PLAYLIST_MODE and toasts the message if it is not empty.
     */
    private void setShuffleMode(final PlayOrder playOrder, final String message) {
        if (this.playlist != null) {
            this.playlist.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE) {
                this.playlist.shuffle();
            }
        }
        Playlist servicePlaylist;
        if (this.audioService != null) {
            servicePlaylist = this.audioService.getPlaylist();
        }
        else {
            servicePlaylist = null;
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlayOrder(playOrder);
            // The service's playlist is shuffled again only when its order differs from the
            // just-shuffled activity playlist. It is skipped when the two already share an order.
            if (playOrder == PlayOrder.SHUFFLE && (this.playlist == null || !servicePlaylist.hasSameOrder(this.playlist))) {
                servicePlaylist.shuffle();
            }
        }
        this.updateShuffleIndicator(playOrder);
        final SharedPreferences sharedPreferences = this.getSharedPreferences("com.dalvitix.dev2.edoaudiobible.AudioActivity", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                // getPlaylistMode reads this key, so the shuffle toggle in onClick flips from the
                // stored value.
                edit.putString("PLAYLIST_MODE", playOrder.name());
                edit.commit();
            }
        }
        if (message != null && message.length() > 0) {
            this.showToast(message);
        }
    }

    private void updateRepeatIndicator(final RepeatMode repeatMode) {
        final ImageView imageView = (ImageView)this.findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            switch (repeatMode) {
                case OFF: {
                    imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                }
                case ONE_TRACK: {
                    imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                }
                case ALL_TRACKS: {
                    imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                }
                default: {
                    imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                }
            }
        }
    }

    /**
     * Applies a repeat mode to the service and the activity's playlist, updates the icon, stores
     * the name under REPEAT_MODE and toasts the message if it is not empty.
     */
    private void setRepeatMode(final RepeatMode repeatMode, final String message) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }
        if (this.playlist != null) {
            this.playlist.setRepeatMode(repeatMode);
        }
        this.updateRepeatIndicator(repeatMode);
        final SharedPreferences sharedPreferences = this.getSharedPreferences("com.dalvitix.dev2.edoaudiobible.AudioActivity", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", repeatMode.name());
                edit.commit();
            }
        }
        if (message != null && message.length() > 0) {
            this.showToast(message);
        }
    }

    /**
     * Ignores null or empty text. The single toast is created once with empty text and then given
     * each new message.
     */
    private void showToast(final String s) {
        if (s != null && s.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText(s);
                this.toast.show();
            }
        }
    }

    /**
     * Pause is shown only when playback is running and the service is on this playlist; in every
     * other case Play is shown.
     */
    private void updatePlayPauseButtons(final boolean playing) {
        final boolean showPause = playing && this.isPlayingThisPlaylist();
        // Each button is looked up once and cached; a layout without it leaves the field null and
        // that button untouched.
        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (showPause) {
                this.playButton.setVisibility(View.GONE);
            }
            else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (showPause) {
                this.pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    static boolean isPlaybackTraceOn() {
        return true;
    }

    /**
     * A location counts as cached only when the cache service is bound and a file exists at the
     * path it gives; a null or empty location never does.
     */
    static boolean isCached(final Audio26781 activity, final String location) {
        return activity.audioCacheService != null && location != null && location.length() > 0
                && new File(activity.audioCacheService.getItemPath(location)).exists();
    }

    /**
     * Makes the index current, hands the playlist to the service with auto-play off, and starts
     * that index through a started service intent. An adapter must already be set, since the item
     * is read from it.
     */
    private void playTrack(final int position) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(position);
        }
        // Without a bound service only the current index changes and nothing is sent.
        if ((AudioItem)this.getListAdapter().getItem(position) != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.setPlayerType(0);
            this.audioService.setAutoPlay(false);
            final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.TRACK_INDEX", position);
            this.startService(intent);
            // Dropping the cached title view makes the next updateSeekBar reset the title from the
            // service.
            this.trackTitleView = null;
            // With no bound service the same play intent is used to bind, and bindRequested lets
            // onStop release that bind.
            if (!this.serviceBound) {
                this.bindRequested = true;
                this.bindService(intent, this.playerConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                this.updateSeekBar();
            }
        }
    }

    // Hands the loaded playlist to the service, keeping the service's current track where possible
    static void syncServicePlaylist(final Audio26781 activity, final Playlist newPlaylist) {
        // Does nothing without a bound service or a new playlist. A service with no playlist
        // simply takes the new one.
        if (activity.audioService != null && newPlaylist != null) {
            final Playlist existing = activity.audioService.getPlaylist();
            if (existing != null) {
                Playlist.prepareComparison();
                // When the service already holds the activity's playlist, only the player state is
                // carried over. A service on an unrelated playlist keeps it, because the method
                // returns here.
                if (!existing.equals((Object)activity.playlist)) {
                    if (!existing.matches(newPlaylist)) {
                        return;
                    }
                    // The service's index is kept while its item equals the playing item.
                    // Otherwise the playing item is looked up in the new playlist, first by
                    // equality, then by URI, giving -1 if absent. Example: the service is at index
                    // 3, but the item there is not the one playing, which sits at 5 in the new
                    // list, so 5 is used.
                    int index = existing.getCurrentIndex();
                    if (index == -1 || !AudioItem.areEqual(existing.getItem(index), activity.audioService.getCurrentItem())) {
                        final AudioItem current = activity.audioService.getCurrentItem();
                        if (current != null) {
                            index = newPlaylist.indexOf(current);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(current.getUri());
                            }
                        }
                        else {
                            index = -1;
                        }
                    }
                    // An index that is still -1 or out of range leaves the new playlist's own
                    // current index.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The service's player state is copied into the new playlist before the service
                // takes it.
                newPlaylist.setPlayerState(activity.audioService.getPlayerState());
            }
            activity.audioService.setPlaylist(newPlaylist);
            activity.audioService.setPlayerType(0);
        }
    }

    static void showPlayPause(final Audio26781 activity, final boolean playing) {
        activity.updatePlayPauseButtons(playing);
    }

    private void setTotalTime(final String text) {
        if (this.totalTimeView == null) {
            this.totalTimeView = (TextView)this.findViewById(R.id.time_total);
        }
        if (this.totalTimeView != null) {
            this.totalTimeView.setText(text);
        }
    }

    static boolean isPositionTraceOn() {
        return false;
    }

    /**
     * Maps type codes 1, 2 and 4 to display names; any other code throws IllegalArgumentException,
     * so callers must pass one of these three.
     */
    private String ringtoneTypeName(final int type) {
        String string;
        switch (type) {
            case 1: {
                string = this.getString(R.string.ringtone);
                break;
            }
            case 2: {
                string = this.getString(R.string.notification_sound);
                break;
            }
            case 4: {
                string = this.getString(R.string.alarm_sound);
                break;
            }
            default: {
                throw new IllegalArgumentException("Invalid type: " + type);
            }
        }
        return string;
    }

    /**
     * Like setTotalTime and setTrackTitle, it finds its view on first use and then caches it;
     * onStop drops the title view so it is found again after a restart.
     */
    private void setCurrentTime(final String text) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView)this.findViewById(R.id.time_current);
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(text);
        }
    }

    static boolean isTextTraceOn() {
        return true;
    }

    /**
     * One of several static helpers that clear a single field and return the cleared value, for
     * use by other classes in the package.
     */
    static AudioItem clearTrackInfoItem(final Audio26781 activity) {
        activity.trackInfoItem = null;
        return null;
    }

    /**
     * The text is stored even when the view is not found, so onSaveInstanceState still keeps it.
     */
    final void setTrackTitle(final String statusText) {
        this.statusText = statusText;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(statusText);
        }
    }

    static boolean isCacheTraceOn() {
        return false;
    }

    static int resetTrackInfoScroll(final Audio26781 activity) {
        activity.trackInfoScrollY = 0;
        return 0;
    }

    /**
     * Builds this screen's playlist with the stored modes and places it in the manager's static
     * slot. It then asks the manager to fill it from the four resource arrays and save the result,
     * and the answer comes as PLAYLIST_EXPANDED or ERROR. If no playlist can be built, a toast
     * shows and the list is bound as it stands.
     */
    final void expandPlaylist() {
        final Intent intent = new Intent("com.dalvitix.dev2.edoaudiobible.Audio26781.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audio26781_PlaylistManager.class);
        final Playlist expanded = new PlaylistExpander(this).setPlaylistId("Audio26781/playlist_255271_214224_26781").setExpandMode(ExpandMode.AUTOMATIC).setPlayOrder(this.getPlaylistMode()).setRepeatMode(this.getRepeatMode()).setOwnerClass(this.getClass().getName()).build();
        if (expanded != null) {
            Audio26781_PlaylistManager.setPlaylist(expanded);
            intent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILES_RES_ID", R.array.Audio26781_track_files);
            intent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio26781_track_titles);
            intent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio26781_track_descriptions);
            intent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio26781_track_types);
            intent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILENAME", "Audio26781_playlist.json");
            intent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            this.startService(intent);
            // Shows the spinner on the refresh item, or waits for the menu to exist.
            this.showProgressAction();
        }
        else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            this.updateList(this.getListView());
        }
    }

    static ExpandTask clearTrackInfoTask(final Audio26781 activity) {
        activity.trackInfoTask = null;
        return null;
    }

    /**
     * Reads REPEAT_MODE from preferences, giving OFF when it is unset. The fallbacks to the
     * playlist, the service and OFF apply only when the preferences object is null.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        final SharedPreferences sharedPreferences = this.getSharedPreferences("com.dalvitix.dev2.edoaudiobible.AudioActivity", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            repeatMode = RepeatMode.valueOf(sharedPreferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        if (repeatMode == null) {
            if (this.playlist != null) {
                repeatMode = this.playlist.getRepeatMode();
            }
            else if (this.audioService != null) {
                repeatMode = this.audioService.getRepeatMode();
            }
            else {
                repeatMode = RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    /**
     * Reads PLAYLIST_MODE from preferences, giving SEQUENTIAL when it is unset. The fallbacks to
     * the playlist, the service and SEQUENTIAL apply only when the preferences object is null.
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder playOrder = null;
        final SharedPreferences sharedPreferences = this.getSharedPreferences("com.dalvitix.dev2.edoaudiobible.AudioActivity", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            playOrder = PlayOrder.valueOf(sharedPreferences.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
        }
        if (playOrder == null) {
            if (this.playlist != null) {
                playOrder = this.playlist.getPlayOrder();
            }
            else if (this.audioService != null) {
                playOrder = this.audioService.getPlayOrder();
            }
            else {
                playOrder = PlayOrder.SEQUENTIAL;
            }
        }
        return playOrder;
    }

    /**
     * Stores the first visible row and its pixel offset from the top, so updateList can restore
     * the scroll, together with the playlist's player state and current index. A list with no
     * children stores an offset of 0.
     */
    private void saveListPosition() {
        final int firstVisiblePosition = this.getListView().getFirstVisiblePosition();
        final View childAt = this.getListView().getChildAt(0);
        int top;
        if (childAt == null) {
            top = 0;
        }
        else {
            top = childAt.getTop();
        }
        final SharedPreferences preferences = this.getPreferences(Context.MODE_PRIVATE);
        if (preferences != null) {
            final SharedPreferences.Editor edit = preferences.edit();
            if (edit != null) {
                edit.putInt("listIndex", firstVisiblePosition);
                edit.putInt("listTop", top);
                if (this.playlist != null) {
                    edit.putString(STATE_KEY, this.playlist.getPlayerState().name());
                    edit.putInt("currentTrack", this.playlist.getCurrentIndex());
                }
                edit.commit();
            }
        }
    }

    static void showCurrentTime(final Audio26781 activity, final String text) {
        activity.setCurrentTime(text);
    }

    /**
     * Whether this screen owns playback: false with no service or no playlist, otherwise whether
     * the service's playlist matches this one.
     */
    final boolean isPlayingThisPlaylist() {
        return this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist());
    }

    /**
     * Stops the ticker and then forces the elapsed time visible; it does nothing until the time
     * view has been found.
     */
    static void stopTimeBlink(final Audio26781 activity) {
        if (activity.progressController != null && activity.currentTimeView != null) {
            activity.progressController.stop();
            activity.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing TelephonyManager is treated as a device with telephony.
     */
    private boolean hasTelephony() {
        final TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Builds a plain-text SEND intent. With a current service track, the text is the listening-to
     * line from the service's text plus any link. Otherwise, when the playlist has a current
     * index, the text is built from that item. When the text is still empty, it names the screen's
     * title.
     */
    private Intent createShareIntent() {
        String text = "";
        if (this.audioService != null && this.audioService.hasCurrentTrack()) {
            final String nowPlaying = this.audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(this.getString(R.string.no_track))) {
                text = this.getString(R.string.listening_to, nowPlaying);
            }
            final AudioItem current = this.audioService.getCurrentItem();
            if (current != null && current.hasLink()) {
                if (text.length() > 0) {
                    text += " ";
                }
                text += current.getUri();
            }
        }
        else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
            text = this.buildNowPlayingText(this.playlist.getCurrentItem());
        }
        final String shareText = text.length() == 0 ? this.getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.themeIndex)) : text;
        final Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", shareText);
        return intent;
    }

    private void showProgressAction() {
        if (this.refreshItem != null) {
            this.refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.refreshProgressShown = false;
        }
        else {
            this.refreshProgressShown = true;
        }
    }

    /**
     * Zeroes the seek bar and the elapsed time, finding the seek bar first if onStop cleared it.
     */
    static void resetProgress(final Audio26781 activity) {
        if (activity.seekBar == null) {
            activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
        }
        if (activity.seekBar != null) {
            activity.seekBar.setProgress(0);
        }
        activity.setCurrentTime("0:00");
    }

    /**
     * Removes the spinner and clears the deferred request, so a rebuilt menu won't show it again.
     */
    final void hideProgressAction() {
        if (this.refreshItem != null) {
            this.refreshItem.setActionView(null);
        }
        this.refreshProgressShown = false;
    }

    /**
     * Refreshes the seek bar from the service. The bar is enabled only while the service plays
     * this playlist, its max is the duration, and progress and times come from the position, with
     * -1 from either shown as 0:00. It then reattaches the seek listener and sets the play/pause
     * buttons.
     */
    final void updateSeekBar() {
        this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
        if (this.seekBar != null) {
            if (this.audioService != null && this.isPlayingThisPlaylist()) {
                this.seekBar.setEnabled(true);
                if (this.audioService.hasCurrentTrack()) {
                    this.seekBar.setMax(this.audioService.getDuration());
                    if (this.trackTitleView == null) {
                        this.setTrackTitle(this.audioService.getNowPlayingText());
                    }
                    final int position = this.audioService.getCurrentPosition();
                    if (position != -1) {
                        this.seekBar.setProgress(position);
                        this.setCurrentTime(TimeFormatter.format(position));
                    }
                    else {
                        this.seekBar.setProgress(0);
                        this.setCurrentTime("0:00");
                    }
                    final int duration = this.audioService.getDuration();
                    if (duration != -1) {
                        this.setTotalTime(TimeFormatter.format(duration));
                    }
                    else {
                        this.setTotalTime("0:00");
                    }
                    // Removing before posting leaves at most one updater pending however often
                    // this runs; the updater is posted again only while playing.
                    this.seekBar.removeCallbacks(this.progressUpdater);
                    if (this.audioService.isPlaying()) {
                        this.seekBar.postDelayed(this.progressUpdater, 1000L);
                    }
                }
                else {
                    this.seekBar.setProgress(0);
                }
                this.seekBar.setOnSeekBarChangeListener(new PlayerSeekListener(this));
                this.updatePlayPauseButtons(this.audioService.isPlaying());
            }
            else {
                this.seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Puts this playlist in the manager's static slot and asks the manager to write it to the JSON
     * file. The slot is filled before the request goes out so the manager can read it.
     */
    final void savePlaylist() {
        final Intent intent = new Intent("com.dalvitix.dev2.edoaudiobible.Audio26781.PlaylistManager.action.SAVE", null, this, Audio26781_PlaylistManager.class);
        intent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILENAME", "Audio26781_playlist.json");
        Audio26781_PlaylistManager.setPlaylist(this.playlist);
        this.startService(intent);
    }

    static void startTimeBlink(final Audio26781 activity) {
        if (activity.progressController != null) {
            activity.progressController.start();
        }
    }

    /**
     * Sets both indicator icons from the stored preferences.
     */
    static void updateIndicators(final Audio26781 activity) {
        activity.updateShuffleIndicator(activity.getPlaylistMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
    }

    static void playFirstTrack(final Audio26781 activity) {
        activity.playTrack(0);
    }

    static boolean clearSyncPending(final Audio26781 activity) {
        activity.syncPending = false;
        return false;
    }

    static PendingTask clearPendingLoader(final Audio26781 activity) {
        activity.pendingLoader = null;
        return null;
    }

    /**
     * Runs a new AudioCacheSyncTask over the playlist, in place of one still running.
     */
    final void syncCache() {
        if (this.expandTask != null) {
            this.expandTask.cancel(true);
        }
        this.expandTask = new AudioCacheSyncTask();
        // The task reports back to this activity through its field, set before execute.
        this.expandTask.activity = this;
        this.expandTask.execute();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        ActivityTracker.onActivityBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Routes the control buttons and the two mode boxes registered in onCreate.
     */
    @Override
    public void onClick(final View view) {
        if (view == null) {
            return;
        }
        final int id = view.getId();
        if (id == R.id.play) {
            // Play hands the playlist to the service again and starts at the playlist's current
            // index, or at 0 when there is no playlist.
            if (this.audioService != null) {
                this.audioService.setPlaylist(this.playlist);
                this.audioService.setPlayerType(0);
                final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                int trackIndex;
                if (this.playlist != null) {
                    trackIndex = this.playlist.getCurrentIndex();
                }
                else {
                    trackIndex = 0;
                }
                intent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.TRACK_INDEX", trackIndex);
                intent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.PLAYER_TYPE", 0);
                this.startService(intent);
                Analytics.trackEvent("Audio", "Play", "Audio26781");
            }
        }
        else if (id == R.id.pause) {
            if (this.audioService != null) {
                this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
            }
        }
        else if (id == R.id.stop) {
            if (this.audioService != null) {
                this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
            }
        }
        else if (id == R.id.prev) {
            // When the service is on this playlist, prev and next are service commands. Otherwise
            // they only move the activity's current index and redraw the rows, without starting
            // playback.
            if (this.isPlayingThisPlaylist()) {
                this.startService(new Intent(this.audioService.getRewindAction(), null, this, this.audioService.getClass()));
            }
            else if (this.playlist != null) {
                this.playlist.moveToPrevious();
                final BaseAdapter baseAdapter = (BaseAdapter)this.getListAdapter();
                if (baseAdapter != null) {
                    baseAdapter.notifyDataSetChanged();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else if (id == R.id.next) {
            if (this.isPlayingThisPlaylist()) {
                this.startService(new Intent(this.audioService.getSkipAction(), null, this, this.audioService.getClass()));
            }
            else if (this.playlist != null) {
                this.playlist.moveToNext(AdvanceReason.MANUAL);
                final BaseAdapter baseAdapter = (BaseAdapter)this.getListAdapter();
                if (baseAdapter != null) {
                    baseAdapter.notifyDataSetChanged();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else if (id == R.id.indicator_shuffle_box) {
            // The toggle reads the stored mode, so it always flips from what the preferences hold.
            if (this.getPlaylistMode() == PlayOrder.SEQUENTIAL) {
                this.setShuffleMode(PlayOrder.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
            }
            else {
                this.setShuffleMode(PlayOrder.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
            }
        }
        else if (id == R.id.indicator_repeat_box) {
            final RepeatMode repeatMode = this.getRepeatMode();
            // Each tap cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast for each
            // step.
            switch (repeatMode) {
                case OFF: {
                    this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                    break;
                }
                case ONE_TRACK: {
                    this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                    break;
                }
                case ALL_TRACKS: {
                    this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(final android.view.MenuItem menuItem) {
        // The item id carries the list position and the group id carries the action; an id of -1
        // goes to the superclass.
        final int itemId = menuItem.getItemId();
        if (itemId == -1) {
            return super.onContextItemSelected(menuItem);
        }
        final int position = itemId + this.listOffset;
        switch (menuItem.getGroupId()) {
            // Group 12 downloads without auto-play and 11 with it. Both go to the bound cache
            // service, or to the cache service by intent when it isn't bound. Live and
            // non-downloadable items are skipped.
            case 12: {
                if (this.playlist != null) {
                    final AudioItem item = this.playlist.getItem(position);
                    if (item != null && item.isDownloadable() && !item.getType().isLive()) {
                        if (this.audioCacheService != null) {
                            this.audioCacheService.requestDownload(item.getUri(), false, false);
                        }
                        else {
                            final Intent intent = new Intent("com.dalvitix.dev2.edoaudiobible.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.FROM_URI", item.getUri());
                            intent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.AUTOPLAY", false);
                            this.startService(intent);
                        }
                    }
                }
                break;
            }
            case 11: {
                if (this.playlist != null) {
                    final AudioItem item = this.playlist.getItem(position);
                    if (item != null && item.isDownloadable() && !item.getType().isLive()) {
                        if (this.audioCacheService != null) {
                            this.audioCacheService.requestDownload(item.getUri(), false, true);
                        }
                        else {
                            final Intent intent = new Intent("com.dalvitix.dev2.edoaudiobible.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.FROM_URI", item.getUri());
                            intent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.AUTOPLAY", true);
                            this.startService(intent);
                        }
                        Analytics.trackEvent("Audio", "Play", "Audio26781");
                    }
                }
                break;
            }
            // Groups 15 and 14 both play the chosen track.
            case 15: {
                this.playTrack(position);
                Analytics.trackEvent("Audio", "Play", "Audio26781");
                break;
            }
            case 14: {
                this.playTrack(position);
                Analytics.trackEvent("Audio", "Play", "Audio26781");
                break;
            }
            // Pause (16) and stop (17) act only when the chosen row is the service's current track
            // on this playlist.
            case 16: {
                if (this.audioService != null && this.playlist != null
                        && this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
                    this.audioService.setPlayerType(0);
                    this.audioService.setAutoPlay(false);
                    this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
                break;
            }
            case 17: {
                if (this.audioService != null && this.playlist != null
                        && this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
                    this.audioService.setPlayerType(0);
                    this.audioService.setAutoPlay(false);
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                break;
            }
            // Sets the cache service's stored index for the item to 0. The current track on this
            // playlist also seeks to 0, and other items need a bound cache service. Rows redraw
            // only when something was changed.
            case 18: {
                if (this.audioService != null && this.playlist != null) {
                    boolean changed;
                    if (this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
                        this.audioService.setPlayerType(0);
                        this.audioService.setAutoPlay(false);
                        this.audioService.seekTo(0);
                        if (this.audioCacheService != null) {
                            this.audioCacheService.setItemIndex(this.playlist.getItemUri(position), 0);
                        }
                        changed = true;
                    }
                    else if (this.audioCacheService != null) {
                        this.audioCacheService.setItemIndex(this.playlist.getItemUri(position), 0);
                        changed = true;
                    }
                    else {
                        changed = false;
                    }
                    if (changed) {
                        final BaseAdapter baseAdapter = (BaseAdapter)this.getListAdapter();
                        if (baseAdapter != null) {
                            baseAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }
            // Cancelling a download needs a bound cache service; without one the choice is
            // ignored.
            case 13: {
                if (this.playlist != null && this.audioCacheService != null) {
                    final AudioItem item = this.playlist.getItem(position);
                    if (item != null) {
                        this.audioCacheService.cancelDownload(item.getUri());
                    }
                }
                break;
            }
            // Deletes the cached copy, through the bound cache service or by intent when it isn't
            // bound.
            case 19: {
                if (this.playlist != null) {
                    final AudioItem item = this.playlist.getItem(position);
                    if (item != null) {
                        if (this.audioCacheService != null) {
                            this.audioCacheService.deleteItem(item.getUri());
                        }
                        else {
                            final Intent intent = new Intent("com.dalvitix.dev2.edoaudiobible.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.FROM_URI", item.getUri());
                            this.startService(intent);
                        }
                    }
                }
                break;
            }
            // Remembers the item and shows dialog 3, the progress dialog, whose onPrepareDialog
            // starts the info task.
            case 6: {
                if (this.playlist != null) {
                    final AudioItem item = this.playlist.getItem(position);
                    if (item != null) {
                        item.getType().isLive();
                        this.trackInfoItem = item;
                        this.showDialog(3);
                    }
                }
                break;
            }
            // Shares the chosen row's listening-to line, falling back to the screen title when it
            // is empty.
            case 4: {
                if (this.shareEnabled) {
                    Intent shareIntent;
                    if (this.playlist != null) {
                        final AudioItem item = this.playlist.getItem(position);
                        if (item != null) {
                            final String text = this.buildNowPlayingText(item);
                            final String shareText = text.length() == 0
                                    ? this.getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.themeIndex)) : text;
                            shareIntent = new Intent("android.intent.action.SEND");
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra("android.intent.extra.TEXT", shareText);
                        }
                        else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            shareIntent = null;
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        shareIntent = null;
                    }
                    if (shareIntent != null) {
                        this.startActivity(shareIntent);
                    }
                }
                break;
            }
            // Each sound entry runs only when its switch is on, the same switches
            // onCreateContextMenu uses to add them.
            case 3: {
                if (this.alarmSoundEnabled) {
                    this.setAsRingtone(position, 4);
                }
                break;
            }
            case 2: {
                if (this.notificationSoundEnabled) {
                    this.setAsRingtone(position, 2);
                }
                break;
            }
            case 1: {
                if (this.ringtoneEnabled) {
                    this.setAsRingtone(position, 1);
                }
                break;
            }
            // Unknown groups go to the superclass; every handled group returns true below.
            default: {
                return super.onContextItemSelected(menuItem);
            }
        }
        return true;
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.audio_list);
        // Inflates the music controls into the stub. With no inflated id (View.NO_ID) the inflated
        // layout keeps its own ids, which the findViewById calls below rely on.
        final ViewStub viewStub = (ViewStub)this.findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.music_controls);
            viewStub.setInflatedId(View.NO_ID);
            final View inflate = viewStub.inflate();
            if (inflate == null) {
                viewStub.setVisibility(View.GONE);
            }
            else {
                final TextView textView = (TextView)inflate.findViewById(R.id.track_title);
                if (textView != null) {
                    try {
                        // A colour that fails to parse leaves the text's default colour.
                        textView.setTextColor(ColorParser.parse("#bebebe"));
                    }
                    catch (IllegalArgumentException ex) {
                    }
                }
            }
        }
        // Each button found is routed to onClick.
        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        final ImageButton prevButton = (ImageButton)this.findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        final ImageButton nextButton = (ImageButton)this.findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        final View shuffleBox = this.findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null) {
            shuffleBox.setOnClickListener(this);
        }
        final View repeatBox = this.findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null) {
            repeatBox.setOnClickListener(this);
        }
        Analytics.initialize(this);
        // themeIndex is read once per instance, since it only starts at -1.
        if (this.themeIndex == -1) {
            this.themeIndex = ActionBarHelper.getNavigationMode(this);
        }
        final ActionBar supportActionBar = this.getSupportActionBar();
        if (supportActionBar != null) {
            ActionBarHelper.setupActionBar(supportActionBar, false, Audio26781.actionBarHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.setUpNavigation(this, supportActionBar, this.themeIndex);
        }
        final ListView listView = this.getListView();
        // Long-pressing a row opens the menu built in onCreateContextMenu.
        this.registerForContextMenu(listView);
        this.backgroundImage = (ImageView)this.findViewById(R.id.background_image);
        if (this.backgroundImage != null) {
            ImageLoader.loadImage(this.backgroundImage, this.getResources(), R.drawable.audio26781_background_image);
        }
        boolean restoringTrackInfo = false;
        // Restores the dialog state and the flags saved in onSaveInstanceState. restoringTrackInfo
        // notes that an info fetch or the info dialog was under way.
        if (bundle != null) {
            this.showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            this.trackInfoItem = (AudioItem)bundle.getParcelable("GettingTrackInfo");
            restoringTrackInfo = this.trackInfoItem != null || this.showingTrackInfo;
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
            this.refreshProgressShown = bundle.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            this.playlistIsExpandable = bundle.getBoolean("PlaylistIsExpandable");
        }
        // No auto-play sync is pending at creation.
        this.syncPending = false;
        // When the manager isn't already loading, an expandable playlist is loaded from storage,
        // and any other playlist is built at once from the resource arrays and bound.
        if (!Audio26781_PlaylistManager.isLoading(this)) {
            this.playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio26781_track_types, R.array.Audio26781_track_files);
            if (this.playlistIsExpandable) {
                this.needRefreshAction = true;
                long maxAgeMillis;
                // Unless track info was being shown or fetched, a stored playlist up to one day
                // old (86400000 ms) is accepted; otherwise 0 is passed.
                if (!this.showingTrackInfo && !restoringTrackInfo) {
                    maxAgeMillis = 86400000L;
                }
                else {
                    maxAgeMillis = 0L;
                }
                this.loadPlaylist(maxAgeMillis);
            }
            else {
                this.playlist = new PlaylistExpander(this).setPlaylistId("Audio26781/playlist_255271_214224_26781").setTracks(this, R.array.Audio26781_track_files, R.array.Audio26781_track_titles, R.array.Audio26781_track_descriptions, R.array.Audio26781_track_types).setExpandMode(ExpandMode.AUTOMATIC).setPlayOrder(this.getPlaylistMode()).setRepeatMode(this.getRepeatMode()).setOwnerClass(this.getClass().getName()).build();
                this.updateList(listView);
            }
        }
        else {
            // While the manager is busy its broadcast will bring the playlist. On a first creation
            // only the expandable flag is worked out, and the spinner shows while expansion runs.
            if (bundle == null) {
                this.playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio26781_track_types, R.array.Audio26781_track_files);
                this.needRefreshAction = this.playlistIsExpandable;
            }
            if (Audio26781_PlaylistManager.isExpanding(this)) {
                this.showProgressAction();
            }
        }
        // The volume keys change the playback volume on this screen.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onActivityCreated(this);
        ActivityInitializer.initialize(this);
        final Display defaultDisplay = ((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (defaultDisplay != null) {
            this.displayRotation = defaultDisplay.getRotation();
        }
    }

    /**
     * Adds entries for a valid row. These are track info when the item exists, then ringtone (only
     * with telephony), notification, alarm and share, each behind its switch. Each entry's id is
     * the raw list position and its group is the action that onContextItemSelected switches on.
     */
    @Override
    public void onCreateContextMenu(final ContextMenu contextMenu, final View view, final ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        // The menu is registered only on the list view in onCreate, so its info is an
        // AdapterContextMenuInfo.
        final AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo)contextMenuInfo;
        final int position = adapterMenuInfo.position + this.listOffset;
        if (this.playlist != null && this.playlist.isValidIndex(position)) {
            final AudioItem item = this.playlist.getItem(position);
            if (item != null) {
                contextMenu.setHeaderTitle(item.getTitle());
                contextMenu.add(6, adapterMenuInfo.position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (this.ringtoneEnabled && this.hasTelephony()) {
                contextMenu.add(1, adapterMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.notificationSoundEnabled) {
                contextMenu.add(2, adapterMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmSoundEnabled) {
                contextMenu.add(3, adapterMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareEnabled) {
                contextMenu.add(4, adapterMenuInfo.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog 3 is the cancellable progress shown while track info loads. Dialog 2 is the info
     * dialog, whose view is kept in trackInfoView for onPrepareDialog and onSaveInstanceState.
     * Dialog 0 comes from DialogFactory, and other ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog;
        switch (id) {
            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
            case 3: {
                final ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTaskCancelListenerAlt(this));
                break;
            }
            case 2: {
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogDismissListenerAlt(this)).setOnCancelListener(new DialogCancelListenerAlt(this)).create();
                break;
            }
            case 0: {
                dialog = DialogFactory.createDialog(this);
                break;
            }
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater supportMenuInflater = this.getSupportMenuInflater();
        supportMenuInflater.inflate(R.menu.audio_list_options_menu, menu);
        if (this.shareMenuEnabled) {
            final MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                // The share intent is fixed when the menu is built, from the track current at that
                // moment.
                final ShareActionProvider shareActionProvider = (ShareActionProvider)item.getActionProvider();
                shareActionProvider.setShareHistoryFileName("share_history.xml");
                shareActionProvider.setShareIntent(this.createShareIntent());
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        ActionBarHelper.inflateCommonMenu(supportMenuInflater, menu);
        // The refresh item stays only when needed, and a spinner asked for before the menu existed
        // is shown now.
        if (this.needRefreshAction) {
            this.refreshItem = menu.findItem(R.id.refresh);
            if (this.refreshProgressShown) {
                this.showProgressAction();
            }
        }
        else {
            this.refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels the info task, stops the blink ticker and drops the service and background image
     * references.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onActivityDestroyed(this);
        super.onDestroy();
        final AudioService audioService = this.audioService;
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }
        this.trackInfoItem = null;
        if (this.progressController != null) {
            this.progressController.stop();
        }
        this.audioService = null;
        if (this.backgroundImage != null) {
            this.backgroundImage.setImageDrawable(null);
            this.backgroundImage.setBackgroundDrawable(null);
            this.backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(final ListView listView, final View view, final int position, final long id) {
        // The list position plus listOffset is the track index; only indices of 0 or more start
        // playback.
        final int trackIndex = this.listOffset + position;
        if (trackIndex >= 0) {
            this.playTrack(trackIndex);
            Analytics.trackEvent("Audio", "Play", "Audio26781");
        }
        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Items handled here return true. The shuffle entries report false even after acting, so the
     * action bar helper and the superclass also see them, and repeat entries do the same when
     * there is no playlist.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        boolean handled;
        switch (menuItem.getItemId()) {
            case R.id.stop: {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                handled = true;
                break;
            }
            case R.id.refresh: {
                // The scroll is saved first so the rebound list can return to it, then the
                // playlist is expanded again.
                this.saveListPosition();
                this.expandPlaylist();
                Analytics.trackEvent("Audio", "Refresh", "Audio26781");
                Analytics.trackEvent("Audio", "Refresh", null);
                handled = true;
                break;
            }
            case R.id.share: {
                this.startActivity(this.createShareIntent());
                handled = true;
                break;
            }
            case R.id.shuffle_mode_on: {
                this.setShuffleMode(PlayOrder.SHUFFLE, null);
                handled = false;
                break;
            }
            case R.id.shuffle_mode_off: {
                this.setShuffleMode(PlayOrder.SEQUENTIAL, null);
                handled = false;
                break;
            }
            case R.id.repeat_mode_off: {
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                else {
                    handled = false;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                else {
                    handled = false;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                else {
                    handled = false;
                }
                break;
            }
            case R.id.goto_current_track: {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
            default: {
                handled = false;
                break;
            }
        }
        // Items not handled here go to the action bar helper and then to the superclass.
        return handled || ActionBarHelper.handleMenuItem(this, menuItem) || super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onPause() {
        ActivityTracker.onActivityPaused(this);
        super.onPause();
        // Scroll position, player state and current index are saved each time the screen leaves
        // the foreground.
        this.saveListPosition();
        this.retainingConfiguration = false;
    }

    /**
     * For dialog 2, fills each section from the stored strings, hiding heading, line and text
     * together when the value is null or empty; a missing title shows a placeholder instead. For
     * dialog 3 it starts the right info task for the remembered item.
     */
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Nothing is filled until the info has arrived and the dialog view exists.
            if (!this.showingTrackInfo || this.trackInfoView == null) {
                return;
            }
            final TextView titleText = (TextView)this.trackInfoView.findViewById(R.id.title_text);
            if (titleText != null) {
                if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                    titleText.setText(this.trackInfoTitle);
                }
                else {
                    titleText.setText(this.getString(R.string.track_has_no_title));
                }
            }
            final View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
            final View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
            final TextView artistText = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
            if (this.trackInfoArtist == null || this.trackInfoArtist.length() <= 0) {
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
            else {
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
            }
            final View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
            final View albumLine = this.trackInfoView.findViewById(R.id.album_line);
            final TextView albumText = (TextView)this.trackInfoView.findViewById(R.id.album_text);
            if (this.trackInfoAlbum == null || this.trackInfoAlbum.length() <= 0) {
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
            else {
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
            }
            final View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
            final View yearLine = this.trackInfoView.findViewById(R.id.year_line);
            final TextView yearText = (TextView)this.trackInfoView.findViewById(R.id.year_text);
            if (this.trackInfoYear == null || this.trackInfoYear.length() <= 0) {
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
            else {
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
            }
            final View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
            final View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
            final TextView shoutcastText = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
            if (this.trackInfoShoutcast == null || this.trackInfoShoutcast.length() <= 0) {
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
            else {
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
            }
            final View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
            final View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
            final TextView descriptionText = (TextView)this.trackInfoView.findViewById(R.id.description_text);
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
                    final ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                    if (scrollView != null) {
                        // The scroll is posted so it runs after the dialog has been laid out.
                        scrollView.post(new ScrollToPositionRunnableAlt(this, scrollView));
                    }
                }
            }
            else {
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
        else if (id == 3) {
            final AudioItem item = this.trackInfoItem;
            if (item != null) {
                // Live items get metadata fetched online from their URI, assets are opened from
                // the app's assets under the audio folder, and other items are read as files.
                if (item.getType().isLive()) {
                    this.trackInfoItem = item;
                    final OnlineMetadataLoadedCallback onlineMetadataLoadedCallback = new OnlineMetadataLoadedCallback(this, item);
                    final ExpandPlaylistTask onlineTask = new ExpandPlaylistTask(onlineMetadataLoadedCallback);
                    this.trackInfoTask = onlineTask;
                    onlineTask.execute(new String[] { item.getUri() });
                }
                else {
                    this.trackInfoItem = item;
                    final TrackInfoLoadedCallbackAlt trackInfoLoadedCallback = new TrackInfoLoadedCallbackAlt(this, item);
                    if (item.isAsset()) {
                        final AssetTrackInfoTask assetTask = new AssetTrackInfoTask(trackInfoLoadedCallback);
                        this.trackInfoTask = assetTask;
                        try {
                            String assetPath = item.getUri();
                            // Until the playlist is back, the folder is this screen's own.
                            final String folder = this.playlist != null ? this.playlist.getAudioFolder() : "Audio26781";
                            if (folder != null && !"".equals(folder)) {
                                // Example: folder Audio26781 and URI track01.mp3 open
                                // Audio26781/track01.mp3.
                                assetPath = folder + "/" + assetPath;
                            }
                            assetTask.execute(new AssetFileDescriptor[] { this.getAssets().openFd(assetPath) });
                        }
                        catch (IOException ex) {
                            // An asset that can't be opened clears the task and item and posts the
                            // failure report through the handler.
                            ex.printStackTrace();
                            this.trackInfoTask = null;
                            this.trackInfoItem = null;
                            if (this.handler != null) {
                                this.handler.post(new TrackInfoErrorRunnableAlt(this, item));
                            }
                        }
                    }
                    else {
                        final FileInfoTask fileTask = new FileInfoTask(trackInfoLoadedCallback);
                        this.trackInfoTask = fileTask;
                        fileTask.execute(new String[] { item.getUri() });
                    }
                }
            }
            else {
                // With no item to describe, a toast is posted and the failure is sent as an
                // analytics event.
                if (this.handler != null) {
                    this.handler.post(new TrackInfoToastRunnableAlt(this));
                }
                Analytics.trackEvent("Audio", "Show Track Info", "Error (AudioItem null)");
            }
        }
        else if (id == 0) {
            DialogFactory.prepareDialog(dialog);
        }
    }

    /**
     * Checks the submenu entries that match the stored play order and repeat mode, so the menu
     * reflects preferences, not the service.
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        final MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            final SubMenu subMenu = shuffleItem.getSubMenu();
            if (subMenu != null) {
                final MenuItem checkedItem = subMenu.findItem((this.getPlaylistMode() == PlayOrder.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        final MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            final SubMenu subMenu = repeatItem.getSubMenu();
            if (subMenu != null) {
                int checkedId;
                switch (this.getRepeatMode()) {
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
                    default: {
                        checkedId = R.id.repeat_mode_off;
                        break;
                    }
                }
                final MenuItem checkedItem = subMenu.findItem(checkedId);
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
        // For an expandable playlist it repeats what the manager last finished: an expanded status
        // expands again, and a saved one reloads with the one-day age limit.
        if (this.playlistIsExpandable) {
            ActivityTracker.onActivityRestarted();
            final PlaylistStatus status = Audio26781_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                this.loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        // The list state is held until onResume applies it to the list.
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
        this.retainingConfiguration = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Saves list scroll, the item being fetched, the dialog flag and scroll, the info strings,
        // the progress and refresh flags and the title text, under the keys onCreate reads.
        this.listState = this.getListView().onSaveInstanceState();
        bundle.putParcelable("listState", this.listState);
        if (this.trackInfoItem != null) {
            bundle.putParcelable("GettingTrackInfo", this.trackInfoItem);
        }
        bundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            final View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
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
        bundle.putBoolean("StartProgressWhenActionReady", this.refreshProgressShown);
        bundle.putBoolean("NeedRefreshAction", this.needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", this.playlistIsExpandable);
        bundle.putString("StatusText", this.statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onActivityStarted(this);
        ActionBarHelper.applyNavigationMode(this.getSupportActionBar(), this.themeIndex);
        this.playerType = PodcastPreferences.getPlayerType(this);
        // Binding is skipped once a bind is pending, so repeated starts don't bind twice before
        // the connection completes.
        if (!this.serviceBound && !this.bindRequested) {
            this.bindRequested = true;
            final Intent intent = new Intent("com.dalvitix.dev2.edoaudiobible.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.PLAYER_TYPE", 0);
            // BIND_AUTO_CREATE creates the service if it isn't running.
            this.bindService(intent, this.playerConnection, Context.BIND_AUTO_CREATE);
        }
        if (!this.active) {
            this.bindService(new Intent(this, AudioCacheService.class), this.cacheConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is registered only when its field is null; onStop unregisters it and nulls
        // the field again.
        if (this.audioServiceReceiver == null) {
            final IntentFilter intentFilter = new IntentFilter("com.dalvitix.dev2.edoaudiobible.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.dalvitix.dev2.edoaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.dalvitix.dev2.edoaudiobible.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.dalvitix.dev2.edoaudiobible.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.dalvitix.dev2.edoaudiobible.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new Audio26781$AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null) {
                this.registerReceiver(this.audioServiceReceiver, intentFilter);
            }
        }
        if (this.ringtoneReceiver == null) {
            final IntentFilter intentFilter = new IntentFilter("com.dalvitix.dev2.edoaudiobible.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.dalvitix.dev2.edoaudiobible.SetRingtoneService.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new Audio26781$SetRingtoneReceiver(this);
            if (this.ringtoneReceiver != null) {
                this.registerReceiver(this.ringtoneReceiver, intentFilter);
            }
        }
        if (this.playlistReceiver == null) {
            final IntentFilter intentFilter = new IntentFilter("com.dalvitix.dev2.edoaudiobible.Audio26781.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.dalvitix.dev2.edoaudiobible.Audio26781.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.dalvitix.dev2.edoaudiobible.Audio26781.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.dalvitix.dev2.edoaudiobible.Audio26781.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.dalvitix.dev2.edoaudiobible.Audio26781.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.playlistReceiver = new Audio26781$PlaylistManagerReceiver(this);
            if (this.playlistReceiver != null) {
                this.registerReceiver(this.playlistReceiver, intentFilter);
            }
        }
        if (this.audioCacheServiceReceiver == null) {
            // Any of the four cache broadcasts makes the receiver run a fresh cache sync.
            final IntentFilter intentFilter = new IntentFilter("com.example.dev2.edoaudiobible.AudioCache.broadcast.DOWNLOADED");
            intentFilter.addAction("com.example.dev2.edoaudiobible.AudioCache.broadcast.ALREADY_IN_CACHE");
            intentFilter.addAction("com.example.dev2.edoaudiobible.AudioCache.broadcast.DELETED");
            intentFilter.addAction("com.example.dev2.edoaudiobible.AudioCache.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.audioCacheServiceReceiver = new Audio26781$AudioCacheServiceReceiver();
            this.audioCacheServiceReceiver.activity = this;
            this.registerReceiver(this.audioCacheServiceReceiver, intentFilter);
        }
        // The seek bar stays disabled until the service plays this playlist.
        this.updateSeekBar();
        Analytics.startSession(this, "Audio");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // An expandable playlist is saved unless the manager is already saving.
        if (this.playlistIsExpandable && !Audio26781_PlaylistManager.isSaving(this)) {
            this.savePlaylist();
        }
        // A running cache sync is cancelled and dropped.
        if (this.expandTask != null) {
            this.expandTask.cancel(true);
            this.expandTask = null;
        }
        // bindRequested covers a bind whose connection never completed, which must still be
        // released.
        if (this.serviceBound || this.bindRequested) {
            this.unbindService(this.playerConnection);
            this.serviceBound = false;
            this.bindRequested = false;
        }
        if (this.audioServiceReceiver != null) {
            this.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.ringtoneReceiver != null) {
            this.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        if (this.playlistReceiver != null) {
            this.unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }
        // onStart leaves a cache bind, completed or pending, so it is always released here.
        this.unbindService(this.cacheConnection);
        this.active = false;
        if (this.audioCacheServiceReceiver != null) {
            this.unregisterReceiver(this.audioCacheServiceReceiver);
            this.audioCacheServiceReceiver = null;
        }
        // Cached views are cleared so lookups run again after the next start.
        this.trackTitleView = null;
        this.seekBar = null;
        this.hideProgressAction();
        ActivityTracker.onActivityStopped(this);
        Analytics.endSession(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }
}
