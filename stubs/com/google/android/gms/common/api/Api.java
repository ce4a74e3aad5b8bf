// Stand-in for Google Play services' API descriptor (com.google.android.gms.common.api.Api):
// names an API that a GoogleApiClient is built with, O being its options type.
package com.google.android.gms.common.api;

public final class Api<O> {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
