// Stand-in for the dorvanor ad SDK (not served): the SDK manager; the permission request is only logged.
package com.dorvanor.sdk.manager;

import android.app.Activity;
import android.util.Log;

public class BDManager {
    private static final BDManager INSTANCE = new BDManager();

    public static BDManager getStance() {
        return INSTANCE;
    }

    public void requestPermission(Activity activity) {
        Log.i("AdStandIn", "requestPermission");
    }
}
