// Stand-in for Google Play services' sign-in options (com.google.android.gms.auth.api.signin.GoogleSignInOptions).
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class GoogleSignInOptions {

    /**
     * This asks only for the openid scope, unlike the real DEFAULT_SIGN_IN, which also requests
     * the profile.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new Builder().requestId().build();

    private final Set<Scope> scopes;
    private final String idTokenClientId;
    private final String serverClientId;

    private GoogleSignInOptions(Builder builder) {
        this.scopes = Collections.unmodifiableSet(new LinkedHashSet<>(builder.scopes));
        this.idTokenClientId = builder.idTokenClientId;
        this.serverClientId = builder.serverClientId;
    }

    @Override
    public String toString() {
        return "GoogleSignInOptions{scopes=" + scopes + ", idToken=" + (idTokenClientId != null)
                + ", serverAuthCode=" + (serverClientId != null) + "}";
    }

    public static final class Builder {
        private final Set<Scope> scopes = new LinkedHashSet<>();
        private String idTokenClientId;
        private String serverClientId;

        private Builder() {
        }

        public Builder(GoogleSignInOptions options) {
            scopes.addAll(options.scopes);
            idTokenClientId = options.idTokenClientId;
            serverClientId = options.serverClientId;
        }

        private Builder requestId() {
            scopes.add(new Scope("openid"));
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            this.idTokenClientId = checkClientId(serverClientId);
            return this;
        }

        public Builder requestServerAuthCode(String serverClientId) {
            this.serverClientId = checkClientId(serverClientId);
            return this;
        }

        public Builder requestEmail() {
            scopes.add(new Scope("email"));
            return this;
        }

        public Builder requestProfile() {
            scopes.add(new Scope("profile"));
            return this;
        }

        public Builder requestScopes(Scope scope, Scope... scopes) {
            this.scopes.add(scope);
            Collections.addAll(this.scopes, scopes);
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(this);
        }

        /**
         * This only checks for null or empty, while the real builder also throws when a client ID
         * differs from one given before.
         */
        private static String checkClientId(String clientId) {
            if (clientId == null || clientId.isEmpty()) {
                throw new IllegalArgumentException("serverClientId must not be null or empty");
            }
            return clientId;
        }
    }
}
