/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome as a broadcast rather than a return value. onStartCommand sees every
 * intent first on the main thread, so a CANCEL request can flag the running work before the queue
 * reaches it. Each step writes a PlaylistStatus both to a field and to a private preferences file,
 * and the static status helpers read that file back from any context. A successful load or
 * expansion is handed over through the static current playlist, so receivers of those broadcasts
 * read it with getCurrentPlaylist, and SAVE and EXPAND both start from whatever that field holds.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Loads, saves, and expands playlists. Instead of returning playlists, methods
 * broadcast Intent actions with the returned (or failed to return) playlists.
 */
public class Audio26786_PlaylistManager extends IntentService {
    /**
     * Shared by every instance in the process and kept after the service stops. It is assigned
     * only after a successful load, after a successful expansion, or through setCurrentPlaylist,
     * and it is the input of EXPAND and SAVE.
     */
    private static Playlist currentPlaylist;
    /**
     * Mirrors the last value passed to setStatus. broadcastError and the not-loaded broadcast read
     * it, and onDestroy uses it to leave a running save alone.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Replaced by each load and each save, so it always refers to the most recent of those tasks.
     * The worker thread writes it while onStartCommand and onDestroy cancel through it on the main
     * thread, hence volatile.
     */
    private volatile PlaylistStore store;
    private volatile PlaylistExpander expander;
    /**
     * Set by a CANCEL intent in onStartCommand and never cleared in this class, so it stays true
     * for the rest of this instance's life.
     */
    private volatile boolean cancelled;

    public Audio26786_PlaylistManager() {
        // The name given to IntentService becomes the name of its worker thread.
        super("Audio26786_PlaylistManager");
    }

    /**
     * Gets currently loaded or expanded playlist
     * @return the playlist
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Retrieves the saved playlist
     * @param filename Name of playlist's file
     * @param freshSecs Maximum age in milliseconds the playlist can have and still be returned; 0 or less accepts any age
     * @return the playlist; null if stale or not loaded
     */
    private Playlist loadPlaylist(String filename, long freshSecs)
    {
        Playlist playlist = null;
        // A new store per load, published in the field before open runs, so a cancel arriving
        // during the read can reach it.
        store = new PlaylistStore();
        if (store != null) {
            try {
                // Captured before open, so the age is measured from the start of this load rather
                // than from when reading finished.
                long now = System.currentTimeMillis();
                store.open(this, filename);
                // When the store reports cancelled or failed, no status is set here, so status
                // stays LOADING and null is returned.
                if (!store.isCancelled() && !store.isFailed()) {
                    long age = now - store.timestamp;
                    // Worked numbers: with the default limit of 86,400,000 and a timestamp written
                    // one hour earlier, age is 3,600,000, which is in range, so the playlist is
                    // read and status becomes FRESH. A timestamp later than now gives a negative
                    // age and is STALE unless the limit is 0 or less.
                    if (freshSecs <= 0 || (age >= 0 && age <= freshSecs)) {
                        playlist = store.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else setStatus(PlaylistStatus.STALE);
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is caught before IOException, its superclass, so a missing
                // file is reported as NOT_FOUND rather than as a loading error.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Gets current status of load, save or expand task.
     * @param context Called context
     * @return status
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        // UNKNOWN is returned while nothing has been stored yet in this preference file.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences preferences = context.getSharedPreferences(
                "com.dalvitix.dev2.edoaudiobible.Audio26786.PlaylistManager", MODE_PRIVATE);
        if (preferences != null && preferences.contains("STATUS")) {
            // The stored text must name a PlaylistStatus constant, as setStatus writes it, or
            // valueOf throws IllegalArgumentException. The value persists until the next
            // setStatus, so it reports the last recorded state even when no service instance is
            // running.
            status = PlaylistStatus.valueOf(preferences.getString(
                    "STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Sets currently loaded or expanded playlist
     * @param playlist the playlist
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Saves playlist to disk
     * @param playlist Playlist to save
     * @param filename Name of playlist's file
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        // A null playlist, a null filename or an empty filename all go straight to the
        // ERROR_SAVING path below without creating a store.
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Replaces any load store, so onStartCommand and onDestroy now see this save task.
            // onDestroy leaves it alone while status is SAVING.
            store = new PlaylistStore(playlist);
            if (store != null) {
                try {
                    store.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    // The saved broadcast carries only the filename. The playlist itself stays in
                    // the static field.
                    Intent intent = new Intent();
                    intent.setAction("com.dalvitix.dev2.edoaudiobible.Audio26786.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(intent);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached on invalid arguments or on an IOException from save, because the success path
        // returns early.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    private void setStatus(PlaylistStatus status) {
        // The field is set first, so a broadcastError that follows reads this same value.
        this.status = status;
        SharedPreferences preferences = getSharedPreferences(
                "com.dalvitix.dev2.edoaudiobible.Audio26786.PlaylistManager", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                // commit writes synchronously, so a getStatus call made after this returns sees
                // the new value.
                editor.commit();
            }
        }
    }

    private void broadcastError(String filename, String id) {
        Intent intent = new Intent();
        intent.setAction("com.dalvitix.dev2.edoaudiobible.Audio26786.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // STATUS is always present. FILENAME and PLAYLIST_ID are added only when not null, so
        // receivers must handle their absence.
        intent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) intent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILENAME",
                filename);
        if (id != null) intent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.PLAYLIST_ID",
                id);
        sendBroadcast(intent);
    }

    static boolean isExpanding(ContextWrapper context) {
        // These helpers read the persisted status rather than the field, so they work from any
        // context without a service instance.
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // cancel loading and expanding, but not saving
        if (status != PlaylistStatus.SAVING && store != null &&
                (store.isPending() || store.isRunning()))
            store.state = TaskState.CANCELLED;
        // The expander is cancelled even during a save, because the SAVING check applies only to
        // the store.
        if (expander != null &&
                (expander.isPending() || expander.isRunning()))
            expander.cancel();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService handles each intent to completion before starting the next, so LOAD,
        // EXPAND and SAVE never overlap within this service.
        if (intent != null) {
            String action = intent.getAction();
            if ("com.dalvitix.dev2.edoaudiobible.Audio26786.PlaylistManager.action.LOAD"
                    .equals(action)) {
                // Set before the filename is checked, so isLoadingOrExpanding reports true for the
                // whole request, including one that fails validation.
                setStatus(PlaylistStatus.LOADING);

                // Method parameters
                String filename = intent.getStringExtra(
                        "com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILENAME");
                // The default is 24*60*60*1000 = 86,400,000, computed in int arithmetic, which
                // fits, and then widened to long. A caller can pass 0 or less to accept any age.
                long freshSecs = intent.getLongExtra(
                        "com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        24 * 60 * 60 * 1000); // default: expire in 1 day

                if (filename != null && !"".equals(filename)) {
                    // loadPlaylist runs to completion first, and only then does the test below
                    // decide which broadcast goes out. A load counts as cancelled when the flag is
                    // set or either task reports cancelled, even if a playlist was read.
                    Playlist playlist = loadPlaylist(filename, freshSecs);
                    // Has cancel been requested
                    if (!cancelled && (store == null || !store.isCancelled()) &&
                                (expander == null || !expander.isCancelled())) {
                        if (playlist != null) {
                            // Broadcast results
                            if (playlist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(
                                        "com.dalvitix.dev2.edoaudiobible.Audio26786.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The playlist becomes current only on this path, and before the
                                // broadcast is sent, so a receiver calling getCurrentPlaylist sees
                                // it. Status stays FRESH from loadPlaylist.
                                currentPlaylist = playlist;
                                broadcastIntent.putExtra(
                                        "com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(broadcastIntent);
                            }
                        } else {
                            // Reached for a stale, missing or unreadable file, or a store that
                            // failed. The STATUS extra tells these apart and is LOADING for a
                            // store that failed without throwing.
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(
                                    "com.dalvitix.dev2.edoaudiobible.Audio26786.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcastIntent.putExtra(
                                    "com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.STATUS", status.name());
                            broadcastIntent.putExtra(
                                    "com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcastIntent);
                        }
                    } else {
                        // A cancelled load is reported through the ERROR broadcast, and the
                        // current playlist is left unchanged.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    // A null or empty filename never reaches the store.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.dalvitix.dev2.edoaudiobible.Audio26786.PlaylistManager.action.EXPAND"
                    .equals(action)) {
                // Set before the current playlist is checked, so isExpanding and
                // isSavingOrExpanding report true while the request runs.
                setStatus(PlaylistStatus.EXPANDING);

                // EXPAND works only on the current playlist. Without one it ends at
                // ERROR_EXPANDING with neither filename nor id in the broadcast.
                Playlist playlist = currentPlaylist;
                if (playlist != null) {
                    // Method parameters
                    String id = playlist.getId();
                    // Each resource ID defaults to 0 when the extra is missing. getStringArray
                    // throws Resources.NotFoundException for an ID that names no string array, and
                    // nothing in this method catches it.
                    int filesArrayResId = intent.getIntExtra(
                            "com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesArrayResId = intent.getIntExtra(
                            "com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsArrayResId = intent.getIntExtra(
                            "com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesArrayResId = intent.getIntExtra(
                            "com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra(
                            "com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILENAME");
                    // A null filename is not equal to the empty string, so a null filename with
                    // SAVE_AFTER_EXPANDING true still attempts the save, which then ends at
                    // ERROR_SAVING.
                    boolean saveAfterExpanding = "".equals(filename) ? false : intent.getBooleanExtra(
                            "com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);


                    // Method start
                    if (cancelled) {
                        // A CANCEL handled before this point stops the expansion before any
                        // expander is built.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        playlist = null;
                        // Returning here skips the end-of-method check, so this path sends exactly
                        // one error broadcast.
                        return;
                    } else {
                        if (playlist != null) {
                            Resources resources = getResources();
                            if (resources != null) {
                                // Stored in the field before building, so a CANCEL arriving during
                                // the build reaches it through onStartCommand.
                                expander = new PlaylistExpander(playlist.getId(),
                                        playlist.getTitle());
                                if (expander != null) {
                                    String[] files = resources.getStringArray(filesArrayResId);
                                    String[] titles = resources.getStringArray(titlesArrayResId);
                                    String[] descriptions = resources.getStringArray(descriptionsArrayResId);
                                    String[] trackTypes = resources.getStringArray(trackTypesArrayResId);
                                    // The existing tracks, shuffle mode and repeat mode
                                    // are copied onto the expander before the resource tracks are
                                    // appended.
                                    playlist = expander.setTracks(playlist.getTracks())
                                            .setPlayOrder(playlist.getPlayOrder())
                                            .setOwnerClass(playlist.getOwnerClass())
                                            .setRepeatMode(playlist.getRepeatMode())
                                            .addTracks(files, titles, descriptions, trackTypes)
                                            .build();
                                } else playlist = null;
                            } else {
                                playlist = null;
                            }
                        } else playlist = null;
                    }

                    // Method end
                    if (cancelled || (expander != null && expander.isCancelled())) {
                        // Cancellation during the build, whether from the flag or from the
                        // expander itself, discards the built playlist and keeps the previous
                        // current one.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, id);
                    } else if (playlist != null) {
                        // Status becomes EXPANDED first, and the optional save then moves it on to
                        // SAVING and then to SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);

                        // Broadcast results
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(
                                    "com.dalvitix.dev2.edoaudiobible.Audio26786.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the current one before the broadcast,
                            // which carries only its id.
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra(
                                    "com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            // Any save requested in the intent runs after this broadcast, on the
                            // same worker thread, using the filename from the EXPAND intent.
                            sendBroadcast(broadcastIntent);
                        }

                        // Save playlist if so indicated
                        if (saveAfterExpanding)
                            savePlaylist(playlist, filename);
                    } else {
                        // Reached when getResources or build returns null.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, id);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.dalvitix.dev2.edoaudiobible.Audio26786.PlaylistManager.action.SAVE"
                    .equals(action)) {
                // Saves whatever the current playlist is at this moment. With none, savePlaylist
                // reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(
                        "com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILENAME");
                savePlaylist(currentPlaylist, filename);
            } else if ("com.dalvitix.dev2.edoaudiobible.Audio26786.PlaylistManager.action.CANCEL"
                    .equals(action)) {
                // Do nothing; cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.dalvitix.dev2.edoaudiobible.Audio26786.PlaylistManager.action.CANCEL"
                    .equals(action)) {
                // Runs on the main thread while the worker may still be inside onHandleIntent,
                // which is why the fields it touches are volatile.
                cancelled = true;
                // cancel running tasks
                if (store != null) store.state = TaskState.CANCELLED;
                if (expander != null) expander.cancel();
                // stopSelf without a start ID asks the service to stop regardless of the intents
                // still queued.
                stopSelf();
            }
        }
        // The CANCEL intent is still passed on to the queue, where onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
}
