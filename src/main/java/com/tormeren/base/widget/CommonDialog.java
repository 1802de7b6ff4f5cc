/*
 * Shows a modal dialog with a title, message, optional image and either one button or a pair of
 * buttons. The nested Builder fills a DialogParams object and passes it to a new fragment in
 * build(). onCreateDialog then inflates the layout and looks up its views, and bindParams copies
 * text, visibility and listeners from those params onto them. Each button click passes the
 * fragment to the matching ButtonListener, which decides whether to dismiss; only the close icon
 * dismisses on its own. Params are held only in a field, so they must be set before the dialog is
 * created.
 */
package com.tormeren.base.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tormeren.base.R;
import com.google.common.base.Strings;

/**
 * 通用Dialog
 */
public class CommonDialog extends DialogFragment {
    private TextView titleView;
    private ImageView closeView;
    private TextView contentView;
    private ImageView contentImage;

    private LinearLayout doubleLayout;
    private TextView cancelView;
    private TextView confirmView;

    private LinearLayout okLayout;
    private TextView okView;

    /**
     * Kept only in memory, not in fragment arguments, so it is null after the system recreates the
     * fragment.
     */
    private DialogParams params;
    /**
     * Filled from params in bindParams; a null listener makes its button click do nothing.
     */
    private ButtonListener cancelListener;
    private ButtonListener confirmListener;
    private ButtonListener okListener;
    private DismissListener dismissListener;

    public static CommonDialog newInstance() {
        return new CommonDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The builder gets no title or buttons of its own, so everything shown comes from the
        // inflated layout.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View view = View.inflate(getContext(), R.layout.layout_fz_dialog, null);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        // getWindow() can return null, so the background is set only when a window exists; the
        // translucent color replaces the default dialog frame.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_black_trans)));
        }
        // Every view must be looked up before bindParams runs, because it writes to each of them.
        titleView = view.findViewById(R.id.tv_title);
        closeView = view.findViewById(R.id.iv_close);
        contentView = view.findViewById(R.id.tv_content);
        contentImage = view.findViewById(R.id.iv_content);
        doubleLayout = view.findViewById(R.id.ll_double);
        cancelView = view.findViewById(R.id.tv_cancel);
        confirmView = view.findViewById(R.id.tv_confirm);
        okLayout = view.findViewById(R.id.ll_ok);
        okView = view.findViewById(R.id.tv_ok);
        if (params == null) {
            // A dialog that the system recreated has lost its params and listeners, so it closes
            // instead of showing an unbound layout.
            dismissAllowingStateLoss();
            return dialog;
        }
        // An exception while binding is printed and swallowed, so the dialog is still returned
        // with whatever was bound before the failure.
        try {
            bindParams();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    /**
     * 显示Dialog,忽略显示时抛出的异常
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // Showing can throw, for example when the host has already saved its state; the
            // exception is dropped and nothing is shown.
            super.show(manager, tag);
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs on every dismissal, whether from the close icon, a listener calling dismiss, or a
        // cancel.
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismissed();
        }
    }

    /**
     * Runs once per dialog creation, so a recreated fragment rebinds from the same params; params
     * must be set before this.
     */
    private void bindParams() {
        // 设置标题
        titleView.setText(params.title);
        // 设置内容
        contentView.setText(params.content);
        // 设置按钮
        confirmView.setText(params.confirmText);
        cancelView.setText(params.cancelText);
        okView.setText(params.okText);
        // 显示关闭
        if (params.closable) {
            // When closable is false, the icon keeps the visibility from the layout and gets no
            // click handler.
            closeView.setVisibility(View.VISIBLE);
            closeView.setOnClickListener(this::onCloseClick);
        }
        // 设置图标
        if (!Strings.isNullOrEmpty(params.imageUrl)) {
            Glide.with(this).load(params.imageUrl).into(contentImage);
            contentImage.setVisibility(View.VISIBLE);
        } else if (params.imageRes != -1) {
            // Boxing to Integer selects Glide's resource-id overload of load.
            Glide.with(this).load(Integer.valueOf(params.imageRes)).into(contentImage);
            contentImage.setVisibility(View.VISIBLE);
        }
        // 显示单或双按钮
        if (params.singleButton) {
            okLayout.setVisibility(View.VISIBLE);
            doubleLayout.setVisibility(View.GONE);
        } else {
            okLayout.setVisibility(View.GONE);
            doubleLayout.setVisibility(View.VISIBLE);
        }
        // 可否点击取消
        setCancelable(params.cancelable);
        // 取消、确认、了解按钮事件监听
        setCancelListener(params.cancelListener);
        setConfirmListener(params.confirmListener);
        setOkListener(params.okListener);
        // None of these buttons dismisses the dialog; the listener receives the fragment and must
        // call dismiss itself.
        cancelView.setOnClickListener(this::onCancelClick);
        confirmView.setOnClickListener(this::onConfirmClick);
        okView.setOnClickListener(this::onOkClick);
    }

    /**
     * Closes without calling any button listener; only the dismiss listener runs.
     */
    private void onCloseClick(View view) {
        dismiss();
    }

    private void onCancelClick(View view) {
        if (cancelListener != null) {
            cancelListener.onAction(asFragment());
        }
    }

    private void onConfirmClick(View view) {
        if (confirmListener != null) {
            confirmListener.onAction(asFragment());
        }
    }

    private void onOkClick(View view) {
        if (okListener != null) {
            okListener.onAction(asFragment());
        }
    }

    /**
     * 设置dialog参数
     */
    private void setParams(DialogParams dialogParams) {
        this.params = dialogParams;
    }

    /**
     * 设置取消按钮事件监听
     */
    private void setCancelListener(ButtonListener listener) {
        this.cancelListener = listener;
    }

    /**
     * 设置确认按钮事件监听
     */
    private void setConfirmListener(ButtonListener listener) {
        this.confirmListener = listener;
    }

    /**
     * 设置了解按钮事件监听
     */
    private void setOkListener(ButtonListener listener) {
        this.okListener = listener;
    }

    /**
     * 设置Dismiss事件监听
     */
    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * Hands listeners this instance typed as a DialogFragment.
     */
    private DialogFragment asFragment() {
        return CommonDialog.this;
    }

    /**
     * 对话框Dismiss监听
     */
    public interface DismissListener {
        /**
         * Dismissed事件
         */
        void onDismissed();
    }

    /**
     * 按钮事件监听
     */
    public interface ButtonListener {
        /**
         * 按钮回调
         */
        void onAction(DialogFragment fragment);
    }

    /**
     * 通用对话框参数封装
     */
    public static class DialogParams {
        /**
         * 对话框标题
         */
        public String title;
        /**
         * 对话框内容
         */
        public String content;
        /**
         * 图片url
         */
        public String imageUrl;
        /**
         * 图片resId
         */
        public int imageRes = -1;
        /**
         * 确认按钮文本
         */
        public String confirmText;
        /**
         * 取消按钮文本
         */
        public String cancelText;
        /**
         * 了解按钮文本
         */
        public String okText;
        /**
         * 点击确认事件监听
         */
        public ButtonListener confirmListener;
        /**
         * 点击了解事件监听
         */
        public ButtonListener okListener;
        /**
         * 点击取消事件监听
         */
        public ButtonListener cancelListener;
        /**
         * 对话框是否可被取消
         */
        public boolean cancelable = true;
        /**
         * 右上角关闭按钮--默认为false
         */
        public boolean closable;
        /**
         * 单或双按钮
         */
        public boolean singleButton;
    }

    /**
     * 通用对话框建者类
     */
    public static class Builder {
        /**
         * One params object is shared by every dialog this builder creates, so building twice
         * gives two fragments with the same params and listeners.
         */
        private final CommonDialog.DialogParams params = new CommonDialog.DialogParams();
        /**
         * Remembers the last built fragment so that show can reuse it.
         */
        private CommonDialog dialog;

        /**
         * 设置标题
         */
        public CommonDialog.Builder setTitle(String title) {
            params.title = title;
            return this;
        }

        /**
         * 设置内容
         */
        public CommonDialog.Builder setContent(String content) {
            params.content = content;
            return this;
        }

        /**
         * 设置确认按钮文本
         */
        public Builder setConfirmText(String text) {
            // Setting confirm or cancel text switches to the two-button layout.
            params.confirmText = text;
            params.singleButton = false;
            return this;
        }

        /**
         * 设置icon显示
         */
        public Builder setIconRes(int imageRes) {
            // No setter here fills imageUrl, so a dialog from this builder loads its image from
            // this resource id.
            params.imageRes = imageRes;
            return this;
        }

        /**
         * 设置取消按钮文本
         */
        public CommonDialog.Builder setCancelText(String text) {
            params.cancelText = text;
            params.singleButton = false;
            return this;
        }

        /**
         * 设置了解按钮文本
         */
        public CommonDialog.Builder setOkText(String text) {
            params.okText = text;
            // Setting ok text switches to the single-button layout.
            params.singleButton = true;
            return this;
        }

        /**
         * 设置确认按钮事件监听
         */
        public CommonDialog.Builder setConfirmListener(CommonDialog.ButtonListener buttonListener) {
            params.confirmListener = buttonListener;
            return this;
        }

        /**
         * 设置取消按钮事件监听
         */
        public CommonDialog.Builder setCancelListener(CommonDialog.ButtonListener buttonListener) {
            params.cancelListener = buttonListener;
            return this;
        }

        /**
         * 设置了解按钮事件监听
         */
        public CommonDialog.Builder setOkListener(CommonDialog.ButtonListener buttonListener) {
            params.okListener = buttonListener;
            return this;
        }

        /**
         * 设置Dialog是否可被取消
         */
        public CommonDialog.Builder setCancelable(Boolean cancelable) {
            // The Boolean is unboxed here, so passing null throws NullPointerException.
            params.cancelable = cancelable;
            return this;
        }

        /**
         * 设置Dialog是否可被关闭--右上角叉叉
         */
        public CommonDialog.Builder setCloseable(boolean closable) {
            params.closable = closable;
            return this;
        }

        /**
         * Each call creates a new fragment and replaces the remembered one.
         */
        public CommonDialog build() {
            dialog = CommonDialog.newInstance();
            dialog.setParams(params);
            return dialog;
        }

        /**
         * If nothing has been built yet, it builds and then calls itself once; the second call
         * finds the dialog set. Calling show again reuses the same fragment.
         */
        public void show(FragmentManager manager, String tag) {
            if (dialog != null) {
                dialog.show(manager, tag);
            } else {
                build();
                show(manager, tag);
            }
        }
    }
}
