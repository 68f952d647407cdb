package com.dalvitix.dev2.edoaudiobible;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Lists a playlist's tracks, one row each, inflated from the screen's row layout, which holds a
 * TextView with the id @android:id/text1 for the track's title. The current track is bold, with a
 * play or pause mark while the player is on it.
 */
final class PlaylistAdapter extends BaseAdapter
{
	private final Activity activity;
	private final int rowLayoutResId;
	private Playlist playlist;

	PlaylistAdapter(Activity activity, Playlist playlist, int rowLayoutResId)
	{
		this.activity = activity;
		this.playlist = playlist;
		this.rowLayoutResId = rowLayoutResId;
	}

	void setPlaylist(Playlist playlist)
	{
		this.playlist = playlist;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return playlist.size();
	}

	@Override
	public AudioItem getItem(int position)
	{
		return playlist.getItem(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = convertView;
		if (row == null)
			row = activity.getLayoutInflater().inflate(rowLayoutResId, parent, false);
		TextView title = (TextView) row.findViewById(android.R.id.text1);
		title.setText(getItem(position).getTitle());
		boolean current = playlist.isCurrentIndex(position);
		int mark = 0;
		if (current)
		{
			PlayerState state = playlist.getPlayerState();
			if (state == PlayerState.Playing || state == PlayerState.Preparing)
				mark = android.R.drawable.ic_media_play;
			else if (state == PlayerState.Paused)
				mark = android.R.drawable.ic_media_pause;
		}
		title.setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);
		title.setCompoundDrawablesWithIntrinsicBounds(mark, 0, 0, 0);
		return row;
	}
}
