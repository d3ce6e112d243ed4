/*
 * Runs a two-step flow for building a slideshow video: the user first picks media items, then
 * reviews theme, music and duration before a VideoProject is built and handed to the video
 * creator. The current step comes from the fragment back stack depth, because the selection
 * fragment is added without a back stack entry and the title fragment is pushed onto it. The
 * selection, music state and action-bar state survive recreation through the instance-state
 * bundle. The selection is also written to the content cache on pause, so a later fresh launch can
 * offer to recover it. Storage permission is checked on each start, and a refusal is routed
 * through StoragePermissionActivity, whose cancel closes this activity.
 */
package com.talvelia.ezslidelyshowExp.ui.screens.composeVideo;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.talvelia.ezslidelyshowExp.facebookMessengerPlugin.R;
import com.talvelia.ezslidelyshowExp.ui.compoundViews.EZTextView;
import com.talvelia.ezslidelyshowExp.ui.core.BaseActivity;
import com.talvelia.ezslidelyshowExp.ui.screens.captureVideo.CropVideoActivity;
import com.talvelia.ezslidelyshowExp.ui.screens.createMovie.CreateVideoActivity;
import com.talvelia.ezslidelyshowExp.ui.screens.music.MusicListType;
import com.talvelia.ezslidelyshowExp.ui.screens.permissions.StoragePermissionActivity;
import com.talvelia.videomaker.VideoProject;
import com.talvelia.videomaker.model.MediaItem;
import com.talvelia.videomaker.model.ScaleFactor;
import com.talvelia.videomaker.model.VideoItem;
import com.talvelia.videomaker.project.MovieSettings;
import com.talvelia.videomaker.project.OutputConfig;
import com.talvelia.videomaker.rendering.defaults.DefaultRenderer;

import shared.kit.cache.CacheEvents;
import shared.kit.cache.ContentCache;
import shared.kit.io.files.StorageFolders;
import shared.kit.session.state.SessionState;
import shared.kit.ui.settings.flags.Preferences;
import shared.kit.ui.widgets.fragments.MediaBundleHelper;
import shared.kit.ui.widgets.fragments.MediaType;
import shared.kit.ui.widgets.fragments.media.MediaLoader;
import shared.kit.ui.widgets.fragments.media.MediaPickerListener;
import shared.kit.ui.widgets.fragments.media.MediaSelectionFragment;

import app.common.services.analytics.Analytics;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Hosts the media-selection step and the title step. The current step is getCurrentStep(),
 * compared against STEP_SELECTED_MEDIA and STEP_EDIT_TITLE.
 */
public class ComposeVideoActivity extends BaseActivity implements MediaPickerListener,
        SelectionListener, EditVideoFragment.EditVideoHost, ThemesFragment.ThemesHost,
        DurationFragment.DurationFragmentHost, MediaSelectionFragment.MediaSelectionListener,
        RecoverDialog.RecoverCallback, CacheEvents.Listener {
    /**
     * Picked items keyed by item key, shared by the selection grid, the title step and project
     * building; onMediaItemClicked keeps it at no more than 30 entries.
     */
    private MediaSelection selectedItems = new MediaSelection();
    /**
     * Only handed to the ThemeManager when that manager is first created.
     */
    private ScaleFactor scaleFactor = new ScaleFactor(1.0f);

    /**
     * Result code for the system storage permission dialog.
     */
    private static final int PERMISSION_REQUEST = 101;
    /**
     * Result code for the StoragePermissionActivity explanation screen.
     */
    private static final int STORAGE_PERMISSION_REQUEST = 102;
    /**
     * Result code for CropVideoActivity, which every picked video passes through before it joins
     * the selection.
     */
    private static final int RC_CROP = 100;
    /**
     * Step numbers equal back stack entry counts, so they can be compared directly with
     * getCurrentStep().
     */
    private static final int STEP_SELECTED_MEDIA = 0;
    private static final int STEP_EDIT_TITLE = 1;
    private ImageView nextButton;
    private MediaLoader mediaLoader;
    private ThemeManager themeManager;
    /**
     * Read from the launch intent in initActionBar and carried through saved state.
     */
    private boolean recoverFromCrash;
    /**
     * One-shot flag from the launch intent; onResume clears it after showing the gallery notice
     * once.
     */
    private boolean notifyVideoInGallery;
    private EZTextView titleView;
    /**
     * Keeps onStart from starting a second permission request while one is still open; cleared
     * when the system dialog returns and set again whenever the explanation screen is launched.
     */
    private boolean permissionRequested;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // "user_content" is also the key onPause and onCreate use in the content cache, so both
        // stores hold the same serialized form.
        outState.putString("user_content", selectedItems.serialize());
        outState.putString("musicHelper", getThemeManager().getMusicHelper().serialize());

        //Compose video activity
        outState.putBoolean("CVA_IS_RECOVER_FROM_CRUSH", recoverFromCrash);
        outState.putBoolean("CVA_NOTIFY_VIDEO_IN_GALLERY", notifyVideoInGallery);
        outState.putString("CVA_TITLE_TEXT", titleView.getText().toString());
        outState.putBoolean("CVA_TITLE_ENABLED", titleView.isEnabled());
        outState.putBoolean("CVA_NEXT_BTN_ENABLED", nextButton.isEnabled());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Besides the framework's own call, onCreate calls this method directly on recreation, so
        // every step here must give the same result when run twice with one bundle.
        getThemeManager().getMusicHelper().restore(savedInstanceState.getString("musicHelper"));
        restoreSelection(savedInstanceState.getString("user_content"));
        recoverFromCrash = savedInstanceState.getBoolean("CVA_IS_RECOVER_FROM_CRUSH");
        notifyVideoInGallery = savedInstanceState.getBoolean("CVA_NOTIFY_VIDEO_IN_GALLERY");
        // titleView and nextButton must already exist; onCreate runs initActionBar before any call
        // that reaches this point.
        titleView.setText(savedInstanceState.getString("CVA_TITLE_TEXT"));
        titleView.setEnabled(savedInstanceState.getBoolean("CVA_TITLE_ENABLED"));
        nextButton.setEnabled(savedInstanceState.getBoolean("CVA_NEXT_BTN_ENABLED"));
        super.onRestoreInstanceState(savedInstanceState);
    }

    private int getCurrentStep() {
        // Depth 0 is media selection and depth 1 the title step, since only the title fragment is
        // placed on the back stack.
        return getSupportFragmentManager().getBackStackEntryCount();
    }

    private ContentCache getPrefs() {
        // Persistent store used to keep the selection across launches, unlike the instance-state
        // bundle.
        return getServices().getContentCache();
    }

    // Restores a serialized selection and hands it to the theme manager
    private void restoreSelection(String serializedSelection) {
        selectedItems.restore(serializedSelection);
        getThemeManager().setMedia(selectedItems.values());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Pops every back stack entry, which returns to media selection (step 0), and shows its
        // title as back does.
        int currStep = getSupportFragmentManager().getBackStackEntryCount();
        // The count is read once before the loop, so one pop is queued for each entry that existed
        // on arrival.
        for (int i = 0; i < currStep; i++) {
            getSupportFragmentManager().popBackStack();
        }
        // Puts the title text and Next button back into their selection-step state.
        updateSelectionUi();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a non-empty selection is written, so emptying the selection leaves any earlier
        // cached copy in place.
        if (!selectedItems.isEmpty()) {
            getPrefs().remove("user_content");
            getPrefs().putString("user_content", selectedItems.serialize(), true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before the dialog is shown, so later resumes do not show it again.
        if (notifyVideoInGallery) {
            notifyVideoInGallery = false;
            showSeeVideoInGalleryDialog();
        }
    }

    @Override
    public void onBackPressed() {
        int currStep = getSupportFragmentManager().getBackStackEntryCount();
        // At the title step the selection UI is restored before super pops the title fragment; at
        // step 0 the back stack is empty, so super ends the activity.
        switch (currStep) {
            case STEP_SELECTED_MEDIA:
                Analytics.INSTANCE.track("[Select Media Items] - Back Clicked", null);
                break;
            case STEP_EDIT_TITLE:
                Analytics.INSTANCE.track("[Enter A Title] - Back Clicked", null);
                updateSelectionUi();
                break;
        }
        super.onBackPressed();
    }

    @Override
    public MediaLoader getMediaLoader() {
        // Created once on first use; sizes come from the screen metrics at that moment.
        if (mediaLoader == null) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;
            int spacing = getResources().getDimensionPixelSize(R.dimen.media_picker_spacing);
            // Splits the width into three columns with four spacing gaps. Example: width 1080 and
            // spacing 4 give (1080 - 16) / 3 = 354.
            int itemSize = (width - 4 * spacing) / 3;
            // Rows needed to fill the screen height, plus one extra row of three; for example,
            // height 1920 with item size 354 gives ceil(5.42) = 6 rows and 6 * 3 + 3 = 21 items.
            int numOfVisibleRows = (int) Math.ceil((float) height / itemSize);
            int numOfVisibleItems = numOfVisibleRows * 3 + 3;
            mediaLoader = new MediaLoader(null,
                    getContentResolver(),
                    this,
                    itemSize,
                    numOfVisibleItems);
        }

        return mediaLoader;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // The system dialog has returned, so onStart may ask again later.
            case PERMISSION_REQUEST: {
                permissionRequested = false;
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // continue
                } else {
                    // No rationale to show: the user asked not to be asked again
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        SessionState.setStoragePermissionDenied(true);
                    }
                    // Keeps onStart from issuing another request while the explanation screen is
                    // open.
                    permissionRequested = true;
                    Intent intent = new Intent(this, StoragePermissionActivity.class);
                    startActivityForResult(intent, STORAGE_PERMISSION_REQUEST);
                }

                // Other request codes need no handling here.
                return;
            }
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The explanation screen comes first when Android says a rationale should be shown;
        // otherwise the system dialog is shown straight away.
        if (!permissionRequested
                && ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permissionRequested = true;
                Intent intent = new Intent(this, StoragePermissionActivity.class);
                startActivityForResult(intent, STORAGE_PERMISSION_REQUEST);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSION_REQUEST);
            }
        }
    }

    @Override
    public void onConfirmed(boolean recover) {
        // On recovery the cached selection is loaded, the title and Next button are refreshed, and
        // the loader is refreshed so the grid marks the restored items.
        if (recover) {
            restoreSelection(getPrefs().getString("user_content", true));
            updateSelectionUi();
            getMediaLoader().refresh();
        }

        // The cache entry is removed whether or not the user recovers, so the same content is not
        // offered twice.
        getPrefs().remove("user_content");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This layout must hold R.id.fragmentContainer, where commitFragment adds each step.
        setContentView(R.layout.base_activity_layout);

        // Must run before openSelectMediaStep and onRestoreInstanceState, both of which use
        // titleView and nextButton.
        initActionBar();

        // On a fresh start the selection fragment is added and recovery is offered when the cache
        // still holds a selection; on recreation the fragment manager restores the fragments, so
        // only this activity's own state is restored.
        if (savedInstanceState == null) {
            openSelectMediaStep();
            if (getPrefs().getString("user_content", true) != null) {
                new RecoverDialog().showRecoverDialog(this, this);
            }
        } else {
            onRestoreInstanceState(savedInstanceState);
        }
        getThemeManager().loadThemes();
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Location is refreshed only when coarse location is already granted; startCreateVideo
            // attaches it to the project when one is known.
            getServices().getLocationHelper().refresh(false);
        }
    }

    private void initActionBar() {
        recoverFromCrash = getIntent().getBooleanExtra("RECOVER_FROM_CRUSH", false);
        notifyVideoInGallery = getIntent().getBooleanExtra("NOTIFY_VIDEO_IN_GALLERY", false);

        ActionBar actionBar = getActionBar();
        // Replaces the standard action bar with a custom view holding the title and Next button;
        // tapping the title acts as back.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.custom_action_bar);
        View view = actionBar.getCustomView();

        nextButton = view.findViewById(R.id.nextBtn);
        titleView = view.findViewById(R.id.title);
        titleView.setOnClickListener(new BackClickListener());
        nextButton.setOnClickListener(new NextClickListener());
    }

    private void showSeeVideoInGalleryDialog() {
        Preferences prefs = Preferences.INSTANCE;
        String VID_IN_GALLERY_DLG_PRESENTED = "VID_IN_GALLERY_DLG_PRESENTED";
        // The dialog appears only the first time, and that fact is stored in Preferences; every
        // later time a toast is shown instead.
        if (prefs.getBoolean(VID_IN_GALLERY_DLG_PRESENTED, false)) {
            Toast.makeText(this, R.string.toast_seeVideoInGallery, Toast.LENGTH_LONG).show();
        } else {
            prefs.putBoolean(VID_IN_GALLERY_DLG_PRESENTED, true);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.dialog_seeVideoInGallery);
            // With a null listener the positive button only dismisses the dialog.
            builder.setPositiveButton(R.string.dialog_seeVideoInGallery_Create,
                    null);
            builder.show();
        }
    }

    private void updateSelectionUi() {
        // Next is enabled only when at least one item is selected.
        boolean canBuildVideo = !selectedItems.isEmpty();
        nextButton.setEnabled(canBuildVideo);

        Resources resources = getResources();
        // The chosen string is formatted with the item count; for example, three items give the
        // selectImagesCount text with 3 filled in.
        int stringResId = !canBuildVideo ? R.string.selectImages : R.string.selectImagesCount;
        String text = resources.getString(stringResId);
        titleView.setText(String.format(text, selectedItems.size()));
        // Disabled so the title does nothing when tapped during selection; openTitleStep enables
        // it.
        titleView.setEnabled(false);
    }

    /**
     * Needs a non-empty selection, because the cover is the first selected item and
     * iterator().next() throws on an empty collection; the Next button is enabled only when the
     * selection is non-empty.
     */
    private void startCreateVideo() {
        Map<String, String> params = new HashMap<>();
        params.put("Selected Duration", String.valueOf(getThemeManager().getLengthConfig().getTargetLength()));
        Analytics.INSTANCE.track("[Enter A Title] - Duration changed", params);

        //Build the video project
        MovieSettings movieSettings = new MovieSettings();
        movieSettings.setMusic(getThemeManager().getMusicHelper().getTrackPath(), getThemeManager().getMusicHelper().getTrackName());
        logSelectedMusic(getThemeManager().getMusicHelper().getSource() == MusicListType.POPULAR, movieSettings.getSongName());

        String title = String.format(getResources().getString(R.string.defaultTitleStructure), SessionState.getTitleArgument());
        movieSettings.setTitle(title);
        movieSettings.setCover(selectedItems.values().iterator().next());
        movieSettings.setThemeId(getThemeManager().getThemes().getSelectedTheme().getId());
        movieSettings.setDefaultTitle(true);
        // The target length is in seconds and is stored in milliseconds; for example, 30 becomes
        // 30000.
        movieSettings.setDuration(TimeUnit.SECONDS.toMillis(getThemeManager().getLengthConfig().getTargetLength()));

        HashMap<String, String> analyticsParams = new HashMap<>();
        analyticsParams.put("Selected Theme", getThemeManager().getThemes().getSelectedTheme().getName());
        if (getThemeManager().getMusicHelper().getSource() == MusicListType.POPULAR) {
            analyticsParams.put("Selected Song", movieSettings.getSongName());
        }
        analyticsParams.put("Title", title);
        analyticsParams.put("Is Title Default", Boolean.toString(true));
        analyticsParams.put("Video Optimize", Integer.toString(getThemeManager().getLengthConfig().getTargetLength()));
        analyticsParams.put("Total Selected Images", Integer.toString(selectedItems.getImageCount()));
        analyticsParams.put("Total Selected Videos", Integer.toString(selectedItems.getVideoCount()));
        analyticsParams.put("Total Video Max Length", Long.toString(getThemeManager().getLengthConfig().getMaxLength()));
        analyticsParams.put("Total Video Min Length", Long.toString(getThemeManager().getLengthConfig().getMinLength()));


        String folderName = StorageFolders.getFolderPath("TalveliaShow");


        // The project bundles the output settings, a composition built from the theme manager, the
        // movie settings and the analytics parameters.
        VideoProject project = new VideoProject(new OutputConfig(folderName, 640, 640, 30),
                getThemeManager().createComposition(new DefaultRenderer()), movieSettings, analyticsParams);

        if(getServices().getLocationHelper().hasLocation()) project.setLocation(getServices().getLocationHelper().getLocation());

        // Rendering is started before moving on, so CreateVideoActivity opens with the job already
        // running.
        getServices().getVideoCreator().start(this, project);

        Intent intent;
        // When launched with ACTION_PICK, the incoming intent is reused with
        // FLAG_ACTIVITY_FORWARD_RESULT so CreateVideoActivity returns its result to the original
        // caller; setFlags replaces any flags the intent already had.
        if (getIntent() != null && Intent.ACTION_PICK.equals(getIntent().getAction())) {
            intent = getIntent();
            intent.setClass(this, CreateVideoActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        } else {
            intent = new Intent(this, CreateVideoActivity.class);
        }
        startActivity(intent);
    }

    /**
     * The selection is handed to the theme manager before the fragment is shown; Next starts from
     * the current readiness and is later updated by onReadyChanged.
     */
    private void openTitleStep() {
        getServices().getTitleStepHandler().onEnter();

        Analytics.INSTANCE.track("[Screen Load] - Enter A Title", null);
        titleView.setText(R.string.durationTitle);
        titleView.setEnabled(true);
        getThemeManager().setMedia(selectedItems.values());
        nextButton.setEnabled(getThemeManager().isReady());
        // Animated and pushed onto the back stack, which makes getCurrentStep() return 1.
        showFragment(new EditVideoFragment(), EditVideoFragment.class.getName(),
                true, true);
    }

    private void openSelectMediaStep() {
        Analytics.INSTANCE.track("[Screen Load] - Loaded Select Media Items", null);
        titleView.setText(R.string.selectImages);
        titleView.setEnabled(false);
        updateSelectionUi();
        // Left off the back stack so it stays as the base at step 0.
        showFragment(new MediaSelectionFragment(), MediaSelectionFragment.class.getName(),
                false, false);
    }


    private void showFragment(Fragment fragment, String name, boolean animated,
                              boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        commitFragment(transaction, fragment, name, animated, addToBackStack);
    }

    private static void commitFragment(FragmentTransaction transaction,
                                       Fragment fragment, String name,
                                       boolean animated,
                                       boolean addToBackStack) {
        if (animated) {
            transaction.setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit,
                    R.anim.fragment_pop_enter, R.anim.fragment_pop_exit);
        }
        // Uses add rather than replace, so the earlier fragment stays in the container beneath the
        // new one.
        transaction.add(R.id.fragmentContainer,
                fragment, name);
        if (addToBackStack)
            transaction.addToBackStack(name);
        transaction.commit();
    }

    @Override
    public boolean isSelected(MediaItem item) {
        // Items count as selected by key, not by object identity.
        return selectedItems.containsKey(item.getKey());
    }

    @Override
    public void onMediaItemClicked(final MediaItem item) {
        if (isSelected(item)) {
            Analytics.INSTANCE.track("[Select Media Items] - item deselected", null);
            selectedItems.remove(item.getKey());
        } else {
            // The 30-item cap applies only when adding; removing is always allowed.
            if (selectedItems.size() == 30) {
                Analytics.INSTANCE.track("[Select Media Items] - item selected fail. reach the maximum of 30", null);
                Toast.makeText(this, R.string.maxNumOfItemsIsThirty, Toast.LENGTH_SHORT).show();
                return;
            }
            // Videos are not added here; they go through cropping and join the selection in
            // onActivityResult.
            if (item instanceof VideoItem) {
                Bundle bundle = new Bundle();
                try {
                    MediaBundleHelper.write(this, bundle, MediaType.VIDEO_FILE, item);
                    Intent intent = new Intent()
                    .putExtras(bundle)
                    .setClass(this, CropVideoActivity.class);
                    startActivityForResult(intent, RC_CROP);
                } catch (Throwable e) {
                    Toast.makeText(this, R.string.unsupported_media_msg, Toast.LENGTH_SHORT).show();
                }
                return;
            } else {
                Analytics.INSTANCE.track("[Select Media Items] - item selected", null);
                boolean success = true;
                try {
                    // A put that throws is reported with a toast, and the UI is still refreshed
                    // afterwards.
                    selectedItems.put(item.getKey(), item);
                } catch (Throwable e) {
                    success = false;
                }
                if (!success) {
                    Toast.makeText(this, R.string.unsupported_media_msg, Toast.LENGTH_SHORT).show();
                }
            }
        }
        updateSelectionUi();
    }

    @Override
    public ThemeManager getThemeManager() {
        // Created once; the override changes Next only during the title step, so readiness changes
        // during selection do not enable it.
        if (themeManager == null) {
            themeManager = new ThemeManager(this,
                    new Handler(Looper.getMainLooper()),
                    scaleFactor,
                    getServices().getThemeStore(),
                    getServices().getAssetStore()) {
                @Override
                protected void onReadyChanged(boolean ready) {
                    if (getCurrentStep() == STEP_EDIT_TITLE) {
                        nextButton.setEnabled(ready);
                    }
                }
            };
        }
        return themeManager;
    }

    @Override
    public void retryLoad() {
        getThemeManager().loadThemes();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RC_CROP:
                if (resultCode == Activity.RESULT_OK) {
                    Analytics.INSTANCE.track("[Select Media Items] - item selected", null);
                    // The cropped video is read back from the result extras and added under its
                    // own key; the 30-item cap was checked before cropping started.
                    VideoItem croppedVideo = (VideoItem) MediaBundleHelper
                                  .read(this, data.getExtras(), MediaType.VIDEO_FILE);
                    selectedItems.put(croppedVideo.getKey(), croppedVideo);
                    updateSelectionUi();
                    getMediaLoader().refresh();
                }
                break;
            case STORAGE_PERMISSION_REQUEST:
                // If the explanation screen is accepted the system dialog is shown; if it is
                // cancelled the activity closes; any other result is ignored.
                if (resultCode == Activity.RESULT_OK) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            PERMISSION_REQUEST);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    finish();
                }
                break;
        }
    }

    public class NextClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // At step 0, Next stops grid loading and opens the title step; at step 1 it builds the
            // video only once the themes are ready.
            int currStep = getCurrentStep();
            switch (currStep) {
                case STEP_SELECTED_MEDIA:
                    Analytics.INSTANCE.track("[Select Media Items] - Next Clicked", null);
                    getMediaLoader().stopLoading();
                    openTitleStep();
                    break;
                case STEP_EDIT_TITLE:
                    if (getThemeManager().isReady()) {
                        Analytics.INSTANCE.track("[Enter A Title] - Next Clicked", null);
                        startCreateVideo();
                    }
                    break;
            }
        }
    }

    public class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Routes title taps through the same analytics and UI reset as the hardware back key.
            onBackPressed();
        }
    }

    /**
     * The song name is logged only for the popular-music source.
     */
    private static void logSelectedMusic(boolean popularMusic, String songName) {
        Map<String, String> params = new HashMap<>();
        params.put("Music Source", popularMusic ? "Popular" : "My Music");
        if (popularMusic) {
            params.put("Song Name", songName);
        }
        Analytics.INSTANCE.track("[Select Music Item] - Item Selected", params);
    }

}
