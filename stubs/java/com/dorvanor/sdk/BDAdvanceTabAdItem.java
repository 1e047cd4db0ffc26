// Stand-in for the dorvanor ad SDK (not served): a loaded tab ad (never delivered).
package com.dorvanor.sdk;

import android.view.View;

public abstract class BDAdvanceTabAdItem extends BDAdvanceBaseAppNative {
    public abstract void setAdListener(TabAdListener listener);

    public abstract View getView();

    public abstract void render();

    public abstract void destroy();

    public interface TabAdListener {
        void onClick(int type, String arg);

        void onAdShow();

        void onAdFailed();
    }
}
