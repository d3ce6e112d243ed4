/*
 * Preview states of the selected track: idle, copying, playing.
 */
package com.talvelia.ezslidelyshowExp.ui.screens.music;

public enum PlaybackState {
    IDLE,
    DOWNLOADING,
    PLAYING
}
