// Stand-in for Google Play services' account picker (the activity behind the Google sign-in
// intent). It finishes at once: RESULT_OK with the account named by the system property
// "standin.google.account" (an e-mail; its server auth code is "code-" + e-mail), or
// RESULT_CANCELED when the property is not set. The manifest must declare this activity.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public class SignInStandInActivity extends Activity {

    /** System property naming the account a sign-in returns; unset means the user cancels. */
    public static final String ACCOUNT_PROPERTY = "standin.google.account";

    static final String EXTRA_EMAIL = "standin.google.email";
    static final String EXTRA_SERVER_AUTH_CODE = "standin.google.serverAuthCode";
    private static final String TAG = "GoogleSignInStandIn";

    /** The implementation behind Auth.GoogleSignInApi. */
    public static final GoogleSignInApi SIGN_IN_API = new GoogleSignInApi() {
        @Override
        public Intent getSignInIntent(GoogleApiClient client) {
            if (client == null) {
                throw new NullPointerException("GoogleApiClient must not be null");
            }
            return new Intent(client.getContext(), SignInStandInActivity.class);
        }

        @Override
        public void signOut(GoogleApiClient client) {
            if (client == null) {
                throw new NullPointerException("GoogleApiClient must not be null");
            }
            Log.i(TAG, "signed out");
        }

        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            String email = data != null ? data.getStringExtra(EXTRA_EMAIL) : null;
            if (email == null || email.isEmpty()) {
                return new GoogleSignInResult(null);
            }
            return new GoogleSignInResult(
                    new GoogleSignInAccount(email, data.getStringExtra(EXTRA_SERVER_AUTH_CODE)));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String email = System.getProperty(ACCOUNT_PROPERTY);
        if (email != null && !email.trim().isEmpty()) {
            email = email.trim();
            Intent result = new Intent();
            result.putExtra(EXTRA_EMAIL, email);
            result.putExtra(EXTRA_SERVER_AUTH_CODE, "code-" + email);
            setResult(RESULT_OK, result);
            Log.i(TAG, "signed in as " + email);
        } else {
            setResult(RESULT_CANCELED);
            Log.i(TAG, "no account configured (" + ACCOUNT_PROPERTY + "): cancelled");
        }
        finish();
    }
}
