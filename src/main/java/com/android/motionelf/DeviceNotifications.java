/*
 * Builds and posts the ongoing notification that shows whether device mapping is connected.
 * buildNotification first makes sure the "FZ_Device_Manager" channel exists, picks the text from
 * the state, and makes a tap open the app through IntentUtil. postNotification posts it under a
 * fixed id, so each new post replaces the one already shown.
 */
package com.android.motionelf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.tormeren.base.util.IntentUtil;
import com.tormeren.float_window.R;

public class DeviceNotifications {

    public static Notification buildNotification(Context context, final int state) {
        // 创建 NotificationChannel
        ensureNotificationChannel(context);
        String title = context.getString(R.string.notification_title);
        String text;
        // Any non-zero state counts as connected; only 0 selects the unconnected text.
        if (state != 0) {
            text = context.getString(R.string.device_mapping_connected);
        }else {
            text = context.getString(R.string.device_mapping_unconnected);
        }
        //设置通知的点击事件
        PendingIntent pendingIntent =PendingIntent.getActivity(context,0, IntentUtil.getStartAppIntent(context),PendingIntent.FLAG_UPDATE_CURRENT);
        // This id must match the channel created in ensureNotificationChannel so the notification
        // lands on that channel on Android O and later.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "FZ_Device_Manager");
        builder.setSmallIcon(R.drawable.data_ic_notification_small_icon);
        // ic_launcher must resolve to a bitmap drawable, or the cast fails.
        builder.setLargeIcon(((BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_launcher)).getBitmap());
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setWhen(System.currentTimeMillis());
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        builder.setContentIntent(pendingIntent);
        // Auto-cancel is off, so tapping the notification does not dismiss it.
        builder.setAutoCancel(false);
        return builder.build();
    }

    public static void postNotification(Context context, Notification notification) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // The fixed id 4097 means a later post replaces the earlier notification instead of
            // adding another.
            notificationManager.notify(4097,notification);
        }
    }

    private static void ensureNotificationChannel(Context context) {
        // Notification channels exist only from API 26, so older versions skip this, and the
        // builder's channel id has no effect there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name =context.getString(R.string.device_manager_notification_name);
            String description = context.getString(R.string.device_manager_notification_desc);
            NotificationChannel notificationChannel = new NotificationChannel("FZ_Device_Manager",name, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription(description);
            notificationChannel.setShowBadge(false);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                // Creating a channel that already exists is allowed, so this can run on every
                // build.
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
    }
}
