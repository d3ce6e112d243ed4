/*
 * Shows the progress of a running video creation by polling the shared VideoCreator every 250 ms
 * through a main-thread Handler, with the activity itself as the posted Runnable. onResume starts
 * the loop and onPause removes pending posts, so polling only happens while the screen is in
 * front. Each poll looks at the creator's state. While processing it updates the progress ring, on
 * success it shows the result and closes, on a general failure it shows an error dialog that
 * closes the screen, and on a connectivity failure it shows a try-again panel. Pressing back asks
 * before cancelling, and the creator's state is saved and restored under a timestamp key.
 */
package com.talvelia.ezslidelyshowExp.ui.screens.createMovie;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.talvelia.ezslidelyshowExp.facebookMessengerPlugin.R;
import com.talvelia.ezslidelyshowExp.ui.core.BaseActivity;
import com.talvelia.videomaker.VideoCreator;
import com.talvelia.videomaker.VideoHelper;

import de.passsy.holocircularprogressbar.HoloCircularProgressBar;

import java.util.Locale;

public class CreateVideoActivity extends BaseActivity implements Runnable, View.OnClickListener {
    private Handler handler;
    private AlertDialog dialog;

    /**
     * Builds a new dialog only when none is showing, so repeated failures during polling never
     * stack dialogs. Both the OK button and cancelling the dialog finish the activity through
     * ExitDialogListener.
     */
    public void showErrorDialog(int errorResourceId) {
        if (dialog == null || !dialog.isShowing()) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(errorResourceId);
            final ExitDialogListener exitDialogListener = new ExitDialogListener();
            builder.setPositiveButton(R.string.ok, exitDialogListener);
            builder.setOnCancelListener(exitDialogListener);

            dialog = builder.create();
            dialog.show();
        }
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        setContentView(R.layout.fragment_create_movie_progress);

        // The id written by onSaveInstanceState is handed back to the creator so it can reload the
        // state saved under that id. The current-time default is used only if the key is missing.
        if (savedState != null) {
            final long stateId = savedState.getLong("state", System.currentTimeMillis());
            getVideoCreator().restoreState(this, stateId);
        }

        // The handler is bound to the main looper, so run() and therefore updateProgress always
        // execute on the UI thread and can touch views.
        handler = new Handler(getMainLooper());
        findViewById(R.id.try_again_button).setOnClickListener(this);
    }

    private void abortCreation() {
        getServices().getVideoCreator().cancel();
        finish();
    }

    /**
     * Expects a fraction from 0 to 1. For example, 0.427 gives round(42.7) = 43, which is shown as
     * the text "43" next to the ring.
     */
    private void showProgress(float progress) {
        final View view = findViewById(R.id.progressBar);
        if (view != null) {
            final HoloCircularProgressBar progressView = (HoloCircularProgressBar) view;
            progressView.setProgress(progress);
        }
        setViewText(R.id.progressBarText, String.format(Locale.getDefault(), "%d", Math.round(progress * 100)));
    }

    private VideoCreator getVideoCreator() {
        return getServices().getVideoCreator();
    }

    private void updateProgress() {

        // Only the PROCESSING branch re-posts this Runnable, so the 250 ms loop keeps itself alive
        // while work continues and stops on its own in every other state.
        switch (getVideoCreator().getState()) {
            case PROCESSING:
                showProgress(getVideoCreator().getProgress());
                handler.postDelayed(this, 250);
                break;
            case FINISHED:
                VideoHelper.onProcessingEnded(this, 1);
                getVideoCreator().showResult(this);
                finish();
                break;
            case FAILED:
                VideoHelper.onProcessingEnded(this, 1);
                showErrorDialog(R.string.dialog_failToSaveForSomeReason);
                break;
            case FAILED_NO_INTERNET:
                VideoHelper.onProcessingEnded(this, 1);
                // Drops any post still queued, for example one posted by onResume before the
                // failure arrived, so polling does not restart behind the try-again panel.
                handler.removeCallbacks(this);
                setViewVisibility(R.id.try_again_layout, View.VISIBLE);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.dialog_abortVideoCreate);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                abortCreation();
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the poll loop while the screen is not in front. onResume restarts it through
        // updateProgress.
        handler.removeCallbacks(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restarts polling and also handles a state the creator reached while the screen was
        // paused, such as having already finished.
        updateProgress();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The timestamp serves as the key under which the creator stores its state. The same key
        // is put in the bundle so onCreate can pass it back to restoreState.
        final long stateId = System.currentTimeMillis();
        getVideoCreator().saveState(this, stateId);

        outState.putLong("state", stateId);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing the field after dismissing lets showErrorDialog build a fresh dialog later,
        // since it checks for an existing dialog before creating one.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void run() {
        updateProgress();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // A retry resets the ring to 0 and hides the panel, then calls retry on the creator.
            // Calling updateProgress directly restarts the poll loop that the no-internet branch
            // stopped.
            case R.id.try_again_button:
                showProgress(0);
                setViewVisibility(R.id.try_again_layout, View.GONE);
                getVideoCreator().retry(this);
                updateProgress();
                break;
        }
    }

    /**
     * Serves as both the button listener and the cancel listener, so either way of leaving the
     * error dialog closes the screen.
     */
    private class ExitDialogListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

        @Override
        public void onCancel(DialogInterface dialog) {
            finish();
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            finish();
        }
    }
}
