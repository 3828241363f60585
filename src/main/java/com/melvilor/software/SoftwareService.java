/*
 * Runs as a started foreground service whose only work is to keep an ongoing notification showing
 * the app as running; tapping it opens the app's launch activity. onStartCommand builds and posts
 * the notification, on Android O and later through a high-importance "channel_service" channel,
 * and onDestroy removes it again. Binding is not supported.
 */
package com.melvilor.software;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;

import com.MxDraw.R;
import com.melvilor.base.AppHelper;

public class SoftwareService extends Service {
    public SoftwareService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {

        try {
            stopForeground(true);
        }
        catch (Exception e) {
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Notification.Builder builder = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String CHANNEL_ONE_ID = "channel_service";
                // The channel name comes from app_name in the imported com.MxDraw R class, while
                // the notification content uses com.alpha.surpro resources.
                String CHANNEL_ONE_NAME = AppHelper.getStringById(R.string.app_name);
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID, CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_HIGH);

                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Without a NotificationManager the service returns before posting anything, so it
                // never enters the foreground.
                if (manager == null)
                    return Service.START_STICKY_COMPATIBILITY;
                manager.createNotificationChannel(notificationChannel);
                builder = new Notification.Builder(getApplicationContext(), CHANNEL_ONE_ID);
            } else {
                builder = new Notification.Builder(getApplicationContext());
            }


        }
        catch (Exception e) {
        }

        PackageManager pm = getPackageManager();
        if (pm == null) {
            return Service.START_STICKY_COMPATIBILITY;
        }

        try {
            // FLAG_IMMUTABLE is passed only from Android M; earlier versions get no flags.
            PendingIntent appIntent = PendingIntent.getActivity(this, 0, pm.getLaunchIntentForPackage(getPackageName()), Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);

            builder.setContentIntent(appIntent)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), com.alpha.surpro.R.drawable.app_logo))
                    .setContentTitle(AppHelper.getAppName())
                    .setSmallIcon(com.alpha.surpro.R.drawable.app_logo)
                    .setContentText(getString(com.alpha.surpro.R.string.string_app_running))
                    .setWhen(System.currentTimeMillis());
            Notification notification = builder.build();

            // Sound defaults are set on the built Notification rather than through the builder.
            notification.defaults = Notification.DEFAULT_SOUND;

            // Id 110 identifies this notification; stopForeground(true) in onDestroy removes it.
            startForeground(110, notification);
        }
        catch (Exception e) {
        }


        // START_STICKY_COMPATIBILITY lets the system recreate the service after it is killed,
        // without guaranteeing that onStartCommand runs again.
        return Service.START_STICKY_COMPATIBILITY;
    }
}
