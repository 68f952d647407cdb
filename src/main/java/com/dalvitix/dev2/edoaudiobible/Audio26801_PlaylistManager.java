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
 * Runs LOAD, EXPAND and SAVE one at a time on the IntentService worker thread, with CANCEL handled
 * in onStartCommand. Its action strings and preferences name are its own, but the extra keys are
 * shared with the other playlist manager.
 */
public class Audio26801_PlaylistManager extends IntentService {

	private static final String ACTION_LOAD = "com.example.dev2.edoaudiobible.Audio26801.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.example.dev2.edoaudiobible.Audio26801.PlaylistManager.action.EXPAND";
	/**
	 * Stops any running LOAD, SAVE, or EXPAND.
	 */
	private static final String ACTION_CANCEL = "com.example.dev2.edoaudiobible.Audio26801.PlaylistManager.action.CANCEL";
	private static final String ACTION_SAVE = "com.example.dev2.edoaudiobible.Audio26801.PlaylistManager.action.SAVE";

	private static final String BROADCAST_PLAYLIST_LOADED = "com.example.dev2.edoaudiobible.Audio26801.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.example.dev2.edoaudiobible.Audio26801.PlaylistManager.broadcast.PLAYLIST_SAVED";
	/**
	 * <p>An {@code Intent} sent by {@link Audio26801_PlaylistManager} upon successfully
	 * expanding a {@link Playlist}. Note {@link #BROADCAST_PLAYLIST_EXPANDED} does
	 * NOT carry a parcelled {@code Playlist}.</p>
	 *
	 * <p>Has the following extras: </p>
	 * <ul>
	 *     <li>{@link #EXTRA_PLAYLIST_ID}; a {@code String}</li>
	 * </ul>
	 */
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.example.dev2.edoaudiobible.Audio26801.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	/**
	 * <p>An {@code Intent} sent by {@link Audio26801_PlaylistManager} upon
	 * unsuccessfully loading a {@link Playlist}.</p>
	 *
	 * <p>Has the following extras: </p>
	 * <ul>
	 *     <li>{@link #EXTRA_STATUS}</li>
	 *     <li>{@link #EXTRA_FILENAME}</li>
	 * </ul>
	 */
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.example.dev2.edoaudiobible.Audio26801.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	/**
	 * Broadcast when not loaded, saved, or expanded. Includes {@link #EXTRA_STATUS}.
	 */
	private static final String BROADCAST_ERROR = "com.example.dev2.edoaudiobible.Audio26801.PlaylistManager.broadcast.ERROR";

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

	public Audio26801_PlaylistManager() {
		super("Audio26801_PlaylistManager");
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
			// Read before loading, so load time does not count toward the age.
			long now = System.currentTimeMillis();
			persister.open(this, filename);
			// A cancelled or failed load returns null with the status still LOADING.
			if (persister.isCancelled() || persister.isFailed()) {
				return p;
			}
			// Example with the one-day default: maxAge is 86,400,000 ms, so data stamped
			// 90,000,000 ms ago is stale. A negative age (stamp in the future) is stale too. A
			// maxAge of zero or less ignores the stamp.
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
			// Must precede the IOException catch, since FileNotFoundException is its subclass. A
			// missing file reports NOT_FOUND.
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

		// Must use the same preferences name and "STATUS" key as setStatus.
		SharedPreferences pref = context.getSharedPreferences("com.example.dev2.edoaudiobible.Audio26801.PlaylistManager", MODE_PRIVATE);
		if (null != pref && pref.contains("STATUS")) {
			// valueOf throws IllegalArgumentException unless the stored string names a
			// PlaylistStatus constant.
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

		// A null playlist or a null or empty filename goes straight to ERROR_SAVING and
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

		SharedPreferences pref = getSharedPreferences("com.example.dev2.edoaudiobible.Audio26801.PlaylistManager", MODE_PRIVATE);
		if (null != pref) {
			SharedPreferences.Editor ed = pref.edit();
			if (null != ed) {
				ed.putString("STATUS", status.name());
				// commit is synchronous, so readStatus in other components sees this status
				// immediately.
				ed.commit();
			}
		}
	}

	/**
	 * Sends the current status field, so it must be set before calling. Filename and id are
	 * included only when non-null.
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
	 * Based on the persisted status, so callers need no instance of the service.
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
				// Defaults to one day when the extra is absent.
				long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, AlarmManager.INTERVAL_DAY);
				if (null == filename || "".equals(filename)) {
					// Failed to load
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else {
					Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
					// Cancellation takes priority over any loaded result.
					if ((cancelRequested || (null != persister && persister.isCancelled())) || (null != expander && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (null == playlist) {
						// No data to load
						Intent broadcast = new Intent();
						broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// Carries STALE, NOT_FOUND or ERROR_LOADING, or LOADING when the persister
						// reported failure.
						broadcast.putExtra(EXTRA_STATUS, status.name());
						broadcast.putExtra(EXTRA_FILENAME, filename);
						this.sendBroadcast(broadcast);
					}
					else {
						// Notify any listeners
						Intent broadcast = new Intent();
						broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// Assigned before the broadcast, because listeners fetch the Playlist from
						// here.
						currentPlaylist = playlist;
						broadcast.putExtra(EXTRA_FILENAME, filename);
						this.sendBroadcast(broadcast);
					}
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Requires a current playlist from LOAD or setCurrentPlaylist. Otherwise
				// ERROR_EXPANDING is broadcast with no id.
				Playlist playlist = Audio26801_PlaylistManager.currentPlaylist;
				String playListId = null;
				if (null != playlist) {
					playListId = playlist.getId();
					// Missing extras give id 0, and getStringArray throws
					// Resources.NotFoundException for an unknown id, so all four ids are required.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes here and is rejected in savePlaylist with
					// ERROR_SAVING.
					save = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					Playlist expanded;
					boolean cancelledBeforeExpanding = cancelRequested;
					if (cancelledBeforeExpanding) {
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
							// Stored in the field so a CANCEL or onDestroy can reach it during the
							// build.
							expander = new PlaylistExpander(playlist.getId(), playlist.getTitle());
							if (null != expander) {
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] types = res.getStringArray(typesResId);
								// Existing tracks come first, then the tracks from the resource
								// arrays.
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
					if (cancelledBeforeExpanding) {
						// Already reported as CANCELLED_EXPANDING above
					} else if (cancelRequested || (null != expander && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playListId);

					} else if (null != expanded) { // Succeeded
						setStatus(PlaylistStatus.EXPANDED);
						// Notify any listeners
						Intent broadcast = new Intent();
						broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// Updated before the broadcast, which carries only the id.
						currentPlaylist = expanded;
						broadcast.putExtra(EXTRA_PLAYLIST_ID, expanded.getId());
						this.sendBroadcast(broadcast);

						// Runs after the EXPANDED broadcast, so a failed save does not hide a
						// finished expansion.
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
				// savePlaylist repeats SAVING and reports ERROR_SAVING itself on a missing
				// playlist or filename.
				savePlaylist(Audio26801_PlaylistManager.currentPlaylist,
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
				// Set on the main thread so the worker can see it mid-request. It is never
				// cleared, so it lasts for this instance.
				cancelRequested = true;

				if (null != persister) {
					persister.state = TaskState.CANCELLED;
				}
				if (null != expander) {
					expander.cancel();
				}

				// Ends the service; onDestroy then cancels a pending or running expander.
				stopSelf();
			}
		}

		// The CANCEL intent is also queued through super and ignored in onHandleIntent.
		return super.onStartCommand(intent, flags, startId);
	}
}
