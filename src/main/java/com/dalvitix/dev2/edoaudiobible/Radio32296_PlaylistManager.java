/*
 * Runs playlist load, expand and save requests on the IntentService worker thread, one intent at a
 * time, and reports each outcome by broadcast. Loaded and expanded playlists are kept in the
 * static currentPlaylist, which other classes read or replace through the static accessors, so
 * expand and save act on whatever was loaded or set last. Each step records a PlaylistStatus both
 * in the volatile field and in private shared preferences, letting the static query helpers answer
 * without a service instance. Cancellation arrives through onStartCommand on the main thread,
 * which raises a flag, cancels the active store or expander and stops the service; the worker
 * checks these after loading and before and after expanding.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass to handle asynchronous load/save/expand/cancel requests for
 * playlist files. Expands the current playlist with file names, titles, descriptions and track
 * types from string array resources.
 * It broadcasts notice as each process ends. The notices may include extra values.
 * The current state is also stored in shared preferences under "STATUS".
 *
 * Use the action Intent parameters as follows:
 *      ACTION_LOAD = Load the given, saved playlist file into currentPlaylist
 *          Required parameters:
 *              String EXTRA_FILENAME = The playlist filename.
 *          Optional parameters:
 *              long EXTRA_MAX_AGE_MILLISECS = The maximum allowed age of the playlist file
 *                      before it is declared stale and ignored (default one day).
 *
 *      ACTION_SAVE = Save the current playlist to the supplied filename.
 *              Required parameters:
 *                  String EXTRA_FILENAME = The playlist filename.
 *
 *      ACTION_EXPAND = Expand the current (basic) playlist to hold more info per track
 *          using the embedded playlist track details.
 *              Required parameters:
 *                  int EXTRA_FILES_RES_ID = The res/string array id to use for the filenames in the
 *                          expanded playlist.
 *                  int EXTRA_TITLES_RES_ID = The res/string array id to use for the titles in the
 *                          expanded playlist.
 *                  int EXTRA_DESCRIPTIONS_RES_ID = The res/string array id to use for the
 *                          descriptions in the expanded playlist.
 *                  int EXTRA_TRACK_TYPES_RES_ID = The res/string array id to use for the type of
 *                          track.
 *              Optional parameters:
 *                  boolean EXTRA_SAVE_AFTER_EXPANDING = If true and EXTRA_FILENAME is not empty,
 *                          the expanded playlist is also saved to that filename.
 *
 *     ACTION_CANCEL = Cancels any running load or expansion and stops the service.
 *
 */
public class Radio32296_PlaylistManager extends IntentService {
    /**
     * Action strings are matched with equals() in onHandleIntent and onStartCommand, so senders
     * must use these exact values.
     */
    private static final String ACTION_LOAD =
            "com.dalvitix.dev2.edoaudiobible.Radio32296.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE =
            "com.dalvitix.dev2.edoaudiobible.Radio32296.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND =
            "com.dalvitix.dev2.edoaudiobible.Radio32296.PlaylistManager.action.EXPAND";
    private static final String ACTION_CANCEL =
            "com.dalvitix.dev2.edoaudiobible.Radio32296.PlaylistManager.action.CANCEL";

    /**
     * Every outcome broadcast uses this prefix plus a suffix and carries CATEGORY_DEFAULT, so
     * receivers must register for the full action strings.
     */
    private static final String PARAM_BROADCAST = "com.dalvitix.dev2.edoaudiobible" +
            ".Radio32296.PlaylistManager.broadcast.";
    private static final String BROADCAST_PLAYLIST_LOADED = PARAM_BROADCAST + "PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED =
            PARAM_BROADCAST + "PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = PARAM_BROADCAST + "PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = PARAM_BROADCAST + "PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = PARAM_BROADCAST + "ERROR";

    private static final String PARAM_EXTRA = "com.dalvitix.dev2.edoaudiobible" +
            ".PlaylistManager.extra.";
    private static final String EXTRA_FILENAME = PARAM_EXTRA + "FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = PARAM_EXTRA + "MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID = PARAM_EXTRA + "PLAYLIST_ID";
    private static final String EXTRA_STATUS = PARAM_EXTRA + "STATUS";
    private static final String EXTRA_FILES_RES_ID = PARAM_EXTRA + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = PARAM_EXTRA + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = PARAM_EXTRA + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = PARAM_EXTRA + "TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING= PARAM_EXTRA +
            "SAVE_AFTER_EXPANDING";
    /**
     * Both setStatus and readStatus open this preferences file, so the status key written by one
     * is the one read by the other.
     */
    private static final String PLAYLIST_PREFS = "com.dalvitix.dev2.edoaudiobible" +
            ".Radio32296.PlaylistManager";

    /**
     * Static, so it is shared by every instance and outlives a stopped service while the process
     * lives; load and expand replace it only when they succeed.
     */
    private static Playlist currentPlaylist = null;

    /**
     * Volatile because the worker thread assigns these while onStartCommand and onDestroy on the
     * main thread read and cancel them.
     */
    private volatile PlaylistStore store;
    private volatile PlaylistExpander expander;
    /**
     * Mirrors the last value passed to setStatus; broadcasts send its name as EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Nothing in this class sets it back to false, so after a cancel arrives, later load and
     * expand requests handled by this instance report as cancelled; save requests do not check it.
     */
    private volatile boolean cancelled;

    public Radio32296_PlaylistManager() {
        // The name is given to the IntentService worker thread.
        super("Radio32296_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns a playlist only when the file opens, the store is neither cancelled nor failed, and
     * the file is fresh; otherwise it returns null with the status left as STALE, NOT_FOUND,
     * ERROR_LOADING or the caller's LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeInMillisecs) {
        long now, age;
        Playlist playlist = null;

        store = new PlaylistStore();
        if (store != null) {
            try {
                // Time is taken before opening, so the time spent opening is not counted in the
                // file's age.
                now = System.currentTimeMillis();
                store.open(this, filename); // throws IOException
                if (!store.isCancelled() && !store.isFailed()) {
                    age = now - store.timestamp;
                    // A limit of zero or less accepts any age. With the one-day default of
                    // 86,400,000 ms, a file written two hours ago has age 7,200,000 and loads; a
                    // timestamp in the future gives a negative age and is STALE.
                    if ((maxAgeInMillisecs <= 0) || ((age >= 0) && (age <= maxAgeInMillisecs))) {
                        playlist = store.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) { // raised by store.open()
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) { // raised by store.open()
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Returns UNKNOWN when no status has been stored yet; the stored string is an enum name
     * written by setStatus.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        String value;
        SharedPreferences prefs = context.getSharedPreferences(PLAYLIST_PREFS,
                Context.MODE_PRIVATE);
        if ((prefs != null) && (prefs.contains("STATUS"))) {
            value = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            result = PlaylistStatus.valueOf(value);
        }
        return result;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {

        // A null playlist or a null or empty filename sends an error broadcast instead of writing,
        // with the filename extra only if it is non-null.
        if ((playlist == null) || (filename == null) || ("".equals(filename))) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            // SAVING is stored before writing so onDestroy leaves this store running and
            // isSavingOrExpanding reports true during the write.
            setStatus(PlaylistStatus.SAVING);

            // Replaces the store field, so a cancel arriving during the write targets this store.
            store = new PlaylistStore(playlist);
            if (store != null) {
                try {
                    store.save(this, filename); // throws IOException
                    setStatus(PlaylistStatus.SAVED);
                    // send back confirmation & filename
                    Intent intent = new Intent();
                    intent.setAction(BROADCAST_PLAYLIST_SAVED);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(intent);
                } catch (IOException e) { // raised by store.save()
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * commit() writes synchronously, so the new status is already stored when the following
     * broadcast goes out and receivers calling readStatus see it.
     */
    private void setStatus(PlaylistStatus newStatus) {
        SharedPreferences.Editor prefsEditor;
        SharedPreferences prefs;

        status = newStatus;
        prefs = getSharedPreferences(PLAYLIST_PREFS, Context.MODE_PRIVATE);
        if (prefs != null) {
            prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("STATUS", newStatus.name());
                prefsEditor.commit();
            }
        }
    }

    /**
     * The status name tells receivers which step failed; filename and playlist id are added only
     * when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();

        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(intent);
    }

    /**
     * These helpers rely on the stored status rather than the instance field, so any component
     * with a context can query them.
     */
    static boolean isExpanding(ContextWrapper context) {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return ((status == PlaylistStatus.LOADING) || (status ==PlaylistStatus.EXPANDING));
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return ((status == PlaylistStatus.SAVING) || (status ==PlaylistStatus.EXPANDING));
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // While saving, the store is left to finish so the file write is not cut short.
        if (status != PlaylistStatus.SAVING) { // a save is left to finish
            if ((store != null) && ((store.isRunning() || store.isPending()))) { // if reading or writing
                // Setting the state field directly is how a store is cancelled here and in
                // onStartCommand.
                store.state = TaskState.CANCELLED; // cancel reading to end file operation
            }
        }
        if (expander != null) { // PlaylistExpander
            if ((expander.isRunning()) || (expander.isPending())) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action, filename;
        long maxAgeInMillisecs;
        Playlist playlist = null;
        Intent newIntent;
        int filesResId, titlesResId, descresId, trackTypesResId;
        String[] sorryVids, bibleTitles, bibleDescriptions, bibleTrackTypes;
        Resources res;

        if (intent != null) {
            action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default is one day: 1000 * 60 * 60 * 24 = 86,400,000 ms.
                maxAgeInMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000 * 60 * 60 * 24);
                if ((filename == null) || ("".equals(filename))) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    // send back an error response
                    broadcastError(filename, null);
                } else {
                    playlist = loadPlaylist(filename, maxAgeInMillisecs);
                    // Cancellation is checked before the result, so a playlist read despite a
                    // cancel is dropped and currentPlaylist stays as it was.
                    if (cancelled || (store != null && store.isCancelled()) ||
                            (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist == null) {
                        // send back a negative response
                        newIntent = new Intent();
                        newIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        newIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        newIntent.putExtra(EXTRA_STATUS, status.name());
                        newIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(newIntent);
                    } else {
                        // make the loaded playlist current and send back its filename
                        if (playlist != null) {
                            newIntent = new Intent();
                            newIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            newIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // This is the only place a load replaces the current playlist.
                            currentPlaylist = playlist;
                            newIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(newIntent);
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                String basicPlaylistId;
                boolean saveAfterExpand = false;
                // Works on the current playlist; with none set, the request ends in
                // ERROR_EXPANDING with an error broadcast that names neither file nor playlist.
                Playlist newPlaylist = currentPlaylist;

                if (newPlaylist != null) {
                    // Kept so the error broadcasts below can still name the playlist after
                    // newPlaylist is set to null.
                    basicPlaylistId = newPlaylist.getId();
                    // All four resource ids are expected from the sender; an absent one defaults
                    // to 0, which is not a valid resource id.
                    filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    descresId =
                            intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    trackTypesResId =
                            intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test, so saving may be requested; savePlaylist
                    // then reports ERROR_SAVING.
                    if (!("".equals(filename))) {
                        saveAfterExpand = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }

                    // Checked before reading any resources, so a cancel received earlier skips the
                    // expansion work entirely.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, newPlaylist.getId());
                        newPlaylist = null;
                        return;
                    } else {
                        // Next we add details that aren't in the basic playlist.
                        res = getResources();
                        if (res != null) {
                            expander = new PlaylistExpander(newPlaylist.getId(),
                                        newPlaylist.getTitle());
                            if (expander != null) {
                                    sorryVids = res.getStringArray(filesResId);
                                    bibleTitles = res.getStringArray(titlesResId);
                                    bibleDescriptions =
                                            res.getStringArray(descresId);
                                    bibleTrackTypes =
                                            res.getStringArray(trackTypesResId);
                                    // The builder starts from the basic playlist's title,
                                    // description, timestamp and tracks, then receives the four
                                    // resource arrays through addTracks; build() yields the
                                    // playlist that replaces the current one.
                                    newPlaylist =
                                            expander.setTitle(newPlaylist.getTitle())
                                                    .setDescription(newPlaylist.getDescription())
                                                    .setTimestamp(newPlaylist.getTimestamp())
                                                    .setTracks(newPlaylist.getTracks())
                                                    .addTracks(sorryVids, bibleTitles,
                                                    bibleDescriptions, bibleTrackTypes)
                                            .build();
                            } else {
                                newPlaylist = null;
                            }
                        } else {
                            newPlaylist = null;
                        }
                    }

                    // The expander's own flag catches a cancel sent through onStartCommand while
                    // the build was running.
                    if (cancelled || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, basicPlaylistId);
                    } else if (newPlaylist == null) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, basicPlaylistId);
                    } else {
                        setStatus(PlaylistStatus.EXPANDED);
                        // next, send back the expanded playlist's ID.
                        if (newPlaylist != null) {
                            newIntent = new Intent();
                            newIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            newIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before broadcasting, so a receiver that calls getCurrentPlaylist
                            // already sees the expanded playlist.
                            currentPlaylist = newPlaylist;
                            newIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.getId());
                            sendBroadcast(newIntent);
                        }
                        // finally, if requested, save the expanded playlist.
                        if (saveAfterExpand) {
                            savePlaylist(newPlaylist, filename);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Stored here and again inside savePlaylist once the arguments are checked.
                setStatus(PlaylistStatus.SAVING);
                filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever currentPlaylist holds at this moment; if it is null the save
                // reports ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // nothing to do here; cancelling is handled in onStartCommand().
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action;

        if (intent != null) {
            action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // The flag covers the gap before a store or expander exists, since onHandleIntent
                // checks it on its own.
                cancelled = true;
                if (store != null) {
                    store.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf() without a start id stops the service even with intents still queued,
                // which leads to onDestroy.
                stopSelf(); // shuts down active service as soon as possible.
            }
        }
        // The superclass queues every intent, including the cancel itself, which onHandleIntent
        // then ignores.
        return super.onStartCommand(intent, flags, startId);
    }
}
