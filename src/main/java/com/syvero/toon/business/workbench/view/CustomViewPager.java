/*
 * A ViewPager with the two standard constructors; the one taking an AttributeSet is the one layout
 * inflation uses when the pager is declared in XML.
 */
package com.syvero.toon.business.workbench.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the workbench's cards.
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
