// Stand-in for Fresco's image pipeline config: only holds the application context that
// Fresco.initialize is given (images are not fetched in this build).
package com.facebook.imagepipeline.core;

import android.content.Context;

public class ImagePipelineConfig {

    private final Context context;

    public ImagePipelineConfig(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
