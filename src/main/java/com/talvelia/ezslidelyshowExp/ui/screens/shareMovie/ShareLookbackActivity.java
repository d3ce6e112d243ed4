/*
 * Hosts ShareLookbackFragment for a finished movie that is read from the launching intent.
 * onCreate parses the SharedMovie, logs the screen view with its hash id, and sets up a custom
 * action bar. On first creation only, it records the hash in the share history and adds the
 * fragment. The fragment calls back for the video path and share clicks, and both the done button
 * and back return to ComposeVideoActivity.
 */
package com.talvelia.ezslidelyshowExp.ui.screens.shareMovie;

import android.app.ActionBar;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentTransaction;

import app.common.models.movies.SharedMovie;
import app.common.services.analytics.Analytics;
import app.common.services.intents.ShareDataParser;

import com.talvelia.ezslidelyshowExp.facebookMessengerPlugin.R;
import com.talvelia.ezslidelyshowExp.ui.compoundViews.EZTextView;
import com.talvelia.ezslidelyshowExp.ui.core.BaseActivity;
import com.talvelia.ezslidelyshowExp.ui.screens.composeVideo.ComposeVideoActivity;

import java.io.File;
import java.util.Hashtable;

public class ShareLookbackActivity extends BaseActivity implements ShareLookbackFragment.ShareCallbacks {

    /**
     * Assigned in onCreate before the fragment is added or restored, so getVideoPath and the other
     * callbacks can rely on it being set.
     */
    private SharedMovie movie;

    @Override
    public String getVideoPath() {
        return movie.getPath();
    }

    @Override
    public void onBackPressed() {
        openComposeVideo();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_activity_layout);

        final Intent intent = getIntent();
        // Parsed on every creation, including recreation after a configuration change, because the
        // field is not saved in the bundle.
        movie = new ShareDataParser(intent).parse();

        final Hashtable<String, String> properties = new Hashtable<>();
        properties.put("Hash ID", movie.getHashId());
        Analytics.INSTANCE.track(this, "[Share Talvelia] - Share screen viewed", properties);

        setupActionBar();

        // Only on first creation: after recreation the fragment manager restores the fragment
        // itself, and the share history does not get the same hash added again.
        if (savedInstanceState == null) {
            getServices().getShareHistory().add(movie.getHashId());
            final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.fragmentContainer, new ShareLookbackFragment());
            fragmentTransaction.commit();
        }
    }

    @Override
    public void onShareClicked() {
        Analytics.INSTANCE.trackWithProperty("[Share Talvelia] - Share button clicked", "Hash ID", movie.getHashId());

        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        final String shareText = getResources().getString(R.string.shareYourVideoVia);
        // Shares a content URI under the authority package name + ".fileprovider" rather than a
        // raw file path, so the receiving app reads the video through that provider.
        final Uri videoUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(movie.getPath()));
        shareIntent.setType("video/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
        shareIntent.putExtra(Intent.EXTRA_TEXT, "#clipmaker");
        // The chooser makes the system show the app picker every time instead of using a
        // remembered default.
        startActivity(Intent.createChooser(shareIntent, shareText));
    }

    @Override
    public void onVideoPlayed() {

    }

    private void setupActionBar() {
        // Replaces the standard action bar contents with a custom view. Its title is set and
        // disabled, and the next button becomes a check mark that leads back to composing.
        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.custom_action_bar);

        final View customView = actionBar.getCustomView();
        final ImageView doneButton = customView.findViewById(R.id.nextBtn);
        final EZTextView titleLabel = customView.findViewById(R.id.title);

        titleLabel.setText(R.string.shareYourVideo);
        titleLabel.setEnabled(false);
        doneButton.setImageResource(R.drawable.check_mark);
        doneButton.setOnClickListener(new DoneClickListener());
    }

    private void openComposeVideo() {
        final Intent intent = new Intent(this, ComposeVideoActivity.class);
        intent.putExtra("NOTIFY_VIDEO_IN_GALLERY", true);
        // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing ComposeVideoActivity in the
        // task. The boolean extra tells that screen about the finished video, and this activity
        // then finishes itself.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private class DoneClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Analytics.INSTANCE.trackWithProperty("[Share Talvelia] - Done button clicked", "Hash ID", movie.getHashId());
            openComposeVideo();
        }
    }
}
