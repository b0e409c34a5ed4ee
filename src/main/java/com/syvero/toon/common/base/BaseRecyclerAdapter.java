/*
 * Base RecyclerView adapter that holds its own copy of the beans in mList; subclasses give the row
 * layout for each view type and bind the rows. Each row view gets a click listener that reports
 * the holder's current adapter position to an AdapterView.OnItemClickListener, with a null parent
 * and the position also as the id. replaceList, addListBeanAtEnd and remove change mList and send
 * the matching notify call.
 */
package com.syvero.toon.common.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over a list of beans; rows come from the layout onCreateViewLayoutID names and a
 * click on a row goes to the item click listener.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    protected Context mContext;
    protected List<T> mList = new ArrayList<>();
    private AdapterView.OnItemClickListener mOnItemClickListener;

    public BaseRecyclerAdapter(Context context, List<T> list) {
        mContext = context;
        // A null list leaves the adapter empty; the elements are copied into mList, so later
        // changes to the caller's list do not reach the adapter.
        if (list != null) {
            mList.addAll(list);
        }
    }

    public abstract int onCreateViewLayoutID(int viewType);

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(onCreateViewLayoutID(viewType), parent, false);
        final BaseViewHolder holder = new BaseViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, because rows are reused and move; NO_POSITION, given while
                // the row is being removed or before it is laid out, is skipped.
                int position = holder.getAdapterPosition();
                if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onItemClick(null, v, position, position);
                }
            }
        });
        return holder;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public T getItem(int position) {
        return mList.get(position);
    }

    public List<T> getList() {
        return mList;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void replaceList(List<T> list) {
        mList.clear();
        if (list != null) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void addListBeanAtEnd(T bean) {
        mList.add(bean);
        // The new bean's index is the last one, size - 1.
        notifyItemInserted(mList.size() - 1);
    }

    public void remove(T bean) {
        int position = mList.indexOf(bean);
        // A bean that is not in the list is ignored; only its first occurrence is removed.
        if (position >= 0) {
            mList.remove(position);
            notifyItemRemoved(position);
        }
    }
}
