package com.dalvitix.dev2.edoaudiobible;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Reads the tags of a track bundled in the assets, and hands them to the listener. execute()
 * takes the track's AssetFileDescriptor, which the task closes. A track that can't be read gives
 * null.
 */
final class AssetTrackInfoTask extends ExpandTask<AssetFileDescriptor, TrackMetadata>
{
	private final TrackMetadataListener listener;

	AssetTrackInfoTask(TrackMetadataListener listener)
	{
		this.listener = listener;
	}

	@Override
	protected TrackMetadata doInBackground(AssetFileDescriptor... files)
	{
		AssetFileDescriptor file = files[0];
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try
		{
			retriever.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
			return new TrackMetadata(retriever);
		}
		catch (RuntimeException e)
		{
			// The retriever throws IllegalArgumentException or RuntimeException for a file it can't read.
			return null;
		}
		finally
		{
			try
			{
				retriever.release();
				file.close();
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
