/*
 * Base view holder whose Id helper finds a child view inside the row, with its type inferred from
 * where the result is assigned.
 */
package com.oblefen.weather.home.widget.loadmore;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class RecyclerHolder extends RecyclerView.ViewHolder {
    public RecyclerHolder(View itemView) {
        super(itemView);
    }

    public <T extends View> T Id(int id) {
        return itemView.findViewById(id);
    }
}
