package com.pritalix.cloudmp3.glidelib;

import android.content.Context;

import f.c.a.d_2;
import f.c.a.o.b;
import f.c.a.q.a;
import f.c.a.s.h_2;

public class GlideConfiguration extends a {
    @Override
    public void applyOptions(Context context, d_2 builder) {
        // Options built here ask for PREFER_ARGB_8888, which favours colour depth over bitmap
        // memory.
        builder.c(new h_2().format(b.PREFER_ARGB_8888));
    }
}
