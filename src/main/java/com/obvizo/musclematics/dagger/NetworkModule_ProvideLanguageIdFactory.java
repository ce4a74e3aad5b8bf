/*
 * Supplies the language id from NetworkModule.provideLanguageId on each get.
 */
package com.obvizo.musclematics.dagger;

import dagger.internal.Factory;

public final class NetworkModule_ProvideLanguageIdFactory implements Factory<Integer> {
  private final NetworkModule module;

  public NetworkModule_ProvideLanguageIdFactory(NetworkModule module) {
    this.module = module;
  }

  @Override
  public Integer get() {
    // NetworkModule_ProvideOkHttpClientFactory receives this value through languageIdProvider.
    return module.provideLanguageId();
  }

  public static Factory<Integer> create(NetworkModule module) {
    return new NetworkModule_ProvideLanguageIdFactory(module);
  }
}
