/*
 * Shows one of four footer states for a list: loading, no data, no network or nothing. Each state
 * method makes its own panel visible and hides the other three, so exactly one panel shows after
 * any call. A new view starts in the loading state.
 */
package com.oblefen.weather.home.widget.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblefen.weather.R;

public class LoadView extends LinearLayout {
    private View llNoNetWork;
    private View llNoData;
    private View llLoading;
    private View llNone;
    private TextView tvNoData;
    private View viewHintLeft;
    private View viewHintRight;

    public LoadView(Context context) {
        this(context,null);
    }
    public LoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        loading();
    }
    private void initView() {
        // Inflating with this as the root attaches the layout to this view, so the children are
        // looked up through it.
        View view = View.inflate(getContext(), R.layout.load_more_view, this);
        llNoNetWork=view.findViewById(R.id.llNoNetwork);
        llNoData=view.findViewById(R.id.llNoData);
        llLoading=view.findViewById(R.id.llLoading);
        llNone=view.findViewById(R.id.llNone);

        viewHintLeft=view.findViewById(R.id.viewHintLeft);
        viewHintRight=view.findViewById(R.id.viewHintRight);
        tvNoData=view.findViewById(R.id.tvNoData);
    }
   public void noData(){
       llNoNetWork.setVisibility(GONE);
       llLoading.setVisibility(GONE);
       llNone.setVisibility(GONE);
       llNoData.setVisibility(VISIBLE);
   }
    public void loading(){
        llNoNetWork.setVisibility(GONE);
        llNoData.setVisibility(GONE);
        llNone.setVisibility(GONE);
        llLoading.setVisibility(VISIBLE);

    }
    public void noNetWork(){
        llLoading.setVisibility(GONE);
        llNoData.setVisibility(GONE);
        llNone.setVisibility(GONE);
        llNoNetWork.setVisibility(VISIBLE);
    }
    public void none(){
        llLoading.setVisibility(GONE);
        llNoData.setVisibility(GONE);
        llNoNetWork.setVisibility(GONE);
        llNone.setVisibility(VISIBLE);
    }
    /**
     * Sets the no-data message and hides both side hint views; INVISIBLE keeps the space they take
     * in the layout.
     */
    public void setNoData(String hit){
        tvNoData.setText(hit);

        viewHintLeft.setVisibility(INVISIBLE);
        viewHintRight.setVisibility(INVISIBLE);
    }

}
