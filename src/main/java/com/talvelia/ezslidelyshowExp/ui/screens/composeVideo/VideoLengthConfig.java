package com.talvelia.ezslidelyshowExp.ui.screens.composeVideo;

import com.talvelia.videomaker.model.MediaItem;
import com.talvelia.videomaker.model.VideoItem;

import java.util.Collection;

/**
 * The video's length in seconds: the theme gives its bounds, and the media cap the maximum at
 * SECONDS_PER_IMAGE a photo plus each video's kept part.
 */
public class VideoLengthConfig {
    static final int SECONDS_PER_IMAGE = 5;
    private static final int DEFAULT_TARGET = 30;

    private int minLength;
    private int maxLength;
    /** As asked; the target is kept within the bounds of the theme and media of the moment. */
    private int requestedLength = DEFAULT_TARGET;

    public void update(Theme theme, Collection<MediaItem> media) {
        long mediaSeconds = 0;
        for (MediaItem item : media) {
            mediaSeconds += item instanceof VideoItem
                    ? (((VideoItem) item).getEnd() - ((VideoItem) item).getStart()) / 1000
                    : SECONDS_PER_IMAGE;
        }
        minLength = theme.getMinLength();
        maxLength = (int) Math.max(minLength, Math.min(theme.getMaxLength(), mediaSeconds));
    }

    public int getMinLength() {
        return minLength;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public int getTargetLength() {
        return Math.max(minLength, Math.min(maxLength, requestedLength));
    }

    public void setTargetLength(int seconds) {
        requestedLength = seconds;
    }
}
