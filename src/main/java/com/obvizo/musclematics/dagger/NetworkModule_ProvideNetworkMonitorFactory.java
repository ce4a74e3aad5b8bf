/*
 * Supplies the NetworkMonitor by passing the Application from applicationProvider to
 * NetworkModule.provideNetworkMonitor. The Application is fetched only when get runs, not when the
 * factory is built. The result reaches NetworkModule_ProvideOkHttpClientFactory through its
 * networkMonitorProvider.
 */
package com.obvizo.musclematics.dagger;

import android.app.Application;

import com.obvizo.musclematics.data.network.NetworkMonitor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetworkModule_ProvideNetworkMonitorFactory implements Factory<NetworkMonitor> {
  private final NetworkModule module;

  private final Provider<Application> applicationProvider;

  public NetworkModule_ProvideNetworkMonitorFactory(
      NetworkModule module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public NetworkMonitor get() {
    // A null monitor from the module ends injection here with a NullPointerException.
    return Preconditions.checkNotNull(
        module.provideNetworkMonitor(applicationProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<NetworkMonitor> create(
      NetworkModule module, Provider<Application> applicationProvider) {
    return new NetworkModule_ProvideNetworkMonitorFactory(module, applicationProvider);
  }
}
