// Stand-in for the dorvanor ad SDK (not served): the ad click listener.
package com.dorvanor.sdk;

public interface BDAppNativeOnClickListener {
    void onClick(int type, String adId);

    void onActivityClosed();
}
