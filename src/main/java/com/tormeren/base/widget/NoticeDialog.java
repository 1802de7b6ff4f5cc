/*
 * Shows a notice text inside a MessageDialog, passing the text through fragment arguments so that
 * it is still available when the fragment is recreated. onCreateDialog reads the "notice" argument
 * and keeps the created dialog, so updateNotice can change the message while it is showing.
 */
package com.tormeren.base.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.tormeren.base.ui.BaseDialogFragment;

/**
 * 公告dialog
 */
public class NoticeDialog extends BaseDialogFragment {

    private MessageDialog messageDialog;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        String notice;
        if (arguments != null) {
            notice = arguments.getString("notice");
        } else {
            // With no arguments the dialog shows empty text.
            notice = "";
        }
        // Until this runs, updateNotice does nothing because the field is still null.
        messageDialog = MessageDialog.create(getContext(), notice);
        return messageDialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // Exceptions thrown while showing are dropped, so nothing appears.
            super.show(manager, tag);
        } catch (Exception ignored) {
        }
    }

    /**
     * 实例化方法
     */
    public static NoticeDialog newInstance(String notice) {
        NoticeDialog dialog = new NoticeDialog();
        Bundle bundle = new Bundle();
        bundle.putString("notice", notice);
        dialog.setArguments(bundle);
        return dialog;
    }

    public void updateNotice(String message) {
        if (messageDialog != null) {
            messageDialog.setMessage(message);
        }
    }

    public void dismissDialog() {
        // Allows dismissing even after the host has saved its state.
        dismissAllowingStateLoss();
    }
}
