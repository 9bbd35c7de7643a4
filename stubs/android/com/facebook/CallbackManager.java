// Stand-in for com.facebook.CallbackManager (Facebook Android SDK 4.x). The stand-in LoginButton reports
// its result at once, so no Facebook activity result ever arrives here.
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
