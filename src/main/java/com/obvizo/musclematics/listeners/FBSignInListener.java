package com.obvizo.musclematics.listeners;

/**
 * Implemented by whoever handles onFBSignInClicked with a position.
 */
public interface FBSignInListener {
    void onFBSignInClicked(int pos);
}
