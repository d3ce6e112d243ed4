/*
 * Load states that ThemeManager reports; only READY, with media set, counts as ready.
 */
package com.talvelia.ezslidelyshowExp.ui.screens.composeVideo;

public enum ThemeLoadState {
    INITIALIZING,
    LOADING,
    READY,
    FAILED
}
