/*
 * Builds a title bar in code inside a FrameLayout: a centred, white 18sp title and two padded
 * icons at the start and end, all read from three framework attributes in the layout. Icon clicks
 * go to the single listener set by setTopBarClickListener. With no listener, the left icon
 * finishes the hosting Activity and the right icon does nothing. setCenterText changes the title
 * later.
 */
package com.oblefen.weather.mine.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 标题栏：左图标、居中标题、右图标。布局里用 android:text、android:drawableLeft、android:drawableRight 设置。
 */
public class TopBar extends FrameLayout {

    private final TextView tvCenter;
    private OnTopBarClickListener listener;

    public TopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // obtainStyledAttributes needs the attr ids in ascending order: text, drawableLeft, drawableRight.
        TypedArray a = context.obtainStyledAttributes(attrs,
                new int[]{android.R.attr.text, android.R.attr.drawableLeft, android.R.attr.drawableRight});
        tvCenter = new TextView(context);
        // An absent android:text gives null, which leaves the title empty.
        tvCenter.setText(a.getText(0));
        tvCenter.setTextSize(18);
        tvCenter.setTextColor(0xFFFFFFFF);
        addView(tvCenter, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Indices 1 and 2 follow the attribute array above, so they are drawableLeft and
        // drawableRight.
        ImageView ivLeft = icon(context, a, 1, Gravity.START | Gravity.CENTER_VERTICAL);
        ImageView ivRight = icon(context, a, 2, Gravity.END | Gravity.CENTER_VERTICAL);
        // The TypedArray goes back to the pool here, so every read from it must come before this
        // line.
        a.recycle();
        ivLeft.setOnClickListener(v -> {
            // Without a listener the left icon goes back.
            if (listener != null) listener.LeftIconClickListener();
            else if (getContext() instanceof Activity) ((Activity) getContext()).finish();
        });
        ivRight.setOnClickListener(v -> {
            if (listener != null) listener.rightIconClickListener();
        });
    }

    private ImageView icon(Context context, TypedArray a, int index, int gravity) {
        ImageView iv = new ImageView(context);
        iv.setImageDrawable(a.getDrawable(index));
        // 12dp in pixels, for example 36 px at density 3.0. It enlarges the tap area around the
        // drawable.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        iv.setPadding(pad, pad, pad, pad);
        // Matching the parent's height makes the icon tappable over the bar's full height, and the
        // gravity pins it to the start or end edge.
        addView(iv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, gravity));
        return iv;
    }

    public void setCenterText(String text) {
        tvCenter.setText(text);
    }

    public void setTopBarClickListener(OnTopBarClickListener listener) {
        // This replaces any earlier listener. Passing null brings back the default behaviour,
        // where the left icon finishes the Activity.
        this.listener = listener;
    }

    public interface OnTopBarClickListener {
        void LeftIconClickListener();

        void rightIconClickListener();
    }
}
