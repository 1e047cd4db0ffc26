// Stand-in for the Meizu push channel of the Umeng push SDK (not served): a receiver that logs what it gets.
package org.android.agoo.mezu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MeizuPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("UmengStandIn", "Meizu push " + intent);
    }
}
