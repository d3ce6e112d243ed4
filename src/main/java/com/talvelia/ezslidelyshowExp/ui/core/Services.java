/*
 * Holds the app's long-lived helpers, built in the constructor from one Context and reached
 * through getters. Every field is final, so each helper lives as long as this object. The server's
 * getter is getMovieRepository. Three nested helpers live here: a title step that copies the
 * user's first name into the session, a share history kept in SharedPreferences, and a
 * last-known-location cache.
 */
package com.talvelia.ezslidelyshowExp.ui.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;

import com.talvelia.ezslidelyshowExp.ui.screens.composeVideo.ThemeStore;
import com.talvelia.ezslidelyshowExp.ui.screens.music.AssetStore;
import com.talvelia.ezslidelyshowExp.ui.screens.shareMovie.ShareVideoActivity;
import com.talvelia.videomaker.VideoCreator;

import common.core.auth.AuthClient;
import common.core.net.AppServer;
import common.core.prefs.user.Settings;
import shared.kit.cache.ContentCache;
import shared.kit.session.state.SessionState;

import java.util.HashSet;
import java.util.Set;

/** The app's services, made once by the Application. */
public class Services {
    private final ContentCache contentCache;
    private final LocationHelper locationHelper;
    private final AppServer server;
    private final VideoCreator videoCreator;
    private final TitleStepHandler titleStepHandler = new TitleStepHandler();
    private final ThemeStore themeStore;
    private final AssetStore assetStore;
    private final ShareHistory shareHistory;
    private final AuthClient authClient;

    public Services(Context context) {
        contentCache = new ContentCache(context);
        locationHelper = new LocationHelper(context);
        server = new AppServer(context);
        // Built after the server, which it is handed, together with ShareVideoActivity as its
        // activity class argument.
        videoCreator = new VideoCreator(context, server, ShareVideoActivity.class);
        themeStore = new ThemeStore(context.getAssets());
        assetStore = new AssetStore(context);
        shareHistory = new ShareHistory(context);
        authClient = new AuthClient(context);
    }

    public ContentCache getContentCache() {
        return contentCache;
    }

    public LocationHelper getLocationHelper() {
        return locationHelper;
    }

    public VideoCreator getVideoCreator() {
        return videoCreator;
    }

    public TitleStepHandler getTitleStepHandler() {
        return titleStepHandler;
    }

    public ThemeStore getThemeStore() {
        return themeStore;
    }

    public AssetStore getAssetStore() {
        return assetStore;
    }

    public ShareHistory getShareHistory() {
        return shareHistory;
    }

    public AppServer getMovieRepository() {
        return server;
    }

    public AuthClient getAuthClient() {
        return authClient;
    }

    /** Ends the Messenger reply flow: the whole task is finished. */
    public void finishFlow(Activity activity) {
        // finishAndRemoveTask closes every activity of this task and removes the task from
        // recents, not only the given activity.
        activity.finishAndRemoveTask();
    }

    /** Puts the title argument, the signed-in user's first name, into the session. */
    public static class TitleStepHandler {
        public void onEnter() {
            SessionState.setTitleArgument(Settings.getFirstName());
        }
    }

    /** The hash ids of the movies shown on the look-back share screen. */
    public static class ShareHistory {
        private final SharedPreferences prefs;

        ShareHistory(Context context) {
            prefs = context.getSharedPreferences("share_history", Context.MODE_PRIVATE);
        }

        public void add(String hashId) {
            // The set returned by getStringSet must not be modified, so the ids are copied into a
            // new set. Adding an id that is already stored leaves the set unchanged.
            Set<String> ids = new HashSet<>(prefs.getStringSet("ids", new HashSet<String>()));
            ids.add(hashId);
            // apply writes to disk asynchronously; the in-memory preferences see the new set at
            // once.
            prefs.edit().putStringSet("ids", ids).apply();
        }
    }

    /** The device's last known location, from the framework's LocationManager. */
    public static class LocationHelper {
        private final LocationManager locationManager;
        /**
         * Null until some provider returns a fix; hasLocation reports exactly this.
         */
        private Location location;

        LocationHelper(Context context) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }

        /** Reads the last known location again; unless forced, a known one is kept. */
        public void refresh(boolean force) {
            // A forced refresh does not clear the known location: it is replaced only by a
            // strictly newer fix. For example, a known fix at time 1000 stays if the newest
            // provider fix has time 900.
            if (location != null && !force) return;
            try {
                // Looks at each enabled provider and keeps the fix with the latest time.
                for (String provider : locationManager.getProviders(true)) {
                    Location last = locationManager.getLastKnownLocation(provider);
                    if (last != null && (location == null || last.getTime() > location.getTime())) location = last;
                }
            } catch (SecurityException ignored) {
                // Location not granted: none is known.
            }
        }

        public boolean hasLocation() {
            return location != null;
        }

        public Location getLocation() {
            return location;
        }
    }
}
