/*
 * Stand-in for the app's server (not rebuilt here): it keeps, on the device, the movies it was
 * sent (hash id from the file's bytes, address under BASE_URL), their privacy, and the devices
 * registered for push messages.
 */
package common.core.net;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class AppServer {
    private static final String BASE_URL = "http://localhost/movies/";

    private final SharedPreferences store;

    public AppServer(Context context) {
        store = context.getSharedPreferences("app_server", Context.MODE_PRIVATE);
    }

    /** Takes in a movie file and answers its hash id; a new movie is private. */
    public String publish(File movie) throws IOException {
        try (InputStream in = new FileInputStream(movie)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) digest.update(buffer, 0, n);
            byte[] sum = digest.digest();
            StringBuilder hashId = new StringBuilder();
            for (int i = 0; i < 6; i++) hashId.append(String.format("%02x", sum[i]));
            if (!store.contains("public_" + hashId)) store.edit().putBoolean("public_" + hashId, false).apply();
            return hashId.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getUrl(String hashId) {
        return BASE_URL + hashId;
    }

    public void setPublic(String hashId, boolean isPublic) {
        store.edit().putBoolean("public_" + hashId, isPublic).apply();
    }

    public boolean isPublic(String hashId) {
        return store.getBoolean("public_" + hashId, false);
    }

    /** Registers the device for push messages from that sender; answers its registration id. */
    public String registerDevice(String senderId) {
        String registrationId = UUID.randomUUID().toString();
        store.edit().putString("push_" + senderId, registrationId).apply();
        return registrationId;
    }
}
