/*
 * Runs a camera preview and photo capture on a SurfaceView through the android.hardware.Camera
 * API. The first back-facing camera opens in the constructor, and the preview starts once the
 * surface exists. surfaceDestroyed or onStop release the camera and onResume reopens it, so the
 * host must forward its lifecycle to onResume and onStop. A SensorController callback posts
 * message 1 to the handler, which runs autofocus and retries every 2 seconds while focus fails.
 * startTakephoto focuses, captures, rotates and saves the JPEG and reports through
 * TakePictrueCallBack, while openLight cycles flash modes and changeCamera swaps between back and
 * front.
 */
package com.oblefen.weather.home.widget.takephoto;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.oblefen.weather.home.utils.DisplayUtils;
import com.oblefen.weather.home.utils.camera.BitmapSaveAndStoreUtils;
import com.oblefen.weather.home.utils.camera.SensorController;

import java.util.List;

public class SurfaceGetPhoto_oldApi extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Multiplier on the screen size for the surface's fixed buffer size; at 1 the buffer matches
     * the screen.
     */
    private final int resolution = 1;
    private SurfaceHolder holder;
    private Camera camera;
    private int[] size;
    private TakePictrueCallBack takePictrueCallBack;
    private long curTime;
    /**
     * 1 while a back-facing camera is in use and 0 for a front-facing one; it picks the capture
     * rotation and the camera info for display orientation, and is not a hardware camera index.
     */
    private int mCameraId = 1;
    private Handler handler;
    private Camera.AutoFocusCallback autoFocusCallback;
    private SensorController sensorController;
    private boolean isONFlash;
    /**
     * Last flash mode chosen by openLight: 0 on, 1 torch, 2 off.
     */
    private int tint;
    /**
     * Counts openLight calls; modulo 3 it gives the next mode.
     */
    private int curFlash;

    public void setTakePictrueCallBack(TakePictrueCallBack takePictrueCallBack) {
        this.takePictrueCallBack = takePictrueCallBack;
    }

    public SurfaceGetPhoto_oldApi(Context context) {
        this(context, null, 0);
    }

    public SurfaceGetPhoto_oldApi(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SurfaceGetPhoto_oldApi(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        size = DisplayUtils.getDefaultDisplayMetrics(getContext());
        // Message 1 means run autofocus; the Handler is bound to the looper of the thread that
        // builds the view, and both failed focus and sensor triggers post it with a delay.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    if (camera != null && autoFocusCallback != null) {
                        try {
                            camera.autoFocus(autoFocusCallback);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        autoFocusCallback = new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                if (success) {
                    camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                        @Override
                        public void onPreviewFrame(byte[] data, Camera camera) {

                        }
                    });
                } else {
                    // Failed focus retries after 2 seconds; a success ends the loop until the
                    // sensor posts again.
                    handler.sendEmptyMessageDelayed(1, 2000);
                }
            }
        };

        isONFlash = false;
        tint = 0;
        curFlash = 0;
        // initView must run before initListener, which uses the sensorController that initView
        // assigns.
        initView();
        initListener();
    }


    private void initListener() {
        sensorController.setCameraFocusListener(new SensorController.CameraFocusListener() {
            @Override
            public void onFocus() {
                handler.sendEmptyMessageDelayed(1, 1000);
            }
        });
    }

    private void initView() {
        // Camera.open() with no id opens the first back-facing camera, matching the initial
        // mCameraId of 1.
        camera = Camera.open();
        holder = getHolder();
        holder.addCallback(this);
        holder.setFixedSize((int) ((size[0] * 1.0f) * resolution), (int) ((size[1] * 1.0f) * resolution));
        holder.setKeepScreenOn(true);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        sensorController = SensorController.getInstance(getContext());
        sensorController.onStart();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        previceCamera(camera, holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Releasing here lets onResume reopen the camera, and the handler's null check keeps a
        // queued message from calling autofocus afterwards.
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * 开启预览界面
     *
     * @param mCamera
     */
    private void previceCamera(Camera mCamera, SurfaceHolder holder) {
        try {
            // Picture and preview sizes are each chosen from their own supported list with
            // getOptimalPreviewSize; if a step throws, the rest is skipped and the preview does
            // not start.
            mCamera.setPreviewDisplay(holder);
            Camera.Parameters mParameters = mCamera.getParameters();
            mParameters.setJpegQuality(100);
            List<Camera.Size> previews = mParameters.getSupportedPreviewSizes();
            List<Camera.Size> pics = mParameters.getSupportedPictureSizes();
            if (pics != null) {
                Camera.Size s = getOptimalPreviewSize(pics, size);
                if (s != null) {
                    mParameters.setPictureSize(s.width, s.height);
                }
            }
            if (previews != null) {
                Camera.Size s = getOptimalPreviewSize(previews, size);
                if (s != null) {
                    mParameters.setPreviewSize(s.width, s.height);
                }
            }
            mCamera.setDisplayOrientation(getDisplayOritation(getDispalyRotation(), mCameraId));
            mCamera.setParameters(mParameters);
            mCamera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Camera getCustocamera() {
        if (camera == null) {
            camera = Camera.open();
        }
        return camera;
    }

    public void onResume() {
        // Only reopens and restarts the preview when onStop or surfaceDestroyed released the
        // camera; holder is set because initView runs in the constructor.
        if (camera == null) {
            camera = getCustocamera();
            if (holder != null) {
                previceCamera(camera, holder);
            }
        }
        if (sensorController != null) {
            sensorController.onStart();
        }
    }

    public void onStop() {
        if (camera != null) {
            // Autofocus and the pending message 1 are cancelled before release, because a released
            // Camera throws on further calls.
            camera.cancelAutoFocus();
            handler.removeMessages(1);
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        if (sensorController != null) {
            sensorController.onStop();
        }
    }

    /**
     * 开始自动聚焦拍照
     *
     * @param name
     */
    public void startTakephoto(final String name) {
        // In flash mode 0, FLASH_MODE_ON is set just before this capture; the picture is taken
        // after autofocus whether focus succeeded or not, and name is passed on to the save.
        if (camera != null) {
            if (isONFlash){
                Camera.Parameters parameters = camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                camera.setParameters(parameters);
            }
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    camera.takePicture(null, null, new Camera.PictureCallback() {
                        @Override
                        public void onPictureTaken(byte[] data, Camera camera) {
                            dealWithCameraData(data, name);
                        }
                    });
                }
            });
        } else {
            Toast.makeText(getContext(),
                    "操作失败，请重新进入页面并尝试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 处理由相机返回的照片，旋转后保存
     *
     * @param bytes
     */
    private void dealWithCameraData(byte[] bytes, String name) {
        // Decodes the full JPEG and rotates it: 90 degrees for the back camera, 270 otherwise. A
        // 4000x3000 frame becomes 3000x4000. The decoded original is recycled once the rotated
        // copy exists.
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        Matrix matrix = new Matrix();
        if (mCameraId == 1) {
            matrix.postRotate(90);
        } else {
            matrix.postRotate(270);
        }
        Bitmap bit = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);

        bitmap.recycle();
        // The preview stays stopped after a saved capture; a failed save restarts it below.
        camera.stopPreview();
        String[] paths = BitmapSaveAndStoreUtils.saveBmp(bit, name);
        // paths[0] holds the saved path, and paths[1] is handed to onFail when no path came back.
        if (takePictrueCallBack!=null){
            if (!TextUtils.isEmpty(paths[0])){
                takePictrueCallBack.onTake(paths[0]);
            }else {
                // The user stays on this screen to try again, so the preview runs again.
                camera.startPreview();
                takePictrueCallBack.onFail(paths[1]);
            }
        }

    }

    /**
     * Picks the size whose width/height ratio is within 0.1 of the landscape screen's and whose
     * height is closest to the screen's short side. If no size passes the ratio test, it takes the
     * closest height overall. Returns null only for a null or empty list. For example, a 1080x1920
     * screen has target 1920/1080 ≈ 1.78, which a 1280x720 size matches exactly.
     */
    private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int[] size) {
        // Camera sizes are landscape, so the screen is taken as landscape too.
        int w = Math.max(size[0], size[1]);
        int h = Math.min(size[0], size[1]);
        double ASPECT_TOLERANCE = 0.1;
        double targetRatio = (double) w / h;
        if (sizes == null)
            return null;

        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        int targetHeight = h;

        // Among sizes within 0.1 of the target ratio, keeps the one whose height is nearest the
        // screen's short side; the strict < keeps the first of equal candidates.
        for (Camera.Size candidate : sizes) {
            double ratio = (double) candidate.width / candidate.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
                continue;
            if (Math.abs(candidate.height - targetHeight) < minDiff) {
                optimalSize = candidate;
                minDiff = Math.abs(candidate.height - targetHeight);
            }
        }

        // The fallback ignores ratio: with only 640×480 and 800×600 against a 1080-pixel short
        // side, 800×600 wins since |600−1080| = 480 is under 600.
        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Camera.Size candidate : sizes) {
                if (Math.abs(candidate.height - targetHeight) < minDiff) {
                    optimalSize = candidate;
                    minDiff = Math.abs(candidate.height - targetHeight);
                }
            }
        }
        return optimalSize;
    }

    /**
     * 切换闪光灯
     */
    public synchronized void openLight() {
        // The counter advances before use, so successive calls give torch, off, then on (1, 2, 0).
        // Mode 0 changes no parameters here; startTakephoto sets FLASH_MODE_ON at capture time
        // when isONFlash is true.
        curFlash += 1;
        int key = curFlash % 3;
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            switch (key) {
                case 0://on
                    break;
                case 1://torch
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);

                    break;
                case 2://off
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    break;
            }
            tint = key;
            isONFlash = (key==0);
            camera.setParameters(parameters);
        } else {
            Toast.makeText(getContext(), "操作失败，请重新打开相机", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the value openLight last stored, 0 until the first successful switch.
     */
    public int getTint() {
        return tint;
    }


    /**
     * 切换摄像头
     */
    public void changeCamera() {
        // Scans for the first camera facing the other way, releases the current one, opens the new
        // one on the same holder and flips mCameraId; with no such camera nothing changes.
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int cameraCount = Camera.getNumberOfCameras();
        for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
            Camera.getCameraInfo(camIdx, cameraInfo);
            if (mCameraId == 1) {//正在使用后置摄像头
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {//获取前置摄像头并使用
                    if (camera != null) {
                        camera.stopPreview();
                        camera.release();
                    }
                    camera = null;
                    camera = Camera.open(camIdx);
                    previceCamera(camera, holder);
                    mCameraId = 0;
                    break;
                }
            } else {//正在使用前置摄像头
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {//获取后置摄像头并使用
                    if (camera != null) {
                        camera.stopPreview();
                        camera.release();
                    }
                    camera = null;
                    camera = Camera.open(camIdx);
                    previceCamera(camera, holder);
                    mCameraId = 1;
                    break;
                }
            }
        }
    }

    /**
     * 获取视图旋转角度
     *
     * @param orientation
     * @param cameraId
     * @return
     */
    private int getDisplayOritation(int orientation, int cameraId) {
        // If no camera has the wanted facing, cameraInfo keeps the values of the last camera read.
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        // cameraId is mCameraId, 1 for back and 0 for front, so the info is that of the first
        // camera facing that way.
        for (int camIdx = 0; camIdx < Camera.getNumberOfCameras(); camIdx++) {
            Camera.getCameraInfo(camIdx, cameraInfo);
            if (cameraInfo.facing == (cameraId == 1 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT)) break;
        }

        // Front cameras are mirrored, so the angle is inverted: sensor 270 at rotation 0 gives
        // (360 − 270) % 360 = 90. Back cameras subtract the rotation: sensor 90 at rotation 90
        // gives 0.
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {//前置摄像头
            return (360 - (cameraInfo.orientation + orientation) % 360) % 360;
        } else {
            return (cameraInfo.orientation - orientation + 360) % 360;
        }
    }

    /**
     * 获取视图旋转角度
     *
     * @return
     */
    private int getDispalyRotation() {
        // The context must be an Activity or this cast throws ClassCastException; an unknown
        // rotation maps to 0.
        Activity a = (Activity) (getContext());
        int rotation = a.getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                return 0;
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
        }
        return 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The specs are ignored: height is size[1] and width is 70% of it, so 1344×1920 when
        // size[1] is 1920; the later setMeasuredDimension overrides what super set.
        int[] size = DisplayUtils.getDefaultDisplayMetrics(getContext());
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension((int) (size[1] * 0.7f), size[1]);
    }
}
