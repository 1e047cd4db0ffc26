/*
 * Shows a dialog holding a DancingView and a title, centered and sized to 200 by 180 dp, that
 * touches outside it do not close. The layout is inflated and its views are looked up in the
 * constructor, so setText, show and dismiss can be called right after construction. show starts
 * the marker animation before the window appears, and dismiss stops it first, tying the animation
 * to the dialog's visible lifetime.
 */
package com.oblefen.weather.entrance.widget.dialog.location;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;

import com.oblefen.weather.R;
import com.oblefen.weather.entrance.widget.DancingView;

public class LocationDialog extends Dialog {

    private View rootView;
    private TextView tvTitle;
    private DancingView dancingView;

    public LocationDialog(@NonNull Activity activity) {
        super(activity, R.style.BaseDialog);
        init();
    }

    /**
     * The return type is inferred from the assignment, so callers write no explicit cast.
     */
    private <T extends View> T findView(@IdRes int id) {
        return rootView.findViewById(id);
    }

    private void init() {
        setCanceledOnTouchOutside(false);

        rootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_location, null, false);
        setContentView(rootView);

        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = Gravity.CENTER;
        // Converted with the same densityDpi / 160 rule as DancingView, so 200 dp at 320 dpi is
        // 400 px.
        attributes.width = dip2px(200);
        attributes.height = dip2px(180);
        window.setAttributes(attributes);

        this.dancingView = findView(R.id.loc_dialog_dacingView);
        this.tvTitle = findView(R.id.loc_dialog_tvTitle);
    }

    private int dip2px(float dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().densityDpi / 160.0f;
        return (int) (dpValue * scale + 0.5f);
    }

    public void setText(String text) {
        // Null or empty text leaves the current title unchanged.
        if (!TextUtils.isEmpty(text)) {
            this.tvTitle.setText(text);
        }
    }

    @Override
    public void show() {
        // Returning early keeps a second show from restarting the animator that is already
        // running.
        if (isShowing()) {
            return;
        }
        this.dancingView.startAnimations();
        super.show();
    }

    @Override
    public void dismiss() {
        this.dancingView.cancelAnim();
        super.dismiss();
    }
}
