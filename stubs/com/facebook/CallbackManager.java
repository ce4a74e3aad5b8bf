// Stand-in for the Facebook SDK's callback manager (com.facebook.CallbackManager). The login
// stand-in delivers its result straight to the registered callback, so no activity result is
// ever for it and onActivityResult answers false.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
