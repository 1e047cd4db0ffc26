/*
 * Shows one tab ad from the ad SDK inside the fragment's container as soon as the view is built.
 * onCreateView calls initView, which looks up the container, sets isCreated and starts loadTabAd.
 * The SDK's onAdLoad callback passes the item to showTabAdItem, which attaches a click listener,
 * puts the item's view into the container and renders it. Click types 1 and 2 go to the
 * TestPlayVideo singleton. The tabAdItem field holds the latest item so that onDestroy can release
 * it.
 */
package com.oblefen.weather.ui.bxm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dorvanor.sdk.BDAdvanceTabAd;
import com.dorvanor.sdk.BDAdvanceTabAdItem;
import com.dorvanor.sdk.BDAdvanceTabListener;
import com.oblefen.weather.R;
import com.oblefen.weather.sdklibrary.bxm.TestPlayVideo;

public class Tab2Fragment extends Fragment {

    private LinearLayout ll_container;

    /**
     * Becomes true only after ll_container is looked up. showTabAdItem checks it before touching
     * the container, so an item that arrives earlier is rendered but never added.
     */
    boolean isCreated = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_test_tab2, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        ll_container = view.findViewById(R.id.ll_container);
        isCreated = true;
        loadTabAd();
    }

    public void loadTabAd() {
        // Each call builds a new loader. Every successful load goes through showTabAdItem, which
        // replaces and destroys the previously kept item.
        BDAdvanceTabAd bdAdvanceTabAd = new BDAdvanceTabAd(getActivity(), "YOUR_AD_SPOT_ID");
        bdAdvanceTabAd.setBdAdvanceListener(new BDAdvanceTabListener() {
            @Override
            public void onAdLoad(BDAdvanceTabAdItem bdAdvanceTabAdItem) {
                showTabAdItem(bdAdvanceTabAdItem);
            }

            @Override
            public void onAdFailed(String s) {

            }
        });
        bdAdvanceTabAd.loadAd();
    }


    BDAdvanceTabAdItem tabAdItem;

    public void showTabAdItem(BDAdvanceTabAdItem tabAdItem) {
        if (tabAdItem == null) {
            return;
        }
        tabAdItem.setAdListener(new BDAdvanceTabAdItem.TabAdListener() {

            @Override
            public void onClick(int type, String arg) {
                // Type 1 hands this item to the TestPlayVideo singleton to load, and type 2 asks
                // it to play. Any other type does nothing.
                if (type == 1)
                    TestPlayVideo.getInstance().load(getActivity(), tabAdItem);
                else if (type == 2) TestPlayVideo.getInstance().play(getActivity());
            }

            @Override
            public void onAdShow() {

            }

            @Override
            public void onAdFailed() {

            }
        });
        // Kept so onDestroy can destroy the most recently shown item. The one it replaces is
        // destroyed here.
        if (this.tabAdItem != null && this.tabAdItem != tabAdItem) this.tabAdItem.destroy();
        this.tabAdItem = tabAdItem;
        if (isCreated) {
            ll_container.setVisibility(View.VISIBLE);
            // Clearing the container first means it holds only the newest ad view after repeated
            // loads.
            ll_container.removeAllViews();
            ll_container.addView(tabAdItem.getView());
        }
        // Render runs even when the view was not added because isCreated was false.
        tabAdItem.render();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the item still held here needs releasing.
        if (tabAdItem != null)
            tabAdItem.destroy();
    }


}
