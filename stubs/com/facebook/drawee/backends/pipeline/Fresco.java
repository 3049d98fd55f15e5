// Stand-in for Fresco's entry point: initialize keeps the context and config it is given;
// nothing is fetched (image loading is outside this build).
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

import com.facebook.imagepipeline.core.ImagePipelineConfig;

public class Fresco {

    private static Context context;
    private static ImagePipelineConfig config;

    private Fresco() {
    }

    public static void initialize(Context ctx, ImagePipelineConfig cfg) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        config = cfg;
    }
}
