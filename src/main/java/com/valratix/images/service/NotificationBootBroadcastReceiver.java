/*
 * Posts or cancels the app's persistent launcher notification, and after the device boots posts it
 * again when the user's notify preference is on. setNotificationVisible uses the same notification
 * id for posting and cancelling, so a second post replaces the first and a cancel removes it.
 * onReceive reacts only to BOOT_COMPLETED. Any exception from the preference check or from posting
 * is reported to Firebase Analytics instead of escaping the receiver.
 */
package com.valratix.images.service;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.valratix.images.MainActivity;
import com.valratix.images.R;
import com.valratix.images.util.PreferenceHelper;

public class NotificationBootBroadcastReceiver extends BroadcastReceiver {

	public void setNotificationVisible(Context context,boolean enable){

        if(!enable){
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // This id must match the one used in notify below, or the cancel would miss the posted
            // notification.
            notificationManager.cancel(R.drawable.ic_launcher);
        }else{
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setSmallIcon(R.drawable.notifiy_small_icon);
            // Auto-cancel off keeps the notification in place after the user taps it.
            builder.setAutoCancel(false);
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
            builder.setContentTitle(context.getString(R.string.app_name));
            builder.setContentText("open cute stickers app");
            Intent notificationIntent = new Intent(context, com.valratix.images.MainActivity.class);
            notificationIntent.setAction(Intent.ACTION_MAIN);
            notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            // The back stack is built from MainActivity's declared parents, so a tap opens the app
            // as the launcher would.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addParentStack(MainActivity.class);
            stackBuilder.addNextIntent(notificationIntent);
            builder.setContentIntent(stackBuilder.getPendingIntent(0, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED));

            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(R.drawable.ic_launcher, builder.build());
        }
	}

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("android.intent.action.BOOT_COMPLETED")){
            try{
                if(PreferenceHelper.isNotifyEnabled(context)){
                    setNotificationVisible(context,true);
                }
            }catch (Exception e){
                Bundle params = new Bundle();
                params.putString("value", "NotificationBootBroadcastReceiver : " + e.getMessage());
                FirebaseAnalytics.getInstance(context).logEvent("Exception", params);
            }
        }
    }
}
