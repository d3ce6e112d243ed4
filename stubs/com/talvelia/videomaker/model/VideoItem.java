/*
 * Stand-in for the video engine's video item (the maker's engine is not rebuilt here): a video
 * file and the part of it that is kept, in milliseconds.
 */
package com.talvelia.videomaker.model;

public class VideoItem extends MediaItem {
    private final long duration;
    private long start;
    private long end;

    public VideoItem(long id, String path, long duration) {
        super(id, path);
        this.duration = duration;
        this.end = duration;
    }

    public long getDuration() {
        return duration;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public void setTrim(long start, long end) {
        this.start = start;
        this.end = end;
    }
}
