/*
 * Fills BaseActivity's API interface, network monitor and language id from providers supplied at
 * construction, either directly or through create. Each call to injectMembers asks every provider
 * for a value at that moment, so a target gets whatever instance the provider hands out then.
 */
package com.obvizo.musclematics.ui.main;

import com.obvizo.musclematics.data.network.ApiInterface;
import com.obvizo.musclematics.data.network.NetworkMonitor;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseActivity_MembersInjector implements MembersInjector<BaseActivity> {
  private final Provider<ApiInterface> mApiInterfaceProvider;

  private final Provider<NetworkMonitor> networkMonitorProvider;

  private final Provider<Integer> languageIdProvider;

  public BaseActivity_MembersInjector(
      Provider<ApiInterface> mApiInterfaceProvider,
      Provider<NetworkMonitor> networkMonitorProvider,
      Provider<Integer> languageIdProvider) {
    this.mApiInterfaceProvider = mApiInterfaceProvider;
    this.networkMonitorProvider = networkMonitorProvider;
    this.languageIdProvider = languageIdProvider;
  }

  public static MembersInjector<BaseActivity> create(
      Provider<ApiInterface> mApiInterfaceProvider,
      Provider<NetworkMonitor> networkMonitorProvider,
      Provider<Integer> languageIdProvider) {
    return new BaseActivity_MembersInjector(
        mApiInterfaceProvider, networkMonitorProvider, languageIdProvider);
  }

  @Override
  public void injectMembers(BaseActivity instance) {
    // A null target throws NullPointerException before any provider is asked.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mApiInterface = mApiInterfaceProvider.get();
    instance.networkMonitor = networkMonitorProvider.get();
    instance.languageId = languageIdProvider.get();
  }
}
