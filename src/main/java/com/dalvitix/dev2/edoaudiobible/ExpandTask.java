package com.dalvitix.dev2.edoaudiobible;

import android.os.AsyncTask;

/**
 * Shared base of the track-info tasks: ExpandPlaylistTask (live streams), FileInfoTask and
 * AssetTrackInfoTask. A screen keeps the task it started in a field of this type and stops it
 * with cancel(true); a cancelled task tells its listener nothing.
 */
abstract class ExpandTask<Params, Result> extends AsyncTask<Params, Void, Result>
{
}
