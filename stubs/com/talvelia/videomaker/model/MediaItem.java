/*
 * Stand-in for the video engine's media model (the maker's engine is not rebuilt here): one
 * photo or video on the device, keyed by its file path.
 */
package com.talvelia.videomaker.model;

public abstract class MediaItem {
    private final long id;
    private final String path;

    protected MediaItem(long id, String path) {
        this.id = id;
        this.path = path;
    }

    public long getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public String getKey() {
        return path;
    }
}
