/*
 * Generic BaseAdapter backed by a list that is created lazily on the first add or remove. getCount
 * reports 0 until that list exists, and each item's id is its position.
 */
package com.oblefen.weather.entrance.widget.dialog.location;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * BaseAdapter 实现
 */
public abstract class IBaseAdapter<T> extends BaseAdapter {
    private List<T> infos;

    public void add(T info) {
        if (infos == null)
            infos = new ArrayList<T>();
        infos.add(info);
    }

    public void setInfos(List<T> infos) {
        // Keeps the passed list itself rather than a copy, so later changes to it show in the
        // adapter; null becomes an empty list.
        this.infos = infos == null ? new ArrayList<T>() : infos;
    }

    public void add(List<T> info) {
        if (infos == null)
            infos = new ArrayList<T>();
        // A null argument still leaves an empty backing list behind.
        if (info == null)
            return;
        infos.addAll(info);
    }

    public void remove(T info) {
        if (infos == null)
            infos = new ArrayList<T>();
        else
            infos.remove(info);
    }

    public void remove(int position) {
        if (infos == null)
            infos = new ArrayList<T>();
        else
            infos.remove(position);
    }

    public void clear() {
        // Leaves the list null when nothing was ever added.
        if (infos == null)
            return;
        infos.clear();
    }

    public List<T> getInfos() {
        return infos;
    }

    @Override
    public int getCount() {
        return infos == null ? 0 : infos.size();
    }

    @Override
    public T getItem(int position) {
        return infos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
