/*
 * Frees the memory of a bitmap shown by an image view, for views that no longer need it.
 */
package shared.kit.ui.widgets.images;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

public final class ImageRecycler {
    private ImageRecycler() {
    }

    /** Takes the bitmap out of an image view and frees it. */
    public static void recycle(View view) {
        // Views other than image views are ignored.
        if (!(view instanceof ImageView)) return;
        ImageView imageView = (ImageView) view;
        Drawable drawable = imageView.getDrawable();
        // The view is cleared before the bitmap is recycled, so this view never draws a recycled
        // bitmap.
        imageView.setImageDrawable(null);
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            ((BitmapDrawable) drawable).getBitmap().recycle();
        }
    }
}
