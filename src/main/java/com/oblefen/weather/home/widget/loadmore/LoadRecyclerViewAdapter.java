/*
 * Adds an optional load-more footer row after the data rows of an IRecyclerAdapter. The footer
 * appears only when a view has been set with setLoadMoreView, the data is not empty and the show
 * flag is on. Subclasses build and bind data rows through onCreateHolder and onBindHolder; footer
 * rows go through onLoadViewHolder and onLoadHolder. getItemViewType, onBindViewHolder and
 * getItemCount are final so the footer position stays consistent across all three.
 */
package com.oblefen.weather.home.widget.loadmore;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * recyclerView.Adapter的子类，在列表末尾显示加载更多的footerView。
 */

public abstract class LoadRecyclerViewAdapter<T, VH extends RecyclerView.ViewHolder>
        extends IRecyclerAdapter<T, VH> {

    /**
     * View types 1 to 3 are reserved for this class; subclasses returning their own types from
     * getViewType should avoid them.
     */
    private static final int NORMAL = 0;
    private static final int HEADER = 1;
    private static final int FOOTER = 2;
    private static final int CHANGED_FOOTER = 3;
    private View loadView;
    private boolean isLoadMoreIsShow = true;
    public LoadRecyclerViewAdapter(OnItemCLickListener onItemCLickListener) {
        super(onItemCLickListener);
    }

    public void setIsLoadMoreIsShow(boolean isLoadMoreIsShow) {
        // Nothing happens when no footer view is set; the flag then keeps its old value. With 10
        // items, hiding notifies a removal at position 10 and showing an insertion there.
        if (this.isLoadMoreIsShow != isLoadMoreIsShow) {
            if (loadView!=null&&this.isLoadMoreIsShow) {
                this.isLoadMoreIsShow =isLoadMoreIsShow;
                notifyItemRemoved(getCount());
            } else if (loadView!=null){
                this.isLoadMoreIsShow =isLoadMoreIsShow;
                notifyItemInserted(getCount());
            }
        }
    }

    @Override
    public final int getItemViewType(int position) {

        // The footer sits one past the last data item, so with 5 items position 5 is the footer.
        if (position == getCount() && loadView != null && isLoadMoreIsShow) {
            if (isLoadMoreIsShow) {
                return CHANGED_FOOTER;
            } else {
                return FOOTER;
            }
        }
        return getViewType(position);
    }

    public int getViewType(int position) {
        return NORMAL;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == FOOTER || viewType == CHANGED_FOOTER) {
            VH loadHolder=onLoadViewHolder(viewGroup, viewType);
            // If the subclass supplies no holder, the footer view set by setLoadMoreView is
            // wrapped in a plain holder.
            if (loadHolder==null) loadHolder= (VH) new DefaultLoadHolder(loadView);
            return loadHolder;
        }
        return onCreateHolder(viewGroup, viewType);
    }

    public VH onLoadViewHolder(ViewGroup viewGroup, int viewType) {
        return null;
    }


    @Override
    final public void onBindViewHolder(VH vh, final int position) {
        // The view type is computed again from the position so footer rows and data rows take
        // different paths.
        int viewType = getItemViewType(position);

        if (viewType == FOOTER || viewType == CHANGED_FOOTER) {
            onLoadHolder(vh, position);
        } else {
            // The click listener is set on every bind because holders are recycled between
            // positions.
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemCLickListener != null) {
                        onItemCLickListener.onItemClick(position, v);
                    }
                }
            });
            onBindHolder(vh, position);
        }
    }


    class DefaultLoadHolder extends RecyclerView.ViewHolder {
        public DefaultLoadHolder(View itemView) {
            super(itemView);
        }
    }
    /**
     * 绑定加载更多的footerView，子类可重写
     *
     * @param viewHolder VH
     * @param position   position
     */
    public void onLoadHolder(RecyclerView.ViewHolder viewHolder, int position) {

    }

    public abstract VH onCreateHolder(ViewGroup viewGroup, int viewType);

    public abstract void onBindHolder(VH viewHolder, int position);

    @Override
    final public int getItemCount() {
        int size = getCount();
        // An empty list shows no footer either; with 5 items and the footer shown the count is 6.
        if (size == 0) {
            return 0;
        } else {
            if (loadView != null && isLoadMoreIsShow) {
                size++;
            }
            return size;
        }
    }

    /**
     * 获得加载布局
     */
    public View getLoadMoreView() {
        return loadView;
    }

    public void setLoadMoreView(View loadView) {
        this.loadView = loadView;
    }

    /**
     * Public copies of the type values so subclasses can use them in getViewType.
     */
    protected class VIEW_TYPES {
        public static final int NORMAL = 0;
        public static final int HEADER = 1;
        public static final int FOOTER = 2;
        public static final int CHANGED_FOOTER = 3;

    }
}
