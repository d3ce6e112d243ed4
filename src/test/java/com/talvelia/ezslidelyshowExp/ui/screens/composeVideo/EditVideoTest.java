/*
 * Robolectric tests of the composer's second step, each starting from photos picked through
 * openStep2. They check what each tab shows and how state survives recreation. They also check how
 * loading, failure and limits appear both in the views and in the activity's ThemeManager. A
 * failing theme store is swapped into the app's services by reflection. Audio files are made
 * playable through ShadowMediaPlayer, so music rows can reach their playing state.
 */
package com.talvelia.ezslidelyshowExp.ui.screens.composeVideo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvelia.ezslidelyshowExp.facebookMessengerPlugin.R;
import com.talvelia.ezslidelyshowExp.ui.custom.EqualizerDrawable;
import com.talvelia.ezslidelyshowExp.ui.custom.LoadingDrawable;
import com.talvelia.ezslidelyshowExp.ui.screens.music.MusicListType;
import com.talvelia.ezslidelyshowExp.ui.screens.music.MusicManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditVideoTest extends ComposeTest {

    /**
     * Searches the current activity, so after recreate it returns the new instance's views.
     */
    private View view(int id) {
        return activity.findViewById(id);
    }

    /** Only that tab is selected and shows its label. */
    private void assertOnlyTabShown(int tab) {
        for (int other : new int[]{R.id.action_theme, R.id.action_duration, R.id.action_music}) {
            assertEquals(other == tab, view(other).isSelected());
            assertEquals(other == tab, view(other).findViewWithTag("text").getVisibility() == View.VISIBLE);
        }
    }

    /**
     * Idles after the click, so the tab's content is in place before assertions.
     */
    private void openTab(int tab) {
        view(tab).performClick();
        idle();
    }

    @Test
    public void tabsSwitchAndSurviveRecreationAndTheTitleGoesBack() throws Exception {
        openStep2(2);
        // Step 2 shows the duration title and opens on the theme tab.
        assertEquals(app.getString(R.string.durationTitle), title());
        assertOnlyTabShown(R.id.action_theme);
        assertNotNull(view(R.id.theme_list));

        openTab(R.id.action_duration);
        assertOnlyTabShown(R.id.action_duration);
        assertNotNull(view(R.id.length_seekbar));
        // The duration tab is still selected after recreation.
        recreate();
        assertOnlyTabShown(R.id.action_duration);
        assertNotNull(view(R.id.length_seekbar));

        openTab(R.id.action_music);
        openTab(R.id.action_theme);
        // Leaving the music tab removes its TabHost from the activity.
        assertNull(view(R.id.tabHost));
        // Tapping the title goes back to step 1, whose title counts the 2 selected photos.
        activity.getActionBar().getCustomView().findViewById(R.id.title).performClick();
        idle();
        assertEquals(String.format(app.getString(R.string.selectImagesCount), 2), title());
    }

    @Test
    public void themesListSelectCoverPreviewAndNextWhileReady() throws Exception {
        openStep2(2);
        RecyclerView list = (RecyclerView) view(R.id.theme_list);
        // The catalogue offers four themes, and the first is checked at start.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.theme_check).getVisibility());
        assertTrue(next().isEnabled());
        // The cover is set asynchronously, so the test waits for it.
        until(() -> ((ImageView) view(R.id.cover_image)).getDrawable() != null);
        assertNotNull(((ImageView) view(R.id.cover_image)).getDrawable());

        list.getChildAt(1).performClick();
        // Next stays disabled while the chosen theme loads, until the looper runs.
        assertFalse(next().isEnabled());
        idle();
        assertTrue(next().isEnabled());
        // The second theme in the list is named Sunset.
        assertEquals("Sunset", activity.getThemeManager().getThemes().getSelectedTheme().getName());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.theme_check).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.theme_check).getVisibility());

        view(R.id.play_button).performClick();
        idle();
        ViewGroup preview = (ViewGroup) view(R.id.preview_layout);
        // Playing shows exactly one image view in the preview and hides the play button; tapping
        // the preview empties it and brings the button back.
        assertEquals(1, preview.getChildCount());
        assertNotNull(((ImageView) preview.getChildAt(0)).getDrawable());
        assertEquals(View.GONE, view(R.id.play_button).getVisibility());
        preview.performClick();
        idle();
        assertEquals(0, preview.getChildCount());
        assertEquals(View.VISIBLE, view(R.id.play_button).getVisibility());
    }

    /** Fails its first load, as a catalogue that can't be had. */
    static class FailingOnceStore extends ThemeStore {
        /**
         * Set by the first load, so only that call fails.
         */
        boolean failed;

        FailingOnceStore() {
            // Reads the catalogue from the app's assets, as the superclass does.
            super(RuntimeEnvironment.getApplication().getAssets());
        }

        @Override
        public List<Theme> load() throws IOException {
            if (!failed) {
                failed = true;
                throw new IOException("unreachable");
            }
            return super.load();
        }
    }

    @Test
    public void aFailedThemeLoadShowsRetryAndRetryLoadsAgain() throws Exception {
        // Replaces the themeStore field of the app's services before the activity starts, so step
        // 2 loads from the failing store.
        Object services = ReflectionHelpers.callInstanceMethod(app, "getServices");
        ReflectionHelpers.setField(services, "themeStore", new FailingOnceStore());
        openStep2(1);
        // After the failed load the retry layout is shown and next stays disabled.
        assertEquals(View.VISIBLE, view(R.id.retry_layout).getVisibility());
        assertFalse(next().isEnabled());

        // Try again calls load a second time, which succeeds and shows the play button.
        view(R.id.try_again_button).performClick();
        idle();
        assertEquals(View.GONE, view(R.id.retry_layout).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.play_button).getVisibility());
        assertTrue(next().isEnabled());
    }

    private String label(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    @Test
    public void lengthSeekBarButtonsAndTooLongToasts() throws Exception {
        openStep2(7);
        openTab(R.id.action_duration);
        SeekBar bar = (SeekBar) view(R.id.length_seekbar);
        // Classic allows 10 to 90 s; seven photos make at most 35 s; 30 s to start with.
        assertEquals(25, bar.getMax());
        // Progress counts seconds above the 10 s minimum: max 25 is 35 − 10 and progress 20 is 30
        // − 10.
        assertEquals(20, bar.getProgress());
        assertEquals(String.format(app.getString(R.string.max), "00:35"), label(R.id.length_max));
        assertEquals(String.format(app.getString(R.string.set_video_length), "00:30"), label(R.id.target_length));
        assertTrue(view(R.id.length_30sec).isSelected());

        view(R.id.length_15sec).performClick();
        // The 15 s button sets progress 5, which is 15 − 10.
        assertEquals(5, bar.getProgress());
        assertEquals(15, activity.getThemeManager().getLengthConfig().getTargetLength());
        assertTrue(view(R.id.length_15sec).isSelected());
        assertFalse(view(R.id.length_30sec).isSelected());

        view(R.id.length_1min).performClick();
        // One minute exceeds the 35 s limit, so only a toast appears and the length stays 15.
        assertEquals(app.getString(R.string.wrong_length_1min_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(15, activity.getThemeManager().getLengthConfig().getTargetLength());

        // Progress 22 maps to 22 + 10 = 32 s. This matches no preset button, so 15 s loses its
        // selected state.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 22, true);
        assertEquals(32, activity.getThemeManager().getLengthConfig().getTargetLength());
        assertEquals(String.format(app.getString(R.string.set_video_length), "00:32"), label(R.id.target_length));
        assertFalse(view(R.id.length_15sec).isSelected());
    }

    /**
     * Builds a fresh row from the adapter instead of reading an on-screen child, so it reflects
     * the adapter's current state.
     */
    private static Object stateIcon(ListView list, int position) {
        return ((ImageView) list.getAdapter().getView(position, null, list).findViewById(R.id.state_image_view)).getDrawable();
    }

    private static void playable(File file) {
        // Registers a 2000 ms duration with no preparation delay for that path, so a player set to
        // it can start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    @Test
    public void musicTracksPlayWithTheirStatesAndTheSelectionIsKept() throws Exception {
        File mine = media.audio("Home song", "Me");
        playable(mine);
        playable(new File(app.getCacheDir(), "music/evening.wav"));
        openStep2(1);
        openTab(R.id.action_music);
        ListView popular = (ListView) view(R.id.popular_music_list);
        // The popular list holds three tracks.
        assertEquals(3, popular.getCount());

        popular.getChildAt(1).performClick();
        assertTrue(popular.getAdapter().getView(1, null, popular).findViewById(R.id.selection_image_view).isSelected());
        // A tapped row is selected at once and shows the loading icon until playback starts, when
        // the equalizer runs.
        assertTrue(stateIcon(popular, 1) instanceof LoadingDrawable);
        until(() -> stateIcon(popular, 1) instanceof EqualizerDrawable);
        assertTrue(((EqualizerDrawable) stateIcon(popular, 1)).isRunning());

        ((TabHost) view(R.id.tabHost)).setCurrentTab(1);
        // The second tab's list is filled in the background from the store's audio table.
        ListView own = (ListView) view(R.id.my_music_list);
        until(() -> own.getCount() > 0);
        own.getAdapter().getView(0, null, own).performClick();
        idle();
        assertTrue(stateIcon(own, 0) instanceof EqualizerDrawable);
        // Picking one's own track moves the selection away from the popular row.
        assertFalse(popular.getAdapter().getView(1, null, popular).findViewById(R.id.selection_image_view).isSelected());
        openTab(R.id.action_theme);
        // Leaving the music tab stops the playing indicator.
        assertFalse(stateIcon(own, 0) instanceof EqualizerDrawable);
        openTab(R.id.action_music);

        recreate();
        MusicManager music = activity.getThemeManager().getMusicHelper();
        // After recreation the selection is still the own list's track, named by its title column,
        // with the second tab open.
        assertEquals(MusicListType.MY, music.getSelectedListType());
        assertEquals(mine.getPath(), music.getTrackPath());
        assertEquals("Home song", music.getTrackName());
        assertEquals(1, ((TabHost) view(R.id.tabHost)).getCurrentTab());
    }
}
