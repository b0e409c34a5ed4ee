/*
 * Binds one group of apps on the home page, made of a header row filled by the base class's
 * setHeaderView and a three-column grid below it. Each bindHolder builds a new TypeOAdapter wired
 * to the shared click listener, hides the top divider for the first group only, and hands the
 * group's app list to the adapter.
 */
package com.syvero.toonlib.business.homepageround.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvero.toon.common.ui.view.NoScrollGridView;
import com.syvero.toon.common.utils.ViewHolder;
import com.syvero.toonlib.R;
import com.syvero.toonlib.business.homepageround.adapter.TypeOAdapter;
import com.syvero.toonlib.business.homepageround.bean.AppGroupsBean;
import com.syvero.toonlib.business.homepageround.bean.FirstPageInfo;
import com.syvero.toonlib.business.homepageround.listener.OnItemClickAPP;

import java.util.ArrayList;
import java.util.List;

public class HomeTypeOHolder extends HomepageBaseHolder {
    private NoScrollGridView gridview;
    private LinearLayout tabTitle;
    private TextView serviceType;
    private TextView serviceMore;
    private View bottomLine;
    private View lineview;
    private TypeOAdapter bAdapter;
    private ImageView ivBg;
    private View selectTv;
    public HomeTypeOHolder(View convertView, Context mContext, OnItemClickAPP apponclick) {
        super(convertView,mContext,apponclick);
        tabTitle=ViewHolder.get(convertView, R.id.tab_title);
        lineview=ViewHolder.get(convertView,R.id.lineview);
        serviceType=ViewHolder.get(convertView, R.id.serviceType);
        serviceMore=ViewHolder.get(convertView, R.id.more);
        gridview= ViewHolder.get(convertView, R.id.gridview);
        bottomLine= ViewHolder.get(convertView, R.id.bottom_line);
        // The grid uses three columns. The bottom line is hidden once here, and bindHolder never
        // shows it again.
        gridview.setNumColumns(3);
        ivBg=ViewHolder.get(convertView, R.id.item_head_bg);
        selectTv=ViewHolder.get(convertView, R.id.tv_select);
        bottomLine.setVisibility(View.GONE);
    }

    @Override
    public void bindHolder(AppGroupsBean appBean, int position) {
        super.bindHolder(appBean,position);
        // A fresh adapter on every bind keeps a recycled holder from showing the previous group's
        // apps.
        bAdapter = new TypeOAdapter(mContext);
        bAdapter.setOnItemClickApp(mApponclick);
        gridview.setAdapter(bAdapter);
        // Example: the group at position 0 has no divider above it, while positions 1 and later
        // show one.
        if(position==0){
            lineview.setVisibility(View.GONE);
        }else{
            lineview.setVisibility(View.VISIBLE);
        }
        List<FirstPageInfo> applist = appBean.getAppInfoList();
        // A null or empty list is not passed on, so the new adapter gets no list. The cast
        // requires the list to be an ArrayList.
        if (applist != null && applist.size() > 0) {
            bAdapter.setList((ArrayList) applist);
        }
        setHeaderView(appBean,tabTitle,serviceType,serviceMore,ivBg, selectTv);
    }
}
