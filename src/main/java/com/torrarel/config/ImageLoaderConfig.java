/*
 * Builds the Fresco image pipeline configuration for a context, leaving every builder default
 * unchanged.
 */
package com.torrarel.config;

import android.content.Context;

import com.facebook.imagepipeline.core.ImagePipelineConfig;

/**
 * Fresco图片加载配置
 */
public class ImageLoaderConfig {

    public static ImagePipelineConfig getImagePipelineConfig(Context context) {
        return ImagePipelineConfig.newBuilder(context).build();
    }
}
