/*
 * Shows and edits the signed-in user's profile: avatar, nickname and gender are read from the
 * local user cache, and each change is sent to the server through MineApi. Photos picked from
 * TakePhotoPop come back in onActivityResult, are copied to one local file and uploaded. The
 * upload result feeds updateUserInfo, which also handles nickname edits from EditDialog and gender
 * edits from SexDialog. After a successful update the returned user replaces the cached one, and
 * only the changed labels are redrawn. Logout clears the cached user and token and closes the
 * screen whether or not the server call succeeds.
 */
package com.oblefen.weather.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gyf.immersionbar.ImmersionBar;
import com.umeng.analytics.MobclickAgent;
import com.oblefen.weather.R;
import com.oblefen.weather.basic.activity.BasicActivity;
import com.oblefen.weather.basic.widget.dialog.BaseDialog;
import com.oblefen.weather.core.cache.sp.SimpleLocalCache;
import com.oblefen.weather.core.config.FilePathConfig;
import com.oblefen.weather.core.helper.imageloader.ImageLoader;
import com.oblefen.weather.core.network.exception.RequestException;
import com.oblefen.weather.core.network.observer.DefaultCallback;
import com.oblefen.weather.mine.model.MineApi;
import com.oblefen.weather.mine.model.UploadUserImageResponse;
import com.oblefen.weather.mine.model.UserEntity;
import com.oblefen.weather.mine.model.UserInfoEntity;
import com.oblefen.weather.mine.widget.dialog.EditDialog;
import com.oblefen.weather.mine.widget.dialog.SexDialog;
import com.oblefen.weather.mine.widget.popuwindow.TakePhotoPop;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 个人信息
 */

public class UserInformationActivity extends BasicActivity {

    private TextView tvLoginOut;
    private TextView tvUserName;
    private TextView tvUserSex;
    private ImageView sivTx;
    private FrameLayout flUserName;
    private FrameLayout flUserSex;

    private Context context;
    private TakePhotoPop popuWindow;
    /**
     * Debounce flag for avatar taps: it is cleared when the photo pop is shown and set back by
     * canClick 300 ms later, so repeated taps in that window do nothing.
     */
    private boolean canClickToShowPop = true;
    private Runnable canClick = new Runnable() {
        @Override public void run() {
            canClickToShowPop = true;
        }
    };
    private SexDialog genderDialog;
    private EditDialog editDialog;
    private MineApi mMineApi;

    @Override protected void configStatusBar() {
        ImmersionBar.with(this).fitsSystemWindows(false).statusBarDarkFont(false).init();
    }

    /**
     * initListener runs before initData, but its listeners only touch the dialogs and mMineApi
     * built in initData once clicked, so all three must have run before user input arrives.
     */
    @Override public void onContentReady(Bundle savedInstanceState) {
        initView();
        initListener();
        initData();
    }

    @Override protected int getMLayoutRes() {
        return R.layout.activity_user;
    }

    protected void initView() {
        tvLoginOut = findViewById(R.id.user_tvLoginOut);
        tvUserName = findViewById(R.id.user_tvNikName);
        tvUserSex = findViewById(R.id.user_tvSex);
        sivTx = findViewById(R.id.user_siv_tx);
        flUserName = findViewById(R.id.user_flNikeName);
        flUserSex = findViewById(R.id.user_flSex);

        this.context = this;
        // Both animations are loaded before the pop is built, because its show and dismiss
        // callbacks play them on the logout button while hiding and restoring it.
        enterAnim = AnimationUtils.loadAnimation(this, R.anim.in_lefttoright_replace);
        outAnim = AnimationUtils.loadAnimation(context, R.anim.out_righttoleft_replace);
        popuWindow = new TakePhotoPop(this, new TakePhotoPop.PopState() {
            @Override public void onShow() {
                tvLoginOut.startAnimation(enterAnim);
                tvLoginOut.setVisibility(View.GONE);
            }

            @Override public void onDismiss() {
                tvLoginOut.startAnimation(outAnim);
                tvLoginOut.setVisibility(View.VISIBLE);
            }
        });
    }

    protected void initData() {
        mMineApi = new MineApi(this);
        // The screen is filled from the cached copy, not fetched from the server; the cache
        // changes again only after a successful update.
        UserEntity userEntity = SimpleLocalCache.instance().getCachedUser();
        ImageLoader.INSTANCE.loadCircleImgToView(userEntity.getAvatar(), sivTx, true);
        tvUserName.setText(userEntity.getUser_nickname());
        int gender = userEntity.getSex(); // male - 1;lady - 2;other - undefined;
        int showStr;
        // Any value that matches neither gender constant shows the undefined label.
        switch (gender) {
            case UserInfoEntity.GENDER_MAN:
                showStr = R.string.gender_man;
                break;
            case UserInfoEntity.GENDER_LADY:
                showStr = R.string.gender_lady;
                break;
            default:
                showStr = R.string.undefind;
                break;
        }
        tvUserSex.setText(showStr);

        // init genderDialog
        genderDialog = new SexDialog(context, new BaseDialog.OnActionClickListener() {
            @Override public void cancel(BaseDialog dialog) {
                dialog.dismiss();
            }

            @Override public void fulfil(BaseDialog dialog) {
                // Only a male or lady choice triggers an update; with unkown still selected the
                // dialog just closes without a request.
                switch (genderDialog.getSwitches()) {
                    case male:
                        upUserSex(UserInfoEntity.GENDER_MAN);
                        break;
                    case lady:
                        upUserSex(UserInfoEntity.GENDER_LADY);
                        break;
                }
                dialog.dismiss();
            }
        });

        // init editDialog
        editDialog = new EditDialog(context, new EditDialog.OnComplete() {
            @Override public void onTextResult(String value, int requestCode) {
                // The request code separates the nickname edit from other uses of the dialog; it
                // is the same NickNameDialogCode passed to showAndCall in initListener.
                if (requestCode == NickNameDialogCode) {
                    upNickName("" + value);
                }
            }
        });
    }

    protected void initListener() {
        tvLoginOut.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                MobclickAgent.onEvent(UserInformationActivity.this, "PersonalCenter_PersonalData", "退出登录");
                // Logout goes through a new MineApi instead of mMineApi; success and failure both
                // end in the same local cleanup and finish().
                new MineApi(null).logout(bindToLifecycle(),
                        new DefaultCallback<String>() {
                            @Override public void onSuccess(String result) {
                                SimpleLocalCache.instance().clearCacheUser();
                                SimpleLocalCache.instance().clearCachedUserToken();
                                finish();
                            }

                            @Override public void onFailed(RequestException e) {
                                // 请求失败时同样清除本地登录信息
                                onSuccess("");
                            }
                        });
            }
        });

        sivTx.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (canClickToShowPop) {
                    canClickToShowPop = false;
                    popuWindow.show();
                    // The reset is posted on the decor view, so it runs on the UI thread once 300
                    // ms have passed.
                    getWindow().getDecorView().postDelayed(canClick, 300);
                }
            }
        });

        flUserName.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The nickname is read from the cache on each tap, so the dialog starts from the
                // value saved by the latest successful update.
                UserEntity userEntity = SimpleLocalCache.instance().getCachedUser();
                String nick = userEntity.getUser_nickname();
                editDialog.showAndCall(NickNameDialogCode, "修改昵称", nick, "(1-8个中文字符)", 8);
            }
        });

        flUserSex.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Preselects the dialog from the cached gender; anything other than the two
                // constants maps to unkown.
                int gender = SimpleLocalCache.instance().getCachedUser().getSex();
                SexDialog.Switches switches;
                if (gender == UserInfoEntity.GENDER_LADY) {
                    switches = SexDialog.Switches.lady;
                } else if (gender == UserInfoEntity.GENDER_MAN) {
                    switches = SexDialog.Switches.male;
                } else {
                    switches = SexDialog.Switches.unkown;
                }
                genderDialog.setSex(switches);
                genderDialog.show();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String filePath = "";
        // A cancelled or failed pick leaves filePath empty, so nothing is uploaded at the end.
        if (resultCode == RESULT_OK) {
            Bitmap thePhoto;
            switch (requestCode) {
                // 拍照
                case TakePhotoPop.TAKEPHOTO:
                    thePhoto = null;
                    // The camera result is read as a Bitmap under the "data" extra and written to
                    // the head file; a missing extras bundle leaves filePath empty.
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        thePhoto = (Bitmap) bundle.get("data");
                        filePath = saveUserHeadToExternalDirectory(thePhoto);
                    }
                    break;
                // 从相册获取
                case TakePhotoPop.PHOTOGRAPH:
                    Uri uri = data.getData();
                    if (uri != null) {
                        // Gallery images are copied byte for byte into the same head file the
                        // camera case uses, so each new pick overwrites the previous one.
                        File file = FilePathConfig.INSTANCE.getUserHeadCameraFile(this);
                        try (InputStream inputStream = getContentResolver().openInputStream(uri)) {
                            if (inputStream != null) {
                                try (OutputStream out = new FileOutputStream(file)) {
                                    int len;
                                    // Copies in 5120-byte chunks until read returns -1; a
                                    // 12000-byte image takes three reads of 5120, 5120 and 1760
                                    // bytes.
                                    byte[] buffer = new byte[5 * 1024];
                                    while ((len = inputStream.read(buffer, 0, buffer.length)) != -1) {
                                        out.write(buffer, 0, len);
                                    }
                                }
                                // Set only after the copy completes; an IOException skips this
                                // line and leaves filePath empty.
                                filePath = file.getAbsolutePath();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        // Both cases meet here, so a single upload call serves camera and gallery.
        if (!TextUtils.isEmpty(filePath)) {
            postImageToServer(filePath);
        }
    }

    /**
     * 保存至外部存储空间
     */
    private String saveUserHeadToExternalDirectory(Bitmap bitmap) {
        // Returns the head file's path on success and an empty string for a null bitmap or a
        // failed write, which onActivityResult treats as nothing to upload.
        if (bitmap != null) {
            File file = FilePathConfig.INSTANCE.getUserHeadCameraFile(this);
            try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 80, bos);
                // flush pushes the buffered PNG bytes out before try-with-resources closes the
                // file.
                bos.flush();
            } catch (IOException e) {
                e.printStackTrace();
                // A failed write leaves nothing to upload.
                return "";
            }
            return file.getAbsolutePath();
        }
        return "";
    }

    /**
     * 图片上传到服务器
     */
    private void postImageToServer(final String path) {
        MobclickAgent.onEvent(this, "PersonalCenter_PersonalData", "头像");
        mMineApi.uploadUserImage(bindToLifecycle(),
                new DefaultCallback<UploadUserImageResponse>(UserInformationActivity.this) {
                    @Override public void onSuccess(UploadUserImageResponse result) {
                        // The upload result carries only the new avatar; it is wrapped in an
                        // otherwise empty UserInfoEntity so updateUserInfo can save it to the
                        // profile.
                        UserInfoEntity userInfoEntity = new UserInfoEntity();
                        if (result != null) {
                            userInfoEntity.setAvatar(result.getAvator());
                        }

                        // The avatar view is redrawn from the local file at once, before the
                        // profile update call has returned.
                        ImageLoader.INSTANCE
                                .loadLocalCircleImgToView(path, sivTx, true);
                        updateUserInfo(userInfoEntity);
                    }
                }, new File(path));
    }

    /**
     * 更新用户信息
     */
    private void updateUserInfo(final UserInfoEntity userInfoEntity) {
        // Shared by avatar, nickname and gender changes: the entity holds only the changed field,
        // and on a non-null response the labels are refreshed from that entity while the cache
        // takes the server's full UserEntity.
        mMineApi.updateUserInfo(bindToLifecycle(),
                new DefaultCallback<UserEntity>(UserInformationActivity.this) {
                    @Override public void onSuccess(UserEntity userEntity) {
                        if (userEntity != null) {
                            refreshUserInfoAfterUpdate(userInfoEntity);

                            // 缓存用户信息
                            SimpleLocalCache.instance().cacheUserEntity(userEntity);
                            toast(R.string.update_success, Toast.LENGTH_SHORT);
                        }
                    }
                }, userInfoEntity);
    }

    /**
     * 信息更新后,重新设置显示的UI效果
     */
    private void refreshUserInfoAfterUpdate(UserInfoEntity userInfoEntity) {
        // Only fields that were set are redrawn: a non-empty nickname and a sex above 0; a
        // nickname edit with an empty name leaves the label as it was.
        if (userInfoEntity != null) {
            if (!TextUtils.isEmpty(userInfoEntity.getUser_nickname())) {
                tvUserName.setText(userInfoEntity.getUser_nickname());
            }

            if (userInfoEntity.getSex() > 0) {
                tvUserSex.setText(userInfoEntity.getGenderString());
            }
        }
    }

    /**
     * 更改昵称
     */
    private void upNickName(String name) {
        MobclickAgent.onEvent(this, "PersonalCenter_PersonalData", "昵称");
        UserInfoEntity userInfoEntity = new UserInfoEntity();
        userInfoEntity.setUser_nickname(name);
        updateUserInfo(userInfoEntity);
    }

    /**
     * 更新用户性别 1.男 2.女
     */
    private void upUserSex(int sex) {
        MobclickAgent.onEvent(this, "PersonalCenter_PersonalData", "性别");
        UserInfoEntity userInfoEntity = new UserInfoEntity();
        userInfoEntity.setSex(sex);
        updateUserInfo(userInfoEntity);
    }

    private Animation enterAnim;
    private Animation outAnim;
    /**
     * Request code passed to EditDialog.showAndCall for nickname edits and checked in its callback
     * to route the result to upNickName.
     */
    private final int NickNameDialogCode = 34;
}
