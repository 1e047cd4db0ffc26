/*
 * Builds a chainable two-button dialog from the base_dialog layout. Callers set the title,
 * message, button texts or custom content before showing it. The constructor binds every view
 * before any setter can run, and each setter changes those views directly. Clicks on the OK and
 * cancel buttons go through onClick to a single OnActionClickListener, which receives the dialog.
 * The dialog does not dismiss itself on either button, so the listener decides whether to close
 * it.
 */
package com.oblefen.weather.basic.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblefen.weather.R;

/**
 * 弹窗
 */
public class BaseDialog extends Dialog implements View.OnClickListener {
    private LinearLayout llDialogContent, llDialogBtn;
    private TextView tvDialogOk, tvDialogCancel, tvDialogContent, tvDialogTitle;
    /**
     * While this is null, both buttons still take clicks but nothing happens.
     */
    private OnActionClickListener mOnActionClickListener;

    public interface OnActionClickListener {
        void fulfil(BaseDialog dialog);

        void cancel(BaseDialog dialog);
    }

    public BaseDialog setOnActionClickListener(OnActionClickListener mOnActionClickListener) {
        this.mOnActionClickListener = mOnActionClickListener;
        return this;
    }

    public BaseDialog setCancelText(CharSequence msg) {
        tvDialogCancel.setText(msg);
        return this;
    }

    public BaseDialog setFulfilText(CharSequence msg) {
        tvDialogOk.setText(msg);
        return this;
    }

    public BaseDialog setDialogTitle(CharSequence text) {
        // An empty title hides the view. A later non-empty title sets the text and shows it again.
        if (TextUtils.isEmpty(text)) {
            tvDialogTitle.setVisibility(View.GONE);
        } else {
            tvDialogTitle.setText(text);
            tvDialogTitle.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public BaseDialog setDialogContent(CharSequence content) {
        tvDialogContent.setText(content);
        return this;
    }

    /**
     * Replaces whatever the content container held, including earlier inflated layouts, with the
     * given view.
     */
    public BaseDialog setLlDialogContent(View dialogContentView) {
        llDialogContent.removeAllViews();
        llDialogContent.addView(dialogContentView);
        return this;
    }

    public BaseDialog setLlDialogContent(int layoutId, String tag) {
        llDialogContent.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutId, llDialogContent);
        return this;
    }

    /**
     * inflate with a parent attaches the layout and returns the parent. The listener therefore
     * gets llDialogContent itself as rootView, not the inflated layout's root, and should look up
     * its views from there.
     */
    public BaseDialog setLlDialogContent(int layoutId, OnContentInitListener listener) {
        llDialogContent.removeAllViews();
        View view = LayoutInflater.from(getContext()).inflate(layoutId, llDialogContent);
        listener.initView(view, this);
        return this;
    }

    /**
     * 隐藏右边按钮
     */
    public BaseDialog hideCancle() {
        tvDialogCancel.setVisibility(View.GONE);
        return this;
    }

    /**
     * 置空然后自己去添加布局
     */
    public BaseDialog setEmpty(){
        tvDialogCancel.setVisibility(View.GONE);
        tvDialogOk.setVisibility(View.GONE);
        tvDialogTitle.setVisibility(View.GONE);
        llDialogBtn.setVisibility(View.GONE);
        llDialogContent.removeAllViews();
        return this;
    }

    public interface OnContentInitListener {
        void initView(View rootView, BaseDialog dialog);
    }

    /**
     * Layout and view lookup happen here, before any setter can be called. A setter that touched a
     * view before this point would fail.
     */
    public BaseDialog(Context context) {
        super(context, R.style.BaseDialog);
        setContentView(R.layout.base_dialog);
        llDialogContent = findViewById(R.id.llDialogContent);
        tvDialogOk = findViewById(R.id.tvDialogOk);
        tvDialogCancel = findViewById(R.id.tvDialogCancel);
        tvDialogContent = findViewById(R.id.tvDialogContent);
        tvDialogTitle = findViewById(R.id.tvDialogTitle);
        llDialogBtn = findViewById(R.id.llDialogBtn);
        tvDialogOk.setOnClickListener(this);
        tvDialogCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the two buttons register this listener, so any other id falls through and is
        // ignored.
        switch (view.getId()) {
            case R.id.tvDialogOk:
                if (mOnActionClickListener != null) {
                    mOnActionClickListener.fulfil(this);
                }
                break;
            case R.id.tvDialogCancel:
                if (mOnActionClickListener != null) {
                    mOnActionClickListener.cancel(this);
                }
                break;
        }
    }

    /**
     * This only controls closing on a touch outside the window. It returns nothing, so it cannot
     * be chained like the setters above.
     */
    public void setCancleAble(boolean cancle) {
        setCanceledOnTouchOutside(cancle);
    }
}
