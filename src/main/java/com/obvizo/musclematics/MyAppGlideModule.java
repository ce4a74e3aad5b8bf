package com.obvizo.musclematics;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Glide Module for setting custom options. It is by default refreshed during rebuild because of annotation processor.
 */
@GlideModule
public final class MyAppGlideModule extends AppGlideModule {

}
