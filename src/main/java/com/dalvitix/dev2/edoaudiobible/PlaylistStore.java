package com.dalvitix.dev2.edoaudiobible;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Saves a playlist to a JSON file in the app's internal storage and reads it back, in two steps:
 * open reads the file and its save time (timestamp), then readPlaylist makes the playlist, so
 * that a caller can drop a file that is too old. Another thread may set state to CANCELLED.
 */
public class PlaylistStore {
    /** When the file was saved, in milliseconds since the epoch. */
    public volatile long timestamp;
    public volatile TaskState state = TaskState.PENDING;

    private Playlist playlist;
    private JSONObject json;

    /** A store that reads a playlist with open and readPlaylist. */
    public PlaylistStore() {
    }

    /** A store that saves this playlist. */
    public PlaylistStore(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * Reads the file and its timestamp.
     * @throws java.io.FileNotFoundException when there is no such file
     * @throws IOException when it can't be read or isn't a playlist file
     */
    public void open(Context context, String filename) throws IOException {
        state = TaskState.RUNNING;
        FileInputStream in;
        try {
            in = context.openFileInput(filename);
        } catch (IOException e) {
            state = TaskState.FAILED;
            throw e;
        }
        try {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0 && state != TaskState.CANCELLED) {
                text.write(buffer, 0, n);
            }
            if (state == TaskState.CANCELLED) {
                return;
            }
            json = new JSONObject(text.toString("UTF-8"));
            timestamp = json.getLong("timestamp");
            state = TaskState.FINISHED;
        } catch (JSONException e) {
            state = TaskState.FAILED;
            throw new IOException("Not a playlist file: " + filename, e);
        } catch (IOException e) {
            state = TaskState.FAILED;
            throw e;
        } finally {
            in.close();
        }
    }

    /** Makes the playlist of the file that open read; null when there is none. */
    public Playlist readPlaylist(Context context) throws IOException {
        if (json == null) {
            return null;
        }
        try {
            JSONArray tracks = json.getJSONArray("tracks");
            List<AudioItem> items = new ArrayList<AudioItem>();
            for (int i = 0; i < tracks.length(); i++) {
                JSONObject track = tracks.getJSONObject(i);
                AudioItem item = new AudioItem(track.getString("uri"), track.getString("title"),
                        track.getString("description"), MediaType.valueOf(track.getString("type")));
                item.album = track.optString("album", null);
                item.artist = track.optString("artist", null);
                item.year = track.optString("year", null);
                items.add(item);
            }
            Playlist playlist = new Playlist(json.getString("id"), json.optString("title", null), items);
            playlist.description = json.optString("description", null);
            playlist.ownerClass = json.optString("ownerClass", null);
            if (json.has("expandMode")) {
                playlist.expandMode = ExpandMode.valueOf(json.getString("expandMode"));
            }
            playlist.setRepeatMode(RepeatMode.valueOf(json.getString("repeatMode")));
            playlist.setPlayOrder(PlayOrder.valueOf(json.getString("playOrder")));
            JSONArray order = json.getJSONArray("order");
            for (int i = 0; i < order.length() && i < playlist.order.length; i++) {
                playlist.order[i] = order.getInt(i);
            }
            return playlist;
        } catch (JSONException e) {
            state = TaskState.FAILED;
            throw new IOException("Not a playlist file", e);
        }
    }

    /** Writes the playlist given to the constructor, stamped with the time now. */
    public void save(Context context, String filename) throws IOException {
        state = TaskState.RUNNING;
        try {
            JSONObject json = new JSONObject();
            json.put("timestamp", System.currentTimeMillis());
            json.put("id", playlist.getId());
            json.put("title", playlist.getTitle());
            json.put("description", playlist.getDescription());
            json.put("ownerClass", playlist.getOwnerClass());
            if (playlist.getExpandMode() != null) {
                json.put("expandMode", playlist.getExpandMode().name());
            }
            json.put("playOrder", playlist.getPlayOrder().name());
            json.put("repeatMode", playlist.getRepeatMode().name());
            JSONArray order = new JSONArray();
            for (int index : playlist.order) {
                order.put(index);
            }
            json.put("order", order);
            JSONArray tracks = new JSONArray();
            for (AudioItem item : playlist.getTracks()) {
                JSONObject track = new JSONObject();
                track.put("uri", item.getUri());
                track.put("title", item.getTitle());
                track.put("description", item.getDescription());
                track.put("type", item.getType().name());
                track.put("album", item.getAlbum());
                track.put("artist", item.getArtist());
                track.put("year", item.getYear());
                tracks.put(track);
            }
            json.put("tracks", tracks);
            FileOutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
            try {
                out.write(json.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
            state = TaskState.FINISHED;
        } catch (JSONException e) {
            state = TaskState.FAILED;
            throw new IOException("Can't write playlist " + filename, e);
        } catch (IOException e) {
            state = TaskState.FAILED;
            throw e;
        }
    }

    public boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    public boolean isRunning() {
        return state == TaskState.RUNNING;
    }

    public boolean isPending() {
        return state == TaskState.PENDING;
    }

    public boolean isFailed() {
        return state == TaskState.FAILED;
    }
}
