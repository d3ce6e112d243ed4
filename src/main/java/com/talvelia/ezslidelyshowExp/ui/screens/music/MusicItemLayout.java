/*
 * A list row that shows a song's title and artist, a selection mark and an animated state icon.
 * setState is the main entry: it sets the selected flag, stops any animation on the current icon,
 * then puts in no icon when idle, a loading drawable while downloading or an equalizer while
 * playing, and starts the new one. The drawables are created fresh on every state change, using
 * the shared bar width and color.
 */
package com.talvelia.ezslidelyshowExp.ui.screens.music;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvelia.ezslidelyshowExp.facebookMessengerPlugin.R;
import com.talvelia.ezslidelyshowExp.ui.custom.EqualizerDrawable;
import com.talvelia.ezslidelyshowExp.ui.custom.LoadingDrawable;

public class MusicItemLayout extends FrameLayout implements MusicItemView {
    public MusicItemLayout(Context context) {
        super(context);
    }

    public MusicItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MusicItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns a new instance on every call, so each row and each state change animates
     * independently.
     */
    protected Drawable createDownloadingDrawable() {
        final int width = getResources().getDimensionPixelSize(R.dimen.equalizer_bar_width);
        return new LoadingDrawable(0xFF4C6189, width);
    }

    protected Drawable createPlayingDrawable() {
        final int width = getResources().getDimensionPixelSize(R.dimen.equalizer_bar_width);
        final int radius = getResources().getDimensionPixelSize(R.dimen.equalizer_bar_corner_radius);
        // The bar corner radius comes from resources, and the color matches the loading drawable.
        return new EqualizerDrawable(4, 0xFF4C6189, width, radius);
    }

    /**
     * Only a drawable implementing Animatable is stopped; a null or static drawable is left as is.
     */
    protected void stopStateAnimation(int imageViewId) {
        final ImageView imageView = findViewById(imageViewId);
        final Drawable d = imageView.getDrawable();
        if (d instanceof Animatable) {
            ((Animatable) d).stop();
        }
    }

    /**
     * The drawable is started only when the caller asks and it is Animatable. Passing null clears
     * the icon.
     */
    protected void setStateDrawable(int imageViewId, Drawable drawable, boolean startIt) {
        ((ImageView) findViewById(imageViewId)).setImageDrawable(drawable);
        if (drawable instanceof Animatable && startIt) {
            ((Animatable) drawable).start();
        }
    }

    protected void setTextById(int textViewId, String text) {
        ((TextView) findViewById(textViewId)).setText(text);
    }

    @Override
    public void setArtistName(String name) {
        setTextById(R.id.artist_name, name);
    }

    @Override
    public void setSongName(String name) {
        setTextById(R.id.song_name, name);
    }

    @Override
    public void setState(boolean checked, PlaybackState playbackState) {
        findViewById(R.id.selection_image_view).setSelected(checked);

        // The old drawable is stopped before it is replaced, so an animation that is no longer
        // displayed does not keep running.
        stopStateAnimation(R.id.state_image_view);

        Drawable stateDrawable = null;
        // For IDLE, stateDrawable stays null and the icon is cleared. Any other enum value returns
        // early, leaving the old, now stopped, drawable in place.
        switch (playbackState) {
            case IDLE:
                break;
            case DOWNLOADING:
                stateDrawable = createDownloadingDrawable();
                break;
            case PLAYING:
                stateDrawable = createPlayingDrawable();
                break;
            default:
                return;
        }

        // Animation starts only for a non-idle state; in the idle case the drawable is null
        // anyway.
        setStateDrawable(R.id.state_image_view, stateDrawable, playbackState != PlaybackState.IDLE);
    }
}
