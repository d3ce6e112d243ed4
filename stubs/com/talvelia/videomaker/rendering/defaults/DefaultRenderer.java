/*
 * Stand-in for the video engine's renderer (the maker's renderer is not rebuilt here): each frame
 * is the theme's colour with the photo or video frame due at that time drawn over it, the media
 * sharing the length evenly.
 */
package com.talvelia.videomaker.rendering.defaults;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.talvelia.videomaker.model.MediaItem;
import com.talvelia.videomaker.model.VideoItem;

import java.util.ArrayList;
import java.util.List;

public class DefaultRenderer {
    private List<MediaItem> media = new ArrayList<>();
    private int color;
    private long duration;
    private int loadedIndex = -1;
    private Bitmap loaded;

    public void compose(List<MediaItem> media, int color, long duration) {
        this.media = new ArrayList<>(media);
        this.color = color;
        this.duration = duration;
        loadedIndex = -1;
    }

    public List<MediaItem> getMedia() {
        return media;
    }

    public long getDuration() {
        return duration;
    }

    public Bitmap renderFrame(int width, int height, long time) {
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        canvas.drawColor(color);
        if (!media.isEmpty()) {
            int index = (int) Math.min(media.size() - 1, time * media.size() / Math.max(1, duration));
            Bitmap image = load(index, Math.max(width, height));
            if (image != null) {
                // Centred, fitted inside a margin of a tenth of the frame.
                float scale = Math.min(width * 0.8f / image.getWidth(), height * 0.8f / image.getHeight());
                int w = Math.round(image.getWidth() * scale);
                int h = Math.round(image.getHeight() * scale);
                canvas.drawBitmap(image, null, new Rect((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2), null);
            }
        }
        return frame;
    }

    private Bitmap load(int index, int size) {
        if (index != loadedIndex) {
            MediaItem item = media.get(index);
            if (item instanceof VideoItem) {
                loaded = ThumbnailUtils.createVideoThumbnail(item.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
            } else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(item.getPath(), options);
                options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / size);
                options.inJustDecodeBounds = false;
                loaded = BitmapFactory.decodeFile(item.getPath(), options);
            }
            loadedIndex = index;
        }
        return loaded;
    }
}
