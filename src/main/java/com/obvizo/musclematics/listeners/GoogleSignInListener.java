package com.obvizo.musclematics.listeners;

/**
 * Implemented by whoever handles a Google sign-in tap with the form it came from (Constants.SignUpType).
 */
public interface GoogleSignInListener {
    void onGoogleSignInClicked(int signUpType);
}
