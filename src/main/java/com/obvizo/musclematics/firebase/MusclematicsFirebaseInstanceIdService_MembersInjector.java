/*
 * Fills the injected ApiInterface field of a MusclematicsFirebaseInstanceIdService from a
 * provider. create builds an injector around that provider, and injectMembers assigns the field,
 * rejecting a null instance with a NullPointerException.
 */
package com.obvizo.musclematics.firebase;

import com.obvizo.musclematics.data.network.ApiInterface;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MusclematicsFirebaseInstanceIdService_MembersInjector implements MembersInjector<MusclematicsFirebaseInstanceIdService> {
  private final Provider<ApiInterface> mApiInterfaceProvider;

  public MusclematicsFirebaseInstanceIdService_MembersInjector(
      Provider<ApiInterface> mApiInterfaceProvider) {
    this.mApiInterfaceProvider = mApiInterfaceProvider;
  }

  public static MembersInjector<MusclematicsFirebaseInstanceIdService> create(Provider<ApiInterface> mApiInterfaceProvider) {
    return new MusclematicsFirebaseInstanceIdService_MembersInjector(mApiInterfaceProvider);
  }

  @Override
  public void injectMembers(MusclematicsFirebaseInstanceIdService instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is asked on every injection, so whether services share one ApiInterface depends
    // on the provider's scope.
    instance.mApiInterface = mApiInterfaceProvider.get();
  }
}
