package com.obvizo.musclematics.dagger;

import android.app.Application;
import android.content.Context;

import com.obvizo.musclematics.data.network.ApiInterface;
import com.obvizo.musclematics.data.network.NetworkMonitor;
import com.obvizo.musclematics.firebase.MusclematicsFirebaseInstanceIdService;
import com.obvizo.musclematics.firebase.MusclematicsFirebaseInstanceIdService_MembersInjector;
import com.obvizo.musclematics.service.FetchAndSaveExerciseService;
import com.obvizo.musclematics.service.FetchAndSaveExerciseService_MembersInjector;
import com.obvizo.musclematics.service.FetchAndSaveWorkoutService;
import com.obvizo.musclematics.service.FetchAndSaveWorkoutService_MembersInjector;
import com.obvizo.musclematics.service.UploadWorkoutLogService;
import com.obvizo.musclematics.service.UploadWorkoutLogService_MembersInjector;
import com.obvizo.musclematics.ui.main.BaseActivity;
import com.obvizo.musclematics.ui.main.BaseActivity_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.annotation.Generated;
import javax.inject.Provider;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

@Generated(
  value = "dagger.internal.codegen.ComponentProcessor",
  comments = "https://google.github.io/dagger"
)
public final class DaggerAppComponent implements AppComponent {
  private Provider<RxJava2CallAdapterFactory> provideRxJava2CallAdapterFactoryProvider;

  private Provider<Converter.Factory> provideMoshiConverterProvider;

  private Provider<String> provideBaseUrlStringProvider;

  private Provider<Application> provideApplicationProvider;

  private Provider<Cache> provideOkHttpCacheProvider;

  private Provider<NetworkMonitor> provideNetworkMonitorProvider;

  private Provider<Integer> provideLanguageIdProvider;

  private Provider<OkHttpClient.Builder> provideOkHttpClientProvider;

  private Provider<Retrofit> provideRetrofitProvider;

  private Provider<ApiInterface> provideApiInterfaceProvider;

  private Provider<String> provideAccessTokenProvider;

  private MembersInjector<BaseActivity> baseActivityMembersInjector;

  private MembersInjector<MusclematicsFirebaseInstanceIdService>
      musclematicsFirebaseInstanceIdServiceMembersInjector;

  private MembersInjector<UploadWorkoutLogService> uploadWorkoutLogServiceMembersInjector;

  private MembersInjector<FetchAndSaveExerciseService> fetchAndSaveExerciseServiceMembersInjector;

  private MembersInjector<FetchAndSaveWorkoutService> fetchAndSaveWorkoutServiceMembersInjector;

  private Provider<Context> provideContextProvider;

  private DaggerAppComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {
    this.provideRxJava2CallAdapterFactoryProvider =
        DoubleCheck.provider(
            NetworkModule_ProvideRxJava2CallAdapterFactoryFactory.create(builder.networkModule));
    this.provideMoshiConverterProvider =
        DoubleCheck.provider(NetworkModule_ProvideMoshiConverterFactory.create(builder.networkModule));
    this.provideBaseUrlStringProvider =
        NetworkModule_ProvideBaseUrlStringFactory.create(builder.networkModule);
    this.provideApplicationProvider =
        DoubleCheck.provider(NetworkModule_ProvideApplicationFactory.create(builder.networkModule));
    this.provideOkHttpCacheProvider =
        DoubleCheck.provider(
            NetworkModule_ProvideOkHttpCacheFactory.create(
                builder.networkModule, provideApplicationProvider));
    this.provideNetworkMonitorProvider =
        DoubleCheck.provider(
            NetworkModule_ProvideNetworkMonitorFactory.create(
                builder.networkModule, provideApplicationProvider));
    this.provideLanguageIdProvider =
        NetworkModule_ProvideLanguageIdFactory.create(builder.networkModule);
    this.provideOkHttpClientProvider =
        DoubleCheck.provider(
            NetworkModule_ProvideOkHttpClientFactory.create(
                builder.networkModule,
                provideOkHttpCacheProvider,
                provideApplicationProvider,
                provideNetworkMonitorProvider,
                provideLanguageIdProvider));
    this.provideRetrofitProvider =
        DoubleCheck.provider(
            NetworkModule_ProvideRetrofitFactory.create(
                builder.networkModule,
                provideRxJava2CallAdapterFactoryProvider,
                provideMoshiConverterProvider,
                provideBaseUrlStringProvider,
                provideOkHttpClientProvider));
    this.provideApiInterfaceProvider =
        DoubleCheck.provider(
            NetworkModule_ProvideApiInterfaceFactory.create(
                builder.networkModule, provideRetrofitProvider));
    this.baseActivityMembersInjector =
        BaseActivity_MembersInjector.create(
            provideApiInterfaceProvider, provideNetworkMonitorProvider, provideLanguageIdProvider);
    this.musclematicsFirebaseInstanceIdServiceMembersInjector =
        MusclematicsFirebaseInstanceIdService_MembersInjector.create(provideApiInterfaceProvider);
    this.uploadWorkoutLogServiceMembersInjector =
        UploadWorkoutLogService_MembersInjector.create(provideApiInterfaceProvider);
    this.fetchAndSaveExerciseServiceMembersInjector =
        FetchAndSaveExerciseService_MembersInjector.create(
            provideApiInterfaceProvider, provideNetworkMonitorProvider);
    this.fetchAndSaveWorkoutServiceMembersInjector =
        FetchAndSaveWorkoutService_MembersInjector.create(provideApiInterfaceProvider);
    this.provideContextProvider = DoubleCheck.provider(AppModule_ProvideContextFactory.create(builder.appModule));
    this.provideAccessTokenProvider = NetworkModule_ProvideAccessTokenFactory.create(builder.networkModule);
  }

  @Override
  public void inject(BaseActivity baseActivity) {
    baseActivityMembersInjector.injectMembers(baseActivity);
  }

  @Override
  public void inject(MusclematicsFirebaseInstanceIdService service) {
    musclematicsFirebaseInstanceIdServiceMembersInjector.injectMembers(service);
  }

  @Override
  public void inject(UploadWorkoutLogService service) {
    uploadWorkoutLogServiceMembersInjector.injectMembers(service);
  }

  @Override
  public void inject(FetchAndSaveExerciseService service) {
    fetchAndSaveExerciseServiceMembersInjector.injectMembers(service);
  }

  @Override
  public void inject(FetchAndSaveWorkoutService service) {
    fetchAndSaveWorkoutServiceMembersInjector.injectMembers(service);
  }

  @Override
  public Context getContext() {
    return provideContextProvider.get();
  }

  @Override
  public Application getApplication() {
    return provideApplicationProvider.get();
  }

  @Override
  public Converter.Factory getConverterFactory() {
    return provideMoshiConverterProvider.get();
  }

  @Override
  public RxJava2CallAdapterFactory getRxJava2CallAdapterFactory() {
    return provideRxJava2CallAdapterFactoryProvider.get();
  }

  @Override
  public Retrofit retrofit() {
    return provideRetrofitProvider.get();
  }

  @Override
  public ApiInterface apiInterface() {
    return provideApiInterfaceProvider.get();
  }

  @Override
  public OkHttpClient.Builder okHttpClient() {
    return provideOkHttpClientProvider.get();
  }

  @Override
  public NetworkMonitor provideNetworkMonitor() {
    return provideNetworkMonitorProvider.get();
  }

  @Override
  public String accessToken() {
    return provideAccessTokenProvider.get();
  }

  @Override
  public int languageId() {
    return provideLanguageIdProvider.get();
  }

  public static final class Builder {
    private NetworkModule networkModule;

    private AppModule appModule;

    private Builder() {}

    public AppComponent build() {
      if (networkModule == null) {
        throw new IllegalStateException(NetworkModule.class.getCanonicalName() + " must be set");
      }
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerAppComponent(this);
    }

    public Builder appModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public Builder networkModule(NetworkModule networkModule) {
      this.networkModule = Preconditions.checkNotNull(networkModule);
      return this;
    }
  }
}
