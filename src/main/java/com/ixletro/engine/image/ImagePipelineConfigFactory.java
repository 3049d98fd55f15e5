/*
 * Lazily builds one Fresco pipeline config and returns that same object on every later call.
 */
package com.ixletro.engine.image;

import android.content.Context;

import com.facebook.imagepipeline.core.ImagePipelineConfig;

/**
 * Fresco 图片管道的配置
 */
public class ImagePipelineConfigFactory {

    private static ImagePipelineConfig config;

    /**
     * avoid instantiating
     */
    private ImagePipelineConfigFactory() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 全局唯一的配置
     */
    public static synchronized ImagePipelineConfig getImagePipelineConfig(Context context) {
        if (config == null) {
            // The application context is stored, so no Activity is held by the static field. Later
            // calls ignore their context argument.
            config = new ImagePipelineConfig(context.getApplicationContext());
        }
        return config;
    }
}
