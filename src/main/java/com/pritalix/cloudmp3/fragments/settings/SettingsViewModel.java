package com.pritalix.cloudmp3.fragments.settings;

import androidx.lifecycle.LiveData;

import app.lifecycle.s;
import app.lifecycle.z;

public class SettingsViewModel extends z {

    private s<String> mText;

    public SettingsViewModel() {
        mText = new s<>();
        mText.l("This is gallery fragment");
    }

    public LiveData<String> getText() {
        return mText;
    }
}
