/*
 * Supplies the ApiInterface by asking retrofitProvider for a Retrofit and passing it to
 * NetworkModule.provideApiInterface on each get. The Retrofit is fetched inside get, not at
 * construction, so this factory can be built before the Retrofit binding is resolved.
 */
package com.obvizo.musclematics.dagger;

import com.obvizo.musclematics.data.network.ApiInterface;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideApiInterfaceFactory implements Factory<ApiInterface> {
  private final NetworkModule module;

  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideApiInterfaceFactory(
      NetworkModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ApiInterface get() {
    // A null ApiInterface from the module ends injection here with a NullPointerException.
    return Preconditions.checkNotNull(
        module.provideApiInterface(retrofitProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ApiInterface> create(
      NetworkModule module, Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideApiInterfaceFactory(module, retrofitProvider);
  }
}
