/*
 * Binds one video news item into a list row with a cover image, title, time and "source · type"
 * subtitle. The constructor finds the views and applies configurable styling. After the superclass
 * bind, bindHolder loads the cover from the first image entry, sets the title without a side
 * image, and installs a click handler that opens the news detail.
 */
package com.syvero.topline.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvero.customconfigs.ChangeUIUtils;
import com.syvero.interact.trends.bean.TrendsHomePageListItem;
import com.syvero.interact.trends.listener.OnClickListenerThrottle;
import com.syvero.interact.trends.listener.OnTrendsItemClickListener;
import com.syvero.interact.trends.util.DateUtil;
import com.syvero.toon.core.utils.toonimageloader.ToonImageLoader;
import com.syvero.topline.R;

/**
 * 视频
 */
public class InteractMainNewsVideoHolder extends ToplineMainHolder {
    private TextView mTitleView;
    private TextView mTypeView;
    private TextView mTimeView;
    private ImageView mImageView;
    private ImageView mPlayView;

    public InteractMainNewsVideoHolder(View itemView, Context context, String visitFeedId, OnTrendsItemClickListener listener) {
        super(itemView, context, visitFeedId, listener);
        mImageView = (ImageView) itemView.findViewById(R.id.interact_showtype_news_video_img);
        mPlayView = (ImageView) itemView.findViewById(R.id.interact_showtype_news_video_play);
        mTitleView = (TextView) itemView.findViewById(R.id.interact_showtype_news_video_title);
        mTypeView = (TextView) itemView.findViewById(R.id.interact_showtype_news_video_subtitle);
        mTimeView = (TextView) itemView.findViewById(R.id.interact_showtype_news_video_time);

        // Color and font keys prefixed 47_0 for this layout's title, subtitle and time.
        ChangeUIUtils.getInstance().changeUI(mTitleView,new String[]{"47_0_text_title_color_color" , "47_0_text_title_font_font"});
        ChangeUIUtils.getInstance().changeUI(mTypeView,new String[]{"47_0_text_subTitle_color_color" , "47_0_text_subTitle_font_font"});
        ChangeUIUtils.getInstance().changeUI(mTimeView,new String[]{"47_0_text_time_color_color" , "47_0_text_time_font_font"});
    }

    @Override
    public void bindHolder(final TrendsHomePageListItem bean, int position) {
        // This runs first because the code below reads inherited state such as mInteractContent,
        // mDataList and mBean; nothing more is bound when mInteractContent is null.
        super.bindHolder(bean, position);

        if (mInteractContent != null) {
            // Only the first entry supplies the cover. A null or empty list hides the cover with
            // GONE, which also clears a cover left on a recycled row.
            if (mDataList != null && mDataList.size() > 0) {
                mImageView.setVisibility(View.VISIBLE);
                String url = mDataList.get(0).getImageUrl();
                ToonImageLoader.getInstance().displayImage(url, mImageView, mConfig);
            } else {
                mImageView.setVisibility(View.GONE);
            }

            String tagType = null;
            if (bean != null && bean.getTrends() != null) {
                tagType = bean.getTrends().getTagType();
            }
            // The false value gives the title the full row width. tagType stays null when the bean
            // or its trends is missing.
            setTitleTagType(mTitleView, tagType, mInteractContent.getTitle(), false);

            setTitleColor(mTitleView, bean.getTrends().getContentId());
            mTimeView.setText(DateUtil.getTime_Circle(mBean.getTrends().getCreateTime()));
            setTypeView();
            // Each bind replaces the row's single click listener, so no handler from an earlier
            // item survives.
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
     * shown alone. When both are empty or null the view is hidden as INVISIBLE, keeping its space.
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
