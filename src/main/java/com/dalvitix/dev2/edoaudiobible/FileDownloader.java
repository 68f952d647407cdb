/*
 * Downloads one URI per queued intent to a file and announces each stage with broadcasts that
 * carry the source URI. onHandleIntent reads the extras and calls downloadFile. downloadFile
 * resolves the target path, holds a Wi-Fi lock while HttpUtils writes the data through a
 * DownloadTask, and returns null on I/O failure after broadcasting an error. onStartCommand runs
 * on the main thread and can flag a cancel while a download runs on the worker thread, so the
 * shared flags are volatile and the task's own flag is set as well. Afterwards onHandleIntent
 * reports the download as cancelled, as downloaded, or sends nothing more.
 */
package com.dalvitix.dev2.edoaudiobible;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {
	
	/**
	 * URI of the current download. onStartCommand compares a CANCEL intent's FROM_URI against it.
	 */
	private volatile String sourceUri;
	/**
	 * Set by a matching CANCEL or by onDestroy. Nothing in this class sets it back to false.
	 */
	private volatile boolean cancelled;
	/**
	 * Latest DownloadTask, which is handed to HttpUtils.download. Its cancelled field is set on
	 * cancel and on destroy.
	 */
	DownloadTask task;

	public FileDownloader() {
		super("FileDownloader");
	}
	
	/**
	 * Returns null when either argument is null or when an IOException occurs. Returns the
	 * existing file untouched when it exists and overwrite is false. A missing filename throws
	 * IllegalArgumentException, which is not caught here.
	 */
	private File downloadFile(String fromUri, String toPath, String acceptHeader, Collection unacceptableMimeTypes, boolean overwrite) {
		File ret = null;
		
		if (fromUri != null && toPath != null) {
			ret = new File(toPath);
			if (ret.isDirectory()) {
				String filename = URLUtil.guessFileName(fromUri, null, null);
				if (filename == null) {
					throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
				}
				ret = new File(ret, filename);
			}
			if (overwrite || !ret.exists()) {
				WifiManager wm = (WifiManager)getSystemService(Context.WIFI_SERVICE);
				// The lock is not reference-counted, so a single release drops it no matter how
				// many times it was acquired.
				WifiManager.WifiLock wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "Builder-FileDownloader");
				try {
					if (wifiLock != null) {
						wifiLock.setReferenceCounted(false);
						try {
							wifiLock.acquire();
						}
						catch (UnsupportedOperationException ex) {
							// Failed to acquire the Wifi lock; continue without it
							ex.printStackTrace();
						}
					}
					
					// DOWNLOADING is sent before the connection opens and carries the resolved
					// absolute path, not the raw toPath.
					String actualPath = ret.getAbsolutePath();
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.dalvitix.dev2.edoaudiobible.FileDownloader.broadcast.DOWNLOADING");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.FROM_URI", fromUri);
					broadcastIntent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.TO_PATH", actualPath);
					sendBroadcast(broadcastIntent);

					task = new DownloadTask(this, fromUri);
					DownloadTask currentTask = task;
					if (fromUri == null) {
						throw new IllegalArgumentException("spec cannot be null");
					}
					HttpURLConnection connection = HttpUtils.openConnection(fromUri, acceptHeader, null, 30000, 60000);
					if (connection != null) {
						// A content type that matches the list drops the connection and throws
						// FileNotFoundException. The catch below turns that into an ERROR
						// broadcast and a null result.
						if (unacceptableMimeTypes != null && HttpUtils.matchesContentType(connection, unacceptableMimeTypes)) {
							connection.disconnect();
							throw new FileNotFoundException("Unacceptable content-type.");
						}
						HttpUtils.download(connection, ret, currentTask);
					}
				}
				catch (IOException e) {
					e.printStackTrace();
					broadcastError(fromUri, e.getMessage());
					ret = null;
				}
				finally {
					// Runs after both success and failure. isHeld skips the release when acquire
					// failed.
					if (wifiLock != null && wifiLock.isHeld()) {
						wifiLock.release();
					}
				}
			}
		}
		
		return ret;
	}
	
	private void broadcastCancelled(String fromUri) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.dalvitix.dev2.edoaudiobible.FileDownloader.broadcast.CANCELLED");
		broadcastIntent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.FROM_URI", fromUri);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(broadcastIntent);
	}
	
	private void broadcastError(String fromUri, String error) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.dalvitix.dev2.edoaudiobible.FileDownloader.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.FROM_URI", fromUri);
		broadcastIntent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.ERROR_MESSAGE", error);
		sendBroadcast(broadcastIntent);
	}
	
	/**
	 * Reports the bytes received so far and the expected total for a URI, both as long extras on a
	 * PROGRESS broadcast.
	 */
	final void broadcastProgress(String fromUri, long progressBytes, long totalBytes) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.dalvitix.dev2.edoaudiobible.FileDownloader.broadcast.PROGRESS");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.FROM_URI", fromUri);
		broadcastIntent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.PROGRESS_BYTES", progressBytes);
		broadcastIntent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.TOTAL_BYTES", totalBytes);
		sendBroadcast(broadcastIntent);
	}

	@Override
	public void onDestroy() {
		// Raises both flags so the running task and the later check in onHandleIntent both see
		// that the service is stopping.
		cancelled = true;
		if(task!=null)
			task.cancelled = true;
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// CANCEL is handled in onStartCommand. When the same intent reaches the worker queue, it
		// is dropped here.
		if ("com.dalvitix.dev2.edoaudiobible.FileDownloader.action.CANCEL".equals(intent.getAction())) {
			return;
		}
		sourceUri = intent.getStringExtra("com.dalvitix.dev2.edoaudiobible.extra.FROM_URI");
		String toPath = intent.getStringExtra("com.dalvitix.dev2.edoaudiobible.extra.TO_PATH");
		String acceptHeader = intent.getStringExtra("com.dalvitix.dev2.edoaudiobible.extra.ACCEPT_HEADER");
		ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra("com.dalvitix.dev2.edoaudiobible.extra.UNACCEPTABLE_MIME_TYPES");
		// overwrite defaults to true, so an existing file is replaced unless the caller passes
		// false.
		boolean overwrite = intent.getBooleanExtra("com.dalvitix.dev2.edoaudiobible.extra.OVERWRITE", true);
		if (sourceUri != null && toPath != null) {
			File targetFile = downloadFile(sourceUri, toPath, acceptHeader, unacceptableMimeTypes, overwrite);
			// Cancellation is checked first, so a cancel during a successful download still sends
			// CANCELLED and no DOWNLOADED.
			if (cancelled) {
				broadcastCancelled(sourceUri);
			}
			else if (targetFile != null) {
				boolean autoPlay = intent.getBooleanExtra("com.dalvitix.dev2.edoaudiobible.extra.AUTOPLAY", false);
				String fromUri = sourceUri;
				String path = targetFile.getAbsolutePath();
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction("com.dalvitix.dev2.edoaudiobible.FileDownloader.broadcast.DOWNLOADED");
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.FROM_URI", fromUri);
				broadcastIntent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.TO_PATH", path);
				broadcastIntent.putExtra("com.dalvitix.dev2.edoaudiobible.extra.AUTOPLAY", autoPlay);
				sendBroadcast(broadcastIntent);
			}
		}
		else {
			// A missing FROM_URI or TO_PATH produces an ERROR broadcast, whose URI extra may be
			// null.
			broadcastError(sourceUri, getString(R.string.error_invalid_parameters));
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread before the intent is queued, so a cancel can reach a download
		// already running on the worker thread.
		if (intent != null) {
			String action = intent.getAction();
			if (action != null && action.equals("com.dalvitix.dev2.edoaudiobible.FileDownloader.action.CANCEL")) {
				// If from_uri is specified, only cancel if it's the same as the current task.
				String fromUri = intent.getStringExtra("com.dalvitix.dev2.edoaudiobible.extra.FROM_URI");
				// A null FROM_URI cancels whatever is running and an empty one never matches. Any
				// other value must equal sourceUri, so a CANCEL for a different URI is ignored.
				if (fromUri == null || fromUri.length() > 0 && fromUri.equals(sourceUri)) {
					cancelled = true;
					if(task!= null)
						task.cancelled = true;
					broadcastCancelled(sourceUri);
					stopSelf();
				}
			}
		}
		// The intent is still handed on, so the CANCEL is queued too and then discarded by
		// onHandleIntent.
		return super.onStartCommand(intent, flags, startId);
	}
}
