/*
 * Base for the app's animated drawables. start records the start time and schedules run every 40
 * ms, about 25 frames a second. Each run invalidates the drawable, so draw hands the subclass the
 * elapsed time, and then reschedules itself until stop. Scheduling goes through the drawable's
 * callback, so nothing animates until the drawable is attached to a view.
 */
package com.talvelia.ezslidelyshowExp.ui.custom;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/** A one-colour drawable redrawn every frame while running. */
abstract class AnimatedDrawable extends Drawable implements Animatable, Runnable {
    private static final long FRAME_MS = 40;

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean running;
    private long startTime;

    AnimatedDrawable(int color) {
        paint.setColor(color);
    }

    /** Draws the frame at that many milliseconds since the start; 0 while stopped. */
    protected abstract void draw(Canvas canvas, long elapsed);

    @Override
    public void draw(Canvas canvas) {
        draw(canvas, running ? SystemClock.uptimeMillis() - startTime : 0);
    }

    @Override
    public void start() {
        // A second start is ignored, keeping the first start time and a single frame loop.
        if (running) return;
        running = true;
        startTime = SystemClock.uptimeMillis();
        scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_MS);
    }

    @Override
    public void stop() {
        running = false;
        // Removes the pending frame so no further run happens after stop; the next draw shows
        // frame 0.
        unscheduleSelf(this);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void run() {
        invalidateSelf();
        if (running) scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_MS);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
