package com.tormeren.base.widget;

import android.content.Context;
import android.support.v7.app.AlertDialog;

/**
 * A plain dialog that shows one message; the message can change while it is shown.
 */
public class MessageDialog extends AlertDialog {

    protected MessageDialog(Context context) {
        super(context);
    }

    public static MessageDialog create(Context context, String message) {
        MessageDialog dialog = new MessageDialog(context);
        // Set before the dialog is shown, so the dialog is built with a message area that later
        // setMessage calls update.
        dialog.setMessage(message);
        return dialog;
    }
}
