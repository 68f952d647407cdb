package com.dalvitix.dev2.edoaudiobible;

import android.app.AlarmManager;
import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Runs LOAD, EXPAND and SAVE one at a time on the IntentService worker thread. CANCEL is acted on
 * in onStartCommand instead. Status is written to shared preferences so the static status checks
 * work from any component.
 */
public class Audio26800_PlaylistManager extends IntentService {

	private static final String ACTION_LOAD = "com.example.dev2.edoaudiobible.Audio26800.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.example.dev2.edoaudiobible.Audio26800.PlaylistManager.action.EXPAND";
	/**
	 * Stops any running LOAD, SAVE, or EXPAND.
	 */
	private static final String ACTION_CANCEL = "com.example.dev2.edoaudiobible.Audio26800.PlaylistManager.action.CANCEL";
	private static final String ACTION_SAVE = "com.example.dev2.edoaudiobible.Audio26800.PlaylistManager.action.SAVE";

	private static final String BROADCAST_PLAYLIST_LOADED = "com.example.dev2.edoaudiobible.Audio26800.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.example.dev2.edoaudiobible.Audio26800.PlaylistManager.broadcast.PLAYLIST_SAVED";
	/**
	 * <p>An {@code Intent} sent by {@link Audio26800_PlaylistManager} upon successfully
	 * expanding a {@link Playlist}. Note {@link #BROADCAST_PLAYLIST_EXPANDED} does
	 * NOT carry a parcelled {@code Playlist}.</p>
	 *
	 * <p>Has the following extras: </p>
	 * <ul>
	 *     <li>{@link #EXTRA_PLAYLIST_ID}; a {@code String}</li>
	 * </ul>
	 */
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.example.dev2.edoaudiobible.Audio26800.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	/**
	 * <p>An {@code Intent} sent by {@link Audio26800_PlaylistManager} upon
	 * unsuccessfully loading a {@link Playlist}.</p>
	 *
	 * <p>Has the following extras: </p>
	 * <ul>
	 *     <li>{@link #EXTRA_STATUS}</li>
	 *     <li>{@link #EXTRA_FILENAME}</li>
	 * </ul>
	 */
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.example.dev2.edoaudiobible.Audio26800.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	/**
	 * Broadcast when not loaded, saved, or expanded. Includes {@link #EXTRA_STATUS}.
	 */
	private static final String BROADCAST_ERROR = "com.example.dev2.edoaudiobible.Audio26800.PlaylistManager.broadcast.ERROR";

	private static final String EXTRA_FILENAME = "com.example.dev2.edoaudiobible.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.example.dev2.edoaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS";

	/**
	 * Set if the user wants to initiate a save after completely expanding a loaded {@code Playlist.}
	 */
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.example.dev2.edoaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	private static final String EXTRA_STATUS = "com.example.dev2.edoaudiobible.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.example.dev2.edoaudiobible.PlaylistManager.extra.PLAYLIST_ID";

	private static final String EXTRA_FILES_RES_ID = "com.example.dev2.edoaudiobible.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.example.dev2.edoaudiobible.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.example.dev2.edoaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.example.dev2.edoaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	/*
		Most recently loaded or expanded Playlist. The broadcasts do not carry the Playlist,
		so receivers read it from here.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
	 * runs on the worker thread.
	 */
	private volatile PlaylistExpander expander;
	private volatile PlaylistStore persister;
	private volatile boolean cancelRequested;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Audio26800_PlaylistManager() {
		super("Audio26800_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * @param filename file for which to load the file's saved {@code Playlist}
	 * @param maxAgeMillisecs if positive the maximum number of milliseconds old the data to load can
	 *                        be in order to be considered fresh; otherwise the time stamp
	 *                        is ignored.
	 * @return the previously saved Playlist or null if not able to load it
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist p = null;

		persister = new PlaylistStore();
		if (persister == null) {
			return p;
		}

		try {
			// The clock is read before loading, so time spent reading the file does not add to the
			// age.
			long now = System.currentTimeMillis();
			persister.open(this, filename);
			// A cancelled or failed load returns null and leaves the status at LOADING.
			if (persister.isCancelled() || persister.isFailed()) {
				return p;
			}
			// With the one-day default, maxAge is 86,400,000 ms. A file stamped 90,000,000 ms
			// before now is stale, and so is one stamped in the future (negative age). A maxAge of
			// zero or less accepts any stamp.
			long age = now - persister.timestamp;
			long maxAge = maxAgeMillisecs;
			if (maxAge > 0 && (age < 0 || age > maxAge)) {
				// stale
				setStatus(PlaylistStatus.STALE);
			}
			else {
				p = persister.readPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
			}
		}
		catch (FileNotFoundException e) {
			// FileNotFoundException is a subclass of IOException, so this catch must come first;
			// it makes a missing file report NOT_FOUND rather than ERROR_LOADING.
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}

		return p;
	}

	/**
	 * <p>Reads the persisted state of the worker class.</p>
	 *
	 * @param context
	 * @return current status of this service
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		// This preferences name and the "STATUS" key must match those in setStatus.
		SharedPreferences pref = context.getSharedPreferences("com.example.dev2.edoaudiobible.Audio26800.PlaylistManager", MODE_PRIVATE);
		if (null != pref && pref.contains("STATUS")) {
			// The stored name must be a PlaylistStatus constant, because valueOf throws
			// IllegalArgumentException for any other string.
			status = PlaylistStatus.valueOf(pref.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}

		return status;
	}

	/**
	 * <p>Updates the current playlist used by this service.</p>
	 *
	 * @param playlist a Playlist to designate as the current playlist
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	private void savePlaylist(Playlist playlist, String filename) {

		// A null playlist or a null or empty filename skips saving and ends in ERROR_SAVING with
		// BROADCAST_ERROR.
		if (null != playlist && null != filename && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			persister = new PlaylistStore(playlist);
			if (persister == null) {
				return;
			}
			try {
				persister.save(this, filename);
				setStatus(PlaylistStatus.SAVED);

				// Notify any listeners
				Intent broadcast = new Intent();
				broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
				broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				broadcast.putExtra(EXTRA_FILENAME, filename);
				this.sendBroadcast(broadcast);

				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Something went wrong
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * <p>Updates the state of the worker class and persists it to the shared preferences.</p>
	 *
	 * @param status new status to set
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;

		SharedPreferences pref = getSharedPreferences("com.example.dev2.edoaudiobible.Audio26800.PlaylistManager", MODE_PRIVATE);
		if (null != pref) {
			SharedPreferences.Editor ed = pref.edit();
			if (null != ed) {
				ed.putString("STATUS", status.name());
				// commit writes synchronously, so readStatus elsewhere sees the new status once
				// this returns.
				ed.commit();
			}
		}
	}

	/**
	 * Reports the status field, so callers set the failure status first. Filename and id are added
	 * only when non-null.
	 */
	private void broadcastError(String filename, String playListId) {

		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_STATUS, status.name());
		if (null != filename) {
			broadcast.putExtra(EXTRA_FILENAME, filename);
		}
		if (null != playListId) {
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playListId);
		}
		this.sendBroadcast(broadcast);
	}

	/**
	 * These read the persisted status, not the instance field, so they need no reference to the
	 * running service.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A save in progress is left to finish
		if (status != PlaylistStatus.SAVING) {
			boolean persisting = null != persister && (persister.isPending() || persister.isRunning());
			if (persisting) {
				persister.state = TaskState.CANCELLED;
			}
		}
		boolean expanding = null != expander && (expander.isPending() || expander.isRunning());
		if (expanding) {
			expander.cancel();
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		if (null != intent) {
			final String action = intent.getAction();
			boolean save;
			String filename;

			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				filename = intent.getStringExtra(EXTRA_FILENAME);
				// Without the extra, data older than one day counts as stale.
				long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, AlarmManager.INTERVAL_DAY);
				if (null == filename || "".equals(filename)) {
					// Failed to load
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else {
					Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
					// Cancellation is checked before the result, so a cancelled load reports
					// CANCELLED_LOADING even if a Playlist came back.
					if ((cancelRequested || (null != persister && persister.isCancelled())) || (null != expander && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (null == playlist) {
						// No data to load
						Intent broadcast = new Intent();
						broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// Status here is STALE, NOT_FOUND or ERROR_LOADING, or still LOADING when
						// the persister reported failure.
						broadcast.putExtra(EXTRA_STATUS, status.name());
						broadcast.putExtra(EXTRA_FILENAME, filename);
						this.sendBroadcast(broadcast);
					}
					else {
						// Notify any listeners
						Intent broadcast = new Intent();
						broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// Set before broadcasting because receivers read the Playlist from
						// currentPlaylist, not from the Intent.
						currentPlaylist = playlist;
						broadcast.putExtra(EXTRA_FILENAME, filename);
						this.sendBroadcast(broadcast);
					}
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion works on the current playlist, so a LOAD or setCurrentPlaylist must
				// come first. With none, ERROR_EXPANDING is broadcast without an id.
				Playlist playlist = Audio26800_PlaylistManager.currentPlaylist;
				String playListId = null;
				if (null != playlist) {
					playListId = playlist.getId();
					// Each id defaults to 0 when its extra is missing. getStringArray throws
					// Resources.NotFoundException for an id that does not exist, so all four must
					// be supplied.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test; savePlaylist then rejects it with
					// ERROR_SAVING.
					save = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					Playlist expanded;
					if (cancelRequested) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						expanded = null;
					}
					else if (null == playlist) {
						expanded = null;
					}
					else {
						Resources res = getResources();
						expanded = null;
						if (null != res) {
							// Kept in the field so onStartCommand and onDestroy can cancel it
							// while it builds.
							expander = new PlaylistExpander(playlist.getId(), playlist.getTitle());
							if (null != expander) {
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] types = res.getStringArray(typesResId);
								// Tracks already in the playlist go in first, then those from the
								// four resource arrays.
								expanded = expander.setTracks(playlist.getTracks())
										.setTitle(playlist.getTitle())
										.setOwnerClass(playlist.getOwnerClass())
										.setDescription(playlist.getDescription())
										.setCategory(playlist.getCategory())
										.addTracks(files, titles, descriptions, types)
										.build();
							}
						}
					}
					if (status == PlaylistStatus.CANCELLED_EXPANDING) {
						// Cancellation was already reported above
					} else if (cancelRequested || (null != expander && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playListId);

					} else if (null != expanded) { // Succeeded
						setStatus(PlaylistStatus.EXPANDED);
						// Notify any listeners
						Intent broadcast = new Intent();
						broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// Replaced before broadcasting, since the broadcast carries only the id.
						currentPlaylist = expanded;
						broadcast.putExtra(EXTRA_PLAYLIST_ID, expanded.getId());
						this.sendBroadcast(broadcast);

						// Saving starts only after the EXPANDED broadcast, so listeners learn of
						// the expansion even if the save then fails.
						if (save) {
							savePlaylist(expanded, filename);
						}
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playListId);
					}
				}
				else {
					// Something went wrong, could not expand the nonexistent current playlist
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// savePlaylist sets SAVING again and reports ERROR_SAVING itself when there is no
				// current playlist or filename.
				savePlaylist(Audio26800_PlaylistManager.currentPlaylist,
						intent.getStringExtra(EXTRA_FILENAME));
			}
			else if (ACTION_CANCEL.equals(action)) {
				// Handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (null != intent) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// Handled here on the main thread because onHandleIntent would see CANCEL only
				// after the running request finished. The flag is never reset, so it holds for the
				// rest of this instance.
				cancelRequested = true;

				if (null != persister) {
					persister.state = TaskState.CANCELLED;
				}
				if (null != expander) {
					expander.cancel();
				}

				// Stopping leads to onDestroy, which cancels any expander still pending or
				// running.
				stopSelf();
			}
		}

		// CANCEL still goes to super, so it is also queued and reaches onHandleIntent, where it
		// does nothing.
		return super.onStartCommand(intent, flags, startId);
	}
}
