/*
 * A single enum instance wraps a private SharedPreferences file of boolean flags. init must run
 * before getBoolean or putBoolean, because prefs is null until then.
 */
package shared.kit.ui.settings.flags;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's flags, kept on the device. */
public enum Preferences {
    INSTANCE;

    private SharedPreferences prefs;

    public void init(Context context) {
        prefs = context.getSharedPreferences("flags", Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
