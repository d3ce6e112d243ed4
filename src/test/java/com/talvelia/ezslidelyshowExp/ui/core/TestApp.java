package com.talvelia.ezslidelyshowExp.ui.core;

import com.facebook.FacebookSdk;

/** The app as tests run it: the Facebook SDK's requests are dropped, so no outside host is reached. */
public class TestApp extends App {
    @Override
    public void onCreate() {
        FacebookSdk.setExecutor(r -> { });
        super.onCreate();
    }
}
