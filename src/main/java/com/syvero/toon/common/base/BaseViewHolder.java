/*
 * A row holder that caches findViewById results by id in a SparseArray, so binding a reused row
 * looks up each view only once.
 */
package com.syvero.toon.common.base;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

/**
 * A row holder that finds its views by id once.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> mViews = new SparseArray<>();

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V get(int id) {
        View view = mViews.get(id);
        // A null entry counts as a miss, so an id that is not in the row is looked up again on
        // every call.
        if (view == null) {
            view = itemView.findViewById(id);
            mViews.put(id, view);
        }
        return (V) view;
    }
}
