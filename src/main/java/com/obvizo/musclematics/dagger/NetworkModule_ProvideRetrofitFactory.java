/*
 * Supplies the Retrofit instance by gathering an RxJava2 call adapter factory, a converter
 * factory, the base URL and an OkHttpClient.Builder, then calling NetworkModule.provideRetrofit.
 * These inputs come from the RxJava2 call adapter, Moshi converter, base URL and OkHttp client
 * factories. NetworkModule_ProvideApiInterfaceFactory asks for the result through its
 * retrofitProvider.
 */
package com.obvizo.musclematics.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public final class NetworkModule_ProvideRetrofitFactory implements Factory<Retrofit> {
  private final NetworkModule module;

  private final Provider<RxJava2CallAdapterFactory> callAdapterFactoryProvider;

  private final Provider<Converter.Factory> converterFactoryProvider;

  private final Provider<String> baseUrlProvider;

  private final Provider<OkHttpClient.Builder> okHttpClientProvider;

  public NetworkModule_ProvideRetrofitFactory(
      NetworkModule module,
      Provider<RxJava2CallAdapterFactory> callAdapterFactoryProvider,
      Provider<Converter.Factory> converterFactoryProvider,
      Provider<String> baseUrlProvider,
      Provider<OkHttpClient.Builder> okHttpClientProvider) {
    this.module = module;
    this.callAdapterFactoryProvider = callAdapterFactoryProvider;
    this.converterFactoryProvider = converterFactoryProvider;
    this.baseUrlProvider = baseUrlProvider;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public Retrofit get() {
    // Each get resolves all four providers and calls provideRetrofit again, so whether callers
    // share one Retrofit depends on how the Provider they hold is scoped. A null Retrofit throws a
    // NullPointerException here.
    return Preconditions.checkNotNull(
        module.provideRetrofit(
            callAdapterFactoryProvider.get(),
            converterFactoryProvider.get(),
            baseUrlProvider.get(),
            okHttpClientProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Retrofit> create(
      NetworkModule module,
      Provider<RxJava2CallAdapterFactory> callAdapterFactoryProvider,
      Provider<Converter.Factory> converterFactoryProvider,
      Provider<String> baseUrlProvider,
      Provider<OkHttpClient.Builder> okHttpClientProvider) {
    // The argument order must match the constructor: call adapter, converter, base URL, then
    // client builder.
    return new NetworkModule_ProvideRetrofitFactory(
        module,
        callAdapterFactoryProvider,
        converterFactoryProvider,
        baseUrlProvider,
        okHttpClientProvider);
  }
}
