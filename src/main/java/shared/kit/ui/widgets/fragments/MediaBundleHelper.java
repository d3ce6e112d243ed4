/*
 * Converts a MediaItem to JSON and back, and stores the text in a Bundle under the MediaType's
 * name, so each type holds one item. write first checks that the item's file is readable. read
 * turns malformed JSON into an IllegalArgumentException.
 */
package shared.kit.ui.widgets.fragments;

import android.content.Context;
import android.os.Bundle;

import com.talvelia.videomaker.model.ImageItem;
import com.talvelia.videomaker.model.MediaItem;
import com.talvelia.videomaker.model.VideoItem;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;

/** Passes a media item between screens in a Bundle, under its media type. */
public final class MediaBundleHelper {
    private MediaBundleHelper() {
    }

    /** Refuses an item whose file can't be read. */
    public static void write(Context context, Bundle bundle, MediaType type, MediaItem item)
            throws FileNotFoundException, JSONException {
        // Fails before anything is put in the bundle, so a refused item leaves the bundle
        // unchanged.
        if (!new File(item.getPath()).canRead()) throw new FileNotFoundException(item.getPath());
        bundle.putString(type.name(), toJson(item).toString());
    }

    public static MediaItem read(Context context, Bundle bundle, MediaType type) {
        try {
            return fromJson(new JSONObject(bundle.getString(type.name())));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static JSONObject toJson(MediaItem item) throws JSONException {
        JSONObject json = new JSONObject().put("id", item.getId()).put("path", item.getPath());
        if (item instanceof VideoItem) {
            VideoItem video = (VideoItem) item;
            // Only videos get duration, start and end; fromJson relies on the presence of
            // "duration" to tell the two kinds apart.
            json.put("duration", video.getDuration()).put("start", video.getStart()).put("end", video.getEnd());
        }
        return json;
    }

    public static MediaItem fromJson(JSONObject json) throws JSONException {
        // An entry without "duration" is rebuilt as an image from its id and path alone.
        if (!json.has("duration")) return new ImageItem(json.getLong("id"), json.getString("path"));
        VideoItem video = new VideoItem(json.getLong("id"), json.getString("path"), json.getLong("duration"));
        // The trim is applied after construction, so the video's start and end match what toJson
        // wrote.
        video.setTrim(json.getLong("start"), json.getLong("end"));
        return video;
    }
}
