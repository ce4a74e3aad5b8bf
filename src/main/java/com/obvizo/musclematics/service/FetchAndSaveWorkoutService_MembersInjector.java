/*
 * Sets the API interface field of a FetchAndSaveWorkoutService from a Dagger provider held since
 * construction. The static create method only forwards to the constructor.
 */
package com.obvizo.musclematics.service;

import com.obvizo.musclematics.data.network.ApiInterface;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FetchAndSaveWorkoutService_MembersInjector
    implements MembersInjector<FetchAndSaveWorkoutService> {
  private final Provider<ApiInterface> mApiInterfaceProvider;

  public FetchAndSaveWorkoutService_MembersInjector(
      Provider<ApiInterface> mApiInterfaceProvider) {
    this.mApiInterfaceProvider = mApiInterfaceProvider;
  }

  public static MembersInjector<FetchAndSaveWorkoutService> create(
      Provider<ApiInterface> mApiInterfaceProvider) {
    return new FetchAndSaveWorkoutService_MembersInjector(mApiInterfaceProvider);
  }

  @Override
  public void injectMembers(FetchAndSaveWorkoutService instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is asked again on every call. Whether two services share one ApiInterface
    // therefore depends on how that binding is scoped, not on this class.
    instance.mApiInterface = mApiInterfaceProvider.get();
  }
}
