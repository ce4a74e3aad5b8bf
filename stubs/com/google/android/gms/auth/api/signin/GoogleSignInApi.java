// Stand-in for Google Play services' sign-in API (com.google.android.gms.auth.api.signin.GoogleSignInApi).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public interface GoogleSignInApi {

    /** An intent to start for a result; the result goes to getSignInResultFromIntent. */
    Intent getSignInIntent(GoogleApiClient client);

    void signOut(GoogleApiClient client);

    /** Never null: a failed result when the data is null or carries no account. */
    GoogleSignInResult getSignInResultFromIntent(Intent data);
}
