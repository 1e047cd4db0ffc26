// Stand-in for the dorvanor ad SDK (not served): the tab ad listener.
package com.dorvanor.sdk;

public interface BDAdvanceTabListener {
    void onAdLoad(BDAdvanceTabAdItem item);

    void onAdFailed(String message);
}
