package com.obvizo.musclematics;

import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;

import com.bumptech.glide.request.RequestOptions;

/**
 * The options type that GlideRequests keeps as its default request options.
 *
 * @see RequestOptions
 */
public final class GlideOptions extends RequestOptions implements Cloneable {

  @Override
  @NonNull
  @CheckResult
  public GlideOptions apply(@NonNull RequestOptions options) {
    // RequestOptions.apply returns this instance, or a clone of it when auto-clone is on; both
    // are GlideOptions.
    return (GlideOptions) super.apply(options);
  }
}
