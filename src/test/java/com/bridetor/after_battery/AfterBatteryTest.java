/*
 * Follows a charger event end to end. The app is expected to have started BroadcastReceiverService
 * at launch, and the test creates that service so it registers for power broadcasts.
 * ACTION_POWER_CONNECTED must then start BatteryOptimizeActivity, raise the manager's counter to 1
 * and show the "on" feature text. After setAfterBatteryEnabled(app, false), a low-battery
 * broadcast starts nothing and the counter stays at 1.
 */
package com.bridetor.after_battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.bridetor.after_battery.activity.BatteryOptimizeActivity;
import com.pritalix.cloudmp3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import ads.afterbattery.AfterBatteryManager;

/** With the battery optimizer on, a charger event brings up the battery screen; off, it does not. */
@RunWith(RobolectricTestRunner.class)
public class AfterBatteryTest
{

    @Test
    public void chargerEventOpensTheBatteryScreenOnlyWhenOn()
    {
        final Application app = RuntimeEnvironment.getApplication();
        // The intent is the first one in the shadow's queue of started services, so the assertion
        // fails if startup started another service first.
        final Intent service = Shadows.shadowOf(app).getNextStartedService();
        assertEquals(BroadcastReceiverService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(BroadcastReceiverService.class, service).create();

        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        // Idling delivers the broadcast on the main looper before the test reads the started
        // activity.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        final Intent screen = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(BatteryOptimizeActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals(1, AfterBatteryManager.getInstance().getCounter(app));
        final BatteryOptimizeActivity activity = Robolectric.buildActivity(BatteryOptimizeActivity.class, screen).setup().get();
        assertEquals(app.getString(R.string.battery_feature_on),
                ((TextView) activity.findViewById(R.id.batteryFeature)).getText().toString());

        AfterBatteryManager.setAfterBatteryEnabled(app, false);
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());
        assertEquals(1, AfterBatteryManager.getInstance().getCounter(app));
    }

}
