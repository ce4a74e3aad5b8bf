/*
 * Supplies the Retrofit Converter.Factory from NetworkModule.provideMoshiConverter on each get and
 * rejects null. NetworkModule_ProvideRetrofitFactory takes it through converterFactoryProvider, so
 * it decides how ApiInterface bodies are converted.
 */
package com.obvizo.musclematics.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import retrofit2.Converter;

public final class NetworkModule_ProvideMoshiConverterFactory
    implements Factory<Converter.Factory> {
  private final NetworkModule module;

  public NetworkModule_ProvideMoshiConverterFactory(NetworkModule module) {
    this.module = module;
  }

  @Override
  public Converter.Factory get() {
    return Preconditions.checkNotNull(
        module.provideMoshiConverter(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Converter.Factory> create(NetworkModule module) {
    return new NetworkModule_ProvideMoshiConverterFactory(module);
  }
}
