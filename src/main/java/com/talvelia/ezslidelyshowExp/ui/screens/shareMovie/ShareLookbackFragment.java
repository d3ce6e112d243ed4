/*
 * Plays the finished movie in a VideoView and offers replay and share actions. The path comes from
 * the host through ShareCallbacks, and playback starts automatically once the player is prepared.
 * The replay button is shown whenever playback is paused or complete, and hidden while it runs.
 * The playback position is captured in onPause, saved in the bundle, and used to seek after the
 * view state is restored.
 */
package com.talvelia.ezslidelyshowExp.ui.screens.shareMovie;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import common.core.ui.base.fragments.BaseFragment;

import com.talvelia.ezslidelyshowExp.facebookMessengerPlugin.R;

public class ShareLookbackFragment extends BaseFragment<ShareLookbackFragment.ShareCallbacks> implements View.OnClickListener {

    private static final String VIDEO_POSITION = "SVF_VIDEO_POSITION";

    /**
     * Last playback position in milliseconds, captured in onPause; it stays 0 if the fragment was
     * never paused.
     */
    private int playbackPosition;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_share_lb, container, false);
    }

    @Override
    protected void onViewCreated(View view, Bundle savedInstanceState, final ShareCallbacks callback) {
        final VideoView videoView = (VideoView) view.findViewById(R.id.videoHolder);
        // Listeners are set before setVideoPath so that the preparation this call begins ends in
        // PreparedListener, which starts playback.
        videoView.setOnCompletionListener(new CompletionListener());
        videoView.setOnPreparedListener(new PreparedListener());
        videoView.setVideoPath(callback.getVideoPath());

        // Tapping the video area pauses, the replay button resumes, and the share button hands off
        // to the host.
        view.findViewById(R.id.video_layout).setOnClickListener(this);
        view.findViewById(R.id.replayBtn).setOnClickListener(this);
        view.findViewById(R.id.btnShareOnOther).setOnClickListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        View videoView = findView(R.id.videoHolder);
        if (videoView != null) {
            ((VideoView) videoView).pause();
            // Pausing first and then reading the position makes the stored value match the frame
            // left on screen.
            playbackPosition = ((VideoView) videoView).getCurrentPosition();
        }
        setViewVisibility(R.id.replayBtn, View.VISIBLE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(VIDEO_POSITION, playbackPosition);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Seeks only when recreating from saved state. On a first launch the video starts from the
        // beginning.
        if (savedInstanceState != null) {
            View videoView = findView(R.id.videoHolder);
            ((VideoView) videoView).seekTo(savedInstanceState.getInt(VIDEO_POSITION));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnShareOnOther:
                ((ShareCallbacks) getActivity()).onShareClicked();
                break;

            case R.id.replayBtn:
                ((VideoView) findView(R.id.videoHolder)).start();
                setViewVisibility(R.id.replayBtn, View.INVISIBLE);
                break;

            case R.id.video_layout:
                View videoView = findView(R.id.videoHolder);
                ((VideoView) videoView).pause();
                setViewVisibility(R.id.replayBtn, View.VISIBLE);
                break;
        }
    }

    public interface ShareCallbacks {

        String getVideoPath();

        void onShareClicked();

        void onVideoPlayed();
    }

    private class CompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Rewinds so a later replay starts from the beginning instead of the end.
            mediaPlayer.seekTo(0);
            setViewVisibility(R.id.replayBtn, View.VISIBLE);
        }
    }

    private class PreparedListener implements MediaPlayer.OnPreparedListener {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            // The host can be gone if preparation finishes after the fragment detaches, so the
            // callback is skipped in that case while playback still starts.
            if (getActivity() != null) {
                ((ShareCallbacks) getActivity()).onVideoPlayed();
            }
            mediaPlayer.start();
            setViewVisibility(R.id.replayBtn, View.INVISIBLE);
        }
    }
}
