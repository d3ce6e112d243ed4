/*
 * Mirrors auth-client session events into stored user settings and the analytics userType
 * property: sign-in stores the profile, while sign-out clears only that property.
 */
package com.talvelia.ezslidelyshowExp.ui.screens.signIn;

import app.common.services.analytics.Analytics;
import common.core.auth.AuthClient;
import common.core.auth.api.model.SelectionListener;
import common.core.prefs.user.Settings;

public class UserSessionListener implements AuthClient.Listener {
  @Override
  public void saveUserSession(SelectionListener auth) {
    Settings.setUserId(auth.getUserId());
    Settings.setAccessToken(auth.getAccessToken());
    String firstName = auth.getFirstName();
    // The full name is the first and last names joined by a single space.
    Settings.setFullName(firstName+" "+auth.getLastName());
    Settings.setFirstName(firstName);
    Settings.setEmail(auth.getEmail());
    Settings.setAvatarUrl(auth.getAvatarUrl());
    Settings.setUsername(auth.getUsername());
    Analytics.INSTANCE.setUserProperty("userType", auth.getUserType());
  }
  @Override
  public void onSignOut(AuthClient.Status status) {
    Analytics.INSTANCE.clearUserProperty("userType");
  }
  @Override
  public void onCleared() {
  }
}
