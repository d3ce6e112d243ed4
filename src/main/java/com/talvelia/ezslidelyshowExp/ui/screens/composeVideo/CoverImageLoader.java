/*
 * Runs on a loader worker thread. It takes the first item of the theme manager's media list and
 * decodes its thumbnail at size 640; an empty list gives a null bitmap.
 */
package com.talvelia.ezslidelyshowExp.ui.screens.composeVideo;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.loader.content.AsyncTaskLoader;

import com.talvelia.videomaker.model.MediaItem;

import java.util.Iterator;

import shared.kit.ui.widgets.fragments.media.MediaLoader;

/** Loads the cover: the image of the first selected item. */
public class CoverImageLoader extends AsyncTaskLoader<Bitmap> {
    /**
     * Size passed to MediaLoader.loadThumbnail for the cover.
     */
    private static final int COVER_SIZE = 640;
    private final ThemeManager themeManager;

    public CoverImageLoader(Context context, ThemeManager themeManager) {
        super(context);
        this.themeManager = themeManager;
    }

    @Override
    public Bitmap loadInBackground() {
        Iterator<MediaItem> media = themeManager.getMedia().iterator();
        return media.hasNext() ? MediaLoader.loadThumbnail(media.next(), COVER_SIZE) : null;
    }
}
