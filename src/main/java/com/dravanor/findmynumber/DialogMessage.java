package com.dravanor.findmynumber;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Shows one message in a plain dialog; its OK button closes it.
 */
public class DialogMessage {
    private Activity activity;
    private String message;

    public DialogMessage(Activity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    public void showDialog() {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
