package app.core.ui.common.util;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public final class ViewUtils {
    private ViewUtils() {
    }

    /** Lets go of the drawables held by a view tree, so they can be collected with it. */
    public static void release(View view) {
        if (view == null) return;
        Drawable background = view.getBackground();
        if (background != null) background.setCallback(null);
        if (view instanceof ImageView) ((ImageView) view).setImageDrawable(null);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) release(group.getChildAt(i));
        }
    }
}
