/*
 * Runs playlist load, expand and save requests one at a time on a background worker thread. It
 * reports progress through a status value that is kept both in a field and in private shared
 * preferences, and it reports results through broadcast intents. LOAD reads a stored playlist into
 * the static playlist field if the file is recent enough. EXPAND builds a larger playlist from
 * that static playlist plus string-array resources, and can then save it. SAVE writes the static
 * playlist to a file. CANCEL is acted on in onStartCommand, outside the queue, by flagging the
 * running store and expander tasks.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audio26804_PlaylistManager extends IntentService
{
	/**
	 * Set only by a CANCEL intent on the main thread and read on the worker thread, hence
	 * volatile. Nothing resets it, so once set it stays true for the rest of this service instance
	 * and every later LOAD or EXPAND reports a cancellation.
	 */
	private volatile  boolean	  cancelled;
	/**
	 * Static, so it outlives a single service instance. It is the input to EXPAND and SAVE, and it
	 * is replaced only by a successful LOAD or EXPAND, or by setPlaylist.
	 */
	private static Playlist               playlist;
	/**
	 * Held in a field so onStartCommand and onDestroy, running on the main thread, can cancel an
	 * expansion in progress.
	 */
	private volatile PlaylistExpander     playlistExpander;
	private volatile PlaylistStore        playlistFile;
	/**
	 * Mirror of the last value written by writeStatus; broadcastError and the not-loaded broadcast
	 * send this value.
	 */
	private volatile PlaylistStatus       status = PlaylistStatus.UNKNOWN;


	public Audio26804_PlaylistManager()
	{
		super(Audio26804_PlaylistManager.class.getSimpleName());
	}


	static Playlist getPlaylist()
	{
		return playlist;
	}


	/**
	 * When the open neither fails nor is cancelled, the file timestamp is checked against the
	 * limit. With a one-day limit (86,400,000 ms), a file stamped 90,000,000 ms ago is STALE. A
	 * timestamp in the future (negative diff) is also STALE, and both cases return null. A limit
	 * of zero or less turns the check off. A failed or cancelled open returns null and writes no
	 * status.
	 */
	private Playlist loadPlaylist(String filename, long minPlaylistDate)
	{
		Playlist playlist = null;

		playlistFile = new PlaylistStore();
		if (playlistFile != null)
		{
			try
			{
				long now = System.currentTimeMillis();
				playlistFile.open(this, filename);
				if (!playlistFile.isCancelled() && !playlistFile.isFailed())
				{
					long diff = now - playlistFile.timestamp;
					if (minPlaylistDate > 0 && ((diff < 0) || (diff > minPlaylistDate)))
					{
						writeStatus(PlaylistStatus.STALE);
					}
					else
					{
						playlist = playlistFile.readPlaylist(this);
						writeStatus(PlaylistStatus.FRESH);
					}
				}
			}
			catch (FileNotFoundException e)
			{
				// FileNotFoundException is a subclass of IOException, so it has to be caught first
				// to yield NOT_FOUND rather than ERROR_LOADING.
				writeStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				writeStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}


	/**
	 * Reads the status that writeStatus stored, from the same preferences file and key, returning
	 * UNKNOWN when nothing is stored yet. valueOf throws IllegalArgumentException if the stored
	 * text is not a constant name.
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus readStatus = PlaylistStatus.UNKNOWN;

		SharedPreferences prefs = context
				                          .getSharedPreferences("com.dalvitix.dev2.edoaudiobible.Audio26804.PlaylistManager",
						                          Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS"))
		{
			readStatus = PlaylistStatus.valueOf(
					prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}

		return readStatus;
	}


	/**
	 * Lets other code supply the playlist that EXPAND and SAVE work on, without going through
	 * LOAD.
	 */
	static void setPlaylist(Playlist playlist)
	{
		Audio26804_PlaylistManager.playlist = playlist;
	}


	/**
	 * A null playlist or a null or empty filename fails at once with ERROR_SAVING and an error
	 * broadcast, and nothing is written. Otherwise the status goes SAVING, then SAVED with a
	 * PLAYLIST_SAVED broadcast, or ERROR_SAVING if the write throws.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if (playlist != null && filename != null && !"".equals(filename))
		{
			writeStatus(PlaylistStatus.SAVING);
			// Replacing playlistFile makes this save the task a CANCEL would flag, though
			// onDestroy leaves it alone while the status is SAVING.
			playlistFile = new PlaylistStore(playlist);
			if (playlistFile != null)
			{
				try
				{
					playlistFile.save(this, filename);
					writeStatus(PlaylistStatus.SAVED);

					// Issue "Playlist saved" broadcast message
					Intent bcastIntent = new Intent();
					bcastIntent
							.setAction("com.dalvitix.dev2.edoaudiobible.Audio26804.PlaylistManager.broadcast.PLAYLIST_SAVED");
					bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					bcastIntent
							.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(bcastIntent);
				}
				catch (IOException e)
				{
					e.printStackTrace();
					writeStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
		else
		{
			writeStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}


	/**
	 * The field is updated first, then preferences. commit() writes synchronously, so a readStatus
	 * call from elsewhere right afterwards sees the new value.
	 */
	private void writeStatus(PlaylistStatus status)
	{
		this.status = status;

		SharedPreferences prefs = getSharedPreferences(
				"com.dalvitix.dev2.edoaudiobible.Audio26804.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}


	/**
	 * Always carries the current status so receivers can tell which step failed. The filename and
	 * playlist id extras are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent bcast = new Intent();
		bcast.setAction("com.dalvitix.dev2.edoaudiobible.Audio26804.PlaylistManager.broadcast.ERROR");
		bcast.addCategory(Intent.CATEGORY_DEFAULT);
		bcast.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.STATUS", status.name());
		if (filename != null)
		{
			bcast.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null)
		{
			bcast.putExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(bcast);
	}


	static boolean isExpanding(ContextWrapper context)
	{
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}


	/**
	 * These helpers read the shared preferences instead of the status field, so other components
	 * can query progress without a reference to the service.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}


	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}


	@Override
	public void onCreate()
	{
		super.onCreate();
	}


	@Override
	public void onDestroy()
	{
		// A store task still running or pending is cancelled unless a save is under way. An active
		// expander is always cancelled.
		if (status != PlaylistStatus.SAVING && (playlistFile != null && (playlistFile
				                                                                 .isRunning() ||
				                                                                 playlistFile
						                                                                 .isPending())))
		{
			playlistFile.state = TaskState.CANCELLED;
		}
		if (playlistExpander != null && (playlistExpander.isRunning() || playlistExpander
				.isPending()))
		{
			playlistExpander.cancel();
		}

		super.onDestroy();
	}


	/**
	 * This method is invoked on the worker thread with a request to process. Only one Intent is
	 * processed at a time, but the processing happens on a worker thread that runs independently
	 * from other application logic. So, if this code takes a long time, it will hold up other
	 * requests to the same IntentService, but it will not hold up anything else. When all
	 * requests have been handled, the IntentService stops itself, so you should not call
	 * {@link #stopSelf}.
	 *
	 * @param intent The value passed to {@link android.content.Context#startService(Intent)}.
	 *               This may be null if the service is being restarted after
	 *               its process has gone away; see
	 *               {@link android.app.Service#onStartCommand}
	 *               for details.
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		// A null intent, as on a restart, is ignored.
		if (intent != null)
		{
			final String action = intent.getAction();

			if ("com.dalvitix.dev2.edoaudiobible.Audio26804.PlaylistManager.action.LOAD".equals(action))
			{
				// LOADING is written before the filename is checked, so isLoadingOrExpanding is
				// true for the whole request.
				writeStatus(PlaylistStatus.LOADING);
				String filename = intent
						                  .getStringExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILENAME");
				// One day when the extra is absent; passed to loadPlaylist as the age limit.
				long maxPlaylistAgeMillis = intent
						.getLongExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS",
								DateUtils.DAY_IN_MILLIS);
				if (filename != null && !"".equals(filename))
				{
					Playlist playlist = loadPlaylist(filename, maxPlaylistAgeMillis);
					// A cancellation counts whether it came through the flag, the store task or an
					// expander from an earlier expansion.
					if (!cancelled && (playlistFile == null || !playlistFile.isCancelled()) &&
							    (playlistExpander == null || !playlistExpander.isCancelled()))
					{
						// The status sent here is whatever loadPlaylist left, such as STALE,
						// NOT_FOUND or ERROR_LOADING.
						if (playlist == null)
						{
							Intent bcastIntent = new Intent();
							bcastIntent
									.setAction("com.dalvitix.dev2.edoaudiobible.Audio26804.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							bcastIntent.putExtra(
									"com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.STATUS",
									status.name());
							bcastIntent.putExtra(
									"com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILENAME",
									filename);
							sendBroadcast(bcastIntent);
						}
						else if (playlist != null)
						{
							Intent bcastIntent = new Intent();
							bcastIntent
									.setAction("com.dalvitix.dev2.edoaudiobible.Audio26804.PlaylistManager.broadcast.PLAYLIST_LOADED");
							bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The shared playlist changes only on success, so a failed load keeps
							// the previous one.
							Audio26804_PlaylistManager.playlist = playlist;
							bcastIntent.putExtra(
									"com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILENAME",
									filename);
							sendBroadcast(bcastIntent);
						}
					}
					else
					{
						writeStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}
				else
				{
					writeStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if ("com.dalvitix.dev2.edoaudiobible.Audio26804.PlaylistManager.action.EXPAND".equals(action))
			{
				writeStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = Audio26804_PlaylistManager.playlist;
				Playlist expandedPlaylist = null;
				if (playlist != null)
				{
					String playlistId = playlist.getId();

					// Each id must name a string-array resource; the four arrays are passed to
					// addTracks in this order.
					int filesResId = intent.getIntExtra(
							"com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra(
							"com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId = intent.getIntExtra(
							"com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
							0);
					int trackTypesResId = intent.getIntExtra(
							"com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID",
							0);
					String outFilename = intent.getStringExtra(
							"com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILENAME");
					// True only when the flag extra is set and the filename is not empty. A
					// missing (null) filename passes this test, and savePlaylist then rejects it
					// with ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(outFilename) && intent
							                                                        .getBooleanExtra(
									                                                        "com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
									                                                        false);

					// Writing CANCELLED_EXPANDING here lets the status check further down skip a
					// second report.
					if (cancelled)
					{
						writeStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
					}
					else if (playlist != null)
					{
						Resources resources = getResources();
						if (resources != null)
						{
							playlistExpander = new PlaylistExpander(playlist.getId(),
									playlist.getTitle());
							if (playlistExpander != null)
							{
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources
										.getStringArray(descriptionsResId);
								String[] types = resources.getStringArray(trackTypesResId);

								// The builder copies the source playlist's metadata, then appends
								// the tracks from the four arrays.
								expandedPlaylist = playlistExpander
										                   .setTitle(playlist.getTitle())
										                   .setOwnerClass(playlist.getOwnerClass())
										                   .setAuthor(playlist.getAuthor())
										                   .setDescription(playlist.getDescription())
										                   .setImageUrl(playlist.getImageUrl())
										                   .addTracks(files, titles, descriptions,
												                   types)
										                   .build();
							}
						}
					}
					if (status == PlaylistStatus.CANCELLED_EXPANDING)
					{
						// The cancellation has already been reported above.
					}
					else if (cancelled || (playlistExpander != null && playlistExpander.isCancelled()))
					{
						writeStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (expandedPlaylist != null)
					{
						writeStatus(PlaylistStatus.EXPANDED);
						if (expandedPlaylist != null)
						{
							Intent bcastIntent = new Intent();
							bcastIntent
									.setAction("com.dalvitix.dev2.edoaudiobible.Audio26804.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The shared playlist is replaced before the broadcast goes out, so a
							// receiver calling getPlaylist gets the expanded one.
							Audio26804_PlaylistManager.playlist = expandedPlaylist;
							bcastIntent.putExtra(
									"com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.PLAYLIST_ID",
									expandedPlaylist.getId());
							sendBroadcast(bcastIntent);
						}

						// The save runs after the EXPANDED broadcast, so receivers hear of the
						// expansion before the SAVED or error broadcast.
						if (saveAfterExpanding)
						{
							savePlaylist(expandedPlaylist, outFilename);
						}
					}
					else
					{
						// Reached when getResources returned null or the build produced no
						// playlist.
						writeStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else
				{
					// No playlist had been loaded or set before EXPAND arrived.
					writeStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if ("com.dalvitix.dev2.edoaudiobible.Audio26804.PlaylistManager.action.SAVE".equals(action))
			{
				// SAVING is written again inside savePlaylist; the static playlist is what gets
				// saved.
				writeStatus(PlaylistStatus.SAVING);
				String filename = intent
						                  .getStringExtra("com.dalvitix.dev2.edoaudiobible.PlaylistManager.extra.FILENAME");
				savePlaylist(playlist, filename);
			}
			else if ("com.dalvitix.dev2.edoaudiobible.Audio26804.PlaylistManager.action.CANCEL".equals(action))
			{
				// Cancellation is handled in onStartCommand
			}
		}
	}


	/**
	 * Runs on the main thread as each intent arrives, before it is queued, so CANCEL takes effect
	 * while the worker is busy with another request. The CANCEL intent is still passed to super
	 * and queued, where onHandleIntent ignores it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			if ("com.dalvitix.dev2.edoaudiobible.Audio26804.PlaylistManager.action.CANCEL".equals(action))
			{
                cancelled = true;

				if (playlistFile != null)
				{
					// The store is cancelled by setting its state directly, while the expander
					// goes through its cancel method.
					playlistFile.state = TaskState.CANCELLED;
				}
				if (playlistExpander != null)
				{
					playlistExpander.cancel();
				}

				// Asking the service to stop leads to onDestroy, which cancels any remaining
				// active expander as well.
				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}
}
