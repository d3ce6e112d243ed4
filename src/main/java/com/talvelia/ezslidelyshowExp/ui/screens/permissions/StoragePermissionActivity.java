/*
 * Explains a refused storage permission and lets the user decide what to do next. The layout
 * depends on whether SessionState reports the permission as denied: one layout asks the user to go
 * to settings, the other offers a retry. The buttons end the screen with RESULT_CANCELED for
 * cancel or no thanks and RESULT_OK for retry, or they open the system app-details page.
 */
package com.talvelia.ezslidelyshowExp.ui.screens.permissions;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.core.content.ContextCompat;

import shared.kit.session.state.SessionState;

import com.talvelia.ezslidelyshowExp.facebookMessengerPlugin.R;
import com.talvelia.ezslidelyshowExp.ui.core.BaseActivity;

public class StoragePermissionActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The package URI points the settings screen at this app's own details page. The activity then
     * finishes without calling setResult, so the caller gets the default RESULT_CANCELED.
     */
    private void openAppSettings() {
        final Uri uri = Uri.fromParts("package", getPackageName(), null);
        final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.no_thanks:
            case R.id.cancel:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.retry:
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.app_info:
                openAppSettings();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int layout;
        // The two layouts contain different sets of buttons; bindClickListener skips any of the
        // four ids that the chosen layout lacks.
        if (SessionState.isStoragePermissionDenied()) {
            layout = R.layout.permission_cannot_continue;
        } else {
            layout = R.layout.permission_retry;
        }

        setContentView(layout);

        bindClickListener(R.id.app_info);
        bindClickListener(R.id.retry);
        bindClickListener(R.id.cancel);
        bindClickListener(R.id.no_thanks);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes with RESULT_OK if the permission was granted meanwhile, so the caller asks again
        // and goes on.
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * The null check is needed because not every layout has every button.
     */
    private void bindClickListener(int viewId) {
        final View view = findViewById(viewId);
        if (view != null) {
            view.setOnClickListener(this);
        }
    }
}
