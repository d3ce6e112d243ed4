/*
 * Walks the sign-in flow under Robolectric. The launcher goes to the sign-in landing when nobody
 * is signed in and to the composer when a token is stored. The checks cover the Facebook and email
 * ways in, the email form's sign-in, sign-up and reset modes, field checks, server refusals, the
 * policy links and keyboard handling. Fragments are found by their class name used as tag, and
 * taps and submits are followed by idling the main looper. Sign-in checks first create an account
 * through AuthClient, then clear the token.
 */
package com.talvelia.ezslidelyshowExp.ui.screens.signIn;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.talvelia.ezshowbl.services.DownloadService;
import com.talvelia.ezslidelyshowExp.AppStart;
import com.talvelia.ezslidelyshowExp.facebookMessengerPlugin.R;
import com.talvelia.ezslidelyshowExp.ui.screens.composeVideo.ComposeVideoActivity;

import common.core.auth.AuthClient;
import common.core.prefs.user.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDisplay;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity activity;
    private ActivityController<SignInScreen> screen;

    /**
     * Runs main-looper work due within 500 ms, so fragment transactions and posted results land
     * before the assertions.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Looks a fragment up by a tag equal to its class name, so the screen must add the fragment
     * with exactly that tag.
     */
    private View fragmentView(Class<?> type) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(type.getName()).getView();
    }

    /**
     * Landing views belong to SignInFragment2; the email form is SignInFragment.
     */
    private View landing(int id) {
        return fragmentView(SignInFragment2.class).findViewById(id);
    }

    /** The email form, opened from the landing view as the user does. */
    private View openEmailForm() throws Exception {
        // The controller is kept in screen so that a check can recreate the activity later.
        activity = (screen = Robolectric.buildActivity(SignInScreen.class).setup()).get();
        landing(R.id.email_sign_in).performClick();
        idle();
        return fragmentView(SignInFragment.class);
    }

    private static String text(View form, int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }

    private static void fill(View form, String first, String last, String email, String password) {
        ((TextView) form.findViewById(R.id.firstName)).setText(first);
        ((TextView) form.findViewById(R.id.lastName)).setText(last);
        ((TextView) form.findViewById(R.id.emailAddress)).setText(email);
        ((TextView) form.findViewById(R.id.password)).setText(password);
    }

    /**
     * Clicks the which-th ClickableSpan in the view's spanned text. The form's mode and policy
     * links are spans rather than separate views, so the index picks among them in the order
     * getSpans returns.
     */
    private static void tapLink(View form, int id, int which) {
        TextView view = form.findViewById(id);
        ((Spanned) view.getText()).getSpans(0, view.length(), ClickableSpan.class)[which].onClick(view);
        idle();
    }

    private static void submit(View form) {
        form.findViewById(R.id.signInAction).performClick();
        idle();
    }

    /**
     * Reads and clears the latest alert, returning null if none was shown, so each check sees only
     * its own alert.
     */
    private String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = dialog == null ? null : shadowOf(dialog).getMessage().toString();
        ShadowAlertDialog.reset();
        return message;
    }

    /**
     * Leaving for the composer means this screen is finishing and the next started activity is
     * ComposeVideoActivity.
     */
    private void assertLeftForComposer() {
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ComposeVideoActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Signs up through AuthClient, then clears the access token, so the check starts signed out
     * while the account stays stored.
     */
    private void createAccount(String email, String password) {
        new AuthClient(app).signUp(new UserSessionListener(), "Ann", "Lee", email, password);
        idle();
        Settings.setAccessToken(null);
    }

    @Test
    public void launcherWithNobodySignedInShowsTheSignInLanding() throws Exception {
        // With no token, the launcher ends on SignInScreen with both way-in buttons shown.
        activity = AppStart.startLauncher();

        assertTrue(activity instanceof SignInScreen);
        assertTrue(landing(R.id.email_sign_in).isShown());
        assertTrue(landing(R.id.facebook_sign_in).isShown());
    }

    @Test
    public void signedInUserGoesToTheComposerAndRegistersForPush() throws Exception {
        // A stored token sends the launcher on to the composer and starts a service whose intent
        // carries request id 12 and the sender project id string.
        Settings.setAccessToken("token");
        activity = AppStart.startLauncher();

        assertLeftForComposer();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(12, service.getIntExtra("EXT_REQUEST_ID", 0));
        String sender = app.getString(R.string.accessKey_c2dmSender_projectId);
        assertEquals(sender, service.getStringExtra("EXT_PROJ_ID"));

        // Handling that intent in DownloadService stores a registration in the push preferences,
        // and the same value under push_ plus the sender in the app_server preferences.
        Robolectric.buildIntentService(DownloadService.class, service).handleIntent();
        String registration = app.getSharedPreferences("push", Context.MODE_PRIVATE).getString("registration", null);
        assertNotNull(registration);
        assertEquals(registration, app.getSharedPreferences("app_server", Context.MODE_PRIVATE).getString("push_" + sender, null));
    }

    @Test
    public void messengerPickIsHandedOnToTheComposer() {
        // With a token, an ACTION_PICK start is passed on to the composer with its action kept and
        // FLAG_ACTIVITY_FORWARD_RESULT as its only flag.
        Settings.setAccessToken("token");
        Robolectric.buildActivity(SignInScreen.class, new Intent(Intent.ACTION_PICK)).setup();

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, next.getAction());
        assertEquals(Intent.FLAG_ACTIVITY_FORWARD_RESULT, next.getFlags());
        assertEquals(ComposeVideoActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void facebookWayInSignsInAndOpensTheComposer() throws Exception {
        activity = AppStart.startLauncher();
        landing(R.id.facebook_sign_in).performClick();
        idle();

        assertTrue(Settings.isSignedIn());
        assertEquals("Facebook", Settings.getFirstName());
        assertLeftForComposer();
    }

    @Test
    public void emailOpensTheFormAboveTheLandingItsModesSwitchAndBackReturns() throws Exception {
        View form = openEmailForm();
        // The form opens in sign-in mode with the name block at height 0.
        assertEquals(app.getString(R.string.signInTitle), text(form, R.id.signInTitle));
        assertEquals(app.getString(R.string.signInBtnText), text(form, R.id.signInAction));
        View names = form.findViewById(R.id.firstLastNameHolder);
        assertEquals(0, names.getLayoutParams().height);

        // The first link switches to sign-up: the names get height, and the link now offers
        // sign-in. Tapping it again returns to sign-in, whose description link opens
        // forgot-password with the password field at height 0.
        tapLink(form, R.id.signInAlternative, 0);
        assertEquals(app.getString(R.string.signUpTitle), text(form, R.id.signInTitle));
        assertEquals(app.getString(R.string.signUpBtnText), text(form, R.id.signInAction));
        assertTrue(names.getLayoutParams().height > 0);
        assertTrue(text(form, R.id.signInAlternative).contains(app.getString(R.string.sign_in)));

        tapLink(form, R.id.signInAlternative, 0);
        tapLink(form, R.id.signInDescription, 0);
        assertEquals(app.getString(R.string.forgotPasswordTitle), text(form, R.id.signInTitle));
        assertEquals(app.getString(R.string.forgotPasswordBtnText), text(form, R.id.signInAction));
        assertEquals(0, form.findViewById(R.id.password).getLayoutParams().height);
        assertTrue(text(form, R.id.signInAlternative).contains(app.getString(R.string.joinTalvelia)));

        // Back from the form brings the landing back into view.
        activity.onBackPressed();
        idle();
        assertTrue(landing(R.id.email_sign_in).isShown());
    }

    @Test
    public void signUpStoresTheSessionAndOpensTheComposer() throws Exception {
        View form = openEmailForm();
        tapLink(form, R.id.signInAlternative, 0);
        // After recreate, the form is looked up again because the old view belongs to the
        // destroyed activity.
        activity = screen.recreate().get();
        form = fragmentView(SignInFragment.class);
        fill(form, "Ann", "Lee", "ann@example.com", "password1");
        submit(form);

        assertTrue(Settings.isSignedIn());
        assertEquals("Ann", Settings.getFirstName());
        assertLeftForComposer();
    }

    @Test
    public void signInWithTheRightPasswordOpensTheComposer() throws Exception {
        createAccount("ann@example.com", "password1");
        View form = openEmailForm();
        // The email differs in case from the stored one and sign-in still succeeds, so the match
        // ignores that difference.
        fill(form, "", "", "Ann@example.com", "password1");
        submit(form);

        assertTrue(Settings.isSignedIn());
        assertLeftForComposer();
    }

    @Test
    public void eachFieldCheckShowsItsAlertAndSendsNothing() throws Exception {
        View form = openEmailForm();
        tapLink(form, R.id.signInAlternative, 0);
        // Each row fills the four fields and names the string resource expected in the alert. Each
        // row adds one valid field, so every check is reached only after the earlier ones pass.
        String[][] cases = {
                {"", "", "", "", "missing_first_name_error_alert_text"},
                {"Ann", "", "", "", "missing_last_name_error_alert_text"},
                {"Ann", "Lee", "", "", "missing_email_error_alert_text"},
                {"Ann", "Lee", "not-an-email", "", "invalid_email_address_error_alert_text"},
                {"Ann", "Lee", "ann@example.com", "", "missing_password_error_alert_text"},
                {"Ann", "Lee", "ann@example.com", "short", "password_too_short_error_alert_text"},
        };
        for (String[] c : cases) {
            fill(form, c[0], c[1], c[2], c[3]);
            submit(form);
            // The id is looked up by resource name so the table can hold names; the name is also
            // the assertion message.
            int id = app.getResources().getIdentifier(c[4], "string", app.getPackageName());
            assertEquals(c[4], app.getString(id), alertMessage());
            assertTrue(form.findViewById(R.id.signInAction).isEnabled());
        }
        // After all six rows no account is stored and nobody is signed in.
        assertTrue(app.getSharedPreferences("auth_accounts", Context.MODE_PRIVATE).getAll().isEmpty());
        assertFalse(Settings.isSignedIn());
    }

    @Test
    public void serverRefusalsShowTheirAlertsAndUnlockTheForm() throws Exception {
        createAccount("ann@example.com", "password1");
        View form = openEmailForm();

        // A wrong password, an existing email on sign-up, an unknown email on reset and a missing
        // network each show their own alert and leave the form usable.
        fill(form, "", "", "ann@example.com", "wrongpassword");
        submit(form);
        assertEquals(app.getString(R.string.incorrect_email_password_error_alert_text), alertMessage());
        assertTrue(form.findViewById(R.id.signInAction).isEnabled());
        assertTrue(form.findViewById(R.id.signInAlternative).isEnabled());

        tapLink(form, R.id.signInAlternative, 0);
        fill(form, "Ann", "Lee", "ann@example.com", "password2");
        submit(form);
        assertEquals(app.getString(R.string.email_already_exists_error_alert_text), alertMessage());

        // The first tap returns from sign-up to sign-in, and the second opens reset.
        tapLink(form, R.id.signInAlternative, 0);
        tapLink(form, R.id.signInDescription, 0);
        fill(form, "", "", "nobody@example.com", "");
        submit(form);
        assertEquals(app.getString(R.string.email_address_not_found_text), alertMessage());

        // With null active network info, the reset for a known email fails with the connection
        // alert.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        fill(form, "", "", "ann@example.com", "");
        submit(form);
        assertEquals(app.getString(R.string.check_your_internet_connection_and_try_again), alertMessage());
        assertTrue(form.findViewById(R.id.signInAction).isEnabled());
        assertFalse(Settings.isSignedIn());
    }

    @Test
    public void resetOfAKnownEmailShowsTheSentAlertAndReturnsToSignIn() throws Exception {
        createAccount("ann@example.com", "password1");
        View form = openEmailForm();
        tapLink(form, R.id.signInDescription, 0);
        fill(form, "", "", "ann@example.com", "");
        submit(form);

        // A known email gets the sent alert, and the form goes back to sign-in mode.
        assertEquals(app.getString(R.string.reset_password_email_sent_text), alertMessage());
        assertEquals(app.getString(R.string.signInTitle), text(form, R.id.signInTitle));
        assertTrue(form.findViewById(R.id.signInAction).isEnabled());

        // A second reset is submitted and back is pressed with no idle in between; this part
        // asserts nothing and only has to finish without an exception.
        tapLink(form, R.id.signInDescription, 0);
        // left before the answer
        form.findViewById(R.id.signInAction).performClick();
        activity.onBackPressed();
        idle();
    }

    @Test
    public void privacyAndTermsLinksOpenTheBrowser() throws Exception {
        View form = openEmailForm();
        tapLink(form, R.id.signInAlternative, 0);
        // Earlier started activities are cleared so that the next two reads return the two link
        // intents.
        shadowOf(app).clearNextStartedActivities();

        // In sign-up mode the description holds the privacy link first and the terms link second,
        // each opening ACTION_VIEW on its url resource.
        tapLink(form, R.id.signInDescription, 0);
        Intent privacy = shadowOf(app).getNextStartedActivity();
        tapLink(form, R.id.signInDescription, 1);
        Intent terms = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(app.getString(R.string.privacyPolicyUrl), privacy.getDataString());
        assertEquals(app.getString(R.string.termsOfServiceUrl), terms.getDataString());
    }

    @Test
    public void alternativeLinkHidesWhileTheKeyboardCoversTheForm() throws Exception {
        View form = openEmailForm();
        View link = form.findViewById(R.id.signInAlternative);
        assertEquals(View.VISIBLE, link.getVisibility());

        // The keyboard leaves the top half of the display visible.
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        // Halving the display height and dispatching a global layout hides the link with GONE.
        // Restoring the height and dispatching again shows it.
        int height = form.getRootView().getHeight();
        display.setHeight(height / 2);
        form.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(View.GONE, link.getVisibility());

        display.setHeight(height);
        form.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(View.VISIBLE, link.getVisibility());
    }
}
