/*
 * Shows the selected theme as a still image and, on request, as a playing preview for a host that
 * exposes a ThemeManager. Load-state changes from the manager and taps on the play, preview and
 * retry views are all turned into integer post-process states. onAction toggles the loading,
 * retry, progress, still-image, preview and play views, and starts or stops the preview player. A
 * Bitmap loader fills the cover image separately. Subclasses react to readiness through
 * onThemeReady.
 */
package com.talvelia.ezslidelyshowExp.ui.screens.composeVideo;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.talvelia.ezslidelyshowExp.facebookMessengerPlugin.R;

import common.core.ui.base.fragments.BaseFragment;
import shared.kit.ui.widgets.images.ImageRecycler;

/**
 * Drives the theme preview through integer states. Each state is passed to performAction and
 * applied in onAction.
 */
public abstract class ThemePreviewFragment<ThemeHost extends ThemePreviewFragment.ThemeFragmentHost> extends BaseFragment<ThemeHost> implements LoaderManager.LoaderCallbacks<Bitmap>, ThemeViewHost {
    /**
     * State codes used only between performAction and onAction; they only need to be distinct.
     */
    private static final int POST_PROCESS_READY = 0;
    private static final int POST_PROCESS_INITIALIZED = 1;
    private static final int POST_PROCESS_FAILED = 2;
    private static final int POST_PROCESS_RENDERING = 3;
    private static final int POST_PROCESS_PLAYING = 4;
    private static final int POST_PROCESS_RELOADING = 5;
    private static final int POST_PROCESS_STOPPING = 6;
    private static final int POST_PROCESS_STOPPED = 7;

    /**
     * Called on READY before the ready views are shown, so subclass updates come first.
     */
    protected abstract void onThemeReady();

    /**
     * The hosting activity must implement this, since onCreateLoader casts getActivity() to it.
     */
    public interface ThemeFragmentHost {
        ThemeManager getThemeManager();

        void retryLoad();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the still preview bitmap when the view is torn down.
        ImageRecycler.recycle(findView(R.id.selected_theme));
    }

    @Override
    public void onPause() {
        // Only stops the player; the view reset arrives later through onPreviewStopped.
        performAction(POST_PROCESS_STOPPING);
        super.onPause();
    }

    private static void setViewsVisible(View rootView, boolean visible, int... ids) {
        for (int id : ids) {
            // Each id must exist in rootView, because findViewById returns null for a missing one.
            rootView.findViewById(id).setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected synchronized void onAction(ThemeHost themeHost, int postProcessState, View rootView) {
        switch (postProcessState) {
            case POST_PROCESS_INITIALIZED:
                // Shows the loading indicator and hides retry while themes start up.
                setViewsVisible(rootView, true, R.id.loading_themes_layout);
                setViewsVisible(rootView, false, R.id.retry_layout);
                break;
            case POST_PROCESS_RENDERING:
                // While rendering, only the circular progress bar is visible.
                setViewsVisible(rootView, false,
                        R.id.selected_theme, R.id.preview_layout, R.id.play_button, R.id.loading_themes_layout,
                        R.id.retry_layout);
                setViewsVisible(rootView, true, R.id.circular_progress_bar);
                break;
            case POST_PROCESS_READY:
                setViewsVisible(rootView, false, R.id.loading_themes_layout, R.id.retry_layout,
                        R.id.circular_progress_bar);
                setViewsVisible(rootView, true, R.id.selected_theme, R.id.preview_layout, R.id.play_button);
                ImageView selectedTheme = rootView.findViewById(R.id.selected_theme);
                // A fresh preview bitmap is requested from the manager each time READY is applied.
                selectedTheme.setImageBitmap(themeHost.getThemeManager().createPreviewBitmap(640, 640, 2));
                break;
            case POST_PROCESS_FAILED:
                setViewsVisible(rootView, true, R.id.retry_layout);
                setViewsVisible(rootView, false, R.id.loading_themes_layout);
                break;
            case POST_PROCESS_PLAYING:
                // The screen stays on during playback; onPreviewStopped clears this flag.
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                themeHost.getThemeManager().getPreviewPlayer().start(rootView.findViewById(R.id.preview_layout));
                setViewsVisible(rootView, false, R.id.play_button, R.id.selected_theme);
                break;
            case POST_PROCESS_RELOADING:
                themeHost.retryLoad();
                break;
            case POST_PROCESS_STOPPING:
                themeHost.getThemeManager().getPreviewPlayer().stop();
                break;
            case POST_PROCESS_STOPPED:
                // Restores the play button and still image after the player reports that it has
                // stopped.
                setViewsVisible(rootView, true, R.id.play_button, R.id.selected_theme);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPreviewStopped() {
        // Reached through the ThemeViewHost callback once the preview player has actually stopped.
        performAction(POST_PROCESS_STOPPED);
        // Checks getActivity() for null before touching the window; onAction does not.
        if (getActivity() != null) {
            Window window = getActivity().getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    protected void onViewCreated(View rootView, Bundle savedInstanceState, ThemeHost themeHost) {
        rootView.findViewById(R.id.play_button).setOnClickListener(new ThemeActionClickListener(POST_PROCESS_PLAYING));
        rootView.findViewById(R.id.preview_layout).setOnClickListener(new ThemeActionClickListener(POST_PROCESS_STOPPING));
        rootView.findViewById(R.id.try_again_button).setOnClickListener(new ThemeActionClickListener(POST_PROCESS_RELOADING));
        // Registers this fragment with the manager so it receives onThemeStateChanged and
        // onPreviewStopped.
        themeHost.getThemeManager().setListener(this);
        // Registers this fragment as the callback for the Bitmap loader created in onCreateLoader.
        LoaderManager.getInstance(this).restartLoader(0, null, this).forceLoad();
    }

    private class ThemeActionClickListener implements View.OnClickListener {
        private final int action;

        private ThemeActionClickListener(int action) {
            this.action = action;
        }

        @Override
        public void onClick(View v) {
            performAction(action);
        }
    }

    @Override
    public void onThemeStateChanged(ThemeLoadState result) {
        switch (result) {
            case INITIALIZING:
                performAction(POST_PROCESS_INITIALIZED);
                break;
            case READY:
                // onThemeReady runs before READY is applied, so subclasses update first. Any
                // unlisted load state is ignored.
                onThemeReady();
                performAction(POST_PROCESS_READY);
                break;
            case FAILED:
                performAction(POST_PROCESS_FAILED);
                break;
            case LOADING:
                performAction(POST_PROCESS_RENDERING);
                break;
            default:
                break;
        }
    }

    @Override
    public Loader<Bitmap> onCreateLoader(int id, Bundle args) {
        // Builds the loader that produces the cover bitmap from the host's ThemeManager.
        return new CoverImageLoader(getContext(), ((ThemeFragmentHost) getActivity()).getThemeManager());
    }

    @Override
    public void onLoadFinished(Loader<Bitmap> loader, Bitmap img) {
        // The loaded bitmap goes to cover_image, which is separate from the selected_theme
        // preview.
        setImageBitmap(R.id.cover_image, img);
    }

    @Override
    public void onLoaderReset(Loader<Bitmap> loader) {
    }
}
