/*
 * Binds one news item that shows a strip of three images under its title into a list row. The
 * constructor finds the views and applies configurable styling. After the superclass bind,
 * bindHolder fills the strip from the inherited image list, sets the title with no side image, and
 * fills in the time and subtitle. It then installs a click handler that opens the news detail.
 */
package com.syvero.topline.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvero.customconfigs.ChangeUIUtils;
import com.syvero.interact.trends.bean.TrendsHomePageListItem;
import com.syvero.interact.trends.listener.OnClickListenerThrottle;
import com.syvero.interact.trends.listener.OnTrendsItemClickListener;
import com.syvero.interact.trends.util.DateUtil;
import com.syvero.toon.core.utils.toonimageloader.ToonImageLoader;
import com.syvero.topline.R;

/**
 * 多图
 */
public class InteractMainNewsMorePicHolder extends ToplineMainHolder {
    private LinearLayout mPicParent;
    private ImageView mImageView1;
    private ImageView mImageView2;
    private ImageView mImageView3;
    private TextView mTitleView;
    private TextView mTypeView;
    private TextView mTimeView;

    public InteractMainNewsMorePicHolder(View itemView, Context context, String visitFeedId, OnTrendsItemClickListener listener) {
        super(itemView, context, visitFeedId, listener);
        mPicParent = (LinearLayout) itemView.findViewById(R.id.interact_showtype_news_morepic_picparent);
        mImageView1 = (ImageView) itemView.findViewById(R.id.interact_showtype_news_morepic_pic_1);
        mImageView2 = (ImageView) itemView.findViewById(R.id.interact_showtype_news_morepic_pic_2);
        mImageView3 = (ImageView) itemView.findViewById(R.id.interact_showtype_news_morepic_pic_3);
        mTitleView = (TextView) itemView.findViewById(R.id.interact_showtype_news_morepic_title);
        mTypeView = (TextView) itemView.findViewById(R.id.interact_showtype_news_morepic_subtitle);
        mTimeView = (TextView) itemView.findViewById(R.id.interact_showtype_news_morepic_time);

        // Color and font keys for the title, subtitle and time, prefixed 46_0 for this layout.
        ChangeUIUtils.getInstance().changeUI(mTitleView,new String[]{"46_0_text_title_color_color" , "46_0_text_title_font_font"});
        ChangeUIUtils.getInstance().changeUI(mTypeView,new String[]{"46_0_text_subTitle_color_color" , "46_0_text_subTitle_font_font"});
        ChangeUIUtils.getInstance().changeUI(mTimeView,new String[]{"46_0_text_time_color_color" , "46_0_text_time_font_font"});
    }

    @Override
    public void bindHolder(final TrendsHomePageListItem bean, int position) {
        // This runs first because the code below reads inherited state such as mInteractContent,
        // mDataList and mBean; nothing more is bound when mInteractContent is null.
        super.bindHolder(bean, position);

        if (mInteractContent != null) {
            // The strip needs at least three entries. With two, one, none or a null list, the
            // whole strip is hidden with GONE rather than partly filled, and entries past the
            // third are ignored. URLs go to the loader exactly as they come from the list.
            if (mDataList != null && mDataList.size() >= 3) {
                mPicParent.setVisibility(View.VISIBLE);
                String url = mDataList.get(0).getImageUrl();
                ToonImageLoader.getInstance().displayImage(url, mImageView1, mConfig);
                url = mDataList.get(1).getImageUrl();
                ToonImageLoader.getInstance().displayImage(url, mImageView2, mConfig);
                url = mDataList.get(2).getImageUrl();
                ToonImageLoader.getInstance().displayImage(url, mImageView3, mConfig);
            } else {
                mPicParent.setVisibility(View.GONE);
            }

            String tagType = null;
            if (bean != null && bean.getTrends() != null) {
                tagType = bean.getTrends().getTagType();
            }
            // The false value is passed because the images sit below the title, so the title gets
            // the full row width. tagType stays null when the bean or its trends is missing, which
            // gives an untagged title.
            setTitleTagType(mTitleView, tagType, mInteractContent.getTitle(), false);

            setTitleColor(mTitleView, bean.getTrends().getContentId());
            mTimeView.setText(DateUtil.getTime_Circle(mBean.getTrends().getCreateTime()));
            setTypeView();
            // Each bind replaces the row's single click listener, dropping the handler of the item
            // the recycled row showed before.
            mView.setOnClickListener(new OnClickListenerThrottle() {
                @Override
                public void onClickBack(View v) {
                    if (mInterListener != null) {
                        mInterListener.toNewsDetail(mBean);
                        // The title color is recomputed after toNewsDetail, not only at bind time.
                        setTitleColor(mTitleView, bean.getTrends().getContentId());
                    }
                }
            });
        }
    }

    /**
     * When both values are present the text is "source · type", and when only one is present it is
     * shown alone. When both are empty or null the view is hidden as INVISIBLE, so it keeps its
     * space in the row.
     */
    private void setTypeView() {
        String source = mInteractContent.getSource();
        String type = mInteractContent.getType();
        if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(source)) {
            mTypeView.setText(source + " · " + type);
            mTypeView.setVisibility(View.VISIBLE);
        } else if (TextUtils.isEmpty(type) && TextUtils.isEmpty(source)) {
            mTypeView.setVisibility(View.INVISIBLE);
        } else if (TextUtils.isEmpty(source)) {
            mTypeView.setText(type);
            mTypeView.setVisibility(View.VISIBLE);
        } else if (TextUtils.isEmpty(type)) {
            mTypeView.setText(source);
            mTypeView.setVisibility(View.VISIBLE);
        }
    }
}
