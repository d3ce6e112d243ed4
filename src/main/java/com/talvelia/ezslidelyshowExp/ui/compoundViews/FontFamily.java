package com.talvelia.ezslidelyshowExp.ui.compoundViews;

import android.content.Context;
import android.graphics.Typeface;

/** The app's fonts, shipped under assets/. */
public enum FontFamily {
    RobotoRegular("fonts/Roboto-Regular.ttf");

    private final String assetPath;
    private Typeface typeface;

    FontFamily(String assetPath) {
        this.assetPath = assetPath;
    }

    public String getAssetPath() {
        return assetPath;
    }

    /** Loaded once, then shared by every view in this font. */
    synchronized Typeface getTypeface(Context context) {
        if (typeface == null) typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
        return typeface;
    }
}
