/*
 * Lays out the share targets in a five-column grid and binds one share request to all of them.
 * selecteListener clears the grid and builds a single click listener from the request's sharetype.
 * It then adds the WeChat, Moments, QQ and Qzone buttons with that listener. The click casts the
 * clicked view back to BaseShareView and calls the matching share method. onNewIntent and
 * onActivityResult must be forwarded from the host Activity so each button can pass results to its
 * SDK.
 */
package com.oblefen.weather.home.widget.share.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.Toast;

import com.oblefen.weather.home.widget.share.ThirdInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 项目名称：今日天气
 * 类描述：列表分享
 */
public class GridShareView extends GridView{

    /**
     * The constructor casts the context, so inflating this view outside an Activity throws
     * ClassCastException.
     */
    private Activity context;

    private OnShareListener shareListener;

    private GVAdapter adapter;

    public GridShareView(Context context) {
        this(context,null);
    }

    public GridShareView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public GridShareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = (Activity) context;
        initView();
    }

    /**
     * A null argument is ignored and the earlier listener stays in place.
     */
    public void setOnShareListener(OnShareListener listener){
        if(listener != null){
            shareListener = listener;
        }
    }

    /**
     * Returns the adapter's own list, not a copy, so changes made through it alter what the grid
     * shows.
     */
    public List<BaseShareView> getDatas(){
        return adapter.getDatas();
    }

    private void initView(){
        setNumColumns(5);
        adapter = new GVAdapter();
        setAdapter(adapter);
    }

    /**
     * Clears the grid before validating, so a null request or null sharetype leaves the grid empty
     * and only shows a toast.
     */
    public void selecteListener(final ThirdInfo thirdInfo){

        if(adapter != null) adapter.clear();
        // Stays null for a sharetype with no case below; the buttons are then added without a
        // click listener, because the base constructor skips a null listener.
        OnClickListener listener = null;
        if(thirdInfo!=null&&thirdInfo.sharetype!=null){
            switch (thirdInfo.sharetype){
                case imageLinke:
                    listener = new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // An empty or null imageLink only shows a toast, and no share call is
                            // made.
                            if (!TextUtils.isEmpty(thirdInfo.imageLink)) {
                                Toast.makeText(context, "分享正在进行，请稍候...", Toast.LENGTH_SHORT).show();
                                ((BaseShareView)v).onSharePic(thirdInfo.imageLink);
                            } else {
                                Toast.makeText(context, "无效的图片内容", Toast.LENGTH_SHORT).show();
                            }
                        }
                    };
                    break;
                case text:
                    listener = new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!TextUtils.isEmpty(thirdInfo.text)) {
                                Toast.makeText(context, "分享正在进行，请稍候...", Toast.LENGTH_SHORT).show();
                                // Title and detail must both be non-empty to be passed on;
                                // otherwise the one-argument form supplies an empty detail and the
                                // app name as title.
                                if (!TextUtils.isEmpty(thirdInfo.title) && !TextUtils.isEmpty(thirdInfo.detail)) {
                                    ((BaseShareView)v).onShareText(thirdInfo.text, thirdInfo.detail, thirdInfo.title);
                                } else {
                                    ((BaseShareView)v).onShareText(thirdInfo.text);
                                }
                            } else {
                                Toast.makeText(context, "无效的文本内容", Toast.LENGTH_SHORT).show();
                            }
                        }
                    };
                    break;
                case url:
                    listener = new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // An empty or null url only toasts; for targets that do not override
                            // onShareUrl, a valid url reaches the base no-op.
                            if (!TextUtils.isEmpty(thirdInfo.url)) {
                                Toast.makeText(context, "分享正在进行，请稍候...", Toast.LENGTH_SHORT).show();
                                ((BaseShareView)v).onShareUrl(thirdInfo.url);
                            } else {
                                Toast.makeText(context, "无效的网络链接", Toast.LENGTH_SHORT).show();
                            }
                        }
                    };
                    break;
            }
            // success fires once per accepted request, before any button exists, and does not wait
            // for an actual share to finish.
            if(shareListener!=null) shareListener.success();
            // Insertion order sets the grid order, and each insert notifies the adapter, so the
            // grid refreshes four times.
            adapter.insert(new WXShareView(context,listener));
            adapter.insert(new WXFriendCircleShareView(context,listener));
            adapter.insert(new QQShareView(context,listener));
            adapter.insert(new QQZoneShareView(context,listener));
        }else{
            Toast.makeText(context, "无法分享该内容", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reaches only the buttons currently in the adapter, so it has an effect only after
     * selecteListener has filled it.
     */
    public void onNewIntent(Intent intent){
        List<BaseShareView> views = getDatas();
        for (BaseShareView view: views) {
            view.onNewIntent(intent);
        }
    }

    /**
     * The QQ buttons need this call to pass the result to the Tencent SDK; without it their toast
     * callbacks do not run.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        List<BaseShareView> views = getDatas();
        for (BaseShareView view: views) {
            view.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Holds the button views themselves as data, so each position always maps to the same view
     * instance.
     */
    public class GVAdapter extends BaseAdapter{

        public List<BaseShareView> shareViews = new ArrayList<>();

        /**
         * Does not notify the grid; the next insert triggers the refresh.
         */
        public void clear(){
            shareViews.clear();
        }

        public List<BaseShareView> getDatas(){
            return shareViews;
        }

        public void insert(BaseShareView item){
            shareViews.add(item);
            notifyDataSetChanged();
        }

        /**
         * Does not call notifyDataSetChanged, so the grid keeps showing the old item until
         * something else refreshes it.
         */
        public void remove(int position) {
            shareViews.remove(position);
        }

        @Override
        public int getCount() {
            return shareViews.size();
        }

        @Override
        public Object getItem(int position) {
            return shareViews.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Ignores convertView and returns the stored button, because every item is already a live
         * view.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            return shareViews.get(position);
        }
    }

    /**
     * Only success is called in the code shown; failed is left to other callers.
     */
    public interface OnShareListener{
        void success();
        void failed();
    }
}
