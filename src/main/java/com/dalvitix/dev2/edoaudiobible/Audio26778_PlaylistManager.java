/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome as a broadcast. LOAD reads a stored playlist through PlaylistStore and
 * rejects it when it is older than a maximum age. EXPAND builds a fuller playlist from the shared
 * current playlist and four string-array resources through PlaylistExpander, and can save the
 * result. SAVE writes the current playlist. The static currentPlaylist is what LOAD and EXPAND
 * publish and what EXPAND and SAVE consume, so a successful LOAD or a call to setCurrentPlaylist
 * has to come before them. Each step's status is kept in a field and mirrored to shared
 * preferences so other components can poll it, while CANCEL is caught on the main thread to stop
 * work already in progress.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio26778_PlaylistManager extends IntentService {
    /**
     * Last status set by this instance. It is volatile because the worker thread writes it while
     * onDestroy reads it on the main thread. The static helpers read the persisted copy, not this
     * field.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static, so it outlives any single service instance and is shared with callers through the
     * static accessors. LOAD and EXPAND replace it on success; EXPAND and SAVE read it.
     */
    private static Playlist currentPlaylist;
    /**
     * Replaced on every load or save. It is held in a field so that onDestroy and a CANCEL on the
     * main thread can flag the store the worker is using.
     */
    private volatile PlaylistStore storage;
    private volatile PlaylistExpander expander;
    /**
     * Set only by a CANCEL intent and never cleared here, so every later LOAD or EXPAND handled by
     * this instance reports as cancelled.
     */
    private volatile boolean cancelled;

    public Audio26778_PlaylistManager() {
        super("Audio26778_PlaylistManager");
    }

    /**
     * Reads the persisted status rather than the instance field, so any component can call it
     * whether or not the service is running.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return Audio26778_PlaylistManager.readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus status = Audio26778_PlaylistManager.readStatus(contextWrapper);
        // EXPANDING counts as loading here and also as saving in isSaving, so both helpers return
        // true during an expand.
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus status = Audio26778_PlaylistManager.readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static void setCurrentPlaylist(Playlist pl) {
        Audio26778_PlaylistManager.currentPlaylist = pl;
    }

    /**
     * @return  Playlist being managed by this manager
     */
    static Playlist getCurrentPlaylist() {
        return Audio26778_PlaylistManager.currentPlaylist;
    }

    /**
     * Returns UNKNOWN when the key has never been written. valueOf throws IllegalArgumentException
     * for a string that is not a PlaylistStatus constant name; setStatus stores only name()
     * values, which satisfies this.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences("com.exampledev.dev2.edoaudiobible.Audio26778.PlaylistManager", MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains("STATUS")) {
                String statusString = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
                status = PlaylistStatus.valueOf(statusString);
            }
        }
        return status;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Don't cancel while saving
        if ((status != PlaylistStatus.SAVING) && (storage != null)) {
            if (storage.isRunning() || storage.isPending()) {
                storage.state = TaskState.CANCELLED;
            }
        }
        // Unlike the store, the expander is cancelled whatever the status, but only when it
        // reports running or pending.
        if (expander != null) {
            if (expander.isRunning() || expander.isPending()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    /**
     * Returns the stored playlist only when open succeeds, the store is neither cancelled nor
     * failed, and the age check passes. Every null return leaves a status for the caller's
     * PLAYLIST_NOT_LOADED broadcast: STALE, NOT_FOUND, ERROR_LOADING, or LOADING unchanged when
     * the store reports cancelled or failed without throwing.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
        this.storage = new PlaylistStore();

        if (this.storage != null) {
            try {
                // The time is taken before open, so the time spent opening does not count toward
                // the file's age.
                long now = System.currentTimeMillis();
                this.storage.open(this, filename);

                if (!this.storage.isCancelled() && !this.storage.isFailed()) {
                    long age = now - this.storage.timestamp;
                    // A maxAge of zero or less turns the check off, and a negative age (a
                    // timestamp later than now) counts as stale. Example: with the default of
                    // 86,400,000 ms and a file written 90,000,000 ms ago, age is greater than
                    // maxAge, status becomes STALE and null is returned.
                    if (maxAge > 0 && (age < 0 || age > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = this.storage.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so its catch has to come
                // first for a missing file to report NOT_FOUND instead of ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Writes the playlist to the file and broadcasts PLAYLIST_SAVED with the filename. A null
     * playlist, a null or empty filename, or an IOException ends in ERROR_SAVING and an error
     * broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if ((playlist == null) || (filename == null) || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        // SAVING is set before the store is built so that onDestroy, which checks this status,
        // leaves the store running.
        setStatus(PlaylistStatus.SAVING);
        this.storage = new PlaylistStore(playlist);

        if (this.storage != null) {
            try {
                this.storage.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("com.exampledev.dev2.edoaudiobible.Audio26778.PlaylistManager.broadcast.PLAYLIST_SAVED");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra("com.exampledev.dev2.edoaudiobible.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(broadcastIntent);
                // This return keeps the success path from falling through to the error reporting
                // below.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Runs on the main thread before the intent is queued, so a CANCEL reaches the store and
     * expander the worker is using now instead of waiting behind that work. Every intent, CANCEL
     * included, is still passed to the superclass and queued.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();

            if ("com.exampledev.dev2.edoaudiobible.Audio26778.PlaylistManager.action.CANCEL".equals(action)) {
                this.cancelled = true;
                if (this.storage != null) {
                    this.storage.state = TaskState.CANCELLED;
                }
                if (this.expander != null) {
                    this.expander.cancel();
                }
                // stopSelf leads to onDestroy, which cancels running tasks again, subject to its
                // SAVING check.
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Handles queued intents one at a time on the worker thread and dispatches on the action; an
     * unrecognised action does nothing.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if ("com.exampledev.dev2.edoaudiobible.Audio26778.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.exampledev.dev2.edoaudiobible.PlaylistManager.extra.FILENAME");
                // The default is 24*60*60*1000 = 86,400,000 ms, which fits in an int before it is
                // widened to long.
                final long maxAge = intent.getLongExtra("com.exampledev.dev2.edoaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS", 24*60*60*1000); // Default to 1 day
                Playlist output = null;

                // If filename is empty, nothing to load
                if ((filename == null) || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                output = this.loadPlaylist(filename, maxAge);
                // Cancellation is checked before the result, so a load that finished but was
                // cancelled still reports CANCELLED_LOADING. The expander test can match an
                // expander left over from an earlier EXPAND in this instance.
                if (this.cancelled || ((this.storage != null) && this.storage.isCancelled()) || ((this.expander != null) && this.expander.isCancelled())) {
                    // Cancelled; Set status to cancelled and complain ...
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (output != null) {
                    // Loaded; Broadcast it out ...
                    if (output != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.exampledev.dev2.edoaudiobible.Audio26778.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The static playlist is replaced before the broadcast so receivers
                        // calling getCurrentPlaylist see the loaded one. Only the filename travels
                        // in the intent.
                        Audio26778_PlaylistManager.currentPlaylist = output;
                        broadcastIntent.putExtra("com.exampledev.dev2.edoaudiobible.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcastIntent);
                    }
                } else {
                    // No results; Nothing to process ... status should be set to an error
                    // Tell the world status of call
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.exampledev.dev2.edoaudiobible.Audio26778.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // STATUS carries whatever loadPlaylist left: STALE, NOT_FOUND, ERROR_LOADING,
                    // or LOADING.
                    broadcastIntent.putExtra("com.exampledev.dev2.edoaudiobible.PlaylistManager.extra.STATUS", status.name());
                    broadcastIntent.putExtra("com.exampledev.dev2.edoaudiobible.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(broadcastIntent);
                }
            } // ACTION_LOAD

            else if ("com.exampledev.dev2.edoaudiobible.Audio26778.PlaylistManager.action.EXPAND".equals(action)) {
                // Aha! Look ma, we're expanding!
                setStatus(PlaylistStatus.EXPANDING);

                Playlist output = null;
                // Expansion starts from the shared current playlist. With none set, the error
                // broadcast carries only the status and no filename or id.
                final Playlist playlist = Audio26778_PlaylistManager.currentPlaylist;
                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                final String playlistId = playlist.getId();
                // All four ids must name string-array resources. A missing extra becomes 0, and
                // getStringArray throws Resources.NotFoundException for that id.
                final int filesResId = intent.getIntExtra("com.exampledev.dev2.edoaudiobible.PlaylistManager.extra.FILES_RES_ID", 0);
                final int titlesResId = intent.getIntExtra("com.exampledev.dev2.edoaudiobible.PlaylistManager.extra.TITLES_RES_ID", 0);
                final int descriptionsResId = intent.getIntExtra("com.exampledev.dev2.edoaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                final int trackTypesResId = intent.getIntExtra("com.exampledev.dev2.edoaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                final String filename = intent.getStringExtra("com.exampledev.dev2.edoaudiobible.PlaylistManager.extra.FILENAME");
                // A null filename passes the empty-string test. So with SAVE_AFTER_EXPANDING true
                // and no filename, doSave is true and savePlaylist reports ERROR_SAVING after the
                // EXPANDED broadcast.
                final boolean doSave = !"".equals(filename) && intent.getBooleanExtra("com.exampledev.dev2.edoaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                // A CANCEL that arrived before this intent was reached stops it before any
                // resources are read.
                if (this.cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.getId());
                    return;
                } else {
                    // First we need to run the expander and then we will be open again for saving if we want to ...
                    Resources resources = getResources();
                    if (resources != null) {
                        this.expander = new PlaylistExpander(playlist.getId(), playlist.getTitle());
                        if (this.expander != null) {
                            String[] fileNames = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);
                            // Take list versions of metadata and create a Playlist object
                            output = this.expander
                                    .setDescription(playlist.getDescription())
                                    .setOwnerClass(playlist.getOwnerClass())
                                    .setImageUrl(playlist.getImageUrl())
                                    .setAuthor(playlist.getAuthor())
                                    .setCategory(playlist.getCategory())
                                    .addTracks(fileNames, titles, descriptions, trackTypes)
                                    .build();
                        }
                    }
                }

                // Bail out if cancelled ...
                if (this.cancelled || ((this.expander != null) && this.expander.isCancelled())) {
                    // Reached when a CANCEL arrived on the main thread while the expander was
                    // building. The id captured earlier names the playlist that was abandoned.
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }

                // If I get here, then either an error occurred or I have expanded playlist
                // If null then there was an error and must complain on ERROR_EXPANDING
                if (output != null) {
                    setStatus(PlaylistStatus.EXPANDED);

                    if (output != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.exampledev.dev2.edoaudiobible.Audio26778.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Replaced before broadcasting so receivers of PLAYLIST_EXPANDED, and any
                        // later SAVE, work with the expanded playlist.
                        Audio26778_PlaylistManager.currentPlaylist = output;
                        // Tell the World
                        broadcastIntent.putExtra("com.exampledev.dev2.edoaudiobible.PlaylistManager.extra.PLAYLIST_ID", output.getId());
                        sendBroadcast(broadcastIntent);
                    }

                    if (doSave) {
                        // Runs on the same worker thread right after the broadcast, moving status
                        // from EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
                        savePlaylist(output, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } // ACTION_EXPAND

            else if ("com.exampledev.dev2.edoaudiobible.Audio26778.PlaylistManager.action.SAVE".equals(action)) {
                // savePlaylist sets SAVING again, or sets ERROR_SAVING when the current playlist
                // or the filename is missing.
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra("com.exampledev.dev2.edoaudiobible.PlaylistManager.extra.FILENAME");
                savePlaylist(Audio26778_PlaylistManager.currentPlaylist, filename);
            }

            else if ("com.exampledev.dev2.edoaudiobible.Audio26778.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancelling is handled in onStartCommand()
            }
        }
    } // onHandleIntent()

    /**
     * The field is updated first because broadcastError reads it for STATUS. commit() writes
     * synchronously, so readStatus elsewhere sees the new value once this returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences prefs = getSharedPreferences("com.exampledev.dev2.edoaudiobible.Audio26778.PlaylistManager", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * The STATUS extra is read from the field, so every caller sets status first. The filename and
     * playlist id extras are added only when non-null, so receivers have to treat their absence as
     * unknown.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.exampledev.dev2.edoaudiobible.Audio26778.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.exampledev.dev2.edoaudiobible.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            broadcastIntent.putExtra("com.exampledev.dev2.edoaudiobible.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra("com.exampledev.dev2.edoaudiobible.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(broadcastIntent);
    }
}
