/*
 * Binds a mixed list of EcardMattersListBean and AppListBean items into one row layout, giving
 * each row a name, an icon and three divider lines. Matters items take their icon from local
 * drawables picked by exact name match. App items load their icon from a URL through
 * ToonImageLoader. Divider visibility depends only on the row's position and the current item
 * count, so the list passed to setData decides which row gets the bottom line.
 */
package com.syvero.bjt.biz.virtualcard.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvero.bjt.biz.virtualcard.bean.AppListBean;
import com.syvero.bjt.biz.virtualcard.bean.EcardMattersListBean;
import com.syvero.toon.R;
import com.syvero.toon.common.base.BaseRecyclerAdapter;
import com.syvero.toon.common.base.BaseViewHolder;
import com.syvero.toon.core.utils.toonimageloader.ToonImageLoader;

import java.util.List;

/**
 * Items are typed as Object so both bean kinds can share one list; onBindViewHolder tells them
 * apart with instanceof checks.
 */
public class CardDetailInfoAdapter extends BaseRecyclerAdapter<Object> {

	public CardDetailInfoAdapter(Context mContext, List<Object> infoBeanList) {
		super(mContext, infoBeanList);
	}

	@Override
	public int onCreateViewLayoutID(int viewType) {
		return R.layout.item_card_detail_info;
	}

	@Override
	public void onBindViewHolder(BaseViewHolder holder, int position) {
		Object item = getItem(position);
		ImageView icon = holder.get(com.toon.im.R.id.iv_icon);
		TextView appName = holder.get(R.id.tv_app_name);
		View divider_long_top = holder.get(com.toon.im.R.id.divider_long_top);
		View divider_short = holder.get(com.toon.im.R.id.divider_short);
		View divider_long_bottom = holder.get(com.toon.im.R.id.divider_long_bottom);
		// An item of any other type skips both branches and only has its dividers updated.
		if(item instanceof EcardMattersListBean){
			EcardMattersListBean mattersListBean = (EcardMattersListBean)item;
			if (!TextUtils.isEmpty(mattersListBean.getAppName())) {
				appName.setText(mattersListBean.getAppName());
				// The icon is chosen by exact string equality with three fixed names; any other
				// non-empty name sets the text but leaves the icon background as it was.
				if (mattersListBean.getAppName().equals("客服电话")) {
					icon.setBackgroundResource(R.drawable.card_detail_tel);
				} else if (mattersListBean.getAppName().equals("卡权益")) {
					icon.setBackgroundResource(R.drawable.card_detail_equity);
				} else if (mattersListBean.getAppName().equals("办理流程")) {
					icon.setBackgroundResource(R.drawable.card_detail_flow);
				}
			}
		}else if(item instanceof AppListBean){
			AppListBean appListBean = (AppListBean)item;
			// TextUtils.isEmpty treats null and "" alike, so a missing name leaves the text view
			// unchanged.
			if(!TextUtils.isEmpty(appListBean.getAppName())) {
				appName.setText(appListBean.getAppName());
			}
			// Image loading is requested only for a non-empty URL; otherwise the icon view keeps
			// whatever it already shows.
			if(!TextUtils.isEmpty(appListBean.getAppIconUrl())) {
				ToonImageLoader.getInstance().displayImage(appListBean.getAppIconUrl(), icon);
			}
		}
		// Runs for every row after the content branch, whatever the item type.
		commonDividerLine(position, divider_long_top, divider_short, divider_long_bottom);

	}
	/**
	 * 设置分割线的显示状态
	 * @param position 当前条目位置
	 * @param divider_long_top 长分割线（顶部）
	 * @param divider_short 短分割线
	 * @param divider_long_bottom 长分割线（底部）
	 */
	private void commonDividerLine(int position, View divider_long_top, View divider_short, View divider_long_bottom) {
		// The long top line is always shown, the short one is hidden only on row 0, and the long
		// bottom line is shown only on the last row.
		if (position == 0){
			divider_long_top.setVisibility(View.VISIBLE);
			divider_short.setVisibility(View.GONE);
		}else {
			divider_long_top.setVisibility(View.VISIBLE);
			divider_short.setVisibility(View.VISIBLE);
		}
		// The count is read at bind time; for example, with 4 items only position 3 shows the
		// bottom line, and with 1 item position 0 is both first and last.
		if (position == getItemCount()-1){
			divider_long_bottom.setVisibility(View.VISIBLE);
		}else {
			divider_long_bottom.setVisibility(View.GONE);
		}
	}

	public void setData(List<Object> list) {
		super.replaceList(list);
	}
}
