/*
 * Runs the video creation flow on top of the compose test base. Next on step 2 starts the shared
 * creator and opens the progress screen; on success that screen finishes and opens the share
 * screen with the file path, hash id and url. Other checks cover a failed run's error dialog, a
 * no-network failure with try again, an abort from back, and a new creator that takes back its
 * state from the screen's saved bundle. Each check waits until the creator leaves PROCESSING
 * before asserting.
 */
package com.talvelia.ezslidelyshowExp.ui.screens.createMovie;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talvelia.ezslidelyshowExp.facebookMessengerPlugin.R;
import com.talvelia.ezslidelyshowExp.ui.screens.composeVideo.ComposeTest;
import com.talvelia.ezslidelyshowExp.ui.screens.shareMovie.ShareVideoActivity;
import com.talvelia.videomaker.VideoCreator;
import com.talvelia.videomaker.VideoProject;
import com.talvelia.videomaker.project.MovieSettings;
import com.talvelia.videomaker.project.OutputConfig;
import com.talvelia.videomaker.rendering.defaults.DefaultRenderer;

import common.core.prefs.user.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreateVideoTest extends ComposeTest {

    /**
     * Holds the active network info that network(false) removes, so that network(true) can put the
     * same object back. Calling network(true) without an earlier network(false) sets null.
     */
    private NetworkInfo online;

    /**
     * The creator is read from the activity's services on every call, so a creator later put into
     * the services by reflection is the one the checks see.
     */
    private VideoCreator creator() {
        return activity.getServices().getVideoCreator();
    }

    /**
     * Waits until the creator leaves PROCESSING, then drains the main looper so the screen's
     * reaction to the final state has run.
     */
    private void untilEnded() throws InterruptedException {
        until(() -> creator().getState() != VideoCreator.State.PROCESSING);
        idle();
    }

    /**
     * Builds and sets up the progress screen for the given intent; runs started by hand pass an
     * empty intent.
     */
    private ActivityController<CreateVideoActivity> progressScreen(Intent intent) {
        return Robolectric.buildActivity(CreateVideoActivity.class, intent).setup();
    }

    private void network(boolean on) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!on) online = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(on ? online : null);
    }

    /**
     * Starts a run on the creator directly, without the composer, with the given output folder and
     * length and an empty map. An unwritable folder makes the run fail, and a long length keeps it
     * running.
     */
    private void startRun(String folder, long length) {
        MovieSettings settings = new MovieSettings();
        settings.setDuration(length);
        creator().start(app, new VideoProject(new OutputConfig(folder, 64, 64, 30), new DefaultRenderer(),
                settings, Collections.emptyMap()));
    }

    @Test
    public void nextMakesTheVideoAndOpensTheShareScreen() throws Exception {
        // The first name, a granted coarse location permission and a simulated network location
        // are set before next, so the project carries that location and the default title includes
        // the name.
        Settings.setFirstName("Ann");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        openStep2(1);
        next().performClick();
        // The project is read from the creator's private field by reflection.
        assertEquals(here, ((VideoProject) ReflectionHelpers.getField(creator(), "project")).getLocation());
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateVideoActivity.class.getName(), opened.getComponent().getClassName());

        // Once the run has ended, the progress screen is finishing and has started
        // ShareVideoActivity.
        ActivityController<CreateVideoActivity> screen = progressScreen(opened);
        untilEnded();
        assertTrue(screen.get().isFinishing());
        Intent share = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(ShareVideoActivity.class.getName(), share.getComponent().getClassName());
        File movie = new File(share.getStringExtra(VideoCreator.EXTRA_VIDEO_PATH));
        assertEquals("TalveliaShow", movie.getParentFile().getName());
        // The bytes are read as ISO-8859-1 so that each byte becomes one char. The default
        // renderer's output starts with title, theme, music, length and the first media path, each
        // on its own line.
        String made = new String(Files.readAllBytes(movie.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(made, made.startsWith("title=" + String.format(app.getString(R.string.defaultTitleStructure), "Ann")
                + "\ntheme=1\nmusic=null\nlength=10000\nmedia=" + new File(app.getExternalFilesDir(null), "p0.jpg")));
        // The hash id has 12 characters and is also the tail of the video url.
        String hashId = share.getStringExtra(VideoCreator.EXTRA_HASH_ID);
        assertEquals(12, hashId.length());
        assertTrue(share.getStringExtra(VideoCreator.EXTRA_VIDEO_URL).endsWith(hashId));
    }

    @Test
    public void aFailedRunShowsTheErrorDialogWhoseOkCloses() throws Exception {
        openStep2(1);
        // /nowhere as output folder makes the run fail. The error dialog's OK finishes the screen.
        startRun("/nowhere", 1000);
        ActivityController<CreateVideoActivity> screen = progressScreen(new Intent());
        untilEnded();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.dialog_failToSaveForSomeReason), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void withoutNetworkTryAgainRetriesFromZero() throws Exception {
        openStep2(1);
        // network(false) comes after openStep2 and captures the live network info. Without a
        // network the run ends in FAILED_NO_INTERNET and the try-again layout shows.
        network(false);
        next().performClick();
        ActivityController<CreateVideoActivity> screen = progressScreen(shadowOf(activity).getNextStartedActivity());
        untilEnded();
        assertEquals(VideoCreator.State.FAILED_NO_INTERNET, creator().getState());
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.try_again_layout).getVisibility());

        // With the network back, try again hides the layout and resets the progress text to 0; the
        // second run then finishes and closes the screen.
        network(true);
        screen.get().findViewById(R.id.try_again_button).performClick();
        assertEquals(View.GONE, screen.get().findViewById(R.id.try_again_layout).getVisibility());
        assertEquals("0", ((TextView) screen.get().findViewById(R.id.progressBarText)).getText().toString());
        untilEnded();
        assertEquals(VideoCreator.State.FINISHED, creator().getState());
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void backAsksAndOkAbortsTheRun() throws Exception {
        openStep2(1);
        // A run of 3600000 ms into the cache folder is still processing when back is pressed. OK
        // in the abort dialog ends it as FAILED and finishes the screen.
        startRun(app.getCacheDir().getPath(), 3_600_000);
        ActivityController<CreateVideoActivity> screen = progressScreen(new Intent());
        screen.get().onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.dialog_abortVideoCreate), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(VideoCreator.State.FAILED, creator().getState());
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void aNewProcessTakesBackTheStateSavedWithTheScreenAndPickIsHandedOn() throws Exception {
        openStep2(1);
        next().performClick();
        // ACTION_PICK is set on the started intent so that handing the pick flow on to the share
        // screen can be checked.
        Intent pick = shadowOf(activity).getNextStartedActivity().setAction(Intent.ACTION_PICK);
        ActivityController<CreateVideoActivity> screen = progressScreen(pick);
        untilEnded();
        Intent first = shadowOf(screen.get()).getNextStartedActivity();
        Bundle saved = new Bundle();
        // State is saved after the run has finished and the first share intent has been taken.
        screen.saveInstanceState(saved);

        // A new VideoCreator is put into the application's services by reflection. After setup
        // from the saved bundle it reports FINISHED, and the restored screen again opens sharing
        // with the same path, ACTION_PICK and only FLAG_ACTIVITY_FORWARD_RESULT.
        Object services = ReflectionHelpers.callInstanceMethod(app, "getServices");
        ReflectionHelpers.setField(services, "videoCreator", new VideoCreator(app, activity.getServices().getMovieRepository(), ShareVideoActivity.class));
        ActivityController<CreateVideoActivity> restored = Robolectric.buildActivity(CreateVideoActivity.class, pick).setup(saved);
        assertEquals(VideoCreator.State.FINISHED, creator().getState());
        Intent share = shadowOf(restored.get()).getNextStartedActivity();
        assertNotNull(share);
        assertEquals(first.getStringExtra(VideoCreator.EXTRA_VIDEO_PATH), share.getStringExtra(VideoCreator.EXTRA_VIDEO_PATH));
        assertEquals(Intent.ACTION_PICK, share.getAction());
        assertEquals(Intent.FLAG_ACTIVITY_FORWARD_RESULT, share.getFlags());
    }
}
