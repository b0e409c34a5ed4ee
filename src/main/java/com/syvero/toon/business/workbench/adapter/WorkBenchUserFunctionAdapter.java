/*
 * Keeps its own copy of the entries given to updateData and builds one grid cell per entry,
 * reusing a recycled cell when the grid offers one. Only BJWorkBenchUserFunctionBean entries carry
 * the line under the title.
 */
package com.syvero.toon.business.workbench.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvero.toon.R;
import com.syvero.toon.business.workbench.bean.BJWorkBenchUserFunctionBean;
import com.syvero.toon.business.workbench.bean.WorkBenchUserFunctionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A workbench grid: each entry's icon and title, and the line under it where it has one.
 */
public class WorkBenchUserFunctionAdapter extends BaseAdapter {
    private final Context mContext;
    /**
     * Owned by the adapter; updateData copies into it, so later changes to the caller's list are
     * not seen.
     */
    private final List<WorkBenchUserFunctionItem> mList = new ArrayList<>();

    public WorkBenchUserFunctionAdapter(Context context) {
        mContext = context;
    }

    public void updateData(List<WorkBenchUserFunctionItem> list) {
        mList.clear();
        // A null list empties the grid.
        if (list != null) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public WorkBenchUserFunctionItem getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so they shift when updateData changes the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.item_workbench_function, parent, false);
        WorkBenchUserFunctionItem item = getItem(position);
        ((ImageView) view.findViewById(R.id.iv_function_icon)).setImageResource(item.getLocalIcon());
        ((TextView) view.findViewById(R.id.tv_function_title)).setText(item.getTitle());
        // Other entry types set null, which clears the line a recycled cell kept from its earlier
        // entry.
        String desc = item instanceof BJWorkBenchUserFunctionBean ? ((BJWorkBenchUserFunctionBean) item).getAuthDec() : null;
        ((TextView) view.findViewById(R.id.tv_function_desc)).setText(desc);
        return view;
    }
}
