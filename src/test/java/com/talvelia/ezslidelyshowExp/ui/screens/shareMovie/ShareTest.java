/*
 * Exercises the share screen and the look-back screen on an empty movie file. The checks cover
 * playback, seeking, the privacy toggle, each share button, next back to the composer, and the
 * pick flow that returns the video as the activity result. The composer's gallery notice is
 * checked on its own. Playback is driven by hand: ShadowMediaPlayer is told the file's duration,
 * and the VideoView's prepared listener is called with a prepared player.
 */
package com.talvelia.ezslidelyshowExp.ui.screens.shareMovie;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.FileProvider;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareButton;
import com.talvelia.ezslidelyshowExp.facebookMessengerPlugin.R;
import com.talvelia.ezslidelyshowExp.ui.screens.composeVideo.ComposeVideoActivity;
import com.talvelia.videomaker.VideoCreator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import shared.kit.io.files.StorageFolders;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity activity;

    /** FileProvider keeps its roots across tests; each test has storage of its own. */
    @Before
    public void forgetFileProviderRoots() {
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    /**
     * Runs main-looper work due within the next 300 ms, which the screens need between a click and
     * its visible effect.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * Creates an empty movie.mp4 in the TalveliaShow folder and registers it with
     * ShadowMediaPlayer as 65400 ms long with no preparation delay. It returns an intent with that
     * action plus the path, url and hash id extras; the hash abc123 is what the repository and the
     * share history are later checked for.
     */
    private Intent movie(String action) throws Exception {
        File file = new File(StorageFolders.getFolderPath("TalveliaShow"), "movie.mp4");
        new FileOutputStream(file).close();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(65400, 0));
        return new Intent(action).putExtra(VideoCreator.EXTRA_VIDEO_PATH, file.getPath())
                .putExtra(VideoCreator.EXTRA_VIDEO_URL, "http://localhost/movies/abc123")
                .putExtra(VideoCreator.EXTRA_HASH_ID, "abc123");
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    /** The player gets ready as VideoView reports it. */
    private MediaPlayer prepare(int videoId) throws Exception {
        // The player is set to the VideoView's own path, so the duration registered in movie
        // applies to it.
        VideoView video = (VideoView) view(videoId);
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(shadowOf(video).getVideoPath());
        player.prepare();
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        idle();
        return player;
    }

    /**
     * Next lives in the action bar's custom view, not in the content layout.
     */
    private View next() {
        return activity.getActionBar().getCustomView().findViewById(R.id.nextBtn);
    }

    /**
     * Leaving either screen must start ComposeVideoActivity with NOTIFY_VIDEO_IN_GALLERY set to
     * true and finish the screen.
     */
    private void assertBackToComposerWithNotice() {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ComposeVideoActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("NOTIFY_VIDEO_IN_GALLERY", false));
        assertTrue(activity.isFinishing());
    }

    /**
     * Sharing elsewhere goes through ACTION_CHOOSER wrapping a send intent with the #clipmaker
     * text. Its stream uri's authority is the package name plus .fileprovider.
     */
    private void assertSharedThroughProvider() {
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("#clipmaker", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(app.getPackageName() + ".fileprovider", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
    }

    @Test
    public void shareScreenPlaysOnceTogglesPrivacyAndSharesEverywhere() throws Exception {
        activity = Robolectric.buildActivity(ShareVideoActivity.class, movie(Intent.ACTION_VIEW)).setup().get();
        VideoView video = (VideoView) view(R.id.video_view);
        MediaPlayer player = prepare(R.id.video_view);
        // Seeking the prepared player to 0 starts playback, and the duration label shows 65400 ms
        // as 01:05, dropping the 400 ms.
        player.seekTo(0);
        idle();
        assertEquals("01:05", ((TextView) view(R.id.video_duration)).getText().toString());
        assertTrue(video.isPlaying());
        SeekBar seek = (SeekBar) view(R.id.seek_bar);
        assertEquals(65400, seek.getMax());
        // A tap on the player layout pauses it and shows the play button. Starting a seek drag
        // keeps it paused, and releasing at 30000 moves the position there.
        view(R.id.player_layout).performClick();
        idle();
        assertFalse(video.isPlaying());
        assertEquals(View.VISIBLE, view(R.id.play_button).getVisibility());
        shadowOf(seek).getOnSeekBarChangeListener().onStartTrackingTouch(seek);
        assertFalse(video.isPlaying());
        seek.setProgress(30000);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        assertEquals(30000, video.getCurrentPosition());
        // A later seek to 0 leaves playback paused once the user has paused it.
        player.seekTo(0);
        idle();
        assertFalse(video.isPlaying());

        // Privacy starts as private. One tap shows public, and the repository then marks abc123
        // public.
        TextView privacy = (TextView) view(R.id.btnPrivacyContent);
        assertEquals(app.getString(R.string.btnPrivate), privacy.getText().toString());
        view(R.id.btnPrivacy).performClick();
        idle();
        assertEquals(app.getString(R.string.btnPublic), privacy.getText().toString());
        assertTrue(((ShareVideoActivity) activity).getServices().getMovieRepository().isPublic("abc123"));

        assertEquals(Uri.parse("http://localhost/movies/abc123"),
                ((ShareLinkContent) ((ShareButton) view(R.id.btnShareOnFacebook)).getShareContent()).getContentUrl());
        // Outside the pick flow, this button starts an activity with a market details uri.
        view(R.id.btnFacebookMessengerShare).performClick();
        idle();
        assertEquals("market://details?id=com.facebook.orca", shadowOf(app).getNextStartedActivity().getDataString());
        view(R.id.btnShareOnOther).performClick();
        idle();
        assertSharedThroughProvider();

        next().performClick();
        assertBackToComposerWithNotice();
    }

    @Test
    public void inMessengersPickFlowTheVideoGoesBackAndTheFlowEnds() throws Exception {
        // The pick intent carries the platform thread category and an al_applink_data bundle
        // holding an empty extras bundle. With these, next is hidden, and the button sets
        // RESULT_OK with a video/mp4 result and finishes.
        Bundle appLink = new Bundle();
        appLink.putBundle("extras", new Bundle());
        Intent pick = movie(Intent.ACTION_PICK).addCategory("com.facebook.orca.category.PLATFORM_THREAD_20150314")
                .putExtra("al_applink_data", appLink);
        activity = Robolectric.buildActivity(ShareVideoActivity.class, pick).setup().get();
        assertEquals(View.GONE, next().getVisibility());
        view(R.id.btnFacebookMessengerShare).performClick();
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("video/mp4", shadowOf(activity).getResultIntent().getType());
        assertTrue(activity.isFinishing());
        // Back afterwards still returns to the composer with the notice.
        activity.onBackPressed();
        assertBackToComposerWithNotice();
    }

    @Test
    public void theGalleryNoticeIsADialogOnceThenAToast() {
        // The same notice intent shows a dialog on the first composer start and only a toast on
        // the second, so the once-only state outlives the activity instance.
        Intent notice = new Intent(app, ComposeVideoActivity.class).putExtra("NOTIFY_VIDEO_IN_GALLERY", true);
        Robolectric.buildActivity(ComposeVideoActivity.class, notice).setup();
        assertEquals(app.getString(R.string.dialog_seeVideoInGallery),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Robolectric.buildActivity(ComposeVideoActivity.class, notice).setup();
        assertEquals(app.getString(R.string.toast_seeVideoInGallery), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lookBackScreenRecordsPlaysPausesReplaysAndShares() throws Exception {
        activity = Robolectric.buildActivity(ShareLookbackActivity.class, movie(Intent.ACTION_VIEW)).setup().get();
        // Opening the look-back screen adds abc123 to the ids set in the share_history
        // preferences.
        assertTrue(app.getSharedPreferences("share_history", Context.MODE_PRIVATE).getStringSet("ids", null).contains("abc123"));
        VideoView video = (VideoView) view(R.id.videoHolder);
        assertTrue(prepare(R.id.videoHolder).isPlaying());

        // A tap pauses and shows replay. Replay resumes playback and hides itself as INVISIBLE
        // rather than GONE.
        view(R.id.video_layout).performClick();
        assertFalse(video.isPlaying());
        assertEquals(View.VISIBLE, view(R.id.replayBtn).getVisibility());
        view(R.id.replayBtn).performClick();
        assertTrue(video.isPlaying());
        assertEquals(View.INVISIBLE, view(R.id.replayBtn).getVisibility());

        view(R.id.btnShareOnOther).performClick();
        assertSharedThroughProvider();
        next().performClick();
        assertBackToComposerWithNotice();
    }
}
