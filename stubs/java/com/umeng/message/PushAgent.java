// Stand-in for the Umeng push SDK (not served): keeps the click handler and logs the calls.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

public class PushAgent {
    private static PushAgent instance;
    private UmengNotificationClickHandler clickHandler;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) instance = new PushAgent();
        return instance;
    }

    public void onAppStart() {
        Log.i("UmengStandIn", "push onAppStart");
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        clickHandler = handler;
        Log.i("UmengStandIn", "push click handler " + handler);
    }
}
