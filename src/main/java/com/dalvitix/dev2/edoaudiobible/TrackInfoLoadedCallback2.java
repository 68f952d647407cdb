/*
 * Fills Audio26778's track info from loaded TrackMetadata and shows dialog 2 after removing dialog
 * 3. Title and subtitle come from the item. Artist, album and year go into trackArtist, trackAlbum
 * and trackGenre, or all three are blank when metadata is null. Details are always emptied.
 */
package com.dalvitix.dev2.edoaudiobible;

final class TrackInfoLoadedCallback2 implements TrackMetadataListener
{
	private final Audio26778 audio;
	private final AudioItem item;

	TrackInfoLoadedCallback2(Audio26778 audio, AudioItem item)
	{
		this.audio = audio;
		this.item = item;
	}

	public void onTrackMetadata(TrackMetadata metadata)
	{
		audio.removeDialog(3);
		Audio26778.clearTrackInfo(audio);
		audio.trackTitle = item.getTitle();
		if (metadata != null)
		{
			audio.trackArtist = metadata.getArtist();
			audio.trackAlbum = metadata.getAlbum();
			audio.trackGenre = metadata.getYear();
		}
		else
		{
			audio.trackArtist = "";
			audio.trackAlbum = "";
			audio.trackGenre = "";
		}
		audio.trackDetails = "";
		audio.trackSubtitle = item.getDescription();
		Audio26778.refreshTrackInfoView(audio);
		audio.trackDialogShown = true;
		Audio26778.resetDialogState(audio);
		audio.showDialog(2);
		Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
	}
}
