/*
 * Glide's root module for the app. It creates one MyAppGlideModule in the constructor and passes
 * applyOptions, registerComponents and the manifest-parsing switch straight to it.
 * getRequestManagerFactory gives Glide a GeneratedRequestManagerFactory, which is what lets
 * GlideApp cast every RequestManager to GlideRequests.
 */
package com.bumptech.glide;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.obvizo.musclematics.MyAppGlideModule;

import java.util.Collections;
import java.util.Set;

/**
 * Found by Glide through reflection on its class name (with a no-arg constructor). It forwards to
 * MyAppGlideModule and makes Glide create GlideRequests as its RequestManagers.
 */
@SuppressWarnings("deprecation")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
  private final MyAppGlideModule appGlideModule;

  GeneratedAppGlideModuleImpl() {
    appGlideModule = new MyAppGlideModule();
    // The message is written only when the Glide tag is enabled at DEBUG level, so normal runs
    // skip it.
    if (Log.isLoggable("Glide", Log.DEBUG)) {
      Log.d("Glide", "Discovered AppGlideModule from annotation: com.obvizo.musclematics.MyAppGlideModule");
    }
  }

  @Override
  public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
    appGlideModule.applyOptions(context, builder);
  }

  @Override
  public void registerComponents(@NonNull Context context, @NonNull Glide glide,
      @NonNull Registry registry) {
    appGlideModule.registerComponents(context, glide, registry);
  }

  @Override
  public boolean isManifestParsingEnabled() {
    return appGlideModule.isManifestParsingEnabled();
  }

  @Override
  @NonNull
  public Set<Class<?>> getExcludedModuleClasses() {
    // An empty set means no module found through the manifest is left out.
    return Collections.emptySet();
  }

  @Override
  @NonNull
  GeneratedRequestManagerFactory getRequestManagerFactory() {
    return new GeneratedRequestManagerFactory();
  }
}
