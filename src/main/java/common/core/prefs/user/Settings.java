/*
 * Static wrapper over one private SharedPreferences file that holds the user's session fields, one
 * key per setter. init must run before any other method, since prefs is null until then. Writes
 * use apply, which updates the values in memory at once and saves them to disk in the background.
 * isSignedIn checks only the access token key.
 */
package common.core.prefs.user;

import android.content.Context;
import android.content.SharedPreferences;

/** The signed-in user's session, kept on the device. Signed in means an access token is stored. */
public final class Settings {
    private static SharedPreferences prefs;

    private Settings() {
    }

    public static void init(Context context) {
        prefs = context.getSharedPreferences("user_settings", Context.MODE_PRIVATE);
    }

    public static boolean isSignedIn() {
        // SharedPreferences treats putString with null as a removal, so setAccessToken(null) makes
        // this return false.
        return prefs.getString("accessToken", null) != null;
    }

    public static void setUserId(String userId) {
        prefs.edit().putString("userId", userId).apply();
    }

    public static void setAccessToken(String accessToken) {
        prefs.edit().putString("accessToken", accessToken).apply();
    }

    public static void setFullName(String fullName) {
        prefs.edit().putString("fullName", fullName).apply();
    }

    public static void setFirstName(String firstName) {
        prefs.edit().putString("firstName", firstName).apply();
    }

    public static String getFirstName() {
        return prefs.getString("firstName", null);
    }

    public static void setEmail(String email) {
        prefs.edit().putString("email", email).apply();
    }

    public static void setAvatarUrl(String avatarUrl) {
        prefs.edit().putString("avatarUrl", avatarUrl).apply();
    }

    public static void setUsername(String username) {
        prefs.edit().putString("username", username).apply();
    }
}
