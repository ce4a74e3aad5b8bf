/*
 * Builds the networking stack: an OkHttp client with a disk cache and connectivity checks, Moshi
 * conversion, Retrofit, and the ApiInterface, each created once per component. Every request
 * passes through an interceptor that adds a language header, inspects the response body and sends
 * local broadcasts about failures. It also reads the stored access token, picks a language id by
 * matching the device locale against a bundled JSON list, and supplies the base URL.
 */
package com.obvizo.musclematics.dagger;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.obvizo.musclematics.R;
import com.obvizo.musclematics.data.network.ApiInterface;
import com.obvizo.musclematics.data.network.LiveNetworkMonitor;
import com.obvizo.musclematics.data.network.NetworkMonitor;
import com.obvizo.musclematics.exceptions.NoInternetException;
import com.obvizo.musclematics.utils.Constants;
import com.obvizo.musclematics.utils.IntentFilters;
import com.obvizo.musclematics.utils.Logger;
import com.obvizo.musclematics.utils.RealmListJsonAdapterFactory;
import com.obvizo.musclematics.utils.SharedPreferenceManager;
import com.squareup.moshi.Moshi;

import dagger.Module;
import dagger.Provides;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import javax.inject.Named;
import javax.inject.Singleton;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.moshi.MoshiConverterFactory;

/**
 * Module dealing with Networking dependencies.
 */
@Module
public class NetworkModule {

    /**
     * Supplies the context for the cache directory, SharedPreferences, raw resources and
     * broadcasts.
     */
    private Application application;

    /**
     * JSON keys used to read the bundled languages file.
     */
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_LANGUAGE = "languages";
    private static final String KEY_LOCAL_ID = "localId";

    public NetworkModule(Application application) {
        this.application = application;
    }

    @Provides
    @Singleton
    public Application provideApplication() {
        return application;
    }

    /**
     * The HTTP response cache lives in the app's cache directory, capped at 10 × 1024 × 1024 =
     * 10,485,760 bytes.
     */
    @Singleton
    @Provides
    Cache provideOkHttpCache(Application application) {
        int cacheSize = 10 * 1024 * 1024; // 10 MiB
        return new Cache(application.getCacheDir(), cacheSize);
    }

    @Provides
    @Singleton
    NetworkMonitor provideNetworkMonitor(Application application) {
        return new LiveNetworkMonitor(application);
    }

    /**
     * Returns the builder rather than a built client, and the client is built in provideRetrofit.
     * languageId is injected once, because this binding is a singleton, so the header value stays
     * fixed for the component's lifetime.
     */
    @Singleton
    @Provides
    OkHttpClient.Builder provideOkHttpClient(final Cache cache, final Application application, final NetworkMonitor networkMonitor, final int languageId) {
        // Initialize OkHttpClient with all the appropriate settings.
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        final OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.cache(cache);
        httpClient.addInterceptor(interceptor);
        // Reads, connects and writes each time out after 180 seconds.
        httpClient.readTimeout(180, TimeUnit.SECONDS);
        httpClient.connectTimeout(180, TimeUnit.SECONDS);
        httpClient.writeTimeout(180, TimeUnit.SECONDS);

        // Network Interceptor for adding Header and detecting network errors.
        httpClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {

                // Connectivity is checked before every request, so offline calls never reach the
                // network.
                if (networkMonitor.isConnected()) {
                    Request request = chain.request();
                    Request.Builder ongoing = request.newBuilder();
                    // Each request is rebuilt with a languageId header, for example "languageId:
                    // 9" when the default id is used.
                    ongoing.addHeader("languageId", String.valueOf(languageId));
                    request = ongoing.build();
                    Response response = chain.proceed(request);
                    if (response != null) {
                        Logger.d("NetworkModule:", "Response Code:" + response.code());
                        // Any code other than 200 triggers an API_FAILURE broadcast, but the
                        // response is still returned to the caller.
                        if (response.code() != 200) {
                            Intent intent = new Intent(IntentFilters.API_FAILURE);
                            LocalBroadcastManager.getInstance(application).sendBroadcast(intent);
                        }
                    }

                    ResponseBody responseBody = response.body();
                    // string() reads the whole body and consumes the stream, so a replacement body
                    // has to be built before returning.
                    String body = responseBody.string();
                    MediaType contentType = responseBody.contentType();
                    Logger.d("Response body:", body);
                    try {
                        JSONObject object = new JSONObject(body);
                        // optInt gives 0 when "status" is missing or not numeric. A body that is
                        // not a JSON object throws JSONException, which is caught, and the
                        // response still goes through.
                        int status = object.optInt("status");
                        if (status == Constants.STATUS_CODE_AUTHENTICATION_FAILED) {
                            Intent intent = new Intent(IntentFilters.AUTHENTICATION_FAILED);
                            LocalBroadcastManager.getInstance(application).sendBroadcast(intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        JSONObject statusObject = null;
                        int messageCode = 0;
                        try {
                            statusObject = jsonObject.optJSONObject("Status");
                            messageCode = statusObject.getInt("MessageCode");

                        } catch (Exception e) {
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Rebuilds the body from the buffered string with the original content type,
                    // so downstream converters can read it again.
                    ResponseBody newResponseBody = ResponseBody.create(contentType, body);
                    return response.newBuilder().body(newResponseBody).build();
                } else {
                    // Offline: sends a NETWORK_FAILURE broadcast and then fails the call with
                    // NoInternetException instead of waiting for a timeout.
                    Intent intent = new Intent(IntentFilters.NETWORK_FAILURE);
                    LocalBroadcastManager.getInstance(application).sendBroadcast(intent);

                    // Fail the request right away when there is no connection.
                    throw new NoInternetException();
                }
            }
        });
        return httpClient;
    }


    @Singleton
    @Provides
    Converter.Factory provideMoshiConverter() {
        // The extra adapter factory teaches Moshi to read and write Realm list fields.
        Moshi moshi = new Moshi.Builder().add(new RealmListJsonAdapterFactory()).build();
        return MoshiConverterFactory.create(moshi);
    }

    @Singleton
    @Provides
    RxJava2CallAdapterFactory provideRxJava2CallAdapterFactory() {
        return RxJava2CallAdapterFactory.create();
    }

    @Singleton
    @Provides
    Retrofit provideRetrofit(RxJava2CallAdapterFactory callAdapterFactory, Converter.Factory converterFactory, @Named("https://api.fitness-app.example/v1/") String baseUrl, OkHttpClient.Builder okHttpClient) {

        // okHttpClient.build() is called once here, so changes made to the shared builder
        // afterwards do not reach this Retrofit instance.
        Retrofit.Builder restAdapterBuilder = new Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(converterFactory).addCallAdapterFactory(callAdapterFactory).client(okHttpClient.build());

        // Build the REST adapter.
        return restAdapterBuilder.build();
    }

    @Singleton
    @Provides
    ApiInterface provideApiInterface(Retrofit retrofit) {
        // Retrofit turns the interface's annotated methods into HTTP calls that use the client and
        // converters set above.
        return retrofit.create(ApiInterface.class);
    }

    @Provides
    String provideAccessToken() {
        // Returns an empty string when no token has been saved.
        SharedPreferences preferences = SharedPreferenceManager.getSharedPreference(application, Constants.LOGINDETAIL);
        return preferences.getString(application.getString(R.string.ACCESSTOKEN), "");
    }

    @Provides
    int provideLanguageId() {
        // Fallback id returned when no entry matches, or when reading or parsing the file fails.
        int languageId = 9;
        // The locale string looks like "en_US". It is compared case-insensitively with each
        // entry's localId. For example, an entry with localId "en_us" and id 1 makes this method
        // return 1.
        String locale = Resources.getSystem().getConfiguration().locale.toString();
        InputStream inputStream = application.getResources().openRawResource(R.raw.languages);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        int ctr;
        try {
            // Copies the raw resource one byte at a time into memory. A read failure leaves a
            // partial buffer, which the parse below then rejects.
            ctr = inputStream.read();
            while (ctr != -1) {
                byteArrayOutputStream.write(ctr);
                ctr = inputStream.read();
            }
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Logger.v("Languages Data", byteArrayOutputStream.toString());
        try {
            // Decodes the bytes with the platform default charset. Any parse error or missing key
            // is caught, and the default id is kept.
            JSONObject jsonObject = new JSONObject(byteArrayOutputStream.toString());
            JSONArray jsonArray = jsonObject.getJSONArray(KEY_LANGUAGE);
            for (int i = 0; i < jsonArray.length(); i++) {
                String serverLocaleLanguageName = jsonArray.getJSONObject(i).getString(KEY_LOCAL_ID);
                Logger.v("localId:", serverLocaleLanguageName);
                if (serverLocaleLanguageName.equalsIgnoreCase(locale)) {
                    languageId = jsonArray.getJSONObject(i).getInt(KEY_ID);
                    break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return languageId;
    }

    @Provides
    @Named("https://api.fitness-app.example/v1/")
    String provideBaseUrlString() {
        // A system property named api.base.url overrides the built-in default base URL.
        return System.getProperty("api.base.url", "https://api.fitness-app.example/v1/");
    }
}
