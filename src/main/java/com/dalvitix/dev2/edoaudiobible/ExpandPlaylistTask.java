package com.dalvitix.dev2.edoaudiobible;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The stream-info task: reads a live stream's details from its host and hands them to the
 * listener. execute() takes the stream's URL. The host is SHOUTcast-style: beside the stream, on
 * the same host and port, its page /7.html holds one line
 * "current listeners,status,peak listeners,max listeners,unique listeners,bitrate,song title".
 * A host that doesn't answer, or answers something else, gives StreamMetadata.empty().
 */
final class ExpandPlaylistTask extends ExpandTask<String, StreamMetadata>
{
	private static final int TIMEOUT_MILLIS = 15000;

	private final MetadataListener listener;

	ExpandPlaylistTask(MetadataListener listener)
	{
		this.listener = listener;
	}

	@Override
	protected StreamMetadata doInBackground(String... uris)
	{
		try
		{
			// e.g. "http://127.0.0.1:8000/stream" gives "http://127.0.0.1:8000/7.html".
			URL url = new URL(new URL(uris[0]), "/7.html");
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			try
			{
				connection.setConnectTimeout(TIMEOUT_MILLIS);
				connection.setReadTimeout(TIMEOUT_MILLIS);
				// Such a host serves the page only to a browser; anything else gets the stream.
				connection.setRequestProperty("User-Agent", "Mozilla/5.0");
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(connection.getInputStream(), "UTF-8"));
				StringBuilder page = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null)
					page.append(line);
				reader.close();
				// The line is the page's only text; the song title may itself hold commas.
				String[] fields = page.toString().replaceAll("<[^>]*>", "").trim().split(",", 7);
				if (fields.length < 7)
					return StreamMetadata.empty();
				return new StreamMetadata(Integer.parseInt(fields[0]), Integer.parseInt(fields[1]),
						Integer.parseInt(fields[2]), Integer.parseInt(fields[3]),
						Integer.parseInt(fields[4]), Integer.parseInt(fields[5]), fields[6]);
			}
			finally
			{
				connection.disconnect();
			}
		}
		catch (IOException e)
		{
			return StreamMetadata.empty();
		}
		catch (NumberFormatException e)
		{
			return StreamMetadata.empty();
		}
	}

	@Override
	protected void onPostExecute(StreamMetadata metadata)
	{
		listener.onStreamMetadata(metadata);
	}
}
