/*
 * Initializes the app's process-wide services when the process starts: the analytics SDK, Realm
 * with a default configuration, and the dependency graph. Other code reaches that graph through
 * getAppComponent, so it is available only after onCreate has run.
 */
package com.obvizo.musclematics;

import android.content.res.Configuration;
import android.support.multidex.MultiDexApplication;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.obvizo.musclematics.dagger.AppComponent;
import com.obvizo.musclematics.dagger.AppModule;
import com.obvizo.musclematics.dagger.DaggerAppComponent;
import com.obvizo.musclematics.dagger.NetworkModule;
import com.obvizo.musclematics.utils.Logger;

import io.realm.Realm;
import io.realm.RealmConfiguration;

/**
 * Application class, that initializes dagger.
 */
public class App extends MultiDexApplication {

    /**
     * Root dependency graph, built once in onCreate; it stays null until then.
     */
    private AppComponent appComponent;

    @Override
    public void onCreate() {
        super.onCreate();

        // The analytics SDK is initialized before the app is activated with it, and Realm.init has
        // to run before any RealmConfiguration is built below.
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        Realm.init(this);

        // init dagger
        appComponent = initDagger(App.this);

        // When the stored schema no longer matches the models, the local database is deleted and
        // recreated instead of migrated, so locally saved data is lost on schema changes.
        RealmConfiguration config = new RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().build();
        Realm.setDefaultConfiguration(config);

        Logger.d("realmPath", config.getPath());
    }

    /**
     * Returns null if called before onCreate.
     */
    public AppComponent getAppComponent() {
        return appComponent;
    }

    /**
     * Both modules get the same application instance. Building the component throws
     * IllegalStateException if either module is left unset. Subclasses can override this method to
     * supply a different graph.
     */
    protected AppComponent initDagger(App application) {
        return DaggerAppComponent.builder()
                .appModule(new AppModule(application))
                .networkModule(new NetworkModule(application))
                .build();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
