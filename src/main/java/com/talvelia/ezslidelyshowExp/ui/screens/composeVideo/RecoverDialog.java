/*
 * Shows a Recover/Cancel confirmation dialog and reports the choice to a callback as a boolean.
 */
package com.talvelia.ezslidelyshowExp.ui.screens.composeVideo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.talvelia.ezslidelyshowExp.facebookMessengerPlugin.R;

public class RecoverDialog  {

    public void showRecoverDialog(Context context, RecoverCallback callback){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.doYouWantToRecover);
        // One listener serves both buttons and tells them apart by the button id.
        DialogInterface.OnClickListener clickListener = new ConfirmClickListener(callback);
        builder.setNegativeButton(R.string.cancel, clickListener);
        builder.setPositiveButton(R.string.recover, clickListener);
        builder.create().show();
    }

    private class ConfirmClickListener implements DialogInterface.OnClickListener{

        private final RecoverCallback callback;

        private ConfirmClickListener(RecoverCallback callback){
            this.callback = callback;
        }
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            // True only for the Recover button; the callback is not called if the dialog is
            // dismissed without a button, such as by a back press.
            callback.onConfirmed(which == DialogInterface.BUTTON_POSITIVE);
        }
    }

    public interface RecoverCallback {
        void onConfirmed(boolean recover);
    }
}
