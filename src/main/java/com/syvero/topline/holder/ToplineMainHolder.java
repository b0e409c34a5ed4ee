/*
 * Base row holder for the news feed: it keeps the bound item and its pictures for subclasses,
 * builds badged titles, and tracks which news the visiting feed has opened. Read state lives in
 * one SharedPreferences file per visiting feed id, as a string set of content ids under the key
 * "read". markRead adds to that set, and setTitleColor checks it through isRead each time a row is
 * bound.
 */
package com.syvero.topline.holder;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

import com.syvero.interact.trends.bean.TrendsHomePageListItem;
import com.syvero.interact.trends.listener.OnTrendsItemClickListener;
import com.syvero.interact.trends.view.SocialTextView.CenterImageSpan;
import com.syvero.interact.util.StringCutUtil;
import com.syvero.toon.common.utils.ScreenUtil;
import com.syvero.toon.core.utils.toonimageloader.ToonDisplayImageConfig;
import com.syvero.topline.R;

import java.util.HashSet;
import java.util.List;

/**
 * A news row of the feed: what every kind of row shares, and the news read by the feed's user
 * (their titles turn grey).
 */
public class ToplineMainHolder extends RecyclerView.ViewHolder {
    private static final int READ_COLOR = Color.parseColor("#FF999999");
    protected Context mContext;
    protected String mVisitFeedId;
    protected OnTrendsItemClickListener mInterListener;
    protected View mView;
    protected TrendsHomePageListItem mBean;
    protected TrendsHomePageListItem.Trends mInteractContent;
    protected List<TrendsHomePageListItem.Image> mDataList;
    /**
     * One picture setup for every row: cached in memory, with the same default picture while
     * loading, for an empty URI and on failure.
     */
    protected ToonDisplayImageConfig mConfig = new ToonDisplayImageConfig.Builder().cacheInMemory(true)
            .showImageOnLoading(R.drawable.topline_pic_default).showImageForEmptyUri(R.drawable.topline_pic_default)
            .showImageOnFail(R.drawable.topline_pic_default).build();

    public ToplineMainHolder(View itemView, Context context, String visitFeedId, OnTrendsItemClickListener listener) {
        super(itemView);
        mView = itemView;
        mContext = context;
        mVisitFeedId = visitFeedId;
        mInterListener = listener;
    }

    /**
     * Subclasses read mInteractContent and mDataList after this; a null item, or one without
     * Trends, leaves both null.
     */
    public void bindHolder(TrendsHomePageListItem bean, int position) {
        mBean = bean;
        mInteractContent = bean == null ? null : bean.getTrends();
        mDataList = mInteractContent == null ? null : mInteractContent.getImages();
    }

    /** The title over the full width, in at most 3 lines, after its topic or hot badge. */
    protected void setTitleTagType(TextView tv, String tagType, String srcTitle, boolean hasLeftImage) {
        // "1" gives the topic badge, "2" the hot badge, anything else none.
        int icon = "1".equals(tagType) ? R.drawable.icon_topline_special : "2".equals(tagType) ? R.drawable.icon_topline_hot : 0;
        // The label text only makes room for the badge, since the image span below covers its
        // first three characters.
        String title = (icon == 0 ? "" : "1".equals(tagType) ? "专题  " : "热点  ") + srcTitle;
        // StringCutUtil fits the text into 3 lines of the screen value less 15 dp on each side.
        SpannableString text = new SpannableString(StringCutUtil.getNewListString(3,
                ScreenUtil.getScreenInfo()[0] - ScreenUtil.dp2px(15) * 2, tv, title));
        if (icon != 0) {
            text.setSpan(new CenterImageSpan(mContext, icon, dp2px(mContext, 5)), 0, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        tv.setText(text);
    }

    /** Grey once the feed's user has opened the news, else the title's own colour. */
    protected void setTitleColor(TextView tv, String contentId) {
        if (tv.getTag(R.id.topline_title_color) == null) {
            // The first colour seen is stored once; rows are reused, so without it an unread item
            // bound into a greyed row would stay grey.
            tv.setTag(R.id.topline_title_color, tv.getCurrentTextColor());
        }
        tv.setTextColor(isRead(mContext, mVisitFeedId, contentId) ? READ_COLOR : (Integer) tv.getTag(R.id.topline_title_color));
    }

    protected int dp2px(Context context, int dp) {
        // Rounds to the nearest pixel: 15 dp at density 2.75 is 41.25, so 41.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    private static SharedPreferences read(Context context, String visitFeedId) {
        return context.getSharedPreferences("topline_read_" + visitFeedId, 0);
    }

    public static boolean isRead(Context context, String visitFeedId, String contentId) {
        // A feed with nothing stored yet yields the empty default, so false.
        return read(context, visitFeedId).getStringSet("read", new HashSet<String>()).contains(contentId);
    }

    public static void markRead(Context context, String visitFeedId, String contentId) {
        // Copied because the set SharedPreferences returns must not be changed in place; adding an
        // id already there changes nothing.
        HashSet<String> ids = new HashSet<>(read(context, visitFeedId).getStringSet("read", new HashSet<String>()));
        ids.add(contentId);
        // apply writes in the background while the in-memory read state changes at once.
        read(context, visitFeedId).edit().putStringSet("read", ids).apply();
    }
}
