/*
 * Footer that shows one image inflated from home_footer and keeps the kernel it receives at
 * initialization, so callers can trigger the layout's B1 slide through startB1Level. That call has
 * an effect only after onInitialized has run and only when the kernel comes from
 * B1LevelSmartRefrenshLayout.
 */
package com.oblefen.weather.view.refrensh;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshKernel;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;
import com.oblefen.weather.R;

public class Home_footer extends SimpleComponent implements RefreshFooter {


    /**
     * Null until onInitialized stores it.
     */
    private RefreshKernel mRefreshKernel;
    private ImageView ivBg;

    public Home_footer(Context context) {
        this(context, null);
    }

    public Home_footer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Home_footer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);

    }


    private void init(Context context) {

        View view = View.inflate(context, R.layout.home_footer, null);
        ivBg = view.findViewById(R.id.iv_bg);
        addView(view);

    }

    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        // Returns false whatever the flag is.
        return false;
    }

    @Override
    public void onInitialized(RefreshKernel kernel, int height, int maxDragHeight) {
        super.onInitialized(kernel, height, maxDragHeight);
        mRefreshKernel = kernel;
    }

    public void setImageResource(int resId) {
        ivBg.setImageResource(resId);
    }

    public void setImageBitmap(Bitmap bm) {
        ivBg.setImageBitmap(bm);
    }

    public void startB1Level(boolean toB1) {
        try {
            // A kernel of another type makes this cast throw ClassCastException, which the catch
            // below prints and ignores; a null kernel just skips the call.
            B1LevelSmartRefrenshLayout.B1RefreshKernelImpl b1Kernel = (B1LevelSmartRefrenshLayout.B1RefreshKernelImpl) this.mRefreshKernel;
            if (b1Kernel != null) {
                b1Kernel.startB1Level(toB1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
