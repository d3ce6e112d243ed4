/*
 * Catalogue loads, theme switches and preview frames run as posts on the given handler. loadThemes
 * fills the theme list, then loads the music. On success it applies the selected theme, which
 * updates the length config from the theme and the media and moves to READY; any failure moves to
 * FAILED. setState tells the view host of every state and calls onReadyChanged only when isReady
 * flips. The preview player and createPreviewBitmap both draw through createComposition.
 */
package com.talvelia.ezslidelyshowExp.ui.screens.composeVideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvelia.ezslidelyshowExp.facebookMessengerPlugin.R;
import com.talvelia.ezslidelyshowExp.ui.screens.music.AssetStore;
import com.talvelia.ezslidelyshowExp.ui.screens.music.MusicManager;
import com.talvelia.videomaker.model.MediaItem;
import com.talvelia.videomaker.model.ScaleFactor;
import com.talvelia.videomaker.rendering.defaults.DefaultRenderer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * What the video is composed of besides the media: the theme, the length and the music. Loads the
 * theme and music catalogues, reports its load state to one view at a time and plays a preview.
 * Ready means the catalogues are loaded and media are set.
 */
public class ThemeManager {
    private static final int PREVIEW_SIZE = 320;
    private static final long PREVIEW_FRAME_MS = 100;

    private final Handler handler;
    private final ScaleFactor scaleFactor;
    private final ThemeStore themeStore;
    private final MusicManager musicManager;
    private final Themes themes = new Themes();
    /**
     * Length settings, recomputed from the selected theme and the media each time a theme is
     * applied.
     */
    private final VideoLengthConfig lengthConfig = new VideoLengthConfig();
    private final PreviewPlayer previewPlayer = new PreviewPlayer();
    private List<MediaItem> media = Collections.emptyList();
    private ThemeLoadState state = ThemeLoadState.INITIALIZING;
    private ThemeViewHost listener;
    /**
     * The last value passed to onReadyChanged, so the hook runs only when readiness flips.
     */
    private boolean ready;

    public ThemeManager(Context context, Handler handler, ScaleFactor scaleFactor, ThemeStore themeStore,
                        AssetStore assetStore) {
        this.handler = handler;
        this.scaleFactor = scaleFactor;
        this.themeStore = themeStore;
        this.musicManager = new MusicManager(context, handler, assetStore);
    }

    protected void onReadyChanged(boolean ready) {
    }

    /** Loads the theme and the popular-music catalogues. */
    public void loadThemes() {
        // Starts from INITIALIZING, not LOADING, each time the catalogues are loaded.
        setState(ThemeLoadState.INITIALIZING);
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    themes.setThemes(themeStore.load());
                } catch (IOException e) {
                    setState(ThemeLoadState.FAILED);
                    return;
                }
                if (musicManager.load()) {
                    applyTheme();
                } else {
                    setState(ThemeLoadState.FAILED);
                }
            }
        });
    }

    private void applyTheme() {
        // With an empty catalogue there is no theme, so the state stays where it was, for example
        // INITIALIZING after loadThemes.
        if (themes.getSelectedTheme() == null) return;
        lengthConfig.update(themes.getSelectedTheme(), media);
        setState(ThemeLoadState.READY);
    }

    private void setState(ThemeLoadState newState) {
        state = newState;
        if (listener != null) listener.onThemeStateChanged(state);
        // Readiness also needs media, so READY with no media counts as not ready. setMedia with an
        // empty collection while READY calls onReadyChanged(false).
        boolean nowReady = isReady();
        if (nowReady != ready) {
            ready = nowReady;
            onReadyChanged(ready);
        }
    }

    public boolean isReady() {
        return state == ThemeLoadState.READY && !media.isEmpty();
    }

    /** The view that follows the load state; it is told the current state at once. */
    public void setListener(ThemeViewHost listener) {
        this.listener = listener;
        // The listener must not be null. It is not told about earlier states, only the current
        // one.
        listener.onThemeStateChanged(state);
    }

    public void setMedia(Collection<MediaItem> items) {
        // Copied, so later changes to the caller's collection do not reach the composition.
        media = Collections.unmodifiableList(new ArrayList<>(items));
        // The length config is recomputed for the new media only when the state is already READY;
        // otherwise the next applyTheme picks the media up.
        if (state == ThemeLoadState.READY) {
            applyTheme();
        }
    }

    public List<MediaItem> getMedia() {
        return media;
    }

    public Themes getThemes() {
        return themes;
    }

    public VideoLengthConfig getLengthConfig() {
        return lengthConfig;
    }

    public MusicManager getMusicHelper() {
        return musicManager;
    }

    public PreviewPlayer getPreviewPlayer() {
        return previewPlayer;
    }

    /** Hands the renderer what to draw: the media, the theme and the length. */
    public DefaultRenderer createComposition(DefaultRenderer renderer) {
        // The target length is in seconds and goes to the renderer in milliseconds, as a long: 30
        // s becomes 30000 ms.
        renderer.compose(media, themes.getSelectedTheme().getColor(), lengthConfig.getTargetLength() * 1000L);
        return renderer;
    }

    /** The first frame of the video, at size / scale pixels. */
    public Bitmap createPreviewBitmap(int width, int height, int scale) {
        // Scaled sizes are divided by scale with integer division, so a scaled width of 1081 with
        // scale 2 gives 540.
        return createComposition(new DefaultRenderer())
                .renderFrame(scaleFactor.scale(width) / scale, scaleFactor.scale(height) / scale, 0);
    }

    /** The theme catalogue, its selection and the list adapter showing both. */
    public class Themes {
        private final ThemeAdapter adapter = new ThemeAdapter();
        private List<Theme> list = Collections.emptyList();
        private int selectedPosition;

        void setThemes(List<Theme> themes) {
            list = themes;
            // Keeps the selection inside a shorter catalogue: position 5 with three themes becomes
            // 2.
            selectedPosition = Math.min(selectedPosition, themes.size() - 1);
            adapter.notifyDataSetChanged();
        }

        public RecyclerView.Adapter<?> getAdapter() {
            return adapter;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        public Theme getSelectedTheme() {
            return list.isEmpty() ? null : list.get(selectedPosition);
        }

        void select(int position) {
            if (position == selectedPosition) return;
            // The running preview shows the old theme, so it is stopped first. The old and new
            // rows are then rebound so the check mark moves.
            previewPlayer.stop();
            adapter.notifyItemChanged(selectedPosition);
            selectedPosition = position;
            adapter.notifyItemChanged(selectedPosition);
            // LOADING makes isReady false until the posted applyTheme sets READY again.
            setState(ThemeLoadState.LOADING);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    applyTheme();
                }
            });
        }

        private class ThemeAdapter extends RecyclerView.Adapter<ThemeHolder> {
            @Override
            public ThemeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new ThemeHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_theme, parent, false));
            }

            @Override
            public void onBindViewHolder(final ThemeHolder holder, int position) {
                Theme theme = list.get(position);
                holder.name.setText(theme.getName());
                holder.name.setBackgroundColor(theme.getColor());
                holder.check.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the holder's position at click time, because a moved row may no
                        // longer be at the position it was bound to.
                        select(holder.getAdapterPosition());
                    }
                });
            }

            @Override
            public int getItemCount() {
                return list.size();
            }
        }
    }

    static class ThemeHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final ImageView check;

        ThemeHolder(View view) {
            super(view);
            name = view.findViewById(R.id.theme_name);
            check = view.findViewById(R.id.theme_check);
        }
    }

    /** Plays the video's frames, as the renderer draws them, in a view of its own. */
    public class PreviewPlayer implements Runnable {
        private DefaultRenderer renderer;
        private ImageView frameView;
        private long time;

        /**
         * Replaces any running preview with a new renderer from the current composition and an
         * ImageView that fills the container. Frames are drawn from time 0.
         */
        public void start(ViewGroup container) {
            stop();
            renderer = createComposition(new DefaultRenderer());
            frameView = new ImageView(container.getContext());
            container.addView(frameView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            time = 0;
            handler.post(this);
        }

        @Override
        public void run() {
            // Ends once time passes the duration, so the frame at the duration itself is drawn. A
            // 1000 ms video gives frames at 0, 100, …, 1000, eleven in all.
            if (time > renderer.getDuration()) {
                stop();
                return;
            }
            frameView.setImageBitmap(renderer.renderFrame(PREVIEW_SIZE, PREVIEW_SIZE, time));
            time += PREVIEW_FRAME_MS;
            handler.postDelayed(this, PREVIEW_FRAME_MS);
        }

        /** Stops a playing preview and tells the listener. */
        public void stop() {
            // Nothing is playing when there is no frame view, so a second stop does nothing and
            // the listener isn't told twice.
            if (frameView == null) return;
            // Removes the pending frame so run can't reach the frame view after it is cleared.
            handler.removeCallbacks(this);
            ViewGroup container = (ViewGroup) frameView.getParent();
            if (container != null) container.removeView(frameView);
            frameView = null;
            if (listener != null) listener.onPreviewStopped();
        }
    }
}
