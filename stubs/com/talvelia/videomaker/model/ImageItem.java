/* Stand-in for the video engine's photo item (the maker's engine is not rebuilt here). */
package com.talvelia.videomaker.model;

public class ImageItem extends MediaItem {
    public ImageItem(long id, String path) {
        super(id, path);
    }
}
