/*
 * Phone-number and password login screen, with every click sent through one onClick switch. A
 * valid login calls MineApi.login, caches the returned token and user, and then asks HomeApi for
 * the user's saved cities. Those cities are merged into the locally cached city list, keeping the
 * first cached city in front. The screen then finishes, whether the city sync succeeded or failed.
 * The top bar's right icon opens SignActivity in register mode and the reset link opens it in
 * reset mode; both finish this screen.
 */
package com.oblefen.weather.mine.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gyf.immersionbar.ImmersionBar;
import com.umeng.analytics.MobclickAgent;
import com.oblefen.weather.R;
import com.oblefen.weather.basic.activity.BasicActivity;
import com.oblefen.weather.basic.entity.BasicResponse;
import com.oblefen.weather.core.cache.sp.SimpleLocalCache;
import com.oblefen.weather.core.network.exception.RequestException;
import com.oblefen.weather.core.network.observer.DefaultCallback;
import com.oblefen.weather.entrance.model.entity.HotCityResponse;
import com.oblefen.weather.home.model.HomeApi;
import com.oblefen.weather.mine.model.MineApi;
import com.oblefen.weather.mine.model.UserLoginEntity;
import com.oblefen.weather.mine.oldutils.TextTransformation;
import com.oblefen.weather.mine.widget.TopBar;

import java.util.List;

/**
 * 帐号密码登录
 */

public class LoginWithAccount extends BasicActivity implements View.OnClickListener {
    public static final String TAG = "LoginWithAccount";

    TopBar topBar;
    EditText mEtPassword;
    EditText mEtPhoneNumber;
    ImageView mMineIvPortrait;
    ImageView mImgPhone;//手机图标
    Button mBtnLogin; //登录按钮

    TextView mResetPwd;
    ImageView mIvSeePwd;
    Button mSimLogin;

    @Override
    protected void configStatusBar() {
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.c359EFF)
                .init();
    }

    @Override
    public void onContentReady(Bundle savedInstanceState) {
        initView();
        initListener();
    }

    protected void initView() {
        topBar = findViewById(R.id.accountLogin_topBar);
        mMineIvPortrait = findViewById(R.id.mine_iv_portrait);
        mImgPhone = findViewById(R.id.img_phone);
        mEtPhoneNumber = findViewById(R.id.et_phoneNumber);
        mEtPassword = findViewById(R.id.et_password);
        mBtnLogin = findViewById(R.id.btn_login);
        mSimLogin = findViewById(R.id.btn_sim_login);
        mResetPwd = findViewById(R.id.resetpwd);
        mIvSeePwd = findViewById(R.id.ivSeePwd);
    }

    protected void initListener() {
        mResetPwd.setOnClickListener(this);
        mBtnLogin.setOnClickListener(this);
        mSimLogin.setOnClickListener(this);
        mIvSeePwd.setOnClickListener(this);

        findViewById(R.id.iv_wechat_login).setOnClickListener(this);
        findViewById(R.id.iv_qq_login).setOnClickListener(this);

        topBar.setTopBarClickListener(new TopBar.OnTopBarClickListener() {
            @Override
            public void LeftIconClickListener() {

            }

            @Override
            public void rightIconClickListener() {
                //进入注册页面
                SignActivity.startActivity(LoginWithAccount.this, true);
                //进入这个页面结束当前activity
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                startAccountLogin();
                break;

            case R.id.resetpwd://找回密码
                SignActivity.startActivity(this, false);
                finish();
                break;
            case R.id.ivSeePwd://密码是否可见
                // The selected state doubles as the "password visible" flag. It is toggled first
                // so that the new state decides the transformation: selected shows plain text,
                // unselected masks it.
                mIvSeePwd.setSelected(!mIvSeePwd.isSelected());
                mEtPassword.setTransformationMethod(mIvSeePwd.isSelected() ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
                break;
            case R.id.iv_wechat_login:
                MobclickAgent.onEvent(LoginWithAccount.this, "PersonalCenter_Login", "微信登录");
                break;
            case R.id.iv_qq_login:
                MobclickAgent.onEvent(LoginWithAccount.this, "PersonalCenter_Login", "QQ登录");
                break;
        }
    }

    private void startAccountLogin() {
        // The analytics event is recorded before any validation, so rejected attempts are counted
        // too.
        MobclickAgent.onEvent(LoginWithAccount.this, "PersonalCenter_Login", "账号密码");
        // Both fields are trimmed, so spaces around the password are dropped before the length
        // check and before the password is sent.
        String account = mEtPhoneNumber.getText().toString().trim();
        String pwd = mEtPassword.getText().toString().trim();
        // When getAccountTranslate returns false, the login stops here and this method shows no
        // message of its own.
        if (!TextTransformation.getAccountTranslate(account)) {
            return;
        }
        // The minimum length is applied after trimming, so " 12345 " becomes 5 characters and is
        // rejected; no maximum length is checked here.
        if (TextUtils.isEmpty(pwd) || pwd.length() < 6) {
            toast("请重新输入密码", Toast.LENGTH_SHORT);
            return;
        }
        startLogin(account, pwd);
    }

    private void startLogin(String account, String pwd) {
        new MineApi(this).login(bindToLifecycle(), new DefaultCallback<UserLoginEntity>(this) {
            @Override
            public void onSuccess(UserLoginEntity data) {
                // A null entity leaves the user on this screen and shows no message from this
                // code.
                if (data != null) {
                    //账号登录成功
                    LoginWithAccount.this.onLoginSuccess(data);
                }
            }
        }, account, pwd);
    }

    private void onLoginSuccess(UserLoginEntity data) {
        // The token and the user are cached through the chained call before the city sync starts.
        // This lets the following HomeApi request run after the login state is stored.
        SimpleLocalCache.instance().cacheUserToken(data.getToken()).cacheUserEntity(data.getUser());

        //登录成功后从服务器同步城市
        syncSubscribeCity();
    }

    private void syncSubscribeCity() {

        // The screen finishes in onSuccess, even when the response or its data is null, and in
        // onFailed, so a sync error never blocks or undoes the login.
        new HomeApi(this).getUserCitys(bindToLifecycle(), new DefaultCallback<BasicResponse<List<HotCityResponse.CityEntity>>>() {
            @Override
            public void onSuccess(BasicResponse<List<HotCityResponse.CityEntity>> response) {
                if (response != null && response.getData() != null) {
                    onGetServeCitysSuccess(response.getData());
                }
                finish();
            }

            @Override
            public void onFailed(RequestException exception) {
                // super.onFailed is called first so DefaultCallback's error handling still runs
                // before the screen closes.
                super.onFailed(exception);
                finish();
            }
        });
    }

    /**
     * Merges the server cities into the cache. Index 0 of the cached list stays first, the server
     * entry with the same areaid is dropped, and the other server cities follow in server order.
     * Example: cached [A, X] and server [B, A, C] give [A, B, C]; X is dropped because only server
     * cities follow the first one.
     */
    private void onGetServeCitysSuccess(List<HotCityResponse.CityEntity> data) {
        List<HotCityResponse.CityEntity> cachedChooseCitys = SimpleLocalCache.instance().getCachedChooseCitys();
        // With no cached cities there is no first city to keep, so the server list is ignored and
        // the cache is not touched.
        if (cachedChooseCitys == null || cachedChooseCitys.size() <= 0) {
            return;
        }
        HotCityResponse.CityEntity locatedCity = cachedChooseCitys.get(0);
        for (int i = 0; i < data.size(); i++) {
            // Only the first match is removed. The break right after remove means the shifted
            // index never matters.
            if (data.get(i).getAreaid() == locatedCity.getAreaid()) {
                data.remove(i);
                break;
            }
        }

        // The cached list object is cleared and refilled in place, then written back. The server
        // list was also changed, since the matching city was removed from it above.
        cachedChooseCitys.clear();
        cachedChooseCitys.add(locatedCity);
        cachedChooseCitys.addAll(data);

        SimpleLocalCache.instance().cacheChooseCitys(cachedChooseCitys);
    }

    @Override
    protected int getMLayoutRes() {
        return R.layout.activity_accountlogin;
    }

}
