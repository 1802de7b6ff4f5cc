/*
 * Copies plain text to the system clipboard under the label "text", and returns false only when
 * the clipboard service is unavailable.
 */
package com.tormeren.base.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class Utils {

    /**
     * 复制字符串到剪贴板
     */
    public static boolean copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("text", text);
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
            return true;
        } else return false;
    }
}
