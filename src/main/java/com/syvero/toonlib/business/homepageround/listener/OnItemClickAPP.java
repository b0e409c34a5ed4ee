package com.syvero.toonlib.business.homepageround.listener;

import com.syvero.toonlib.business.homepageround.bean.FirstPageInfo;

/**
 * A tap on an app of the home page.
 */
public interface OnItemClickAPP {
    void onItemClick(FirstPageInfo info);
}
