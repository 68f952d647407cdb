package com.dalvitix.dev2.edoaudiobible;

import android.media.MediaMetadataRetriever;

/**
 * The tags of a track file: artist, album, year, genre and title. A tag the file lacks is null.
 */
final class TrackMetadata
{
	private final String artist;
	private final String album;
	private final String year;
	private final String genre;
	private final String title;

	// Reads the tags of the retriever's data source.
	TrackMetadata(MediaMetadataRetriever retriever)
	{
		artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
		album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
		year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
		genre = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
		title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
	}

	String getArtist()
	{
		return artist;
	}

	String getAlbum()
	{
		return album;
	}

	String getYear()
	{
		return year;
	}

	String getGenre()
	{
		return genre;
	}

	String getTitle()
	{
		return title;
	}
}
