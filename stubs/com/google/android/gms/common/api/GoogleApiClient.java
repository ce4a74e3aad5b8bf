// Stand-in for Google Play services' client (com.google.android.gms.common.api.GoogleApiClient).
// With enableAutoManage the client follows the activity as the real one does: it connects when
// the activity starts (calling onConnected on the main looper) and disconnects when it stops.
// Nothing is contacted; the sign-in itself is done by the Auth stand-in.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(com.google.android.gms.common.ConnectionResult result);
    }

    private final Context context;
    private final List<ConnectionCallbacks> callbacks;
    private final Map<Api<?>, Object> apis;
    private final Set<Scope> scopes;
    private boolean connected;

    private GoogleApiClient(Builder builder) {
        this.context = builder.context;
        this.callbacks = new ArrayList<>(builder.callbacks);
        this.apis = new LinkedHashMap<>(builder.apis);
        this.scopes = new LinkedHashSet<>(builder.scopes);
    }

    /** The context the client was built with. */
    public Context getContext() {
        return context;
    }

    public boolean isConnected() {
        return connected;
    }

    /** Forgets the account chosen before; the client stays connected. */
    public void clearDefaultAccountAndReconnect() {
        // This only checks the state: nothing is cleared or reconnected, while the real call
        // clears the default account and reconnects the client.
        if (!connected) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }

    /**
     * This is private, so only enableAutoManage ever connects a client; the real class has a
     * public connect().
     */
    private void connect() {
        if (connected) {
            return;
        }
        connected = true;
        for (ConnectionCallbacks c : new ArrayList<>(callbacks)) {
            c.onConnected(null);
        }
    }

    private void disconnect() {
        connected = false;
    }

    private void autoManage(final FragmentActivity activity) {
        final Application application = activity.getApplication();
        if (application == null) {
            return;
        }
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity a) {
                if (a == activity) {
                    connect();
                }
            }

            @Override
            public void onActivityStopped(Activity a) {
                if (a == activity) {
                    disconnect();
                }
            }

            @Override
            public void onActivityDestroyed(Activity a) {
                if (a == activity) {
                    disconnect();
                    application.unregisterActivityLifecycleCallbacks(this);
                }
            }

            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }
        });
    }

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final Map<Api<?>, Object> apis = new LinkedHashMap<>();
        private final Set<Scope> scopes = new LinkedHashSet<>();
        private FragmentActivity autoManageActivity;

        public Builder(Context context) {
            if (context == null) {
                throw new NullPointerException("Context must not be null");
            }
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            if (listener == null) {
                throw new NullPointerException("Listener must not be null");
            }
            callbacks.add(listener);
            return this;
        }

        /**
         * The failure listener is ignored, since this stub never fails to connect; the real client
         * calls it on an unresolved connection failure.
         */
        public Builder enableAutoManage(FragmentActivity fragmentActivity, OnConnectionFailedListener unresolvedConnectionFailedListener) {
            if (fragmentActivity == null) {
                throw new NullPointerException("Activity must not be null");
            }
            this.autoManageActivity = fragmentActivity;
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            if (api == null) {
                throw new NullPointerException("Api must not be null");
            }
            if (options == null) {
                throw new NullPointerException("Null options are not permitted for this Api");
            }
            apis.put(api, options);
            return this;
        }

        public Builder addScope(Scope scope) {
            if (scope == null) {
                throw new NullPointerException("Scope must not be null");
            }
            scopes.add(scope);
            return this;
        }

        public GoogleApiClient build() {
            if (apis.isEmpty()) {
                throw new IllegalArgumentException("must call addApi() to add at least one API");
            }
            GoogleApiClient client = new GoogleApiClient(this);
            if (autoManageActivity != null) {
                client.autoManage(autoManageActivity);
            }
            return client;
        }
    }
}
