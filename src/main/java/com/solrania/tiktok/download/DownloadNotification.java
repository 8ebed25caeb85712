/*
 * Shows one ongoing download notification whose text reports a percentage, then removes it.
 * showStarted must run first, because it fetches the NotificationManager and builds the content
 * intent, fields that showProgress and cancelNotification read. The same builder is reused, so
 * each update replaces only the fields it sets. Every instance posts under id 1, so notifications
 * from different instances share one slot.
 */
package com.solrania.tiktok.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

public class DownloadNotification {
    private int notificationId = 1;
    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder mBuilder;
    private Notification notification;
    private PendingIntent mContentIntent;

    private CharSequence title;
    private Context context;

    public DownloadNotification(Context context){
        this.context=context;
        mBuilder =  new NotificationCompat.Builder(this.context);
    }

    public void cancelNotification(){
        // The ongoing flag stops the user from clearing the notification, so this call is how it
        // is removed.
        mNotificationManager.cancel(notificationId);
    };
    public void showStarted(String title){
        mNotificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.title = title;

//It will do nothing when clicked as intent is blank
        Intent blankIntent = new Intent().setPackage(this.context.getPackageName());
        // FLAG_IMMUTABLE exists from API 23 (M); older versions get no flags.
        int pendingFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
        this.mContentIntent = PendingIntent.getActivity(this.context, 0, blankIntent, pendingFlags);

        // setOnlyAlertOnce keeps later progress updates under the same id from sounding or
        // vibrating again.
        mBuilder
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(this.title)
                .setContentText("0% complete")
                .setContentIntent(mContentIntent)
                .setOngoing(true)
                .setWhen(System.currentTimeMillis())
                .setOnlyAlertOnce(true);
        this.notification = mBuilder.build();
        mNotificationManager.notify(notificationId, this.notification  );
    }
    public void showProgress(int progress) {
        // The value is shown as given: progress 40 shows "40% complete".
        mBuilder
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(this.title)
                .setContentText(String.valueOf(progress) + "% complete")
                .setContentIntent(mContentIntent)
                .setWhen(System.currentTimeMillis())
                .setOngoing(true)
                .setOnlyAlertOnce(true);
        this.notification = mBuilder.build();
        mNotificationManager.notify(notificationId, this.notification);
    }

}
