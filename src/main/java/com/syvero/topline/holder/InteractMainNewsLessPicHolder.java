/*
 * Binds one news item with an optional single image beside its title into a list row. The
 * constructor finds the views and applies configurable styling. After the superclass bind,
 * bindHolder loads the first image, builds a possibly tagged title, fills in the time and
 * subtitle, and installs a click handler that opens the news detail. Whether the image is shown
 * decides the title's width budget, so that step runs before the title is set.
 */
package com.syvero.topline.holder;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvero.customconfigs.ChangeUIUtils;
import com.syvero.interact.trends.bean.TrendsHomePageListItem;
import com.syvero.interact.trends.listener.OnClickListenerThrottle;
import com.syvero.interact.trends.listener.OnTrendsItemClickListener;
import com.syvero.interact.trends.util.DateUtil;
import com.syvero.interact.trends.util.UrlUtils;
import com.syvero.interact.trends.view.SocialTextView.CenterImageSpan;
import com.syvero.interact.util.StringCutUtil;
import com.syvero.toon.common.utils.ScreenUtil;
import com.syvero.toon.core.utils.toonimageloader.ToonImageLoader;
import com.syvero.topline.R;

/**
 * 少图
 */
public class InteractMainNewsLessPicHolder extends ToplineMainHolder {
    private TextView mTitleView;
    private TextView mTypeView;
    private TextView mTimeView;
    private ImageView mImageView;

    public InteractMainNewsLessPicHolder(View itemView, Context context, String visitFeedId, OnTrendsItemClickListener listener) {
        super(itemView, context, visitFeedId, listener);
        mImageView = (ImageView) itemView.findViewById(R.id.interact_showtype_news_lesspic_pic);
        mTitleView = (TextView) itemView.findViewById(R.id.interact_showtype_news_lesspic_title);
        mTypeView = (TextView) itemView.findViewById(R.id.interact_showtype_news_lesspic_subtitle);
        mTimeView = (TextView) itemView.findViewById(R.id.interact_showtype_news_lesspic_time);
        // Each call gives ChangeUIUtils a color key and a font key for one text view, all prefixed
        // 44_0 for this layout.
        ChangeUIUtils.getInstance().changeUI(mTitleView,new String[]{"44_0_text_title_color_color" , "44_0_text_title_font_font"});
        ChangeUIUtils.getInstance().changeUI(mTypeView,new String[]{"44_0_text_subTitle_color_color" , "44_0_text_subTitle_font_font"});
        ChangeUIUtils.getInstance().changeUI(mTimeView,new String[]{"44_0_text_time_color_color" , "44_0_text_time_font_font"});
    }

    @Override
    public void bindHolder(final TrendsHomePageListItem bean, int position) {
        // This runs first because the code below reads inherited state such as mInteractContent,
        // mDataList and mBean; nothing more is bound when mInteractContent is null.
        super.bindHolder(bean, position);
        if (mInteractContent != null) {
            boolean hasLeftImg = false;
            // Only the first entry is used. Setting GONE on a null or empty list also resets a
            // recycled row that showed an image for an earlier item, and hasLeftImg passes the
            // outcome on to the title width calculation.
            if (mDataList != null && mDataList.size() > 0) {
                mImageView.setVisibility(View.VISIBLE);
                String url = mDataList.get(0).getImageUrl();
                hasLeftImg = true;
                ToonImageLoader.getInstance().displayImage(UrlUtils.getHttpUrl(url), mImageView, mConfig);
            } else {
                mImageView.setVisibility(View.GONE);
            }

            String tagType = null;
            if (bean != null && bean.getTrends() != null) {
                tagType = bean.getTrends().getTagType();
            }
            setTitleTagType(mTitleView, tagType, mInteractContent.getTitle(), hasLeftImg);

            setTitleColor(mTitleView, bean.getTrends().getContentId());
            mTimeView.setText(DateUtil.getTime_Circle(mBean.getTrends().getCreateTime()));
            setTypeView();
            // A View keeps one click listener, so each bind replaces the handler left over from
            // the row's previous item.
            mView.setOnClickListener(new OnClickListenerThrottle() {
                @Override
                public void onClickBack(View v) {
                    if (mInterListener != null) {
                        mInterListener.toNewsDetail(mBean);
                        // The title color is recomputed after toNewsDetail, not only when the row
                        // is bound.
                        setTitleColor(mTitleView, bean.getTrends().getContentId());
                    }
                }
            });
        }
    }


    private void changeParams(TextView textView) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textView.getLayoutParams();
        int lines = mTitleView.getLineCount();
        layoutParams.topMargin = ScreenUtil.dp2px(59);
        if (lines == 1) {
            layoutParams.topMargin = ScreenUtil.dp2px(31);
        } else if (lines == 2) {
            layoutParams.topMargin = ScreenUtil.dp2px(59);
        }
        textView.setLayoutParams(layoutParams);
    }

    /**
     * When both values are present the text is "source · type" (source "Daily" and type "Tech"
     * give "Daily · Tech"). When only one is present it is shown alone. When both are empty or
     * null the view is hidden as INVISIBLE, so it keeps its space instead of collapsing.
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


    /**
     * 处理专题、热点对应角标
     *
     * @param tagType  1：专题，2：热点，其他：无角标
     * @param hasLeftImage  是否有左侧配图
     */
    @Override
    protected void setTitleTagType(TextView tv, String tagType, String srcTitle, boolean hasLeftImage) {

        // Title width in pixels is the screen width minus 15dp on each side, minus a further 123dp
        // (107 + 16) when an image sits beside it. On a 1080-px screen where 1dp is 3px, this
        // gives 1080 − 90 = 990, or 990 − 369 = 621 with an image.
        int pixL =  ScreenUtil.getScreenInfo()[0] - (ScreenUtil.dp2px(15) * 2);

        if(hasLeftImage){   //  有左侧配图
            pixL -= ScreenUtil.dp2px(107+16);
        }

        // Tags "1" and "2" prefix a two-character label and two spaces; any other value, null
        // included, gives the plain title. The text is passed with the width and 3 to
        // StringCutUtil.getNewListString, and the returned string is what the view shows.
        if("1".equals(tagType)){  //专题
            String title = StringCutUtil.getNewListString(3,pixL,tv,"专题  " + srcTitle);
            SpannableString spannableString = new SpannableString(title);
            CenterImageSpan imageSpan = new CenterImageSpan(mContext,R.drawable.icon_topline_special,dp2px(mContext,5));
            // The span covers the first three characters, which in the prefixed text are the two
            // label characters and one space. The icon is drawn in their place and the second
            // space remains as a gap before the title.
            spannableString.setSpan(imageSpan,0,3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            tv.setText(spannableString);
        }else if("2".equals(tagType)){  //热点
            String title = StringCutUtil.getNewListString(3,pixL,tv,"热点  " + srcTitle);
            SpannableString spannableString = new SpannableString(title);
            CenterImageSpan imageSpan = new CenterImageSpan(mContext,R.drawable.icon_topline_hot,dp2px(mContext,5));
            spannableString.setSpan(imageSpan,0,3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            tv.setText(spannableString);
        }else{  //无角标
            String title = StringCutUtil.getNewListString(3,pixL,tv,srcTitle);
            tv.setText(title);
        }
    }
}
