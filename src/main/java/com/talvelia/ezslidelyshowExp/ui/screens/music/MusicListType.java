package com.talvelia.ezslidelyshowExp.ui.screens.music;

/** Where a track comes from: the popular catalogue or the device's own music. */
public enum MusicListType {
    POPULAR,
    MY
}
