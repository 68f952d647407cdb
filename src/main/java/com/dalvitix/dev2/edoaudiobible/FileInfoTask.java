package com.dalvitix.dev2.edoaudiobible;

import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of a track that is neither an asset nor a live stream, and hands them to the
 * listener. execute() takes the track's URL or path. A track that can't be read gives null.
 */
final class FileInfoTask extends ExpandTask<String, TrackMetadata>
{
	private final TrackMetadataListener listener;

	FileInfoTask(TrackMetadataListener listener)
	{
		this.listener = listener;
	}

	@Override
	protected TrackMetadata doInBackground(String... uris)
	{
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try
		{
			// This form of setDataSource reads http(s) URLs as well as files.
			retriever.setDataSource(uris[0], new HashMap<String, String>());
			return new TrackMetadata(retriever);
		}
		catch (RuntimeException e)
		{
			// The retriever throws IllegalArgumentException or RuntimeException for a source it can't read.
			return null;
		}
		finally
		{
			try
			{
				retriever.release();
			}
			catch (IOException e)
			{
			}
		}
	}

	@Override
	protected void onPostExecute(TrackMetadata metadata)
	{
		listener.onTrackMetadata(metadata);
	}
}
