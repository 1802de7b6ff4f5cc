package com.tormeren.main.view;

import android.content.Context;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.widget.TextView;

import com.tormeren.main.R;

/**
 * Offers a newer app version. A forced update shows only the OK button; otherwise cancel and
 * confirm. closeable adds the close mark.
 */
public class UpdateDialog extends AppCompatDialog {

    public interface OnClickListener {
        void onClick(UpdateDialog dialog);
    }

    private UpdateDialog(Context context, Builder builder) {
        super(context);
        setContentView(R.layout.main_layout_dialog_update);
        setCancelable(builder.cancelable);
        ((TextView) findViewById(R.id.tv_content)).setText(builder.content);
        // The close mark only dismisses, and closeable decides whether it shows.
        bind(R.id.iv_close, builder.closeable, dialog -> dismiss());
        // A button shows only when its listener is set, so ok alone gives the forced-update look.
        // Listeners receive the dialog and must dismiss it themselves.
        bind(R.id.tv_ok, builder.okListener != null, builder.okListener);
        bind(R.id.tv_cancel, builder.cancelListener != null, builder.cancelListener);
        bind(R.id.tv_confirm, builder.confirmListener != null, builder.confirmListener);
    }

    private void bind(int viewId, boolean shown, OnClickListener listener) {
        View view = findViewById(viewId);
        view.setVisibility(shown ? View.VISIBLE : View.GONE);
        view.setOnClickListener(v -> listener.onClick(this));
    }

    /**
     * Nothing is required. With no listeners, build() shows only the content, plus the close mark
     * if closeable.
     */
    public static class Builder {
        private String content;
        /**
         * By default back cancels the dialog, unless setCancelable(false) is called.
         */
        private boolean cancelable = true;
        private boolean closeable;
        private OnClickListener okListener;
        private OnClickListener cancelListener;
        private OnClickListener confirmListener;

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCloseable(boolean closeable) {
            this.closeable = closeable;
            return this;
        }

        public Builder setOkListener(OnClickListener okListener) {
            this.okListener = okListener;
            return this;
        }

        public Builder setCancelListener(OnClickListener cancelListener) {
            this.cancelListener = cancelListener;
            return this;
        }

        public Builder setConfirmListener(OnClickListener confirmListener) {
            this.confirmListener = confirmListener;
            return this;
        }

        public UpdateDialog build(Context context) {
            return new UpdateDialog(context, this);
        }
    }
}
