/* Stand-in for the video engine's scale factor (the maker's engine is not rebuilt here). */
package com.talvelia.videomaker.model;

public class ScaleFactor {
    private final float value;

    public ScaleFactor(float value) {
        this.value = value;
    }

    public int scale(int size) {
        return Math.round(size * value);
    }
}
