/*
 * Builds the theme list from a JSON array asset, one Theme per entry with its id, name, parsed
 * color and length bounds. Every parse failure becomes an IOException, so callers catch one error
 * type. readAsset is the shared reader, also used for the music catalogue, and returns a whole
 * asset as UTF-8 text.
 */
package com.talvelia.ezslidelyshowExp.ui.screens.composeVideo;

import android.content.res.AssetManager;
import android.graphics.Color;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** The theme catalogue, read from assets/themes.json. */
public class ThemeStore {
    private final AssetManager assets;

    public ThemeStore(AssetManager assets) {
        this.assets = assets;
    }

    public List<Theme> load() throws IOException {
        try {
            JSONArray array = new JSONArray(readAsset(assets, "themes.json"));
            List<Theme> themes = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                themes.add(new Theme(json.getInt("id"), json.getString("name"), Color.parseColor(json.getString("color")),
                        json.getInt("minLength"), json.getInt("maxLength")));
            }
            // An empty array is refused here, so a successful load returns at least one theme.
            if (themes.isEmpty()) throw new IOException("No themes");
            return themes;
        } catch (JSONException | IllegalArgumentException e) {
            throw new IOException(e);
        }
    }

    public static String readAsset(AssetManager assets, String path) throws IOException {
        try (InputStream in = assets.open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Reads in 8 KB chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            // Decoding happens only after every byte is in, so a multibyte UTF-8 character split
            // across two chunks stays whole.
            return out.toString("UTF-8");
        }
    }
}
