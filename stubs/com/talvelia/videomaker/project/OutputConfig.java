/* Stand-in for the video engine's output settings (the maker's engine is not rebuilt here). */
package com.talvelia.videomaker.project;

public class OutputConfig {
    private final String folder;
    private final int width;
    private final int height;
    private final int frameRate;

    public OutputConfig(String folder, int width, int height, int frameRate) {
        this.folder = folder;
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
    }

    public String getFolder() {
        return folder;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
