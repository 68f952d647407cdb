package com.dalvitix.dev2.edoaudiobible;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A screen's list of tracks with its current track, play order, repeat mode and player state.
 * Built by PlaylistExpander and saved to and read from a file by PlaylistStore. The id reads
 * "&lt;folder&gt;/&lt;name&gt;", the folder being where the playlist's asset tracks lie.
 */
public class Playlist {
    private final String id;
    final String title;
    final List<AudioItem> items;
    /** The play order: order[n] is the index of the n-th track to play. */
    int[] order;
    private int currentIndex = -1;
    private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private PlayerState playerState = PlayerState.Stopped;
    ExpandMode expandMode;
    String ownerClass;
    String description;
    String author;
    String category;
    String language;
    String version;
    String copyright;
    String imageUrl;
    String settings;
    String tags;
    String bookmarks;
    String year;
    long timestamp;

    Playlist(String id, String title, List<AudioItem> items) {
        this.id = id;
        this.title = title;
        this.items = items;
        this.order = new int[items.size()];
        for (int i = 0; i < order.length; i++) {
            order[i] = i;
        }
    }

    /**
     * Whether the playlist of these resource arrays has entries to expand in the background
     * (see MediaType), so that screens load the saved, expanded playlist instead of building it.
     */
    public static boolean isExpandable(Context context, int typesResId, int filesResId) {
        String[] types = context.getResources().getStringArray(typesResId);
        String[] files = context.getResources().getStringArray(filesResId);
        for (int i = 0; i < types.length && i < files.length; i++) {
            if (MediaType.parse(types[i]) == MediaType.PLAYLIST) {
                return true;
            }
        }
        return false;
    }

    /** Called before a screen compares its playlist with the service's; nothing to prepare. */
    public static void prepareComparison() {
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /** The asset folder: the part of the id before its first '/'. */
    public String getAudioFolder() {
        int slash = id.indexOf('/');
        return slash < 0 ? id : id.substring(0, slash);
    }

    public String getOwnerClass() {
        return ownerClass;
    }

    public ExpandMode getExpandMode() {
        return expandMode;
    }

    public String getDescription() {
        return description;
    }

    public String getAuthor() {
        return author;
    }

    public String getCategory() {
        return category;
    }

    public String getLanguage() {
        return language;
    }

    public String getVersion() {
        return version;
    }

    public String getCopyright() {
        return copyright;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getSettings() {
        return settings;
    }

    public String getTags() {
        return tags;
    }

    public String getBookmarks() {
        return bookmarks;
    }

    public String getYear() {
        return year;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public List<AudioItem> getTracks() {
        return Collections.unmodifiableList(items);
    }

    public int size() {
        return items.size();
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    public AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    /** The cache key of track index, or null. */
    public String getItemUri(int index) {
        return isValidIndex(index) ? items.get(index).getUri() : null;
    }

    public int indexOf(AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isSameAs(item)) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfUri(String uri) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getUri().equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    /** -1 when no track is current. */
    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        currentIndex = isValidIndex(index) ? index : -1;
    }

    public boolean isCurrentIndex(int index) {
        return index >= 0 && index == currentIndex;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    public PlayerState getPlayerState() {
        return playerState;
    }

    public void setPlayerState(PlayerState state) {
        playerState = state;
    }

    public PlayOrder getPlayOrder() {
        return playOrder;
    }

    /** Back to SEQUENTIAL restores the list's own order; SHUFFLE waits for shuffle(). */
    public void setPlayOrder(PlayOrder order) {
        playOrder = order;
        if (order == PlayOrder.SEQUENTIAL) {
            for (int i = 0; i < this.order.length; i++) {
                this.order[i] = i;
            }
        }
    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(RepeatMode mode) {
        repeatMode = mode;
    }

    /** Draws a new random order; the current track is played first. */
    public void shuffle() {
        List<Integer> rest = new ArrayList<Integer>();
        for (int i = 0; i < items.size(); i++) {
            if (i != currentIndex) {
                rest.add(i);
            }
        }
        Collections.shuffle(rest);
        int n = 0;
        if (isValidIndex(currentIndex)) {
            order[n++] = currentIndex;
        }
        for (Integer index : rest) {
            order[n++] = index;
        }
    }

    /** Whether the other playlist plays its tracks in the same order as this one. */
    public boolean hasSameOrder(Playlist other) {
        return other != null && Arrays.equals(order, other.order);
    }

    /** Whether the other playlist is the same list (the same id), whatever its state. */
    public boolean matches(Playlist other) {
        return other != null && id.equals(other.id);
    }

    /**
     * Moves to the next track in the play order. A track that ends under ONE_TRACK is played
     * again; past the last track the list starts over under ALL_TRACKS (or when the user asks)
     * and otherwise ends with no current track.
     */
    public void moveToNext(AdvanceReason reason) {
        if (items.isEmpty()) {
            return;
        }
        if (reason != AdvanceReason.MANUAL && repeatMode == RepeatMode.ONE_TRACK
                && isValidIndex(currentIndex)) {
            return;
        }
        int position = positionOf(currentIndex) + 1;
        if (position >= order.length) {
            currentIndex = (repeatMode == RepeatMode.ALL_TRACKS || reason == AdvanceReason.MANUAL)
                    ? order[0] : -1;
        } else {
            currentIndex = order[position];
        }
    }

    /** Moves to the previous track in the play order; before the first, to the last. */
    public void moveToPrevious() {
        if (items.isEmpty()) {
            return;
        }
        int position = positionOf(currentIndex) - 1;
        currentIndex = order[position < 0 ? order.length - 1 : position];
    }

    private int positionOf(int index) {
        for (int n = 0; n < order.length; n++) {
            if (order[n] == index) {
                return n;
            }
        }
        return -1;
    }
}
