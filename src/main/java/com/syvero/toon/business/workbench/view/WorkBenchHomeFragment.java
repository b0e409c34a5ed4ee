/*
 * Builds the workbench tab. onCreateContentView inflates the layout, starts loading the user's
 * cards and fills the function grid from getUserFunction. Cards load asynchronously: loadFeeds
 * runs on the io scheduler, and on the main thread each feed becomes a card view, chosen by its
 * type prefix and added at once. A card's plugin grid is filled only when the back end's plugin
 * list for that feed arrives, and those plugins are appended after the device's local ones.
 * Failures of either request go to IGNORE; taps on plugins go to mPluginClick, and taps on
 * functions go to onItemClick.
 */
package com.syvero.toon.business.workbench.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.syvero.network.common.ToonServiceRxWrapper;
import com.syvero.network.tooncloud.utils.PairlUtil;
import com.syvero.toon.R;
import com.syvero.toon.business.workbench.adapter.WorkBenchUserFunctionAdapter;
import com.syvero.toon.business.workbench.bean.WorkBenchUserFunctionItem;
import com.syvero.toon.business.workbench.utils.LocalPluginUtils;
import com.syvero.toon.citycore.util.AppDisplayHelper;
import com.syvero.toon.common.base.BaseFragment;
import com.syvero.toon.common.ui.view.Header;
import com.syvero.toon.common.utils.SharedPreferencesUtil;
import com.syvero.toon.common.utils.SpecialStartActivitiesUtil;
import com.syvero.toon.message.moudle.MessageModel;
import com.syvero.toon.router.provider.feed.TNPFeed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The workbench tab: the user's cards (personal, staff, company) with their plugins, and the grid
 * of the user's functions, whose clicks come to onItemClick.
 */
public class WorkBenchHomeFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /** The card views by a feed id's prefix: personal, company, staff (card types "1", "2", "3" of LocalPluginUtils). */
    private static final List<String> CARD_PREFIXES = Arrays.asList("c", "o", "s");
    /**
     * Parallel to CARD_PREFIXES: the class at index i serves the prefix at index i, and i + 1 is
     * the card type asked of LocalPluginUtils; for example "o" is index 1, so CompanyCardPageView
     * and type "2".
     */
    private static final Class<?>[] CARD_VIEWS = {PersonalCardPageView.class, CompanyCardPageView.class, StaffCardPageView.class};
    /**
     * Posted with the card's feedId; the answer is parsed as an array of
     * WorkBenchUserFunctionItem.
     */
    private static final String URL_CARD_PLUGINS = "/workbench/getCardPlugins";
    /** offline or signed out: no cards */
    private static final Action1<Throwable> IGNORE = new Action1<Throwable>() {
        @Override
        public void call(Throwable e) {
        }
    };

    protected GridView gvMoreAppList;
    protected WorkBenchUserFunctionAdapter userFunctionAdapter;

    /** a tap on a plugin opens its app */
    private final AdapterView.OnItemClickListener mPluginClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The grid's adapter is the one showAppPluginData sets, so every item is a
            // WorkBenchUserFunctionItem; an item without an app url does nothing when tapped.
            String url = ((WorkBenchUserFunctionItem) parent.getItemAtPosition(position)).getAppUrl();
            if (url != null) {
                AppDisplayHelper.openWebView(getActivity(), url);
            }
        }
    };

    @Override
    protected Header onCreateHeader(RelativeLayout headerLayout) {
        return new Header.Builder(getActivity(), headerLayout).setTitle(R.string.workbench_title).build();
    }

    @Override
    protected View onCreateContentView() {
        // Inflated with no parent; BaseFragment.onCreateView gives it the space under the header.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_workbench_home, null);
        gvMoreAppList = view.findViewById(R.id.gv_more_app_list);
        // This only subscribes, so the cards appear later, after the function grid below is
        // already set up.
        showCards((ViewGroup) view.findViewById(R.id.ll_workbench_cards));

        GridView functions = view.findViewById(R.id.gv_user_function);
        userFunctionAdapter = new WorkBenchUserFunctionAdapter(getActivity());
        // getUserFunction is the hook for subclasses; here it gives an empty list, so the grid
        // starts empty.
        userFunctionAdapter.updateData(getUserFunction());
        functions.setAdapter(userFunctionAdapter);
        // Function taps go to this fragment's onItemClick.
        functions.setOnItemClickListener(this);
        return view;
    }

    /** The user's cards as the back end holds them (their feeds). */
    private void showCards(final ViewGroup cards) {
        // The feeds load on the io scheduler and arrive on the main thread, where views may be
        // added; a failure goes to IGNORE, leaving the card area empty.
        MessageModel.getInstance().loadFeeds(SharedPreferencesUtil.getInstance().getUserId())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<MessageModel.Feeds>() {
                    @Override
                    public void call(MessageModel.Feeds feeds) {
                        // Cards are added in the order the feeds come back.
                        for (TNPFeed feed : feeds.feeds) {
                            showCard(cards, feed);
                        }
                    }
                }, IGNORE);
    }

    /** A card and its plugins: this device's for its type, then those the back end holds for it. */
    private void showCard(ViewGroup cards, TNPFeed feed) {
        // Position of the card-type prefix in CARD_PREFIXES; for example "s" gives 2, which
        // selects StaffCardPageView and local card type "3".
        int type = CARD_PREFIXES.indexOf(MessageModel.getInstance().getCardType(feed.getFeedId(), feed.getTag()));
        View card = LayoutInflater.from(getActivity()).inflate(R.layout.item_workbench_card, cards, false);
        // Arguments follow the card views' shared constructor: context, grid, pager (null here),
        // feed id, head title, head layout, avatar; the page's constructor already fills the title
        // and avatar from the feed.
        final WorkBenchCardPageView page = (WorkBenchCardPageView) SpecialStartActivitiesUtil.getInstance().getCurrentVersionObj(
                CARD_VIEWS[type], getActivity(), card.findViewById(R.id.gv_card_app_list), null, feed.getFeedId(),
                card.findViewById(R.id.tv_head_left), card.findViewById(R.id.ll_head_view), card.findViewById(R.id.iv_head_small_image));
        ((ViewGroup) card.findViewById(R.id.fl_workbench_card)).addView(page);
        // The card shows before its plugins arrive; its grid has no adapter until the request
        // below succeeds.
        cards.addView(card);
        // A mutable copy, because the back end's plugins are appended to it, after the local ones.
        final List<Object> plugins = new ArrayList<Object>(((LocalPluginUtils) SpecialStartActivitiesUtil.getInstance()
                .getCurrentVersionObj(LocalPluginUtils.class)).getLocalPluginOrAppListForWorkbench(String.valueOf(type + 1)));
        ToonServiceRxWrapper.getInstance().addPostJsonRequest("", URL_CARD_PLUGINS, Collections.singletonMap("feedId", feed.getFeedId()))
                .flatMap(PairlUtil::toObservable)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object data) {
                        // The data's string form is parsed with Gson. The page gets its adapter
                        // only here, so if the request fails the card shows no plugins, not even
                        // the local ones.
                        plugins.addAll(Arrays.asList(new Gson().fromJson(data.toString(), WorkBenchUserFunctionItem[].class)));
                        page.showAppPluginData(plugins, mPluginClick);
                    }
                }, IGNORE);
    }

    /**
     * Hook for subclasses: the items of the function grid, read once in onCreateContentView.
     */
    protected List<WorkBenchUserFunctionItem> getUserFunction() {
        return new ArrayList<>();
    }

    /** The status bar's look for this tab (0 the app's default). */
    protected int statusBarColorMode() {
        return 0;
    }

    /**
     * Receives taps on the function grid; it does nothing here, so subclasses decide what a
     * function opens.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
