/*
 * Shows the interact tab. The header layout is inflated into the base fragment's header area, and
 * its strips are kept so subclasses can toggle them. The content is a RecyclerView fed by a
 * ToplineMainAdapter. Each onShow reloads the news list for the stored user id off the main thread
 * and hands it to the adapter. The fragment is the adapter's item listener, so a tapped news item
 * comes back through toNewsDetail. Only one load subscription is kept, in mLoad, and it is
 * cancelled on the next show and on destroy.
 */
package com.syvero.interact.view;

import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.syvero.interact.model.InteractModel;
import com.syvero.interact.trends.bean.TrendsHomePageListItem;
import com.syvero.interact.trends.listener.OnTrendsItemClickListener;
import com.syvero.toon.R;
import com.syvero.toon.citycore.util.AppDisplayHelper;
import com.syvero.toon.common.base.BaseFragment;
import com.syvero.toon.common.ui.view.Header;
import com.syvero.toon.common.utils.SharedPreferencesUtil;
import com.syvero.toon.common.utils.ToastUtil;
import com.syvero.topline.adapter.ToplineMainAdapter;
import com.syvero.topline.holder.ToplineMainHolder;

import java.util.Arrays;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The interact tab: the news feed under a title bar; a news opens its detail page.
 */
public class InteractFragment extends BaseFragment implements OnTrendsItemClickListener {
    /**
     * Set in onCreateHeader; it is protected so subclasses can reach the divider.
     */
    protected View mDivideLine;
    private View mTopPlaceholder;
    private View mTopOverlay;
    private ToplineMainAdapter mAdapter;
    private Subscription mLoad;

    @Override
    protected Header onCreateHeader(RelativeLayout headerLayout) {
        // With attachToRoot true, inflate returns headerLayout itself, so the lookups below search
        // the whole header area. The three views stay null until this runs, and the visibility
        // setters depend on it.
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.interact_header, headerLayout, true);
        mTopPlaceholder = header.findViewById(R.id.interact_top_placeholder);
        mTopOverlay = header.findViewById(R.id.interact_top_overlay);
        mDivideLine = header.findViewById(R.id.interact_divide_line);
        return null;
    }

    /** The strip under the status bar. */
    protected void setTopPlaceholderVisibility(int visibility) {
        mTopPlaceholder.setVisibility(visibility);
    }

    /** The dark strip that keeps white status-bar icons readable. */
    protected void setTopOverlayVisibility(int visibility) {
        mTopOverlay.setVisibility(visibility);
    }

    /** 4: dark status-bar icons on a light page; else the window's own. */
    protected int statusBarColorMode() {
        // Returns 0 here, so the light-status-bar step in onShow runs only for a subclass that
        // returns 4.
        return 0;
    }

    @Override
    protected View onCreateContentView() {
        RecyclerView list = new RecyclerView(getActivity());
        list.setId(R.id.interact_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter gets the stored user id and this fragment as its click listener.
        mAdapter = new ToplineMainAdapter(getActivity(), SharedPreferencesUtil.getInstance().getUserId(), this);
        list.setAdapter(mAdapter);
        return list;
    }

    @Override
    protected void onShow() {
        super.onShow();
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from API 23. It is OR-ed into the current flags
        // so the others stay set, and this step only ever adds it.
        if (statusBarColorMode() == 4 && Build.VERSION.SDK_INT >= 23) {
            View decor = getActivity().getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // Cancels an earlier load still in flight, so a slower, older reply cannot replace the
        // list after a newer one.
        if (mLoad != null) {
            mLoad.unsubscribe();
        }
        mLoad = new InteractModel().getNewsList(SharedPreferencesUtil.getInstance().getUserId())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<TrendsHomePageListItem[]>() {
                    @Override
                    public void call(TrendsHomePageListItem[] items) {
                        // Delivered on the main thread, where the adapter may be touched.
                        mAdapter.setList(Arrays.asList(items));
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        ToastUtil.showTextViewPrompt(R.string.network_error_unknown);
                    }
                });
    }

    /** The news is marked read for the user and its page opens. */
    @Override
    public void toNewsDetail(TrendsHomePageListItem bean) {
        ToplineMainHolder.markRead(getActivity(), SharedPreferencesUtil.getInstance().getUserId(), bean.getTrends().getContentId());
        AppDisplayHelper.openWebView(getActivity(), bean.getTrends().getDetailUrl());
    }

    @Override
    public void onDestroy() {
        // Stops a pending load so its callback cannot reach the adapter after the fragment is
        // gone.
        if (mLoad != null) {
            mLoad.unsubscribe();
        }
        super.onDestroy();
    }
}
