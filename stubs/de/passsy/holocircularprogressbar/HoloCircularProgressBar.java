/*
 * Stand-in for the circular progress bar library (not served by a registry): a ring with the
 * progress drawn as an arc over it.
 */
package de.passsy.holocircularprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class HoloCircularProgressBar extends View {
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arc = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float progress;

    public HoloCircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fixed stroke and colors; the XML attributes go unread, unlike the library, which styles
        // the bar from them.
        float stroke = 8 * getResources().getDisplayMetrics().density;
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(stroke);
        ring.setColor(Color.LTGRAY);
        arc.set(ring);
        arc.setColor(0xFF1E88E5);
    }

    /** From 0 to 1. */
    public void setProgress(float progress) {
        this.progress = Math.max(0, Math.min(1, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = ring.getStrokeWidth() / 2;
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(oval, ring);
        canvas.drawArc(oval, -90, 360 * progress, false, arc);
    }
}
