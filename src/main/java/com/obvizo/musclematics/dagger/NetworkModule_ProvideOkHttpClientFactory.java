/*
 * Supplies an OkHttpClient.Builder, not a built client, by collecting four dependencies and
 * handing them to NetworkModule.provideOkHttpClient. Each Provider is asked for its value only
 * inside get, so nothing is resolved when the factory is created. The builder then goes to
 * NetworkModule_ProvideRetrofitFactory through okHttpClientProvider.
 */
package com.obvizo.musclematics.dagger;

import android.app.Application;

import com.obvizo.musclematics.data.network.NetworkMonitor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public final class NetworkModule_ProvideOkHttpClientFactory
    implements Factory<OkHttpClient.Builder> {
  private final NetworkModule module;

  private final Provider<Cache> cacheProvider;

  private final Provider<Application> applicationProvider;

  private final Provider<NetworkMonitor> networkMonitorProvider;

  private final Provider<Integer> languageIdProvider;

  public NetworkModule_ProvideOkHttpClientFactory(
      NetworkModule module,
      Provider<Cache> cacheProvider,
      Provider<Application> applicationProvider,
      Provider<NetworkMonitor> networkMonitorProvider,
      Provider<Integer> languageIdProvider) {
    this.module = module;
    this.cacheProvider = cacheProvider;
    this.applicationProvider = applicationProvider;
    this.networkMonitorProvider = networkMonitorProvider;
    this.languageIdProvider = languageIdProvider;
  }

  @Override
  public OkHttpClient.Builder get() {
    // Arguments are fetched in the order cache, Application, network monitor, language id,
    // matching the parameters of provideOkHttpClient. A null builder from the module throws a
    // NullPointerException here.
    return Preconditions.checkNotNull(
        module.provideOkHttpClient(
            cacheProvider.get(),
            applicationProvider.get(),
            networkMonitorProvider.get(),
            languageIdProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Takes the same five arguments in the same order as the constructor and adds nothing.
   */
  public static Factory<OkHttpClient.Builder> create(
      NetworkModule module,
      Provider<Cache> cacheProvider,
      Provider<Application> applicationProvider,
      Provider<NetworkMonitor> networkMonitorProvider,
      Provider<Integer> languageIdProvider) {
    return new NetworkModule_ProvideOkHttpClientFactory(
        module, cacheProvider, applicationProvider, networkMonitorProvider, languageIdProvider);
  }
}
