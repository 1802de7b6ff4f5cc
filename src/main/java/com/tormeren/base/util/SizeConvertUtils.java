package com.tormeren.base.util;

import java.util.Locale;

/**
 * Byte counts as people read them.
 */
public class SizeConvertUtils {

    /**
     * si uses steps of 1000 (kB, MB...), otherwise steps of 1024 (KiB, MiB...); one decimal.
     */
    public static String humanReadableBytes(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        // Negative counts also land here and are shown as plain bytes.
        if (bytes < unit) {
            return bytes + " B";
        }
        // For example, 1536 in 1024 steps gives exp 1 and "1.5 KiB"; with si the same count gives
        // "1.5 kB".
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }
}
