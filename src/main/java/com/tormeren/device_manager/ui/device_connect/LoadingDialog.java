package com.tormeren.device_manager.ui.device_connect;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * A spinner the connect screens show while the service scans.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        setContentView(new ProgressBar(context));
        // Not cancelable, so back and outside taps cannot dismiss it; the caller must.
        setCancelable(false);
    }
}
