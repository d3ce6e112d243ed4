/*
 * Either skips straight to the video composer when the user is already signed in, or hosts the
 * sign-in fragments until sign-in succeeds. Both paths leave through navigateBack, which starts
 * the download service, opens ComposeVideoActivity and finishes this activity.
 */
package com.talvelia.ezslidelyshowExp.ui.screens.signIn;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.talvelia.ezshowbl.services.DownloadService;
import com.talvelia.ezslidelyshowExp.facebookMessengerPlugin.R;
import com.talvelia.ezslidelyshowExp.ui.core.BaseActivity;
import com.talvelia.ezslidelyshowExp.ui.screens.composeVideo.ComposeVideoActivity;

import app.common.services.analytics.Analytics;
import common.core.auth.AuthClient;
import common.core.prefs.user.Settings;

public class SignInScreen extends BaseActivity implements SignInFragment2.Host, SignInFragment.SignInHost {
  @Override
  public AuthClient getAuthenticator() {
    return getServices().getAuthClient();
  }

  @Override
  public void onSignInSuccess() {
    // Successful sign-in takes the same exit path as a start with an existing session.
    navigateBack();
  }

  private void startDownloadService() {
    String projId = getString(R.string.accessKey_c2dmSender_projectId);
    Intent intent = new Intent(this, DownloadService.class);
    intent.putExtra("EXT_REQUEST_ID", 12);
    intent.putExtra("EXT_PROJ_ID", projId);
    startService(intent);
  }

  @Override
  public void navigateBack() {
    startDownloadService();
    Intent launchComposeScreen;
    String action = getIntent() != null? getIntent().getAction() : null;
    // For ACTION_PICK the incoming intent is reused and redirected to the composer with
    // FLAG_ACTIVITY_FORWARD_RESULT, so the composer's result goes to whoever started this
    // activity; setFlags replaces any flags the intent had.
    if (Intent.ACTION_PICK.equals(action)) {
      launchComposeScreen = getIntent();
      launchComposeScreen.setClass(this, ComposeVideoActivity.class);
      launchComposeScreen.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
    } else {
      launchComposeScreen = new Intent(this, ComposeVideoActivity.class);
    }
    startActivity(launchComposeScreen);
    // Finishing removes the sign-in screen, so Back from the composer does not return to it.
    finish();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_sign_in);
    Analytics.INSTANCE.trackEvent(this, "[Application Load] - Loaded application", null);
    // Signed-in users never see the sign-in UI.
    if (Settings.isSignedIn()) {
      navigateBack();
    } else if (savedInstanceState == null) {
      final SignInFragment2 signInFragment = new SignInFragment2();
      String fragTitle = SignInFragment2.class.getName();

      FragmentTransaction fragTrans = getSupportFragmentManager().beginTransaction();
      fragTrans.add(R.id.fragmentContainer, signInFragment, fragTitle);
      fragTrans.commit();
    }
  }

  @Override
  public void showEmailSignIn() {
   final SignInFragment newFrag = new SignInFragment();
   String tag = SignInFragment.class.getName();

    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

    // Show the fragment and add the transaction to the back stack so the user can navigate back
    transaction.add(R.id.fragmentContainer, newFrag, tag);
    // Pressing Back pops this transaction and returns from the email form to the first sign-in
    // fragment.
    transaction.addToBackStack(tag);

    // Commit the transaction
    transaction.commit();
  }

}
