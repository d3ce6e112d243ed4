package shared.kit.ui.widgets.fragments.media;

import com.talvelia.videomaker.model.MediaItem;

/** Host of the media picker: gives the loader and tells which items are selected. */
public interface MediaPickerListener {
    MediaLoader getMediaLoader();

    boolean isSelected(MediaItem item);
}
