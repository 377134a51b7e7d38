/*
 * Sets app-wide Glide defaults when Glide builds itself: every request starts from options that
 * prefer ARGB_8888 decoding, which keeps full colour and alpha.
 */
package com.pritalix.cloudmp3.glidelib;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;

public class GlideConfiguration extends AppGlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.setDefaultRequestOptions(new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888));
    }
}
