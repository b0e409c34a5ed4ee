/*
 * Callback that receives the feed item the user tapped.
 */
package com.syvero.interact.trends.listener;

import com.syvero.interact.trends.bean.TrendsHomePageListItem;

public interface OnTrendsItemClickListener {
    void toNewsDetail(TrendsHomePageListItem bean);
}
