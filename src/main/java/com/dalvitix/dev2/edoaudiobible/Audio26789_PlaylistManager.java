/*
 * Loads, expands and saves one shared playlist in the background in response to start intents, and
 * reports each outcome as a broadcast. Requests arrive through onStartCommand; all but
 * cancellation are queued by IntentService and handled one at a time on its worker thread in
 * onHandleIntent. That method dispatches on the action to loadPlaylist, to the PlaylistExpander
 * builder or to savePlaylist. A successful load or expand leaves its result in a static field that
 * other classes in the package read after the broadcast. Progress is recorded through setStatus,
 * both in a field and in private shared preferences, where the static status queries read it.
 * Cancellation is signalled from the main thread through volatile fields that the worker checks
 * after each long step.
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

@SuppressWarnings("WeakerAccess")
public class Audio26789_PlaylistManager extends IntentService {
    // Actions
    public static final String ACTION_EXPAND = "com.sampledev.dev2.edoaudiobible.Audio26789.PlaylistManager.action.EXPAND";
    /**
     * Intent actions handled by onHandleIntent: ACTION_LOAD needs EXTRA_FILENAME and may carry
     * EXTRA_MAX_AGE_MILLISECS, and ACTION_SAVE writes the static current playlist to
     * EXTRA_FILENAME.
     */
    public static final String ACTION_LOAD = "com.sampledev.dev2.edoaudiobible.Audio26789.PlaylistManager.action.LOAD";
    public static final String ACTION_SAVE = "com.sampledev.dev2.edoaudiobible.Audio26789.PlaylistManager.action.SAVE";
    /**
     * ACTION_CANCEL does its work in onStartCommand on the main thread, so it takes effect while
     * another request is still running instead of waiting behind it in the queue.
     */
    public static final String ACTION_CANCEL = "com.sampledev.dev2.edoaudiobible.Audio26789.PlaylistManager.action.CANCEL";

    // Extras
    public static final String EXTRA_FILENAME = "com.sampledev.dev2.edoaudiobible.PlaylistManager.extra.FILENAME";
    /**
     * Integer ids of string-array resources read by ACTION_EXPAND; each defaults to 0 when the
     * extra is absent and is passed straight to Resources.getStringArray.
     */
    public static final String EXTRA_FILES_RES_ID = "com.sampledev.dev2.edoaudiobible.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.sampledev.dev2.edoaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.sampledev.dev2.edoaudiobible.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.sampledev.dev2.edoaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Long extra for ACTION_LOAD; a value of 0 or less turns off the age check, so an existing
     * file of any age is read.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.sampledev.dev2.edoaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * Boolean extra for ACTION_EXPAND; it is only read when EXTRA_FILENAME is not the empty
     * string, and the save then goes to that file.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.sampledev.dev2.edoaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Carries PlaylistStatus.name() in error and not-loaded broadcasts, so receivers can turn it
     * back into the enum with PlaylistStatus.valueOf.
     */
    public static final String EXTRA_STATUS = "com.sampledev.dev2.edoaudiobible.PlaylistManager.extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID = "com.sampledev.dev2.edoaudiobible.PlaylistManager.extra.PLAYLIST_ID";

    // Broadcast events
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.sampledev.dev2.edoaudiobible.Audio26789.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    /**
     * The loaded playlist is not put in the intent; receivers read it through getCurrentPlaylist,
     * which is assigned before the broadcast is sent.
     */
    public static final String BROADCAST_PLAYLIST_LOADED = "com.sampledev.dev2.edoaudiobible.Audio26789.PlaylistManager.broadcast.PLAYLIST_LOADED";
    /**
     * Sent when no playlist was returned and no cancel was seen: a missing, stale or unreadable
     * file; EXTRA_STATUS tells which.
     */
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.sampledev.dev2.edoaudiobible.Audio26789.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.sampledev.dev2.edoaudiobible.Audio26789.PlaylistManager.broadcast.PLAYLIST_SAVED";
    /**
     * Covers rejected input, failures and cancellations; it always has EXTRA_STATUS and, where
     * known, EXTRA_FILENAME or EXTRA_PLAYLIST_ID.
     */
    public static final String BROADCAST_ERROR = "com.sampledev.dev2.edoaudiobible.Audio26789.PlaylistManager.broadcast.ERROR";

    // By default a playlist file is considered stale after 24 hours.
    private static final long MAX_AGE_MILLISECONDS = 1000L * 60L * 60L * 24L;

    // Name of preference file (for storing status).
    private static final String PREFS_FILE = "com.sampledev.dev2.edoaudiobible.Audio26789.PlaylistManager";

    // Preference key under which the status is stored.
    private static final String PREFS_STATUS = "STATUS";

    // The currently loaded playlist.
    private static Playlist currentPlaylist;

    /**
     * Written on the main thread by onStartCommand and read on the worker thread, hence volatile;
     * nothing resets it, so once set it stays true for the rest of this instance's life.
     */
    private volatile boolean cancelRequested;
    /**
     * The latest workers are kept in fields so onStartCommand and onDestroy can cancel whichever
     * one is running; each load or save replaces storage.
     */
    private volatile PlaylistExpander expander;
    private volatile PlaylistStore storage;
    /**
     * In-memory copy of the last status written by setStatus; broadcastError and onDestroy read
     * it, while other components read the persisted copy through getStatus.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;  // keeps track of current status

    public Audio26789_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audio26789_PlaylistManager");
    }

    /**
     * Static, so the playlist outlives this service instance and is shared across the process;
     * null until a load or expand succeeds or setCurrentPlaylist is called.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Opens the file, checks its age and reads it only when fresh, setting FRESH, STALE, NOT_FOUND
     * or ERROR_LOADING. Returns null in every case but FRESH; on a cancelled or failed open it
     * returns null without touching the status, so the caller's LOADING stays in place.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;

        storage = new PlaylistStore();
        if (storage != null) {
            try {
                // The clock is read before open, so time spent opening does not count toward the
                // file's age.
                long startTime = System.currentTimeMillis();
                storage.open(this, filename);

                // A cancel from onStartCommand or onDestroy can land while the file is opening;
                // nothing is read after that.
                if (storage.isCancelled() || storage.isFailed()) {
                    return null;
                }

                // If maxAge feature is disabled (<= 0), or current playlist's age is
                // <= the max age threshold, we're good.
                long age = startTime - storage.timestamp;
                // With the default limit of 86,400,000 ms, a file stamped 2 hours ago has age
                // 7,200,000 and is read. One stamped 25 hours ago, age 90,000,000, is stale. A
                // timestamp in the future gives a negative age and is also treated as stale.
                if (maxAgeMillisecs <= 0 || (!(age < 0) && (age <= maxAgeMillisecs))) {
                    playlist = storage.readPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                } else {
                    // Playlist is stale.
                    setStatus(PlaylistStatus.STALE);
                }
            } catch (FileNotFoundException fileNotFound) {
                // A missing file is treated as an expected outcome and is not logged.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Reads the persisted status, so any component with a context can ask without binding to the
     * service; returns UNKNOWN when nothing was stored yet. A stored name that matches no
     * PlaylistStatus constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_FILE,
                Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREFS_STATUS)) {
            String statusStr = prefs.getString(PREFS_STATUS,
                    PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusStr);
        }
        return status;
    }

    /**
     * Lets other code supply the playlist that a later ACTION_EXPAND or ACTION_SAVE works on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Writes the playlist to filename and reports SAVED or ERROR_SAVING by status and broadcast;
     * called on the worker thread by ACTION_SAVE and after an expand.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist or a null or empty filename is rejected before any store is created.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        // SAVING is set before storage is replaced, so onDestroy, which skips cancelling the store
        // while the status is SAVING, leaves this save to finish.
        setStatus(PlaylistStatus.SAVING);
        storage = new PlaylistStore(playlist);
        if (storage == null) {
            return;
        }

        try {
            storage.save(this, filename);

            setStatus(PlaylistStatus.SAVED);
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
            sendBroadcast(broadcastIntent);
        } catch (IOException e) {
            e.printStackTrace();

            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Must run before broadcastError or any broadcast that reads status, because those take the
     * field's value. commit blocks until the value is stored, so getStatus in another component
     * sees it as soon as this returns.
     */
    private void setStatus(PlaylistStatus status) {
        // Keep track of current status in a couple of ways: local
        // private field, and also preferences, which can survive full
        // app restart.
        this.status = status;

        SharedPreferences prefs = getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREFS_STATUS, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Sends ERROR with the status set just before the call; filename and playlistId are added only
     * when not null, so receivers must check whether those extras are present.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        sendBroadcast(broadcastIntent);
    }

    /**
     * These queries compare against the persisted status, so they answer for the last status
     * written by any instance, including one from before an app restart.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return (getStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Try to gently cancel any ongoing processes; a save is left to finish.
        if (status != PlaylistStatus.SAVING && storage != null && (storage.isRunning() || storage.isPending())) {
            // Marking the store CANCELLED is what loadPlaylist and the LOAD handler detect through
            // isCancelled.
            storage.state = TaskState.CANCELLED;
        }
        // The expander is cancelled whatever the current status is.
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the IntentService worker thread, one queued intent at a time in arrival order.
        if (intent != null) {
            String action = intent.getAction();

            // Loads playlist from storage.
            if (ACTION_LOAD.equals(action)) {
                // LOADING is persisted before the filename is checked, so status queries see the
                // request from its start.
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra, the 24-hour default applies.
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        MAX_AGE_MILLISECONDS);

                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                // The cancel check comes after the load, so a cancel that arrived mid-read
                // outranks whatever loadPlaylist returned, and that playlist is then dropped.
                Playlist playlist = loadPlaylist(filename, maxAge);
                if (cancelRequested || (storage != null && storage.isCancelled()) ||
                        (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else {
                    if (playlist != null) {
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // The static field is assigned before sending, so a receiver that
                            // calls getCurrentPlaylist gets this playlist.
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);

                            sendBroadcast(broadcastIntent);
                        }
                    } else {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                        // status is whatever loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING,
                        // or still LOADING when the store reported failure after open.
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);

                        sendBroadcast(broadcastIntent);
                    }
                }
            }
                    // Expands the current playlist with data read from string
                    // array resources.
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                Playlist playlist = null;
                // A local snapshot of the static playlist, so a setCurrentPlaylist call during the
                // expand does not change what is being built.
                Playlist tempPlaylist = currentPlaylist;

                if (tempPlaylist != null) {
                    // Kept separately so error broadcasts can name the playlist even when no
                    // expanded playlist is produced.
                    String errPlaylistId = tempPlaylist.getId();

                    int filesResId =
                            intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId =
                            intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId =
                            intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId =
                            intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);

                    boolean saveAfterExpanding = false;
                    // A null filename also passes this test; savePlaylist then rejects it with
                    // ERROR_SAVING after the EXPANDED broadcast.
                    if (!"".equals(filename)) {
                        saveAfterExpanding = intent.getBooleanExtra(
                                EXTRA_SAVE_AFTER_EXPANDING, false);
                    }

                    // An early cancel skips the resource reads. It sets CANCELLED_EXPANDING, which
                    // the check after the build uses to avoid broadcasting the cancellation a
                    // second time.
                    if (cancelRequested) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, tempPlaylist.getId());
                    } else if (tempPlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            expander = new PlaylistExpander(tempPlaylist.getId(),
                                    tempPlaylist.getTitle());
                            if (expander != null) {
                                // All four arrays are read in full before the builder runs, then
                                // handed together to addTracks after the existing data is copied.
                                String[] filesRes =
                                        resources.getStringArray(filesResId);
                                String[] titlesRes =
                                        resources.getStringArray(titlesResId);
                                String[] descriptionsRes =
                                        resources.getStringArray(descriptionsResId);
                                String[] trackTypesRes =
                                        resources.getStringArray(trackTypesResId);

                                // Carry over the current playlist's data, then add the resource lists.
                                playlist = expander
                                        .setTracks(tempPlaylist.getTracks())
                                        .setBookmarks(tempPlaylist.getBookmarks())
                                        .setTags(tempPlaylist.getTags())
                                        .addTracks(filesRes, titlesRes, descriptionsRes, trackTypesRes)
                                        .build();
                            }
                        }
                    }

                    // Either flag counts: cancelRequested covers a cancel that came before the
                    // expander existed, and expander.isCancelled covers one that reached the
                    // running expander.
                    if (cancelRequested || (expander != null && expander.isCancelled())) {
                        // Skips the second report when the early branch above already set
                        // CANCELLED_EXPANDING and broadcast it.
                        if (status != PlaylistStatus.CANCELLED_EXPANDING) {
                            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                            broadcastError(null, errPlaylistId);
                        }
                    } else if (playlist != null) {
                        // EXPANDED is persisted and currentPlaylist replaced before the broadcast,
                        // so receivers see the new playlist and status.
                        setStatus(PlaylistStatus.EXPANDED);

                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            currentPlaylist = playlist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());

                            sendBroadcast(broadcastIntent);
                        }

                        // The save runs inside this same request, so the status moves on from
                        // EXPANDED to SAVING and then to SAVED or ERROR_SAVING, and a SAVED or
                        // ERROR broadcast follows the EXPANDED one.
                        if (saveAfterExpanding) {
                            // Ok to just go ahead and call savePlaylist here because
                            // we're already async.
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        // Reached when no playlist was built, for example when getResources
                        // returned null.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, errPlaylistId);
                    }
                } else {
                    // There is no current playlist, so neither an id nor a filename is reported.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
                    // Saves playlist to storage.
            else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);

                // Saves whatever the static field holds at this moment; if nothing was loaded or
                // set, it is null and savePlaylist reports ERROR_SAVING.
                Playlist playlist = currentPlaylist;
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            }
                    // Cancels in-progress stuff.
            else if (ACTION_CANCEL.equals(action)) {
                // Handled in onStartCommand.
            }
        }
    }

    // Called each time a client uses startService() to send a
    // request.
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread for every start request before the intent is queued, which is
        // why a cancel can reach workers while the worker thread is busy.
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // Set the flag, and if any of the workers already exists
                // make a signal call.
                cancelRequested = true;
                // Signals the live workers directly; the worker thread sees this through
                // isCancelled between steps.
                if (storage != null) {
                    storage.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Stop service itself right away.
                stopSelf();
            }
        }
        // The cancel intent is still passed on to IntentService and queued, and onHandleIntent
        // then ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
}
