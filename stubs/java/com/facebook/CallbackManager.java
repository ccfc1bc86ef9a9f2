// Stand-in for the Facebook Android SDK's CallbackManager. The stand-in sign-in (LoginManager)
// reports to its callback directly, so there is no activity result to route: onActivityResult
// handles nothing.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
