/*
 * Drives one form through three modes (sign in, sign up and password reset) by collapsing or
 * expanding field holders and swapping the title, description, button text and the clickable links
 * that switch modes. A button press checks only the holders marked visible, then passes the mode's
 * action number (1 to 3) to performAction. onAction turns these numbers into AuthClient requests
 * and disables the button and the alternative link. The session listener reports back with 4,
 * which re-enables them, or 5, which navigates back. onViewCreated must measure and tag the
 * holders before setMode runs, and the mode survives recreation through the saved-state key
 * signInMode.
 */
package com.talvelia.ezslidelyshowExp.ui.screens.signIn;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.talvelia.ezslidelyshowExp.facebookMessengerPlugin.R;
import com.talvelia.ezslidelyshowExp.ui.compoundViews.EZButton;
import com.talvelia.ezslidelyshowExp.ui.compoundViews.EZEditText;
import com.talvelia.ezslidelyshowExp.ui.compoundViews.EZTextView;

import common.core.auth.AuthClient;
import common.core.auth.api.model.SelectionListener;
import common.core.ui.base.fragments.BaseFragment;
import app.core.ui.common.util.ViewUtils;
import app.core.ui.common.util.VisibilityWatcher;

public class SignInFragment extends BaseFragment<SignInFragment.SignInHost> {
    private EZTextView titleView;
    private View nameHolder;
    private EZEditText firstNameField;
    private EZEditText lastNameField;
    private EZEditText emailField;
    private EZEditText passwordField;
    private EZTextView descriptionView;
    private EZButton actionButton;
    private EZTextView alternativeView;
    /**
     * Created anew in every onStart and stopped in onStop; null before the first start.
     */
    private VisibilityWatcher alternativeController;
    private View rootView;
    private View dialogHolder;

    /**
     * Measured once in onViewCreated; every AnimatedFieldHolder uses it as the full expanded
     * height, whichever view it wraps.
     */
    private int nameHolderHeight;
    /**
     * Written by setMode and saved by name in onSaveInstanceState.
     */
    private SignInMode mode = SignInMode.SIGN_IN;

    /**
     * Handed to onViewCreated and onAction; supplies the auth client for requests and the way out
     * once a session is saved.
     */
    public interface SignInHost {
        AuthClient getAuthenticator();
        void navigateBack();
    }

    /**
     * setMode binds each constant to a button action number: SIGN_IN to 1, SIGN_UP to 2,
     * FORGOT_PASSWORD to 3.
     */
    private enum SignInMode {
        SIGN_IN,
        SIGN_UP,
        FORGOT_PASSWORD;
    }
    /**
     * Receives the results of all three requests made in onAction. Each callback ends the waiting
     * state through performAction with 4, except a saved session, which sends 5, so the controls
     * stay disabled while the host navigates back.
     */
    private final UserSessionListener userSessionListener = new UserSessionListener() {
        // On success without a session, shows the alert whose ids name a sent reset email, returns
        // to sign-in mode, then re-enables the controls.
        @Override
        public void onCleared() {
            super.onCleared();
            showAlert(R.string.reset_password_email_sent_title,R.string.reset_password_email_sent_text);
            // After the fragment has left its activity, its resources can no longer be read.
            if (isAdded()) setMode(SignInMode.SIGN_IN, true);
            performAction(4);

        }

        @Override
        public void saveUserSession(SelectionListener authInfo) {
            super.saveUserSession(authInfo);
            performAction(5);
        }

        @Override
        public void onError(AuthClient.ErrorCode errorCode) {
            super.onError(errorCode);
            // Re-enables the button and link before the alert, so the user can correct the form
            // and retry.
            performAction(4);
            // Known codes get their own alert; any other code falls through to the general server
            // error.
            switch (errorCode) {
                case WRONG_EMAIL_OR_PASSWORD:
                    showAlert(R.string.incorrect_email_password_error_alert_title, R.string.incorrect_email_password_error_alert_text);
                    break;
                case EMAIL_ALREADY_EXISTS:
                    showAlert(R.string.email_already_exists_error_alert_title, R.string.email_already_exists_error_alert_text);
                    break;
                case EMAIL_NOT_FOUND:
                    showAlert( R.string.email_address_not_found_title, R.string.email_address_not_found_text);
                    break;
                case NO_INTERNET:
                    showAlert(R.string.general_server_error_alert_title, R.string.check_your_internet_connection_and_try_again);
                    break;
                default:
                    showAlert(R.string.general_server_error_alert_title, R.string.general_server_error_alert_text);
                    break;
            }
        }

    };

    /**
     * Casts the found view to TextView, so each id passed must name a TextView inside rootView; a
     * missing id yields null and a NullPointerException.
     */
    private static String readText(View rootView, int viewId) {
        return ((TextView) rootView.findViewById(viewId)).getText().toString();
    }

    /**
     * The view passed is the field or holder itself, and its tag must hold the AnimatedFieldHolder
     * set in onViewCreated.
     */
    private void setHolderVisible(View rootView, boolean visible, boolean animate) {
        ((AnimatedFieldHolder) rootView.getTag()).setVisible(visible, animate);
    }

    /**
     * Every id must resolve within rootView; with no ids the loop does nothing.
     */
    private static void setEnabledForIds(View rootView, boolean enabled, int... ids) {
        for(int i : ids) {
            View view = rootView.findViewById(i);
            view.setEnabled(enabled);
        }
    }

    /**
     * Stores the mode first so a later save captures it, then rewires the whole form. Only the
     * name and password holders are toggled; the email holder keeps the visibility it had when
     * tagged. For example, FORGOT_PASSWORD hides both, leaves the email field, and binds the
     * button to action 3.
     */
    private void setMode(SignInMode mode, boolean animate) {
        this.mode = mode;
        switch (mode) {
            case SIGN_IN: {
                titleView.setText(R.string.signInTitle);
                setHolderVisible(nameHolder, false, animate);
                setHolderVisible(passwordField, true, animate);
                descriptionView.setText(buildSignInDescription());
                actionButton.setText(R.string.signInBtnText);
                // Replaces the previous click listener, since a View keeps only one; the number is
                // the action later passed to performAction.
                actionButton.setOnClickListener(new ActionClickListener(1));
                alternativeView.setText(buildSignInPrompt());
            } break;
            case SIGN_UP: {
                titleView.setText(R.string.signUpTitle);
                setHolderVisible(nameHolder, true, animate);
                setHolderVisible(passwordField, true, animate);
                descriptionView.setText(buildSignUpDescription());
                descriptionView.requestLayout();
                actionButton.setText(R.string.signUpBtnText);
                actionButton.setOnClickListener(new ActionClickListener(2));
                alternativeView.setText(buildSignUpPrompt());
            } break;
            case FORGOT_PASSWORD: {
                titleView.setText(R.string.forgotPasswordTitle);
                setHolderVisible(nameHolder, false, animate);
                setHolderVisible(passwordField, false, animate);
                descriptionView.setText(buildForgotPasswordDescription());
                actionButton.setText(R.string.forgotPasswordBtnText);
                actionButton.setOnClickListener(new ActionClickListener(3));
                alternativeView.setText(buildForgotPasswordPrompt());
            } break;
        }
    }

    /**
     * Captures the action number when setMode builds it; a failed validation has already shown its
     * alert, so nothing else happens.
     */
    private class ActionClickListener implements View.OnClickListener {
        private final int actionMode;

        private ActionClickListener(int actionMode) {
            this.actionMode = actionMode;
        }


        @Override
        public void onClick(View v) {
            if(validateFields()) {
                performAction(actionMode);
            }
        }
    }

    /**
     * Does nothing when the fragment has no activity, which covers callbacks arriving after it was
     * detached; the OK button has no listener and only dismisses the dialog.
     */
    private void showAlert(int titleId, int messageId) {
        FragmentActivity activity = getActivity();
        if(activity == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(titleId);
        builder.setMessage(messageId);
        builder.setPositiveButton(R.string.ok, null);
        builder.show();
    }

    /**
     * Reuses the sign-in prompt, so from password reset the link leads to sign-up.
     */
    private CharSequence buildForgotPasswordPrompt() {
        return buildSignInPrompt();
    }

    private CharSequence buildForgotPasswordDescription() {
        return getString(R.string.inOrderToResetPassword);
    }

    /**
     * Formats the prompt with the link text inserted and finds it, so the click and colour spans
     * cover only those characters. For example, link text of length 4 found at index 23 gives
     * spans over 23 to 27. The formatted string must contain the inserted text; otherwise indexOf
     * returns -1 and setSpan rejects the range.
     */
    private CharSequence buildSignInPrompt() {
        String joinTalvelia = getString(R.string.joinTalvelia);
        String text = getString(R.string.dontHaveAccountYet, joinTalvelia);
        final int start = text.indexOf(joinTalvelia);
        final int end = start + joinTalvelia.length();
        final int color = getResources().getColor(R.color.talveliaBlue);
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new SignUpSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Switches to sign-up with animation; keeps the superclass link styling but removes the
     * underline.
     */
    private class SignUpSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            setMode(SignInMode.SIGN_UP, true);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }

    /**
     * The whole string is one link, from 0 to its length; no colour span is added, so its colour
     * comes from ClickableSpan's link colour.
     */
    private CharSequence buildSignInDescription() {
        String forgotPassword = getString(R.string.forgotPassword);
        final int start = 0;
        final int end = forgotPassword.length();
        SpannableString spannableString = new SpannableString(forgotPassword);
        spannableString.setSpan(new ForgotPasswordSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Switches to reset mode with animation, which collapses the password holder.
     */
    private class ForgotPasswordSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            setMode(SignInMode.FORGOT_PASSWORD, true);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }

    /**
     * Same pattern as buildSignInPrompt with the sign-in link text; the formatted string must
     * likewise contain it.
     */
    private CharSequence buildSignUpPrompt() {
        String signIn = getString(R.string.sign_in);
        String text = getString(R.string.alreadyHaveAccount, signIn);
        final int start = text.indexOf(signIn);
        final int end = start + signIn.length();
        final int color = getResources().getColor(R.color.talveliaBlue);
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new SignInSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Returns to sign-in mode with animation, collapsing the name holder.
     */
    private class SignInSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            setMode(SignInMode.SIGN_IN, true);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }

    /**
     * Places two separate link spans; indexOf finds the first occurrence of each term, so a term
     * that also appears earlier in the text would be linked there.
     */
    private CharSequence buildSignUpDescription() {
        String privacyPolicy = getString(R.string.privacyPolicy);
        String termsOfService = getString(R.string.termsOfService);
        String text = getString(R.string.byCreatingAccountYouAgree, privacyPolicy, termsOfService);
        final int privacyPolicyStart = text.indexOf(privacyPolicy);
        final int termsOfServiceStart = text.indexOf(termsOfService);
        SpannableString ss=new SpannableString(text);
        ss.setSpan(new PrivacyPolicySpan(), privacyPolicyStart, privacyPolicyStart+privacyPolicy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new TermsOfServiceSpan(), termsOfServiceStart, termsOfServiceStart+termsOfService.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * Opens the privacy policy address from resources in whatever app handles ACTION_VIEW for it;
     * drawn bold and without underline.
     */
    private class PrivacyPolicySpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            Uri uri = Uri.parse(getString(R.string.privacyPolicyUrl));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.setFakeBoldText(true);
        }
    }

    /**
     * Same as PrivacyPolicySpan, with the terms of service address.
     */
    private class TermsOfServiceSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            Uri uri = Uri.parse(getString(R.string.termsOfServiceUrl));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.setFakeBoldText(true);
        }
    }

    /**
     * Checks names, then email, then password, stopping at the first failure with a single alert.
     * A holder counts as visible by its target state, which flips when an animation starts. For
     * example, in sign-in mode with a valid email and a 7-character password, the name check is
     * skipped and the password-too-short alert appears, returning false.
     */
    private boolean validateFields() {
        if (((AnimatedFieldHolder) nameHolder.getTag()).isVisible()) {
            if (TextUtils.isEmpty(firstNameField.getText())) {
                showAlert(R.string.missing_field_error_alert_title, R.string.missing_first_name_error_alert_text);
                return false;
            } else if (TextUtils.isEmpty(lastNameField.getText())) {
                showAlert(R.string.missing_field_error_alert_title, R.string.missing_last_name_error_alert_text);
                return false;
            }
        }
        // setMode never toggles the email holder, so this check runs whenever that holder was
        // visible when tagged.
        if (((AnimatedFieldHolder) emailField.getTag()).isVisible()) {
            if (TextUtils.isEmpty(emailField.getText())) {
                showAlert(R.string.missing_field_error_alert_title, R.string.missing_email_error_alert_text);
                return false;
            } else if (!Patterns.EMAIL_ADDRESS.matcher(emailField.getText()).matches()) {
                showAlert(R.string.invalid_email_address_error_alert_title,R.string.invalid_email_address_error_alert_text);
                return false;
            }
        }
        if (((AnimatedFieldHolder) passwordField.getTag()).isVisible()) {
            if (TextUtils.isEmpty(passwordField.getText())) {
                showAlert(R.string.missing_field_error_alert_title,R.string.missing_password_error_alert_text);
                return false;
            } else if (passwordField.length() < 8) {
                showAlert(R.string.password_too_short_error_alert_title,R.string.password_too_short_error_alert_text);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ViewUtils.release(getView());
    }

    /**
     * A fresh controller watches rootView on each start, paired with the stop call in onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        alternativeController = new AlternativeLinkController(rootView);
        alternativeController.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        alternativeController.stop();
    }

    /**
     * The inflated view is not attached here, because the fragment's container adds it; it is also
     * stored for onStart.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_sign_in_talvelia, container, false);
        return rootView;
    }

    /**
     * Order matters: views are found, the name holder is measured, the three holders are tagged,
     * and only then does setMode run, since it reads both the views and the tags.
     */
    @Override
    protected void onViewCreated(View rootView, Bundle savedInstanceState, SignInHost signInHost) {
        this.rootView = getView();

        dialogHolder = this.rootView.findViewById(R.id.dialogHolder);
        titleView = this.rootView.findViewById(R.id.signInTitle);
        nameHolder = this.rootView.findViewById(R.id.firstLastNameHolder);

        firstNameField = this.rootView.findViewById(R.id.firstName);
        lastNameField = this.rootView.findViewById(R.id.lastName);
        emailField = this.rootView.findViewById(R.id.emailAddress);
        passwordField = this.rootView.findViewById(R.id.password);
        descriptionView = this.rootView.findViewById(R.id.signInDescription);
        actionButton = this.rootView.findViewById(R.id.signInAction);
        alternativeView = this.rootView.findViewById(R.id.signInAlternative);

        // Without a LinkMovementMethod, the ClickableSpans in these two views would not receive
        // taps.
        descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
        alternativeView.setMovementMethod(LinkMovementMethod.getInstance());

        // Measured before any collapse, so nameHolderHeight holds the expanded height the
        // animations need.
        nameHolder.measure(-1, -2);
        nameHolderHeight = nameHolder.getMeasuredHeight();

        // Each holder reads its starting visibility from its view here; setMode and validateFields
        // cast these tags.
        nameHolder.setTag(new AnimatedFieldHolder(nameHolder));
        emailField.setTag(new AnimatedFieldHolder(emailField));
        passwordField.setTag(new AnimatedFieldHolder(passwordField));

        // On a fresh start the form opens in sign-in mode without animation. After restoration the
        // saved mode is applied again.
        if(savedInstanceState == null) {
            setMode(SignInMode.SIGN_IN, false);
        } else {
            // The stored name must match a SignInMode constant; valueOf throws on any other
            // string, including null from a missing key.
            setMode(SignInMode.valueOf(savedInstanceState.getString("signInMode")), false);
        }
    }

    /**
     * Stores the enum name under the key read back in onViewCreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("signInMode", mode.name());
    }

    /**
     * Reads all four fields whatever the action, then dispatches. Actions 1 to 3 start requests, 5
     * hands control back to the host, and 4 matches no case. For example, action 1 calls signIn
     * and disables the button and link; the later callback's action 4 only re-enables them.
     */
    @Override
    protected void onAction(SignInHost signInHost, int action, View rootView) {
        String emailAddress = readText(rootView, R.id.emailAddress);
        String password = readText(rootView, R.id.password);
        String firstName = readText(rootView, R.id.firstName);
        String lastName = readText(rootView, R.id.lastName);
        switch (action) {
            case 1: {
                signInHost.getAuthenticator().signIn(userSessionListener, emailAddress, password);
            } break;
            case 2: {
                signInHost.getAuthenticator().signUp(userSessionListener, firstName, lastName, emailAddress, password);
            } break;
            case 3: {
                signInHost.getAuthenticator().resetPassword(userSessionListener, emailAddress);
            } break;
            case 5: {
                signInHost.navigateBack();
            } break;
        }
        // the action controls stay disabled until a request reports back with action 4
        setEnabledForIds(rootView, action == 4, R.id.signInAction, R.id.signInAlternative);
    }

    /**
     * Shows or hides the alternative link when its VisibilityWatcher base calls show or hide.
     */
    private class AlternativeLinkController extends VisibilityWatcher {
        public AlternativeLinkController(View view) {
            super(view);
        }

        @Override
        public void show() {
            alternativeView.setVisibility(View.VISIBLE);
        }

        @Override
        public void hide() {
            alternativeView.setVisibility(View.GONE);
        }
    }

    /**
     * Collapses or expands one view by animating its layout height; visible is the target state,
     * set before any animation starts.
     */
    private class AnimatedFieldHolder {
        final View view;
        private final ValueAnimator animator;
        boolean visible;

        public AnimatedFieldHolder(View view){
            this.view = view;
            visible = view.getVisibility() == View.VISIBLE;
            // One animator from 0 to 1 over 200 ms, reused for both directions.
            animator = ValueAnimator.ofFloat(0f,1f);
            animator.setDuration(200);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Float value = (Float) animation.getAnimatedValue();

                    // Showing, the height scales up with the value; hiding, it scales with 1 minus
                    // the value. For example, with nameHolderHeight 120 and value 0.25, a hiding
                    // view is 90 pixels tall. The direction is read on every frame, and
                    // dialogHolder is relaid out so the container follows.
                    view.getLayoutParams().height = (int) (nameHolderHeight * (visible ? value : 1f - value));
                    view.requestLayout();
                    dialogHolder.requestLayout();
                }
            });
    }

        /**
         * Ignores calls that leave the state unchanged, so setMode can repeat a visibility without
         * restarting the animator; without animation the height jumps straight to its end value.
         */
        public void setVisible(boolean visible, boolean animate) {
            if(this.visible != visible) {
                this.visible = visible;
                if (animate) {
                    animator.start();
                } else {
                    view.getLayoutParams().height = (this.visible ? nameHolderHeight : 0);
                    view.requestLayout();
                    dialogHolder.requestLayout();
                }
            }
        }

        public boolean isVisible() {
            return visible;
        }
    }
}
