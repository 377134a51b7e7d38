/*
 * Registers two receivers at runtime in onCreate and unregisters both in onDestroy. The first is
 * the manager's battery receiver, for power connect and disconnect and for battery low and okay.
 * The second is a PackageAddedReceiver, for package installs. Registration and unregistration must
 * stay paired, since unregisterReceiver throws IllegalArgumentException for a receiver that is not
 * registered. When the static notification setting is on, the service first moves itself to the
 * foreground. It supports only being started; onBind returns null.
 */
package com.bridetor.after_battery;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.bridetor.after_install.PackageAddedReceiver;
import com.pritalix.cloudmp3.R;

import ads.afterbattery.AfterBatteryManager;
import app.ads.common.notification.StaticNotification;

/**
 * Keeps the after-battery and after-install receivers registered from Android 8 on, where
 * manifest receivers no longer get battery, charger and install broadcasts; in the foreground
 * while the static notification is on.
 */
public class BroadcastReceiverService extends Service {

    /**
     * A channel separate from the receiver's, so its low importance does not apply to the battery
     * notifications.
     */
    private static final String CHANNEL_ID = "after_battery_service";

    /**
     * One instance for the service's lifetime, so the same object registered in onCreate is the
     * one unregistered in onDestroy.
     */
    private final PackageAddedReceiver packageAddedReceiver = new PackageAddedReceiver();

    @Override
    public void onCreate() {
        super.onCreate();
        // The setting is read once here; a later change takes effect only when the service is
        // created again.
        if (StaticNotification.isEnabled(this)) {
            NotificationManager notifications = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notifications.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        getString(R.string.battery_title), NotificationManager.IMPORTANCE_LOW));
            }
            // On Android 8 and later, startForeground needs the channel created just above, which
            // is why channel creation comes first.
            startForeground(2211302, new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(android.R.drawable.ic_lock_idle_low_battery)
                    .setContentTitle(getString(R.string.battery_title))
                    .build());
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        filter.addAction(Intent.ACTION_BATTERY_LOW);
        filter.addAction(Intent.ACTION_BATTERY_OKAY);
        // The receiver object comes from the manager, so onDestroy asks the manager again for the
        // same instance to unregister it.
        registerReceiver(AfterBatteryManager.getInstance().getReceiver(), filter);
        IntentFilter installs = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // ACTION_PACKAGE_ADDED broadcasts carry a "package:" data uri. A filter without this
        // scheme would match none of them.
        installs.addDataScheme("package");
        registerReceiver(packageAddedReceiver, installs);
    }

    @Override
    public void onDestroy() {
        // Both receivers were registered in onCreate, so both can be unregistered here before the
        // service is torn down.
        unregisterReceiver(AfterBatteryManager.getInstance().getReceiver());
        unregisterReceiver(packageAddedReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so the service runs only when started.
        return null;
    }
}
