/*
 * A full-screen popup, anchored at the bottom of the activity window, offers three choices: take a
 * photo with the camera, pick one from the gallery, or close. The camera and gallery choices start
 * activities for result with the codes TAKEPHOTO and PHOTOGRAPH, so the activity's result handler
 * gets the image, and then the popup dismisses itself. The camera path first requests the CAMERA
 * permission through RxPermissions. It keeps that subscription in permissionDisposable, which is
 * disposed before each new request and on dismiss. If a PopState is given, it is told on show and
 * on dismiss.
 */
package com.oblefen.weather.mine.widget.popuwindow;

import android.Manifest;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.oblefen.weather.R;
import com.oblefen.weather.basic.activity.BasicActivity;
import com.oblefen.weather.home.utils.DisplayUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class TakePhotoPop extends PopupWindow {

    /**
     * This request code goes with the camera intent, so the activity can tell its result apart
     * from PHOTOGRAPH.
     */
    public static final int TAKEPHOTO = 1;
    public static final int PHOTOGRAPH = 3;
    private LayoutInflater inflater;
    private BasicActivity activity;
    private PopState popState;
    private Disposable permissionDisposable;

    public TakePhotoPop(BasicActivity activity, PopState popState) {
        this.popState = popState;
        this.activity = activity;
        initView();
    }

    private void initView() {
        inflater = LayoutInflater.from(activity);
        View rootView = inflater.inflate(R.layout.mine_user_setting_popupwindow_donw, null, false);
        setContentView(rootView);
        //动态获取屏幕的宽
        int[] screens = DisplayUtils.getDefaultDisplayMetrics(activity);
        // The popup takes the width and height of the display from indexes 0 and 1, so it covers
        // the whole screen.
        setWidth(screens[0]);
        setHeight(screens[1]);
        setAnimationStyle(R.style.AnimationFade);
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch on the root view outside the buttons dismisses the popup. Returning
                // false leaves the event unconsumed.
                if (isShowing()) {
                    dismiss();
                }
                return false;
            }
        });
        //拍照
        Button takePhoto = rootView.findViewById(R.id.mine_setting_popuwindow_takePhoto);
        //从相册图片
        Button photograph = rootView.findViewById(R.id.mine_setting_popuwindow_photoGraph);
        //退出
        Button exit = rootView.findViewById(R.id.mine_setting_popuwindow_exit);

        takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //拍照
                disposePermissionDesposable();
                // The earlier subscription is disposed just before this, so only one permission
                // request stays live.
                permissionDisposable = new RxPermissions(activity).request(Manifest.permission.CAMERA)
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean granted) throws Exception {
                                // When the permission is denied, a toast asks the user to allow
                                // the camera in settings, and the popup stays open.
                                if (granted) {
                                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    activity.startActivityForResult(takePictureIntent, TAKEPHOTO);
                                    dismiss();
                                } else {
                                    activity.toast("请前往设置并同意" + activity.getResources().getString(R.string.app_name) + "使用您的相机设备", Toast.LENGTH_SHORT);
                                }
                            }
                        });

            }
        });

        photograph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //从相册选择图片
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // The picker shows images from external storage media, and the result comes back
                // under PHOTOGRAPH.
                activity.startActivityForResult(intent, PHOTOGRAPH);
                dismiss();
            }
        });

        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        // Dismiss runs after every button action and after the outside touch, so PopState hears of
        // each close before the subscription is dropped.
        if (popState != null) {
            popState.onDismiss();
        }
        disposePermissionDesposable();
        super.dismiss();
    }

    /**
     * Setting the field to null lets later calls skip the work, so this runs both before a request
     * and on dismiss.
     */
    private void disposePermissionDesposable() {
        if (permissionDisposable != null) {
            if (!permissionDisposable.isDisposed()) {
                permissionDisposable.dispose();
            }
            permissionDisposable = null;
        }
    }

    public void show() {

        if (popState != null) {
            // PopState hears of the show before the popup is placed on screen.
            popState.onShow();
        }

        // Offsets of zero with Gravity.BOTTOM pin the popup to the bottom edge of the activity's
        // decor view.
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    public interface PopState {
        void onDismiss();
        void onShow();
    }
}
