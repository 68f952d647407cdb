package com.dalvitix.dev2.edoaudiobible;

import android.os.Environment;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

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

	/**
	 * True if a network interface other than loopback is up, so queued downloads can be fetched.
	 */
	static boolean isNetworkAvailable() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces != null && interfaces.hasMoreElements()) {
				NetworkInterface networkInterface = interfaces.nextElement();
				if (networkInterface.isUp() && !networkInterface.isLoopback()) {
					return true;
				}
			}
		} catch (SocketException e) {
		}
		return false;
	}
}
