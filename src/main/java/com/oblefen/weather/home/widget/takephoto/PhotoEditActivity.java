/*
 * Shows a captured photo as the background of an editing layout and lets the user place up to
 * three CusEditView labels on it. On save it renders the layout, with photo, logo and labels
 * together, into a new image and then opens the share dialog. The photo path travels in the static
 * mPath, which startActivity sets before launching and finish clears. ISSAVE records that save was
 * tapped and ISSAVED that the render was written; while only the first holds, the back key is
 * refused.
 */
package com.oblefen.weather.home.widget.takephoto;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblefen.weather.R;
import com.oblefen.weather.basic.activity.BasicActivity;
import com.oblefen.weather.home.utils.DisplayUtils;
import com.oblefen.weather.home.utils.camera.BitmapSaveAndStoreUtils;
import com.oblefen.weather.home.widget.CusLogoView;
import com.oblefen.weather.home.widget.dialog.BaseBottomDialog;
import com.oblefen.weather.home.widget.share.ThirdInfo;
import com.oblefen.weather.home.widget.share.views.GridShareView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoEditActivity extends BasicActivity {

    private static String mPath;
    View vBack;
    LinearLayout llTags;
    RelativeLayout rlSave;
    TextView tvSave;

    private boolean ISSAVE = false;
    private boolean ISSAVED = false;
    private Context context;
    private BaseBottomDialog dialog;
    private Drawable drawable;
    private int[] size;
    private int offset;
    private CusLogoView logoView;
    private RelativeLayout.LayoutParams rlp;
    /**
     * Removes a label from both the layout and editViews, which frees a slot under the three-label
     * limit.
     */
    private CusEditView.onDeleteClick deleteClick = new CusEditView.onDeleteClick() {
        @Override
        public void onDelet(View view) { rlSave.removeView(view); editViews.remove(view); }
    };
    private List<CusEditView> editViews = new ArrayList<>();

    /**
     * mPath must be set before the launch because the Intent carries no extras.
     */
    public static void startActivity(Context context, String path) {
        mPath = path;
        context.startActivity(new Intent(context, PhotoEditActivity.class));
    }

    /**
     * initView runs first because initListener and initData use the views it finds.
     */
    @Override
    public void onContentReady(Bundle savedInstance) {
        initView();
        initListener();
        initData();
    }

    protected void initView() {
        vBack = findViewById(R.id.photoEdit_vBack);
        llTags = findViewById(R.id.photoEdit_llTags);
        rlSave = findViewById(R.id.photoEdit_rlSave);
        tvSave = findViewById(R.id.photoEdit_tvSave);
        context = this;
        dialog = new BaseBottomDialog(this, new BaseBottomDialog.OnShowListener() {
            @Override
            public void onShow() {
                tvSave.setVisibility(View.GONE);
            }

            @Override
            public void onDismiss() {
                tvSave.setVisibility(View.VISIBLE);
            }
        });
        size = DisplayUtils.getDefaultDisplayMetrics(context);
        offset = DisplayUtils.dip2px(context, 5f);
        logoView = new CusLogoView(context);
        // The logo is pinned 60 dp below the top and 15 dp from the right inside rlSave, so it is
        // part of the saved image.
        rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp.setMargins(0, DisplayUtils.dip2px(this, 60), DisplayUtils.dip2px(this, 15), 0);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlSave.addView(logoView.getView(), rlp);
    }

    protected void initData() {
        rlSave.setBackground(getBg());
    }

    protected void initListener() {
        vBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ISSAVE = true;
               // Iterates over a copy because clearAndTakePictrue can fire deleteClick, which
               // removes from editViews; changing the live list inside the loop would throw
               // ConcurrentModificationException.
               for (CusEditView editView : new ArrayList<>(editViews)){
                   editView.clearAndTakePictrue();
               }
                // By now empty labels are gone and the rest show no controls, so the render holds
                // only the photo, the logo and the text.
                saveBitmap(rlSave);

            }
        });
        llTags.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // New labels start 100 dp from the left and 300 dp from the top; taps are ignored
                // once three exist.
                if (editViews.size()<3){
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                    CusEditView cusEditView = new CusEditView(context,deleteClick);
                    lp.leftMargin =DisplayUtils.dip2px(getApplicationContext(),100);
                    lp.topMargin = DisplayUtils.dip2px(getApplicationContext(),300f);
                    lp.rightMargin = 0;
                    lp.bottomMargin = 0;
                    rlSave.addView(cusEditView,lp);
                    editViews.add(cusEditView);
                }
            }
        });
        rlSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (CusEditView editView : editViews){
                    editView.clearEditFoucse();
                }
            }
        });
    }

    /**
     * Decodes the file once and caches it, so onResume can restore the background that onStop
     * removed without decoding again.
     */
    private Drawable getBg() {
        if (drawable == null) {
            drawable = Drawable.createFromPath(mPath);
        }
        return drawable;
    }


    private void saveBitmap(View v) {
        try {
            // Focus and pressed state are cleared so no highlight is drawn into the render.
            v.clearFocus();
            v.setPressed(false);
            boolean willNotCache = v.willNotCacheDrawing();
            v.setWillNotCacheDrawing(false);
            int color = v.getDrawingCacheBackgroundColor();
            // The cache is built on a transparent background; a cache made with another colour is
            // destroyed first so that it gets rebuilt.
            v.setDrawingCacheBackgroundColor(0);
            if (color != 0) {
                v.destroyDrawingCache();
            }
            v.buildDrawingCache();
            Bitmap cacheBitmap = v.getDrawingCache();
            if (cacheBitmap == null) {
                return;
            }
            // Copies the cache bitmap, since destroyDrawingCache below releases the original.
            Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);
            // Saves under the photo's file name without ".jpg", so IMG_1.jpg gives IMG_1; the
            // first element of the result is the saved path.
            String savedPath = BitmapSaveAndStoreUtils.saveBmp(bitmap, new File(mPath).getName().replace(".jpg", ""))[0];
            // On success mPath points at the rendered image, which the share dialog then uses.
            if (!TextUtils.isEmpty(savedPath)) { mPath = savedPath; ISSAVED = true; }
            v.destroyDrawingCache();
            v.setWillNotCacheDrawing(willNotCache);
            v.setDrawingCacheBackgroundColor(color);
            openShareBmpToPlat();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onPause();
    }


    @Override
    protected void onStop() {
        rlSave.setBackground(null);
        super.onStop();
    }

    @Override
    public void finish() {
        // Leaving without tapping save deletes the photo file.
        // After a process restore mPath is null and there is no file to delete.
        if (!ISSAVE && mPath != null) {
            File file = new File(mPath);
            if (file.exists()) {
                file.delete();
            }
        }
        // mPath is static, so it is cleared here to keep a later instance from seeing this path;
        // the flags reset with it.
        mPath = "";
        ISSAVED = false;
        ISSAVE = false;
        System.gc();
        super.finish();
    }



    @Override
    protected void onResume() {
        super.onResume();
        if (rlSave.getBackground() == null) {
            rlSave.setBackground(getBg());
        }
        if (ISSAVE && dialog != null && TextUtils.isEmpty(mPath)) {
            openShareBmpToPlat();
        }
    }

    private void openShareBmpToPlat() {
        dialog.setThirdInfo(new ThirdInfo(ThirdInfo.SHARETYPE.imageLinke, mPath, "", "", "", "", ""));
        dialog.showAndShare(new GridShareView.OnShareListener() {
            @Override
            public void success() {

            }

            @Override
            public void failed() {
                Toast.makeText(context, "图片地址有误，请重新保存后分享", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Forwarded to the dialog so its share flow gets returning intents; onActivityResult below
     * does the same for results.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        dialog.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        dialog.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While save was tapped but ISSAVED is still false, back and home are swallowed and a
        // toast asks the user to wait.
        if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) && !ISSAVED && ISSAVE) {
            Toast.makeText(context, "请等待图片保存完成", Toast.LENGTH_SHORT).show();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected int getMLayoutRes() {
        return R.layout.activity_photoedit;
    }
}
