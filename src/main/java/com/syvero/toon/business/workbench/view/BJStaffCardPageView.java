/*
 * Staff card page view that reuses the parent's plugin grid setup and afterwards decides arrow
 * visibility from the plugin count and a control-config value.
 */
package com.syvero.toon.business.workbench.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvero.toon.business.workbench.router.ConfigCenterModuleRouter;

import java.util.List;

public class BJStaffCardPageView extends StaffCardPageView {
    public BJStaffCardPageView(Context context, GridView appList, CustomViewPager mViewPager, String feedId, TextView tvHeadLeft
            , View llHeadView, ImageView ivHeadSmallImage) {
        super(context, appList, mViewPager, feedId, tvHeadLeft, llHeadView, ivHeadSmallImage);
    }

    @Override
    public void showAppPluginData(List<?> plugins, AdapterView.OnItemClickListener mOnItemClickListener) {
        super.showAppPluginData(plugins, mOnItemClickListener);
        // For a null or empty list the arrow row keeps the parent's setting.
        if (null == plugins || plugins.size() <= 0) {
            return;
        }

        String sNum = new ConfigCenterModuleRouter().getControlConfigValue("FRAME_ADDAPP_DISABLE");
        // A set, non-"0" value lowers the threshold so arrows appear at ROW plugins or more. When
        // the value is unset or "0", arrows appear only above ROW, and exactly ROW hides them.
        if (!TextUtils.isEmpty(sNum) && !TextUtils.equals(sNum, "0")) {
            if (plugins.size() >= ROW) {
                llArrows.setVisibility(View.VISIBLE);
            } else {
                llArrows.setVisibility(View.GONE);
            }
        } else {
            if (plugins.size() <= ROW) {
                llArrows.setVisibility(View.GONE);
            } else {
                llArrows.setVisibility(View.VISIBLE);
            }
        }

    }
}
