// Stand-in for the Umeng share SDK (not served): install check by package name; result and release are logged.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        // Any platform whose name does not start with WEIXIN is checked against the QQ package, so
        // QZONE shares the QQ install check.
        String pkg = platform.name().startsWith("WEIXIN") ? "com.tencent.mm" : "com.tencent.mobileqq";
        try {
            activity.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Only logs here; the SDK passes this result to the platform handler to finish a share, which
     * this stub never needs because share() reports completion itself.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("UmengStandIn", "share onActivityResult " + requestCode + " " + resultCode);
    }

    public void release() {
        Log.i("UmengStandIn", "share release");
    }
}
