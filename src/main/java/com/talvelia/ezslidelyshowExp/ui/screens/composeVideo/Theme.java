/*
 * An immutable theme record: id, display name, colour as an int, and the shortest and longest
 * video length it allows, in seconds. ThemeManager passes its colour to the renderer and the
 * selected theme to the length config.
 */
package com.talvelia.ezslidelyshowExp.ui.screens.composeVideo;

/** One theme of the catalogue: its colour and the length bounds it allows, in seconds. */
public class Theme {
    private final int id;
    private final String name;
    private final int color;
    private final int minLength;
    private final int maxLength;

    public Theme(int id, String name, int color, int minLength, int maxLength) {
        this.id = id;
        this.name = name;
        this.color = color;
        this.minLength = minLength;
        this.maxLength = maxLength;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getColor() {
        return color;
    }

    public int getMinLength() {
        return minLength;
    }

    public int getMaxLength() {
        return maxLength;
    }
}
