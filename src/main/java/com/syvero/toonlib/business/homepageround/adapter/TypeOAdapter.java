/*
 * Feeds a list of FirstPageInfo to an AdapterView, building each cell in code: an icon sized by
 * DensityUtil.dip2px with the title centred below it. Icons load through ToonImageLoader from each
 * item's icon address. setList swaps in the caller's list and redraws, and a tap on a cell hands
 * that item to the listener when one is set.
 */
package com.syvero.toonlib.business.homepageround.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvero.toon.core.utils.toonimageloader.ToonImageLoader;
import com.syvero.toonlib.business.homepageround.bean.FirstPageInfo;
import com.syvero.toonlib.business.homepageround.listener.OnItemClickAPP;
import com.syvero.toonlib.business.homepageround.util.DensityUtil;

import java.util.ArrayList;

/**
 * The apps of a group as grid cells: icon over title; a tap goes to OnItemClickAPP.
 */
public class TypeOAdapter extends BaseAdapter {
    private final Context mContext;
    /**
     * Starts empty so getCount works before setList. setList keeps the caller's list itself, so
     * later edits to that list show only after another notifyDataSetChanged.
     */
    private ArrayList<FirstPageInfo> mList = new ArrayList<>();
    private OnItemClickAPP mListener;

    public TypeOAdapter(Context context) {
        mContext = context;
    }

    public void setOnItemClickApp(OnItemClickAPP listener) {
        mListener = listener;
    }

    public void setList(ArrayList<FirstPageInfo> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public FirstPageInfo getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids stay stable only while the list is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout cell = new LinearLayout(mContext);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER);
        int size = DensityUtil.dip2px(mContext, 40);
        ImageView icon = new ImageView(mContext);
        cell.addView(icon, size, size);
        TextView title = new TextView(mContext);
        title.setGravity(Gravity.CENTER);
        cell.addView(title);
        // This is final so the click listener keeps this position's item even if the list is
        // replaced later.
        final FirstPageInfo info = getItem(position);
        ToonImageLoader.getInstance().displayImage(info.getAppIcon(), icon);
        title.setText(info.getAppTitle());
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after the cells were built still
                // gets taps; with none set, a tap does nothing.
                if (mListener != null) {
                    mListener.onItemClick(info);
                }
            }
        });
        return cell;
    }
}
