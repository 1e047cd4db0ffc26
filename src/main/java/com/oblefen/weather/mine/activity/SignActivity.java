/*
 * Handles both registration and password reset on one screen, with the mode chosen by the static
 * isRegister flag that startActivity sets before launching. The password field and the submit view
 * start disabled. Tapping "send code" checks the phone number, starts the countdown and requests a
 * code of the type that matches the mode. On success the password field is enabled and submit is
 * wired to onSubmit; on failure the countdown is cancelled. onSubmit calls either registration,
 * which caches the token and user, or resetPassword, and it finishes the screen on success.
 */
package com.oblefen.weather.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gyf.immersionbar.ImmersionBar;
import com.umeng.analytics.MobclickAgent;
import com.oblefen.weather.R;
import com.oblefen.weather.basic.activity.BasicActivity;
import com.oblefen.weather.core.cache.sp.SimpleLocalCache;
import com.oblefen.weather.core.network.exception.RequestException;
import com.oblefen.weather.core.network.observer.DefaultCallback;
import com.oblefen.weather.mine.model.MineApi;
import com.oblefen.weather.mine.model.UserLoginEntity;
import com.oblefen.weather.mine.oldutils.PassworldTransformation;
import com.oblefen.weather.mine.oldutils.PhoneFormatCheckUtils;
import com.oblefen.weather.mine.widget.CountDownButtonHelper;
import com.oblefen.weather.mine.widget.CustomEditText;
import com.oblefen.weather.mine.widget.TopBar;

/**
 * 注册&&重置密码
 */

public class SignActivity extends BasicActivity {
    private TextView tvVerticationSend;
    private CustomEditText etVertication;
    private ImageView ivSeePwd;
    private CustomEditText etPwd;
    private TextView tvComment;
    private CustomEditText etAccount;
    private TextView tvYHXY;
    private CountDownButtonHelper countDown;
    /**
     * Built with null as its argument during field initialization, rather than with this activity.
     */
    private MineApi mMineApi = new MineApi(null);
    /**
     * Static, so every instance shares one mode and it lives as long as the process. It is not
     * placed in the Intent, so a launch that skips startActivity reuses the last value set, or
     * false by default.
     */
    private static boolean isRegister;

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
        initData();
        initListener();
    }

    public static void startActivity(Context context, boolean isRegister) {
        // The flag has to be set before the launch, because the new instance reads it in initView,
        // getVerificationCode and onSubmit.
        SignActivity.isRegister = isRegister;
        context.startActivity(new Intent(context, SignActivity.class));
    }

    protected void initView() {
        TopBar topBar = findViewById(R.id.sign_topBar);
        ivSeePwd = findViewById(R.id.ivSeePwd);
        LinearLayout llYHXY = findViewById(R.id.sign_llYHXY);
        tvYHXY = findViewById(R.id.sign_YHXY);
        etPwd = findViewById(R.id.sign_cetPwd);
        etVertication = findViewById(R.id.sign_etVertication);
        etAccount = findViewById(R.id.sign_cetAccout);

        tvComment = findViewById(R.id.tv_comment);
        tvVerticationSend = findViewById(R.id.sign_tvVerticationSend);

        topBar.setCenterText(""+(isRegister ? "注册" : "找回密码"));
        // The user-agreement row is shown only in register mode.
        llYHXY.setVisibility(isRegister ? View.VISIBLE : View.GONE);
        etPwd.setHint("请输入密码");
        // Password entry and the submit view stay disabled, and submit has no click listener,
        // until a code request succeeds in getVerificationCode.
        etPwd.setEditable(false);

        tvComment.setEnabled(false);

    }

    protected void initData() {
        // The helper drives the send view with its idle label; getVerificationCode starts it, and
        // onFailed and onDestroy cancel it.
        countDown = new CountDownButtonHelper(tvVerticationSend, "发送验证码", 60, 1);
    }

    protected void initListener() {
        ivSeePwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivSeePwd.setSelected(!ivSeePwd.isSelected());
                // setDisplayType receives the state after the toggle, so selected means the
                // password is shown.
                etPwd.setDisplayType(ivSeePwd.isSelected());
            }
        });
        tvVerticationSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String check = etAccount.check("请输入正确的手机号", new PhoneFormatCheckUtils());
                // When check returns an empty result nothing is requested; otherwise the code is
                // requested for the value check returned.
                if (TextUtils.isEmpty(check)) {
                    return;
                }
                getVerificationCode(check);
            }
        });


        tvYHXY.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProtocolDetailActivity.Companion.openUserProtocol(SignActivity.this);
            }
        });

    }

    public void getVerificationCode(String phone) {

        // The countdown starts before the request is sent. onFailed cancels it, so a failed send
        // frees the view again.
        countDown.start();

        mMineApi.sendVerifyCode(bindToLifecycle(), new DefaultCallback<String>(this) {
            @Override
            public void onSuccess(String object) {
                etPwd.setHint("密码需在6-12位");
                etPwd.setEditable(true);
                tvComment.setEnabled(true);

                // Each successful send sets a new listener on the submit view, which replaces the
                // old one, so one tap still calls onSubmit once.
                tvComment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onSubmit();
                    }
                });
            }

            @Override
            public void onFailed(RequestException exception) {
                super.onFailed(exception);
                countDown.cancel();

            }
        }, phone, isRegister ? MineApi.VERIFY_CODE_TYPE_REGISTER_OR_LOGIN : MineApi.VERIFY_CODE_TYPE_UPDATE_LOGIN_PASSWORD);

    }

    private void onSubmit() {
        String accout = etAccount.check("请输入正确的手机号", new PhoneFormatCheckUtils());
        String pwd = etPwd.check("密码为6-12位数字或字母的组合", new PassworldTransformation());
        // The verification code gets no local check, so an empty code is still sent to the server.
        String code = etVertication.getText();
        // The method returns without its own message when either check gave an empty result.
        if (TextUtils.isEmpty(accout) || TextUtils.isEmpty(pwd)) {
            return;
        }
        if (isRegister) {
            MobclickAgent.onEvent(this,"PersonalCenter_Register","手机注册");
            mMineApi.registration(bindToLifecycle(), new DefaultCallback<UserLoginEntity>(this) {
                @Override
                public void onSuccess(UserLoginEntity data) {
                    if (data != null) {
                        SimpleLocalCache.instance().cacheUserToken(data.getToken()).cacheUserEntity(data.getUser());
                        toast("注册成功", Toast.LENGTH_SHORT);
                        finish();
                    } else {
                        // A null entity is turned into a failure with code -1, so it gets the same
                        // handling as a request error and the screen stays open.
                        onFailed(new RequestException("注册失败", -1));
                    }
                }
            }, accout, pwd, code);
        } else {
            // Unlike the register event, this event is recorded without a label.
            MobclickAgent.onEvent(this,"PersonalCenter_ResetPassword");
            mMineApi.resetPassword(bindToLifecycle(), new DefaultCallback<String>(this) {
                @Override
                public void onSuccess(String object) {
                    toast("重置密码成功", Toast.LENGTH_SHORT);
                    finish();
                }
            }, accout, pwd, code);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the case where the activity is destroyed before initData has
        // created the helper.
        if (countDown != null) {
            countDown.cancel();
        }
    }


    @Override
    protected int getMLayoutRes() {
        return R.layout.activity_sign;
    }

}
