/*
 * Names the two kinds of media file: still images and videos.
 */
package shared.kit.ui.widgets.fragments;

public enum MediaType {
    IMAGE_FILE,
    VIDEO_FILE
}
