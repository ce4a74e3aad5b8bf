package com.obvizo.musclematics;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import com.obvizo.musclematics.utils.CommonUtils;
import com.squareup.moshi.Moshi;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import backend.BackendServer;

/**
 * Runs a job's test against the backend stand-in: the server starts once per test class loader
 * and the app reaches it through the api.base.url setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {

    protected static BackendServer backend;

    @BeforeClass
    public static void startBackend() {
        if (backend == null) {
            backend = BackendServer.start(0);
            System.setProperty("api.base.url", backend.baseUrl());
        }
    }

    /**
     * LocalBroadcastManager is a process-wide singleton bound to the first test's application, so
     * screens left started by earlier tests would still receive this test's broadcasts.
     */
    @Before
    public void freshLocalBroadcasts() throws Exception {
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper, letting background calls finish, until the condition holds. */
    protected static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Advances the main looper's clock, as the app's delayed posts expect. */
    protected static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the next activity the app starts. */
    protected static Intent awaitStarted(Class<?> activity) {
        final Intent[] found = new Intent[1];
        await(activity.getSimpleName(), () -> {
            Intent i = nextStarted();
            while (i != null && (i.getComponent() == null || !i.getComponent().getClassName().equals(activity.getName()))) {
                i = nextStarted();
            }
            found[0] = i;
            return i != null;
        });
        return found[0];
    }

    /** Calls the backend directly (outside the app), for setting up what a test starts from. */
    @SuppressWarnings("unchecked")
    protected static Map<String, Object> call(String method, String path, String token, String json) {
        try {
            return (Map<String, Object>) new Moshi.Builder().build().adapter(Object.class)
                    .fromJson(http(method, backend.baseUrl() + path, token, json));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    protected static String http(String method, String url, String token, String json) throws IOException {
        Request.Builder b = new Request.Builder().url(url).header("accessToken", token == null ? "" : token);
        b.method(method, json == null ? null : RequestBody.create(MediaType.parse("application/json"), json));
        return new OkHttpClient().newCall(b.build()).execute().body().string();
    }

    /** Points the app at a localhost port that nothing listens on, for a test whose calls must fail. */
    protected static void backendUnreachable() throws IOException {
        System.setProperty("api.base.url", unreachableUrl());
    }

    /** Each test starts with the app pointed at the backend again. */
    @After
    public void backendReachable() {
        System.setProperty("api.base.url", backend.baseUrl());
    }

    /** A base URL on a localhost port that nothing listens on, for a test whose calls must fail. */
    protected static String unreachableUrl() throws IOException {
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            return "http://localhost:" + socket.getLocalPort() + "/v1/";
        }
    }

    /** Signs up and verifies an account on the backend, returning its MD5 password. */
    protected static String verifiedAccount(String email, String password) throws Exception {
        String md5 = CommonUtils.hashMD5(password);
        call("POST", "signup", null, "{\"firstName\":\"Test\",\"lastName\":\"User\",\"email\":\"" + email
                + "\",\"password\":\"" + md5 + "\",\"platformId\":13}");
        String mail = backend.sentMail().get(backend.sentMail().size() - 1);
        String link = mail.substring(mail.indexOf("http")).split("\\s")[0];
        http("GET", link, null, null);
        return md5;
    }

    /**
     * Starts the test signed in as a verified user, with the LOGINDETAIL entries that sign-in
     * writes. Returns the access token.
     */
    @SuppressWarnings("unchecked")
    protected static String signedIn(String email) throws Exception {
        String md5 = verifiedAccount(email, "secret1");
        Map<String, Object> user = (Map<String, Object>) call("POST", "auth", null,
                "{\"email\":\"" + email + "\",\"password\":\"" + md5 + "\",\"platformId\":13}").get("data");
        String token = (String) user.get("accessToken");
        app().getSharedPreferences("LOGINDETAIL", 0).edit()
                .putString(app().getString(R.string.ACCESSTOKEN), token)
                .putLong(app().getString(R.string.shared_id), ((Number) user.get("id")).longValue())
                .putString(app().getString(R.string.shared_email), email)
                .putInt(app().getString(R.string.login_type), 2)
                .putBoolean(app().getString(R.string.shared_subscribed), false)
                .commit();
        return token;
    }
}
