// Stand-in for the Facebook SDK's login (com.facebook.login.LoginManager). Nothing is contacted:
// a login posts its outcome to the main looper, to the callback registered last. With the system
// property "standin.facebook.account" set, that is onSuccess with a token "fb-" + account that
// expires 60 days ahead (and becomes the current token); without it, onCancel.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class LoginManager {

    /** System property naming the account a login returns; unset means the user cancels. */
    public static final String ACCOUNT_PROPERTY = "standin.facebook.account";

    private static final String TAG = "LoginManager";
    private static final long TOKEN_LIFETIME_MS = TimeUnit.DAYS.toMillis(60);
    private static LoginManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private FacebookCallback<LoginResult> callback;

    LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        if (callbackManager == null) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        this.callback = callback;
    }

    public void logInWithReadPermissions(final Activity activity, Collection<String> permissions) {
        if (activity == null) {
            throw new NullPointerException("activity must not be null");
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (activity.isDestroyed()) {
                    return;
                }
                FacebookCallback<LoginResult> target = callback;
                String account = System.getProperty(ACCOUNT_PROPERTY);
                if (account == null || account.trim().isEmpty()) {
                    Log.i(TAG, "no account configured (" + ACCOUNT_PROPERTY + "): cancelled");
                    if (target != null) {
                        target.onCancel();
                    }
                    return;
                }
                account = account.trim();
                AccessToken token = new AccessToken("fb-" + account, account,
                        new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS));
                AccessToken.setCurrentAccessToken(token);
                Log.i(TAG, "logged in as " + account);
                if (target != null) {
                    target.onSuccess(new LoginResult(token));
                }
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
