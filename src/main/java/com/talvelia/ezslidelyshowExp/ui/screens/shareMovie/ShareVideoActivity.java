/*
 * Share screen for a finished movie that hosts ShareVideoFragment and serves its ShareActions
 * calls. The movie is parsed from the intent during setupActionBar, before the fragment exists.
 * Sharing to Messenger branches on whether the screen was opened by Messenger as an ACTION_PICK
 * request: in that case the video is handed back and the flow ends, otherwise Messenger is
 * launched. Other sharing goes through a system chooser. Privacy is flipped locally and written to
 * the movie repository, and finishing or pressing back returns to ComposeVideoActivity.
 */
package com.talvelia.ezslidelyshowExp.ui.screens.shareMovie;

import android.app.ActionBar;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentTransaction;

import app.common.models.movies.SharedMovie;
import app.common.services.analytics.Analytics;
import app.common.services.intents.ShareDataParser;

import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.talvelia.ezslidelyshowExp.facebookMessengerPlugin.R;
import com.talvelia.ezslidelyshowExp.ui.compoundViews.EZTextView;
import com.talvelia.ezslidelyshowExp.ui.core.BaseActivity;
import com.talvelia.ezslidelyshowExp.ui.screens.composeVideo.ComposeVideoActivity;
import com.talvelia.ezslidelyshowExp.ui.screens.shareMovie.ShareVideoFragment.ShareActions;

import java.io.File;
import java.util.HashMap;

public class ShareVideoActivity extends BaseActivity implements ShareActions {

    /**
     * Request code for requesting share to Facebook messenger.
     */
    private static final int MESSENGER_REQUEST_CODE = 987;

    /**
     * Set by setupActionBar, which onCreate calls before adding the fragment; every ShareActions
     * method relies on it being non-null.
     */
    private SharedMovie movie;

    @Override
    public String getVideoPath() {
        return movie.getPath();
    }

    @Override
    public Uri getVideoUri() {
        // Unlike getVideoPath, which returns a local file path, this parses the movie's URL.
        return Uri.parse(movie.getUrl());
    }

    @Override
    public void shareOnFacebook() {
        Analytics.INSTANCE.trackEvent("[Clicked Share on Facebook] - Clicked Share on Facebook", null);
    }

    @Override
    public void onBackPressed() {
        openComposeVideo();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_activity_layout);

        Analytics.INSTANCE.track(this, "[Screen Load] - Loaded Preview & Share Screen", null);

        setupActionBar();

        if (savedInstanceState == null) {
            showOptionsFragment();
        }
    }

    @Override
    public void onVideoReady() {
        Analytics.INSTANCE.track(this, "[Played Movie] - Played Movie", null);
    }

    @Override
    public void togglePrivacy() {
        // Flips the flag first, then stores the new value and logs it. For example, if the movie
        // was public, it becomes private, the repository gets false and the event carries "false".
        movie.setPublic(!movie.isPublic());

        getServices().getMovieRepository().setPublic(movie.getHashId(), movie.isPublic());

        final HashMap<String, String> params = new HashMap<>();
        params.put("Public", Boolean.toString(movie.isPublic()));
        Analytics.INSTANCE.trackEvent("[Clicked Privacy] - Set Privacy", params);
    }

    @Override
    public boolean isPublic() {
        return movie.isPublic();
    }

    @Override
    public void shareOnMessenger() {
        final ShareToMessengerParams content = ShareToMessengerParams.newBuilder(toFileUri(movie.getPath()), "video/mp4").build();

        final Intent intent = getIntent();
        // An ACTION_PICK launch means Messenger opened this screen to pick content. In that case
        // the video is returned to Messenger with finishShareToMessenger and the app flow is
        // closed; otherwise Messenger is started fresh with MESSENGER_REQUEST_CODE.
        final boolean initiatedByMessenger = intent != null && Intent.ACTION_PICK.equals(intent.getAction());
        if (initiatedByMessenger) {
            MessengerUtils.finishShareToMessenger(this, content);
            getServices().finishFlow(this);
        } else {
            MessengerUtils.shareToMessenger(this, MESSENGER_REQUEST_CODE, content);
        }

        final HashMap<String, String> params = new HashMap<>();
        params.put("Initiated By Facebook", Boolean.toString(initiatedByMessenger));
        Analytics.INSTANCE.trackEvent("[Clicked Messenger Send]", params);
    }

    @Override
    public void shareOnOther() {
        Analytics.INSTANCE.trackEvent("[Clicked Share on Other Places] - Clicked Share on Other Places", null);

        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        final String shareText = getResources().getString(R.string.shareVideoVia);
        // Same URI rule as the Messenger path: a content URI on API 24 and later, a file URI
        // below.
        final Uri videoUri = toFileUri(movie.getPath());
        shareIntent.setType("video/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
        shareIntent.putExtra(Intent.EXTRA_TEXT, "#clipmaker");
        startActivity(Intent.createChooser(shareIntent, shareText));
    }

    private void openComposeVideo() {
        final Intent intent = new Intent(this, ComposeVideoActivity.class);
        intent.putExtra("NOTIFY_VIDEO_IN_GALLERY", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void setupActionBar() {
        // Parsing happens here rather than separately in onCreate, so setupActionBar has to run
        // before anything reads movie.
        movie = new ShareDataParser(getIntent()).parse();

        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.custom_action_bar);

        final View customView = actionBar.getCustomView();
        final ImageView finishButton = customView.findViewById(R.id.nextBtn);
        final EZTextView titleLabel = customView.findViewById(R.id.title);

        titleLabel.setText(R.string.shareYourTalvelia);
        titleLabel.setEnabled(false);

        final Intent intent = getIntent();
        // In the Messenger pick flow the finish button is hidden, so the flow ends through
        // shareOnMessenger. Otherwise it shows a check mark that returns to composing.
        if (intent != null && Intent.ACTION_PICK.equals(intent.getAction())) {
            finishButton.setVisibility(View.GONE);
        } else {
            finishButton.setImageResource(R.drawable.check_mark);
            finishButton.setOnClickListener(new FinishClickListener());
        }
    }

    private void showOptionsFragment() {
        final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Replaces, rather than adds, any fragment in the container and tags it with the class
        // name. It is called only on first creation, because the fragment manager restores it
        // after recreation.
        fragmentTransaction.replace(R.id.fragmentContainer, new ShareVideoFragment(), ShareVideoFragment.class.getName());
        fragmentTransaction.commit();
    }

    private Uri toFileUri(String filePath) {
        final File file = new File(filePath);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        } else {
            return Uri.fromFile(file);
        }
    }

    /**
     * Logs the finish click, then leaves the same way as back, through openComposeVideo.
     */
    private class FinishClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Analytics.INSTANCE.trackEvent("[Clicked Finish] - Clicked Finish", null);
            openComposeVideo();
        }
    }
}
