package com.obvizo.musclematics.listeners;

/**
 * Implemented by whoever handles a Google sign-in tap with a position.
 */
public interface GoogleSignInListener {
    void onGoogleSignInClicked(int pos);
}
