/*
 * Full-screen camera capture screen. It first asks for the camera permission, and only once that
 * is granted does it add a SurfaceGetPhoto_oldApi view into flParent and wire the shutter,
 * switch-camera, flash and back buttons to it. A capture reports back through TakePictrueCallBack,
 * which opens PhotoEditActivity with the file and closes this screen. Caller options live in
 * static fields set by startActivity, so every instance shares them. Lifecycle calls reach the
 * surface once it exists, and a permission revoked while paused closes the screen on resume.
 */
package com.oblefen.weather.home.widget.takephoto;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.oblefen.weather.R;

import io.reactivex.functions.Consumer;

public class TakePhotoActivity extends AppCompatActivity {
    /**
     * Static, so a value set by the three-argument startActivity stays for later launches,
     * including ones through the one-argument overload. An empty value makes the shutter name the
     * photo after the current time in milliseconds.
     */
    private static String mFileName = "";
    private static boolean needEdit = false;

    private Activity activity;

    /**
     * Set only after the camera permission is granted, so onResume's revoked-permission check
     * cannot fire while the first request is still pending.
     */
    private boolean isinit = false;

    FrameLayout flParent;
    View vTake;
    ImageView ivFlash, ivChange;
    View vBack;

    /**
     * Null until the permission is granted, which is why onResume and onStop check it.
     */
    private SurfaceGetPhoto_oldApi surfaceGetPhoto;


    public static void startActivity(Context context) {
        Intent intent = new Intent(context, TakePhotoActivity.class);
        context.startActivity(intent);
    }

    public static void startActivity(Context context, boolean edit, String fileName) {
        needEdit = edit;
        mFileName = fileName;
        Intent intent = new Intent(context, TakePhotoActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_photo);
        activity = this;
        flParent = findViewById(R.id.flParent);
        vTake = findViewById(R.id.takePhoto_vTake);
        ivFlash = findViewById(R.id.takePhoto_ivFlash);
        ivChange = findViewById(R.id.takePhoto_ivChange);
        vBack = findViewById(R.id.takePhoto_vBack);
        // The result arrives later through the subscription, possibly after onResume has run. A
        // denial shows a toast and closes the screen without ever creating the surface.
        new RxPermissions(this).request(Manifest.permission.CAMERA).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean isGranted) {
                if (isGranted) {
                    isinit = true;
                    initData();
                } else {
                    Toast.makeText(activity, "请前往设置并同意" + activity.getResources().getString(R.string.app_name) + "使用您的相机设备", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });

    }

    private void initData() {

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Created only after the grant, and initListener must follow it because every listener
        // calls into this view.
        surfaceGetPhoto = new SurfaceGetPhoto_oldApi(this);
        flParent.addView(surfaceGetPhoto, layoutParams);

        initListener();
    }

    protected void initListener() {
        ivChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                surfaceGetPhoto.changeCamera();
            }
        });

        vTake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the caller's file name if one was set; otherwise the name is the current
                // time in milliseconds.
                surfaceGetPhoto.startTakephoto(mFileName.isEmpty() ? String.valueOf(System.currentTimeMillis()) : mFileName);
            }
        });
        ivFlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // openLight changes the surface's flash state first, then getTint reports the new
                // state as 0, 1 or 2 to pick the icon. Any other value leaves drawable null, which
                // clears the button's background.
                surfaceGetPhoto.openLight();
                Drawable drawable = null;
                switch (surfaceGetPhoto.getTint()) {
                    case 0:
                        drawable = ContextCompat.getDrawable(TakePhotoActivity.this, R.mipmap.btn_light);
                        break;
                    case 1:
                        drawable = ContextCompat.getDrawable(TakePhotoActivity.this, R.mipmap.btn_onlight);
                        break;
                    case 2:
                        drawable = ContextCompat.getDrawable(TakePhotoActivity.this, R.mipmap.btn_nolight);
                        break;
                }
                ivFlash.setBackground(drawable);
            }
        });
        surfaceGetPhoto.setTakePictrueCallBack(new TakePictrueCallBack() {
            @Override
            public void onTake(final String file) {
                // Hands the saved file to the editor and closes the camera, so going back from the
                // editor skips this screen.
                PhotoEditActivity.startActivity(activity, file);
                finish();
            }

            @Override
            public void onFail(String message) {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
        vBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Closes the screen if the permission was revoked while paused. Before the first grant
        // isinit is false, so a pending request is left alone.
        if (isinit && ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            finish();
        } else {

            if (surfaceGetPhoto != null) {
                surfaceGetPhoto.onResume();
            }
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        if (surfaceGetPhoto != null) {
            surfaceGetPhoto.onStop();
        }
    }

    @Override
    protected void onDestroy() {

        needEdit = false;
        super.onDestroy();
    }



}
