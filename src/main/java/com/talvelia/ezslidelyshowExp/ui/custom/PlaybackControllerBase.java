/*
 * Drives a subclass's player: setPlayState tells the subclass the play state and starts or ends a
 * main-thread poll that shows the position every 250 ms.
 */
package com.talvelia.ezslidelyshowExp.ui.custom;

import android.os.Handler;
import android.os.Looper;

/**
 * Play state of a player and its progress: while playing, the position is polled and shown, except
 * while a seek is under way.
 */
public abstract class PlaybackControllerBase {
    private static final long POLL_MS = 250;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean playing;
    private boolean seeking;
    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            // During a seek, the shown position stays the target given to seekTo rather than the
            // player's own position.
            if (!seeking) showProgress(getPosition());
            if (playing) handler.postDelayed(this, POLL_MS);
        }
    };

    protected abstract void showProgress(int millis);

    protected abstract int getPosition();

    protected abstract void setPlaying(boolean playing);

    protected abstract void stop();

    protected abstract void setDuration(int millis);

    public void initDuration(int millis) {
        setDuration(millis);
    }

    public void seekTo(int millis) {
        seeking = true;
        showProgress(millis);
    }

    public void onSeekFinished() {
        seeking = false;
    }

    public void setPlayState(boolean playing) {
        this.playing = playing;
        setPlaying(playing);
        // Any pending poll is removed first, so at most one poll loop runs; when playing, the poll
        // starts at once rather than after 250 ms.
        handler.removeCallbacks(poll);
        if (playing) handler.post(poll);
    }

    public void togglePlayback() {
        setPlayState(!playing);
    }

    /** Stops polling and the player itself. */
    public void shutdown() {
        // Passing false ends the play state and the poll before the subclass's stop() is called.
        setPlayState(false);
        handler.removeCallbacks(poll);
        stop();
    }
}
