package app.common.services.intents;

import android.content.Intent;

import app.common.models.movies.SharedMovie;

import com.talvelia.videomaker.VideoCreator;

/** Reads the movie that an intent opening a share screen carries in its extras. */
public class ShareDataParser {
    private final Intent intent;

    public ShareDataParser(Intent intent) {
        this.intent = intent;
    }

    public SharedMovie parse() {
        return new SharedMovie(intent.getStringExtra(VideoCreator.EXTRA_VIDEO_PATH),
                intent.getStringExtra(VideoCreator.EXTRA_VIDEO_URL),
                intent.getStringExtra(VideoCreator.EXTRA_HASH_ID),
                intent.getBooleanExtra(VideoCreator.EXTRA_IS_PUBLIC, false));
    }
}
