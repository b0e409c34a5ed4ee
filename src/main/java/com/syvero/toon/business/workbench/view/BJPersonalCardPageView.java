/*
 * Personal card page view whose plugin display defers to the parent and then sets the arrow row's
 * visibility from the plugin count and the FRAME_ADDAPP_DISABLE control value, which is fetched
 * anew each time.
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

public class BJPersonalCardPageView extends PersonalCardPageView {

    public BJPersonalCardPageView(Context context, GridView appList, CustomViewPager mViewPager, String feedId, TextView tvHeadLeft
                , View llHeadView, ImageView ivHeadSmallImage) {
            super(context, appList, mViewPager, feedId, tvHeadLeft, llHeadView, ivHeadSmallImage);
        }

        @Override
        public void showAppPluginData(List<?> plugins, AdapterView.OnItemClickListener mOnItemClickListener) {
           super.showAppPluginData(plugins, mOnItemClickListener);
            // Stops before the config lookup when there is nothing to show, so the parent's arrow
            // state stands.
            if (null == plugins || plugins.size() <= 0) {
                return;
            }

            String sNum = new ConfigCenterModuleRouter().getControlConfigValue("FRAME_ADDAPP_DISABLE");
            // Empty or "0" config falls to the else branch, where arrows need more than ROW
            // plugins. Any other value shows them at ROW or more, so a count equal to ROW is the
            // one case where the branches disagree.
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
