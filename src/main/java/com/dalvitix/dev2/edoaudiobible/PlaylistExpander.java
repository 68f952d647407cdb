package com.dalvitix.dev2.edoaudiobible;

import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Playlist. A screen builds one from its four track arrays, or an empty template that
 * its PlaylistManager expands in the background; the manager builds the expanded playlist from
 * the template's id, title and details and the same four arrays. Building expands each
 * "playlist" entry (an M3U file at a URL) into the file tracks it lists, which may take long:
 * another thread may cancel() it, and build() then returns null.
 */
public class PlaylistExpander {
    private String id;
    private String title;
    private final List<AudioItem> items = new ArrayList<AudioItem>();
    private final List<String[]> entries = new ArrayList<String[]>();
    private ExpandMode expandMode;
    private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private String ownerClass;
    private String description;
    private String author;
    private String category;
    private String language;
    private String version;
    private String copyright;
    private String imageUrl;
    private String settings;
    private String tags;
    private String bookmarks;
    private String year;
    private long timestamp;
    private volatile TaskState state = TaskState.PENDING;

    /** A screen's builder; the id comes with setPlaylistId. */
    public PlaylistExpander(Context context) {
    }

    /** A playlist manager's builder for the playlist with this id and title. */
    public PlaylistExpander(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public PlaylistExpander setPlaylistId(String id) {
        this.id = id;
        return this;
    }

    public PlaylistExpander setTitle(String title) {
        this.title = title;
        return this;
    }

    /** Adds the tracks of four parallel string-array resources. */
    public PlaylistExpander setTracks(Context context, int filesResId, int titlesResId,
            int descriptionsResId, int typesResId) {
        Resources resources = context.getResources();
        return addTracks(resources.getStringArray(filesResId),
                resources.getStringArray(titlesResId),
                resources.getStringArray(descriptionsResId),
                resources.getStringArray(typesResId));
    }

    /** Keeps tracks that a playlist already holds. */
    public PlaylistExpander setTracks(List<AudioItem> tracks) {
        if (tracks != null) {
            items.addAll(tracks);
        }
        return this;
    }

    /** Adds tracks from four parallel arrays: file or URL, title, description and type token. */
    public PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions,
            String[] types) {
        for (int i = 0; i < files.length; i++) {
            entries.add(new String[] {files[i], titles[i], descriptions[i], types[i]});
        }
        return this;
    }

    public PlaylistExpander setExpandMode(ExpandMode mode) {
        this.expandMode = mode;
        return this;
    }

    public PlaylistExpander setPlayOrder(PlayOrder order) {
        this.playOrder = order;
        return this;
    }

    public PlaylistExpander setRepeatMode(RepeatMode mode) {
        this.repeatMode = mode;
        return this;
    }

    /** The class name of the screen that owns the playlist. */
    public PlaylistExpander setOwnerClass(String className) {
        this.ownerClass = className;
        return this;
    }

    public PlaylistExpander setDescription(String description) {
        this.description = description;
        return this;
    }

    public PlaylistExpander setAuthor(String author) {
        this.author = author;
        return this;
    }

    public PlaylistExpander setCategory(String category) {
        this.category = category;
        return this;
    }

    public PlaylistExpander setLanguage(String language) {
        this.language = language;
        return this;
    }

    public PlaylistExpander setVersion(String version) {
        this.version = version;
        return this;
    }

    public PlaylistExpander setCopyright(String copyright) {
        this.copyright = copyright;
        return this;
    }

    public PlaylistExpander setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public PlaylistExpander setSettings(String settings) {
        this.settings = settings;
        return this;
    }

    public PlaylistExpander setTags(String tags) {
        this.tags = tags;
        return this;
    }

    public PlaylistExpander setBookmarks(String bookmarks) {
        this.bookmarks = bookmarks;
        return this;
    }

    public PlaylistExpander setYear(String year) {
        this.year = year;
        return this;
    }

    public PlaylistExpander setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    /**
     * Builds the playlist, expanding its "playlist" entries. Returns null when cancelled, when an
     * entry's type is unknown or when a playlist entry can't be read.
     */
    public Playlist build() {
        synchronized (this) {
            if (state == TaskState.CANCELLED) {
                return null;
            }
            state = TaskState.RUNNING;
        }
        List<AudioItem> tracks = new ArrayList<AudioItem>(items);
        try {
            for (String[] entry : entries) {
                if (state == TaskState.CANCELLED) {
                    return null;
                }
                MediaType type = MediaType.parse(entry[3]);
                if (type == MediaType.PLAYLIST) {
                    expand(entry[0], entry[2], tracks);
                } else {
                    tracks.add(new AudioItem(entry[0], entry[1], entry[2], type));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            state = TaskState.FAILED;
            return null;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            state = TaskState.FAILED;
            return null;
        }
        if (state == TaskState.CANCELLED) {
            return null;
        }
        Playlist playlist = new Playlist(id, title, tracks);
        playlist.expandMode = expandMode;
        playlist.ownerClass = ownerClass;
        playlist.description = description;
        playlist.author = author;
        playlist.category = category;
        playlist.language = language;
        playlist.version = version;
        playlist.copyright = copyright;
        playlist.imageUrl = imageUrl;
        playlist.settings = settings;
        playlist.tags = tags;
        playlist.bookmarks = bookmarks;
        playlist.year = year;
        playlist.timestamp = timestamp;
        playlist.setRepeatMode(repeatMode);
        playlist.setPlayOrder(playOrder);
        if (playOrder == PlayOrder.SHUFFLE) {
            playlist.shuffle();
        }
        state = TaskState.FINISHED;
        return playlist;
    }

    /**
     * Reads the M3U file at url and adds each file it lists, titled by its #EXTINF line
     * ("#EXTINF:seconds,Artist - Title") or else by its name.
     */
    private void expand(String url, String description, List<AudioItem> tracks)
            throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(60000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String info = null;
            String line;
            while ((line = reader.readLine()) != null && state != TaskState.CANCELLED) {
                line = line.trim();
                if (line.startsWith("#EXTINF:")) {
                    info = line.substring(line.indexOf(',') + 1).trim();
                } else if (line.length() > 0 && !line.startsWith("#")) {
                    String file = new URL(new URL(url), line).toString();
                    String name = info != null ? info : line.substring(line.lastIndexOf('/') + 1);
                    String artist = null;
                    int dash = name.indexOf(" - ");
                    if (dash > 0) {
                        artist = name.substring(0, dash);
                        name = name.substring(dash + 3);
                    }
                    AudioItem item = new AudioItem(file, name, description, MediaType.FILE);
                    item.artist = artist;
                    tracks.add(item);
                    info = null;
                }
            }
        } finally {
            connection.disconnect();
        }
    }

    public void cancel() {
        synchronized (this) {
            state = TaskState.CANCELLED;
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
}
