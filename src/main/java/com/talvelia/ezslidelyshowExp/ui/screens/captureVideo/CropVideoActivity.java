/*
 * Trim screen: two seek bars over the video's duration in milliseconds hold the start and end to
 * keep, a label shows them as minutes and seconds, and dragging a bar seeks the playing video.
 * Done writes the trim into the same VideoItem and returns it through MediaBundleHelper.
 */
package com.talvelia.ezslidelyshowExp.ui.screens.captureVideo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.talvelia.ezslidelyshowExp.facebookMessengerPlugin.R;
import com.talvelia.ezslidelyshowExp.ui.core.BaseActivity;
import com.talvelia.videomaker.model.VideoItem;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import shared.kit.ui.widgets.fragments.MediaBundleHelper;
import shared.kit.ui.widgets.fragments.MediaType;

/**
 * Shows the video passed in the extras and lets the user pick the part to keep. Keep returns
 * RESULT_OK with the trimmed video under the same key; back returns RESULT_CANCELED.
 */
public class CropVideoActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    private VideoItem video;
    private SeekBar startBar;
    private SeekBar endBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_video);
        // The extras must hold a VIDEO_FILE item; the bars, the label and the player all read from
        // it.
        video = (VideoItem) MediaBundleHelper.read(this, getIntent().getExtras(), MediaType.VIDEO_FILE);

        startBar = findViewById(R.id.crop_start);
        endBar = findViewById(R.id.crop_end);
        for (SeekBar bar : new SeekBar[]{startBar, endBar}) {
            // Durations are in milliseconds, cast to int for the bar range.
            bar.setMax((int) video.getDuration());
            bar.setOnSeekBarChangeListener(this);
        }
        // Setting progress fires onProgressChanged with fromUser false, which refreshes the label
        // without seeking.
        startBar.setProgress((int) video.getStart());
        endBar.setProgress((int) video.getEnd());
        showRange();
        findViewById(R.id.crop_done).setOnClickListener(this);

        VideoView videoView = findViewById(R.id.crop_video);
        videoView.setVideoPath(video.getPath());
        videoView.start();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The start never passes the end: moving one past the other takes it along.
        if (seekBar == startBar && progress > endBar.getProgress()) endBar.setProgress(progress);
        // This is the mirror case for the end bar. Each correction fires this listener again for
        // the other bar with fromUser false. For example, dragging start to 6000 over an end of
        // 3000 sets end to 6000; that second call finds 6000 not below 6000 and stops.
        if (seekBar == endBar && progress < startBar.getProgress()) startBar.setProgress(progress);
        showRange();
        // Only the user's own drags seek; corrections made in code leave playback where it is.
        if (fromUser) ((VideoView) findViewById(R.id.crop_video)).seekTo(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onClick(View v) {
        video.setTrim(startBar.getProgress(), endBar.getProgress());
        Bundle bundle = new Bundle();
        try {
            MediaBundleHelper.write(this, bundle, MediaType.VIDEO_FILE, video);
            setResult(RESULT_OK, new Intent().putExtras(bundle));
        } catch (Exception e) {
            // If the item can't be written into the bundle, the screen closes with RESULT_CANCELED
            // instead.
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private void showRange() {
        setViewText(R.id.crop_range, getString(R.string.crop_range, format(startBar.getProgress()), format(endBar.getProgress())));
    }

    private static String format(long millis) {
        // Seconds are truncated, so 75999 ms shows as 01:15.
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis);
        return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
    }
}
