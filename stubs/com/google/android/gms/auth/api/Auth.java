// Stand-in for Google Play services' auth entry point (com.google.android.gms.auth.api.Auth):
// the Google sign-in API, served by a stand-in activity in place of the account picker.
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.SignInStandInActivity;
import com.google.android.gms.common.api.Api;

public final class Auth {

    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>("Auth.GOOGLE_SIGN_IN_API");

    public static final GoogleSignInApi GoogleSignInApi = SignInStandInActivity.SIGN_IN_API;

    private Auth() {
    }
}
