/*
 * Builds and at once shows a dialog with save and share buttons for one contact. Each button
 * passes the contact's name and phone to SearchActivity's saveContact or shareContact, and does
 * nothing when the hosting activity is of another type. Neither handler dismisses the dialog, so
 * it stays open after either action.
 */
package com.dravanor.findmynumber;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class OptionListDialog {
    private Dialog dialog;
    private Button btnSave;
    private Button btnShare;

    public OptionListDialog(final Activity activity, final ContactObj contact) {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.option_list_dialog);
        btnSave = dialog.findViewById(R.id.btnSaveDialog);
        btnShare = dialog.findViewById(R.id.btnShareDialog);

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity instanceof SearchActivity) {
                    ((SearchActivity)activity).saveContact(contact.getName(), contact.getPhone());
                }
            }
        });
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity instanceof SearchActivity) {
                    ((SearchActivity)activity).shareContact(contact.getName(), contact.getPhone());
                }
            }
        });
        dialog.show();
    }
}
