/*
 * Lets the user type feedback and send it to the server through MineApi. A tap on the confirm view
 * reads the text field and rejects empty input with a toast. On a successful reply it shows a
 * thank-you toast and closes the screen. onContentReady must bind the views before it attaches
 * listeners, because initListener uses tvSure.
 */
package com.oblefen.weather.mine.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gyf.immersionbar.ImmersionBar;
import com.oblefen.weather.R;
import com.oblefen.weather.basic.activity.BasicActivity;
import com.oblefen.weather.core.network.observer.DefaultCallback;
import com.oblefen.weather.mine.model.MineApi;

public class FeedbackActivity extends BasicActivity {

    EditText etFeed;
    TextView tvSure;

    @Override
    protected void configStatusBar() {
        ImmersionBar.with(this)
                .fitsSystemWindows(false)
                .statusBarDarkFont(false)
                .init();
    }

    @Override
    public void onContentReady(Bundle savedInstanceState) {
        initView();
        initListener();
    }

    protected void initView() {
        etFeed = findViewById(R.id.feedback_etFeed);
        tvSure = findViewById(R.id.feedback_tvSure);
    }

    protected void initListener() {
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String feedContent = etFeed.getText().toString();
                sendFeedBackToServer(feedContent);
            }
        });
    }

    private void sendFeedBackToServer(String feedContent) {

        // Only a zero-length string is rejected here; text made only of spaces passes
        // TextUtils.isEmpty and is sent as it is.
        if (TextUtils.isEmpty(feedContent)) {
            toast("您不能提交一个空的反馈", Toast.LENGTH_SHORT);
            return;
        }

        // Only onSuccess is overridden, so a failed request gets DefaultCallback's default
        // handling and the screen is not finished. The feedback text is passed last, after the
        // callback.
        new MineApi(this).feedback(bindToLifecycle(), new DefaultCallback<String>() {
            @Override
            public void onSuccess(String object) {
                toast("反馈成功！我们会认真处理您的反馈意见，请耐心等待反馈结果，谢谢您的支持。", Toast.LENGTH_SHORT);
                finish();
            }
        }, feedContent);

    }

    @Override
    protected int getMLayoutRes() {
        return R.layout.activity_feedback;
    }

}
