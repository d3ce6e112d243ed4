/*
 * Reads the popular-music catalogue from a JSON asset into Track entries, and copies a track's
 * asset into the app cache on demand so it can be played from a file path. The catalogue goes
 * through the theme store's asset reader. fetch writes to a ".part" file and then renames it, so
 * the final name appears only after a full copy. A track's file string serves both as the asset
 * path and as the path under the cache folder.
 */
package com.talvelia.ezslidelyshowExp.ui.screens.music;

import android.content.Context;

import com.talvelia.ezslidelyshowExp.ui.screens.composeVideo.ThemeStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/** The popular-music catalogue (assets/music/music.json) and its tracks, copied to the cache to play. */
public class AssetStore {
    private final Context context;

    public AssetStore(Context context) {
        // The application context is kept so the store does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    public List<Track> loadCatalogue() throws IOException {
        try {
            JSONArray array = new JSONArray(ThemeStore.readAsset(context.getAssets(), "music/music.json"));
            List<Track> tracks = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                tracks.add(new Track(json.getString("name"), json.getString("artist"), json.getString("file")));
            }
            return tracks;
        } catch (JSONException e) {
            // Parse errors are wrapped so callers only catch IOException. Unlike the theme list,
            // an empty catalogue is accepted and returned as an empty list.
            throw new IOException(e);
        }
    }

    /** The track's file in the cache, copied there first when missing. */
    public File fetch(Track track) throws IOException {
        File file = new File(context.getCacheDir(), track.file);
        // An existing file is reused without checking its content. An interrupted copy leaves only
        // the .part file, so the next call copies again.
        if (!file.exists()) {
            // Makes the subfolders a nested name needs: for "music/a.mp3" it makes "music" under
            // the cache folder.
            file.getParentFile().mkdirs();
            File partial = new File(file.getPath() + ".part");
            try (InputStream in = context.getAssets().open(track.file); OutputStream out = new FileOutputStream(partial)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            }
            // If the rename fails, an IOException is thrown and the .part file is left in place.
            if (!partial.renameTo(file)) throw new IOException("Cannot store " + file);
        }
        return file;
    }

    public static class Track {
        final String name;
        final String artist;
        final String file;

        Track(String name, String artist, String file) {
            this.name = name;
            this.artist = artist;
            this.file = file;
        }
    }
}
