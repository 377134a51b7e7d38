/*
 * Builds the settings screen and keeps three on/off switches in step with stored flags. The
 * switches cover notifications, the after-battery feature and the battery charge feature. When a
 * context is available, each flag is read through its manager and shown on its switch, and a
 * listener is then attached to that switch. The listener routes each toggle through a private
 * setter, which writes the new state back through the same manager.
 */
package com.pritalix.cloudmp3.fragments.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.pritalix.cloudmp3.R;

import ads.afterbattery.AfterBatteryManager;
import ads.batterycharge.BatteryChargeManager;
import app.common.PermissionUtils;
import ads.utils.notification.NotificationUtils;

public class SettingsFragment extends Fragment {

    /**
     * The context is read when the user toggles the switch, not when the listener was attached.
     * The button argument is ignored, and only the checked state is stored.
     */
    private void setNotificationEnabled(CompoundButton compoundButton, boolean isChecked) {
        NotificationUtils.setNotificationEnabled(getContext(), isChecked);
    }

    private void setBatteryOptimizerEnabled(CompoundButton compoundButton, boolean isChecked) {
        AfterBatteryManager.setAfterBatteryEnabled(getContext(), isChecked);
    }

    private void setBatteryChargeEnabled(CompoundButton compoundButton, boolean isChecked) {
        BatteryChargeManager.setBatteryChargeEnabled(getContext(), isChecked);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A ViewModelProvider scoped to this fragment returns the same SettingsViewModel across
        // configuration changes instead of building a new one each time the view is created.
        SettingsViewModel settingsViewModel = new ViewModelProvider(this).get(SettingsViewModel.class);
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        // Without a usable context, the switches keep the state the layout gives them and get no
        // listener, so toggling them changes no stored setting.
        if (!PermissionUtils.isContextInvalid(getContext())) {
            // Notification settings
            boolean isNotificationEnabled = NotificationUtils.isNotificationEnabled(getContext());
            // findViewById returns null if the id is absent, and the assignment throws if the view
            // is not a SwitchCompat. The layout must provide all three.
            SwitchCompat switchNotification = view.findViewById(R.id.switchNotification);
            // The checked state is set before the listener is attached. This way, showing the
            // stored value does not fire a write back to the same setting.
            switchNotification.setChecked(isNotificationEnabled);
            switchNotification.setOnCheckedChangeListener((compoundButton, isChecked) -> setNotificationEnabled(compoundButton, isChecked));

            // Battery optimizer settings
            boolean isAfterBatteryEnabled = AfterBatteryManager.isAfterBatteryEnabled(getContext());
            SwitchCompat switchBatteryOptimizer = view.findViewById(R.id.switchBatteryOptimizer);
            switchBatteryOptimizer.setChecked(isAfterBatteryEnabled);
            switchBatteryOptimizer.setOnCheckedChangeListener((compoundButton, isChecked) -> setBatteryOptimizerEnabled(compoundButton, isChecked));

            // Battery charge showing settings
            boolean isBatteryChargeEnabled = BatteryChargeManager.isBatteryChargeEnabled(getContext());
            SwitchCompat switchBatteryCharge = view.findViewById(R.id.switchBatteryCharge);
            switchBatteryCharge.setChecked(isBatteryChargeEnabled);
            switchBatteryCharge.setOnCheckedChangeListener((compoundButton, isChecked) -> setBatteryChargeEnabled(compoundButton, isChecked));
        }

        // Observing with the view's lifecycle owner stops delivery when the fragment's view is
        // destroyed, even if the fragment itself lives on.
        settingsViewModel.getText().observe(getViewLifecycleOwner(), s -> {
        });
        return view;
    }
}
