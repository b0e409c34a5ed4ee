/*
 * Binds each TNPUserCommonSettingItem to an item_common_setting row: the gap view above it, its
 * name and its right-hand text.
 */
package com.syvero.user.setting.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.syvero.toon.R;
import com.syvero.toon.common.base.BaseRecyclerAdapter;
import com.syvero.toon.common.base.BaseViewHolder;
import com.syvero.user.common.tnp.TNPUserCommonSettingItem;

import java.util.List;

/**
 * Rows of the settings and about lists: name, right-hand text, a gap above a row that starts a
 * group.
 */
public class CommonSettingItemAdapter extends BaseRecyclerAdapter<TNPUserCommonSettingItem> {

    public CommonSettingItemAdapter(Context context, List<TNPUserCommonSettingItem> list) {
        super(context, list);
    }

    /**
     * Replaces the whole list through the base class rather than appending, so callers pass the
     * full new list.
     */
    public void setData(List<TNPUserCommonSettingItem> list) {
        replaceList(list);
    }

    @Override
    public int onCreateViewLayoutID(int viewType) {
        return R.layout.item_common_setting;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        TNPUserCommonSettingItem item = getItem(position);
        // Visibility is set in both directions because a recycled holder would otherwise keep the
        // gap state of the row it showed before.
        holder.get(R.id.setting_item_gap).setVisibility(item.isShow() ? View.VISIBLE : View.GONE);
        TextView name = holder.get(R.id.setting_item_name);
        name.setText(item.getName());
        TextView right = holder.get(R.id.setting_item_right);
        right.setText(item.getRightText());
    }
}
