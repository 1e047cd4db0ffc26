// Stand-in for the AMap location SDK (not served): the location options.
package com.amap.api.location;

/**
 * Each setter only stores its value, and the mode and purpose enums hold a single constant each,
 * fewer than the AMap SDK offers.
 */
public class AMapLocationClientOption {
    private boolean onceLocation;
    private AMapLocationMode locationMode;
    private AMapLocationPurpose locationPurpose;

    public enum AMapLocationMode { Battery_Saving }

    public enum AMapLocationPurpose { SignIn }

    public boolean isOnceLocation() {
        return onceLocation;
    }

    public void setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
    }

    public AMapLocationMode getLocationMode() {
        return locationMode;
    }

    public void setLocationMode(AMapLocationMode locationMode) {
        this.locationMode = locationMode;
    }

    public AMapLocationPurpose getLocationPurpose() {
        return locationPurpose;
    }

    public void setLocationPurpose(AMapLocationPurpose locationPurpose) {
        this.locationPurpose = locationPurpose;
    }
}
