/*
 * A 270-degree arc, leaving a quarter-circle gap, drawn in stroke style and turned by the elapsed
 * time. It is inset by half the stroke width so the stroke stays inside the bounds.
 */
package com.talvelia.ezslidelyshowExp.ui.custom;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/** An arc that turns while running. */
public class LoadingDrawable extends AnimatedDrawable {
    /**
     * 0.36 degrees per millisecond is one full turn a second; at 2500 ms the arc starts at 900 %
     * 360 = 180 degrees.
     */
    private static final float DEGREES_PER_MS = 0.36f;

    private final RectF oval = new RectF();

    public LoadingDrawable(int color, int strokeWidth) {
        super(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
    }

    @Override
    protected void draw(Canvas canvas, long elapsed) {
        float inset = paint.getStrokeWidth() / 2;
        oval.set(getBounds());
        oval.inset(inset, inset);
        canvas.drawArc(oval, (elapsed * DEGREES_PER_MS) % 360, 270, false, paint);
    }
}
