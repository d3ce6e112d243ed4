package com.talvelia.ezslidelyshowExp.ui.screens.composeVideo;

import com.talvelia.videomaker.model.ImageItem;
import com.talvelia.videomaker.model.MediaItem;
import com.talvelia.videomaker.model.VideoItem;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * Checks that the length config derives its minimum and maximum from a theme and the chosen media,
 * and keeps the target inside them through updates and direct settings.
 */
public class VideoLengthConfigTest {
    private final Theme theme = new Theme(1, "Classic", 0, 10, 90);

    @Test
    public void boundsComeFromTheThemeAndTheMediaAndTheTargetStaysWithin() {
        VideoItem clip = new VideoItem(2, "clip.mp4", 60000);
        clip.setTrim(10000, 40000);
        List<MediaItem> media = List.of(new ImageItem(1, "a.jpg"), clip);
        VideoLengthConfig config = new VideoLengthConfig();

        // One image plus a clip trimmed to 30000 ms gives a minimum of 10, a maximum of 35 and a
        // target of 30; asking for 60 is then clamped to 35.
        config.update(theme, media);
        assertEquals(10, config.getMinLength());
        assertEquals(35, config.getMaxLength());
        assertEquals(30, config.getTargetLength());

        config.setTargetLength(60);
        assertEquals(35, config.getTargetLength());
        // With only the image the maximum drops to 10, and the earlier target of 35 is pulled down
        // to it.
        config.update(theme, List.of(new ImageItem(1, "a.jpg")));
        assertEquals(10, config.getMaxLength());
        assertEquals(10, config.getTargetLength());

        // For the same media, the theme whose last value is 20 caps the maximum at 20 instead of
        // 35, and the target follows.
        config.update(new Theme(2, "Short", 0, 5, 20), media);
        assertEquals(20, config.getMaxLength());
        assertEquals(20, config.getTargetLength());
    }
}
