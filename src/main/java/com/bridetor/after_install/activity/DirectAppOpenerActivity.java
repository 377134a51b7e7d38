/*
 * Builds the ad loader for a splash screen that goes next to a RedirectActivity aimed at the
 * inherited redirectTarget. It uses the shared ad manager's builder factory when one is set, and
 * otherwise a plain builder with the default ad module.
 */
package com.bridetor.after_install.activity;

import android.content.Intent;

import com.bridetor.after_core.BaseSplashActivity;
import com.bridetor.after_core.RedirectActivity;

import adm.lib.ads.AdBuilderFactory;
import lib.core.ads.AdLoaderBuilder;
import adm.lib.ads.DefaultAdModule;
import adm.lib.impl.AdManagerImpl;

public class DirectAppOpenerActivity extends BaseSplashActivity {

    @Override
    public AdLoaderBuilder createAdManagerBuilder() {
        AdBuilderFactory builderFactory = AdManagerImpl.getInstance().builderFactory;

        Intent intent = RedirectActivity.createIntent(this, redirectTarget);
        AdLoaderBuilder builder;
        // Both branches attach the same redirect intent, so only the ad setup differs.
        if (builderFactory != null) {
            builder = builderFactory.createAdManagerBuilder(this);
            builder.setIntent(intent);
        } else {
            builder = new AdLoaderBuilder(this);
            builder.add(new DefaultAdModule());
            builder.setIntent(intent);
        }
        return builder;
    }
}
