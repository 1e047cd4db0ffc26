// Stand-in for the AMap location SDK (not served): startLocation() delivers one AMapLocation on the main looper; a fix only when the system
// property "standin.location" is "city,district,lat,lng", otherwise error 12 (no permission / no fix).
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void startLocation() {
        final AMapLocation location = locate();
        handler.post(() -> {
            if (listener != null) listener.onLocationChanged(location);
        });
    }

    public void stopLocation() {
        handler.removeCallbacksAndMessages(null);
    }

    private static AMapLocation locate() {
        AMapLocation location = new AMapLocation("lbs");
        String[] fix = System.getProperty("standin.location", "").split(",");
        if (fix.length == 4) {
            location.city = fix[0].trim();
            location.district = fix[1].trim();
            location.setLatitude(Double.parseDouble(fix[2].trim()));
            location.setLongitude(Double.parseDouble(fix[3].trim()));
        } else {
            location.errorCode = 12;
            location.errorInfo = "no location permission / no fix";
        }
        return location;
    }
}
