package com.syvero.toonlib.business.homepageround.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvero.toonlib.business.homepageround.bean.AppGroupsBean;
import com.syvero.toonlib.business.homepageround.listener.OnItemClickAPP;

/**
 * A row of the home page's list, bound to one app group.
 */
public class HomepageBaseHolder {
    protected Context mContext;
    protected OnItemClickAPP mApponclick;

    public HomepageBaseHolder(View convertView, Context mContext, OnItemClickAPP apponclick) {
        this.mContext = mContext;
        this.mApponclick = apponclick;
    }

    /** Each kind of row binds its own views. */
    public void bindHolder(AppGroupsBean appBean, int position) {
    }

    /** The group's title row; the groups have no "more" page, background or selection mark. */
    protected void setHeaderView(AppGroupsBean bean, LinearLayout tabTitle, TextView serviceType, TextView serviceMore,
                                 ImageView ivBg, View selectTv) {
        tabTitle.setVisibility(TextUtils.isEmpty(bean.getTitle()) ? View.GONE : View.VISIBLE);
        serviceType.setText(bean.getTitle());
        serviceMore.setVisibility(View.GONE);
        ivBg.setVisibility(View.GONE);
        selectTv.setVisibility(View.GONE);
    }
}
