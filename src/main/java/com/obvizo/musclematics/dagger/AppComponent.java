/*
 * Declares the app-wide singleton dependency graph, built from AppModule and NetworkModule. The
 * inject methods fill fields of an activity or service. The getters hand graph objects to code
 * that cannot be injected. Scoped bindings share one instance for the component's lifetime.
 */
package com.obvizo.musclematics.dagger;

import android.app.Application;
import android.content.Context;

import com.obvizo.musclematics.data.network.ApiInterface;
import com.obvizo.musclematics.data.network.NetworkMonitor;
import com.obvizo.musclematics.firebase.MusclematicsFirebaseInstanceIdService;
import com.obvizo.musclematics.service.FetchAndSaveExerciseService;
import com.obvizo.musclematics.service.FetchAndSaveWorkoutService;
import com.obvizo.musclematics.service.UploadWorkoutLogService;
import com.obvizo.musclematics.ui.main.BaseActivity;

import dagger.Component;

import javax.inject.Singleton;

import okhttp3.OkHttpClient;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * Component (Shortcut to inject dependencies) which can be accessed by all components.
 */

@Singleton
@Component(modules = {AppModule.class, NetworkModule.class})
public interface AppComponent {


    // Fills the base activity's API, network-monitor and language-id fields. Subclasses are not
    // matched by this signature at compile time, so they must be passed as BaseActivity.
    void inject(BaseActivity baseActivity);

    // The four service injectors each receive the shared ApiInterface, and the exercise-fetch
    // service also receives the network monitor.
    void inject(MusclematicsFirebaseInstanceIdService service);

    void inject(UploadWorkoutLogService service);

    void inject(FetchAndSaveExerciseService service);

    void inject(FetchAndSaveWorkoutService service);


    // Qualified so that callers get the application context rather than an arbitrary Context.
    @ApplicationContext
    Context getContext();

    Application getApplication();

    Converter.Factory getConverterFactory();

    RxJava2CallAdapterFactory getRxJava2CallAdapterFactory();

    Retrofit retrofit();

    ApiInterface apiInterface();

    // Returns the single shared builder, so any change made to it affects every later caller that
    // builds a client from it.
    OkHttpClient.Builder okHttpClient();

    NetworkMonitor provideNetworkMonitor();

    // Unscoped, so SharedPreferences is read again on every call, and the result is empty if the
    // user has not logged in.
    String accessToken();

    // Unscoped, so the language file is parsed again on every call.
    int languageId();

}
