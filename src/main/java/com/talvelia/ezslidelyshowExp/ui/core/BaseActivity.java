/*
 * Base for the app's activities: it gives them the App's Services and sets the text or visibility
 * of a view by id. Both setters do nothing when the id isn't in the current layout, and a view
 * found by setViewText must be a TextView or the cast fails.
 */
package com.talvelia.ezslidelyshowExp.ui.core;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

public abstract class BaseActivity extends FragmentActivity {
    public Services getServices() {
        return ((App) getApplication()).getServices();
    }

    protected void setViewText(int id, CharSequence text) {
        View view = findViewById(id);
        if (view != null) ((TextView) view).setText(text);
    }

    protected void setViewVisibility(int id, int visibility) {
        View view = findViewById(id);
        if (view != null) view.setVisibility(visibility);
    }
}
