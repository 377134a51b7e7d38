/*
 * Checks that the settings screen's switches persist. Each open() attaches a new SettingsFragment
 * to a new activity and drains the main looper, so a later fragment can show a changed switch only
 * if an earlier one stored it.
 */
package com.pritalix.cloudmp3.fragments.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.pritalix.cloudmp3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The three settings switches store their state, and a new settings screen shows it again. */
@RunWith(RobolectricTestRunner.class)
public class SettingsSwitchesTest
{

    private static SettingsFragment open()
    {
        final AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        final SettingsFragment fragment = new SettingsFragment();
        // commitNow attaches the fragment at once, so requireView() in switchOf finds its view
        // instead of throwing. The looper idle that follows runs anything the fragment posted
        // while starting.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    private static SwitchCompat switchOf(SettingsFragment fragment, int id)
    {
        return fragment.requireView().findViewById(id);
    }

    @Test
    public void switchesAreKeptAcrossRestarts()
    {
        final SettingsFragment first = open();
        // Notification starts checked, so turning it off is a real change that the second open
        // must show.
        assertTrue(switchOf(first, R.id.switchNotification).isChecked());
        switchOf(first, R.id.switchNotification).setChecked(false);
        switchOf(first, R.id.switchBatteryOptimizer).setChecked(false);

        final SettingsFragment second = open();
        assertFalse(switchOf(second, R.id.switchNotification).isChecked());
        assertFalse(switchOf(second, R.id.switchBatteryOptimizer).isChecked());
        // Battery charge was left alone, so it still shows its starting state until it is changed
        // and checked on a third open.
        assertTrue(switchOf(second, R.id.switchBatteryCharge).isChecked());
        switchOf(second, R.id.switchBatteryCharge).setChecked(false);
        assertFalse(switchOf(open(), R.id.switchBatteryCharge).isChecked());
    }

}
