/*
 * A staff card's workbench page; WorkBenchCardPageView does all the work of filling the head
 * title, avatar and plugin grid from the feed.
 */
package com.syvero.toon.business.workbench.view;

import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The workbench page of a staff card.
 */
public class StaffCardPageView extends WorkBenchCardPageView {

    /**
     * WorkBenchHomeFragment.showCard creates this through getCurrentVersionObj with arguments in
     * exactly this order, passing null for the pager.
     */
    public StaffCardPageView(Context context, GridView appList, CustomViewPager mViewPager, String feedId, TextView tvHeadLeft,
                            View llHeadView, ImageView ivHeadSmallImage) {
        super(context, appList, feedId, tvHeadLeft, ivHeadSmallImage);
    }
}
