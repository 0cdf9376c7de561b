// Plain stand-in for the Cocos engine's SDK wrapper: no SDK is integrated here, so back presses
// are only logged.
package org.cocos2dx.javascript;

import android.util.Log;

public class SDKWrapper {
    private static final SDKWrapper INSTANCE = new SDKWrapper();

    public static SDKWrapper getInstance() {
        return INSTANCE;
    }

    public void onBackPressed() {
        Log.v("SDKWrapper", "onBackPressed");
    }
}
