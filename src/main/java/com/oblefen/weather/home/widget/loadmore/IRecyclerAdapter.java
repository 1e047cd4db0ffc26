/*
 * Holds the item list for a RecyclerView adapter and gives its subclasses a click listener. The
 * add, remove and clear methods only change the list and never notify the RecyclerView, so callers
 * must call the notify methods themselves after each change. getCount reports data items only; a
 * subclass may add extra rows such as a footer on top of it.
 */
package com.oblefen.weather.home.widget.loadmore;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * recyclerView.Adapter
 * <p>
 * 完成更新列表的一系列操作
 */

public abstract class IRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * The adapter owns this list; getInfos hands out the same instance, so changes made through it
     * change the adapter's data.
     */
    private List<T> mInfos = new ArrayList<T>();
    protected OnItemCLickListener onItemCLickListener;

    public IRecyclerAdapter(OnItemCLickListener onItemCLickListener) {
        this.onItemCLickListener = onItemCLickListener;
    }

    /**
     * add
     */
    public void add(int index, T item) {
        if (mInfos == null)
            mInfos = new ArrayList<>();
        // ArrayList rules apply: an index from 0 to the current size is allowed, and anything else
        // throws IndexOutOfBoundsException.
        mInfos.add(index, item);
    }

    /**
     * add
     */
    public void add(T item) {
        if (mInfos == null)
            mInfos = new ArrayList<>();
        mInfos.add(item);
    }

    /**
     * add
     */
    public void add(List<T> items) {
        if (mInfos == null)
            mInfos = new ArrayList<>();
        // A null list is ignored rather than thrown on, so the data stays as it was.
        if (items == null)
            return;
        mInfos.addAll(items);
    }

    /**
     * add
     */
    public void add(int index, List<T> items) {
        if (mInfos == null)
            mInfos = new ArrayList<>();
        if (items == null)
            return;
        mInfos.addAll(index, items);
    }

    /**
     * addAll
     */
    public void addAll(List<T> items) {
        if (mInfos == null)
            mInfos = new ArrayList<>();
        if (items == null)
            return;
        mInfos.addAll(items);
    }

    /**
     * addAll
     */
    public void addAll(int index, List<T> items) {
        if (mInfos == null)
            mInfos = new ArrayList<>();
        if (items == null)
            return;
        mInfos.addAll(index, items);
    }

    /**
     * remove
     */
    public void remove(T item) {
        if (mInfos == null) {
            mInfos = new ArrayList<>();
            return;
        }
        // Removes only the first element equal to item by equals; if none matches the list is
        // unchanged.
        mInfos.remove(item);
    }

    /**
     * removeAll
     */
    public void removeAll(List<T> items) {
        if (mInfos == null) {
            mInfos = new ArrayList<>();
            return;
        }
        // Removes every element equal to any member of items, so duplicates in the data are all
        // dropped.
        if (items != null)
            mInfos.removeAll(items);
    }

    /**
     * remove
     */
    public void remove(int index) {
        if (mInfos == null) {
            mInfos = new ArrayList<>();
            return;
        }
        // With T as Integer, a call with an int argument resolves to this index overload, not
        // remove(T).
        mInfos.remove(index);
    }

    /**
     * clear
     */
    public void clear() {
        if (mInfos == null) return;
        mInfos.clear();
    }


    /**
     * getInfos
     */
    public List<T> getInfos() {
        if (mInfos == null)
            mInfos = new ArrayList<>();
        return mInfos;
    }

    /**
     * getItem,应尽量少使用而显示调用getInfos().get(int)*
     */
    public T getItem(int pos) {
        // No bounds check here: a position outside the data, such as the footer position, throws.
        return mInfos.get(pos);
    }


    /**
     * 数据条数，不含footerView
     */
    public int getCount() {
        // With 5 items this returns 5, even when a footer row makes the adapter's item count 6.
        return mInfos == null ? 0 : mInfos.size();
    }

    protected void setOnItemCLickListener(OnItemCLickListener onItemCLickListener) {
        this.onItemCLickListener = onItemCLickListener;
    }

    /**
     * 返回关于点击事件的监听
     */
    public interface OnItemCLickListener {

        /**
         * OnclickListener
         */
        void onItemClick(int position, View v);

    }

}
