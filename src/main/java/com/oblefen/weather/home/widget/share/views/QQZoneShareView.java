/*
 * Shares to Qzone through the same Tencent SDK flow as the QQ chat button. Both share methods add
 * cflag set to 1 on top of the usual fields. The client is created in initPlat during the base
 * constructor. A posted Handler call runs shareToQQ, and onActivityResult passes results back to
 * qqShareListener. Url requests fall through to the base no-op.
 */
package com.oblefen.weather.home.widget.share.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.umeng.qq.tencent.IUiListener;
import com.umeng.qq.tencent.Tencent;
import com.umeng.qq.tencent.UiError;
import com.oblefen.weather.R;

public class QQZoneShareView extends BaseShareView {

    /**
     * Set by initPlat during super(); left without an initializer so that assignment is not
     * overwritten.
     */
    public Tencent mTencent;

    public QQZoneShareView(Activity context, OnClickListener listener) {
        super(context, listener);
    }

    @Override
    public void initValue(Activity activity) {

    }

    @Override
    public int getTitleInfo(Activity activity) {
        return R.mipmap.img_qzone;
    }

    @Override
    protected void initPlat(Activity activity) {
        // Each button creates its own client, separate from the one in QQShareView.
        if (mTencent == null) {
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
        }
    }

    @Override
    public synchronized void onShareText(String URL,String Detail,String title) {
        // The link share uses req_type 1 with targetUrl, title and summary, and cflag is added
        // afterwards.
        Bundle params = new Bundle();
        params.putString("targetUrl", URL);
        params.putString("title", title);
        params.putString("summary", Detail);
        params.putInt("req_type", 1);
        params.putInt("cflag", 1);
        doShareToQQ(params);
    }

    @Override
    public synchronized void onSharePic(String imagePath) {

        // The image is read from imageLocalUrl, and the appName text here differs from the one the
        // QQ chat button sends.
        Bundle params = new Bundle();

        params.putString("appName", "今日天气");
        params.putString("imageLocalUrl", imagePath);
        params.putInt("req_type", 5);
        params.putInt("cflag", 1);

        doShareToQQ(params);
    }

    private synchronized void doShareToQQ(final Bundle params) {
        // 通过Handler投递分享操作
        // new Handler() uses the calling thread's Looper, so call this on a thread that has one.
        // The share runs after the current click handling returns.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // A missing client makes the posted call do nothing, with no toast.
                if (null != mTencent) {
                    mTencent.shareToQQ((Activity) getContext(), params, qqShareListener);
                }
            }
        });
    }

    /**
     * Built by a field initializer after super() returns; this is fine because it is first used
     * only when a share is posted.
     */
    IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onCancel() {
            Toast.makeText(getContext(), "分享取消", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onComplete(Object response) {
            Toast.makeText(getContext(), "分享成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(UiError e) {

            // The error toast prefixes the SDK message and shows it for the short duration.
            Toast.makeText(getContext(), "错误: " + e.errorMessage, Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Needs GridShareView.onActivityResult forwarding; without it no result toast appears.
        Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
    }
}
