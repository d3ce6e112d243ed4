/*
 * Builds the app's shared state once per process in onCreate: the Facebook SDK, Settings and
 * Preferences are initialised before the Services are built. getServices returns null until
 * onCreate has run.
 */
package com.talvelia.ezslidelyshowExp.ui.core;

import android.app.Application;

import com.facebook.FacebookSdk;

import common.core.prefs.user.Settings;
import shared.kit.ui.settings.flags.Preferences;

public class App extends Application {
    private Services services;

    @Override
    @SuppressWarnings("deprecation")
    public void onCreate() {
        super.onCreate();
        FacebookSdk.sdkInitialize(this);
        Settings.init(this);
        Preferences.INSTANCE.init(this);
        services = new Services(this);
    }

    public Services getServices() {
        return services;
    }
}
