/*
 * Landing screen with two sign-in buttons whose clicks become numbered actions, handled through
 * BaseFragment's performAction and onAction. The email button hands off to the host. The other
 * button calls signInWithFacebook on the activity's auth client with a listener whose success and
 * error callbacks come back as SIGNED_IN or FAILED actions. Those outcomes therefore run on the
 * main thread, and only while the view and host exist. The button stays disabled while its request
 * is pending, and an error also shows an alert chosen by error code.
 */
package com.talvelia.ezslidelyshowExp.ui.screens.signIn;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talvelia.ezslidelyshowExp.facebookMessengerPlugin.R;
import com.talvelia.ezslidelyshowExp.ui.core.BaseActivity;

import common.core.auth.AuthClient;
import common.core.auth.api.model.SelectionListener;
import common.core.ui.base.fragments.BaseFragment;

/** The sign-in landing view: the email way in, or Facebook's through the sign-in client. */
public class SignInFragment2 extends BaseFragment<SignInFragment2.Host> {
    /**
     * Action codes sent through performAction; they only need to be distinct from one another.
     */
    private static final int SHOW_EMAIL = 1;
    private static final int SIGN_IN_FACEBOOK = 2;
    private static final int SIGNED_IN = 3;
    private static final int FAILED = 4;

    public interface Host {
        void onSignInSuccess();

        void showEmailSignIn();
    }

    private final UserSessionListener userSessionListener = new UserSessionListener() {
        @Override
        public void saveUserSession(SelectionListener auth) {
            // The parent's saveUserSession runs before success is reported.
            super.saveUserSession(auth);
            performAction(SIGNED_IN);
        }

        @Override
        public void onError(AuthClient.ErrorCode errorCode) {
            performAction(FAILED);
            // NO_INTERNET gets the connection message; every other code gets the general server
            // error text. The alert is shown directly, not through performAction.
            showAlert(errorCode == AuthClient.ErrorCode.NO_INTERNET
                    ? R.string.check_your_internet_connection_and_try_again : R.string.general_server_error_alert_text);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sign_in_landing, container, false);
    }

    @Override
    protected void onViewCreated(View view, Bundle savedInstanceState, Host host) {
        view.findViewById(R.id.email_sign_in).setOnClickListener(new ActionClickListener(SHOW_EMAIL));
        view.findViewById(R.id.facebook_sign_in).setOnClickListener(new ActionClickListener(SIGN_IN_FACEBOOK));
    }

    @Override
    protected void onAction(Host host, int action, View view) {
        // FAILED has no case: it only reaches the enabling line below, which turns the button back
        // on.
        switch (action) {
            case SHOW_EMAIL:
                host.showEmailSignIn();
                break;
            case SIGN_IN_FACEBOOK:
                ((BaseActivity) getActivity()).getServices().getAuthClient().signInWithFacebook(userSessionListener);
                break;
            case SIGNED_IN:
                host.onSignInSuccess();
                break;
        }
        // The Facebook button waits for the answer of its request.
        view.findViewById(R.id.facebook_sign_in).setEnabled(action != SIGN_IN_FACEBOOK);
    }

    private void showAlert(int messageId) {
        // The fragment may be detached by the time an error arrives; then no dialog is shown.
        if (getActivity() == null) return;
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.general_server_error_alert_title)
                .setMessage(messageId)
                .setPositiveButton(R.string.ok, null)
                .show();
    }
}
