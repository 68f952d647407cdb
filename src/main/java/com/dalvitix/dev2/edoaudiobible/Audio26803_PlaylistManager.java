package com.dalvitix.dev2.edoaudiobible;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/*
 * To use this class in your main activity, call these methods:
 *
 * static Playlist getCurrentPlaylist() - the current playlist in memory
 * static void setCurrentPlaylist(Playlist currentPlaylist) - set the current playlist to be in memory
 * static PlaylistStatus readStatus(ContextWrapper context) - returns the current status of the playlist manager, as recorded in the shared preferences
 * static boolean isLoadingOrExpanding(ContextWrapper context) - returns true if the current playlist manager status is loading or expanding, as recorded in the shared preferences
 * static boolean isSavingOrExpanding(ContextWrapper context) - returns true if the current playlist manager status is saving or expanding, as recorded in the shared preferences
 * static boolean isExpanding(ContextWrapper context) - returns true if the current playlist manager status is expanding, as recorded in the shared preferences
 *
 * To initiate a request for the class to perform an operation, call startService with an intent with one of these actions:
 *
 * ACTION_LOAD - load a playlist into memory to update the current playlist.
 * Extras to include in the intent are:
 * Extra EXTRA_FILENAME - filename of the playlist
 * Extra EXTRA_MAX_AGE_MILLISECS - the maximum age of the file, in milliseconds; if the file age is greater than this, the status is set to STALE and the playlist is not loaded. If you omit this extra the playlist manager will use the default STALE_AGE of 1 day.
 * If the file was loaded successfully, then the manager makes it the current playlist and sends a broadcast with the PLAYLIST_LOADED action, a category of DEFAULT, and the following extras:
 * Extra EXTRA_FILENAME - filename of the playlist
 * If the file was not loaded successfully it sends a broadcast with the PLAYLIST_NOT_LOADED action, a category of DEFAULT, and the following extras:
 * Extra EXTRA_STATUS - the playlist manager status, in string format
 * Extra EXTRA_FILENAME - filename of the playlist
 * If loading was cancelled or no filename was given it sends a broadcast with the ERROR action, a category of DEFAULT, and the following extras:
 * Extra EXTRA_STATUS - the playlist manager status, in string format
 * Extra EXTRA_FILENAME - filename of the playlist, if given
 * For all failure and cancellations, the current playlist in memory remains unchanged.
 * ACTION_EXPAND - loads a collection of resources and expands the current playlist
 * Extras must include the following resource IDs:
 * Extra EXTRA_FILES_RES_ID
 * Extra EXTRA_TITLES_RES_ID
 * Extra EXTRA_DESCRIPTIONS_RES_ID
 * Extra EXTRA_TRACK_TYPES_RES_ID
 * Optional extras:
 * Extra EXTRA_FILENAME - the file name
 * Extra EXTRA_SAVE_AFTER_EXPANDING - if true, then, after expanding the playlist and updating the current playlist in memory, save the playlist in memory to a file
 * There must be an existing current playlist in memory, otherwise the expansion will fail and the manager will send a broadcast with the ERROR action, a category of DEFAULT, and the following extras:
 * Extra EXTRA_STATUS - the playlist manager status, in string format
 * When successfully expanded, the current playlist is updated in memory and a broadcast is sent with the PLAYLIST_EXPANDED action, a category of DEFAULT, and the following extras:
 * Extra EXTRA_PLAYLIST_ID - the playlist id
 * If an error occurred while expanding the playlist or expanding was cancelled, then the current playlist in memory remains unchanged and a broadcast is sent with the ERROR action, a category of DEFAULT, and the extras EXTRA_STATUS and EXTRA_PLAYLIST_ID
 * ACTION_SAVE - save the current playlist to a file
 * Extras:
 * Extra EXTRA_FILENAME - the filename
 * No changes occur to the current playlist loaded in memory, whether or not the attempt to save the file is successful.
 * If successful, a broadcast occurs with the action PLAYLIST_SAVED and a category of DEFAULT and the following extras:
 * Extra EXTRA_FILENAME - the filename
 * If unsuccessful, a broadcast occurs with the action ERROR and a category of DEFAULT and the following extras:
 * Extra EXTRA_FILENAME - the filename, if given
 * Extra EXTRA_STATUS - the playlist manager status, in string format
 *
 * For cancelling a current operation, just call startService with an intent with this action:
 * ACTION_CANCEL - cancels the load or expand operation in progress, and stops the service
 */
public class Audio26803_PlaylistManager extends IntentService {

    /**
     * The extra keys do not carry the class name, unlike the action and broadcast strings below.
     */
    public static final String
            EXTRA_FILENAME = "com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILENAME",
            EXTRA_PLAYLIST_ID = "com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.PLAYLIST_ID",
            EXTRA_FILES_RES_ID = "com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILES_RES_ID",
            EXTRA_TITLES_RES_ID = "com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.TITLES_RES_ID",
            EXTRA_DESCRIPTIONS_RES_ID = "com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
            EXTRA_TRACK_TYPES_RES_ID = "com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID",
            EXTRA_STATUS = "com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.STATUS",
            EXTRA_SAVE_AFTER_EXPANDING = "com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
            EXTRA_MAX_AGE_MILLISECS = "com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS";

    public static final String
            ACTION_CANCEL = "com.dalvitix.dev2.edoaudiobible.Audio26803.PlaylistManager.action.CANCEL",
            ACTION_LOAD = "com.dalvitix.dev2.edoaudiobible.Audio26803.PlaylistManager.action.LOAD",
            ACTION_SAVE = "com.dalvitix.dev2.edoaudiobible.Audio26803.PlaylistManager.action.SAVE",
            ACTION_EXPAND = "com.dalvitix.dev2.edoaudiobible.Audio26803.PlaylistManager.action.EXPAND",
            BROADCAST_PLAYLIST_LOADED = "com.dalvitix.dev2.edoaudiobible.Audio26803.PlaylistManager.broadcast.PLAYLIST_LOADED",
            BROADCAST_PLAYLIST_EXPANDED = "com.dalvitix.dev2.edoaudiobible.Audio26803.PlaylistManager.broadcast.PLAYLIST_EXPANDED",
            BROADCAST_PLAYLIST_SAVED = "com.dalvitix.dev2.edoaudiobible.Audio26803.PlaylistManager.broadcast.PLAYLIST_SAVED",
            BROADCAST_ERROR = "com.dalvitix.dev2.edoaudiobible.Audio26803.PlaylistManager.broadcast.ERROR",
            BROADCAST_PLAYLIST_NOT_LOADED = "com.dalvitix.dev2.edoaudiobible.Audio26803.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    /**
     * This is the name of the shared-preferences file that holds the persisted status.
     */
    private static final String FILENAME = "com.example.dev2.edoaudiobible.Audio26803.PlaylistManager";

    /**
     * These fields are written on the IntentService worker thread and read on the main thread in
     * onStartCommand and onDestroy.
     */
    private volatile boolean cancelled;
    private volatile PlaylistStore fileHandler;
    private volatile PlaylistExpander expander;
    /**
     * This field is static, so the playlist outlives a single service instance and is shared with
     * callers of getCurrentPlaylist and setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    static Playlist getCurrentPlaylist() { return currentPlaylist; }

    /**
     * The status is kept in private shared preferences under FILENAME, so it outlives the service
     * and can be read from any component. UNKNOWN means nothing has been recorded yet. A stored
     * string that is not a PlaylistStatus name makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(FILENAME, MODE_PRIVATE);

        if(prefs != null && prefs.contains(KEY_STATUS)) {
            result = PlaylistStatus.valueOf(prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    static void setCurrentPlaylist(Playlist playlist) { currentPlaylist = playlist; }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86400000.
     */
    private static final long STALE_AGE = 86400000L;

    private static final String KEY_STATUS = "STATUS";

    public Audio26803_PlaylistManager() {
        // The name labels the IntentService worker thread.
        super("Audio26803_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A save in progress is left alone. Only a pending or running load is marked cancelled
        // when the service is destroyed.
        if(status != PlaylistStatus.SAVING && fileHandler != null && (fileHandler.isPending() || fileHandler.isRunning())) {
            // cancel loading in progress
            fileHandler.state = TaskState.CANCELLED;
        }

        if(expander != null && (expander.isPending() || expander.isRunning())) {
            // cancel expanding in progress
            expander.cancel();
        }

        super.onDestroy();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onHandleIntent(Intent intent) {
        if(intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is recorded first, so isLoadingOrExpanding answers true while the file
                // is being read.
                setStatus(PlaylistStatus.LOADING);
                // load the selected playlist
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMillisec = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, STALE_AGE);

                final Playlist result;
                if (filename != null && !"".equals(filename)) {
                    result = loadPlaylist(filename, maxAgeMillisec);

                    // Cancellation takes priority over a loaded result. In that case
                    // currentPlaylist stays unchanged and an ERROR broadcast is sent instead of
                    // PLAYLIST_LOADED.
                    if(cancelled || (fileHandler != null && fileHandler.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        // loading was cancelled
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if(result != null) {
                            // successfully loaded the file
                            if(result != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                                // currentPlaylist is replaced before sendBroadcast, so a receiver
                                // that calls getCurrentPlaylist already sees the loaded playlist.
                                currentPlaylist = result;

                                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                                sendBroadcast(broadcastIntent);
                            }
                        } else {
                            // not loaded successfully. send a broadcast saying it was not loaded successfully
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status here is whatever loadPlaylist recorded, such as STALE,
                            // NOT_FOUND or ERROR_LOADING, so receivers can tell why nothing was
                            // loaded.
                            broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(broadcastIntent);
                        }
                    }
                } else {
                    // A null or empty filename fails before any file access.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // expand the current playlist from the data included
                final Playlist result;
                final String error;
                // The static field is copied once, so a setCurrentPlaylist call from another
                // thread cannot change the source playlist partway through expanding.
                final Playlist currentPlaylist_ = currentPlaylist;

                if(currentPlaylist_ != null) {
                    // The id is kept so that every error broadcast for this expansion can name the
                    // playlist it concerned.
                    error = currentPlaylist_.getId();

                    // A missing resource-id extra gives 0, which is not a valid resource id, so
                    // the matching getStringArray call below throws Resources.NotFoundException.
                    final int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    final String filename = intent.getStringExtra(EXTRA_FILENAME);

                    // Saving needs the extra set to true and a filename. A missing (null) filename
                    // still passes this test, and savePlaylist then reports ERROR_SAVING.
                    final boolean saveFile = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

                    if (cancelled) {
                        result = null;
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError((String) null, currentPlaylist_.getId());
                        return;
                    } else if (currentPlaylist_ != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The new playlist is built under the current playlist's id and name.
                            // The current tracks, version, description and settings go to the
                            // builder before the resource arrays are added.
                            expander = new PlaylistExpander(currentPlaylist_.getId(), currentPlaylist_.getTitle());
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesResID),
                                        titles = resources.getStringArray(titlesResID),
                                        descriptions = resources.getStringArray(descriptionsResID),
                                        trackTypes = resources.getStringArray(trackTypesResID);

                                result = expander.setTracks(currentPlaylist_.getTracks())
                                        .setVersion(currentPlaylist_.getVersion())
                                        .setOwnerClass(currentPlaylist_.getOwnerClass())
                                        .setDescription(currentPlaylist_.getDescription())
                                        .setSettings(currentPlaylist_.getSettings())
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            } else {
                                result = null;
                            }
                        } else {
                            result = null;
                        }
                    } else {
                        result = null;
                    }

                    // A cancelled expander outranks any result, so currentPlaylist stays
                    // unchanged.
                    if(cancelled || (expander != null && expander.isCancelled())) {
                        // expanding got cancelled.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError((String) null, error);
                    } else {
                        if(result != null) {
                            // successfully expanded
                            // save the current playlist in memory
                            setStatus(PlaylistStatus.EXPANDED);

                            if (result != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                                currentPlaylist = result;

                                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, result.getId());
                                sendBroadcast(broadcastIntent);
                            }

                            // Saving runs after the in-memory update and the broadcast, so the
                            // persisted status ends as SAVED or ERROR_SAVING rather than EXPANDED.
                            if(saveFile) {
                                savePlaylist(result, filename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError((String) null, error);
                        }
                    }
                } else {
                    // Without a current playlist there is nothing to expand, and the ERROR
                    // broadcast carries no playlist id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError((String) null, (String) null);
                }
            } else if(ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // save the current playlist in memory
                final String filename = intent.getStringExtra(EXTRA_FILENAME);

                // The playlist is read from the static field at this moment. A null playlist or a
                // missing filename ends in ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);
            } else if(ACTION_CANCEL.equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final int result;
        if(intent != null) {
            final String action = intent.getAction();

            if(ACTION_CANCEL.equals(action)) {
                // This runs on the main thread while onHandleIntent may still be working on the
                // worker thread, which is why the flag and the task fields are volatile. The flag
                // is never cleared in this class, so later load and expand intents on the same
                // instance are reported as cancelled.
                cancelled = true;
                if(fileHandler != null) {
                    fileHandler.state = TaskState.CANCELLED;
                }
                if(expander != null) {
                    expander.cancel();
                }
                // super is still called so that IntentService queues the intent and supplies the
                // start mode. onHandleIntent takes no action for ACTION_CANCEL.
                stopSelf();
            }
        }
        result = super.onStartCommand(intent, flags, startId);
        return result;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    private void setStatus(PlaylistStatus s) {
        // The field is set before the preference write because broadcastError and the NOT_LOADED
        // broadcast read it right afterwards.
        this.status = s;

        SharedPreferences prefs = getSharedPreferences(FILENAME, MODE_PRIVATE);
        if(prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if(editor != null) {
                editor.putString(KEY_STATUS, status.name());
                // commit writes synchronously, so the status is stored before the next step runs
                // and readStatus in another component sees it.
                editor.commit();
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    private void broadcastError(String filename, String id) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

        // This sends the status last passed to setStatus, so callers must record the outcome
        // first.
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if(filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if(id != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, id);
        }

        sendBroadcast(broadcastIntent);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    private void savePlaylist(Playlist p, String fileName) {
        // A null playlist or an empty or missing filename fails without touching any file.
        if(p == null || fileName == null || "".equals(fileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            // post an intent that saving for the file was unsuccessful
            broadcastError(fileName, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // fileHandler is replaced so that onDestroy and a cancel request see the save task
            // rather than an earlier load.
            fileHandler = new PlaylistStore(p);
            if(fileHandler != null) {
                try {
                    fileHandler.save(this, fileName);
                    setStatus(PlaylistStatus.SAVED);
                    // post an intent that saving for the file was successful
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                    broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
                    sendBroadcast(broadcastIntent);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    // post an intent that saving for the file was unsuccessful
                    broadcastError(fileName, null);
                }
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    private Playlist loadPlaylist(String fileName, long maxAgeMillisec) {
        Playlist result = null;
        // Each load gets a new store. Keeping it in the field lets a cancel request mark it
        // cancelled while open runs.
        fileHandler = new PlaylistStore();
        if(fileHandler != null) {
            try {
                // The clock is read before open, so the time spent opening the file is not counted
                // as part of its age.
                long nowTimeMillisec = System.currentTimeMillis();

                fileHandler.open(this, fileName);

                // If open reports cancellation or failure without throwing, nothing is read and
                // the status stays at LOADING, as the caller set it.
                if(!fileHandler.isCancelled() && !fileHandler.isFailed()) {
                    long age = nowTimeMillisec - fileHandler.timestamp;
                    // A non-positive maxAgeMillisec switches the age check off. A negative age
                    // means the file's last-modified time is ahead of the clock, and that also
                    // counts as stale. Example: with the default 86400000 and a file written two
                    // days ago, age is 172800000, so the status becomes STALE and null is
                    // returned.
                    if(maxAgeMillisec > 0 && (age < 0 || age > maxAgeMillisec)) {
                        // file is too old
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        result = fileHandler.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                // A missing file gets its own status, separate from other read errors.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }
}
