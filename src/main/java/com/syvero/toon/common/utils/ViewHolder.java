package com.syvero.toon.common.utils;

import android.util.SparseArray;
import android.view.View;

/**
 * Finds a child of a list row by id once and keeps it in the row's tag.
 */
public class ViewHolder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View row, int id) {
        SparseArray<View> views = (SparseArray<View>) row.getTag();
        if (views == null) {
            views = new SparseArray<>();
            row.setTag(views);
        }
        View child = views.get(id);
        if (child == null) {
            child = row.findViewById(id);
            views.put(id, child);
        }
        return (T) child;
    }
}
