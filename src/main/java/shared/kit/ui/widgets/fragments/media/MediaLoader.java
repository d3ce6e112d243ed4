/*
 * Builds one list from the media store's image and video tables on a background executor and hands
 * it to the callback on the main thread. Thumbnails are cached by item key and decoded in the
 * background. Each view is tagged with the key it was last bound to, so a late result for a reused
 * view is dropped. Every background task goes through submit, which records its future so
 * stopLoading can cancel it. A cancelled, interrupted task posts nothing because deliver checks
 * the interrupt flag. refresh does nothing until load has stored a callback.
 */
package shared.kit.ui.widgets.fragments.media;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.LruCache;
import android.widget.ImageView;

import com.talvelia.videomaker.model.ImageItem;
import com.talvelia.videomaker.model.MediaItem;
import com.talvelia.videomaker.model.VideoItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Loads the device's photos and videos from the media store, newest first, and their thumbnails
 * of itemSize pixels, in the background. Results are delivered on the main thread.
 */
public class MediaLoader {
    /**
     * Runs on the main thread, and again after each refresh.
     */
    public interface Callback {
        void onMediaLoaded(List<MediaItem> items);
    }

    private final ExecutorService executor;
    private final ContentResolver resolver;
    private final Handler mainHandler;
    private final int itemSize;
    private final LruCache<String, Bitmap> thumbnails;
    /**
     * Futures of submitted tasks that are not yet known to be done. Every access goes through the
     * synchronized submit and stopLoading.
     */
    private final List<Future<?>> pending = new ArrayList<>();
    /**
     * The callback last given to load. The delivery reads this field when it runs, not when the
     * task started, so results of an earlier load still pending reach the newest callback.
     */
    private Callback callback;

    /**
     * A null executor is replaced by a single-thread one, so queries and decodes then run one at a
     * time in submission order. The cache counts entries, not bytes, because no size function is
     * given. numOfVisibleItems must be positive, since LruCache rejects a size of zero.
     */
    public MediaLoader(ExecutorService executor, ContentResolver resolver, Context context,
                       int itemSize, int numOfVisibleItems) {
        this.executor = executor != null ? executor : Executors.newSingleThreadExecutor();
        this.resolver = resolver;
        // The handler is bound to the main looper, so every posted result runs on the UI thread.
        this.mainHandler = new Handler(context.getMainLooper());
        this.itemSize = itemSize;
        // Keeps the thumbnails of two screens of items.
        this.thumbnails = new LruCache<>(numOfVisibleItems * 2);
    }

    public int getItemSize() {
        return itemSize;
    }

    /** Loads the media list and hands it to the callback; refresh() loads it again. */
    public void load(Callback callback) {
        this.callback = callback;
        submit(new Runnable() {
            @Override
            public void run() {
                // The query runs on the executor thread and is never run on the caller's thread.
                final List<MediaItem> items = queryMedia();
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        if (MediaLoader.this.callback != null) MediaLoader.this.callback.onMediaLoaded(items);
                    }
                });
            }
        });
    }

    public void refresh() {
        // Reuses the stored callback and starts a fresh query.
        if (callback != null) load(callback);
    }

    /** Drops the work not yet done; later requests are served again. */
    public synchronized void stopLoading() {
        // cancel(true) interrupts tasks already running, which makes their deliver call skip the
        // post. A result already posted to the handler still arrives.
        for (Future<?> future : pending) future.cancel(true);
        pending.clear();
    }

    /** Shows the item's thumbnail in the view, unless the view has been bound to another item since. */
    public void loadThumbnail(final MediaItem item, final ImageView view) {
        // The tag is set first, so an earlier request for this view finds a different key and
        // leaves the view alone.
        view.setTag(item.getKey());
        Bitmap cached = thumbnails.get(item.getKey());
        // A cache miss sets null here, which clears the previous item's image while the new one
        // loads.
        view.setImageBitmap(cached);
        if (cached != null) return;
        submit(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = loadThumbnail(item, itemSize);
                // An unreadable file caches nothing, so the next bind tries again.
                if (bitmap == null) return;
                // Written from the worker thread; LruCache's methods are synchronized.
                thumbnails.put(item.getKey(), bitmap);
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        // Shows the image only if the view still carries this item's key.
                        if (item.getKey().equals(view.getTag())) view.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    /** The item's image, decoded no larger than needed for size pixels; null when unreadable. */
    public static Bitmap loadThumbnail(MediaItem item, int size) {
        if (item instanceof VideoItem) {
            // A mini-kind frame of the video is center-cropped to a size by size square.
            Bitmap frame = ThumbnailUtils.createVideoThumbnail(item.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
            return frame == null ? null : ThumbnailUtils.extractThumbnail(frame, size, size);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the bounds, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(item.getPath(), options);
        options.inSampleSize = 1;
        // Keeps doubling the sample size while halving again still leaves both sides at least
        // size. For example, a 4000x3000 photo with size 300 goes 1, 2, 4, 8 and stops, because
        // 4000/16 = 250 is below 300. It is then decoded at about 500x375.
        while (options.outWidth / (options.inSampleSize * 2) >= size && options.outHeight / (options.inSampleSize * 2) >= size) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        // Returns null when the file cannot be decoded.
        return BitmapFactory.decodeFile(item.getPath(), options);
    }

    private List<MediaItem> queryMedia() {
        // Maps each item to its date-added value, which the comparator reads.
        final Map<MediaItem, Long> dates = new HashMap<>();
        query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, dates);
        query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, dates);
        List<MediaItem> items = new ArrayList<>(dates.keySet());
        Collections.sort(items, new Comparator<MediaItem>() {
            @Override
            public int compare(MediaItem a, MediaItem b) {
                // b is compared before a, so larger dates come first: dates 5 and 9 give the item
                // dated 9 first. The sort is stable, so equal dates keep the map's iteration
                // order.
                return Long.compare(dates.get(b), dates.get(a));
            }
        });
        return items;
    }

    private void query(Uri uri, boolean videos, Map<MediaItem, Long> dates) {
        // The cursor is read by index, so column order matters: 0 id, 1 path, 2 date added, and 3
        // duration for videos only.
        String[] columns = videos
                ? new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_ADDED, MediaStore.Video.Media.DURATION}
                : new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_ADDED};
        Cursor cursor = resolver.query(uri, columns, null, null, null);
        // A null cursor adds nothing, so a table that cannot be read just contributes no items.
        if (cursor == null) return;
        try {
            while (cursor.moveToNext()) {
                MediaItem item = videos
                        ? new VideoItem(cursor.getLong(0), cursor.getString(1), cursor.getLong(3))
                        : new ImageItem(cursor.getLong(0), cursor.getString(1));
                dates.put(item, cursor.getLong(2));
            }
        } finally {
            // The cursor is closed in finally, even when reading a row throws.
            cursor.close();
        }
    }

    private synchronized void submit(Runnable task) {
        // Finished futures are pruned on each submit, so the list stays bounded.
        for (Iterator<Future<?>> it = pending.iterator(); it.hasNext(); ) {
            if (it.next().isDone()) it.remove();
        }
        pending.add(executor.submit(task));
    }

    private void deliver(Runnable result) {
        // A task interrupted by stopLoading still finishes its own work but posts no result.
        if (!Thread.currentThread().isInterrupted()) mainHandler.post(result);
    }
}
