package com.pritalix.cloudmp3.fragments.home;

import androidx.lifecycle.LiveData;

import app.lifecycle.s;
import app.lifecycle.z;

public class HomeViewModel extends z {

    private s<String> mText;

    public HomeViewModel() {
        mText = new s<>();
        mText.l("This is slideshow fragment");
    }

    /**
     * Returned typed as LiveData, so callers get only the read side. The text is fixed when the
     * model is constructed.
     */
    public LiveData<String> getText() {
        return mText;
    }
}
