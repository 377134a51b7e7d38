package com.pritalix.cloudmp3.activities;

import androidx.appcompat.app.AppCompatActivity;

import com.pritalix.cloudmp3.R;
import com.pritalix.cloudmp3.utilities.RcUtils;

import app.lib.ads.BottomNativeAd;
import app.modules.shared.DefaultPolicy;
import app.modules.shared.VelnoFenLayoutLoader;

/**
 * Base of the shell's screens: fills the banner slots of the layout (top_banner, custom_banner,
 * bottom_banner) through the ad loaders.
 */
public class BaseActivity extends AppCompatActivity {

    private final VelnoFenLayoutLoader banners = new DefaultPolicy();

    public void initTopBanner() {
        banners.loadTop(this, findViewById(R.id.top_banner));
    }

    public void initCustomBanner() {
        new BottomNativeAd(this, findViewById(R.id.custom_banner), RcUtils.ADMOB_NATIVE_BANNER_ENABLE)
                .load(RcUtils.ADMOB_NATIVE_BANNER_ID);
    }

    public void initBottomBanner() {
        banners.loadBottom(this, findViewById(R.id.bottom_banner));
    }
}
