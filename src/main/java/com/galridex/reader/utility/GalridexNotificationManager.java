/*
 * Shows and updates one status-bar notification per integer id through a download's life:
 * indeterminate start, processing, determinate progress, paused, failed and completed. One shared
 * instance, made by getInstance with the first context it is given, holds a
 * NotificationManagerCompat and a map from the id's decimal string to a cached
 * NotificationCompat.Builder. Every public update fetches that builder through
 * getNotificationBuilder, which creates the builder and a per-id channel on first use, rewrites
 * its custom RemoteViews and flags, and posts it under the same id, replacing what was shown.
 * Because builders are reused, any setting one call makes and a later call leaves alone carries
 * over, such as the content intent or category. close ends the instance, and removeBuilder makes
 * the next call for an id start from a fresh builder.
 */
package com.galridex.reader.utility;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.galridex.learn.reader.R;

import java.util.HashMap;

public class GalridexNotificationManager {
    /**
     * Kept for the instance's whole life; it supplies the package name for each RemoteViews, the
     * context for the PendingIntents, and the system NotificationManager used to create channels.
     */
    private Context mContext;
    private NotificationManagerCompat notificationManager;

    /**
     * Later getInstance calls return this object and ignore their own context argument until close
     * sets it back to null.
     */
    private static GalridexNotificationManager sInstance;
    /**
     * An entry lives until removeBuilder or close, so builder settings persist across every update
     * posted for that id.
     */
    private HashMap<String, NotificationCompat.Builder> mBuilders = new HashMap<>();

    private GalridexNotificationManager(Context context) {
        mContext = context;
        notificationManager = NotificationManagerCompat.from(context);
    }

    public static GalridexNotificationManager getInstance(Context context) {
        // Only the first caller's context is stored: getInstance(a) followed by getInstance(b)
        // returns the object built with a both times.
        if (sInstance == null) {
            sInstance = new GalridexNotificationManager(context);
        }
        return sInstance;
    }

    /**
     * Clears the shared reference and this object's manager and cache, so no old reference should
     * be used past this call; callers get a new instance from getInstance. Notifications already
     * posted are not cancelled here, and cancelAllNotifications before close does that.
     */
    public void close() {
        sInstance = null;
        notificationManager = null;
        if (mBuilders != null) {
            mBuilders.clear();
            mBuilders = null;
        }
    }

    /**
     * Id 7 gives map key "7" and channel "galridex_notification7". The channel is created only when
     * no builder is cached for the id.
     */
    private NotificationCompat.Builder getNotificationBuilder(int notificationId) {
        String str_notificationId = String.valueOf(notificationId);
        // A hit returns the same builder object, still carrying every setting that earlier calls
        // made for this id.
        if (mBuilders.containsKey(str_notificationId)) {
            return mBuilders.get(str_notificationId);
        } else {
            // The channel is created before the builder is tied to it, because on API 26 and up a
            // notification posted to a channel that does not exist is not shown.
            String uniqueChannel = createNotificationChannel(notificationId);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mContext, uniqueChannel);
            mBuilders.put(str_notificationId, notificationBuilder);
            return notificationBuilder;
        }
    }

    /**
     * After this, the next call for the id builds a fresh builder with none of the old settings
     * and calls createNotificationChannel again with the same channel id. A notification that is
     * already posted stays until it is cancelled.
     */
    public void removeBuilder(int notificationId) {
        String str_notificationId = String.valueOf(notificationId);
        mBuilders.remove(str_notificationId);
    }

    /**
     * Posts the first state for an id: title and item text in the custom layout, an indeterminate
     * bar from setProgress(0, 0, true), and ongoing, so the user cannot swipe it away.
     */
    public void buildNotification(Intent intent, String itemTitle, String title, int notificationId) {
        NotificationCompat.Builder notificationBuilder = getNotificationBuilder(notificationId);
        if (notificationBuilder != null) {
            RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.custom_notification_view);
            remoteViews.setTextViewText(R.id.title, title);
            remoteViews.setTextViewText(R.id.text, itemTitle);
            notificationBuilder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
            notificationBuilder.setCustomContentView(remoteViews);

            notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_download)
                    .setCategory(Notification.CATEGORY_PROGRESS)
                    .setAutoCancel(false)
                    .setProgress(0, 0, true)
                    .setOngoing(true);
            // These flags are set on the caller's own intent object; a tap starts the activity in
            // a new task, with any existing task for it cleared.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Every PendingIntent made here uses request code 0. FLAG_CANCEL_CURRENT cancels an
            // existing PendingIntent with the same request code and an equal intent before making
            // the new one, so an older notification holding such a match stops launching on tap.
            notificationBuilder.setContentIntent(PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT));
            notificationManager.notify(notificationId, notificationBuilder.build());
        }
    }

    /**
     * Goes through getNotificationBuilder, so an id with no cached builder gets a builder and a
     * channel as a side effect. The cached builder is kept after the cancel.
     */
    public void clearNotificationById(int notificationId) {
        NotificationCompat.Builder notificationBuilder = getNotificationBuilder(notificationId);
        if (notificationBuilder != null) {
            notificationManager.cancel(notificationId);
        }

    }

    /**
     * Switches to a determinate bar: max 200 with progress 50 shows the bar one quarter full.
     * Ongoing is false here, so unlike the start and processing states this one can be swiped
     * away. The early return on a null context comes before the package-name lookup.
     */
    public void updateNotificationProgress(String title, String itemTitle, int max, int progress, int notificationId) {
        if (mContext == null) return;
        NotificationCompat.Builder notificationBuilder = getNotificationBuilder(notificationId);
        if (notificationBuilder != null) {
            RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.custom_notification_view);
            remoteViews.setTextViewText(R.id.title, title);
            remoteViews.setTextViewText(R.id.text, itemTitle);
            notificationBuilder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
            notificationBuilder.setCustomContentView(remoteViews);
            notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_download)
                    .setCategory(Notification.CATEGORY_PROGRESS)
                    .setAutoCancel(false)
                    .setProgress(max, progress, false)
                    .setOngoing(false);
            notificationManager.notify(notificationId, notificationBuilder.build());
        }
    }

    /**
     * The new RemoteViews sets only the text view, so the title shows what the layout itself
     * holds, not the earlier title. setProgress(0, 0, false) removes the bar, and auto-cancel lets
     * a tap dismiss the notification.
     */
    public void updateNotificationOnPause(int notificationId) {
        NotificationCompat.Builder notificationBuilder = getNotificationBuilder(notificationId);
        if (notificationBuilder != null) {
            RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.custom_notification_view);
            remoteViews.setTextViewText(R.id.text, "Download Paused.");
            notificationBuilder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
            notificationBuilder.setCustomContentView(remoteViews);
            notificationBuilder.setSmallIcon(R.drawable.stat_sys_download_anim0)
                    .setCategory(Notification.CATEGORY_ERROR)
                    .setAutoCancel(true)
                    .setProgress(0, 0, false)
                    .setOngoing(false);
            notificationManager.notify(notificationId, notificationBuilder.build());
        }
    }

    /**
     * Ends in the same state as pause, with the bar removed, not ongoing and dismissed on tap, but
     * with the error icon and the caller's title.
     */
    public void updateNotificationOnError(String title, int notificationId) {
        NotificationCompat.Builder notificationBuilder = getNotificationBuilder(notificationId);
        if (notificationBuilder != null) {
            RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.custom_notification_view);
            remoteViews.setTextViewText(R.id.title, title);
            remoteViews.setTextViewText(R.id.text, "Download Failed");
            notificationBuilder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
            notificationBuilder.setCustomContentView(remoteViews);
            notificationBuilder.setSmallIcon(android.R.drawable.stat_notify_error)
                    .setCategory(Notification.CATEGORY_ERROR)
                    .setAutoCancel(true)
                    .setProgress(0, 0, false)
                    .setOngoing(false);
            notificationManager.notify(notificationId, notificationBuilder.build());
        }
    }

    /**
     * setCategory is not called here, so the builder keeps whatever category the last call for
     * this id set, for example progress after updateNotificationProgress. A content intent set
     * earlier by buildNotification also stays on the builder.
     */
    public void updateNotificationOnSuccess(String title, int notificationId) {
        NotificationCompat.Builder notificationBuilder = getNotificationBuilder(notificationId);
        if (notificationBuilder != null) {
            RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.custom_notification_view);
            remoteViews.setTextViewText(R.id.title, title);
            remoteViews.setTextViewText(R.id.text, "Download complete");
            notificationBuilder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
            notificationBuilder.setCustomContentView(remoteViews);
            notificationBuilder.setSmallIcon(R.drawable.ic_stat_download_complete)
                    .setAutoCancel(true)
                    .setProgress(0, 0, false)
                    .setOngoing(false);
            notificationManager.notify(notificationId, notificationBuilder.build());
        }
    }

    /**
     * Same as the two-argument form, but it also replaces the content intent, using the same
     * intent flags and request code 0 as buildNotification.
     */
    public void updateNotificationOnSuccess(String title, int notificationId, Intent intent) {
        NotificationCompat.Builder notificationBuilder = getNotificationBuilder(notificationId);
        if (notificationBuilder != null) {


            RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.custom_notification_view);
            remoteViews.setTextViewText(R.id.title, title);
            remoteViews.setTextViewText(R.id.text, "Download complete");
            notificationBuilder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
            notificationBuilder.setCustomContentView(remoteViews);
            notificationBuilder.setSmallIcon(R.drawable.ic_stat_download_complete)
                    .setAutoCancel(true)
                    .setProgress(0, 0, false)
                    .setOngoing(false);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            notificationBuilder.setContentIntent(PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT));
            notificationManager.notify(notificationId, notificationBuilder.build());
        }
    }

    /**
     * Puts the notification back into the indeterminate, ongoing state, with fixed text in place
     * of a count.
     */
    public void updateNotificationOnProcess(String title, int notificationId) {
        NotificationCompat.Builder notificationBuilder = getNotificationBuilder(notificationId);
        if (notificationBuilder != null) {
            RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.custom_notification_view);
            remoteViews.setTextViewText(R.id.title, title);
            remoteViews.setTextViewText(R.id.text, "Processing download");
            notificationBuilder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
            notificationBuilder.setCustomContentView(remoteViews);
            notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_download)
                    .setCategory(Notification.CATEGORY_PROGRESS)
                    .setAutoCancel(false)
                    .setProgress(0, 0, true)
                    .setOngoing(true);
            notificationManager.notify(notificationId, notificationBuilder.build());
        }
    }

    /**
     * Each notification id gets its own channel, all with the same visible name and low
     * importance, which on API 26 and up posts without sound. Below API 26 nothing is created, but
     * the id string is still returned for the builder.
     */
    private String createNotificationChannel(int notificationId) {

        String uniqueChannel = "galridex_notification" + notificationId;
        // NotificationChannels are required for Notifications on O (API 26) and above.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Initializing Notification Channel
            NotificationChannel notificationChannel = new NotificationChannel(uniqueChannel,
                    "Foreground Service Channel",
                    NotificationManager.IMPORTANCE_LOW);

            NotificationManager manager = mContext.getSystemService(NotificationManager.class);
            // Creating a channel whose id already exists does not make a second one, so the repeat
            // call after removeBuilder reuses the existing channel.
            manager.createNotificationChannel(notificationChannel);

        }
        return uniqueChannel;
    }

    public void cancelAllNotifications() {
        // Because of the null check, this call does nothing after close.
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
    }
}
