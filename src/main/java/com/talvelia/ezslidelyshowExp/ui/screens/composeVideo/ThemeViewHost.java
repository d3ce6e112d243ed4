package com.talvelia.ezslidelyshowExp.ui.screens.composeVideo;

/** A view that follows the theme manager's load state and its preview. */
public interface ThemeViewHost {
    void onThemeStateChanged(ThemeLoadState state);

    default void onPreviewStopped() {
    }
}
