// Stand-in for the Umeng share SDK's WeChat part (not served): the WeChat callback activity; logs and closes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("UmengStandIn", "WeChat callback " + getIntent());
        finish();
    }
}
