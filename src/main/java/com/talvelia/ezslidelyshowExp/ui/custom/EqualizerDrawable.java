package com.talvelia.ezslidelyshowExp.ui.custom;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

/** Bars of an equalizer that rise and fall while running. */
public class EqualizerDrawable extends AnimatedDrawable {
    private final int bars;
    private final int barWidth;
    private final int radius;
    private final RectF bar = new RectF();

    public EqualizerDrawable(int bars, int color, int barWidth, int radius) {
        super(color);
        this.bars = bars;
        this.barWidth = barWidth;
        this.radius = radius;
    }

    @Override
    protected void draw(Canvas canvas, long elapsed) {
        Rect bounds = getBounds();
        float gap = bars > 1 ? (bounds.width() - bars * barWidth) / (float) (bars - 1) : 0;
        for (int i = 0; i < bars; i++) {
            // Each bar moves at its own pace between a fifth and the whole height.
            double level = 0.6 + 0.4 * Math.sin(elapsed / (150.0 + 40 * i) + i);
            float left = bounds.left + i * (barWidth + gap);
            bar.set(left, (float) (bounds.bottom - bounds.height() * level), left + barWidth, bounds.bottom);
            canvas.drawRoundRect(bar, radius, radius, paint);
        }
    }
}
