/*
 * Fills the two dependency fields of a FetchAndSaveExerciseService instance from Dagger providers
 * held since construction. Each injectMembers call asks both providers for a value, the API
 * interface first and then the network monitor, so one call injects the service completely.
 */
package com.obvizo.musclematics.service;

import com.obvizo.musclematics.data.network.ApiInterface;
import com.obvizo.musclematics.data.network.NetworkMonitor;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FetchAndSaveExerciseService_MembersInjector
    implements MembersInjector<FetchAndSaveExerciseService> {
  private final Provider<ApiInterface> mApiInterfaceProvider;

  private final Provider<NetworkMonitor> networkMonitorProvider;

  public FetchAndSaveExerciseService_MembersInjector(
      Provider<ApiInterface> mApiInterfaceProvider, Provider<NetworkMonitor> networkMonitorProvider) {
    this.mApiInterfaceProvider = mApiInterfaceProvider;
    this.networkMonitorProvider = networkMonitorProvider;
  }

  public static MembersInjector<FetchAndSaveExerciseService> create(
      Provider<ApiInterface> mApiInterfaceProvider, Provider<NetworkMonitor> networkMonitorProvider) {
    return new FetchAndSaveExerciseService_MembersInjector(mApiInterfaceProvider, networkMonitorProvider);
  }

  @Override
  public void injectMembers(FetchAndSaveExerciseService instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The fields are assigned directly, so they cannot be private on the service. A null instance
    // is rejected above, before either provider is asked for anything.
    instance.mApiInterface = mApiInterfaceProvider.get();
    instance.networkMonitor = networkMonitorProvider.get();
  }
}
