/* Stand-in for the video engine's project (the maker's engine is not rebuilt here). */
package com.talvelia.videomaker;

import android.location.Location;

import com.talvelia.videomaker.project.MovieSettings;
import com.talvelia.videomaker.project.OutputConfig;
import com.talvelia.videomaker.rendering.defaults.DefaultRenderer;

import java.util.Map;

public class VideoProject {
    private final OutputConfig output;
    private final DefaultRenderer renderer;
    private final MovieSettings settings;
    private final Map<String, String> properties;
    private Location location;

    public VideoProject(OutputConfig output, DefaultRenderer renderer, MovieSettings settings,
                        Map<String, String> properties) {
        this.output = output;
        this.renderer = renderer;
        this.settings = settings;
        this.properties = properties;
    }

    public OutputConfig getOutput() {
        return output;
    }

    public DefaultRenderer getRenderer() {
        return renderer;
    }

    public MovieSettings getSettings() {
        return settings;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
