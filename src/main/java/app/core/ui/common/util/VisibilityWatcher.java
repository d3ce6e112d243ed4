package app.core.ui.common.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches the window's visible area while started: hide() runs while the soft keyboard covers
 * the bottom of the view, show() otherwise.
 */
public abstract class VisibilityWatcher implements ViewTreeObserver.OnGlobalLayoutListener {
    private final View view;
    private final Rect visibleFrame = new Rect();
    private final int[] location = new int[2];

    public VisibilityWatcher(View view) {
        this.view = view;
    }

    public abstract void show();

    public abstract void hide();

    public void start() {
        view.getViewTreeObserver().addOnGlobalLayoutListener(this);
        onGlobalLayout();
    }

    public void stop() {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        view.getWindowVisibleDisplayFrame(visibleFrame);
        view.getLocationOnScreen(location);
        // The keyboard takes the bottom of the window: the view is covered when its bottom lies
        // below the visible frame.
        if (visibleFrame.height() > 0 && location[1] + view.getHeight() > visibleFrame.bottom) {
            hide();
        } else {
            show();
        }
    }
}
