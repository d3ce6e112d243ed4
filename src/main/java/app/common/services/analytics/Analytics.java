package app.common.services.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Collections;
import java.util.Map;

/**
 * The app's event tracking. The analytics service is not part of the app: each event and its
 * properties are written to the Android log.
 */
public enum Analytics {
    INSTANCE;

    private static final String TAG = "Analytics";

    public void track(String event, Map<String, String> properties) {
        Log.i(TAG, event + " " + (properties == null ? "{}" : properties));
    }

    public void track(Context context, String event, Map<String, String> properties) {
        track(event, properties);
    }

    public void trackEvent(String event, Map<String, String> properties) {
        track(event, properties);
    }

    public void trackEvent(Context context, String event, Map<String, String> properties) {
        track(event, properties);
    }

    public void trackWithProperty(String event, String name, String value) {
        track(event, Collections.singletonMap(name, value));
    }

    public void setUserProperty(String name, String value) {
        Log.i(TAG, "user property " + name + "=" + value);
    }

    public void clearUserProperty(String name) {
        Log.i(TAG, "user property " + name + " cleared");
    }
}
