/*
 * Supplies the base URL String from NetworkModule.provideBaseUrlString on every get and rejects
 * null. NetworkModule_ProvideRetrofitFactory reads it through baseUrlProvider and hands it to
 * provideRetrofit.
 */
package com.obvizo.musclematics.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NetworkModule_ProvideBaseUrlStringFactory implements Factory<String> {
  private final NetworkModule module;

  public NetworkModule_ProvideBaseUrlStringFactory(NetworkModule module) {
    this.module = module;
  }

  @Override
  public String get() {
    return Preconditions.checkNotNull(
        module.provideBaseUrlString(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<String> create(NetworkModule module) {
    return new NetworkModule_ProvideBaseUrlStringFactory(module);
  }
}
