package com.dalvitix.dev2.edoaudiobible;

import android.os.Environment;

/**
 * The app's settings and device checks.
 */
final class Settings
{
	private Settings() {
	}

	/**
	 * True if external storage, where the download cache lives, is mounted for writing.
	 */
	static boolean isStorageAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * True while downloaded tracks are kept: with caching off, the screens drop their downloaded marks.
	 */
	static boolean isCacheEnabled() {
		return true;
	}

	/**
	 * True when queued tracks are downloaded without asking again.
	 */
	static boolean isAutoDownloadEnabled() {
		return true;
	}
}
