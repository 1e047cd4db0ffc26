/*
 * Adapts a mixed list of express ads (TTNativeExpressAd) and feed entries (FeedListBean) for a
 * ListView. getItemViewType maps each ad's image mode to one of six ad types, and each feed entry
 * to a one-picture or three-picture type. getView then sends the row to a builder that inflates or
 * recycles a layout through a view holder stored as the row's tag. Ad rows host the SDK's express
 * view, and download-type ads get a listener. A weak map from holder to listener lets only the
 * listener bound last to a recycled row show toasts.
 */
package com.oblefen.weather.ui.hot;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.ToastUtils;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.oblefen.weather.R;
import com.oblefen.weather.core.helper.imageloader.GlideUtils;
import com.oblefen.weather.entrance.model.entity.FeedListBean;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 模板自渲染广告adapter
 */
public class NativeExpressListAdapter extends BaseAdapter {
    /**
     * The feed row types, 0 and 7, share one range with the ad types 1 to 6. getViewTypeCount must
     * therefore stay above 7.
     */
    private static final int TYPE_1_PIC = 0;
    private static final int TYPE_3_PIC = 7;
    private Context mContext;
    private List<Object> mData;
    /**
     * Keyed by holder with weak keys, so entries for holders no longer referenced can be dropped.
     * Each value is the listener bound most recently to that holder.
     */
    private Map<AdViewHolder, TTAppDownloadListener> mTTAppDownloadListenerMap;

    /**
     * All six ad types render with the same express layout. They differ only as type values.
     */
    private static final int ITEM_VIEW_TYPE_GROUP_PIC_AD = 1;
    private static final int ITEM_VIEW_TYPE_SMALL_PIC_AD = 2;
    private static final int ITEM_VIEW_TYPE_LARGE_PIC_AD = 3;
    private static final int ITEM_VIEW_TYPE_VIDEO = 4;
    private static final int ITEM_VIEW_TYPE_VERTICAL_IMG = 5;
    private static final int ITEM_VIEW_TYPE_VIDEO_VERTICAL = 6;
    private int mVideoCount = 0;

    /**
     * The caller's list is kept as is, not copied. getCount and getItem read it directly.
     */
    public NativeExpressListAdapter(Context context, List<Object> data) {
        mTTAppDownloadListenerMap = new WeakHashMap<>();
        mContext = context;
        mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // The returned types run from 0 to 7, so eight slots cover every value that
        // getItemViewType can produce.
        return 8;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, an ad in IMAGE_MODE_VIDEO gives 4, and a feed entry with exactly three
        // images gives 7. An entry with two or four images, or a null list, gives 0.
        Object object = getItem(position);
        if (object instanceof TTNativeExpressAd) {
            TTNativeExpressAd ad = (TTNativeExpressAd) object;
            if (ad.getImageMode() == TTAdConstant.IMAGE_MODE_SMALL_IMG) {
                return ITEM_VIEW_TYPE_SMALL_PIC_AD;
            } else if (ad.getImageMode() == TTAdConstant.IMAGE_MODE_LARGE_IMG) {
                return ITEM_VIEW_TYPE_LARGE_PIC_AD;
            } else if (ad.getImageMode() == TTAdConstant.IMAGE_MODE_GROUP_IMG) {
                return ITEM_VIEW_TYPE_GROUP_PIC_AD;
            } else if (ad.getImageMode() == TTAdConstant.IMAGE_MODE_VIDEO) {
                return ITEM_VIEW_TYPE_VIDEO;
            } else if (ad.getImageMode() == TTAdConstant.IMAGE_MODE_VERTICAL_IMG) {
                return ITEM_VIEW_TYPE_VERTICAL_IMG;
            } else if (ad.getImageMode() == TTAdConstant.IMAGE_MODE_VIDEO_VERTICAL) {
                return ITEM_VIEW_TYPE_VIDEO_VERTICAL;
            }
            // An image mode not listed above still uses the shared express-ad layout.
            return ITEM_VIEW_TYPE_LARGE_PIC_AD;
        } else {
            // Every non-ad item is cast to FeedListBean, so any other class throws
            // ClassCastException here, outside the builders' catch blocks.
            FeedListBean feedListBean = (FeedListBean) getItem(position);
            List<String> list = feedListBean.getImages();
            if (list != null && list.size() == 3) {
                return TYPE_3_PIC;
            } else {
                return TYPE_1_PIC;
            }
        }

    }

    @Override
    public View getView(int position, View contentView, ViewGroup viewGroup) {
        Object item = getItem(position);
        View itemView;
        // getItemViewType runs again here. A recycled contentView therefore comes from a row of
        // the same type, which keeps the holder casts in the builders valid.
        switch (getItemViewType(position)) {
            case ITEM_VIEW_TYPE_GROUP_PIC_AD:
            case ITEM_VIEW_TYPE_SMALL_PIC_AD:
            case ITEM_VIEW_TYPE_LARGE_PIC_AD:
            case ITEM_VIEW_TYPE_VIDEO:
            case ITEM_VIEW_TYPE_VIDEO_VERTICAL:
            case ITEM_VIEW_TYPE_VERTICAL_IMG:
                itemView = getVideoView(contentView, viewGroup, (TTNativeExpressAd) item);
                break;
            case TYPE_3_PIC:
                itemView = getType3View(contentView, viewGroup, position);
                break;
            case TYPE_1_PIC:
            default:
                itemView = getType1View(contentView, viewGroup, position);
                break;
        }
        return itemView;
    }

    private View getVideoView(View contentView, ViewGroup viewGroup, TTNativeExpressAd ad) {
        AdViewHolder viewHolder;
        try {
            // A new row stores its holder as the tag, so recycled rows skip the findViewById
            // lookups.
            if (contentView == null) {
                contentView = LayoutInflater.from(mContext).inflate(R.layout.listitem_ad_native_express, viewGroup, false);
                viewHolder = new AdViewHolder();
                viewHolder.videoView = contentView.findViewById(R.id.iv_listitem_express);
                contentView.setTag(viewHolder);

            } else {
                viewHolder = (AdViewHolder) contentView.getTag();
            }

            bindData(contentView, viewHolder, ad);

            if (viewHolder.videoView != null) {
                View expressView = ad.getExpressAdView();
                if (expressView != null) {
                    // The container is emptied first so that a recycled row drops the previous
                    // ad's view. The express view is added only when it has no parent, because
                    // Android throws IllegalStateException on adding a view that already has one.
                    // If it has a parent, the row stays empty.
                    viewHolder.videoView.removeAllViews();
                    if (expressView.getParent() == null) {
                        viewHolder.videoView.addView(expressView);
                    }
                }
            }

        } catch (Exception e) {
            // Failures are only logged, and the view is still returned, possibly without its
            // content.
            e.printStackTrace();
        }
        return contentView;
    }

    private View getType1View(View contentView, ViewGroup viewGroup, int position) {
        Type1ViewHolder viewHolder;
        try {
            if (contentView == null) {
                viewHolder = new Type1ViewHolder();
                contentView = LayoutInflater.from(mContext).inflate(R.layout.feedlist_item_layout, viewGroup, false);
                viewHolder.tv_title = contentView.findViewById(R.id.tv_title);
                viewHolder.tv_source = contentView.findViewById(R.id.tv_source);
                viewHolder.tv_time = contentView.findViewById(R.id.tv_time);
                viewHolder.pic_1 = contentView.findViewById(R.id.pic_1);
                contentView.setTag(viewHolder);
            } else {
                viewHolder = (Type1ViewHolder) contentView.getTag();
            }
            // This row is reached for any image count other than three, including a single image.
            FeedListBean data = (FeedListBean) getItem(position);

            viewHolder.tv_title.setText(data.getTitle());
            viewHolder.tv_source.setText(data.getSource());
            viewHolder.tv_time.setText(data.getPublishtime());

            // A null or empty image list throws here. The catch below only prints it, after the
            // texts are set and a recycled row's old picture is cleared.
            viewHolder.pic_1.setImageDrawable(null);
            GlideUtils.loadImg(data.getImages().get(0), viewHolder.pic_1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contentView;

    }

    /**
     * This row is chosen only when getImages has exactly three entries, so indexes 0 to 2 exist.
     */
    private View getType3View(View contentView, ViewGroup viewGroup, int position) {
        Type3ViewHolder viewHolder;
        try {
            if (contentView == null) {
                viewHolder = new Type3ViewHolder();
                contentView = LayoutInflater.from(mContext).inflate(R.layout.feedlist_item_layout_3, viewGroup, false);
                viewHolder.tv_title = contentView.findViewById(R.id.tv_title);
                viewHolder.tv_source = contentView.findViewById(R.id.tv_source);
                viewHolder.tv_time = contentView.findViewById(R.id.tv_time);
                viewHolder.pic_1 = contentView.findViewById(R.id.pic_1);
                viewHolder.pic_2 = contentView.findViewById(R.id.pic_2);
                viewHolder.pic_3 = contentView.findViewById(R.id.pic_3);
                contentView.setTag(viewHolder);
            } else {
                viewHolder = (Type3ViewHolder) contentView.getTag();
            }
            FeedListBean data = (FeedListBean) getItem(position);

            viewHolder.tv_title.setText(data.getTitle());
            viewHolder.tv_source.setText(data.getSource());
            viewHolder.tv_time.setText(data.getPublishtime());

            GlideUtils.loadImg(data.getImages().get(0), viewHolder.pic_1);
            GlideUtils.loadImg(data.getImages().get(1), viewHolder.pic_2);
            GlideUtils.loadImg(data.getImages().get(2), viewHolder.pic_3);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contentView;
    }


    private void bindData(View itemView, AdViewHolder viewHolder, TTNativeExpressAd bean) {
        // Only download-type ads register a listener. Other ads add nothing to the map for this
        // holder.
        if (bean.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            bindDownloadListener(viewHolder, bean);
        }
    }

    /**
     * Caches the title, source, time and three picture views of the three-picture row.
     */
    private static class Type3ViewHolder {
        TextView tv_title;
        TextView tv_source;
        TextView tv_time;
        ImageView pic_1;
        ImageView pic_2;
        ImageView pic_3;
    }

    /**
     * Caches the text views and the single picture of the one-picture row.
     */
    private static class Type1ViewHolder {
        TextView tv_title;
        TextView tv_source;
        TextView tv_time;
        ImageView pic_1;
    }

    /**
     * Holds the FrameLayout that receives the SDK's express ad view.
     */
    private static class AdViewHolder {
        FrameLayout videoView;
    }

    private void bindDownloadListener(AdViewHolder adViewHolder, TTNativeExpressAd ad) {
        TTAppDownloadListener downloadListener = new TTAppDownloadListener() {
            // The flag belongs to each listener instance, so the "downloading" toast shows once
            // per binding and not on every progress callback.
            private boolean mHasShowDownloadActive = false;

            @Override
            public void onIdle() {
                if (!isValid()) {
                    return;
                }
                toast("点击广告开始下载");
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                if (!isValid()) {
                    return;
                }
                if (!mHasShowDownloadActive) {
                    mHasShowDownloadActive = true;
                    toast(appName + " 下载中，点击暂停", Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                if (!isValid()) {
                    return;
                }
                toast(appName + " 下载暂停", Toast.LENGTH_LONG);
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                if (!isValid()) {
                    return;
                }
                toast(appName + " 下载失败，重新下载", Toast.LENGTH_LONG);
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                if (!isValid()) {
                    return;
                }
                toast(appName + " 安装完成，点击打开", Toast.LENGTH_LONG);
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                if (!isValid()) {
                    return;
                }
                toast(appName + " 下载成功，点击安装", Toast.LENGTH_LONG);
            }

            // 视图复用后只让当前绑定到该holder的监听器提示
            private boolean isValid() {
                // The check compares by identity. Binding the holder again replaces this entry, so
                // the earlier listener's callbacks stop showing toasts.
                return mTTAppDownloadListenerMap.get(adViewHolder) == this;
            }
        };
        // Until the put below, this listener fails isValid, so any callback in between is silent.
        ad.setDownloadListener(downloadListener);
        mTTAppDownloadListenerMap.put(adViewHolder, downloadListener);
    }

    private void toast(String msg, int duration) {
        // Any duration other than LENGTH_LONG falls back to a short toast.
        if (duration == Toast.LENGTH_LONG) ToastUtils.showLong(msg); else ToastUtils.showShort(msg);
    }

    private void toast(String msg) {
        // The one-argument form always shows a short toast, as used by onIdle.
        ToastUtils.showShort(msg);
    }

}
