// Stand-in for the AMap location SDK (not served): a location result with its city, district and error code.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    int errorCode;
    String errorInfo = "success";
    String city = "";
    String district = "";

    public AMapLocation(String provider) {
        super(provider);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    @Override
    public String toString() {
        return "AMapLocation(errorCode=" + errorCode + ", errorInfo=" + errorInfo + ", city=" + city
                + ", district=" + district + ", lat=" + getLatitude() + ", lng=" + getLongitude() + ")";
    }
}
