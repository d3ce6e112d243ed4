package com.talvelia.ezslidelyshowExp.ui.screens.signIn;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.talvelia.ezslidelyshowExp.AppStart;
import com.talvelia.ezslidelyshowExp.facebookMessengerPlugin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SignInScreenTest {

    @Test
    public void launcherWithNobodySignedInShowsTheSignInLanding() throws Exception {
        Activity activity = AppStart.startLauncher();

        assertTrue(activity instanceof SignInScreen);
        SignInFragment2 landing = (SignInFragment2) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentByTag(SignInFragment2.class.getName());
        assertNotNull(landing);
        View emailButton = landing.getView().findViewById(R.id.email_sign_in);
        assertEquals(View.VISIBLE, emailButton.getVisibility());
        assertTrue(emailButton.isShown());
    }
}
