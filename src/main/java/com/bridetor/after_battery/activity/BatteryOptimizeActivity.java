/*
 * Shows a snapshot of the battery state taken once in onCreate: the percentage, whether power is
 * plugged in, and whether the after-battery feature is on. Nothing refreshes while the screen
 * stays open.
 */
package com.bridetor.after_battery.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pritalix.cloudmp3.R;

import ads.afterbattery.AfterBatteryManager;

/**
 * The battery screen: the charge level and charging state the system reports, and whether the
 * after-battery feature brings this screen up on battery and charger events.
 */
public class BatteryOptimizeActivity extends AppCompatActivity {

    /**
     * No FLAG_ACTIVITY_NEW_TASK is added, so this needs an activity context; the receiver builds
     * its own intent with the flag.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, BatteryOptimizeActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_optimize);
        // With a null receiver, registerReceiver only returns the sticky ACTION_BATTERY_CHANGED
        // intent and registers nothing, so no unregister is needed.
        Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // Missing data gives -1, which the text below shows as unknown. Otherwise the percentage
        // is level*100/scale in integer arithmetic, so level 37 of scale 50 gives 74.
        int level = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // EXTRA_PLUGGED is 0 on battery and a nonzero plug type when any power source is
        // connected.
        boolean charging = battery != null && battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
        ((TextView) findViewById(R.id.batteryLevel)).setText(level < 0 || scale <= 0
                ? getString(R.string.battery_level_unknown) : getString(R.string.battery_level, level * 100 / scale));
        ((TextView) findViewById(R.id.batteryState)).setText(charging ? R.string.battery_charging : R.string.battery_not_charging);
        ((TextView) findViewById(R.id.batteryFeature)).setText(AfterBatteryManager.isAfterBatteryEnabled(this)
                ? R.string.battery_feature_on : R.string.battery_feature_off);
    }
}
