/*
 * Shows a share panel as a dialog pinned to the bottom of the screen, full screen width and 140 dp
 * tall, with a tip text above a share grid. The caller builds it, optionally sets the tip and the
 * content to share, then calls showAndShare or showDialog. Showing notifies the OnShowListener
 * first and dismissing notifies it after the window closes. The host must forward onNewIntent and
 * onActivityResult here so the share grid receives them.
 */
package com.oblefen.weather.home.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.oblefen.weather.R;
import com.oblefen.weather.home.utils.DisplayUtils;
import com.oblefen.weather.home.widget.share.ThirdInfo;
import com.oblefen.weather.home.widget.share.views.GridShareView;

public class BaseBottomDialog extends Dialog {

    private OnShowListener onShowListener;
    private LayoutInflater inflater;
    private ThirdInfo thirdInfo;
    private TextView bottom_share_tvTips;
    private GridShareView gv_content;
    private View rootView;
    private Context context;

    public BaseBottomDialog(Context context, OnShowListener onShowListener) {
        super(context, R.style.BaseDialog);
        this.context = context;
        // A null listener leaves the field null, and showDialog and dismiss then skip their
        // callbacks.
        if (onShowListener != null) this.onShowListener = onShowListener;
        // Touching outside the panel cancels it by default; callers may turn this off later.
        setCancleAble(true);
        initView();
    }

    /**
     * 初始化View
     **/
    private void initView() {
        if (inflater == null) inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.share_dialog, null, false);
        gv_content = rootView.findViewById(R.id.shareView_gvContent);
        bottom_share_tvTips=rootView.findViewById(R.id.bottom_share_tvTips);
        setContentView(rootView);
        // Gravity and the size below are set after setContentView so they apply to the window that
        // now holds the inflated layout.
        getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams layoutParams = getWindow()
                .getAttributes();
        // Width is the full screen width in pixels; height is 140 dp converted to pixels through
        // DisplayUtils.
        layoutParams.width = DisplayUtils.getScreenWidth(context);
        layoutParams.height=DisplayUtils.dip2px(getContext(),140.0F);
        getWindow().setAttributes(layoutParams);
    }

    /**
     * 设置触摸Dialog周围区域时Dialog是否消失，默认消失
     *
     * @param cancleAble Dialog取消 ture or false
     */
    public void setCancleAble(boolean cancleAble) {
        this.setCanceledOnTouchOutside(cancleAble);
    }

    /**
     * 设置分享提示文字
     */
    public void setTipsText(String tips){
        bottom_share_tvTips.setText(tips);
    }

    /**
     * 设置分享内容
     *
     * @param thirdInfo {@link ThirdInfo}
     */
    public void setThirdInfo(ThirdInfo thirdInfo) {
        this.thirdInfo = thirdInfo;
    }


    /**
     * The listener is attached before showing, so the grid already has it when the share content
     * is handed over in showDialog.
     */
    public void showAndShare(GridShareView.OnShareListener onShareListener) {
        gv_content.setOnShareListener(onShareListener);
        showDialog();
    }

    /**
     * 显示Dialog，已设置分享内容时交给分享视图
     */
    public void showDialog() {
        // onShow fires before the content is handed to the grid and before the window appears.
        if (onShowListener != null) {
            onShowListener.onShow();
        }
        // Only content set through setThirdInfo is passed to the grid; without it the grid is
        // shown with nothing selected.
        if (thirdInfo != null) gv_content.selecteListener(thirdInfo);
        show();
    }

    @Override
    public void dismiss() {
        // The superclass closes the window first, so onDismiss runs once the panel is already
        // gone.
        super.dismiss();
        if (onShowListener != null) {
            onShowListener.onDismiss();
        }
    }


    /**
     * 将onNewIntent转发给分享视图
     *
     * @param intent 数据
     */
    public void onNewIntent(Intent intent) {
        // Forwarded as is so the share grid can handle results that come back through a new
        // intent.
        gv_content.onNewIntent(intent);
    }

    /**
     * 将活动回调转发给分享视图
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        gv_content.onActivityResult(requestCode, resultCode, data);
    }


    public interface OnShowListener {
        void onShow();

        void onDismiss();
    }
}
