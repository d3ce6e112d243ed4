/*
 * Base for Robolectric tests of ComposeVideoActivity. Each test gets a fresh TestMediaStore, fills
 * it, and then starts the activity with or without write-storage permission. Background work is
 * awaited by polling: until sleeps and advances the main looper in turns, so results the loader
 * posts get delivered. The grid helpers find picker cells by file path and tap them, and openStep2
 * chains these to pick new photos and press next.
 */
package com.talvelia.ezslidelyshowExp.ui.screens.composeVideo;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.talvelia.ezslidelyshowExp.TestMediaStore;
import com.talvelia.ezslidelyshowExp.facebookMessengerPlugin.R;
import com.talvelia.videomaker.model.MediaItem;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Drives ComposeVideoActivity as the app reaches it, over a media store that the test fills. */
public abstract class ComposeTest {
    protected final Application app = RuntimeEnvironment.getApplication();
    /**
     * Installed before each test; startComposer sets controller and activity.
     */
    protected TestMediaStore media;
    protected ActivityController<ComposeVideoActivity> controller;
    protected ComposeVideoActivity activity;

    /**
     * Runs before every test, so rows never carry over between tests.
     */
    @Before
    public void setUpMediaStore() {
        media = TestMediaStore.install();
    }

    protected static void idle() {
        // Advances the paused main looper by 300 ms and runs the tasks due in that span, including
        // delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    protected void startComposer(boolean granted) {
        // The permission is only granted here; with false it is left as it already stands.
        if (granted) shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // setup drives the activity through to resumed and visible.
        controller = Robolectric.buildActivity(ComposeVideoActivity.class).setup();
        activity = controller.get();
        idle();
    }

    protected void recreate() {
        // The old instance is destroyed, so the field must point at the new one.
        activity = controller.recreate().get();
        idle();
    }

    /** Waits, up to five seconds, for work done in the background to show. */
    protected static void until(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 500 rounds of 10 ms, about five seconds, without failing, so callers
        // assert afterwards as grid does.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    /** Waits until the picker shows that many items (its loader works in the background). */
    protected GridView grid(int count) throws InterruptedException {
        GridView grid = activity.findViewById(R.id.media_grid);
        // The count comes from the adapter, which fills only once the loader delivers.
        until(() -> grid.getCount() == count);
        assertTrue("picker shows " + grid.getCount(), grid.getCount() == count);
        return grid;
    }

    protected int position(GridView grid, File file) {
        for (int i = 0; i < grid.getCount(); i++) {
            // Items are matched by path; the cast relies on the grid's adapter holding MediaItem
            // values.
            if (((MediaItem) grid.getItemAtPosition(i)).getPath().equals(file.getPath())) return i;
        }
        throw new AssertionError(file + " not shown");
    }

    protected void tap(GridView grid, File file) {
        int position = position(grid, file);
        // No cell view is passed; the position doubles as the id, as the picker's adapter uses
        // positions as ids.
        grid.performItemClick(null, position, position);
        idle();
    }

    protected boolean marked(GridView grid, File file) {
        // The child index is the position minus the first visible one, so the item must be on
        // screen.
        return grid.getChildAt(position(grid, file) - grid.getFirstVisiblePosition())
                .findViewById(R.id.media_check).getVisibility() == View.VISIBLE;
    }

    /** Selects that many new photos and goes on to step 2. */
    protected void openStep2(int photos) throws Exception {
        File[] files = new File[photos];
        // Files are named p0.jpg, p1.jpg and so on, each dated newer than the last in the store.
        for (int i = 0; i < photos; i++) files[i] = media.image("p" + i + ".jpg");
        startComposer(true);
        GridView grid = grid(photos);
        // Taps go in creation order, so selection order matches file order.
        for (File file : files) tap(grid, file);
        next().performClick();
        idle();
    }

    protected String title() {
        // The title lives in the action bar's custom view, not in the activity's content.
        return ((TextView) activity.getActionBar().getCustomView().findViewById(R.id.title)).getText().toString();
    }

    protected View next() {
        return activity.getActionBar().getCustomView().findViewById(R.id.nextBtn);
    }
}
