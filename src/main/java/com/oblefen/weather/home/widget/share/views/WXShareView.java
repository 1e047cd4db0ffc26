/*
 * Shares to a WeChat chat through the UMeng share API. Each share first checks that WeChat is
 * installed, and otherwise only shows a toast. Text shares become a web card using the launcher
 * icon, which initValue decodes inside the base constructor, as the thumbnail. Picture shares
 * decode the local file, add a 100x100 scaled thumbnail and send it through share2Wx with true,
 * which selects WEIXIN.
 */
package com.oblefen.weather.home.widget.share.views;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.oblefen.weather.R;

public class WXShareView extends BaseShareView {

    /**
     * Filled by initValue while the base constructor runs; it has no initializer, so the bitmap is
     * kept.
     */
    private Bitmap thumb_bitmap;

    public WXShareView(Activity context, OnClickListener listener) {
        super(context, listener);
    }

    @Override
    public void initValue(Activity activity) {
        // If decoding fails the field stays null and text shares go out without a thumbnail.
        thumb_bitmap = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_launcher);
    }

    @Override
    public int getTitleInfo(Activity activity) {
        return R.mipmap.img_wechat;
    }
    @Override
    protected void initPlat(Activity activity){

    }

    @Override
    public synchronized void onSharePic(String imagePath) {

        // Checked on every share rather than cached, so installing WeChat later takes effect
        // without recreating the view.
        boolean isInstalled = UMShareAPI.get(getContext()).isInstall((Activity)getContext(),SHARE_MEDIA.WEIXIN);
        if (isInstalled) {
            // Passing true makes share2Wx pick WEIXIN, the chat target.
            share2Wx(true,imagePath);
        } else {
            Toast.makeText(getContext(), "请安装微信客户端或升级微信客户端到新版", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public synchronized void onShareText(String URL,String Detail,String title) {
        boolean isInstalled = UMShareAPI.get(getContext()).isInstall((Activity)getContext(),SHARE_MEDIA.WEIXIN);
        if (isInstalled) {

            // The link card takes URL, title and description, and the description can be empty
            // when GridShareView lacks detail.
            UMWeb web = new UMWeb(URL);
            web.setTitle(title);//标题
            web.setDescription(Detail);//描述
            UMImage thumb = null;
            if(thumb_bitmap!=null){
                thumb = new UMImage(getContext(), thumb_bitmap);
                web.setThumb(thumb);
            }

            // ShareAction needs the Activity, so the view's context is cast, matching the Activity
            // the constructor was given.
            new ShareAction((Activity) getContext()).setPlatform(SHARE_MEDIA.WEIXIN)
                    .withMedia(web).share();

        } else {
            Toast.makeText(getContext(), "请安装微信客户端或升级微信客户端到新版", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A true isTimeLine selects WEIXIN and a false one selects WEIXIN_CIRCLE, and this class
     * passes only true.
     */
    private synchronized void share2Wx(boolean isTimeLine,String path){

        // A missing or undecodable file gives null, and the share is then replaced by the error
        // toast.
        Bitmap tempBitmap = BitmapFactory.decodeFile(path);
        if (null != tempBitmap) {
            // The thumbnail is forced to 100x100 whatever the source shape, so a 400x200 image is
            // squeezed horizontally by half.
            Bitmap t = Bitmap.createScaledBitmap(tempBitmap, 100, 100, true);
            // The decoded bitmap is what is shared, so it is not recycled here.
            UMImage image = new UMImage(getContext(), tempBitmap);
            UMImage thumb = new UMImage(getContext(), t);
            image.setThumb(thumb);

            new ShareAction((Activity) getContext())
                    .setPlatform(isTimeLine ? SHARE_MEDIA.WEIXIN : SHARE_MEDIA.WEIXIN_CIRCLE)
                    .withMedia(image)
                    .share();
        } else {
            // Shown only when the path cannot be decoded; SDK failures after share are not
            // reported here.
            Toast.makeText(getContext(), "错误: 非法的图片地址", Toast.LENGTH_SHORT).show();
        }
    }
}
