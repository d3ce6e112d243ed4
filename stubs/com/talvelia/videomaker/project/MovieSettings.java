/* Stand-in for the video engine's movie settings (the maker's engine is not rebuilt here). */
package com.talvelia.videomaker.project;

import com.talvelia.videomaker.model.MediaItem;

public class MovieSettings {
    private String musicPath;
    private String songName;
    private String title;
    private MediaItem cover;
    private int themeId;
    private boolean defaultTitle;
    private long duration;

    public void setMusic(String path, String songName) {
        this.musicPath = path;
        this.songName = songName;
    }

    public String getMusicPath() {
        return musicPath;
    }

    public String getSongName() {
        return songName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setCover(MediaItem cover) {
        this.cover = cover;
    }

    public void setThemeId(int themeId) {
        this.themeId = themeId;
    }

    public int getThemeId() {
        return themeId;
    }

    public void setDefaultTitle(boolean defaultTitle) {
        this.defaultTitle = defaultTitle;
    }

    /** In milliseconds. */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }
}
