/*
 * Wraps an inner adapter whose rows keep their positions and view types, and adds one footer row
 * at position equal to the inner count while a footer view is set. Any change the inner adapter
 * reports becomes a full refresh of this adapter.
 */
package com.syvero.toon.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows the rows of another adapter with a footer view after them.
 */
public class HeaderAndFooterRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The footer's view type. Inner types pass through unchanged, so the inner adapter must not
     * use Integer.MIN_VALUE.
     */
    private static final int TYPE_FOOTER = Integer.MIN_VALUE;

    @SuppressWarnings("rawtypes")
    private final RecyclerView.Adapter mInner;
    private View mFooter;

    @SuppressWarnings("rawtypes")
    public HeaderAndFooterRecyclerViewAdapter(RecyclerView.Adapter inner) {
        mInner = inner;
        // Only change, range change, insert and remove are forwarded, each as a full
        // notifyDataSetChanged.
        inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int start, int count) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Null removes the footer row.
     */
    public void setFooterView(View footer) {
        mFooter = footer;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Example: 5 inner rows and a footer give 6, with the footer at position 5.
        return mInner.getItemCount() + (mFooter == null ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        return position < mInner.getItemCount() ? mInner.getItemViewType(position) : TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            // The same footer view serves every footer holder created. A view can have only one
            // parent, so it is detached before a new holder takes it.
            if (mFooter.getParent() != null) {
                ((ViewGroup) mFooter.getParent()).removeView(mFooter);
            }
            // RecyclerView needs its own LayoutParams on an item view; the footer spans the full
            // width with its own height.
            mFooter.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(mFooter) {
            };
        }
        return mInner.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer position has nothing to bind.
        if (position < mInner.getItemCount()) {
            mInner.onBindViewHolder(holder, position);
        }
    }
}
