/*
 * A Button whose two constructors set the shared Roboto Regular typeface after the superclass has
 * read its attributes, so it replaces any typeface set in XML.
 */
package com.talvelia.ezslidelyshowExp.ui.compoundViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/** A Button in the app's font. */
public class EZButton extends Button {
    public EZButton(Context context) {
        super(context);
        setTypeface(FontFamily.RobotoRegular.getTypeface(context));
    }

    public EZButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(FontFamily.RobotoRegular.getTypeface(context));
    }
}
