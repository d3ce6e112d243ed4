/*
 * Adds an action layer to Fragment. Subclasses call performAction with an int code from any
 * thread, and onAction gets it on the main thread with the activity cast to H and the current root
 * view. The framework's onViewCreated forwards to the three-argument form with the host, so
 * subclasses wire their listeners there. The other helpers find a view by id in the current root
 * and set its text, visibility, seek bar values or bitmap, doing nothing when there is no view.
 */
package common.core.ui.base.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * Base of the app's fragments. The host H is the activity. Actions asked for with performAction
 * are handled in onAction on the main thread, only while the view and the host exist: at once on
 * the main thread while the view exists, otherwise posted.
 */
public abstract class BaseFragment<H> extends Fragment {
    /**
     * Bound to the main looper, so actions posted from background callbacks run on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewCreated(view, savedInstanceState, getFragmentHost());
    }

    protected void onViewCreated(View view, Bundle savedInstanceState, H host) {
    }

    protected void onAction(H host, int action, View view) {
    }

    @SuppressWarnings("unchecked")
    protected H getFragmentHost() {
        // Because of erasure this cast checks nothing. An activity of the wrong type fails with
        // ClassCastException where the result is used as H.
        return (H) getActivity();
    }

    protected void performAction(final int action) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                View view = getView();
                H host = getFragmentHost();
                // Checked again when the runnable runs, because a posted action may run after the
                // view is destroyed or the fragment is detached.
                if (view != null && host != null) {
                    onAction(host, action, view);
                }
            }
        };
        // A click on the main thread with a view runs at once, while a callback on another thread
        // is posted.
        if (Looper.myLooper() == mainHandler.getLooper() && getView() != null) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    protected View findView(int id) {
        View view = getView();
        return view == null ? null : view.findViewById(id);
    }

    protected void setViewVisibility(int id, int visibility) {
        View view = findView(id);
        if (view != null) view.setVisibility(visibility);
    }

    protected void setViewText(int id, CharSequence text) {
        View view = findView(id);
        // The id must name a TextView, or the cast throws ClassCastException; the seek bar and
        // image helpers below have the same rule for their types.
        if (view != null) ((TextView) view).setText(text);
    }

    protected void setText(int id, String text) {
        setViewText(id, text);
    }

    protected void setSeekBarMax(int id, int max) {
        View view = findView(id);
        if (view != null) ((SeekBar) view).setMax(max);
    }

    protected void setSeekBarProgress(int id, int progress) {
        View view = findView(id);
        if (view != null) ((SeekBar) view).setProgress(progress);
    }

    protected void setImageBitmap(int id, Bitmap bitmap) {
        View view = findView(id);
        if (view != null) ((ImageView) view).setImageBitmap(bitmap);
    }

    /** Posts the given action when its view is clicked. */
    protected class ActionClickListener implements View.OnClickListener {
        private final int action;

        public ActionClickListener(int action) {
            this.action = action;
        }

        @Override
        public void onClick(View v) {
            performAction(action);
        }
    }
}
