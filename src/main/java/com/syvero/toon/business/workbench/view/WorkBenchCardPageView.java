package com.syvero.toon.business.workbench.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvero.toon.R;
import com.syvero.toon.business.workbench.adapter.WorkBenchUserFunctionAdapter;
import com.syvero.toon.business.workbench.bean.WorkBenchUserFunctionItem;
import com.syvero.toon.message.moudle.MessageModel;
import com.syvero.toon.router.provider.feed.TNPFeed;

import java.util.List;

/**
 * A card of the workbench (the user's feed feedId): its title and avatar go to the head views, its
 * plugins to the app grid below it; the arrows tell that there are more plugins than one row shows.
 */
public abstract class WorkBenchCardPageView extends LinearLayout {
    /** Plugins one row of the app grid shows. */
    protected static final int ROW = 4;
    protected final GridView appList;
    protected final View llArrows;

    public WorkBenchCardPageView(Context context, GridView appList, String feedId, TextView tvHeadLeft,
                                 ImageView ivHeadSmallImage) {
        super(context);
        this.appList = appList;
        LayoutInflater.from(context).inflate(R.layout.workbench_card_page, this);
        llArrows = findViewById(R.id.ll_arrows);
        TNPFeed feed = MessageModel.getInstance().getFeedByFeedId(feedId);
        if (feed != null) {
            tvHeadLeft.setText(feed.getTitle());
            MessageModel.getInstance().showAvatar(feedId, MessageModel.getInstance().getCardType(feedId, feed.getTag()),
                    feed.getAvatarId(), ivHeadSmallImage);
        }
    }

    @SuppressWarnings("unchecked")
    public void showAppPluginData(List<?> plugins, AdapterView.OnItemClickListener mOnItemClickListener) {
        WorkBenchUserFunctionAdapter adapter = new WorkBenchUserFunctionAdapter(getContext());
        adapter.updateData((List<WorkBenchUserFunctionItem>) plugins);
        appList.setAdapter(adapter);
        appList.setOnItemClickListener(mOnItemClickListener);
        llArrows.setVisibility(adapter.getCount() > ROW ? View.VISIBLE : View.GONE);
    }
}
