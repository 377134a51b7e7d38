package com.bridetor.after_core;

import com.bridetor.core.tutorial.AdmS1Activity;
import com.pritalix.cloudmp3.R;

/**
 * A splash screen whose ad, once done, goes on to the app named by the "redirect_target" extra.
 */
public abstract class BaseSplashActivity extends AdmS1Activity {

    public static final String EXTRA_REDIRECT_TARGET = "redirect_target";

    /**
     * The package of the app to open after the splash.
     */
    public String redirectTarget;

    /**
     * The first hook AdmS1Activity.onCreate calls, before createAdManagerBuilder, so the target is
     * read here.
     */
    @Override
    public int getLayoutResId() {
        redirectTarget = getIntent().getStringExtra(EXTRA_REDIRECT_TARGET);
        return R.layout.adm_splash;
    }
}
