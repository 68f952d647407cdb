/*
 * Runs playlist requests on a background worker: LOAD reads a stored playlist if it is fresh
 * enough, EXPAND builds a fuller playlist from the current one plus four string-array resources,
 * SAVE writes the current playlist to a file, and CANCEL stops work. Each step records its status
 * in a private preferences file that static helpers read, and outcomes go out as Audio26784
 * broadcasts. The static currentPlaylist links the requests: LOAD and EXPAND replace it, and
 * EXPAND and SAVE read it. Cancels arrive on the main thread in onStartCommand and reach the
 * worker through volatile fields.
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

public class Audio26784_PlaylistManager extends IntentService {

    /**
     * Last status set by this instance; broadcastError and the not-loaded broadcast copy its name,
     * so it must be set before they run. It is volatile because it is written on the worker thread
     * and read in onDestroy on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Store of the load or save in progress, replaced on each load or save so that a cancel or
     * onDestroy marks the current one.
     */
    private volatile PlaylistStore store;
    /**
     * Builder of the expansion in progress, kept so a cancel arriving on the main thread can call
     * cancel() on it while build() runs.
     */
    private volatile PlaylistExpander expander;
    /**
     * Set when a CANCEL request arrives and never cleared in this instance, so every later LOAD or
     * EXPAND handled by it reports a cancellation.
     */
    private volatile boolean cancelled;

    /**
     * Static, so the playlist outlives this service instance and is shared with the rest of the
     * process through the two accessors below.
     */
    private static Playlist currentPlaylist;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Reads the persisted status rather than the instance field, so callers see the last committed
     * state without a reference to the service; a missing key gives UNKNOWN. A stored name that
     * matches no PlaylistStatus constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = contextWrapper.getSharedPreferences("com.dalvitix.dev2.edoaudiobible.Audio26784.PlaylistManager", Context.MODE_PRIVATE);
        if ((prefs != null) && prefs.contains("STATUS")) {
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Updates the field and the preferences file together; commit() writes synchronously, so a
     * readStatus call that follows sees the new value at once.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences prefs = getSharedPreferences("com.dalvitix.dev2.edoaudiobible.Audio26784.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * True only for LOADING or EXPANDING; every other status, UNKNOWN included, gives false.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.EXPANDING);
    }

    /**
     * Both SAVE requests and saves after an expansion set SAVING, so this covers either path.
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    /**
     * The name passed to super names the worker thread that IntentService creates.
     */
    public Audio26784_PlaylistManager() {
        super("Audio26784_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // While saving, the store is left alone so a file write is not marked cancelled; in any
        // other state a running or pending store is flagged CANCELLED.
        if (status != PlaylistStatus.SAVING) {
            if (store != null) {
                if ((store.isRunning()) || (store.isPending())) {
                    // cancel current task, e.g. loading or expanding
                    store.state = TaskState.CANCELLED;
                }
            }
        }
        // The expander is checked whatever the status is.
        if (expander != null) {
            if ((expander.isRunning()) || (expander.isPending())) {
                // cancel current task, e.g. loading or expanding
                expander.cancel();
            }
        }

        super.onDestroy();
    }

    /**
     * This method is invoked on the worker thread with a request to process. Only one Intent is
     * processed at a time, but the processing happens on a worker thread that runs independently
     * from other application logic. When all requests have been handled, the IntentService stops
     * itself.
     *
     * @param workIntent the request to process
     */
    @Override
    protected void onHandleIntent(Intent workIntent) {
        // Gets data from the incoming Intent
        if (workIntent != null) {
            // A null action or one matching no branch falls through and is ignored.
            String action = workIntent.getAction();

            // LOAD PLAYLIST
            if ("com.dalvitix.dev2.edoaudiobible.Audio26784.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is persisted before the extras are read, so isLoadingOrExpanding reports
                // true for the whole load.
                setStatus(PlaylistStatus.LOADING);

                String filename = workIntent.getStringExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILENAME");
                // A value of zero or less turns off the age check in loadPlaylist, so any readable
                // file is accepted.
                long maxAgeMillis = workIntent.getLongExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L); // default 24 hours
                // Load PlaylistStore from file
                if ((filename != null) && !"".equals(filename)) {
                    // loadPlaylist returns a playlist only on its FRESH path; every other outcome
                    // returns null.
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    // Cancellation is checked after the load, so a CANCEL that arrived mid-read
                    // wins over a playlist that was read anyway; that playlist is dropped and
                    // currentPlaylist keeps its old value.
                    if (cancelled || ((store != null) && store.isCancelled()) || ((expander != null) && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        // broadcast failure and exit
                        broadcastError(filename, null);
                    } else {
                        // send broadcast of which newPlaylist was loaded
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent resultIntent = new Intent();
                                resultIntent.setAction("com.dalvitix.dev2.edoaudiobible.Audio26784.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The static playlist is replaced before the broadcast goes out,
                                // so receivers calling getCurrentPlaylist see the new one.
                                currentPlaylist = playlist;

                                resultIntent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(resultIntent);
                            }
                        } else {
                            // broadcast failure
                            Intent resultIntent = new Intent();
                            // A null playlist without a cancel ends here, and the STATUS extra
                            // tells receivers why: with the default maximum age a 25-hour-old file
                            // gives STALE, and an absent file gives NOT_FOUND.
                            resultIntent.setAction("com.dalvitix.dev2.edoaudiobible.Audio26784.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            resultIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            resultIntent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.STATUS", status.name());
                            resultIntent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(resultIntent);
                        }
                    }
                } else {
                    // A null or empty filename is reported as ERROR_LOADING without creating any
                    // store.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    // broadcast failure and exit
                    broadcastError(filename, null);
                }
            }
            // EXPAND PLAYLIST
            else if ("com.dalvitix.dev2.edoaudiobible.Audio26784.PlaylistManager.action.EXPAND".equals(action)) {
                // EXPANDING is persisted first, so isExpanding and isSavingOrExpanding are true
                // throughout the build.
                setStatus(PlaylistStatus.EXPANDING);
                // Read once; with no playlist loaded the request goes to the final ERROR_EXPANDING
                // branch, whose broadcast carries neither filename nor id.
                Playlist basePlaylist = currentPlaylist;
                Playlist expandedPlaylist = null;
                String playlistId = null;
                int filesResId = 0;
                int titlesResId = 0;
                int descriptionsResId = 0;
                int trackTypesResId = 0;
                String filename = null;
                Boolean saveAfterExpanding = false;

                if (basePlaylist != null) {
                    playlistId = basePlaylist.getId();
                    // The four extras are string-array resource ids defaulting to 0, and
                    // Resources.getStringArray throws Resources.NotFoundException for an id it
                    // cannot find, so callers must supply all four.
                    filesResId = workIntent.getIntExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILES_RES_ID", 0);
                    titlesResId = workIntent.getIntExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.TITLES_RES_ID", 0);
                    descriptionsResId = workIntent.getIntExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    trackTypesResId = workIntent.getIntExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    filename = workIntent.getStringExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILENAME");
                    // "".equals(null) is false, so a missing filename passes this test; with the
                    // flag set, savePlaylist then rejects the null name and reports ERROR_SAVING.
                    saveAfterExpanding = (!"".equals(filename)) && workIntent.getBooleanExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    // load basic, playlist and expand it
                    if (cancelled) {
                        // A cancel that arrived before the build began is reported with the base
                        // playlist id.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        // broadcast failure and exit
                        broadcastError(null, basePlaylist.getId());
                    } else if (basePlaylist != null) {
                        Resources rsrcs = getResources();
                        if (rsrcs != null) {
                            // Stored in the field before building so onStartCommand can cancel
                            // this expander while build() runs on the worker thread.
                            expander = new PlaylistExpander(basePlaylist.getId(), basePlaylist.getTitle());
                            if (expander != null) {
                                // expand playlist
                                String[] files = rsrcs.getStringArray(filesResId);
                                String[] titles = rsrcs.getStringArray(titlesResId);
                                String[] descriptions = rsrcs.getStringArray(descriptionsResId);
                                String[] trackTypes = rsrcs.getStringArray(trackTypesResId);
                                // The base id and title go to the constructor and the rest of the
                                // metadata through the setters, so only the tracks come from the
                                // four resource arrays.
                                expandedPlaylist =
                                        expander
                                                .setDescription(basePlaylist.getDescription())
                                                .setOwnerClass(basePlaylist.getOwnerClass())
                                                .setAuthor(basePlaylist.getAuthor())
                                                .setImageUrl(basePlaylist.getImageUrl())
                                                .setLanguage(basePlaylist.getLanguage())
                                                .addTracks(files, titles, descriptions, trackTypes)
                                                .build();
                            }
                        }
                    }
                    // Checked first so a cancellation already reported before the build is not
                    // broadcast a second time by the next branch.
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // cancellation before building was already reported above
                    } else if (cancelled || ((expander != null) && expander.isCancelled())) {
                        // A cancel during the build marks the outcome cancelled even if build()
                        // returned a playlist, and that playlist is discarded.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        // broadcast failure and exit
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        // A save that follows moves the status on to SAVING and then to SAVED or
                        // ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);
                        // send broadcast of which newPlaylist was expanded

                        if (expandedPlaylist != null) {
                            Intent resultIntent = new Intent();
                            resultIntent.setAction("com.dalvitix.dev2.edoaudiobible.Audio26784.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            resultIntent.addCategory(Intent.CATEGORY_DEFAULT);


                            // Receivers of PLAYLIST_EXPANDED get only the id, so they read the
                            // expanded playlist through getCurrentPlaylist.
                            currentPlaylist = expandedPlaylist;

                            resultIntent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                            sendBroadcast(resultIntent);
                        }
                        // Save file if user asked
                        if (saveAfterExpanding) {
                            // The save sends its own PLAYLIST_SAVED or ERROR broadcast after
                            // PLAYLIST_EXPANDED.
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        // A null result from build(), or no Resources to read, ends here.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        // broadcast failure and exit
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    // broadcast failure and exit
                    broadcastError(null, null);
                }
            }
            // SAVE PLAYLIST
            else if ("com.dalvitix.dev2.edoaudiobible.Audio26784.PlaylistManager.action.SAVE".equals(action)) {
                // Set here and again inside savePlaylist; the early set makes onDestroy leave the
                // store alone from the start of the request.
                setStatus(PlaylistStatus.SAVING);
                String filename = workIntent.getStringExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILENAME");
                // Saves whichever playlist is current, from a LOAD, an EXPAND or
                // setCurrentPlaylist; with none, savePlaylist reports ERROR_SAVING.
                Playlist newPlaylist = currentPlaylist;
                savePlaylist(newPlaylist, filename);
            }
            // CANCEL LOAD OR EXPAND OPERATION
            else if ("com.dalvitix.dev2.edoaudiobible.Audio26784.PlaylistManager.action.CANCEL".equals(action)) {
                // nothing to do, handled in onStartCommand()
            }
        }
    }

    /**
     * Runs on the main thread before the intent is queued, so a CANCEL takes effect at once
     * instead of waiting behind the request running on the worker.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // stop operation if requested (ACTION_CANCEL)
        if (intent != null) {
            String action = intent.getAction();
            // The flag is what the worker checks after loadPlaylist and around the build, so
            // results are suppressed even when no store or expander exists yet.
            if ("com.dalvitix.dev2.edoaudiobible.Audio26784.PlaylistManager.action.CANCEL".equals(action)) {
                // cancel task
                cancelled = true;
                if (store != null) {
                    store.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    // cancel current task, e.g. expanding
                    expander.cancel();
                }
                // stopSelf ends the service, and onDestroy then runs its own cancel checks.
                stopSelf();
            }
        }
        // The CANCEL intent still goes to super and is queued, which is why onHandleIntent has an
        // empty branch for it.
        return super.onStartCommand(intent, flags, startId);
    }

    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;

        //create the file store
        store = new PlaylistStore();
        // A new store per load, held in the field so onStartCommand and onDestroy can mark it
        // cancelled.
        if (store != null) {
            try {
                // Taken before open, so time spent opening the file does not add to the computed
                // age.
                long startTime = System.currentTimeMillis();
                store.open(this, filename);
                // skip the file if loading was cancelled or stopped on an error
                if (!store.isCancelled() && !store.isFailed()) {
                    //check file age
                    long age = startTime - store.timestamp;
                    // only load really stale files, if older than the specified time
                    if ((maxAgeMillis > 0) && ((age < 0) || (age > maxAgeMillis))) {
                        // With maxAgeMillis 86400000, a timestamp 90000000 ms before startTime
                        // gives an age over the limit, so STALE and no read; a timestamp later
                        // than startTime gives a negative age and is also STALE.
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // if (maxAgeMillis <= 0), the file never goes stale
                        //load the store into memory
                        playlist = store.readPlaylist(this);
                        // FRESH is set only after readPlaylist returns; if the read throws, a
                        // catch below sets the status instead.
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException extends IOException, so this catch must stay before the
                // general one.
                setStatus(PlaylistStatus.NOT_FOUND);
                // do nothing - playlist just has not been created yet
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        // A store that reports cancelled or failed after open sets no status here, so the status
        // stays LOADING.
        return playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist or a null or empty filename skips straight to the ERROR_SAVING code at
        // the end.
        if ((playlist != null) && (filename != null) && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // The new store replaces the field, so a cancel now reaches it, while onDestroy leaves
            // it alone as long as the status is SAVING.
            Intent resultIntent;
            //create the file to store
            store = new PlaylistStore(playlist);
            if (store == null) {
                return;
            }
            try {
                store.save(this, filename);
                // SAVED is set only after save returns without an exception.
                setStatus(PlaylistStatus.SAVED);
                // send broadcast of which newPlaylist file was expanded and saved
                resultIntent = new Intent();
                resultIntent.setAction("com.dalvitix.dev2.edoaudiobible.Audio26784.PlaylistManager.broadcast.PLAYLIST_SAVED");
                resultIntent.addCategory(Intent.CATEGORY_DEFAULT);

                resultIntent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(resultIntent);
                // The return keeps the success path away from the ERROR_SAVING code below.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached on bad arguments or an IOException from save; the error broadcast carries the
        // filename when it is not null.
        setStatus(PlaylistStatus.ERROR_SAVING);
        // broadcast failure and exit
        broadcastError(filename, null);
    }

    /**
     * Broadcast an error or failure result with the given fields.  Fields which are null are ignored.
     *
     * @param filename   field to include in the result
     * @param playlistId field to include in the result
     */
    private void broadcastError(String filename, String playlistId) {
        Intent resultIntent;

        // broadcast failure

        resultIntent = new Intent();
        resultIntent.setAction("com.dalvitix.dev2.edoaudiobible.Audio26784.PlaylistManager.broadcast.ERROR");
        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);


        // STATUS comes from the field, so every caller sets the failure status before calling; an
        // empty filename is still added as an extra, a null one is not.
        resultIntent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            resultIntent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            resultIntent.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(resultIntent);
    }

}
