/*
 * Checks that a media selection keyed by file path counts images and videos apart and survives
 * serialize followed by restore into a new selection. The restore keeps insertion order, item
 * kinds, the video's trim and its full duration. A second restore, run after one file has been
 * deleted from disk, yields one item fewer.
 */
package com.talvelia.ezslidelyshowExp.ui.screens.composeVideo;

import com.talvelia.videomaker.model.ImageItem;
import com.talvelia.videomaker.model.MediaItem;
import com.talvelia.videomaker.model.VideoItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MediaSelectionTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void roundTripKeepsOrderKindsAndTrimAndDropsWhatIsGone() throws Exception {
        // The files are created as b, clip, a, which is not sorted order, so the key order check
        // below passes only if insertion order is kept.
        File b = folder.newFile("b.jpg");
        File clip = folder.newFile("clip.mp4");
        File a = folder.newFile("a.jpg");
        MediaSelection selection = new MediaSelection();
        selection.put(b.getPath(), new ImageItem(1, b.getPath()));
        VideoItem video = new VideoItem(2, clip.getPath(), 10000);
        video.setTrim(1500, 4500);
        selection.put(clip.getPath(), video);
        selection.put(a.getPath(), new ImageItem(3, a.getPath()));
        assertEquals(2, selection.getImageCount());
        assertEquals(1, selection.getVideoCount());

        MediaSelection restored = new MediaSelection();
        restored.restore(selection.serialize());
        List<MediaItem> items = new ArrayList<>(restored.values());
        assertEquals(List.of(b.getPath(), clip.getPath(), a.getPath()), List.of(items.get(0).getKey(), items.get(1).getKey(), items.get(2).getKey()));
        assertTrue(items.get(0) instanceof ImageItem);
        assertEquals(1500, ((VideoItem) items.get(1)).getStart());
        assertEquals(4500, ((VideoItem) items.get(1)).getEnd());
        assertEquals(10000, ((VideoItem) items.get(1)).getDuration());

        // Restoring into the already filled selection gives 2 rather than 3 or 5, so restore
        // replaces the contents and leaves out the entry whose file no longer exists.
        a.delete();
        restored.restore(selection.serialize());
        assertEquals(2, restored.size());
    }
}
