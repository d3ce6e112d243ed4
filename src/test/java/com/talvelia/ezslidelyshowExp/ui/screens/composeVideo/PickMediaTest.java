/*
 * Drives the compose screen's media grid under Robolectric. Taps select and deselect items, the
 * title shows the count, and next is enabled only while something is selected. A 31st item and an
 * unreadable file are refused with toasts, and a video joins only after the crop screen returns a
 * trim. A selection left behind is offered once for recovery on the next start, recreation keeps
 * the selection, and a storage denial leads through an explanation screen with a settings path or
 * a retry path.
 */
package com.talvelia.ezslidelyshowExp.ui.screens.composeVideo;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.talvelia.ezslidelyshowExp.facebookMessengerPlugin.R;
import com.talvelia.ezslidelyshowExp.ui.screens.captureVideo.CropVideoActivity;
import com.talvelia.ezslidelyshowExp.ui.screens.permissions.StoragePermissionActivity;
import com.talvelia.videomaker.model.VideoItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import shared.kit.session.state.SessionState;
import shared.kit.ui.widgets.fragments.MediaBundleHelper;
import shared.kit.ui.widgets.fragments.MediaType;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PickMediaTest extends ComposeTest {
    /**
     * This is the single permission the composer asks for; the checks compare whole requested
     * arrays against it, so its content and order must match the request exactly.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Formats the count into the selectImagesCount resource, so the expected titles follow the
     * resource text rather than a literal.
     */
    private String countTitle(int count) {
        return String.format(app.getString(R.string.selectImagesCount), count);
    }

    @Test
    public void tapsSelectAndDeselectWithMarksTitleAndNext() throws Exception {
        File photo = media.image("a.jpg");
        File clip = media.video("b.mp4", 8000);
        // Unlike the storage checks below, which pass false and see a permission request first,
        // this start goes straight to the grid.
        startComposer(true);
        GridView grid = grid(2);

        // The grid is expected to have three columns, and the photo's cell must already show a
        // thumbnail drawable before any tap.
        assertEquals(3, grid.getNumColumns());
        assertNotNull(((ImageView) grid.getChildAt(position(grid, photo)).findViewById(R.id.media_thumbnail)).getDrawable());
        assertEquals(app.getString(R.string.selectImages), title());
        assertFalse(next().isEnabled());

        // A first tap marks only the tapped cell, switches the title to the count form and enables
        // next; a second tap on the same file undoes all three.
        tap(grid, photo);
        assertTrue(marked(grid, photo));
        assertFalse(marked(grid, clip));
        assertEquals(countTitle(1), title());
        assertTrue(next().isEnabled());

        tap(grid, photo);
        assertFalse(marked(grid, photo));
        assertEquals(app.getString(R.string.selectImages), title());
        assertFalse(next().isEnabled());
    }

    @Test
    public void aThirtyFirstItemAndAnUnreadableOneAreRefused() throws Exception {
        // 31 readable photos plus one missing file make 32 cells. The missing one is tapped first,
        // so its refusal is checked while nothing is selected.
        File[] photos = new File[31];
        for (int i = 0; i < photos.length; i++) photos[i] = media.image("p" + i + ".jpg");
        File gone = media.missingImage("gone.jpg");
        startComposer(true);
        GridView grid = grid(32);

        tap(grid, gone);
        assertEquals(app.getString(R.string.unsupported_media_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.selectImages), title());

        // Of the 31 taps, the first 30 select; the last raises the max-items toast and the title
        // stays at count 30.
        for (File photo : photos) tap(grid, photo);
        assertEquals(app.getString(R.string.maxNumOfItemsIsThirty), ShadowToast.getTextOfLatestToast());
        assertEquals(countTitle(30), title());
    }

    @Test
    public void aTappedVideoJoinsOnlyOnceTrimmed() throws Exception {
        File clip = media.video("clip.mp4", 10000);
        startComposer(true);
        GridView grid = grid(1);

        // A video tap does not select the clip; it starts CropVideoActivity for a result. A
        // cancelled result leaves the clip unmarked and next disabled.
        tap(grid, clip);
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CropVideoActivity.class.getName(), crop.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
        assertFalse(marked(grid, clip));
        assertFalse(next().isEnabled());

        // The crop screen is built from the same intent the composer sent. Done returns RESULT_OK
        // with a video whose trim is 2000 to 6000, read back through MediaBundleHelper.
        CropVideoActivity cropper = Robolectric.buildActivity(CropVideoActivity.class, crop.intent).setup().get();
        ((SeekBar) cropper.findViewById(R.id.crop_end)).setProgress(6000);
        ((SeekBar) cropper.findViewById(R.id.crop_start)).setProgress(2000);
        cropper.findViewById(R.id.crop_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        Intent trimmed = shadowOf(cropper).getResultIntent();
        VideoItem video = (VideoItem) MediaBundleHelper.read(cropper, trimmed.getExtras(), MediaType.VIDEO_FILE);
        assertEquals(2000, video.getStart());
        assertEquals(6000, video.getEnd());

        // The mark is waited for with until before asserting, because it is not checked as set at
        // the moment receiveResult returns.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, trimmed);
        until(() -> marked(grid, clip));
        assertTrue(marked(grid, clip));
        assertEquals(countTitle(1), title());
        assertTrue(next().isEnabled());
    }

    /**
     * Returns the latest alert or null, then resets the shadow, so the next call sees only dialogs
     * shown after this one; each start is therefore checked for its own recovery prompt.
     */
    private AlertDialog recoverDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ShadowAlertDialog.reset();
        return dialog;
    }

    @Test
    public void aSelectionLeftBehindIsOfferedOnceOnTheNextStart() throws Exception {
        File a = media.image("a.jpg");
        File b = media.image("b.jpg");
        startComposer(true);
        assertNull(recoverDialog());
        GridView grid = grid(2);
        tap(grid, a);
        tap(grid, b);
        controller.pause().stop().destroy();

        // The next start shows the recover message. Accepting it marks both files, restores the
        // count title and next, and the user_content cache entry then reads back as null.
        startComposer(true);
        AlertDialog dialog = recoverDialog();
        assertEquals(app.getString(R.string.doYouWantToRecover), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        GridView recovered = grid(2);
        until(() -> marked(recovered, a) && marked(recovered, b));
        assertTrue(marked(recovered, a) && marked(recovered, b));
        assertEquals(countTitle(2), title());
        assertTrue(next().isEnabled());
        assertNull(activity.getServices().getContentCache().getString("user_content", true));

        // Another start still offers the selection, and declining leaves nothing marked and the
        // plain title.
        controller.pause().stop().destroy();
        startComposer(true);
        recoverDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(marked(grid(2), a));
        assertEquals(app.getString(R.string.selectImages), title());
        controller.pause().stop().destroy();

        // After a decline, a further start shows no prompt at all.
        startComposer(true);
        assertNull(recoverDialog());
    }

    @Test
    public void recreationKeepsTheSelectionTitleAndNext() throws Exception {
        File a = media.image("a.jpg");
        startComposer(true);
        tap(grid(1), a);

        // Recreation keeps the mark, the count title and the enabled next button.
        recreate();
        assertTrue(marked(grid(1), a));
        assertEquals(countTitle(1), title());
        assertTrue(next().isEnabled());
    }

    /**
     * Builds a fresh explanation screen from the intent the composer started, so each call gets a
     * new instance of the same screen.
     */
    private static StoragePermissionActivity permissionScreen(Intent explain) {
        return Robolectric.buildActivity(StoragePermissionActivity.class, explain).setup().get();
    }

    @Test
    public void storageRefusedForGoodOffersAppSettingsAndCancelClosesTheComposer() {
        // Started without storage access, the composer asks for STORAGE at once.
        startComposer(false);
        assertArrayEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // A denial starts StoragePermissionActivity for a result and sets the session's
        // storage-denied flag.
        activity.onRequestPermissionsResult(101, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        Intent explain = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(StoragePermissionActivity.class.getName(), explain.getComponent().getClassName());
        assertTrue(SessionState.isStoragePermissionDenied());

        // With the flag set, the screen has no retry button. App info opens this package's
        // application details settings and finishes the screen.
        StoragePermissionActivity screen = permissionScreen(explain);
        assertNull(screen.findViewById(R.id.retry));
        screen.findViewById(R.id.app_info).performClick();
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        assertTrue(screen.isFinishing());

        // No thanks returns RESULT_CANCELED, and passing that back to the composer makes it
        // finish.
        screen = permissionScreen(explain);
        screen.findViewById(R.id.no_thanks).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        shadowOf(activity).receiveResult(explain, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storageWithARationaleExplainsFirstAndRetryAsksAgain() {
        // Clearing the flag and forcing a rationale makes the composer show the explanation first,
        // without requesting anything yet.
        SessionState.setStoragePermissionDenied(false);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
        startComposer(false);
        Intent explain = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // This variant has retry and no app info. Retry returns RESULT_OK, after which the
        // composer requests storage again.
        StoragePermissionActivity screen = permissionScreen(explain);
        assertNull(screen.findViewById(R.id.app_info));
        screen.findViewById(R.id.retry).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        shadowOf(activity).receiveResult(explain, Activity.RESULT_OK, null);
        assertArrayEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        screen = permissionScreen(explain);
        screen.findViewById(R.id.cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());

        // Once the permission is granted, the screen finishes during setup, and passing its result
        // back leaves the composer open.
        shadowOf(app).grantPermissions(STORAGE);
        screen = permissionScreen(explain);
        assertTrue(screen.isFinishing());
        shadowOf(activity).receiveResult(explain, shadowOf(screen).getResultCode(), null);
        assertFalse(activity.isFinishing());
    }
}
