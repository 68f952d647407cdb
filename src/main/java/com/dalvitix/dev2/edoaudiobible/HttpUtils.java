package com.dalvitix.dev2.edoaudiobible;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;

/**
 * HTTP helpers for FileDownloader.
 */
final class HttpUtils
{
	private HttpUtils() {
	}

	/**
	 * Opens a GET connection; Accept and User-Agent are sent when not null.
	 */
	static HttpURLConnection openConnection(String url, String accept, String userAgent, int connectTimeout, int readTimeout) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(connectTimeout);
		connection.setReadTimeout(readTimeout);
		if (accept != null) {
			connection.setRequestProperty("Accept", accept);
		}
		if (userAgent != null) {
			connection.setRequestProperty("User-Agent", userAgent);
		}
		return connection;
	}

	/**
	 * True if the response's media type, without parameters, is one of the given types.
	 */
	static boolean matchesContentType(HttpURLConnection connection, Collection types) {
		String contentType = connection.getContentType();
		if (contentType == null) {
			return false;
		}
		String mediaType = contentType.split(";")[0].trim();
		for (Object type : types) {
			if (mediaType.equalsIgnoreCase((String) type)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Streams the response body into the file, reporting progress through the task's downloader
	 * about once a second. An error response throws before the file is created; a failure or a
	 * cancel part way through deletes the part written.
	 */
	static void download(HttpURLConnection connection, File file, DownloadTask task) throws IOException {
		try {
			InputStream in = connection.getInputStream();
			long total = connection.getContentLength();
			long done = 0;
			long reported = System.currentTimeMillis();
			OutputStream out = new FileOutputStream(file);
			boolean complete = false;
			try {
				byte[] buffer = new byte[8192];
				int count;
				while (!task.cancelled && (count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
					done += count;
					if (System.currentTimeMillis() - reported >= 1000) {
						reported = System.currentTimeMillis();
						task.downloader.broadcastProgress(task.fromUri, done, total);
					}
				}
				complete = !task.cancelled;
			}
			finally {
				out.close();
				in.close();
				if (!complete) {
					file.delete();
				}
			}
		}
		finally {
			connection.disconnect();
		}
	}
}
