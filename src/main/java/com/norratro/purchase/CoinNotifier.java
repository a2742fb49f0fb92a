/*
 * Both notices go through post, which builds a status-bar notification titled with the app's name
 * and shows it under the given ID, so a later notice with the same ID replaces an earlier one, for
 * example the pending notice once the coins arrive.
 */
package com.norratro.purchase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * Status-bar notices about coin purchases. The int given is the notification ID.
 */
public final class CoinNotifier {
    private static final String CHANNEL_ID = "coin";

    /**
     * A coin purchase is pending and being recovered.
     */
    public static void notifyPending(Context ctx, int id, long when) {
        post(ctx, id, "Your coin purchase is pending and is being recovered.", when);
    }

    /**
     * The coins were added.
     */
    public static void notifyCharged(Context ctx, int id) {
        // Uses the current time, while notifyPending takes its time from the caller.
        post(ctx, id, "Your coins have been added.", System.currentTimeMillis());
    }

    @SuppressWarnings("deprecation")
    private static void post(Context ctx, int id, String text, long when) {
        NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(ctx)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle(ctx.getApplicationInfo().loadLabel(ctx.getPackageManager()))
                .setContentText(text)
                .setWhen(when);
        // Channels exist from Android O on; creating a channel again with the same ID does not add
        // a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "Coins", NotificationManager.IMPORTANCE_DEFAULT));
            builder.setChannelId(CHANNEL_ID);
        }
        manager.notify(id, builder.build());
    }
}
