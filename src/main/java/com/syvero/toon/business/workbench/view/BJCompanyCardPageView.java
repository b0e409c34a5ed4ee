/*
 * Company card page view that lets the parent render the plugin grid and then re-decides whether
 * the arrow row shows, using the plugin count and a control-config value read on every call.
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

public class BJCompanyCardPageView extends CompanyCardPageView {
    public BJCompanyCardPageView(Context context, GridView appList, CustomViewPager mViewPager, String feedId, TextView tvHeadLeft
            , View llHeadView, ImageView ivHeadSmallImage) {
        super(context, appList, mViewPager, feedId, tvHeadLeft, llHeadView, ivHeadSmallImage);
    }

    @Override
    public void showAppPluginData(List<?> plugins, AdapterView.OnItemClickListener mOnItemClickListener) {
        super.showAppPluginData(plugins, mOnItemClickListener);
        // A null or empty list returns here and keeps whatever arrow visibility the parent set.
        if (null == plugins || plugins.size() <= 0) {
            return;
        }

        String sNum = new ConfigCenterModuleRouter().getControlConfigValue("FRAME_ADDAPP_DISABLE");
        // A non-empty value other than "0" shows arrows once the count reaches ROW; otherwise the
        // count must exceed ROW. So with exactly ROW plugins the first branch shows the arrows and
        // the second hides them.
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
