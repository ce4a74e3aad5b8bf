// Stand-in for Google Play services' OAuth scope names (com.google.android.gms.common.Scopes).
package com.google.android.gms.common;

public final class Scopes {

    public static final String PROFILE = "profile";

    private Scopes() {
    }
}
