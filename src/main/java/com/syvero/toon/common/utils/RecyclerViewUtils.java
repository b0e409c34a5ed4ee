/*
 * Passes the footer on only when the list's adapter is a HeaderAndFooterRecyclerViewAdapter. With
 * any other adapter, or no adapter at all, the call does nothing.
 */
package com.syvero.toon.common.utils;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.syvero.toon.adapter.HeaderAndFooterRecyclerViewAdapter;

/**
 * Footer views of lists whose adapter is a HeaderAndFooterRecyclerViewAdapter.
 */
public class RecyclerViewUtils {

    public static void setFooterView(RecyclerView list, View footer) {
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        if (adapter instanceof HeaderAndFooterRecyclerViewAdapter) {
            ((HeaderAndFooterRecyclerViewAdapter) adapter).setFooterView(footer);
        }
    }
}
