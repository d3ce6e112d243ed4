/* Stand-in for the video engine's helper (the maker's engine is not rebuilt here). */
package com.talvelia.videomaker;

import android.content.Context;
import android.util.Log;

public final class VideoHelper {
    private VideoHelper() {
    }

    /** Told once a run has ended, however it ended. */
    public static void onProcessingEnded(Context context, int count) {
        Log.i("VideoHelper", "processing ended: " + count);
    }
}
