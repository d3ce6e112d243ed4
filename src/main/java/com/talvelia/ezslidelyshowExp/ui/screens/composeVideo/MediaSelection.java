/*
 * An insertion-ordered map of selected items by key that only accepts readable files. It is saved
 * to and restored from a JSON array string through MediaBundleHelper. Replacing an item under an
 * existing key keeps that key's original place.
 */
package com.talvelia.ezslidelyshowExp.ui.screens.composeVideo;

import com.talvelia.videomaker.model.MediaItem;
import com.talvelia.videomaker.model.VideoItem;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.util.LinkedHashMap;

import shared.kit.ui.widgets.fragments.MediaBundleHelper;

/** The selected photos and videos by key, in the order they were selected. */
public class MediaSelection extends LinkedHashMap<String, MediaItem> {

    /** Refuses an item whose file can't be read. */
    @Override
    public MediaItem put(String key, MediaItem item) {
        // Throws for an unreadable file, so callers that add items must handle
        // IllegalArgumentException.
        if (!new File(item.getPath()).canRead()) {
            throw new IllegalArgumentException("Unreadable media: " + item.getPath());
        }
        return super.put(key, item);
    }

    public String serialize() {
        JSONArray array = new JSONArray();
        try {
            for (MediaItem item : values()) array.put(MediaBundleHelper.toJson(item));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return array.toString();
    }

    /** Replaces the selection with a serialized one; items no longer readable are left out. */
    public void restore(String serialized) {
        clear();
        if (serialized == null) return;
        try {
            JSONArray array = new JSONArray(serialized);
            for (int i = 0; i < array.length(); i++) {
                MediaItem item = MediaBundleHelper.fromJson(array.getJSONObject(i));
                // Readability is checked first so put never throws while restoring. Items sharing
                // a key leave the last one in the first one's place.
                if (new File(item.getPath()).canRead()) put(item.getKey(), item);
            }
        } catch (JSONException e) {
            // One bad entry drops the whole selection, including items already restored.
            clear();
        }
    }

    public int getVideoCount() {
        int count = 0;
        for (MediaItem item : values()) {
            if (item instanceof VideoItem) count++;
        }
        return count;
    }

    public int getImageCount() {
        // Every item that is not a VideoItem counts as an image.
        return size() - getVideoCount();
    }
}
