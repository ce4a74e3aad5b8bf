/*
 * Supplies the Application from NetworkModule.provideApplication on each get and rejects null with
 * a NullPointerException. The network monitor and cache factories take this value through a
 * Provider<Application>.
 */
package com.obvizo.musclematics.dagger;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NetworkModule_ProvideApplicationFactory implements Factory<Application> {
  private final NetworkModule module;

  public NetworkModule_ProvideApplicationFactory(NetworkModule module) {
    this.module = module;
  }

  @Override
  public Application get() {
    return Preconditions.checkNotNull(
        module.provideApplication(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Application> create(NetworkModule module) {
    return new NetworkModule_ProvideApplicationFactory(module);
  }
}
