// Stand-in for the Umeng analytics SDK (not served): records each event as a log line.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    public static void onEvent(Context context, String eventId) {
        Log.i("UmengStandIn", "onEvent " + eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        Log.i("UmengStandIn", "onEvent " + eventId + " " + label);
    }
}
