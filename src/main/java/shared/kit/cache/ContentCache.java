/*
 * Stores string values by key in one of two places, chosen per call: an in-memory map that lasts
 * as long as this instance, or a private SharedPreferences file. The persistent flag must match
 * between put and get, since each reads only its own store. remove clears the key from both.
 */
package shared.kit.cache;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/** Content kept for later: in memory, or on the device when asked to persist. */
public class ContentCache {
    private final SharedPreferences prefs;
    private final Map<String, String> memory = new HashMap<>();

    public ContentCache(Context context) {
        prefs = context.getSharedPreferences("content_cache", Context.MODE_PRIVATE);
    }

    public void putString(String key, String value, boolean persistent) {
        if (persistent) {
            prefs.edit().putString(key, value).apply();
        } else {
            memory.put(key, value);
        }
    }

    public String getString(String key, boolean persistent) {
        return persistent ? prefs.getString(key, null) : memory.get(key);
    }

    public void remove(String key) {
        memory.remove(key);
        prefs.edit().remove(key).apply();
    }
}
