package app.core.ui.common.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches the window's visible area while started: hide() runs while the soft keyboard covers
 * the view, show() otherwise.
 */
public abstract class VisibilityWatcher implements ViewTreeObserver.OnGlobalLayoutListener {
    private final View view;
    private final Rect visibleFrame = new Rect();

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
        int windowHeight = view.getRootView().getHeight();
        // The keyboard takes the bottom of the window: more than a quarter of it hidden means the
        // keyboard is up over the view.
        if (windowHeight - visibleFrame.bottom > windowHeight / 4) {
            hide();
        } else {
            show();
        }
    }
}
