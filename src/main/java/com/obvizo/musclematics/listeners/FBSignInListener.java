package com.obvizo.musclematics.listeners;

/**
 * Implemented by whoever handles onFBSignInClicked with the form it came from (Constants.SignUpType).
 */
public interface FBSignInListener {
    void onFBSignInClicked(int signUpType);
}
