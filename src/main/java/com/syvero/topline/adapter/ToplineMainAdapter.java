/*
 * Feeds news items to a RecyclerView, picking one of three row holders for each item.
 * getItemViewType turns the item's showType string into 1, 2 or 3, onCreateViewHolder inflates the
 * matching layout and holder, and onBindViewHolder hands the item to that holder's bindHolder.
 * Every holder gets the same context, visiting feed id and click listener from the constructor.
 */
package com.syvero.topline.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvero.interact.trends.bean.TrendsHomePageListItem;
import com.syvero.interact.trends.listener.OnTrendsItemClickListener;
import com.syvero.topline.R;
import com.syvero.topline.holder.InteractMainNewsLessPicHolder;
import com.syvero.topline.holder.InteractMainNewsMorePicHolder;
import com.syvero.topline.holder.InteractMainNewsVideoHolder;
import com.syvero.topline.holder.ToplineMainHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The news feed: a row by each item's showType (2 three pictures, 3 video, else one picture).
 */
public class ToplineMainAdapter extends RecyclerView.Adapter<ToplineMainHolder> {
    private final Context mContext;
    private final String mVisitFeedId;
    private final OnTrendsItemClickListener mListener;
    private final List<TrendsHomePageListItem> mItems = new ArrayList<>();

    public ToplineMainAdapter(Context context, String visitFeedId, OnTrendsItemClickListener listener) {
        mContext = context;
        mVisitFeedId = visitFeedId;
        mListener = listener;
    }

    /**
     * Copies the items, so later changes to the caller's list stay unseen until the next call; a
     * null list throws, and the whole list is redrawn.
     */
    public void setList(List<TrendsHomePageListItem> items) {
        mItems.clear();
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Each item must carry its Trends, or this throws.
        String showType = mItems.get(position).getTrends().getShowType();
        // Any value other than "2" or "3", null included, gives 1: "3" gives the video row, "7"
        // the one-picture row.
        return "2".equals(showType) ? 2 : "3".equals(showType) ? 3 : 1;
    }

    @Override
    public ToplineMainHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (viewType == 2) {
            View view = inflater.inflate(R.layout.topline_news_morepic, parent, false);
            return new InteractMainNewsMorePicHolder(view, mContext, mVisitFeedId, mListener);
        } else if (viewType == 3) {
            View view = inflater.inflate(R.layout.topline_news_video, parent, false);
            return new InteractMainNewsVideoHolder(view, mContext, mVisitFeedId, mListener);
        }
        // View type 1, and any type not matched above, uses the one-picture layout.
        View view = inflater.inflate(R.layout.topline_news_lesspic, parent, false);
        return new InteractMainNewsLessPicHolder(view, mContext, mVisitFeedId, mListener);
    }

    @Override
    public void onBindViewHolder(ToplineMainHolder holder, int position) {
        holder.bindHolder(mItems.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }
}
