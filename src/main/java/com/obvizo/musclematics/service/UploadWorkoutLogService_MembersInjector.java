/*
 * Sets the API interface field of an UploadWorkoutLogService from a Dagger provider held since
 * construction. The static create method only forwards to the constructor.
 */
package com.obvizo.musclematics.service;

import com.obvizo.musclematics.data.network.ApiInterface;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UploadWorkoutLogService_MembersInjector
    implements MembersInjector<UploadWorkoutLogService> {
  private final Provider<ApiInterface> mApiInterfaceProvider;

  public UploadWorkoutLogService_MembersInjector(Provider<ApiInterface> mApiInterfaceProvider) {
    this.mApiInterfaceProvider = mApiInterfaceProvider;
  }

  public static MembersInjector<UploadWorkoutLogService> create(
      Provider<ApiInterface> mApiInterfaceProvider) {
    return new UploadWorkoutLogService_MembersInjector(mApiInterfaceProvider);
  }

  @Override
  public void injectMembers(UploadWorkoutLogService instance) {
    // A null instance fails with a NullPointerException before the provider is asked, so no
    // dependency is created for it. Because the field is assigned directly, it cannot be private
    // on the service.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mApiInterface = mApiInterfaceProvider.get();
  }
}
