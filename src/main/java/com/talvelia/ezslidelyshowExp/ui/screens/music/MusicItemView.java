package com.talvelia.ezslidelyshowExp.ui.screens.music;

/** One row of a music list. */
public interface MusicItemView {
    void setArtistName(String name);

    void setSongName(String name);

    void setState(boolean checked, PlaybackState playbackState);
}
